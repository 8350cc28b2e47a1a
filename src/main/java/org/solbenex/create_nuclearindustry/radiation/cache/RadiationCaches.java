package org.solbenex.create_nuclearindustry.radiation.cache;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapsUpdatedEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;

/**
 * Registry, invalidation wiring, and lifecycle for the radiation caches: holds the per-level and
 * per-player state, marks block changes from block events, and releases the state on level
 * unload, server stop, and logout.
 */
@EventBusSubscriber(modid = "create_nuclearindustry")
public final class RadiationCaches {

    /**
     * Spot readings older than this many ticks are dropped, so a repeat request within the window
     * can reuse the remembered reading.
     */
    public static final int SPOT_READING_TICKS = 20;

    /**
     * Ticks between log-pruning passes.
     */
    private static final int FORGET_INTERVAL = 1200;

    /**
     * Per-level state, kept together in one map entry.
     */
    private static final class Changes {
        final ChunkChangeLog log = new ChunkChangeLog();
        /**
         * Game time of the last forgetBefore pass.
         */
        long lastForget;
        /**
         * The level's shared ray cache.
         */
        final RayCache spots = new RayCache();
        /**
         * Game time of the last spot prune.
         */
        long lastSpotPrune = Long.MIN_VALUE;
        /**
         * The last reading per position key.
         */
        final Long2ObjectOpenHashMap<SpotReading> spotReadings = new Long2ObjectOpenHashMap<>();
    }

    /**
     * One remembered reading: its rate, the game time it was taken, and a sequence.
     */
    public record SpotReading(double rate, long time, long sequence) {
    }

    /**
     * Per-player ray cache, cleared whenever the player is in a different level than before.
     */
    public static final class PlayerCache {

        private Level level;
        private final RayCache rays = new RayCache();

        public RayCache rays() {
            return rays;
        }
    }

    /**
     * Weak keys let an unloaded level or player be collected even if no unload or logout event
     * clears it.
     */
    private static final Map<Level, Changes> CHANGES = new WeakHashMap<>();
    private static final Map<Player, PlayerCache> PLAYERS = new WeakHashMap<>();

    /**
     * The config's solid-block transmission the cached rays were cast with; a reloaded config
     * that changes it, or reloaded data maps, drop them all.
     */
    private static double castWith = Double.NaN;

    private RadiationCaches() {
    }

    private static void dropRaysOnNewTransmission() {
        if (castWith == Config.radiationSolidTransmission) return;
        castWith = Config.radiationSolidTransmission;
        PLAYERS.values().forEach(cache -> cache.rays.clear());
        CHANGES.values().forEach(changes -> {
            changes.spots.clear();
            changes.spotReadings.clear();
        });
    }

    /**
     * The level's change log, created on first use.
     */
    public static ChunkChangeLog changes(Level level) {
        return changesOf(level).log;
    }

    private static Changes changesOf(Level level) {
        dropRaysOnNewTransmission();
        return CHANGES.computeIfAbsent(level, l -> new Changes());
    }

    public static PlayerCache of(Player player) {
        dropRaysOnNewTransmission();
        var cache = PLAYERS.computeIfAbsent(player, p -> new PlayerCache());
        // Compared by identity, so a dimension change drops rays whose keys and stamps belong to
        // the old level's log.
        if (cache.level != player.level()) {
            cache.level = player.level();
            cache.rays.clear();
        }
        cache.rays.prune(player.level().getGameTime(), PerformanceConfig.radiationRayCacheTicks,
                PerformanceConfig.radiationRayMaxAgeTicks);
        return cache;
    }

    /**
     * The level's shared ray cache, pruned (together with the spot readings) at most once per game tick.
     */
    public static RayCache spots(Level level) {
        var changes = changesOf(level);
        var now = level.getGameTime();
        // Pruning only on a new game time keeps repeated calls within one tick from rescanning
        // both maps.
        if (changes.lastSpotPrune != now) {
            changes.lastSpotPrune = now;
            changes.spots.prune(now, PerformanceConfig.radiationRayCacheTicks,
                    PerformanceConfig.radiationRayMaxAgeTicks);
            // Readings from a later time than now are dropped as well, covering game time moving
            // backwards.
            changes.spotReadings.values().removeIf(r -> now - r.time() >= SPOT_READING_TICKS || now < r.time());
        }
        return changes.spots;
    }

    /**
     * The remembered reading for a position key.
     *
     * @return the last reading still inside the window, or {@code null} when there is none
     */
    public static @Nullable SpotReading spotReading(Level level, long posKey) {
        // Readings may be up to one tick older than the window, since they are pruned only when
        // spots is called.
        return changesOf(level).spotReadings.get(posKey);
    }

    /**
     * Remembers a reading for a position key.
     */
    public static void rememberSpotReading(Level level, long posKey, SpotReading reading) {
        changesOf(level).spotReadings.put(posKey, reading);
    }

    /**
     * Whether cache state exists for the level, without creating it.
     */
    public static boolean tracks(Level level) {
        return CHANGES.containsKey(level);
    }

    public static boolean tracks(Player player) {
        return PLAYERS.containsKey(player);
    }

    /**
     * Marks the block's chunk as changed, on server levels only, and prunes the log every
     * {@link #FORGET_INTERVAL} ticks.
     */
    public static void blockChanged(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        var changes = changesOf(serverLevel);
        var now = serverLevel.getGameTime();
        // Shifting by 4 gives chunk coordinates with floor rounding for negatives: x = -1 lands in
        // chunk -1.
        changes.log.mark(pos.getX() >> 4, pos.getZ() >> 4, now);
        // lastForget starts at 0, so the first change after tick 1200 triggers the first prune.
        if (now - changes.lastForget >= FORGET_INTERVAL) {
            changes.lastForget = now;
            // Keeping stamps for the ray TTL plus the reading window means no live entry or
            // reading can miss a change.
            changes.log.forgetBefore(now - PerformanceConfig.radiationRayCacheTicks - SPOT_READING_TICKS);
        }
    }

    /**
     * Neighbor notifications catch most block updates the other events miss, such as pistons or
     * redstone.
     */
    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        blockChanged(event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            // A multi-place covers several positions, and each may lie in a different chunk.
            multi.getReplacedBlockSnapshots().forEach(s -> blockChanged(event.getLevel(), s.getPos()));
        } else {
            blockChanged(event.getLevel(), event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        blockChanged(event.getLevel(), event.getPos());
    }

    /**
     * Fluids creating blocks change the level too.
     */
    @SubscribeEvent
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        blockChanged(event.getLevel(), event.getPos());
    }

    /**
     * Marks every block an explosion affects.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        for (var pos : event.getAffectedBlocks()) {
            blockChanged(event.getLevel(), pos);
        }
    }

    /**
     * Data map updates can change which blocks radiate and what each block lets through.
     */
    @SubscribeEvent
    public static void onDataMapsUpdated(DataMapsUpdatedEvent event) {
        BlockRadioactivity.invalidate();
        castWith = Double.NaN;
    }

    /**
     * Level unload frees the per-level state.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // The event's level is a LevelAccessor; only a Level is a key in CHANGES.
        if (event.getLevel() instanceof Level level) {
            CHANGES.remove(level);
            RadiationEmitters.forget(level);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Static maps outlive a single server in the same JVM, so they are emptied on stop.
        CHANGES.clear();
        PLAYERS.clear();
        RadiationEmitters.forgetAll();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PLAYERS.remove(event.getEntity());
    }
}
