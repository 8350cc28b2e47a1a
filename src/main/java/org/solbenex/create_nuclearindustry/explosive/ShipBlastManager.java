/*
 * Turns detonations and shockwaves into block damage on ships, spread over several ticks. start
 * queues a crater job for each ship in reach, and shatter queues a job that only breaks
 * blast-fragile blocks. Each job records the ship's non-air blocks, nearest to the blast first.
 * onLevelTick works the jobs of the ticking level in queue order against one shared block budget
 * and one shared fire budget, and drops each job once it is finished. A crater job removes blocks,
 * chars logs or sets fires by distance band, while a fragile job removes blocks where the
 * overpressure is high enough.
 */
package org.solbenex.create_nuclearindustry.explosive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveModel;
import org.solbenex.create_nuclearindustry.explosive.blast.BlastHash;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.explosive.blast.ThermalPulse;
import org.solbenex.create_nuclearindustry.integration.sable.AeronauticsConfig;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * Shared work queue for damaging ships.
 *
 * <p>Each detonation queues one job per ship in reach. Work is drained from every job against a
 * single per-level, per-tick budget, so a barrage of hulls cannot starve the server.
 */
public final class ShipBlastManager {

    /** Client updates without neighbour shape updates. */
    private static final int QUIET = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /**
     * One queue for every level; each tick only jobs of that tick's level are worked, and earlier
     * jobs drain before later ones.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    private ShipBlastManager() {
    }

    /**
     * Queue a detonation against every ship in reach.
     *
     * <p>{@code source} is the ship the detonation happened on; all of its blocks are treated as
     * lying within the severe radius. Pass {@code null} when the detonation did not originate on a
     * ship.
     */
    public static void start(ServerLevel level, Vec3 centre, DetonationProfile profile, @Nullable ShipSpace.Ship source) {
        if (!ShipSpace.enabled() || !AeronauticsConfig.blastDamageOn()) return;
        // Reach is the largest of the moderate, fireball and thermal radii, capped by
        // craterMaxReach; e.g. moderate 40, fireball 20, thermal 90 with cap 64 gives 64.
        double reach = Math.min(ExplosiveConfig.craterMaxReach,
                Math.max(Math.max(profile.moderateRadius(), profile.fireballRadius()), profile.thermalRadius()));
        // This cube only selects ships; crater still checks each block's own distance against
        // reach.
        AABB aabb = new AABB(centre, centre).inflate(reach);
        for (ShipSpace.Ship ship : ShipSpace.shipsIn(level, aabb)) {
            // Blocks are listed in ship space, so the blast centre is moved into the ship's local
            // coordinates first.
            Vec3 local = ship.toLocal(centre);
            Job job = Job.crater(level, ship, local, profile, ship.equals(source), reach);
            // crater returns null when no block lies within reach, so nothing is queued.
            if (job != null) JOBS.add(job);
        }
    }

    /**
     * Queue the fragile-block pass a shockwave impact needs against one ship.
     *
     * <p>Kept apart from {@link #start(ServerLevel, Vec3, DetonationProfile, ShipSpace.Ship)}: only
     * blocks tagged as blast fragile are affected, and only where the overpressure at the block is
     * high enough.
     */
    public static void shatter(ServerLevel level, ShipSpace.Ship ship, Vec3 centre, double yieldKg) {
        if (!AeronauticsConfig.blastDamageOn() || !CivilDefenseConfig.blastWaveBreakFragileBlocks) return;
        Job job = Job.fragile(level, ship, centre, yieldKg);
        if (job != null) JOBS.add(job);
    }

    public static int pending() {
        return JOBS.size();
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels and an empty queue return at once.
        if (!(event.getLevel() instanceof ServerLevel level) || JOBS.isEmpty()) return;
        // Ships get half of the ground blast budget per tick.
        int budget = Math.max(1, PerformanceConfig.blastBlocksPerTick / 2);
        int fires = ExplosiveConfig.thermalFiresPerTick;
        Iterator<Job> iterator = JOBS.iterator();
        while (iterator.hasNext() && budget > 0) {
            Job job = iterator.next();
            if (job.level != level) continue;
            // Blocks that are skipped still count as examined, so budget 500 against a job with
            // 120 entries left spends 120 and leaves 380 for the next job.
            int[] used = job.work(budget, fires);
            budget -= used[0];
            fires -= used[1];
            // Removing through the iterator keeps the loop valid while the list shrinks.
            if (job.done()) iterator.remove();
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        // Queued jobs hold level references, so they are dropped when the server stops.
        JOBS.clear();
    }

    /** Forget all queued damage. */
    public static void clear() {
        JOBS.clear();
    }

    /**
     * One ship's share of one detonation, worked through nearest block first.
     */
    private static final class Job {
        private final ServerLevel level;
        private final UUID ship;
        /**
         * Packed positions and their distances are parallel arrays sorted by ascending distance,
         * and next is the cursor into both.
         */
        private final long[] blocks;
        private final double[] distances;
        private final Vec3 localCentre;
        private final Vec3 worldCentre;
        private final DetonationProfile profile;
        private final double yieldKg;
        private final boolean fragileOnly;
        /** Only used to query blast resistance; never exploded. */
        private final Explosion explosion;
        /**
         * Advanced before any skip, so each entry is visited once even when it is skipped.
         */
        private int next;

        private Job(ServerLevel level, ShipSpace.Ship ship, long[] blocks, double[] distances, Vec3 localCentre,
                Vec3 worldCentre, @Nullable DetonationProfile profile, double yieldKg, boolean fragileOnly) {
            this.level = level;
            this.ship = ship.id();
            this.blocks = blocks;
            this.distances = distances;
            this.localCentre = localCentre;
            this.worldCentre = worldCentre;
            this.profile = profile;
            this.yieldKg = yieldKg;
            this.fragileOnly = fragileOnly;
            // The radius is at least 1; fragile jobs have no profile, so they get radius 1.
            this.explosion = new Explosion(level, null, localCentre.x, localCentre.y, localCentre.z,
                    (float) Math.max(1.0, profile == null ? 1.0 : profile.fireballRadius()),
                    false,
                    Explosion.BlockInteraction.DESTROY);
        }

        @Nullable
        static Job crater(ServerLevel level, ShipSpace.Ship ship, Vec3 local,
                          DetonationProfile profile, boolean own, double reach) {
            List<Hit> found = new ArrayList<>();
            forEachBlock(level, ship, pos -> {
                double d = Vec3.atCenterOf(pos).distanceTo(local);
                // The ship the detonation happened on is treated as entirely within the severe radius.
                if (own) d = Math.min(d, profile.severeRadius());
                if (d <= reach) found.add(new Hit(pos.asLong(), d));
            });
            // toWorld(local) maps the local centre back to the world centre used by the caller.
            return found.isEmpty() ? null : sorted(level, ship, found, local, ship.toWorld(local), profile, 0, false);
        }

        @Nullable
        static Job fragile(ServerLevel level, ShipSpace.Ship ship, Vec3 centre, double yieldKg) {
            Vec3 local = ship.toLocal(centre);
            List<Hit> found = new ArrayList<>();
            forEachBlock(level, ship, pos -> {
                BlockState state = level.getBlockState(pos);
                if (state.is(CivilDefenseRegistry.BLAST_FRAGILE)) {
                    // This distance only orders the work; the overpressure test uses the block's
                    // world position at the time it is worked.
                    found.add(new Hit(pos.asLong(), Vec3.atCenterOf(pos).distanceTo(local)));
                }
            });
            // A null profile is fine here because fragile jobs never reach hit, which reads the
            // profile.
            return found.isEmpty() ? null : sorted(level, ship, found, local, centre, null, yieldKg, true);
        }

        private record Hit(long pos, double distance) {
        }

        private static Job sorted(ServerLevel level, ShipSpace.Ship ship, List<Hit> found, Vec3 local,
                                  Vec3 world, @Nullable DetonationProfile profile, double yieldKg,
                                  boolean fragileOnly) {
            // List.sort is stable, so blocks at equal distance keep their scan order.
            found.sort((a, b) -> Double.compare(a.distance(), b.distance()));
            long[] blocks = new long[found.size()];
            double[] distances = new double[found.size()];
            for (int i = 0; i < blocks.length; i++) {
                blocks[i] = found.get(i).pos();
                distances[i] = found.get(i).distance();
            }
            return new Job(level, ship, blocks, distances, local, world, profile, yieldKg, fragileOnly);
        }

        private static void forEachBlock(ServerLevel level, ShipSpace.Ship ship, Consumer<BlockPos> action) {
            BoundingBox box = ship.localBounds();
            for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
                    box.maxX(), box.maxY(), box.maxZ())) {
                // betweenClosed reuses one mutable position, so each match is copied with
                // immutable before it is stored.
                if (!level.getBlockState(pos).isAir()) action.accept(pos.immutable());
            }
        }

        boolean done() {
            return next >= blocks.length;
        }

        /**
         * Process up to {@code budget} blocks.
         *
         * @return how many were examined and how many fires were set, so the caller can share both
         *     budgets between jobs
         */
        int[] work(int budget, int fires) {
            int looked = 0;
            int lit = 0;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            while (next < blocks.length && looked < budget) {
                pos.set(blocks[next]);
                double d = distances[next];
                next++;
                looked++;
                // Skip blocks that no longer belong to this ship.
                ShipSpace.Ship holder = ShipSpace.shipAt(level, pos);
                // Blocks that have moved to another ship, or that no ship now holds, are passed
                // over by comparing ship ids.
                if (holder == null || !holder.id().equals(ship)) continue;
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) continue;
                if (fragileOnly) {
                    // Distance is taken from the block's current world position, so ship movement
                    // since queuing changes the result.
                    double kPa = BlastWaveModel.overpressure(holder.toWorld(Vec3.atCenterOf(pos)).distanceTo(worldCentre), yieldKg);
                    if (kPa >= CivilDefenseConfig.blastWaveFragileOverpressure) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET);
                    }
                    // Fragile jobs stop here and never burn.
                    continue;
                }
                // The fires still allowed in this call are passed on, and every fire set counts
                // against the shared per-tick budget.
                lit += hit(pos.immutable(), state, d, fires - lit);
            }
            return new int[]{looked, lit};
        }

        private int hit(BlockPos pos, BlockState state, double d, int fires) {
            // There are three bands: certain removal, chance removal, then thermal. With severe 20
            // and moderate 60 the span is 40, and d=30 gives 0.2+0.6*(1-10/40)=0.65, falling from
            // 0.8 at d=20 to 0.2 at d=60.
            double severe = Math.max(profile.severeRadius(), profile.fireballRadius());
            if (d <= severe) {
                remove(pos, state);
                return 0;
            }
            if (d <= profile.moderateRadius()) {
                double span = Math.max(1.0, profile.moderateRadius() - severe);
                double chance = 0.20 + 0.60 * (1.0 - (d - severe) / span);
                // Leaves always go in this band; other blocks are removed when BlastHash.unit for
                // this position and salt 41 is below the chance, and survivors fall through to the
                // thermal check.
                if (state.is(BlockTags.LEAVES) || BlastHash.unit(pos.getX(), pos.getY(), pos.getZ(), 41) < chance) {
                    remove(pos, state);
                    return 0;
                }
            }
            // Blocks beyond the thermal radius take no further harm.
            return d <= profile.thermalRadius()
                    ? burn(pos, state, ThermalPulse.strength(d, profile.thermalRadius()), fires)
                    : 0;
        }

        private int burn(BlockPos pos, BlockState state, double strength, int fires) {
            // The checks run in order leaves, logs, then fire, and only the first that applies
            // acts.
            if (strength < 1.0) return 0;
            // Only a block whose face toward the blast is open to air is affected.
            Vec3 toward = localCentre.subtract(Vec3.atCenterOf(pos));
            // The nearest axis toward the blast picks the face; e.g. toward (3,-1,0.5) gives EAST.
            Direction face = Direction.getNearest(toward.x, toward.y, toward.z);
            BlockPos front = pos.relative(face);
            if (!level.getBlockState(front).isAir()) return 0;
            if (state.is(BlockTags.LEAVES) && ThermalPulse.burnsLeaves(strength)) {
                remove(pos, state);
                return 0;
            }
            if (state.is(BlockTags.LOGS) && ThermalPulse.chars(strength)
                    && !state.is(ExplosiveRegistry.CHARRED_LOG.get())) {
                BlockState charred = ExplosiveRegistry.CHARRED_LOG.get().defaultBlockState();
                // The log's axis is copied so the charred log keeps its orientation.
                if (state.hasProperty(net.minecraft.world.level.block.RotatedPillarBlock.AXIS)) {
                    charred = charred.setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS,
                            state.getValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS));
                }
                level.setBlock(pos, charred, QUIET);
                return 0;
            }
            // Fire needs thermal fires on, budget left, a flammable face toward the blast and a
            // hash roll under the fire chance.
            if (ExplosiveConfig.thermalFires && fires > 0 && state.isFlammable(level, pos, face)
                    && BlastHash.unit(pos.getX(), pos.getY(), pos.getZ(), 53) < ThermalPulse.fireChance(strength)) {
                // Fire goes into the open air block in front, and the return of 1 is charged
                // against the fire budget.
                level.setBlock(front, BaseFireBlock.getState(level, front), QUIET);
                return 1;
            }
            return 0;
        }

        private void remove(BlockPos pos, BlockState state) {
            // Bedrock and blast-proof blocks survive.
            if (state.is(Blocks.BEDROCK) || state.getExplosionResistance(level, pos, explosion) > ExplosiveConfig.blastProofResistance) {
                return;
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), QUIET);
        }
    }
}
