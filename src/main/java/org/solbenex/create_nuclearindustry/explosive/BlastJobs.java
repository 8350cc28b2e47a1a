/*
 * Keeps a level's live blast jobs as saved data so they persist across a server restart. get
 * creates the store on first use, while getIfPresent only looks it up; both use the same factory
 * and storage name. add, clear and removeFinished change the list and mark the data dirty so it
 * gets written out. save turns each job into a tag list entry holding its id, centre, profile,
 * progress counters and deferred entries. load rebuilds jobs from those entries and skips any job
 * whose profile fails to decode.
 */
package org.solbenex.create_nuclearindustry.explosive;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;

/**
 * The live blast jobs of a level, persisted as saved data so they survive a server restart.
 */
public final class BlastJobs extends SavedData {

    /**
     * This is the storage key for the saved data. Saves stored under a different name would not be
     * found.
     */
    private static final String NAME = "create_nuclearindustry_blast_jobs";

    private final List<NuclearBlastManager.BlastJob> jobs = new ArrayList<>();
    /**
     * nextId returns the current value and then increments it, so ids start at 1. The counter is
     * saved, so ids keep counting after a reload.
     */
    private int nextId = 1;
    /**
     * This field is not saved, so the round-robin position starts again at 0 after a load.
     */
    private int turn;

    public static BlastJobs get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(BlastJobs::new, BlastJobs::load), NAME);
    }

    /** Looks up the queue without creating it. */
    @Nullable
    public static BlastJobs getIfPresent(ServerLevel level) {
        return level.getDataStorage().get(new Factory<>(BlastJobs::new, BlastJobs::load), NAME);
    }

    public List<NuclearBlastManager.BlastJob> jobs() {
        // Returns the live list, not a copy. Changes made through this list do not mark the data
        // dirty.
        return this.jobs;
    }

    int nextId() {
        return this.nextId++;
    }

    void add(NuclearBlastManager.BlastJob job) {
        this.jobs.add(job);
        this.setDirty();
    }

    void clear() {
        this.jobs.forEach(NuclearBlastManager.BlastJob::release);
        this.jobs.clear();
        this.setDirty();
    }

    /** Round-robin scheduling shared by every active blast. */
    int turn(int jobCount) {
        // The value advances before it is returned. With 3 jobs, calls starting from 0 give 1, 2,
        // 0, 1. Math.max turns a job count of 0 into 1, so the modulo never divides by zero and
        // the result is 0.
        this.turn = (this.turn + 1) % Math.max(1, jobCount);
        return this.turn;
    }

    /** Releases and drops finished jobs. */
    void removeFinished() {
        // Finished jobs are released first and then removed using the same predicate. The data is
        // marked dirty only if removeIf actually removed something.
        this.jobs.stream().filter(NuclearBlastManager.BlastJob::finished)
                .forEach(NuclearBlastManager.BlastJob::release);
        if (this.jobs.removeIf(NuclearBlastManager.BlastJob::finished)) this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (NuclearBlastManager.BlastJob job : this.jobs) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Id", job.id);
            entry.putLong("Centre", job.centre.asLong());
            entry.putInt("GroundZero", job.groundZero);
            entry.putBoolean("PlainHole", job.plainHole);
            double[] encoded = job.profile.encode();
            ListTag profile = new ListTag();
            for (double value : encoded) profile.add(DoubleTag.valueOf(value));
            entry.put("Profile", profile);
            entry.putInt("Ring", job.ring);
            entry.putInt("Index", job.idx);
            entry.putInt("Fallen", job.fallen);
            entry.putInt("Fires", job.fires);
            // The deferred set is stored as a long array. load puts these values back into both
            // the deferred and loaded sets.
            entry.put("Deferred", new LongArrayTag(job.deferred.toLongArray()));
            list.add(entry);
        }
        tag.put("Jobs", list);
        // NextId is saved alongside the list so that jobs created after a reload do not reuse ids.
        tag.putInt("NextId", this.nextId);
        return tag;
    }

    /** Rebuilds the queue from saved data. Entries whose profile no longer decodes are dropped. */
    public static BlastJobs fromTag(CompoundTag tag, HolderLookup.Provider registries) {
        return load(tag, registries);
    }

    private static BlastJobs load(CompoundTag tag, HolderLookup.Provider registries) {
        BlastJobs data = new BlastJobs();
        ListTag list = tag.getList("Jobs", Tag.TAG_COMPOUND);
        for (Tag element : list) {
            CompoundTag entry = (CompoundTag) element;
            ListTag encoded = entry.getList("Profile", Tag.TAG_DOUBLE);
            double[] values = new double[encoded.size()];
            for (int i = 0; i < values.length; i++) values[i] = encoded.getDouble(i);
            DetonationProfile profile = DetonationProfile.decode(values);
            // A job whose profile decodes to null is skipped, so all of its saved progress is
            // lost.
            if (profile == null) continue;
            NuclearBlastManager.BlastJob job = new NuclearBlastManager.BlastJob(
                    entry.getInt("Id"), BlockPos.of(entry.getLong("Centre")), profile,
                    entry.getInt("GroundZero"), entry.getBoolean("PlainHole"));
            // The progress counters are set after construction because the constructor takes only
            // the id, centre, profile, ground zero and plain-hole flag.
            job.ring = entry.getInt("Ring");
            job.idx = entry.getInt("Index");
            job.fallen = entry.getInt("Fallen");
            job.fires = entry.getInt("Fires");
            // Restore the deferred chunks into both the deferred and loaded sets.
            for (long pos : entry.getLongArray("Deferred")) {
                job.deferred.add(pos);
                job.loaded.add(pos);
            }
            data.jobs.add(job);
        }
        // A missing or zero NextId reads as 0 and is raised to 1, so new ids still start at 1.
        data.nextId = Math.max(1, tag.getInt("NextId"));
        return data;
    }
}
