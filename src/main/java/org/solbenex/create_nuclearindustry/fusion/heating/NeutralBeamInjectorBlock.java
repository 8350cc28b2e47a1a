/*
 * Binds the neutral beam injector to the shared plasma heater block: it supplies this block's
 * codec, reports the NBI shell role to tokamak checks, and names its block entity class and
 * registered type, so the shared entity wiring creates NeutralBeamInjectorBlockEntity instances.
 * Placement and shaft rules come from PlasmaHeaterBlock.
 */
package org.solbenex.create_nuclearindustry.fusion.heating;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;

/** The shared body is in {@link PlasmaHeaterBlock}; this wires the neutral beam injector registrations. */
public class NeutralBeamInjectorBlock extends PlasmaHeaterBlock<NeutralBeamInjectorBlockEntity> {

    public static final MapCodec<NeutralBeamInjectorBlock> CODEC = simpleCodec(NeutralBeamInjectorBlock::new);

    public NeutralBeamInjectorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends NeutralBeamInjectorBlock> codec() {
        return CODEC;
    }

    @Override
    public TokamakShellRole tokamakRole(BlockState state) {
        // The role is the same for every block state, so facing does not affect how the shell
        // counts this block.
        return TokamakShellRole.NBI;
    }

    @Override
    public Class<NeutralBeamInjectorBlockEntity> getBlockEntityClass() {
        return NeutralBeamInjectorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends NeutralBeamInjectorBlockEntity> getBlockEntityType() {
        return PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR_ENTITY.get();
    }
}
