package org.solbenex.create_nuclearindustry.missile.terrain.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.terrain.ClientTerrainHook;
import org.solbenex.create_nuclearindustry.missile.terrain.HoloShade;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainRequestPayload;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTile;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTilePayload;

/**
 * Client-side terrain cache, fed through {@link ClientTerrainHook}.
 *
 * <p>Tiles live on the heap as raw heightmaps and become {@link DynamicTexture}s
 * only when a texture is asked for; an LRU caps both ends.
 */
public final class ClientTerrain {

    /** Texel size handed to the painter. */
    public static final int TEXEL = 2;

    /** Edge of the painted overview texture. */
    public static final int TEXTURE = 128;

    /** Decoded heightmaps kept on the heap. */
    private static final int TILES = 256;

    /** Painted textures kept on the GPU. */
    private static final int TEXTURES = 96;

    /** At most this many tiles painted per frame; the rest wait their turn. */
    private static final int PAINTS_PER_FRAME = 2;

    /** Re-ask for a tile we have asked for, but not yet received, after this long. */
    private static final long RETRY = 200L;

    /** Re-ask for a tile we already hold after this long. */
    private static final long REFRESH = 1200L;

    /**
     * Access-ordered map: every get or put moves the key to the end, so removeEldestEntry drops
     * the least recently used heightmap once more than TILES are held.
     */
    private static final Map<Long, byte[]> tiles = new LinkedHashMap<>(64, 0.75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Long, byte[]> eldest) {
            return size() > TILES;
        }
    };

    /**
     * Access-ordered but not self-evicting; texture() trims it by hand, because each evicted id
     * must also be released from the TextureManager.
     */
    private static final Map<Long, ResourceLocation> textures = new LinkedHashMap<>(16, 0.75F, true);

    /** Last request per tile, in client game time. */
    private static final Map<Long, Long> asked = new HashMap<>();

    /**
     * The level this cache belongs to. Every entry point checks it and purges the
     * cache when the client level has changed.
     */
    private static @Nullable ClientLevel level;

    private static long paintedFrame;
    private static int paintedThisFrame;

    private static boolean initialised;

    private ClientTerrain() {}

    /** Install the tile handler and drop the cache on disconnect. Idempotent. */
    public static void init() {
        if (initialised) return;
        initialised = true;

        ClientTerrainHook.install(ClientTerrain::handle);

        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
                event -> reset());
    }

    /** Purge the cache when the player has left the level it was filled from. */
    private static void checkLevel() {
        ClientLevel current = Minecraft.getInstance().level;
        if (current != level) {
            reset();
            level = current;
        }
    }

    // ── Channel ───────────────────────────────────────────────────────────────

    static void handle(TerrainTilePayload payload) {
        checkLevel();
        // Payloads of any other length are dropped without a word, so the painter only ever sees
        // arrays of this exact size.
        if (payload.data().length != 12675) return;
        tiles.put(payload.key(), payload.data());
        // A fresh heightmap invalidates whatever was painted from the old one.
        ResourceLocation old = textures.remove(payload.key());
        if (old != null) Minecraft.getInstance().getTextureManager().release(old);
    }

    /** The decoded heightmap, or null until it has arrived. */
    public static byte @Nullable [] tile(long key) {
        checkLevel();
        return tiles.get(key);
    }

    // ── Requests ──────────────────────────────────────────────────────────────

    /**
     * Ask the server for any of {@code keys} in range that were not asked for
     * recently: held tiles are re-asked after {@link #REFRESH}, missing ones after
     * {@link #RETRY}. Requests are sent in batches of 16.
     */
    public static void want(BlockPos centre, long[] keys) {
        checkLevel();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.getConnection() == null) return;

        long now = mc.level.getGameTime();
        if (asked.size() > 4096) {
            // Prunes only once the map is large; entries older than twice REFRESH, or stamped
            // later than now (game time went back), can be asked again anyway.
            asked.values().removeIf(time -> now - time > REFRESH * 2 || time > now);
        }

        List<Long> ask = new ArrayList<>();
        for (long key : keys) {
            if (!TerrainTile.inRange(key, centre.getX(), centre.getZ(),
                    16384)) continue;
            Long at = asked.get(key);
            long wait = tiles.containsKey(key) ? REFRESH : RETRY;
            // The now >= at guard treats a timestamp from the future as stale, so a clock that
            // went backwards never blocks requests.
            if (at != null && now - at < wait && now >= at) continue;
            asked.put(key, now);
            ask.add(key);
            if (ask.size() == 16) {
                // The list is copied because ask is cleared and reused for the next batch right
                // after sending.
                PacketDistributor.sendToServer(new TerrainRequestPayload(centre, List.copyOf(ask)));
                ask.clear();
            }
        }
        if (!ask.isEmpty()) {
            PacketDistributor.sendToServer(new TerrainRequestPayload(centre, ask));
        }
    }

    // ── Painting ──────────────────────────────────────────────────────────────

    /**
     * The tile as a GPU texture, painted now if needed. Returns null when the
     * heightmap has not arrived, or this frame's paint budget is spent.
     */
    public static @Nullable ResourceLocation texture(long key) {
        checkLevel();
        ResourceLocation id = textures.get(key);
        if (id != null) return id;

        byte[] data = tiles.get(key);
        Minecraft mc = Minecraft.getInstance();
        if (data == null || mc.level == null) return null;

        // Paint budget per ~16 ms frame, shared by every caller.
        long now = Util.getNanos();
        // Uses wall-clock nanos, not game time, so the budget holds while paused. Example: two
        // calls within 16 ms both paint, a third returns null until the window rolls.
        if (now - paintedFrame > 16_000_000L) {
            paintedFrame = now;
            paintedThisFrame = 0;
        }
        if (paintedThisFrame >= PAINTS_PER_FRAME) return null;
        paintedThisFrame++;

        int[] argb = HoloShade.paint(data,
                TerrainTile.SPACING[TerrainTile.lod(key)],
                mc.level.getSeaLevel(), TEXEL);

        NativeImage image = new NativeImage(TEXTURE, TEXTURE, true);
        for (int y = 0; y < TEXTURE; y++) {
            for (int x = 0; x < TEXTURE; x++) {
                int c = argb[y * TEXTURE + x];
                // Swap red and blue: ARGB in, ABGR expected by NativeImage.
                image.setPixelRGBA(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        }

        id = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry",
                "dynamic/terrain/" + Long.toHexString(key));
        mc.getTextureManager().register(id, new DynamicTexture(image));
        textures.put(key, id);

        // Evict only after registering the new texture. The just-added key is the newest entry, so
        // it always survives trimming.
        while (textures.size() > TEXTURES) {
            Long eldest = textures.keySet().iterator().next();
            mc.getTextureManager().release(textures.remove(eldest));
        }
        return id;
    }

    /** Drop everything — called on disconnect so a rejoin does not reuse stale world. */
    public static void reset() {
        Minecraft mc = Minecraft.getInstance();
        for (ResourceLocation id : textures.values()) {
            mc.getTextureManager().release(id);
        }
        textures.clear();
        tiles.clear();
        asked.clear();
    }
}
