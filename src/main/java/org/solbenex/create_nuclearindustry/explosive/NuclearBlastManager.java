package org.solbenex.create_nuclearindustry.explosive;

import it.unimi.dsi.fastutil.longs.Long2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.explosive.blast.BlastHash;
import org.solbenex.create_nuclearindustry.explosive.blast.CraterShape;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.explosive.blast.ThermalPulse;
import org.solbenex.create_nuclearindustry.radiation.cache.RadiationCaches;

/**
 * Runs nuclear blasts across ticks, sharing a per-tick budget of columns and
 * block changes between the running jobs.
 *
 * <p>Each job sweeps square rings outwards from its centre. Columns whose chunk
 * is not loaded are deferred and dug once the chunk arrives; a job may hold a
 * ticket on such chunks to have them loaded.
 *
 * <p>Every change a blast makes goes through {@code level.setBlock} directly.
 */
public final class NuclearBlastManager {
    /** Block update flags: send to clients, without neighbour or shape updates. */
    private static final int QUIET = 18;
    /** How far down we walk to find the ground under a blasted column. */
    private static final int GROUND_SEARCH = 64;
    /** How far down from the exposed top the canopy is burnt or charred. */
    private static final int CANOPY_DEPTH = 32;

    /**
     * Ticket that keeps the chunks a blast asked for loaded.
     */
    private static final net.minecraft.server.level.TicketType<net.minecraft.world.level.ChunkPos> TICKET = net.minecraft.server.level.TicketType.create(
            "create_nuclearindustry:nuclear_blast",
            java.util.Comparator.comparingLong(net.minecraft.world.level.ChunkPos::toLong));

    private NuclearBlastManager() {}

    /**
     * Queue a blast. The crater level is read once, here, then walked over ticks.
     */
    public static BlastJob start(final ServerLevel level, final BlockPos centre, final DetonationProfile profile) {
        final var jobs = BlastJobs.get(level);
        // groundZero is read once at start, so later terrain changes do not move the crater.
        final BlastJob job = new BlastJob(jobs.nextId(), centre, profile, groundZero(level, centre, profile), false);
        job.attach(level);
        jobs.add(job);
        return job;
    }

    /**
     * Build a plain hole job at the centre's height. It is not queued; the
     * caller steps it. Returns {@code null} for a non-positive radius or depth.
     */
    public static @Nullable BlastJob create(
            final ServerLevel level,
            final BlockPos centre,
            final int radius,
            final int depth,
            final float intensity) {
        // Zero or negative sizes give no job rather than an empty one.
        if (radius <= 0 || depth <= 0) {
            return null;
        }
        final BlastJob job = new BlastJob(
                0, centre, DetonationProfile.craterOnly(radius, depth, intensity), centre.getY(), true);
        job.attach(level);
        return job;
    }

    /**
     * Blasts still running in this dimension.
     */
    public static int pending(final ServerLevel level) {
        return BlastJobs.get(level).jobs().size();
    }

    /**
     * Stop every blast in this dimension, leaving whatever was already dug.
     */
    public static void cancelAll(final ServerLevel level) {
        BlastJobs.get(level).clear();
    }

    /**
     * Advance every running blast, sharing one budget between them.
     */
    public static void onLevelTick(final LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        final BlastJobs data = BlastJobs.get(level);
        final List<BlastJob> jobs = data.jobs();
        if (jobs.isEmpty()) {
            return;
        }
        int columns = PerformanceConfig.blastColumnsPerTick;
        int blocks = PerformanceConfig.blastBlocksPerTick;
        final int first = data.turn(jobs.size());
        // Jobs start at a rotating offset so a big job at the head of the list cannot use the
        // whole budget every tick. A job may overrun what is left, so the totals can go negative
        // and end the loop.
        for (int i = 0; i < jobs.size() && columns > 0 && blocks > 0; i++) {
            final BlastJob job = jobs.get((first + i) % jobs.size());
            // Jobs read back from saved data have no level yet; attach sets it before any work.
            job.attach(level);
            job.work(columns, blocks);
            columns -= job.lastColumns;
            blocks -= job.lastBlocks;
        }
        // Release swept chunks and ask for deferred ones.
        for (final BlastJob job : jobs) {
            job.attach(level);
            job.fetch();
        }
        data.removeFinished();
        // Marked dirty every tick because ring, idx and deferred change whenever any job works.
        data.setDirty();
    }

    /**
     * A chunk arriving may be what a deferred column was waiting for.
     */
    public static void onChunkLoad(final ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // getIfPresent keeps a chunk load from creating blast data in a dimension that never had a
        // blast.
        final BlastJobs data = BlastJobs.getIfPresent(level);
        if (data == null || data.jobs().isEmpty()) {
            return;
        }
        final long key = chunk.getPos().toLong();
        for (final BlastJob job : data.jobs()) {
            // Only chunks this job deferred are queued; work() rechecks that the chunk is still
            // loaded.
            if (job.deferred.contains(key)) {
                job.loaded.add(key);
            }
        }
    }

    /**
     * Where the bottom of the crater sits, read from the chunk under the
     * centre. Falls back to {@code centre.getY()} when that chunk is not loaded
     * or the profile has no crater.
     */
    private static int groundZero(final ServerLevel level, final BlockPos centre, final DetonationProfile profile) {
        // getChunkNow never loads the chunk, so starting a blast cannot force a load here.
        final LevelChunk chunk = profile.craterRadius() > 0.0 && profile.power() > 0.0F
                ? level.getChunkSource().getChunkNow(centre.getX() >> 4, centre.getZ() >> 4)
                : null;
        if (chunk == null) {
            return centre.getY();
        }
        final int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, centre.getX(), centre.getZ());
        // Search from the lower of the surface and the centre so a blast set off underground finds
        // ground under itself, not the surface above.
        final int ground = findGround(chunk, centre.getX(), centre.getZ(), Math.min(top, centre.getY()));
        // The crater never sits above the centre, even if ground is found higher.
        return Math.min(centre.getY(), ground);
    }

    /**
     * The highest ground block at or below {@code from}, searching at most
     * {@link #GROUND_SEARCH} blocks down; {@code from} if none is found.
     */
    static int findGround(final LevelChunk chunk, final int x, final int z, final int from) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The search stops at the world bottom or GROUND_SEARCH below from, whichever is higher;
        // e.g. from 70 searches down to 6.
        final int bottom = Math.max(chunk.getMinBuildHeight(), from - GROUND_SEARCH);
        for (int y = from; y >= bottom; y--) {
            final BlockState state = chunk.getBlockState(pos.set(x, y, z));
            if (isGround(state)) {
                return y;
            }
        }
        return from;
    }

    /**
     * What a crater digs down to: natural terrain such as dirt, sand, stone,
     * ores, ice and the like.
     */
    public static boolean isGround(final BlockState state) {
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(net.neoforged.neoforge.common.Tags.Blocks.GRAVELS)
                || state.is(net.neoforged.neoforge.common.Tags.Blocks.ORES)
                || state.is(net.neoforged.neoforge.common.Tags.Blocks.SANDSTONE_BLOCKS)
                || state.is(net.neoforged.neoforge.common.Tags.Blocks.COBBLESTONES)
                || state.is(net.neoforged.neoforge.common.Tags.Blocks.OBSIDIANS)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.BEDROCK)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.PACKED_ICE)
                || state.is(Blocks.BLUE_ICE)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.BASALT)
                || state.is(BlockTags.NYLIUM)
                || state.is(ExplosiveRegistry.TRINITITE.get())
                || state.is(Blocks.MUD)
                || state.is(Blocks.END_STONE);
    }

    /**
     * A blast carried over ticks. All the state a resume needs lives here.
     */
    public static final class BlastJob {
        /**
         * Zero for one-off jobs built by {@link NuclearBlastManager#create}.
         */
        final int id;

        final BlockPos centre;
        final DetonationProfile profile;
        final int groundZero;
        /**
         * Dig a plain hole: the floor level itself is cleared, and there is no
         * debris fill, no crater floor block and no scorching.
         */
        final boolean plainHole;
        private final CraterShape shape;
        private final int reach;

        /**
         * Square ring the sweep is on. Ring 0 first, then out.
         */
        int ring;

        /**
         * Position of the sweep along the current ring.
         */
        int idx;
        /**
         * Chunks whose columns were reached before the chunk was loaded.
         */
        final LongLinkedOpenHashSet deferred = new LongLinkedOpenHashSet();

        int fallen;
        /**
         * Fires lit by this blast.
         */
        int fires;

        /**
         * The level the job works in, set by {@link #attach}.
         */
        @Nullable
        private ServerLevel level;

        @Nullable
        private LevelChunk current;

        @Nullable
        private Explosion explosion;
        /**
         * Deferred chunks that have since arrived and are waiting to dig.
         */
        final LongLinkedOpenHashSet loaded = new LongLinkedOpenHashSet();

        /**
         * Chunks this job holds a ticket for, released once the sweep is done with them.
         */
        private final LongOpenHashSet held = new LongOpenHashSet();

        /**
         * When set, the job never requests chunks and only digs those that load by other means.
         */
        private boolean waitsForLoads;

        private int lastColumns;
        private int lastBlocks;
        private int fallenThisTick;
        private int firesThisTick;
        /**
         * Chunks this tick touched, so the caches hear about it once rather
         * than once per block.
         */
        private final LongOpenHashSet dugChunks = new LongOpenHashSet();

        /**
         * Cached claim answers per chunk key.
         */
        private final Long2BooleanOpenHashMap claimed = new Long2BooleanOpenHashMap();
        private int dugMinX;
        private int dugMinY;
        private int dugMinZ;
        private int dugMaxX;
        private int dugMaxY;
        private int dugMaxZ;

        /**
         * Bounds of what the last work pass changed, or {@code null}.
         */
        @Nullable
        private BoundingBox lastDug;

        BlastJob(final int id, final BlockPos centre, final DetonationProfile profile, final int groundZero, final boolean plainHole) {
            this.id = id;
            this.centre = centre.immutable();
            this.profile = profile;
            this.groundZero = groundZero;
            this.plainHole = plainHole;
            this.shape = new CraterShape(profile);
            this.reach = (int) Math.ceil(profile.blockReach());
        }

        /**
         * Point the job at a level, rebuilding its explosion when the level changes.
         */
        void attach(final ServerLevel level) {
            if (this.level != level) {
                this.level = level;
                this.explosion = new Explosion(
                        level, null,
                        centre.getX() + 0.5, centre.getY() + 0.5, centre.getZ() + 0.5,
                        (float) Math.max(1.0, profile.fireballRadius()),
                        false, Explosion.BlockInteraction.DESTROY);
            }
        }

        public DetonationProfile profile() {
            return profile;
        }

        /**
         * True once the band has been swept and nothing is left waiting for a load.
         */
        public boolean finished() {
            // A job is done only when the ring walk is past reach and no chunk is still deferred;
            // chunks that never load keep the job alive.
            return ring > reach && deferred.isEmpty();
        }

        /**
         * Advance with the per-tick budget and report whether the job is finished.
         */
        public boolean step() {
            work(PerformanceConfig.blastColumnsPerTick, PerformanceConfig.blastBlocksPerTick);
            return finished();
        }

        /**
         * Advance until either budget runs out.
         */
        void work(final int columnBudget, final int blockBudget) {
            int columns = 0;
            int changed = 0;
            fallenThisTick = 0;
            firesThisTick = 0;
            dugMinX = dugMinY = dugMinZ = Integer.MAX_VALUE;
            dugMaxX = dugMaxY = dugMaxZ = Integer.MIN_VALUE;

            // Arrived chunks are dug before the ring walk so older deferred work goes first. The
            // budget is checked per chunk, not per column, so one chunk can overshoot it by up to
            // 256 columns.
            while (!loaded.isEmpty() && columns < columnBudget && changed < blockBudget) {
                final long key = loaded.removeFirstLong();
                // A key can be queued both by onChunkLoad and by fetch; the first pass removes it
                // from deferred, so later copies are skipped here.
                if (!deferred.contains(key)) {
                    continue;
                }
                final net.minecraft.world.level.ChunkPos chunk = new net.minecraft.world.level.ChunkPos(key);
                // The chunk may have unloaded again since it was queued; it stays deferred and
                // waits for the next load.
                if (level.getChunkSource().getChunkNow(chunk.x, chunk.z) == null) {
                    continue; // came and went before we looked
                }
                deferred.remove(key);
                // i walks the 16 by 16 columns of the chunk: low four bits are the x offset, the
                // next four the z offset.
                for (int i = 0; i < 256; i++) {
                    final int dx = chunk.getMinBlockX() + (i & 0xF) - centre.getX();
                    final int dz = chunk.getMinBlockZ() + (i >> 4) - centre.getZ();
                    // Columns the ring walk has not reached yet are left for it, so no column is
                    // dug twice.
                    if (passed(dx, dz) && inReach(dx, dz)) {
                        changed += column(dx, dz);
                        columns++;
                    }
                }
            }
            // The ring loop runs up to and including reach, so finished() only holds once ring has
            // gone past reach.
            while (ring <= reach && columns < columnBudget && changed < blockBudget) {
                final int[] cell = perimeterCell(ring, idx);
                final int dx = cell[0];
                final int dz = cell[1];
                // Advance before the reach check so cells outside the circle still move the walk
                // forward; a continue without it would loop on the same cell forever.
                advance();
                if (!inReach(dx, dz)) {
                    continue;
                }
                changed += column(dx, dz);
                columns++;
            }
            this.lastColumns = columns;
            this.lastBlocks = changed;
            announce();
        }

        /**
         * Release swept chunks, then request deferred chunks up to the
         * configured number at once.
         */
        void fetch() {
            // Let go of chunks the sweep has passed and no longer needs.
            final var walk = held.iterator();
            // A ticket is kept while its chunk is still deferred or the sweep has rings left that
            // reach into it.
            while (walk.hasNext()) {
                final long key = walk.nextLong();
                if (deferred.contains(key) || !swept(key)) {
                    continue;
                }
                unhold(key);
                walk.remove();
            }
            // Releasing above still runs when requests are off, so held tickets are dropped even
            // then.
            if (waitsForLoads || !ExplosiveConfig.craterLoadsChunks || deferred.isEmpty()) {
                return;
            }
            int asking = 0;
            for (final var it = deferred.iterator(); it.hasNext(); ) {
                final long key = it.nextLong();
                final boolean ready = level
                                .getChunkSource()
                                .getChunkNow(net.minecraft.world.level.ChunkPos.getX(key), net.minecraft.world.level.ChunkPos.getZ(key))
                        != null;
                // A held chunk already has a ticket: queue it if loaded, otherwise count it as an
                // open request.
                if (held.contains(key)) {
                    // Answered or pending; either way do not ask again.
                    if (ready) {
                        loaded.add(key);
                    } else {
                        asking++;
                    }
                    continue;
                }
                // Already held chunks are still walked after the cap, but no new ticket is added
                // once chunksAtOnce requests are open.
                if (asking >= ExplosiveConfig.chunksAtOnce) {
                    break; // enough requests pending
                }
                final var chunk = new net.minecraft.world.level.ChunkPos(key);
                // Radius 0 ticket on the chunk itself; the same chunk is the ticket key so unhold
                // can remove exactly it.
                level.getChunkSource().addRegionTicket(TICKET, chunk, 0, chunk);
                held.add(key);
                if (ready) {
                    loaded.add(key);
                } else {
                    asking++;
                }
            }
        }

        /**
         * Drop every ticket this job holds.
         */
        void release() {
            // With no level there is nothing to remove tickets from; the set is cleared anyway.
            if (level != null) {
                for (final var it = held.iterator(); it.hasNext(); ) {
                    unhold(it.nextLong());
                }
            }
            held.clear();
        }

        private void unhold(final long key) {
            final var chunk = new net.minecraft.world.level.ChunkPos(key);
            level.getChunkSource().removeRegionTicket(TICKET, chunk, 0, chunk);
        }

        /**
         * Whether the sweep has passed every ring this chunk reaches within the blast.
         */
        private boolean swept(final long key) {
            // x0 and z0 are the chunk's west and north block offsets from the centre; far is the
            // largest ring any of its columns lies on.
            final int x0 = (net.minecraft.world.level.ChunkPos.getX(key) << 4) - centre.getX();
            final int z0 = (net.minecraft.world.level.ChunkPos.getZ(key) << 4) - centre.getZ();
            final int far = Math.max(Math.max(Math.abs(x0), Math.abs(x0 + 15)), Math.max(Math.abs(z0), Math.abs(z0 + 15)));
            // Past ring far every column has been passed; past reach nothing more can be dug, so
            // the smaller bound decides.
            return ring > Math.min(far, reach);
        }

        /**
         * Stop this job from requesting chunks; deferred chunks are dug only once they load by other means.
         */
        public void waitForLoads() {
            waitsForLoads = true;
        }

        public int heldChunks() {
            return held.size();
        }

        private void advance() {
            // Ring 0 is the single centre cell; every other ring has 8 * ring cells, so after the
            // last one the sweep moves to the next ring at index 0.
            final int count = ring == 0 ? 1 : 8 * ring;
            if (++idx >= count) {
                idx = 0;
                ring++;
            }
        }

        /**
         * Whether the sweep already handled this column in an earlier tick.
         */
        private boolean passed(final int dx, final int dz) {
            final int r = Math.max(Math.abs(dx), Math.abs(dz));
            // A column counts as done if its ring is inside the current ring, or it sits on the
            // current ring at a position the walk has already left. Deferred chunks use this so
            // they only dig columns the sweep skipped, never ones it has yet to reach.
            return r < ring || (r == ring && perimeterIndex(r, dx, dz) < idx);
        }

        private boolean inReach(final int dx, final int dz) {
            // Compared in double so squaring large offsets cannot overflow int.
            return (double) dx * dx + (double) dz * dz <= (double) reach * reach;
        }

        /**
         * Position of a square-ring cell along the perimeter walk.
         *
         * <p>{@link #perimeterCell} walks the top row, down the right side,
         * across the bottom, then up the left. This is its inverse, so a
         * position can be compared to where the sweep has got to.
         */
        static int perimeterIndex(final int r, final int dx, final int dz) {
            // Ring r has 8r cells split into four sides of 2r each; each side's start corner
            // belongs to that side and its end corner to the next. With r = 2 the cell (2, -2) is
            // the start of the right side, index 4, not the end of the top row.
            if (r == 0) {
                return 0;
            }
            final int side = 2 * r;
            // The dx < r test hands the top-right corner to the right side, matching
            // perimeterCell, where i = 2r lands on (r, -r).
            if (dz == -r && dx < r) {
                return dx + r;
            }
            if (dx == r && dz < r) {
                return side + (dz + r);
            }
            if (dz == r && dx > -r) {
                return 2 * side + (r - dx);
            }
            // Only the left side is left: dx == -r with dz > -r, counting upwards from dz = r, so
            // (-r, r) is 6r and (-r, -r + 1) is 8r - 1.
            return 3 * side + (r - dz);
        }

        /**
         * The {@code i}-th cell of the square ring of radius {@code r}, walking its perimeter.
         */
        static int[] perimeterCell(final int r, int i) {
            if (r == 0) {
                return new int[] {0, 0};
            }
            final int side = 2 * r;
            // Walking r = 1 gives (-1,-1), (0,-1), (1,-1), (1,0), (1,1), (0,1), (-1,1), (-1,0),
            // i.e. 8 cells, matching advance.
            if (i < side) {
                return new int[] {-r + i, -r};
            }
            i -= side;
            if (i < side) {
                return new int[] {r, -r + i};
            }
            i -= side;
            if (i < side) {
                return new int[] {r - i, r};
            }
            i -= side;
            return new int[] {-r, r - i};
        }

        /**
         * Dig one column and return how many block changes it was worth.
         */
        private int column(final int dx, final int dz) {
            final int x = centre.getX() + dx;
            final int z = centre.getZ() + dz;
            final long chunkKey = net.minecraft.world.level.ChunkPos.asLong(x >> 4, z >> 4);
            // Claimed columns return 0 and are never deferred, so a claim does not hold the job
            // open.
            if (claimed(chunkKey)) {
                // The chunk is protected by a claim.
                return 0;
            }
            // Once a chunk is deferred the ring walk keeps deferring its columns even if it has
            // since loaded, so the whole chunk is dug together when it is taken from loaded.
            final LevelChunk chunk = deferred.contains(chunkKey) ? null : level.getChunkSource().getChunkNow(x >> 4, z >> 4);
            if (chunk == null) {
                // The column is not counted as dug here; it is redone when its chunk shows up via
                // loaded.
                deferred.add(chunkKey);
                return 0;
            }
            // Cache the column's chunk so state() and set() skip a chunk lookup for every block in
            // it.
            current = chunk;
            final int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            int changed = 0;
            final double r = CraterShape.distance(dx, dz);
            if (shape.inBowl(dx, dz)) {
                changed += bowl(chunk, x, z, dx, dz, top);
            } else {
                // A plain hole uses the surface as ground so it only digs inside the bowl.
                final int ground = plainHole ? top : findGround(chunk, x, z, top);
                if (r <= profile.severeRadius()) {
                    changed += clearAbove(x, z, top, ground);
                } else if (r <= profile.moderateRadius()) {
                    changed += wreck(x, z, top, ground, r);
                }
                final int pile = shape.rimPile(dx, dz);
                if (pile > 0) {
                    changed += pile(x, z, ground, pile);
                } else if (shape.ejecta(x, z, dx, dz)) {
                    changed += pile(x, z, ground, 1);
                }
            }
            if (r <= profile.thermalRadius() && !plainHole) {
                changed += scorch(chunk, x, z, ThermalPulse.strength(r, profile.thermalRadius()));
            }
            if (changed > 0) {
                dugChunks.add(chunkKey);
            }
            return changed;
        }

        private int bowl(final LevelChunk chunk, final int x, final int z, final int dx, final int dz, final int top) {
            final int floor = groundZero + (int) Math.round(shape.bowlSurface(dx, dz));
            int changed = 0;
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // For a plain hole the floor level is also cleared; otherwise the floor block stays to
            // be capped.
            for (int y = top; y > floor || (plainHole && y == floor); y--) {
                if (remove(pos.set(x, y, z))) {
                    changed++;
                }
            }
            if (plainHole) {
                return changed;
            }
            // Fill from the ground up to the floor with debris.
            final int ground = findGround(chunk, x, z, Math.min(top, floor));
            for (int y = ground + 1; y <= floor; y++) {
                changed += place(pos.set(x, y, z), debris(x, y, z)) ? 1 : 0;
            }
            // Cap the floor with the shape's floor block, if any.
            final BlockState floorState = floorState(shape.floor(x, z, dx, dz));
            if (floorState != null && place(pos.set(x, floor, z), floorState)) {
                changed++;
            }
            return changed;
        }

        private int clearAbove(final int x, final int z, final int top, final int ground) {
            int changed = 0;
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int y = top; y > ground; y--) {
                if (remove(pos.set(x, y, z))) {
                    changed++;
                }
            }
            return changed;
        }

        private int wreck(final int x, final int z, final int top, final int ground, final double r) {
            // The closer to the severe radius, the more is torn down; leaves always go.
            final double span = Math.max(1.0, profile.moderateRadius() - profile.severeRadius());
            // closeness is 1 at the severe radius and 0 at the moderate one; chance then runs 0.8
            // to 0.2 and felling 0.95 to 0.25. span of at least 1 avoids dividing by zero.
            final double closeness = 1.0 - (r - profile.severeRadius()) / span;
            final double chance = 0.2 + 0.6 * closeness;
            // Felling is decided per column from a hash of x and z, so a tree trunk falls whole or
            // stays whole.
            final boolean felled = BlastHash.unit(x, z, 47) < (0.25 + 0.7 * closeness);
            int changed = 0;
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int y = top; y > ground; y--) {
                pos.set(x, y, z);
                final BlockState state = state(pos);
                if (state.isAir()) {
                    continue;
                }
                if (state.is(BlockTags.LOGS)) {
                    if (felled && remove(pos)) {
                        changed++;
                    }
                    continue;
                }
                final boolean leaves = state.is(BlockTags.LEAVES);
                if ((leaves || BlastHash.unit(x, y, z, 41) < chance) && remove(pos)) {
                    changed++;
                }
            }
            // Unsupported blocks fall, unless they hold or touch fluid.
            for (int y = ground + 2; y <= top; y++) {
                pos.set(x, y, z);
                final BlockState state = state(pos);
                if (state.isAir() || state.is(BlockTags.LOGS) || !state(pos.below()).isAir()) {
                    continue;
                }
                // Once either falling cap is hit the rest of the column is left as is for this
                // pass.
                if (fallenThisTick >= ExplosiveConfig.fallingDebrisPerTick
                        || fallen >= ExplosiveConfig.maxFallingDebris) {
                    return changed;
                }
                if (blastProof(pos, state)
                        || !state.getFluidState().isEmpty()
                        || nearFluid(pos)) {
                    continue;
                }
                // Falling blocks are counted as changes so they draw on the block budget.
                FallingBlockEntity.fall(level, pos.immutable(), state);
                fallen++;
                fallenThisTick++;
                changed++;
            }
            return changed;
        }

        private int pile(final int x, final int z, final int ground, final int height) {
            int changed = 0;
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int y = ground + 1; y <= ground + height; y++) {
                if (place(pos.set(x, y, z), debris(x, y, z))) {
                    changed++;
                }
            }
            return changed;
        }

        private int scorch(final LevelChunk chunk, final int x, final int z, final double strength) {
            // Below strength 1 the pulse does nothing to this column.
            if (strength < 1.0) {
                return 0;
            }
            int changed = 0;
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int top = exposedTop(chunk, x, z);

            // Canopy: leaves burn off and logs turn to char.
            final boolean canopy = ThermalPulse.burnsLeaves(strength);
            final boolean charring = ThermalPulse.chars(strength);
            if (canopy || charring) {
                for (int y = top; y > top - CANOPY_DEPTH; y--) {
                    pos.set(x, y, z);
                    final BlockState state = state(pos);
                    if (state.is(BlockTags.LEAVES) && canopy) {
                        changed += remove(pos) ? 1 : 0;
                    } else if (state.is(BlockTags.LOGS) && charring
                            && !state.is(ExplosiveRegistry.CHARRED_LOG.get())) {
                        BlockState charred = ExplosiveRegistry.CHARRED_LOG
                                .get()
                                .defaultBlockState();
                        if (state.hasProperty(BlockStateProperties.AXIS)) {
                            charred = charred.setValue(BlockStateProperties.AXIS, state.getValue(BlockStateProperties.AXIS));
                        }
                        changed += place(pos, charred) ? 1 : 0;
                    } else if (!state.isAir()) {
                        // The canopy walk stops at the first solid block that is not leaves or
                        // logs, so roofs shield what is under them.
                        break; // the first other solid thing we hit ends the canopy
                    }
                }
                // Recomputed because burnt leaves may have lowered the exposed top.
                top = exposedTop(chunk, x, z);
            }

            // Surface: replaceable plants burn away and grassy ground turns to coarse dirt.
            if (ThermalPulse.scorches(strength)) {
                pos.set(x, top, z);
                BlockState state = state(pos);
                // Fluids are left alone so waterlogged plants and fluid blocks are not removed.
                if (state.canBeReplaced() && state.getFluidState().isEmpty() && !state.isAir()) {
                    changed += remove(pos) ? 1 : 0;
                    top--;
                    pos.set(x, top, z);
                    state = state(pos);
                }
                if (state.is(Blocks.GRASS_BLOCK)
                        || state.is(Blocks.PODZOL)
                        || state.is(Blocks.MYCELIUM)
                        || state.is(Blocks.DIRT_PATH)) {
                    changed += place(pos, Blocks.COARSE_DIRT.defaultBlockState()) ? 1 : 0;
                }
            }

            // Fires: a flammable top with air above may catch, up to the per-tick cap.
            if (ExplosiveConfig.thermalFires && firesThisTick < ExplosiveConfig.thermalFiresPerTick) {
                pos.set(x, top, z);
                final BlockState state = state(pos);
                final BlockPos above = pos.above();
                if (state.isFlammable(level, pos, Direction.UP)
                        && state(above).isAir()
                        && BlastHash.unit(x, z, 53) < ThermalPulse.fireChance(strength)) {
                    level.setBlock(above, BaseFireBlock.getState(level, above), QUIET);
                    fires++;
                    firesThisTick++;
                    changed++;
                }
            }
            return changed;
        }

        /**
         * The highest block in the column that renders, or the bottom of the world.
         */
        private int exposedTop(final LevelChunk chunk, final int x, final int z) {
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            final int bottom = chunk.getMinBuildHeight();
            int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            while (y > bottom
                    && state(pos.set(x, y, z)).getRenderShape() == RenderShape.INVISIBLE) {
                y--;
            }
            return y;
        }

        /**
         * The chunk holding a position, if loaded, without forcing it into existence.
         */
        @Nullable
        private LevelChunk chunkAt(final BlockPos pos) {
            final LevelChunk chunk = current;
            if (chunk != null
                    && chunk.getPos().x == pos.getX() >> 4
                    && chunk.getPos().z == pos.getZ() >> 4) {
                return chunk;
            }
            return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        }

        /**
         * The block at a position, or air when its chunk is not loaded.
         */
        private BlockState state(final BlockPos pos) {
            final LevelChunk chunk = chunkAt(pos);
            // Reading an unloaded chunk as air means nothing in it is removed or moved.
            return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
        }

        /**
         * Whether any of the six neighbours holds fluid or lies in an unloaded chunk.
         */
        private boolean nearFluid(final BlockPos pos) {
            final BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();
            for (final Direction direction : Direction.values()) {
                next.setWithOffset(pos, direction);
                final LevelChunk chunk = chunkAt(next);
                // An unloaded neighbour counts as fluid so nothing falls next to a side that
                // cannot be checked.
                if (chunk == null || !chunk.getFluidState(next).isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The only block writer. Skips unloaded and claimed chunks and writes
         * with {@code QUIET} flags; the changed region is reported to the caches
         * once, at the end of the pass.
         */
        private boolean set(final BlockPos pos, final BlockState from, final BlockState to) {
            final LevelChunk chunk = chunkAt(pos);
            // Claim is checked per block as well as per column, since a falling or placed block
            // can sit in another chunk.
            if (chunk == null || claimed(net.minecraft.world.level.ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4))) {
                return false;
            }
            if (from.hasBlockEntity()) {
                // Look up the block entity before the block is replaced.
                chunk.getBlockEntity(pos);
            }
            level.setBlock(pos, to, QUIET);
            return true;
        }

        private boolean claimed(final long key) {
            // Claim answers are cached for the job's whole life, so a claim made later is not
            // noticed.
            if (claimed.containsKey(key)) {
                return claimed.get(key);
            }
            final boolean protectedChunk = org.solbenex.create_nuclearindustry.integration.claims.ClaimGuards
                    .protectsFromExplosions(
                            level,
                            net.minecraft.world.level.ChunkPos.getX(key),
                            net.minecraft.world.level.ChunkPos.getZ(key));
            claimed.put(key, protectedChunk);
            return protectedChunk;
        }

        /**
         * Bedrock, end portal frames and open blast door leaves stay. So does
         * anything more blast resistant than the configured limit.
         */
        private boolean blastProof(final BlockPos pos, final BlockState state) {
            return state.is(Blocks.BEDROCK)
                    || state.is(Blocks.END_PORTAL_FRAME)
                    || BlastDoorBlock.isOpen(state)
                    || state.getExplosionResistance(level, pos, explosion) > ExplosiveConfig.blastProofResistance;
        }

        private boolean remove(final BlockPos pos) {
            final BlockState state = state(pos);
            if (state.isAir() || blastProof(pos, state)) {
                return false;
            }
            if (set(pos, state, Blocks.AIR.defaultBlockState())) {
                dug(pos);
                return true;
            }
            return false;
        }

        private boolean place(final BlockPos pos, final BlockState fill) {
            final BlockState state = state(pos);
            // Identity compare works because block states are shared instances; an unchanged block
            // costs no budget.
            if (state == fill || (!state.isAir() && blastProof(pos, state))) {
                return false;
            }
            if (set(pos, state, fill)) {
                dug(pos);
                return true;
            }
            return false;
        }

        private static BlockState debris(final int x, final int y, final int z) {
            return switch (CraterShape.debris(x, y, z)) {
                case COARSE_DIRT -> Blocks.COARSE_DIRT.defaultBlockState();
                case GRAVEL -> Blocks.GRAVEL.defaultBlockState();
                case COBBLESTONE -> Blocks.COBBLESTONE.defaultBlockState();
                case TUFF -> Blocks.TUFF.defaultBlockState();
            };
        }

        private static @Nullable BlockState floorState(final CraterShape.Floor floor) {
            return switch (floor) {
                case NONE -> null;
                case TRINITITE -> ExplosiveRegistry.TRINITITE.get().defaultBlockState();
                case OBSIDIAN -> Blocks.OBSIDIAN.defaultBlockState();
                case BASALT -> Blocks.BASALT.defaultBlockState().setValue(BlockStateProperties.AXIS, net.minecraft.core.Direction.Axis.Y);
                case MAGMA -> Blocks.MAGMA_BLOCK.defaultBlockState();
            };
        }

        /**
         * Grow the dirty box by one touched block.
         */
        private void dug(final BlockPos pos) {
            this.dugMinX = Math.min(dugMinX, pos.getX());
            this.dugMinY = Math.min(dugMinY, pos.getY());
            this.dugMinZ = Math.min(dugMinZ, pos.getZ());
            this.dugMaxX = Math.max(dugMaxX, pos.getX());
            this.dugMaxY = Math.max(dugMaxY, pos.getY());
            this.dugMaxZ = Math.max(dugMaxZ, pos.getZ());
        }

        /**
         * Report this pass's changes to the radiation caches, once per chunk,
         * and to the multiblock registry.
         */
        private void announce() {
            // The min/max were reset to extremes in work; min above max means dug was never
            // called.
            if (dugMinX > dugMaxX) {
                lastDug = null; // this pass touched nothing
                dugChunks.clear();
                return;
            }
            final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
            for (final var it = dugChunks.iterator(); it.hasNext(); ) {
                final long chunk = it.nextLong();
                // One probe per touched chunk, at its corner and the centre's height, rather than
                // one per changed block.
                probe.set(
                        net.minecraft.world.level.ChunkPos.getX(chunk) << 4,
                        centre.getY(),
                        net.minecraft.world.level.ChunkPos.getZ(chunk) << 4);
                RadiationCaches.blockChanged(level, probe);
            }
            dugChunks.clear();
            this.lastDug = new BoundingBox(dugMinX, dugMinY, dugMinZ, dugMaxX, dugMaxY, dugMaxZ);
            org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry.areaChanged(level, lastDug);
        }

        /**
         * What the last pass changed, or {@code null} when it changed nothing.
         */
        public @Nullable BoundingBox lastDug() {
            return lastDug;
        }

        /**
         * The last {@link #work} pass, for whoever is steering the budget.
         */
        public int lastColumns() {
            return lastColumns;
        }

        public int lastBlocks() {
            return lastBlocks;
        }

        public int deferredChunks() {
            return deferred.size();
        }

        public int fallen() {
            return fallen;
        }

        public int ring() {
            return ring;
        }

        public int index() {
            return idx;
        }

        public BlockPos centre() {
            return centre;
        }
    }
}
