package org.solbenex.create_nuclearindustry.radiation.contamination;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.solbenex.create_nuclearindustry.explosive.blast.FalloutPlume;

/**
 * Per-level contamination state: the log of fallout events that chunks loading later catch up on (see {@link Contamination#catchUp}), and the clear epoch.
 */
public class ContaminationData extends SavedData {

    private static final String NAME = "create_nuclearindustry_contamination";

    /**
     * The log's ceiling: past this many events the oldest are dropped.
     */
    static final int MAX_EVENTS = 256;

    /** One fallout deposit of {@code intensity} around {@code (x, z)} with {@code radius}, at {@code gameTime}.
     * <p>
     * {@code wind} and {@code stretch} shape the plume (see {@link FalloutPlume}); 0 is the uniform disc. */
    public record FalloutEvent(int id, int x, int z, int radius, float intensity, long gameTime, float wind, float stretch) {
        /** A uniform disc. */
        public FalloutEvent(int id, int x, int z, int radius, float intensity, long gameTime) {
            this(id, x, z, radius, intensity, gameTime, 0F, 0F);
        }

        /** The amount this event deposits at {@code (cx, cz)} (see {@link FalloutPlume#share}). */
        public float at(double cx, double cz) {
            return (float)(intensity * FalloutPlume.share(cx - x, cz - z, radius, wind, stretch));
        }

        /** How far from the epicenter this event still deposits contamination. */
        public double reach() {
            return FalloutPlume.reach(radius, stretch);
        }
    }

    private final List<FalloutEvent> events = new ArrayList<>();
    /**
     * Ids start at 1 so that 0 means no event seen in ChunkContamination.
     */
    private int nextEventId = 1;
    private int clearEpoch;

    public static ContaminationData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(ContaminationData::new, ContaminationData::load, null), NAME);
    }

    /**
     * Returns the live list, not a copy; callers iterate it directly.
     */
    public List<FalloutEvent> events() {
        return events;
    }

    /**
     * The number of clears so far; it grows in {@link Contamination#clearAll}.
     */
    public int clearEpoch() {
        return clearEpoch;
    }

    /**
     * Ids keep growing past clears, so event markers left in chunks never match a new event.
     */
    FalloutEvent addEvent(int x, int z, int radius, float intensity, long gameTime, float wind, float stretch) {
        var event = new FalloutEvent(this.nextEventId++, x, z, radius, intensity, gameTime, wind, stretch);
        this.events.add(event);

        // Drop the oldest events past the ceiling.
        while (this.events.size() > MAX_EVENTS) this.events.removeFirst();

        setDirty();
        return event;
    }

    /**
     * Drops the event log and bumps the clear epoch; returns the new epoch.
     * The Contamination statics take care of wiping the chunks.
     */
    int clearAll() {
        this.events.clear();
        this.clearEpoch++;
        setDirty();
        return this.clearEpoch;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var event : this.events) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("id", event.id());
            entry.putInt("x", event.x());
            entry.putInt("z", event.z());
            entry.putInt("radius", event.radius());
            entry.putFloat("intensity", event.intensity());
            entry.putLong("time", event.gameTime());
            // Wind and stretch are written only for stretched plumes; with no stretch the event
            // loads as a uniform disc with wind 0.
            if (event.stretch() > 0F) {
                entry.putFloat("wind", event.wind());
                entry.putFloat("stretch", event.stretch());
            }
            list.add(entry);
        }

        tag.put("events", list);
        tag.putInt("nextEvent", this.nextEventId);
        tag.putInt("clearEpoch", this.clearEpoch);
        return tag;
    }

    private static ContaminationData load(CompoundTag tag, HolderLookup.Provider registries) {
        var state = new ContaminationData();

        for (var event : tag.getList("events", Tag.TAG_COMPOUND)) {
            var entry = (CompoundTag)event;
            // Entries saved without wind and stretch read back as 0, the uniform disc.
            state.events.add(new FalloutEvent(
                    entry.getInt("id"),
                    entry.getInt("x"),
                    entry.getInt("z"),
                    entry.getInt("radius"),
                    entry.getFloat("intensity"),
                    entry.getLong("time"),
                    entry.getFloat("wind"),
                    entry.getFloat("stretch")
            ));
        }

        // The floor of 1 keeps the id 0 reserved for no event even when the counter is missing
        // from a save.
        state.nextEventId = Math.max(1, tag.getInt("nextEvent"));
        state.clearEpoch = tag.getInt("clearEpoch");

        return state;
    }
}
