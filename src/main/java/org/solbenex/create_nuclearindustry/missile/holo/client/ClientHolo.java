package org.solbenex.create_nuclearindustry.missile.holo.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.holo.HoloDetonationPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.radar.client.RadarSounds;

/**
 * Client store of holotable pictures and detonation flashes. Each holotable centre keeps
 * its latest picture; everything is dropped when the client level changes.
 */
public final class ClientHolo {

    private ClientHolo() {}

    /** A detonation seen on the client, stamped with the time it arrived. */
    public record Flash(double x, double y, double z, int radius, long at) {}

    /** How long a flash is kept, in milliseconds. */
    public static final long FLASH_MILLIS = 6_000;

    /**
     * Latest picture per holotable centre; a newer picture for the same centre replaces the old
     * one whole.
     */
    private static final Map<BlockPos, HoloTracksPayload> pictures = new HashMap<>();
    /**
     * The track ids each holotable last reported, per centre. Cleared with the pictures
     * on world change.
     */
    private static final Map<BlockPos, Set<UUID>> seen = new HashMap<>();
    /**
     * Flashes in arrival order; pruned only when flashes() is read, so the list grows until
     * something draws it.
     */
    private static final List<Flash> flashes = new ArrayList<>();
    @Nullable
    private static ClientLevel level;

    /**
     * Installs the client handlers on the registry; payloads arriving before this runs are not
     * stored here.
     */
    public static void init() {
        HoloRegistry.clientTracks = ClientHolo::accept;
        HoloRegistry.clientDetonation = ClientHolo::flash;
    }

    /** Drops what a previous world left behind: centres are only unique per dimension. */
    private static void checkLevel() {
        ClientLevel current = Minecraft.getInstance().level;
        // Compared by identity, so a new level object clears everything even when it is the same
        // dimension, and leaving to no level (null) clears too.
        if (current != level) {
            pictures.clear();
            seen.clear();
            flashes.clear();
            level = current;
        }
    }

    static void accept(HoloTracksPayload picture) {
        checkLevel();
        pictures.put(picture.centre(), picture);
        // Read before computeIfAbsent below, which would otherwise make every table look already
        // known.
        boolean first = !seen.containsKey(picture.centre());
        Set<UUID> known = seen.computeIfAbsent(picture.centre(), c -> new HashSet<>());
        boolean fresh = false;
        Set<UUID> now = new HashSet<>();
        for (HoloTracksPayload.Track track : picture.tracks()) {
            now.add(track.id());
            fresh |= !known.contains(track.id());
        }
        // the first picture for a table stays silent; only a new track blips
        if (fresh && !first) RadarSounds.holoBlip();
        // replaced, not merged: a track that disappeared must blip again when it returns
        known.clear();
        known.addAll(now);
    }

    static void flash(HoloDetonationPayload payload) {
        checkLevel();
        // Stamped with client receive time, not the server's, so lifetime counts from arrival.
        flashes.add(new Flash(payload.x(), payload.y(), payload.z(), payload.radius(), Util.getMillis()));
    }

    /** The holotable's last picture for that centre, or null if none arrived in this level. */
    @Nullable
    public static HoloTracksPayload picture(BlockPos centre) {
        checkLevel();
        return pictures.get(centre);
    }

    /** The intercept against {@code target} with the highest {@code pk}, or null if there is none. */
    @Nullable
    public static HoloTracksPayload.Intercept bestIntercept(HoloTracksPayload picture, @Nullable UUID target) {
        // A null target matches nothing and yields null, since equals is called on each
        // intercept's target; among equal pk values max keeps the last one seen.
        return picture.intercepts().stream()
                .filter(i -> i.target().equals(target))
                .max(Comparator.comparingDouble(HoloTracksPayload.Intercept::pk))
                .orElse(null);
    }

    /** Current detonation flashes, with expired ones pruned. */
    public static List<Flash> flashes() {
        checkLevel();
        long now = Util.getMillis();
        // Strictly greater than: a flash exactly 6000 ms old is still returned.
        flashes.removeIf(f -> now - f.at() > FLASH_MILLIS);
        // The live list, not a copy; callers must not hold it across calls or modify it.
        return flashes;
    }

    /** The view setting carried by the picture's board. */
    public static int view(HoloTracksPayload picture) {
        return picture.board().view();
    }

}
