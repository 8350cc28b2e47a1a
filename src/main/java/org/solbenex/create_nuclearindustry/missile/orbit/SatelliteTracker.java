package org.solbenex.create_nuclearindustry.missile.orbit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxBroadcaster;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;

/**
 * Per-level registry of every satellite in orbit, together with which codes
 * have catalogued each body through their radars.
 *
 * <p>Being a {@link SavedData} it survives restarts. It also keeps the designator
 * counter that {@code EW-n} / {@code CM-n} are numbered from.</p>
 *
 * <p>Orbital decay is applied here: each second every non-geostationary orbit
 * drops a little, and bodies that fall below the configured minimum altitude
 * are removed.</p>
 */
public final class SatelliteTracker extends SavedData {

    public static final String NAME = "create_nuclearindustry_satellites";

    /** Why a body left the registry. */
    public enum Removal { DEORBITED, DECAYED, DESTROYED }

    /**
     * Insertion-ordered, so sync payloads, saves and the lists returned below keep the order in
     * which bodies were added.
     */
    private final Map<UUID, Satellite> satellites = new LinkedHashMap<>();

    /** Which codes have worked out each body's identity: uuid -> codes. */
    private final Map<UUID, Set<String>> catalogued = new LinkedHashMap<>();

    /**
     * Starts at 1 and is never reset or lowered, so a designator handed out once is never handed
     * out again, even after that body leaves.
     */
    private int nextNumber = 1;

    /** Seconds ticked since this tracker was loaded; paces lazy saves and syncs. */
    private int seconds;

    public static SatelliteTracker get(ServerLevel level) {
        // Creates an empty tracker on first use; the tick hook only ever uses getIfPresent, so
        // decay and cataloguing do not begin in a level until something has called this.
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(SatelliteTracker::new, SatelliteTracker::load, null), NAME);
    }

    /** The tracker only if this level already has one. */
    @Nullable
    public static SatelliteTracker getIfPresent(ServerLevel level) {
        return level.getDataStorage().get(new Factory<>(SatelliteTracker::new, SatelliteTracker::load, null), NAME);
    }

    // Wiring -----------------------------------------------------

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        SatelliteTracker tracker = getIfPresent(level);
        if (tracker == null) return;
        // Only every 20th game tick does work, so tick() runs once per second of game time and its
        // counters count seconds.
        if (level.getGameTime() % 20 != 0) return;

        tracker.tick(level);
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncPlayer(player);
    }

    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncPlayer(player);
    }

    /** A respawn can land in another dimension without a dimension change event. */
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncPlayer(player);
    }

    private static void syncPlayer(ServerPlayer player) {
        SatelliteTracker tracker = getIfPresent(player.serverLevel());
        // A level with no tracker still gets a send with an empty list, so the client drops the
        // previous dimension's satellites instead of keeping them.
        OrbitSyncPayload.send(player, tracker == null ? List.of() : List.copyOf(tracker.all()));
    }

    // Registry ---------------------------------------------------

    public Collection<Satellite> all() {
        // A read-only live view; callers that keep it past a removal see the change, and must not
        // iterate it while calling add or remove.
        return Collections.unmodifiableCollection(satellites.values());
    }

    public @Nullable Satellite get(UUID id) {
        return satellites.get(id);
    }

    public List<Satellite> ofCode(String code) {
        return satellites.values().stream().filter(s -> s.code().equals(code)).toList();
    }

    public int count(String code) {
        return (int) satellites.values().stream().filter(s -> s.code().equals(code)).count();
    }

    /**
     * The bodies a code knows: its own first, then whatever it has since
     * catalogued from others.
     */
    public List<Satellite> knownTo(String code) {
        // The code's own bodies come first, then catalogued ones in registry order; each body
        // appears at most once because catalogue never records a code against its own body.
        List<Satellite> own = new ArrayList<>(ofCode(code));
        for (Satellite s : satellites.values()) {
            if (!s.code().equals(code) && known(s.id(), code)) own.add(s);
        }
        return own;
    }

    /** True if the body belongs to this code or the code has catalogued it. */
    public boolean known(UUID id, String code) {
        Satellite s = satellites.get(id);
        return s != null && (s.code().equals(code) || catalogued.getOrDefault(id, Set.of()).contains(code));
    }

    /**
     * Put a body on a code's table. Returns true only when it was not there
     * before; a code's own bodies are never catalogued.
     */
    public boolean catalogue(UUID id, String code) {
        Satellite s = satellites.get(id);
        if (s == null || s.code().equals(code)) return false;
        // A set per body, so cataloguing the same code twice returns false and does not mark the
        // data dirty.
        boolean added = catalogued.computeIfAbsent(id, k -> new java.util.HashSet<>()).add(code);
        if (added) setDirty();
        return added;
    }

    /**
     * Name a new body: {@code EW-1}, {@code CM-2}, …
     *
     * <p>Numbers come off one counter that never reuses, shared between kinds,
     * so {@code CM-3} can never exist while {@code EW-3} does.</p>
     */
    public String designate(SatelliteKind kind) {
        // Every kind other than EARLY_WARNING is given the CM- prefix.
        String prefix = kind == SatelliteKind.EARLY_WARNING ? "EW-" : "CM-";
        setDirty();
        // Post-increment: the first call yields 1 and leaves the counter at 2.
        return prefix + (nextNumber++);
    }

    public void add(ServerLevel level, Satellite satellite) {
        // A body with an id already present replaces it in place, keeping its original position in
        // the order.
        satellites.put(satellite.id(), satellite);
        setDirty();
        sync(level);
    }

    /** {@code true} if there was something to remove. */
    public boolean remove(ServerLevel level, UUID id, @SuppressWarnings("unused") Removal why) {
        Satellite gone = satellites.remove(id);
        // Catalogue entries are dropped even when the id was not registered, so no stray entry can
        // outlive its body.
        catalogued.remove(id);
        if (gone == null) return false;

        setDirty();
        sync(level);
        return true;
    }

    /**
     * Replace one body that is already registered, without marking the data
     * dirty right away; the tick saves the change lazily.
     */
    void update(Satellite satellite) {
        // Bodies removed earlier in the same pass are not brought back by a late update.
        if (satellites.containsKey(satellite.id())) {
            satellites.put(satellite.id(), satellite);
            unsavedDecay = true;
        }
    }

    /** Altitude drops are small and frequent, so they save lazily. */
    private boolean unsavedDecay;

    /** The game writes only dirty data, a stopping server too, so decay not yet marked counts. */
    @Override
    public boolean isDirty() {
        return super.isDirty() || unsavedDecay;
    }

    // Tick -------------------------------------------------------

    public void tick(ServerLevel level) {
        seconds++;
        long now = level.getGameTime();

        applyDecay(level, now);
        applyCatalogues(level, now);

        // Decay changes are marked dirty at most once every 30 seconds, so up to that much decay
        // can be lost if the server stops without saving.
        if (unsavedDecay && seconds % 30 == 0) {
            setDirty();
            unsavedDecay = false;
        }
        // Clamped to at least 1 so a zero or negative configured interval syncs every second
        // rather than dividing by zero.
        if (seconds % Math.max(1, OrbitConfig.syncSeconds) == 0) sync(level);
    }

    /**
     * Lower every non-geostationary orbit by one second's decay and remove the
     * bodies that fall below the minimum altitude.
     */
    private void applyDecay(ServerLevel level, long now) {
        // The config gives decay per Minecraft day of 24000 ticks; one call covers 20 ticks. For
        // example 120 per day gives 120 × 20 / 24000 = 0.1 per second.
        double dropPerSecond = OrbitConfig.leoDecayPerDay * 20.0 / 24000.0;

        // Iterates a copy because remove() changes the map during the loop.
        for (Satellite satellite : List.copyOf(satellites.values())) {
            Orbit orbit = satellite.orbit();
            if (orbit.geostationary()) continue;

            Satellite lower = satellite.withOrbit(orbit.withAltitude(orbit.altitude() - dropPerSecond));
            // A body decays out as soon as one more second of decay would take it below the
            // minimum; the reentry effect uses that lowered orbit.
            if (lower.orbit().altitude() < OrbitConfig.leoMinAltitude) {
                remove(level, satellite.id(), Removal.DECAYED);
                FlightFxBroadcaster.event(level, satellite.id(), FlightFxEvent.SATELLITE_REENTRY, 0, Flight.vec(lower.orbit().position(now)), Flight.vec(lower.orbit().velocity(now)));
            } else if (dropPerSecond > 0) {
                update(lower);
            }
        }
    }

    /**
     * Every operational radar with a complete link code catalogues, for its code,
     * each satellite it detects.
     */
    private void applyCatalogues(ServerLevel level, long now) {
        double earthRadius = MissileConfig.radarEarthRadius;

        for (RadarBlockEntity radar : RadarNetwork.radars(level)) {
            if (!radar.operational() || !LinkCode.complete(radar.code())) continue;

            // Reach is scaled by the quarter power of the midcourse signature;
            // a radar without a reach limit sees every satellite.
            double gathered = radar.reach();
            // A reach of zero or less means unlimited; otherwise, for example, reach 1000 and
            // signature 16 give 1000 × 16^0.25 = 2000.
            double reach = gathered <= 0.0 ? Double.POSITIVE_INFINITY : gathered * Math.pow(RadarModel.signature(MissileFlight.Phase.MIDCOURSE), 0.25);

            for (Satellite satellite : satellites.values()) {
                // Bodies already owned by or catalogued for this code are skipped, so the
                // detection test runs only for unknown ones.
                if (known(satellite.id(), radar.code())) continue;

                if (RadarModel.detects(radar.antenna(), satellite.orbit().position(now), reach, earthRadius)) {
                    catalogue(satellite.id(), radar.code());
                }
            }
        }
    }

    public void sync(ServerLevel level) {
        OrbitSyncPayload.send(level, List.copyOf(satellites.values()));
    }

    // Persistence ------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Satellite s : satellites.values()) {
            CompoundTag entry = s.save();
            ListTag codes = new ListTag();
            // Catalogue codes are stored inside each body's entry, so a saved entry always travels
            // with its body.
            catalogued.getOrDefault(s.id(), Set.of()).forEach(c -> codes.add(StringTag.valueOf(c)));
            entry.put("Catalogued", codes);
            list.add(entry);
        }

        tag.put("Satellites", list);
        tag.putInt("NextNumber", nextNumber);
        return tag;
    }

    public static SatelliteTracker load(CompoundTag tag, HolderLookup.Provider registries) {
        SatelliteTracker tracker = new SatelliteTracker();

        // Type 10 selects compound entries and type 8 below selects strings; entries of other
        // types are not returned by getList.
        for (net.minecraft.nbt.Tag t : tag.getList("Satellites", 10)) {
            CompoundTag entry = (CompoundTag) t;
            Satellite s = Satellite.load(entry);
            tracker.satellites.put(s.id(), s);

            Set<String> codes = new java.util.HashSet<>();
            for (net.minecraft.nbt.Tag code : entry.getList("Catalogued", 8)) codes.add(code.getAsString());
            // Bodies with no catalogue codes get no map entry, matching what catalogue creates on
            // demand.
            if (!codes.isEmpty()) tracker.catalogued.put(s.id(), codes);
        }

        // Missing or non-positive saved values fall back to 1.
        tracker.nextNumber = Math.max(1, tag.getInt("NextNumber"));
        return tracker;
    }
}
