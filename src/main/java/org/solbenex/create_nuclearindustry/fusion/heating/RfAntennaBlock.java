/*
 * Declares the radio-frequency heater block on top of the shared heater base. It reports itself to
 * the tokamak shell as an RF antenna and binds to the antenna's block entity type from
 * PlasmaHeatingRegistry.
 */
package org.solbenex.create_nuclearindustry.fusion.heating;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;

/**
 * The tokamak's Radio-Frequency Antenna, a plasma heater whose power only couples into a plasma
 * dense enough to absorb it.
 */
public class RfAntennaBlock extends PlasmaHeaterBlock<RfAntennaBlockEntity> {
    /**
     * Rebuilds the block from its properties alone, since it has no other constructor arguments.
     */
    public static final MapCodec<RfAntennaBlock> CODEC = simpleCodec(RfAntennaBlock::new);

    public RfAntennaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends RfAntennaBlock> codec() {
        return CODEC;
    }

    @Override
    public TokamakShellRole tokamakRole(BlockState state) {
        // The shell multiblock uses this role to treat the block as an RF antenna, whatever its
        // state.
        return TokamakShellRole.RF_ANTENNA;
    }

    @Override
    public Class<RfAntennaBlockEntity> getBlockEntityClass() {
        return RfAntennaBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RfAntennaBlockEntity> getBlockEntityType() {
        // Resolved at call time, so it must only be called after the registry has fired.
        return PlasmaHeatingRegistry.RF_ANTENNA_ENTITY.get();
    }
}
