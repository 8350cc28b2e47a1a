package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentModel;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentShape;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentSurvey;

/**
 * The sealed building around a reactor and the hydrogen accidents inside it.
 *
 * <p>The building is found by flood-filling a {@link SealedVolume} from seeds around the reactor
 * and holds its gas in a {@link ContainmentModel}. This class feeds that model hydrogen and steam,
 * runs its passive processes (recombination, condensation, leakage), checks the walls for
 * over-pressure rupture and rolls for ignition.
 *
 * <p>An ignition burns the hydrogen: the blast power follows the pressure rise of the burn,
 * capped by {@link PwrConfig#buildingMaxExplosionPower}, hurts the entities inside, breaks a disc
 * of the roof and releases the vented activity.
 *
 * <p>The gas state survives a reload through {@link #save()} and {@link #load(CompoundTag)}.
 */
public final class ReactorBuilding {

    /** Ticks between re-surveys of the building. */
    public static final int SURVEY_INTERVAL = 600;

    /** Ticks between burn checks while hydrogen is flammable. */
    private static final int BURN_CHECK_INTERVAL = 20;
    /** At most this many seeds are flood-filled per survey. */
    private static final int MAX_SEEDS = 4;

    /** Per-tick cooling rate passed to the gas model. */
    private static final double COOLING    = 0.008;
    /** Hydrogen fraction below which a sealed volume is dropped on re-survey. */
    private static final double TRACE      = 0.0001;
    /** Cap on the burn damage dealt to entities inside. */
    private static final double MAX_BURN_DAMAGE = 30.0;

    /** Floor of the blast power. */
    private static final double MIN_POWER = 2.0;

    /**
     * The gas model is created once and reused for every volume; forget() and load() reset or
     * restore it in place rather than replacing it.
     */
    private final ContainmentModel model = ContainmentModel.atmospheric(1.0, 0.0);

    /** The measured volume, or {@code null}. */
    private @Nullable ContainmentShape shape;
    /** The last real bounds: from {@link #shape}, or restored by {@link #load}. */
    private @Nullable BoundingBox      savedBounds;
    /** Whether a sealed volume was restored by {@link #load} and not yet re-surveyed. */
    private boolean restoredSealed;

    /**
     * Counts down to the next re-survey; zero or less means a survey is due.
     */
    private int surveyTimer;
    /**
     * Counts up to BURN_CHECK_INTERVAL so the ignition roll runs once every 20 ticks, not every
     * tick.
     */
    private int burnTimer;

    private int explosions;

    /**
     * The blast power from the pressure rise of the burn: {@code MIN_POWER + 1.5 * rise}, never
     * below {@code MIN_POWER} and capped by {@code maxPower}.
     */
    public static double blastPower(double rise, double maxPower) {
        // The cap is raised to MIN_POWER so a configured maximum below the floor cannot invert the
        // clamp.
        double cap = Math.max(MIN_POWER, maxPower);
        // A NaN or infinite rise counts as no rise. For example, a rise of 4 with a cap of 10
        // gives 2 + 6 = 8, and a rise of 10 gives 17, which is cut to 10.
        double r   = Double.isFinite(rise) ? Math.max(0.0, rise) : 0.0;
        return Math.max(MIN_POWER, Math.min(cap, MIN_POWER + 1.5 * r));
    }

    /** The INES level of the explosion, by how much cladding was damaged. */
    public static int ines(double claddingDamage) {
        // Cladding damage of 0.1 or more is level 5; anything less, including negative damage, is
        // level 3.
        return claddingDamage >= 0.1 ? 5 : 3;
    }

    /** The radius (in blocks) of the roof broken by the detonation, from its power. */
    public static int roofRadius(double power) {
        // Power 7 gives a radius of 4, and power 2, the floor, gives 1, so every blast breaks at
        // least a radius-1 disc.
        return (int) Math.ceil(power / 2.0);
    }

    /**
     * Callback that carries released activity out of the building; callers supply the path, for
     * example ReleasePath::release.
     */
    @FunctionalInterface
    public interface Release {
        void release(ServerLevel level, BlockPos where, double activity);
    }

    // ─── state ────────────────────────────────────────────────────────────────

    public boolean sealed() { return shape != null || restoredSealed; }

    /** Fraction of hydrogen in the volume, or 0 when there is no sealed volume. */
    public double hydrogenFraction() { return sealed() ? model.hydrogenFraction() : 0.0; }

    public ContainmentModel model() { return model; }
    public @Nullable ContainmentShape shape() { return shape; }

    /** Current bounds: the measurement if any, otherwise what {@link #load} restored. */
    public @Nullable BoundingBox bounds() { return shape != null ? shape.bounds() : savedBounds; }

    public int explosions() { return explosions; }

    // ─── actions ──────────────────────────────────────────────────────────────

    /** Add hydrogen to the volume. Surveys first when no volume is known and the survey timer
     * has run out. No-op without an actual volume. */
    public void addHydrogen(ServerLevel level, @Nullable BoundingBox reactor,
                            double moles, double temperatureK, Release release) {
        // Only an unknown volume triggers a survey here, and only once the timer allows it, so
        // repeated hydrogen input cannot force a flood-fill every tick.
        if (!sealed() && surveyTimer <= 0 && reactor != null) resurvey(level, reactor, release);
        if (sealed()) model.addHydrogen(moles, temperatureK);
    }

    /** Add steam to the volume. No-op without an actual volume. */
    public void addSteam(double moles, double temperatureK) {
        if (sealed()) model.addSteam(moles, temperatureK);
    }

    /** Survey the volume ahead of time, before any gas has been added to it. */
    public void prepare(ServerLevel level, BoundingBox reactor, Release release) {
        if (shape == null) resurvey(level, reactor, release);
    }

    /**
     * One server tick: passive processes, periodic re-survey, rupture check and the burn roll.
     *
     * @param claddingDamage core damage, for the activity released and the INES level
     * @param rods           the rods at the time of the explosion, for the activity released
     * @return {@code true} if the hydrogen exploded this tick
     */
    public boolean tick(ServerLevel level, BoundingBox reactor, double claddingDamage, int rods,
                        Release release) {
        if (surveyTimer > 0) surveyTimer--;

        // Nothing to track: the timer still runs down above, so addHydrogen can survey once it
        // reaches zero.
        if (!sealed()) return false;

        // Re-survey periodically; a restored volume waits until its chunks are loaded.
        if (surveyTimer <= 0) {
            BoundingBox box = bounds();

            // A measured shape or missing bounds re-surveys at once; a restored box waits until
            // the block ring around it is loaded, or a partial fill would read as unsealed and
            // vent the gas.
            if (shape != null || box == null
                || level.hasChunksAt(box.minX() - 1, box.minZ() - 1, box.maxX() + 1, box.maxZ() + 1)) {
                resurvey(level, reactor, release);
            } else {
                // Retry soon instead of after a full SURVEY_INTERVAL.
                surveyTimer = BURN_CHECK_INTERVAL;
            }
        }
        // Covers a restored volume still waiting for its chunks and a re-survey that just lost the
        // volume.
        if (shape == null) return false;

        model.tick(shape.recombiners().size(), 0, params());

        double leaked = model.leak(PwrConfig.buildingLeakRate);
        // Leaked activity leaves at the roof centre each tick, separate from any burn or rupture
        // release.
        if (leaked > 0.0) release.release(level, roofCentre(level), leaked);

        // Rupture is checked regardless of hydrogen content, against the weakest wall rating.
        if (PwrConfig.containmentRupture && model.pressure() > shape.weakestRating()) {
            burst(level, release);
            // A rupture vents the gas, so no burn is rolled on the same tick.
            return false;
        }

        if (++burnTimer < BURN_CHECK_INTERVAL) return false;
        burnTimer = 0;

        // The timer resets even when hydrogen is off or the mix is not flammable, keeping a steady
        // 20-tick cadence.
        if (!PwrConfig.hydrogen || !model.flammable()) return false;

        if (level.random.nextDouble()
            < ContainmentModel.ignitionChance(model.hydrogenFraction(), PwrConfig.hydrogenIgnitionChance)) {
            return explode(level, claddingDamage, rods, release);
        }
        return false;
    }

    /**
     * An ignition without the random roll. Rupture is checked first, as in {@link #tick}: a
     * volume already past its rating gives way at the wall instead of burning.
     */
    public boolean forceIgnition(ServerLevel level, double claddingDamage, int rods,
                                 Release release) {
        // Needs a measured shape: a volume only restored from a save cannot ignite until it is
        // re-surveyed.
        if (shape == null) return false;
        if (PwrConfig.containmentRupture && model.pressure() > shape.weakestRating()) {
            burst(level, release);
            return false;
        }
        return model.flammable() && explode(level, claddingDamage, rods, release);
    }

    private static ContainmentModel.Params params() {
        return new ContainmentModel.Params(
                PwrConfig.condensation, COOLING, PwrConfig.recombinerRate, 0, 0);
    }

    // ─── tracking ─────────────────────────────────────────────────────────────

    /**
     * Re-survey the volume around the reactor.
     *
     * <p>A known volume with almost no hydrogen is simply dropped. A known volume that can no
     * longer be found vents what it held.
     */
    private void resurvey(ServerLevel level, BoundingBox reactor, Release release) {
        // The timer is set first, so every exit below, including forget(), waits a full interval
        // before the next survey.
        surveyTimer = SURVEY_INTERVAL;

        boolean wasSealed = sealed();
        // A volume with almost no hydrogen is not worth tracking; it is dropped without venting.
        if (wasSealed && model.hydrogenFraction() < TRACE) { forget(); return; }

        ContainmentShape next = measure(level, reactor);

        if (next == null) {
            // The volume is lost: vent what it held.
            if (wasSealed) {
                double held = model.depressurize();
                // Released at the centre of the old bounds, because a lost volume has no roof to
                // look up.
                if (held > 0.0) release.release(level, centre(bounds()), held);
            }
            forget();
            return;
        }

        // A known volume keeps its gas when resized; a new one starts fresh.
        if (wasSealed) model.resize(next.volume(), next.wallArea());
        else           model.reset(next.volume(), next.wallArea());

        shape      = next;
        savedBounds = next.bounds();
        restoredSealed = false;
    }

    /**
     * The first sealed volume, filled from the reactor's seeds, that encloses the reactor.
     *
     * <p>Up to {@code MAX_SEEDS} seeds are tried, skipping walls, unloaded positions and seeds
     * inside the pocket already filled. Any fill that is not sealed means there is no building.
     */
    private static @Nullable ContainmentShape measure(ServerLevel level, BoundingBox reactor) {
        // Seed order matters: the first sealed fill that encloses the reactor wins.
        List<BlockPos> seeds = seeds(reactor);
        int tried = 0;
        SealedVolume last = null;
        for (BlockPos seed : seeds) {
            // Only seeds that actually start a fill count towards MAX_SEEDS; skipped seeds do not.
            if (tried >= MAX_SEEDS) break;
            if (level.isOutsideBuildHeight(seed) || !level.isLoaded(seed)) continue;
            if (isWall(level, seed)) continue;
            // Skip seeds inside the pocket already filled.
            if (last != null && last.contains(seed.getX(), seed.getY(), seed.getZ())) continue;
            tried++;

            SealedVolume fill = ContainmentSurvey.measure(
                    level, seed, PwrConfig.buildingMaxVolume);

            // A single leaking or oversized fill rules out the building entirely; later seeds are
            // not tried.
            if (fill.state() != SealedVolume.State.SEALED) return null;
            last = fill;

            ContainmentShape shape = ContainmentShape.analyze(level, fill);
            if (shape.encloses(reactor)) return shape;
        }
        return null;
    }

    /**
     * Seed positions, in order: above the centre of the vessel, the rest of the layer above the
     * vessel, then one block off each side at mid-height.
     */
    private static List<BlockPos> seeds(BoundingBox reactor) {
        // Integer midpoints round towards zero, so for a box from -3 to 0 the centre is -1.
        int cx = (reactor.minX() + reactor.maxX()) / 2;
        int cy = (reactor.minY() + reactor.maxY()) / 2;
        int cz = (reactor.minZ() + reactor.maxZ()) / 2;
        int topY = reactor.maxY() + 1;

        ArrayList<BlockPos> seeds = new ArrayList<>();
        seeds.add(new BlockPos(cx, topY, cz)); // straight above the vessel
        for (int x = reactor.minX(); x <= reactor.maxX(); x++)
            for (int z = reactor.minZ(); z <= reactor.maxZ(); z++)
                if (x != cx || z != cz) seeds.add(new BlockPos(x, topY, z));

        seeds.add(new BlockPos(reactor.minX() - 1, cy, cz));
        seeds.add(new BlockPos(reactor.maxX() + 1, cy, cz));
        seeds.add(new BlockPos(cx, cy, reactor.minZ() - 1));
        seeds.add(new BlockPos(cx, cy, reactor.maxZ() + 1));
        return seeds;
    }

    /**
     * Only full-block collision shapes count as wall, so slabs and similar blocks can be seeds.
     */
    private static boolean isWall(Level level, BlockPos pos) {
        return level.getBlockState(pos).isCollisionShapeFullBlock(level, pos);
    }

    /**
     * Leaves surveyTimer alone; callers set it when they need to wait.
     */
    void forget() {
        shape       = null;
        savedBounds = null;
        restoredSealed = false;
        burnTimer   = 0;
        // No volume: reset the gas to an empty placeholder.
        model.reset(1.0, 0.0);
    }

    // ─── the blast ────────────────────────────────────────────────────────────

    /**
     * A hydrogen burn: blast power from the pressure rise (capped by
     * {@link PwrConfig#buildingMaxExplosionPower}), damage to the entities inside, a disc of the
     * roof broken and the vented activity released.
     *
     * @return whether anything burned
     */
    private boolean explode(ServerLevel level, double claddingDamage, int rods, Release release) {
        // burn() gives the pressure rise; explosions is only counted when there was fuel to burn.
        double rise = model.burn();
        if (rise <= 0.0) return false;     // no fuel: no detonation
        explosions++;

        // Computed while the shape still exists, since forget() below clears it.
        BlockPos eye = roofCentre(level);
        double power  = blastPower(rise, PwrConfig.buildingMaxExplosionPower);

        PlantAlarm.raise(level, eye);
        IncidentLog.record(level, eye, IncidentType.HYDROGEN_EXPLOSION, ines(claddingDamage), "");

        // The shape is non-null here because tick and forceIgnition both return early without one.
        BoundingBox box = shape.bounds();

        // Entities inside the volume: damage grows with the rise, capped.
        float hurt = (float) Math.min(MAX_BURN_DAMAGE, 4.0 + 6.0 * rise);
        // BoundingBox max is inclusive, so +1 makes the AABB cover the last block.
        AABB zone = new AABB(box.minX(), box.minY(), box.minZ(),
                box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, zone)) {
            // The box is only a prefilter; an entity is hurt only if its position, taken through
            // ShipSpace.localView, is in the volume itself.
            if (shape.contains(BlockPos.containing(ShipSpace.localView(level, eye, e.position())))) {
                e.hurt(level.damageSources().explosion(null, null), hurt);
                e.igniteForSeconds(5f);
            }
        }

        // Awarded within 24 blocks of the roof centre.
        NuclearAdvancements.awardNearby(level, eye, 24, NuclearEvent.HYDROGEN_EXPLOSION);

        // Flames scattered through the volume + the explosion sound.
        for (int i = 0; i < 12; i++) {
            double px = box.minX() + level.random.nextDouble() * box.getXSpan();
            double py = box.minY() + level.random.nextDouble() * box.getYSpan();
            double pz = box.minZ() + level.random.nextDouble() * box.getZSpan();
            level.sendParticles(ParticleTypes.FLAME, px, py, pz, 8, 0.6, 0.6, 0.6, 0.05);
        }
        level.playSound(null, eye, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
                6f, 0.5f);

        // The roof disc is broken before the vanilla explosion.
        if (PwrConfig.blockDestruction) breakRoof(level, eye, roofRadius(power));
        level.explode(null, eye.getX() + 0.5, eye.getY() + 0.5, eye.getZ() + 0.5,
                (float) power,
                PwrConfig.blockDestruction ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);

        // The vented gas plus the fission products of the damaged cladding.
        double activity = model.depressurize()
                + Math.max(0, claddingDamage) * Math.max(0, rods) * ReleasePath.ACTIVITY_PER_ROD
                * PwrConfig.buildingExplosionRelease;

        // The building is gone after a blast; the next survey in SURVEY_INTERVAL ticks finds
        // whatever remains.
        forget();
        // Wait a full interval before looking for the building again.
        surveyTimer = SURVEY_INTERVAL;

        // Released last, after all state is cleared.
        if (activity > 0) release.release(level, eye, activity);
        return true;
    }

    /**
     * A pressure rupture: the weakest wall gives way. Cloud particles and a sound at the breach,
     * the breakable blocks of that wall are destroyed and the held activity is released there.
     */
    private void burst(ServerLevel level, Release release) {
        // The shape is non-null here because both callers check it first.
        List<BlockPos> weak = shape.weakestWall();
        // With no weak wall listed, the breach point falls back to the roof centre.
        BlockPos hole       = weak.isEmpty() ? roofCentre(level) : weak.get(0);
        BlockPos vent       = hole;
        // Read before forget() resets the model.
        double   held       = model.depressurize();

        PlantAlarm.raise(level, hole);

        level.sendParticles(ParticleTypes.CLOUD, hole.getX() + 0.5, hole.getY() + 0.5,
                hole.getZ() + 0.5, 40, 1.5, 1.5, 1.5, 0.2);
        level.playSound(null, hole, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
                4f, 0.6f);

        // The breach opens at the weakest wall, and only there.
        if (PwrConfig.blockDestruction) {
            for (BlockPos c : weak) {
                BlockState s = level.getBlockState(c);
                // A negative destroy speed marks an unbreakable block, such as bedrock, and it is
                // left in place.
                if (!s.isAir() && s.getDestroySpeed(level, c) >= 0f) level.destroyBlock(c, false);
            }
        }

        forget();
        surveyTimer = SURVEY_INTERVAL;

        if (held > 0) release.release(level, vent, held);
    }

    /** Breaks a disc of roof blocks above the volume. */
    private void breakRoof(ServerLevel level, BlockPos centre, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                // Only columns inside the circle are broken; with radius 1 that is 5 columns, not
                // 9.
                if (dx * dx + dz * dz > radius * radius) continue;

                BlockPos top = roofOver(centre.getX() + dx, centre.getZ() + dz);
                if (top == null) continue;

                BlockState s = level.getBlockState(top);
                if (!s.isAir() && s.getDestroySpeed(level, top) >= 0f) {
                    level.destroyBlock(top, false);
                }
            }
    }

    /**
     * The roof block of the column {@code (x, z)}: the highest wall directly above a volume block.
     */
    private @Nullable BlockPos roofOver(int x, int z) {
        BoundingBox box = shape.bounds();
        // Scans from one block above the bounds downward and stops above minY, since a roof must
        // have a volume block below it.
        for (int y = box.maxY() + 1; y > box.minY(); y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (shape.isWall(p) && shape.contains(p.below())) return p;
        }
        return null;
    }

    private BlockPos roofCentre(ServerLevel level) {
        BoundingBox box = bounds();
        // BlockPos.ZERO is only a fallback when no bounds are known.
        if (box == null) return BlockPos.ZERO;
        int cx = (box.minX() + box.maxX()) / 2;
        int cz = (box.minZ() + box.maxZ()) / 2;
        // A restored volume has bounds but no shape, so it falls back to the block just above the
        // box.
        BlockPos roof = shape == null ? null : roofOver(cx, cz);
        return roof != null ? roof : new BlockPos(cx, box.maxY() + 1, cz);
    }

    private static BlockPos centre(@Nullable BoundingBox box) {
        return box == null
                ? BlockPos.ZERO
                : new BlockPos((box.minX() + box.maxX()) / 2, (box.minY() + box.maxY()) / 2,
                        (box.minZ() + box.maxZ()) / 2);
    }

    // ─── persistence ──────────────────────────────────────────────────────────

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        boolean sealed = sealed();
        // Only a sealed volume writes gas fields; load() treats everything else as empty.
        t.putBoolean("Sealed", sealed);
        if (sealed) {
            t.putDouble("Volume", model.volume());
            t.putDouble("Walls",  model.wallArea());
            t.putDouble("Inert",       model.inert());
            t.putDouble("Oxygen",      model.oxygen());
            t.putDouble("Steam",       model.steam());
            t.putDouble("Hydrogen",    model.hydrogen());
            t.putDouble("Temperature", model.temperature());
            t.putDouble("Activity",    model.activity());

            BoundingBox box = bounds();
            if (box != null) {
                t.putIntArray("Bounds", new int[] {
                        box.minX(), box.minY(), box.minZ(),
                        box.maxX(), box.maxY(), box.maxZ() });
            }
        }
        return t;
    }

    public void load(CompoundTag t) {
        shape     = null;
        burnTimer = 0;
        surveyTimer = 0; // re-survey on the next tick

        // A save with no hydrogen is discarded, matching the drop rule in resurvey.
        if (!t.getBoolean("Sealed") || !(t.getDouble("Hydrogen") > 0.0)) {
            forget();
            return;
        }

        model.restore(t.getDouble("Volume"), t.getDouble("Walls"),       t.getDouble("Inert"),
                t.getDouble("Oxygen"),      t.getDouble("Steam"), t.getDouble("Hydrogen"),
                t.getDouble("Temperature"), t.getDouble("Activity"));

        int[] b = t.getIntArray("Bounds");
        // Anything other than six ints gives no bounds, and tick then re-surveys at once without
        // waiting for chunks.
        savedBounds = b.length == 6
                ? new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5])
                : null;

        // Treated as sealed until the first re-survey.
        restoredSealed = true;
    }
}
