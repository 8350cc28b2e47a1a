package org.solbenex.create_nuclearindustry.civildefense.seismic;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * The block entity behind the seismic detector: a small log of recent seismic events,
 * the comparator reading derived from the strongest of them and the goggle tooltip.
 */
public class SeismicDetectorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /** How many events the station keeps before the oldest is forgotten. */
    public static final int CAPACITY = 8;

    /**
     * Ticks between signal re-checks; 20 ticks is one second of game time.
     */
    private static final int CHECK_INTERVAL = 20;

    /** Newest first. */
    private final List<SeismicEvent> events = new ArrayList<>();
    /**
     * Last reading sent to neighbours; compared so a comparator update fires only when the value
     * changes. It starts at -1, so the first check after a load tells the comparators, which may
     * still hold a detonation that was forgotten while the chunk was unloaded.
     */
    private int lastSignal = -1;
    private int timer;

    public SeismicDetectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registers after the level is set, so the network can key the detector by its level.
        SeismicNetwork.add(this);
    }

    @Override
    public void invalidate() {
        // Unregister before the entity is torn down, so later shocks never reach a removed
        // detector.
        SeismicNetwork.remove(this);
        super.invalidate();
    }

    @Override
    public void tick() {
        super.tick();
        // The log and signal are kept on the server only; clients get the events through the
        // synced tag.
        if (level == null || level.isClientSide) {
            return;
        }
        // Events expire after the configured memory time, so the signal has to be
        // re-checked periodically, not only when the next event arrives.
        if (++timer >= CHECK_INTERVAL) {
            timer = 0;
            refreshSignal();
        }
    }

    /** Records a detonation. */
    public void record(NuclearDetonationEvent event) {
        record(event.getCenter(), event.getPower(), event.isDirty());
        // Players within 24 blocks of the station get the detection advancement; an earthquake,
        // recorded too, is no detonation.
        NuclearAdvancements.awardNearby(level, worldPosition, 24, NuclearEvent.SEISMIC_DETECTED);
    }

    /** Record a shock at a world-space point. */
    public void record(Vec3 source, float power, boolean dirty) {
        if (level == null) {
            return;
        }
        // Measure from the station's world position, so a detector on a ship uses where
        // the ship currently is.
        Vec3 here = ShipSpace.toWorld(level, worldPosition);
        // Bearing is from the station to the source, in horizontal X/Z only; height is ignored.
        double bearing = SeismicModel.bearing(source.x - here.x, source.z - here.z);
        // Newest events go to index 0, keeping the list newest first for latest() and the tooltip.
        events.add(0, new SeismicEvent(here.distanceTo(source), power, (float) bearing,
                level.getGameTime(), dirty));
        // Trim from the tail so the oldest events are dropped once more than CAPACITY are held.
        while (events.size() > CAPACITY) {
            events.remove(events.size() - 1);
        }
        setChanged();
        // Sends the new log to clients so goggles and displays see it without waiting for a save.
        notifyUpdate();
        refreshSignal();
    }

    public List<SeismicEvent> getEvents() {
        return Collections.unmodifiableList(events);
    }

    public Optional<SeismicEvent> latest() {
        return events.isEmpty() ? Optional.empty() : Optional.of(events.get(0));
    }

    /**
     * The comparator reading: the strongest event still within the configured memory time,
     * scaled to 0-15.
     */
    public int comparatorSignal() {
        if (level == null) {
            return 0;
        }
        // Memory is configured in seconds and game time in ticks, so it is scaled by 20; e.g. 60
        // seconds keeps events from the last 1200 ticks.
        long cutoff = level.getGameTime() - CivilDefenseConfig.seismicMemorySeconds * 20L;
        double strongest = 0.0;
        for (SeismicEvent event : events) {
            // Older events stay in the log for the tooltip but no longer drive the comparator.
            if (event.gameTime() >= cutoff) {
                // Ground motion is recomputed from the stored distance and power with the current
                // falloff, so config changes apply to old events too.
                strongest = Math.max(strongest, event.groundMotion(CivilDefenseConfig.seismicFalloff));
            }
        }
        return SeismicModel.comparatorSignal(strongest, CivilDefenseConfig.seismicFullScale);
    }

    /** Recompute the analog reading and notify neighbours if it changed. */
    private void refreshSignal() {
        int signal = comparatorSignal();
        if (signal != lastSignal && level != null) {
            lastSignal = signal;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.seismic_detector"))
                .withStyle(ChatFormatting.GOLD));

        if (events.isEmpty()) {
            tooltip.add(indent(Component.translatable("create_nuclearindustry.seismic.quiet")
                    .withStyle(ChatFormatting.GRAY)));
            return true;
        }

        long now = level == null ? 0 : level.getGameTime();
        // Sneaking shows the whole log; otherwise only the three newest, with a count of the rest.
        int shown = isPlayerSneaking ? events.size() : Math.min(3, events.size());
        for (int i = 0; i < shown; i++) {
            SeismicEvent event = events.get(i);
            // Clamped at 0 so an event stamped after the current time never shows a negative age.
            long seconds = Math.max(0, now - event.gameTime()) / 20;
            tooltip.add(indent(event.describe()
                    .withStyle(i == 0 ? ChatFormatting.YELLOW : ChatFormatting.GRAY)));
            tooltip.add(indent(Component.literal("  ").append(Component.translatable(
                    event.dirty() ? "create_nuclearindustry.seismic.dirty_ago"
                            : "create_nuclearindustry.seismic.ago", seconds))
                    .withStyle(ChatFormatting.DARK_GRAY)));
        }
        if (!isPlayerSneaking && events.size() > shown) {
            tooltip.add(indent(Component.translatable("create_nuclearindustry.seismic.more",
                    events.size() - shown).withStyle(ChatFormatting.DARK_GRAY)));
        }
        return true;
    }

    private static Component indent(Component line) {
        return Component.literal("     ").append(line);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        ListTag list = new ListTag();
        events.forEach(event -> list.add(event.save()));
        tag.put("Events", list);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        events.clear();
        ListTag list = tag.getList("Events", Tag.TAG_COMPOUND);
        // Loading also caps at CAPACITY so a larger stored list cannot overfill the log.
        for (int i = 0; i < list.size() && i < CAPACITY; i++) {
            events.add(SeismicEvent.load(list.getCompound(i)));
        }
    }
}
