package org.solbenex.create_nuclearindustry.missile.terrain;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Builds terrain tiles off the server thread.
 * <p>
 * A tile is first predicted from the chunk generator, sampling fewer columns at
 * coarser levels and interpolating between them. Before it is sent, the real
 * heightmaps of any loaded chunks are copied over the prediction.
 */
public final class TerrainSurvey {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Tiles kept, at most. */
    private static final int CACHE = 256;

    /** A tile in one dimension. */
    record Key(ResourceKey<Level> dimension, long tile) {
    }

    /** Finished tiles, least recently used dropped first. */
    private static final Map<Key, byte[]> cache = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, byte[]> eldest) {
            // Checked after every put, so the map never holds more than CACHE entries for longer
            // than one insertion.
            return size() > CACHE;
        }
    };

    /**
     * Who wants a tile that is being built. Server thread only.
     */
    private static final Map<Key, Set<UUID>> waiting = new HashMap<>();

    /**
     * Recently overlaid copies of tiles, so loaded chunks are not read again for
     * every send.
     */
    private static final Map<Key, Overlaid> overlaid = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Overlaid> eldest) {
            // Shares the CACHE bound, so up to 256 overlaid copies can be kept alongside 256
            // predictions.
            return size() > CACHE;
        }
    };

    /**
     * at is the level's game time when the chunks were read; data is a separate array from the
     * cached prediction.
     */
    private record Overlaid(long at, byte[] data) {
    }

    /**
     * How long an overlay is reused before the loaded chunks are read again.
     */
    static final long OVERLAY_TICKS = 100;

    /** Builds tiles off the server thread. */
    private static ExecutorService worker;
    /**
     * Written from worker threads without a lock, so more than one warning can slip through when
     * several builds fail at once.
     */
    private static boolean warned;

    private TerrainSurvey() {
    }

    /** Stops the worker and clears everything when the server stops. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, e -> stop());
    }

    /**
     * Sends a terminal's surroundings. A key already in the cache is sent at
     * once; one being built gets {@code player} added to its waiting list; the
     * rest are submitted to the worker.
     *
     * @return how many keys were in range; zero if the block at {@code centre}
     *         is not loaded or is not a terrain viewer that shows terrain to
     *         {@code player}.
     */
    public static int request(ServerPlayer player, BlockPos centre, Iterable<Long> keys) {
        ServerLevel level = player.serverLevel();
        // A block entity is only looked up once the position is loaded; zero means nothing was
        // queued or sent.
        if (!level.isLoaded(centre)
                || !(level.getBlockEntity(centre) instanceof TerrainViewer viewer)
                || !viewer.showsTerrainTo(player)) {
            return 0;
        }

        int accepted = 0;
        for (long key : keys) {
            // Keys outside RANGE of the terminal are skipped silently and are not counted.
            if (!TerrainTile.inRange(key, centre.getX(), centre.getZ(), TerrainTile.RANGE)) {
                continue;
            }
            accepted++;

            Key k = new Key(level.dimension(), key);
            byte[] known = cache.get(k);
            if (known != null) {
                send(player, level, k, known);
                continue;
            }
            Set<UUID> who = waiting.get(k);
            if (who != null) {
                who.add(player.getUUID());
                continue;
            }
            who = new LinkedHashSet<>();
            who.add(player.getUUID());
            waiting.put(k, who);
            // The waiting set must be in place before submitting, since done reads it on the
            // server thread.
            submit(level, k);
        }
        return accepted;
    }

    private static void submit(ServerLevel level, Key key) {
        MinecraftServer server = level.getServer();
        // The lambda captures level and key; the result is always handed back through
        // server.execute, so cache and waiting are touched on the server thread only.
        worker().execute(() -> {
            byte[] data;
            try {
                data = predict(level, key.tile());
            } catch (Throwable t) {
                // Retry on the server thread; warn only once.
                if (!warned) {
                    warned = true;
                    LOGGER.warn("Terrain survey failed off the server thread; surveying on it instead", t);
                }
                // A failure in this second attempt on the server thread is not caught here, so the
                // waiting entry is never cleared and later requests for the tile only join it.
                server.execute(() -> done(level, key, predict(level, key.tile())));
                return;
            }
            server.execute(() -> done(level, key, data));
        });
    }

    /**
     * Runs on the server thread. Caching here means a request arriving after this sees the tile
     * straight away.
     */
    private static void done(ServerLevel level, Key key, byte[] data) {
        Set<UUID> who = waiting.remove(key);
        // Null when stop cleared the map while the build was running; the tile belongs to a
        // stopped server and is not cached for the next.
        if (who == null) {
            return;
        }
        cache.put(key, data);
        for (UUID id : who) {
            net.minecraft.server.MinecraftServer server = level.getServer();
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Players who logged out or changed dimension since asking are dropped without a send.
            if (p != null && p.level() == level) {
                send(p, level, key, data);
            }
        }
    }

    private static void send(ServerPlayer player, ServerLevel level, Key key, byte[] predicted) {
        if (player.connection == null) {
            return;
        }
        long now = level.getGameTime();
        Overlaid o = overlaid.get(key);
        // An overlay older than OVERLAY_TICKS (100 ticks, five seconds at 20 ticks a second) is
        // rebuilt from the loaded chunks; younger ones are sent as they are.
        if (o == null || now - o.at() > OVERLAY_TICKS) {
            // Overlay a copy, so the cached prediction stays untouched.
            o = new Overlaid(now, overlay(level, key.tile(), predicted.clone()));
            overlaid.put(key, o);
        }
        PacketDistributor.sendToPlayer(player, new TerrainTilePayload(key.tile(), o.data()));
    }

    /**
     * Predicts and overlays a tile right away, on the calling thread.
     */
    public static byte[] sampleNow(ServerLevel level, long key) {
        // Overlays the fresh prediction in place, since nothing else holds that array.
        return overlay(level, key, predict(level, key));
    }

    /**
     * Whether this tile has been built for the level's dimension.
     */
    public static boolean cached(Level level, long key) {
        return cache.containsKey(new Key(level.dimension(), key));
    }

    /**
     * The tile as predicted by the chunk generator, without looking at loaded
     * chunks. The real surface is {@link #overlay}'s job.
     */
    public static byte[] predict(ServerLevel level, long key) {

        int lod = TerrainTile.lod(key);
        int step = TerrainTile.SPACING[lod];
        int ox = TerrainTile.origin(lod, TerrainTile.tx(key));
        int oz = TerrainTile.origin(lod, TerrainTile.tz(key));

        ChunkGenerator gen = level.getChunkSource().getGenerator();
        RandomState rs = level.getChunkSource().randomState();
        int sea = level.getSeaLevel();
        // A superflat world gets no water below sea level.
        boolean flat = gen instanceof FlatLevelSource;


        byte[] data = new byte[TerrainTile.BYTES];

        // Coarser levels sample fewer columns and interpolate between them.
        int stride = lod >= 3 ? 4 : lod >= 1 ? 2 : 1;

        int[] heights = new int[TerrainTile.SAMPLES];
        TerrainKind[] kinds = new TerrainKind[TerrainTile.SAMPLES];
        for (int j = 0; j < TerrainTile.SIDE; j += stride) {
            for (int i = 0; i < TerrainTile.SIDE; i += stride) {
                int x = ox + i * step;
                int z = oz + j * step;
                // The ocean floor, not the surface.
                int h = gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
                Holder<Biome> biome = gen.getBiomeSource().getNoiseBiome(
                        QuartPos.fromBlock(x), QuartPos.fromBlock(Math.max(h, sea)), QuartPos.fromBlock(z),
                        rs.sampler());
                heights[TerrainTile.index(i, j)] = h;
                kinds[TerrainTile.index(i, j)] = TerrainSurvey.kind(biome);
            }
        }

        // Heights are blended bilinearly; the kind is taken from the nearest sample.
        for (int j = 0; j < TerrainTile.SIDE; j++) {
            for (int i = 0; i < TerrainTile.SIDE; i++) {
                int i0 = i / stride * stride;
                int j0 = j / stride * stride;
                // Clamped to SIZE, the last sample, so i1 never passes the grid; with a stride
                // dividing 64, i0 at 64 gives i1 == i0 and fx is zero.
                int i1 = Math.min(TerrainTile.SIZE, i0 + stride);
                int j1 = Math.min(TerrainTile.SIZE, j0 + stride);
                // For example, with stride 4, i = 6 gives i0 = 4, i1 = 8 and fx = 0.5.
                float fx = i1 == i0 ? 0f : (float) (i - i0) / (i1 - i0);
                float fz = j1 == j0 ? 0f : (float) (j - j0) / (j1 - j0);
                float top = heights[TerrainTile.index(i0, j0)]
                        + (heights[TerrainTile.index(i1, j0)] - heights[TerrainTile.index(i0, j0)]) * fx;
                float bottom = heights[TerrainTile.index(i0, j1)]
                        + (heights[TerrainTile.index(i1, j1)] - heights[TerrainTile.index(i0, j1)]) * fx;
                int h = Math.round(top + (bottom - top) * fz);
                // Rounds toward the far corner at exactly 0.5.
                TerrainKind kind = kinds[TerrainTile.index(fx < 0.5f ? i0 : i1, fz < 0.5f ? j0 : j1)];
                // Predicted samples never carry the REAL bit; overlay sets it.
                TerrainTile.set(data, i, j, h, TerrainTile.surface(kind, !flat && h < sea, false));
            }
        }

        return data;
    }

    /**
     * Copies the real surface over what is already written, wherever the chunk
     * is loaded: the {@code OCEAN_FLOOR} height and whether water lies on top,
     * keeping the predicted kind.
     */
    public static byte[] overlay(ServerLevel level, long key, byte[] data) {

        int lod = TerrainTile.lod(key);
        int step = TerrainTile.SPACING[lod];
        int ox = TerrainTile.origin(lod, TerrainTile.tx(key));
        int oz = TerrainTile.origin(lod, TerrainTile.tz(key));

        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int j = 0; j < TerrainTile.SIDE; j++) {
            for (int i = 0; i < TerrainTile.SIDE; i++) {
                int x = ox + i * step;
                int z = oz + j * step;
                // getChunkNow never loads or generates; chunks not already in memory are skipped.
                LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
                if (chunk == null) {
                    // Not loaded: keep the prediction.
                    continue;
                }
                // Floor-mod for negatives as well, e.g. x = -1 gives chunk -1 and bx 15.
                int bx = x & 15;
                int bz = z & 15;
                // The heightmap holds the height above the top block, so adding one stores a
                // height one above the predicted base height for the same column.
                int floor = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, bx, bz) + 1;
                int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, bx, bz);
                // Water if the topmost block above the floor is water.
                boolean water = top >= floor && chunk.getFluidState(probe.set(x, top, z)).is(FluidTags.WATER);
                // The predicted kind bits are kept; water and REAL bits are rewritten.
                int kind = TerrainTile.surface(data, i, j) & TerrainTile.KIND_MASK;
                TerrainTile.set(data, i, j, floor, TerrainTile.surface(TerrainKind.of(kind), water, true));
            }
        }
        return data;
    }

    /**
     * Classifies a biome by its tags.
     */
    public static TerrainKind kind(Holder<Biome> b) {
        // Order matters: a biome with several tags takes the first match, so deep ocean is tested
        // before ocean.
        if (b.is(BiomeTags.IS_DEEP_OCEAN)) {
            return TerrainKind.DEEP_OCEAN;
        } else if (b.is(BiomeTags.IS_OCEAN)) {
            return TerrainKind.OCEAN;
        } else if (b.is(BiomeTags.IS_RIVER)) {
            return TerrainKind.RIVER;
        } else if (b.is(BiomeTags.IS_BEACH)) {
            return TerrainKind.BEACH;
        } else if (b.is(Tags.Biomes.IS_MUSHROOM)) {
            return TerrainKind.MUSHROOM;
        } else if (b.is(BiomeTags.IS_BADLANDS)) {
            return TerrainKind.BADLANDS;
        } else if (b.is(Tags.Biomes.IS_DESERT)) {
            return TerrainKind.DESERT;
        } else if (b.is(Tags.Biomes.IS_SNOWY)) {
            return TerrainKind.SNOW;
        } else if (b.is(Tags.Biomes.IS_SWAMP)) {
            return TerrainKind.SWAMP;
        } else if (b.is(BiomeTags.IS_JUNGLE)) {
            return TerrainKind.JUNGLE;
        } else if (b.is(BiomeTags.IS_MOUNTAIN)) {
            return TerrainKind.MOUNTAIN;
        } else if (b.is(BiomeTags.IS_FOREST) || b.is(BiomeTags.IS_TAIGA)) {
            return TerrainKind.FOREST;
        } else if (b.is(Tags.Biomes.IS_PLAINS) || b.is(Tags.Biomes.IS_SAVANNA)) {
            return TerrainKind.PLAINS;
        } else {
            return TerrainKind.OTHER;
        }
    }

    /**
     * Two low-priority daemon threads, recreated after a shutdown.
     */
    private static synchronized ExecutorService worker() {
        if (worker == null || worker.isShutdown()) {
            worker = Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "Create: Nuclear Industry terrain survey");
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            });
        }
        return worker;
    }

    private static void stop() {
        synchronized (TerrainSurvey.class) {
            if (worker != null) {
                // Interrupts running builds; a build that finishes anyway still posts done, which
                // then finds no waiting entry and drops the tile.
                worker.shutdownNow();
            }
            worker = null;
        }
        cache.clear();
        overlaid.clear();
        waiting.clear();
        // Reset so the next server start can warn again.
        warned = false;
    }
}
