package org.solbenex.create_nuclearindustry.radiation.contamination;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.ToDoubleBiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.integration.sable.ShipContamination;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationRay;

/**
 * Environmental contamination: the value, its deposition and accumulation, and reading it for exposure.
 *
 * <p>The value is an attachment on each {@link LevelChunk}, present only where there is contamination, decaying with its half-life and removed once it floors. Strongly contaminated chunks also queue their water (see {@link WaterContamination}). {@link ChunkContamination} is the plain record.
 *
 * <p>Contamination feeds a dose to entities standing in it (see {@link #exposure}).
 */
public final class Contamination {

    private Contamination() {}

    /** Below this level a chunk counts as clean. */
    public static final float MIN_LEVEL = 0.01F;

    /** Highest severity there is — the number of {@link ChunkContamination}'s severity thresholds. Past it the level keeps rising, the severity doesn't. */
    public static final int MAX_SEVERITY = ChunkContamination.MAX_SEVERITY;

    /** Severity of a contamination level — see {@link ChunkContamination#severity}. */
    public static int severity(float level) {
        return ChunkContamination.severity(level);
    }

    /** The chunk at these chunk coordinates if it is already loaded; never loads or generates it. */
    @Nullable
    public static LevelChunk loaded(ServerLevel level, int x, int z) {
        return level.getChunkSource().getChunkNow(x, z);
    }

    //region level

    /** Contamination of the chunk at {@code pos}; zero when the chunk is unloaded. */
    public static float get(ServerLevel level, ChunkPos pos) {
        var chunk = loaded(level, pos.x, pos.z);
        return chunk == null ? 0F : read(chunk);
    }

    /** The effective level in {@code chunk}: the decayed value, or zero once it falls below {@link #MIN_LEVEL}. Stores the decayed value when it floors or its severity changes. */
    public static float read(LevelChunk chunk) {
        // A chunk belonging to a ship reads the ship's contamination instead.
        var ship = ShipContamination.shipOf(chunk.getLevel(), chunk.getPos());
        if (ship != null) return ShipContamination.get(ship);

        // Reading must not create the attachment on chunks that were never contaminated.
        var data = chunk.getExistingDataOrNull(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
        // A record kept only for its event marker has level zero and reads as clean here.
        if (data == null || data.level() <= 0F) return 0F;

        float now = data.levelAt(chunk.getLevel().getGameTime(), Config.contaminationHalfLifeTicks);
        // Persist once the level floors or its severity changes, so the synced severity follows the decay.
        if (now < MIN_LEVEL || severity(now) != syncedSeverity(chunk)) store(chunk, data, now);

        return now < MIN_LEVEL ? 0F : now;
    }

    /** Sets the level in {@code chunk}, re-stamping it with the current game time. */
    public static void set(LevelChunk chunk, float level) {
        var ship = ShipContamination.shipOf(chunk.getLevel(), chunk.getPos());
        if (ship != null) {
            ShipContamination.set(ship, level);
            return;
        }

        var record = chunk.getExistingDataOrNull(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
        store(chunk, record == null ? fresh(chunk) : record, level);
    }

    /** Stamps {@code level} over {@code record} in {@code chunk}, clamping it and flooring values below {@link #MIN_LEVEL} to zero. */
    private static void store(LevelChunk chunk, ChunkContamination record, float level) {
        // The clamp happens before the floor, so a negative input is stored as zero and drops the
        // record like any other clean level.
        level = Mth.clamp(level, 0F, (float)Config.contaminationMax);
        if (level < MIN_LEVEL) level = 0F;

        var stored = record.with(level, chunk.getLevel().getGameTime());

        // A level back at zero drops the record, unless a fallout event is still attributed to the chunk:
        // keeping the event marker stops catch-up from depositing that event again.
        if (level == 0F && stored.lastEvent() == 0) {
            if (chunk.hasData(AllNuclearRadiation.CHUNK_CONTAMINATION.get())) chunk.removeData(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
            untrack(chunk);
        } else {
            chunk.setData(AllNuclearRadiation.CHUNK_CONTAMINATION.get(), stored);
            track(chunk);
        }

        // Severity follows the stored level, so a level floored to zero also removes the severity
        // attachment.
        syncSeverity(chunk, severity(level));
    }

    /** The severity currently stored in the chunk's severity attachment; zero when absent. */
    public static int syncedSeverity(LevelChunk chunk) {
        var severity = chunk.getExistingDataOrNull(AllNuclearRadiation.CONTAMINATION_SEVERITY.get());
        return severity == null ? 0 : severity;
    }

    /** Updates the synced severity; removing the attachment at zero. */
    private static void syncSeverity(LevelChunk chunk, int severity) {
        if (severity == syncedSeverity(chunk)) return;

        if (severity == 0) {
            chunk.removeData(AllNuclearRadiation.CONTAMINATION_SEVERITY.get());
        } else {
            chunk.setData(AllNuclearRadiation.CONTAMINATION_SEVERITY.get(), (byte)severity);
        }
    }

    /** Adds {@code amount} on top of the effective level; returns the resulting level. */
    public static float add(LevelChunk chunk, float amount) {
        // The sum is clamped here and clamped again in store, so the returned value matches what
        // is stored, unless a ship holds the level.
        float level = Mth.clamp(read(chunk) + amount, 0F, (float)Config.contaminationMax);
        set(chunk, level);
        return level < MIN_LEVEL ? 0F : level;
    }

    /** The state a chunk takes the first time it gets contamination — at the level's current clear epoch, so it is not taken for a residue from before the last clear. */
    private static ChunkContamination fresh(LevelChunk chunk) {
        // A client-side chunk has no saved data to read an epoch from, so it starts at epoch 0.
        return chunk.getLevel() instanceof ServerLevel level
                ? ChunkContamination.EMPTY.withEpoch(ContaminationData.get(level).clearEpoch())
                : ChunkContamination.EMPTY;
    }

    //endregion

    //region tracking

    /**
     * Loaded chunks currently carrying a contamination record, per level.
     *
     * <p>The set is updated wherever the attachment is added or removed, and entries of unloaded chunks are released in {@link #onChunkUnload}.
     */
    private static final Map<Level, LongSet> TRACKED = new WeakHashMap<>();

    private static void track(LevelChunk chunk) {
        if (chunk.getLevel() instanceof ServerLevel level) {
            TRACKED.computeIfAbsent(level, l -> new LongOpenHashSet()).add(chunk.getPos().toLong());
        }
    }

    private static void untrack(LevelChunk chunk) {
        var positions = TRACKED.get(chunk.getLevel());
        if (positions != null) positions.remove(chunk.getPos().toLong());
    }

    //endregion

    //region fallout

    /**
     * Deposits fallout at {@code epicenter}: registers the event and adds its share (see {@link ContaminationData.FalloutEvent#at}) to every loaded chunk within its reach. Unloaded chunks receive it when they load (see {@link #catchUp}).
     */
    public static void fallout(ServerLevel level, BlockPos epicenter, int radius, float magnitude) {
        // Calm air: a plain uniform disc.
        fallout(level, epicenter, radius, magnitude, 0D, 0D);
    }

    /**
     * The plume version: the cloud drifts with {@code wind} and stretches downwind by {@code stretch} (see {@link org.solbenex.create_nuclearindustry.explosive.blast.FalloutPlume}).
     */
    public static void fallout(ServerLevel level, BlockPos epicenter, int radius, float magnitude, double wind, double stretch) {
        if (!Config.contaminationEnabled || radius <= 0 || magnitude <= 0) return;

        // An epicenter inside a ship is moved to its world position.
        epicenter = ShipSpace.worldBlock(level, epicenter);

        var data = ContaminationData.get(level);
        var event = data.addEvent(epicenter.getX(), epicenter.getZ(), radius, magnitude, level.getGameTime(), (float)wind, (float)stretch);

        var center = new ChunkPos(epicenter);
        // The reach in blocks is turned into chunks, plus one for the partial chunk at the edge; a
        // reach of 40 blocks gives 40 >> 4 = 2, so span 3, a 7 by 7 grid.
        int span = ((int)Math.ceil(event.reach()) >> 4) + 1;

        for (int dx = -span; dx <= span; dx++) {
            for (int dz = -span; dz <= span; dz++) {
                var chunk = loaded(level, center.x + dx, center.z + dz);
                if (chunk == null) continue;

                float at = event.at(chunk.getPos().getMiddleBlockX(), chunk.getPos().getMiddleBlockZ());
                // The negated test also skips a NaN share, which a plain at <= 0 check would let
                // through.
                if (!(at > 0F)) continue;

                // settle receives the returned level, so the water queue depends on the chunk's
                // total contamination, not on this event's share.
                settle(level, chunk, add(chunk, at));

                // Marking the event as seen keeps catch-up from depositing it again.
                markSeen(chunk, event.id());
            }
        }

        // Ships under the plume take their share of the same event.
        ShipContamination.fallout(level, event);
    }

    /** Side effects of a chunk reaching a new level: heavily contaminated chunks also contaminate their water. */
    private static void settle(ServerLevel level, LevelChunk chunk, float value) {
        if (severity(value) >= WaterContamination.MIN_SEVERITY) WaterContamination.queue(level, chunk.getPos());
    }

    //endregion

    //region catch-up

    /**
     * Brings a freshly loaded {@code chunk} up to date: wipes residues from before the last clear and applies every fallout event it has not received yet, decayed by the event's age.
     */
    public static void catchUp(ServerLevel level, LevelChunk chunk) {
        var data = ContaminationData.get(level);

        var old = chunk.getExistingDataOrNull(AllNuclearRadiation.CHUNK_CONTAMINATION.get());

        // Residues from before the last clear are wiped, keeping the event marker so those events are not deposited again.
        if (old != null && old.epoch() < data.clearEpoch()) {
            // The wiped record is given the current epoch so the next load does not wipe it again.
            old = new ChunkContamination(0F, level.getGameTime(), data.clearEpoch(), old.lastEvent());
            store(chunk, old, 0F);
            // store may drop the record when no event marker remains, so it is read back rather
            // than assumed.
            old = chunk.getExistingDataOrNull(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
        }

        if (!data.events().isEmpty()) {
            // Event ids only grow, so one highest-seen id stands for every event at or below it.
            int seen = old == null ? 0 : old.lastEvent();

            float missed = 0F;
            int newest = seen;

            double cx = chunk.getPos().getMiddleBlockX();
            double cz = chunk.getPos().getMiddleBlockZ();

            for (var event : data.events()) {
                // Events dropped from the capped log can no longer be caught up; a chunk unloaded
                // across more than MAX_EVENTS events loses the oldest ones.
                if (event.id() <= seen) continue;

                // A missed event arrives decayed by the time since it happened.
                float at = event.at(cx, cz);
                if (at > 0F) {
                    missed += ChunkContamination.decay(at, level.getGameTime() - event.gameTime(), Config.contaminationHalfLifeTicks);
                    newest = Math.max(newest, event.id());
                }
            }

            // Events with no share here do not advance the marker; a chunk outside every plume
            // keeps no record.
            if (newest > seen) {
                settle(level, chunk, add(chunk, missed));
                old = markSeen(chunk, newest);
            }
        }

        // A chunk with no record is left untracked, so loading clean chunks leaves the tracked set
        // unchanged.
        if (old != null) {
            track(chunk);

            // Reading applies the decay accumulated while the chunk was unloaded.
            read(chunk);
        }
    }

    private static ChunkContamination markSeen(LevelChunk chunk, int event) {
        var old = chunk.getExistingDataOrNull(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
        var stored = (old == null ? fresh(chunk) : old).withLastEvent(event);
        chunk.setData(AllNuclearRadiation.CHUNK_CONTAMINATION.get(), stored);

        // The marker may create the attachment, so the chunk is tracked from here on.
        track(chunk);
        return stored;
    }

    //endregion

    //region clearing

    /**
     * Cleans the map: bumps the clear epoch and drops the fallout log, then zeroes every loaded tracked chunk.
     * <p>
     * Unloaded chunks are wiped when they next load (see {@link #catchUp}).
     * <p>
     * Returns the number of chunks that still had contamination.
     */
    public static int clearAll(ServerLevel level) {
        // The epoch is bumped even when nothing is tracked, so chunks loaded later are wiped too.
        int epoch = ContaminationData.get(level).clearAll();

        var positions = TRACKED.get(level);
        if (positions == null) return 0;

        // Iterates over a copy: store() untracks the chunks it zeroes.
        int cleared = 0;
        for (long pos : positions.toLongArray()) {
            var chunk = loaded(level, ChunkPos.getX(pos), ChunkPos.getZ(pos));
            if (chunk == null) {
                // Drops stale entries of chunks that are no longer loaded.
                positions.remove(pos);
                continue;
            }

            var old = chunk.getExistingDataOrNull(AllNuclearRadiation.CHUNK_CONTAMINATION.get());
            if (old == null) continue;

            if (old.levelAt(level.getGameTime(), Config.contaminationHalfLifeTicks) >= MIN_LEVEL) cleared++;

            // Assigning the new epoch keeps the next catchUp from treating this chunk as pre-clear
            // residue; the event log is already empty, so a lastEvent marker no longer matters.
            store(chunk, old.withEpoch(epoch), 0F);
        }

        return cleared;
    }

    //endregion

    //region transport

    /**
     * Simulates the horizontal transport of contamination: a discrete diffusion over (2·{@code radius}+1)² chunks, conserving mass between loaded neighbours (a border with an unloaded chunk is closed). Returns the number of chunks touched.
     */
    public static int expand(ServerLevel level, ChunkPos center, int radius, int iterations, float diffusion) {
        int side = 2 * radius + 1;
        var chunks = new LevelChunk[side * side];
        var values = new float[side * side];

        for (int x = 0; x < side; x++) {
            for (int z = 0; z < side; z++) {
                var chunk = loaded(level, center.x - radius + x, center.z - radius + z);
                chunks[x * side + z] = chunk;
                values[x * side + z] = chunk == null ? 0F : read(chunk);
            }
        }

        int[][] neighbours = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

        for (int step = 0; step < iterations; step++) {
            // Every flow in a step is computed from the previous values and written into a copy,
            // so the order in which chunks are visited does not bias the result.
            var next = values.clone();
            for (int x = 0; x < side; x++) {
                for (int z = 0; z < side; z++) {
                    int i = x * side + z;

                    // A chunk without contamination has nothing to give away.
                    if (chunks[i] == null || values[i] <= 0F) continue;

                    for (int[] delta : neighbours) {
                        int nx = x + delta[0];
                        int nz = z + delta[1];
                        if (nx < 0 || nz < 0 || nx >= side || nz >= side) continue;

                        int ni = nx * side + nz;
                        if (chunks[ni] == null) continue;

                        // Only downhill flow, split between the four neighbours, so mass is conserved.
                        float flow = (values[i] - values[ni]) * diffusion / 4F;
                        if (flow > 0F) {
                            next[i] -= flow;
                            next[ni] += flow;
                        }
                    }
                }
            }

            values = next;
        }

        int touched = 0;
        for (int i = 0; i < chunks.length; i++) {
            // Chunks that reach zero are still written when they held contamination, so they are
            // cleared.
            if (chunks[i] == null || !(values[i] > 0F || read(chunks[i]) > 0F)) continue;

            set(chunks[i], values[i]);
            touched++;
        }

        return touched;
    }

    //endregion

    //region exposure

    /**
     * Dose rate from ground contamination at {@code body}.
     * <p>
     * The per-chunk level is interpolated bilinearly between the four nearest chunk centres, so there is no hard step at chunk borders.
     * <p>
     * Above the surface the rate falls off with the height over it; below the surface it is attenuated by the material between the surface and the body.
     *
     * @see Config#contaminationDoseScale
     */
    public static double exposure(ServerLevel level, Vec3 body, double feetY) {
        return exposure(level, body, feetY, (from, to) -> RadiationRay.transmission(level, from, to));
    }

    /** {@link #exposure(ServerLevel, Vec3, double)} with the attenuation below the surface supplied by the caller through {@code roofRay}. */
    public static double exposure(ServerLevel level, Vec3 body, double feetY, ToDoubleBiFunction<Vec3, Vec3> roofRay) {
        // Chunk coordinates relative to the chunk centres.
        double x = body.x / 16D - 0.5D;
        double z = body.z / 16D - 0.5D;

        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        double fx = x - x0;
        double fz = z - z0;

        double value = (1D - fx) * (1D - fz) * get(level, new ChunkPos(x0, z0))
                + fx * (1D - fz) * get(level, new ChunkPos(x0 + 1, z0))
                + (1D - fx) * fz * get(level, new ChunkPos(x0, z0 + 1))
                + fx * fz * get(level, new ChunkPos(x0 + 1, z0 + 1));
        if (value <= 0D) return 0D;

        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(body.x), Mth.floor(body.z));
        double depth = feetY - surface;

        double factor;
        // Within half a block below the surface still counts as standing on it, with no
        // attenuation.
        if (depth > -0.5D) {
            // Above the surface: falls off with the square of the height, halved at 8 blocks.
            double up = Math.max(0D, depth);
            // At 8 blocks up the factor is 1/(1+1) = 0.5; at 16 blocks it is 1/(1+4) = 0.2.
            factor = 1D / (1D + (up / 8D) * (up / 8D));
        }
        else {
            // Below the surface: attenuated along the ray from just above the surface down to the body.
            factor = roofRay.applyAsDouble(new Vec3(body.x, surface + 0.5D, body.z), body);
        }
        return value * factor * Config.contaminationDoseScale;
    }

    //endregion

    //region events

    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            catchUp(level, chunk);
        }
    }

    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel && event.getChunk() instanceof LevelChunk chunk) {
            untrack(chunk);
        }
    }

    /**
     * A contaminated chunk coming into view has its decay applied, so the synced severity is current (see {@link #read}).
     */
    public static void onChunkWatch(ChunkWatchEvent.Watch event) {
        // The check keeps watch events from creating an attachment on clean chunks.
        if (!event.getChunk().hasData(AllNuclearRadiation.CHUNK_CONTAMINATION.get())) return;
        read(event.getChunk());
    }

    //endregion
}
