package org.solbenex.create_nuclearindustry.civildefense.blastdoor;

import com.simibubi.create.content.kinetics.base.HorizontalAxisKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;

/**
 * Moves a blast door's leaves.
 *
 * <p>The controller turns the door's travel into {@link LeafState} changes on the
 * {@link BlastDoorBlock}s of the door it detected. The door moves from shaft rotation (unless
 * overstressed), with the rate set by "blocks per revolution", or otherwise towards the latest
 * redstone target at a fixed pace. A turning shaft drops any pending redstone target, and so does
 * a redstone move that cannot go any further.
 */
public class BlastDoorControllerBlockEntity extends KineticBlockEntity {
    /** Ticks between geometry revalidations. */
    private static final int VALIDATE_INTERVAL = 10;

    /** Thickness of a door panel, as a fraction of a block. */
    public static final float PANEL_THICKNESS = 7f / 8f;

    /**
     * Null while no door is detected; the movement, leaf and query methods treat null as having no
     * door.
     */
    @Nullable
    private BlastDoorLayout layout;

    /** How far the door is open, in blocks: 0 is shut, the door's width is fully open. */
    private double offset;
    /** Offset of the previous client tick, for interpolation. */
    private double previousOffset;
    /** Current travel per tick: positive opens, negative closes, zero when still. */
    private double motion;

    /**
     * The last redstone input seen; only a change in it creates a new redstone order.
     */
    private boolean powered;
    /** The redstone order not yet finished: {@code true} wants to open, {@code false} wants to close. */
    @Nullable
    private Boolean redstoneTarget;

    /**
     * True at first, so the door is detected on the first tick after the controller is created or
     * loaded.
     */
    private boolean validationRequested = true;
    private int validateTimer;
    /**
     * Holds the last comparator value, so neighbours are only notified when the value changes.
     */
    private int lastSignal;

    public BlastDoorControllerBlockEntity(BlockEntityType<?> type, BlockPos worldPosition, BlockState state) {
        super(type, worldPosition, state);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing runs before the block entity is placed in a level.
        if (level == null) return;
        if (level.isClientSide) {
            clientTick();
            return;
        }

        // The rescan runs every 10 ticks, or on the next tick after a neighbour change asks for
        // it.
        if (validationRequested || ++validateTimer >= VALIDATE_INTERVAL) {
            validationRequested = false;
            validateTimer = 0;
            revalidate();
        }

        // A change in redstone power becomes the new order: powered opens, unpowered closes.
        boolean nowPowered = level.hasNeighborSignal(worldPosition);
        if (nowPowered != powered) {
            powered = nowPowered;
            redstoneTarget = nowPowered;
            setChanged();
        }

        move();

        // Runs after move() so comparators see the offset from this tick.
        int signal = comparatorSignal();
        if (signal != lastSignal) {
            lastSignal = signal;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /** Advances the door from shaft rotation or, failing that, redstone; syncs when the motion changes. */
    private void move() {
        double rate = 0;
        if (layout != null) {
            float speed = getSpeed();
            // An overstressed network counts as stopped, so the redstone order, if any, takes
            // over.
            if (speed != 0 && !isOverStressed()) {
                rate = BlastDoorTravel.rotationRate(speed, CivilDefenseConfig.blastDoorBlocksPerRevolution);
                // The sign of the speed sets the direction; rotationRate is given the raw speed.
                if (speed < 0) rate = -rate;
                redstoneTarget = null; // a turning shaft overrides any pending redstone order
            } else if (redstoneTarget != null) {
                rate = BlastDoorTravel.redstoneRate(CivilDefenseConfig.blastDoorRedstoneTicksPerBlock);
                if (!redstoneTarget) rate = -rate;
            }
            // The step moves by the size of the rate in the rate's direction; with a rate of 0 the
            // offset is expected to stay the same.
            double next = BlastDoorTravel.step(offset, layout.width(), Math.abs(rate), rate > 0);
            if (next == offset) {
                // A redstone order that has already reached its end is cleared, so it cannot
                // restart the door later by itself.
                if (rate != 0 && redstoneTarget != null) redstoneTarget = null; // a move that cannot go on is dropped
                rate = 0;
            } else {
                // Taken before the offset changes; a door that moved on the previous tick does not
                // count as starting.
                boolean starting = motion == 0;
                offset = next;
                applyLeaves();
                setChanged();
                // Sound when the door starts moving and when it reaches either end, both in one
                // tick for a door a step from its end.
                if (starting) playSound(true);
                if (offset == 0 || offset == layout.width()) {
                    playSound(false);
                    if (offset == 0)
                        NuclearAdvancements.awardNearby(level, worldPosition, 24.0, NuclearEvent.BLAST_DOOR_SHUT);
                }
            }
        }
        // Clients get data only when the motion changes; between changes they run the same step
        // themselves.
        if (rate != motion) { // sync the new motion to clients
            motion = rate;
            sendData();
        }
    }

    private void playSound(boolean starting) {
        if (level == null) return;
        level.playSound(null, worldPosition,
                starting ? SoundEvents.PISTON_EXTEND : SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS,
                1.0f, starting ? 0.5f : 0.6f);
    }

    public void requestValidation() {
        validationRequested = true;
    }

    /** Picks the door up again (or loses it) after its structure changed, re-applying leaf states. */
    private void revalidate() {
        if (level == null) return;
        BlastDoorLayout found = BlastDoorLayout.find(level, worldPosition,
                getBlockState().getValue(HorizontalAxisKineticBlock.HORIZONTAL_AXIS));
        // An unchanged layout is left alone, so rescanning every 10 ticks does not rewrite any
        // leaves.
        if (Objects.equals(found, layout)) return;

        if (layout != null) {
            // The old door's leaves are closed before switching, so none is left open with no
            // controller claiming it.
            shut(layout);       // leaves of a door we no longer manage must not stay open
            offset = 0;
        }
        layout = found;
        if (layout != null) {
            // Clamped in case the new door is narrower than the current offset.
            offset = Mth.clamp(offset, 0, layout.width());
            applyLeaves();
        } else {
            offset = 0;
        }
        setChanged();
        sendData();
    }

    /** Brings every leaf to the state its column's position implies. */
    private void applyLeaves() {
        if (level == null || layout == null) return;
        for (int column = 0; column < layout.width(); column++) {
            // Every leaf in a column gets the same state, decided by that column's distance from
            // the pocket.
            LeafState wanted = LeafState.of(BlastDoorTravel.cell(layout.fromPocket(column), layout.width(), offset));
            for (int row = 0; row < layout.height(); row++)
                setLeaf(layout.cell(column, row), wanted);
        }
    }

    /** Closes every leaf of {@code door}. */
    private void shut(BlastDoorLayout door) {
        for (int column = 0; column < door.width(); column++)
            for (int row = 0; row < door.height(); row++)
                setLeaf(door.cell(column, row), LeafState.CLOSED);
    }

    private void setLeaf(BlockPos pos, LeafState wanted) {
        // level is not checked here; both callers have already made sure it is set.
        BlockState state = level.getBlockState(pos);
        // Skips blocks that are not leaves and leaves already in the wanted state, so no update is
        // sent for them.
        if (state.getBlock() instanceof BlastDoorBlock && state.getValue(BlastDoorBlock.LEAF) != wanted)
            level.setBlock(pos, state.setValue(BlastDoorBlock.LEAF, wanted), Block.UPDATE_ALL);
    }

    @Override
    public void destroy() {
        // While a ship assembly is moving blocks, leave the door's leaves untouched.
        if (ShipAssembly.isMoving()) {
            // The early return keeps the leaves as they are while the blocks are being moved.
            super.destroy();
            return;
        }
        // Removing the controller shuts its door, so the leaves do not wait for random ticks to
        // close.
        if (level != null && !level.isClientSide && layout != null)
            shut(layout);
        super.destroy();
    }

    // ---- Client ----

    private void clientTick() {
        if (validationRequested || ++validateTimer >= VALIDATE_INTERVAL) {
            validationRequested = false;
            validateTimer = 0;
            // The client finds the door by its own search, since the layout is not included in the
            // synced data.
            layout = BlastDoorLayout.find(level, worldPosition,
                    getBlockState().getValue(HorizontalAxisKineticBlock.HORIZONTAL_AXIS));
        }
        previousOffset = offset;
        // The client moves the door by the synced motion each tick so rendering stays smooth
        // between packets.
        if (layout != null && motion != 0)
            offset = BlastDoorTravel.step(offset, layout.width(), Math.abs(motion), motion > 0);
    }

    // ---- Queries ----

    /** True when {@code pos} is a leaf this controller's door claims. */
    public boolean covers(BlockPos pos) {
        return layout != null && layout.contains(pos);
    }

    @Nullable
    public BlastDoorLayout getLayout() {
        return layout;
    }

    public double getOffset() {
        return offset;
    }

    public double getRenderedOffset(float partialTick) {
        // Interpolates between the last two client offsets; partialTick runs from 0 to 1.
        return Mth.lerp(partialTick, previousOffset, offset);
    }

    public boolean isFullyOpen() {
        return layout != null && offset >= layout.width();
    }

    public boolean isShut() {
        // Also true when no door is attached, since the offset is then 0.
        return offset <= 0;
    }

    /** Comparator output derived from how far the door is open; {@code 0} with no door attached. */
    public int comparatorSignal() {
        return layout == null ? 0 : BlastDoorTravel.comparatorSignal(offset, layout.width());
    }

    public Direction.Axis shaftAxis() {
        return getBlockState().getValue(HorizontalAxisKineticBlock.HORIZONTAL_AXIS);
    }

    @Override
    public float calculateStressApplied() {
        // A fixed stress cost from config, whatever the door's size or speed.
        float impact = (float) CivilDefenseConfig.blastDoorStress;
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    protected AABB createRenderBoundingBox() {
        // The door is drawn away from the controller block, so the box extends 10 blocks each way
        // to keep it from being culled.
        return new AABB(worldPosition).inflate(10);
    }

    // ---- Tooltip ----

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.blast_door_controller"))
                .withStyle(ChatFormatting.GOLD));
        if (layout == null) {
            tooltip.add(indent(Component.translatable("create_nuclearindustry.blast_door.no_door")
                    .withStyle(ChatFormatting.RED)));
            tooltip.add(indent(Component.translatable("create_nuclearindustry.blast_door.no_door_hint")
                    .withStyle(ChatFormatting.DARK_GRAY)));
            return true;
        }
        tooltip.add(indent(Component.translatable("create_nuclearindustry.blast_door.size",
                        layout.width(), layout.height())
                .withStyle(ChatFormatting.GRAY)));
        String status = motion > 0 ? "opening"
                : motion < 0 ? "closing"
                : isShut() ? "shut"
                : isFullyOpen() ? "open" : "stopped";
        // Example: offset 1.5 on a width-4 door shows 38 percent.
        int percent = (int) Math.round(100.0 * offset / layout.width());
        tooltip.add(indent(Component.translatable("create_nuclearindustry.blast_door." + status, percent)
                .withStyle(isShut() ? ChatFormatting.GREEN : ChatFormatting.YELLOW)));
        return true;
    }

    private static Component indent(Component line) {
        return Component.literal("     ").append(line);
    }

    // ---- Persistence ----

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(compound, registries, clientPacket);
        compound.putDouble("Offset", offset);
        compound.putDouble("Motion", motion);
        compound.putBoolean("Powered", powered);
        // With no pending order the key is left out, and read() then restores null.
        if (redstoneTarget != null) compound.putBoolean("Target", redstoneTarget);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(compound, registries, clientPacket);
        // A negative stored offset is raised to 0, the shut position.
        offset = Math.max(0, compound.getDouble("Offset"));
        motion = compound.getDouble("Motion");
        powered = compound.getBoolean("Powered");
        redstoneTarget = compound.contains("Target") ? compound.getBoolean("Target") : null;
        if (clientPacket) {
            // A client packet makes the client search for the door again on its next tick.
            validationRequested = true;
        } else {
            // Loading from disk sets both offsets equal, so there is no jump from a stale previous
            // value.
            previousOffset = offset;
        }
    }
}
