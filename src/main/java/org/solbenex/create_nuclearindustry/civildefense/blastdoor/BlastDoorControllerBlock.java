/*
 * Defines the controller block itself, which keeps no state and hands its work to the
 * BlastDoorControllerBlockEntity at its position. On placement it picks a horizontal shaft axis.
 * On the server, a neighbour change asks that entity to detect the door again. Comparators read
 * the door's opening from it.
 */
package org.solbenex.create_nuclearindustry.civildefense.blastdoor;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.HorizontalAxisKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;

/**
 * The kinetic block that drives a blast door. Its shaft runs along a horizontal axis; the door
 * itself is moved by {@link BlastDoorControllerBlockEntity}, from rotation or from redstone, and
 * the door's opening is reported as a comparator signal.
 */
public class BlastDoorControllerBlock extends HorizontalAxisKineticBlock implements IBE<BlastDoorControllerBlockEntity> {
    public static final MapCodec<BlastDoorControllerBlock> CODEC = simpleCodec(BlastDoorControllerBlock::new);

    public BlastDoorControllerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BlastDoorControllerBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Use the axis suggested by the surroundings; when that is null, fall back to the axis the
        // placer faces, so facing north gives Z.
        Direction.Axis preferred = getPreferredHorizontalAxis(context);
        return defaultBlockState().setValue(HORIZONTAL_AXIS,
                preferred != null ? preferred : context.getHorizontalDirection().getAxis());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Only the server reacts, and detection reruns on the entity's next tick instead of
        // waiting out the ten-tick revalidation interval.
        if (!level.isClientSide) withBlockEntityDo(level, pos, BlastDoorControllerBlockEntity::requestValidation);
    }

    // ---- Comparator ----

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        BlastDoorControllerBlockEntity controller = getBlockEntity(level, pos);
        // A missing block entity reads as 0, the same as a controller with no door attached.
        return controller == null ? 0 : controller.comparatorSignal();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block entity is destroyed here, so a broken controller shuts its door.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<BlastDoorControllerBlockEntity> getBlockEntityClass() {
        return BlastDoorControllerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends BlastDoorControllerBlockEntity> getBlockEntityType() {
        // The type is fetched from the registry holder at call time, so it must already be
        // registered when this is called.
        return CivilDefenseRegistry.BLAST_DOOR_CONTROLLER_BE.get();
    }
}
