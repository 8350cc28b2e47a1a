/*
 * Eases a door's opening progress between 0 and 1 at a fixed rate each tick, on both client and
 * server. It keeps the previous tick's value, so progress(partial) can interpolate within a frame.
 * Only the server switches the block's VISIBLE state, through ContainmentDoorBlock.setVisible. The
 * saved progress reaches clients in the update tag and the data packet.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.containment.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The moving part of a containment door, kept on its lower half. It runs the door's opening
 * progress towards the door's state and hides the block model (VISIBLE) while the door is out of
 * its frame, so the renderer can draw it moving.
 */
public class ContainmentDoorBlockEntity extends BlockEntity {
    /** Ticks a full opening or closing takes. */
    public static final int TRAVEL_TICKS = 20;

    /**
     * progress is this tick's value and previous is last tick's; both stay within 0 to 1.
     */
    private float progress;
    private float previous;

    public ContainmentDoorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Only the lower half moves (and is drawn moving); an upper half made open must not start out of its frame.
        progress = state.hasProperty(DoorBlock.OPEN) && state.getValue(DoorBlock.OPEN)
            && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? 1.0f : 0.0f;
        // Equal at the start, so the first frame does not interpolate from 0.
        previous = progress;
    }

    public void tick() {
        // level is null until the entity is attached to a world.
        if (level == null) return;
        BlockState state = getBlockState();
        // Upper halves, and an entity whose block has been replaced, leave the progress untouched.
        if (!(state.getBlock() instanceof ContainmentDoorBlock) || state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) return;
        float target = state.getValue(DoorBlock.OPEN) ? 1.0f : 0.0f;
        previous = progress;
        // Example: with TRAVEL_TICKS at 20, each tick moves 0.05, so a shut door reaches 1 in 20
        // ticks. Math.min and Math.max stop exactly at the target instead of overshooting it.
        if (progress < target) progress = Math.min(target, progress + 1.0f / TRAVEL_TICKS);
        else if (progress > target) progress = Math.max(target, progress - 1.0f / TRAVEL_TICKS);
        if (!level.isClientSide) {
            // The model stays hidden until both values are 0, which is one tick after the door is
            // fully shut, so the entity's last closing frame is still drawn.
            boolean visible = !shouldRenderAnimated();
            if (state.getValue(ContainmentDoorBlock.VISIBLE) != visible) {
                ContainmentDoorBlock.setVisible(level, worldPosition, visible);
            }
        }
    }

    /** Whether the door is out of its frame (moving or open), so the renderer draws it. */
    public boolean shouldRenderAnimated() {
        return progress > 0.0f || previous > 0.0f;
    }

    /** The opening progress between the last two ticks, 0 shut to 1 open. */
    public float progress(float partial) {
        // partial runs from 0 at the previous tick to 1 at this one. Example: previous 0.40,
        // progress 0.45 and partial 0.5 give 0.425.
        return previous + (progress - previous) * partial;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        progress = tag.getFloat("Progress");
        // previous is set equal to progress on load, so the first frame does not interpolate from
        // a stale value.
        previous = progress;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the full saved data, so a client that loads the chunk sees the
        // door at its current progress.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        // The packet's tag is applied the same way as the initial update tag.
        handleUpdateTag(packet.getTag(), registries);
    }
}
