/*
 * Adapts a Create directional kinetic block as the tokamak shell's magnet drive. It accepts a
 * shaft only on the face its FACING property points to, and always reports the MAGNET_DRIVE role
 * to the shell. It binds to its block entity through the IBE interface, with the entity type taken
 * from the fusion registry.
 */
package org.solbenex.create_nuclearindustry.fusion.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.FusionRegistry;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionMagnetInputBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;

/**
 * The magnet drive in the tokamak shell: it turns the rotation fed to its {@link #FACING} side into
 * the confining field. A tokamak needs one for every four blocks of major radius.
 */
public class FusionMagnetInputBlock extends DirectionalKineticBlock
        implements IBE<FusionMagnetInputBlockEntity>, TokamakShellBlock {
    public static final MapCodec<FusionMagnetInputBlock> CODEC = simpleCodec(FusionMagnetInputBlock::new);

    public FusionMagnetInputBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default state; the placed state decides which face takes the shaft.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends FusionMagnetInputBlock> codec() {
        return CODEC;
    }

    /** Takes a shaft only on its facing side, the one that looks out of the shell. */
    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Any other face, including the opposite one, has no shaft connection, so rotation can
        // enter from one side only.
        return face == state.getValue(FACING);
    }

    @Override
    public TokamakShellRole tokamakRole(BlockState state) {
        // The role does not depend on the state, so the drive counts the same whichever way it
        // faces.
        return TokamakShellRole.MAGNET_DRIVE;
    }

    @Override
    public Class<FusionMagnetInputBlockEntity> getBlockEntityClass() {
        return FusionMagnetInputBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FusionMagnetInputBlockEntity> getBlockEntityType() {
        // Resolved from the registry each time it is called, not stored in the block.
        return FusionRegistry.MAGNET_INPUT_ENTITY.get();
    }
}
