package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.integration.sable.AeronauticsConfig;
import org.solbenex.create_nuclearindustry.integration.sable.ShipContamination;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.physics.MedicalKitModel;
import org.solbenex.create_nuclearindustry.radiation.cache.BlockRadioactivity;
import org.solbenex.create_nuclearindustry.radiation.cache.ChunkChangeLog;
import org.solbenex.create_nuclearindustry.radiation.cache.RadiationCaches;
import org.solbenex.create_nuclearindustry.radiation.cache.RayCache;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.GeologicalStorage;

/**
 * The per-tick master equation of the player dosimeter.
 *
 * It samples radioactive blocks, fallout, ground contamination, emitters and anything carried,
 * applies the worn shielding, integrates the result into the dose, converts that dose into symptoms
 * and publishes the reading to the HUD.
 */
public final class RadiationHandler {

    /** Ticks between dosimeter updates (one second). */
    private static final int INTERVAL = 20;

    /** Chunks around a spot whose changes invalidate a cached spot reading. */
    private static final int SPOT_CHUNK_REACH = 3;

    /** Half the edge of the block scan cube around the player (7 x 7 x 7). */
    private static final int BLOCK_SCAN_RADIUS = 3;

    /** Reach within which fallout sources are counted. */
    private static final double FALLOUT_RANGE = 48.0D;

    /** Reach within which radiation emitters are collected. */
    public static final double EMITTER_RANGE = 32.0D;

    /** Most emitters collected for one sample. */
    public static final int EMITTER_LIMIT = 16;

    private RadiationHandler() {}

    /** Samples the player once per server tick and steps the dosimeter at the configured cadence. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only the server samples, and only on every twentieth tick of the player's own counter,
        // so players are stepped out of phase with one another.
        if (player.level().isClientSide || player.tickCount % INTERVAL != 0) return;
        update(player);
    }

    /**
     * One dosimeter step. A sample below {@link Config#radiationBackgroundRate} is clipped to zero,
     * so the dose decays instead of hovering just above zero forever.
     */
    public static void update(Player player) {
        if (player.hasEffect(AllNuclearRadiation.RADIATION_PURGE)) NuclearAdvancements.award(player, NuclearEvent.RADIATION_PURGE);
        boolean live = Config.radiationEnabled && !player.isCreative() && !player.isSpectator() && player.isAlive();
        if (!live) {
            // Creative, spectator, a dead player or a disabled system zero the rate but keep the
            // stored dose; the HUD still shows the frozen dose and total.
            player.setData(AllNuclearRadiation.RATE, 0.0F);
            publish(player, 0.0F, player.getData(AllNuclearRadiation.DOSE), player.getData(AllNuclearRadiation.TOTAL_DOSE));
            return;
        }
        // The factors multiply: a rate of 10 under 0.4 shielding, absorption 0.5 and multiplier 1
        // samples 10 x 0.6 x 0.5 = 3.
        float rate = (float) (exposureRate(player) * (1.0D - shielding(player)) * absorption(player) * Config.radiationDoseMultiplier);
        if (rate < Config.radiationBackgroundRate) rate = 0.0F;

        float dose = player.getData(AllNuclearRadiation.DOSE);
        // Dose only decays in a second with no surviving exposure; any positive rate adds in full
        // and skips decay that second.
        dose = rate > 0.0F ? dose + rate : Math.max(0.0F, dose - (float) Config.radiationDecayPerSecond);
        // Purge runs on top of both branches, and the floor keeps the dose from going negative.
        dose = Math.max(0.0F, dose - purge(player));

        player.setData(AllNuclearRadiation.DOSE, dose);
        player.setData(AllNuclearRadiation.RATE, rate);

        // The total is only stored when exposure survived the background clip, so the clipped
        // seconds never accumulate.
        float total = player.getData(AllNuclearRadiation.TOTAL_DOSE) + rate;
        if (rate > 0.0F) player.setData(AllNuclearRadiation.TOTAL_DOSE, total);

        publish(player, rate, dose, total);
        applySymptoms(player, dose);
        applyDecayHeat(player);
    }

    /**
     * Adds a one-shot dose, attenuated by the wearer's shielding. The instantaneous counterpart to the
     * rate-based sampling in {@link #update}; {@code rads} is in the same scale as the continuous rate.
     */
    public static void addPromptDose(Player player, float rads) {
        // The same gates as the continuous sampler; zero or negative doses are ignored rather than
        // subtracted.
        if (!Config.radiationEnabled || player.isCreative() || player.isSpectator() || rads <= 0.0F) return;
        float applied = (float) (rads * (1.0D - shielding(player)) * absorption(player) * Config.radiationDoseMultiplier);
        float dose = player.getData(AllNuclearRadiation.DOSE) + applied;
        float total = player.getData(AllNuclearRadiation.TOTAL_DOSE) + applied;
        player.setData(AllNuclearRadiation.DOSE, dose);
        player.setData(AllNuclearRadiation.TOTAL_DOSE, total);
        // The current rate is republished unchanged, since a prompt dose is not a rate.
        publish(player, player.getData(AllNuclearRadiation.RATE), dose, total);
    }

    /**
     * Publishes the reading to the synced HUD attachment. An invisible reading removes the
     * attachment; an unchanged one is not written again.
     */
    public static void publish(Player player, float rate, float dose, float total) {
        DoseReading reading = DoseReading.of(rate, dose, total);
        DoseReading previous = player.getExistingDataOrNull(AllNuclearRadiation.DOSE_HUD);
        // Removing rather than writing an invisible reading lets the HUD hide itself when the
        // attachment is absent.
        if (!reading.visible()) {
            if (previous != null) player.removeData(AllNuclearRadiation.DOSE_HUD);
        } else if (!reading.equals(previous)) {
            player.setData(AllNuclearRadiation.DOSE_HUD, reading);
        }
    }

    /**
     * Every other second, burns the player for the decay heat of what they carry, unless their worn
     * shielding reaches one half.
     */
    private static void applyDecayHeat(Player player) {
        // Seconds counted by tickCount / 20; only even seconds burn, so the heat damage lands
        // every two seconds.
        if ((player.tickCount / INTERVAL) % 2 != 0) return;
        double heat = inventoryHeat(player);
        if (heat <= 0.0D || shielding(player) >= 0.5F) return;

        // Damage grows with the square root of heat in half-heart steps and caps at 2: heat 3
        // gives 0.5 x ceil(1.73) = 1.0.
        float damage = (float) Math.min(2.0D, 0.5D * Math.ceil(Math.sqrt(heat)));
        player.hurt(player.damageSources().source(AllNuclearRadiation.PLUTONIUM_BURN), damage);
    }

    /** Total decay heat, per second, leaking out of everything the player carries. */
    public static double inventoryHeat(Player player) {
        double heat = 0.0D;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            Radioactivity data = stack.getItemHolder().getData(AllNuclearRadiation.RADIOACTIVITY);
            // The per-item heat can come from modifiers alone, so stacks without a data map entry
            // may still be hot.
            double perItem = (data != null ? data.heatPerSecond() : 0.0F) + RadioactivityModifiers.extraHeat(stack);
            heat += perItem * stack.getCount();
        }
        return heat;
    }

    /** Total reference-scale rate from all sources reaching the player, before shielding. */
    public static double exposureRate(Player player) {
        // Starts a fresh stats record; every counter below writes into it, so this must come
        // first.
        RadiationStats.begin();
        Level level = player.level();
        Vec3 at = bodyOf(player);
        Rays rays = cachedRays(player);
        double rate = inventoryRate(player);
        rate += blockRate(level, BlockPos.containing(at), at, rays);
        double outdoor = falloutRate(level, at, rays) + groundRate(player, at, rays);
        // Shelter scales only fallout and ground; carried items, blocks and emitters ignore the
        // roof overhead.
        rate += outdoor * ExposureModifiers.shelter(level, at);
        rate += emitterRate(level, at, rays);
        return rate;
    }

    /**
     * The field at one point, reusing a recent reading at the same block when no chunk nearby has
     * changed since, and otherwise casting through the shared spot ray cache.
     */
    public static double cachedAmbientRate(ServerLevel level, Vec3 at) {
        RadiationStats.begin();
        // With the cache disabled, neither a spot reading nor the spot ray cache is used.
        if (PerformanceConfig.radiationRayCacheTicks <= 0) return ambientRate(level, at, directRays(level));
        BlockPos spot = BlockPos.containing(at);
        long key = spot.asLong();
        long now = level.getGameTime();
        ChunkChangeLog changes = RadiationCaches.changes(level);
        RadiationCaches.SpotReading read = RadiationCaches.spotReading(level, key);
        // A reading is reused within one second, only when the clock has not gone backwards and no
        // chunk within three chunks either side changed.
        if (read != null && now >= read.time() && now - read.time() < INTERVAL && !changes.changedSince(read.sequence(),
                (spot.getX() >> 4) - SPOT_CHUNK_REACH, (spot.getZ() >> 4) - SPOT_CHUNK_REACH,
                (spot.getX() >> 4) + SPOT_CHUNK_REACH, (spot.getZ() >> 4) + SPOT_CHUNK_REACH)) {
            RadiationStats.current().spotReadingsReused++;
            return read.rate();
        }
        // Sequence before measuring: the reading is clean against everything up to that tick, and a
        // change mid-scan is charged forward to the next call rather than silently cached here.
        long sequence = changes.issue();
        double rate = ambientRate(level, at, cachedRays(level, RadiationCaches.spots(level)));
        RadiationCaches.rememberSpotReading(level, key, new RadiationCaches.SpotReading(rate, now, sequence));
        return rate;
    }

    /** The field at one point from blocks, emitters, fallout and ground, with rays walked directly. */
    public static double ambientRate(ServerLevel level, Vec3 at) {
        RadiationStats.begin();
        return ambientRate(level, at, directRays(level));
    }

    private static double ambientRate(ServerLevel level, Vec3 at, Rays rays) {
        long body = BlockPos.containing(at).asLong();
        // The ground sample height here is 0.9 below the point, standing in for where the feet
        // would be.
        double ground = Config.contaminationEnabled
            ? Contamination.exposure(level, at, at.y - 0.9D,
                (from, to) -> rays.transmission(new GroundRay(body, from.y), from, to, null)) : 0.0D;
        return blockRate(level, BlockPos.containing(at), at, rays) + emitterRate(level, at, rays)
            + (falloutRate(level, at, rays) + ground) * ExposureModifiers.shelter(level, at);
    }

    /** The ground contamination reading at one spot, plus the field of any ship the player rides. */
    public static double groundRate(Player player, Vec3 at) {
        return groundRate(player, at, directRays(player.level()));
    }

    /** The ground reading, casting its rays through the given source. */
    private static double groundRate(Player player, Vec3 at, Rays rays) {
        if (!Config.contaminationEnabled || !(player.level() instanceof ServerLevel level)) return 0.0D;
        long body = BlockPos.containing(at).asLong();
        // Unlike the spot reading, the player's ground sample uses their feet height and adds any
        // ship contamination.
        return Contamination.exposure(level, at, player.getY(),
            (from, to) -> rays.transmission(new GroundRay(body, from.y), from, to, null))
                + shipRate(player);
    }

    /**
     * The field on a ship the player is riding, from the contamination its hull has picked up, scaled
     * by {@link AeronauticsConfig#shipDoseFactor}. Zero when ship contamination is off or the player
     * rides no ship.
     */
    public static double shipRate(Player player) {
        if (!AeronauticsConfig.contaminationOn()) return 0.0D;
        ShipSpace.Ship ship = ShipSpace.riding(player);
        if (ship == null) return 0.0D;
        return ShipContamination.get(ship) * AeronauticsConfig.shipDoseFactor * Config.contaminationDoseScale;
    }

    /** The player's body centre, which is where dose is measured from. */
    private static Vec3 bodyOf(Player player) {
        // Half the bounding-box height above the feet, so sneaking or swimming lowers the sampling
        // point.
        return player.position().add(0.0, player.getBbHeight() / 2.0F, 0.0);
    }

    /**
     * The transmission along a ray from a source to the body. The identity object keys the ray in a
     * cache.
     */
    @FunctionalInterface
    private interface Rays {
        /**
         * The identity must have value equality, since the records below are compared as cache
         * keys.
         */
        double transmission(Object identity, Vec3 from, Vec3 to, @Nullable BoundingBox ignore);
    }

    /**
     * Each ray record includes the body block, so moving one block invalidates every cached ray to
     * that body.
     */
    private record BlockRay(long origin, long body) {}
    private record EmitterRay(Vec3 origin, @Nullable BoundingBox ignore, long body) {
        /**
         * The accessor only returns the stored box, which may be null.
         */
        public @Nullable BoundingBox ignore() {
            return this.ignore;
        }
    }
    private record GroundRay(long body, double emitterY) {}

    /** Rays walked directly, without any cache. */
    private static Rays directRays(Level level) {
        return (identity, from, to, ignore) -> {
            RadiationStats.current().raysCast++;
            return RadiationRay.transmission(level, from, to, ignore);
        };
    }

    /**
     * The player's persistent ray cache, or direct walks on the client or when the cache is
     * disabled.
     */
    private static Rays cachedRays(Player player) {
        Level level = player.level();
        // The client never holds a persistent ray cache; it always walks rays directly.
        if (level.isClientSide || PerformanceConfig.radiationRayCacheTicks <= 0) {
            return RadiationHandler.directRays(level);
        }
        return cachedRays(level, RadiationCaches.of(player).rays());
    }

    /** Rays answered from a persistent ray cache, dated against the level's chunk change log. */
    private static Rays cachedRays(Level level, RayCache rays) {
        ChunkChangeLog changes = RadiationCaches.changes(level);
        long now = level.getGameTime();
        int ttl = PerformanceConfig.radiationRayCacheTicks;
        int maxAge = PerformanceConfig.radiationRayMaxAgeTicks;
        // Time, TTL and age are captured once when the source is built, so every ray in one sample
        // is dated to the same tick.
        return (identity, from, to, ignore) -> {
            RadiationStats stats = RadiationStats.current();
            int before = stats.raysCast;
            double value = rays.get(identity, changes, now, ttl, maxAge, from.x, from.z, to.x, to.z, () -> {
                stats.raysCast++;
                return RadiationRay.transmission(level, from, to, ignore);
            });
            // A ray is counted as reused only when the cache answered without invoking the walk.
            if (stats.raysCast == before) stats.raysReused++;
            return value;
        };
    }

    /** Sum of the reference rates of every radioactive stack in the player's inventory. */
    public static double inventoryRate(Player player) {
        double total = 0.0D;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) total += stackRate(inv.getItem(i));
        return total;
    }

    /**
     * Reference rate of one stack: its radioactivity, scaled by enrichment when the data asks for it
     * and by the stack's dose modifiers, times the count.
     */
    public static double stackRate(ItemStack stack) {
        if (stack.isEmpty()) return 0.0D;
        Radioactivity data = stack.getItemHolder().getData(AllNuclearRadiation.RADIOACTIVITY);
        if (data == null) return 0.0D;
        double perItem = data.perSecond();
        // Enrichment is normalised to 90, so 45% enrichment emits half the listed rate.
        if (data.scalesWithEnrichment()) perItem *= UraniumItem.getEnrichment(stack) / 90.0D;
        return perItem * RadioactivityModifiers.doseScale(stack) * stack.getCount();
    }

    /** Inverse-square falloff from every radioactive block near the player, gated by line of sight. */
    private static double blockRate(Level level, BlockPos centre, Vec3 player, Rays rays) {
        RadiationStats stats = RadiationStats.current();
        int minX = centre.getX() - BLOCK_SCAN_RADIUS, maxX = centre.getX() + BLOCK_SCAN_RADIUS;
        int minY = centre.getY() - BLOCK_SCAN_RADIUS, maxY = centre.getY() + BLOCK_SCAN_RADIUS;
        int minZ = centre.getZ() - BLOCK_SCAN_RADIUS, maxZ = centre.getZ() + BLOCK_SCAN_RADIUS;

        // Blocks are keyed to the body's block, not the exact eye point, matching the body key in
        // the other ray records.
        long body = BlockPos.asLong(centre.getX(), centre.getY(), centre.getZ());

        double total = 0.0D;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int chunkX = SectionPos.blockToSectionCoord(minX); chunkX <= SectionPos.blockToSectionCoord(maxX); chunkX++) {
            for (int chunkZ = SectionPos.blockToSectionCoord(minZ); chunkZ <= SectionPos.blockToSectionCoord(maxZ); chunkZ++) {
                // Passing false leaves unloaded chunks unloaded; they contribute nothing rather
                // than forcing a load.
                ChunkAccess chunk = level.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
                if (chunk == null) continue;

                for (int sectionY = SectionPos.blockToSectionCoord(minY); sectionY <= SectionPos.blockToSectionCoord(maxY); sectionY++) {
                    int sectionIndex = chunk.getSectionIndexFromSectionY(sectionY);
                    // Scan heights outside the world's build range have no section and are
                    // skipped.
                    if (sectionIndex < 0 || sectionIndex >= chunk.getSectionsCount()) continue;
                    LevelChunkSection section = chunk.getSection(sectionIndex);
                    // Section skipping: sections that are all air or whose palette cannot hold an
                    // emitter are skipped without reading a single block.
                    if (section.hasOnlyAir() || !section.maybeHas(BlockRadioactivity::emits)) {
                        stats.sectionsSkipped++;
                        continue;
                    }
                    stats.sectionsScanned++;

                    // The 7-cube is clipped to this section's 16-block span, so blocks on a
                    // section edge are read exactly once.
                    int startX = Math.max(minX, SectionPos.sectionToBlockCoord(chunkX));
                    int endX = Math.min(maxX, SectionPos.sectionToBlockCoord(chunkX) + 15);
                    int startY = Math.max(minY, SectionPos.sectionToBlockCoord(sectionY));
                    int endY = Math.min(maxY, SectionPos.sectionToBlockCoord(sectionY) + 15);
                    int startZ = Math.max(minZ, SectionPos.sectionToBlockCoord(chunkZ));
                    int endZ = Math.min(maxZ, SectionPos.sectionToBlockCoord(chunkZ) + 15);

                    // Material runs: consecutive blocks often share a state, so the registry lookup
                    // is paid once per run, not once per block.
                    BlockState memoState = null;
                    BlockRadioactivity.Source memoSource = null;
                    for (int x = startX; x <= endX; x++) {
                        for (int y = startY; y <= endY; y++) {
                            for (int z = startZ; z <= endZ; z++) {
                                stats.blockLookups++;
                                BlockState state = section.getBlockState(x & 15, y & 15, z & 15);
                                // Comparison by identity works because block states are shared
                                // instances.
                                if (state != memoState) {
                                    memoState = state;
                                    memoSource = BlockRadioactivity.of(state);
                                }
                                if (memoSource == null) continue;
                                probe.set(x, y, z);
                                // Solid sources are read through geological storage, which decides
                                // their emission at this position; other sources emit their base rate.
                                double perSecond = memoSource.solid()
                                    ? GeologicalStorage.emission(level, state, probe, memoSource.perSecond())
                                    : memoSource.perSecond();
                                if (perSecond <= 0.0D) continue;

                                // The 1 in the denominator keeps a source in the body's own block
                                // finite: distance squared 0 gives the full rate, distance 2 gives
                                // a fifth.
                                double strength = perSecond / (1.0D + probe.distSqr(centre));
                                double weighted = strength * rays.transmission(new BlockRay(probe.asLong(), body), Vec3.atCenterOf(probe), player, null);
                                total += weighted;
                            }
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Point-source exposure from each fallout source within {@link #FALLOUT_RANGE} of the body,
     * gated by the transmission along the ray.
     */
    private static double falloutRate(Level level, Vec3 player, Rays rays) {
        if (!(level instanceof ServerLevel server)) return 0.0D;

        double[] total = { 0.0D };
        long body = BlockPos.containing(player).asLong();
        long now = level.getGameTime();
        RadiationStats stats = RadiationStats.current();
        FalloutData.get(server).forEachNear(player, FALLOUT_RANGE, source -> {
            stats.falloutSources++;
            Vec3 src = Vec3.atCenterOf(source.pos());
            // The range is rechecked by exact distance, since the near query may return sources
            // beyond the sphere.
            if (src.distanceToSqr(player) > FALLOUT_RANGE * FALLOUT_RANGE) return;

            double strength = source.currentStrength(now);
            if (strength <= 0.0D) return;
            total[0] += pointExposure(src, strength, player, rays.transmission(new BlockRay(source.pos().asLong(), body), src, player, null));
        });
        return total[0];
    }

    /**
     * Point-source exposure from the radiation emitters near the body, gated by the transmission
     * along the ray. Shelter is not applied.
     */
    private static double emitterRate(Level level, Vec3 player, Rays rays) {
        double total = 0.0D;
        long body = BlockPos.containing(player).asLong();
        for (RadiationEmitter emitter : RadiationEmitters.near(level, player, EMITTER_RANGE, EMITTER_LIMIT)) {
            Vec3 position = emitter.radiationOrigin();
            BoundingBox ignore = emitter.radiationIgnoreBox();
            total += pointExposure(position, emitter.radiationStrength(), player,
                rays.transmission(new EmitterRay(position, ignore, body), position, player, ignore));
        }
        return total;
    }

    /** Exposure at {@code point} from one point source, gated by the terrain between it and the sampler. */
    public static double pointExposure(Level level, Vec3 emitter, double strength, Vec3 point, @Nullable BoundingBox ignore) {
        return pointExposure(emitter, strength, point, RadiationRay.transmission(level, emitter, point, ignore));
    }

    /** The point-source maths over a caller-supplied transmission factor. */
    private static double pointExposure(Vec3 emitter, double strength, Vec3 point, double transmission) {
        // Distance is scaled by 4 blocks: 4 blocks away halves the strength, 8 away gives a fifth.
        double distance = emitter.distanceTo(point);
        return strength / (1.0D + (distance / 4.0D) * (distance / 4.0D)) * transmission;
    }

    /** Internal exposure multiplier from the radioprotection effect: 1.0 with no effect. */
    public static double absorption(Player player) {
        MobEffectInstance stable = player.getEffect(AllNuclearRadiation.RADIOPROTECTION);
        return stable == null ? 1.0D
            : MedicalKitModel.boostedUptake(Config.iodideAbsorption, stable.getAmplifier(), tracerBoost(player));
    }

    /** Dose removed per second by the radiation purge effect; 0 with no effect. */
    public static float purge(Player player) {
        MobEffectInstance chelation = player.getEffect(AllNuclearRadiation.RADIATION_PURGE);
        return chelation == null ? 0.0F
            : (float) MedicalKitModel.boostedPurge(Config.purgePerSecond, chelation.getAmplifier(), tracerBoost(player));
    }

    /** The boost the tracer effect gives the medicine effects; 1.0 without a tracer. */
    private static double tracerBoost(Player player) {
        MobEffectInstance sensor = player.getEffect(IsotopeRegistry.TRACER);
        return sensor == null ? 1.0D : MedicalKitModel.boostFromAmplifier(sensor.getAmplifier());
    }

    /** Clamped sum of worn shielding fractions. */
    public static float shielding(LivingEntity player) {
        float total = 0.0F;
        // Only the four armour slots count; held items give no shielding.
        for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            ItemStack worn = player.getItemBySlot(slot);
            if (worn.isEmpty()) continue;
            RadiationShielding shield = worn.getItemHolder().getData(AllNuclearRadiation.SHIELDING);
            if (shield != null) total += shield.fraction();
        }
        // The configured cap keeps 1 - shielding from reaching zero or going negative when pieces
        // stack up.
        return (float) Math.min(Config.radiationMaxShielding, total);
    }

    /** Applies the dose-driven effects, each gated on its configured threshold. */
    private static void applySymptoms(Player player, float dose) {
        if (dose >= Config.radiationSicknessThreshold) {
            NuclearAdvancements.award(player, NuclearEvent.RADIATION_SICKNESS);
            // Doubled dose earns the stronger amplifier.
            int amplifier = dose >= 2.0F * Config.radiationSicknessThreshold ? 1 : 0;
            // The 60-tick duration outlasts the 20-tick sampling interval, so symptoms stay on
            // continuously while the dose remains above threshold.
            player.addEffect(new MobEffectInstance(AllNuclearRadiation.RADIATION_SICKNESS, 60, amplifier, true, true));
        }
        if (dose >= Config.radiationWeaknessThreshold) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, true, true));
        }
        if (dose >= Config.radiationNauseaThreshold) {
            // Nausea lasts longer and hides its particles, unlike the other two effects.
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0, true, false));
        }
    }
}
