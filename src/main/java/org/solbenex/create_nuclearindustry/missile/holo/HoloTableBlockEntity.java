package org.solbenex.create_nuclearindustry.missile.holo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.missile.LaunchRules;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseCommand;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseSettings;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorShooter;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteServices;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;
import org.solbenex.create_nuclearindustry.missile.radar.RadarTrack;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainViewer;

/**
 * The holographic table's block entity. It links radars, silos, interceptor
 * batteries and ground stations, and projects what they report to the
 * players standing around it.
 */
public class HoloTableBlockEntity extends BlockEntity implements TacticalDevice,
        TerrainViewer {

    /** Radars one table may link. */
    public static final int MAX_RADARS = 4;

    /** A table may line up this many silos. */
    public static final int MAX_SILOS = 16;

    /**
     * Interceptor batteries one table may link.
     */
    public static final int MAX_BATTERIES = 8;

    /**
     * Ground stations one table may link.
     */
    public static final int MAX_STATIONS = 2;

    /** How far, in blocks, players receive the table's picture. */
    public static final double SIGHT = 32.0;

    /** How close, in blocks, a player must stand to operate the table. */
    public static final double REACH = 8.0;

    /** Half-width in blocks of the area the table can show around a centre. */
    public static final int VIEW = 16384;

    /** Pick tolerance, in table-local units, for clicks on dots and marks. */
    public static final double PICK = 0.09;

    /** Ticks an unconfirmed mark stays open. */
    public static final int MARK_TICKS = 100;

    /**
     * Linked radars, whose tracks and coverage the table shows.
     */
    private final List<GlobalPos> radars = new ArrayList<>();

    /** Silo controllers this table operates. */
    private final List<GlobalPos> silos = new ArrayList<>();

    /**
     * Linked interceptor batteries, used as shooters.
     */
    private final List<GlobalPos> batteries = new ArrayList<>();

    /** Ground stations; the first operational one supplies the network code. */
    private final List<GlobalPos> stations = new ArrayList<>();

    /**
     * Automatic defense and zone settings; saved and synced.
     */
    private DefenseSettings defense;

    /** Index of the silo this table aims - synced, so the panel shows it. */
    private byte selectedSilo;

    /**
     * Server ticks since load, spacing out auto-engagement and broadcasts; not saved.
     */
    private int counter;

    /** 0 = auto-scaled to the farthest contact, 1+ = a fixed step of {@link HoloView#VIEWS}. */
    private byte zoom;

    /** The pinned track, chosen by clicking its dot. Not saved. */
    @Nullable
    private UUID selected;

    /** The open mark. {@code at} is the game time it was dropped. */
    @Nullable
    private HoloTracksPayload.Mark mark;

    // --- The outcome of the last click on the glass, in memory only ---

    @Nullable
    private Designation lastDesignation;

    /**
     * World x of the last mark or confirmation; in memory only.
     */
    private int lastX;

    private int lastZ;

    public HoloTableBlockEntity(BlockPos pos, BlockState state) {
        super(HoloRegistry.ENTITY.get(), pos, state);
        defense = DefenseSettings.defaults(pos);
    }

    public List<GlobalPos> radars() {
        return Collections.unmodifiableList(radars);
    }

    public List<GlobalPos> silos() {
        return Collections.unmodifiableList(silos);
    }

    public List<GlobalPos> batteries() {
        return Collections.unmodifiableList(batteries);
    }

    public List<GlobalPos> stations() {
        return Collections.unmodifiableList(stations);
    }

    @Nullable
    private GroundStationBlockEntity station(GlobalPos pos) {
        // Resolves only when this level is the link's dimension and the chunk is loaded, so
        // nothing is loaded as a side effect.
        return level != null && level.dimension().equals(pos.dimension())
                && level.isLoaded(pos.pos())
                && level.getBlockEntity(pos.pos()) instanceof GroundStationBlockEntity station
                ? station : null;
    }

    /** This table's current network code - the first operational linked station's code. */
    public String network() {
        for (GlobalPos pos : stations) {
            GroundStationBlockEntity station = station(pos);
            if (station != null && station.operational()
                    && LinkCode.complete(station.code())) {
                return station.code();
            }
        }
        // No operational station with a complete code means no network.
        return "";
    }

    /**
     * Whether {@code pos} is within {@link MissileConfig#tacticalLinkRange} of
     * this table, or relayed by a satellite on its network. Positions on ships
     * are mapped to world coordinates first.
     */
    public boolean inLinkRange(BlockPos pos) {
        if (level == null) {
            return false;
        }
        // Direct range, with ship blocks measured in world space.
        if (ShipSpace.closerThan(level, worldPosition, pos,
                MissileConfig.tacticalLinkRange)) {
            return true;
        }
        if (level instanceof ServerLevel server) {
            BlockPos a = ShipSpace.worldBlock(level, worldPosition);
            BlockPos b = ShipSpace.worldBlock(level, pos);
            // Past direct range, a relay goes through satellites on the current network, so it
            // needs a linked operational station.
            return SatelliteServices.relays(server, network(), a.getX(), a.getZ(),
                    b.getX(), b.getZ());
        }
        return false;
    }

    /** Stamps the current network onto each linked silo controller. */
    private void updateNetworks() {
        String network = network();
        for (GlobalPos pos : silos) {
            SiloControllerEntity silo = siloEntity(pos);
            if (silo != null) {
                silo.setNetwork(network);
            }
        }
    }

    /** The table's defense settings. */
    public DefenseSettings defense() {
        return defense;
    }

    /** Replaces the defense settings and syncs them. */
    public void setDefense(DefenseSettings settings) {
        this.defense = settings;
        changed();
    }

    /** Index into {@link #silos} of the silo this table aims. */
    public byte selectedSilo() {
        return selectedSilo;
    }

    /** The silo this table aims, if linked. */
    @Nullable
    public GlobalPos silo() {
        // Also covers the empty list: index 0 with no silos gives null.
        return selectedSilo >= 0 && selectedSilo < silos.size()
                ? silos.get(selectedSilo) : null;
    }

    /**
     * Aims this table at one of its linked silos. Selecting a silo clears any
     * open mark.
     */
    public boolean selectSilo(BlockPos pos) {
        if (level == null) {
            return false;
        }
        int index = silos.indexOf(GlobalPos.of(level.dimension(), pos));
        if (index < 0) {
            return false;
        }
        // Fits in a byte because MAX_SILOS is 16.
        this.selectedSilo = (byte) index;
        // An open mark belonged to the previous silo's aim.
        this.mark = null;
        changed();
        return true;
    }

    @Override
    public boolean isValidBlockState(BlockState state) {
        // Only the centre part carries the block entity.
        return super.isValidBlockState(state)
                && state.getValue(HoloTableBlock.PART) == HoloPart.CENTER;
    }

    // --- Server-side index of the loaded tables per level, weakly held ---------

    private static final Map<Level, Set<HoloTableBlockEntity>> LOADED = new WeakHashMap<>();

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            // Weak keys and a weak set so unloaded levels and tables can be collected even when
            // setRemoved is skipped.
            LOADED.computeIfAbsent(level, l -> Collections.newSetFromMap(new WeakHashMap<>()))
                    .add(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null) {
            Set<HoloTableBlockEntity> tables = LOADED.get(level);
            if (tables != null) {
                tables.remove(this);
            }
        }
    }

    /** A copy of the level's loaded tables. */
    public static List<HoloTableBlockEntity> loaded(Level level) {
        Set<HoloTableBlockEntity> tables = LOADED.get(level);
        // A copy, so callers may iterate while tables load or unload.
        return tables == null ? List.of() : new ArrayList<>(tables);
    }

    // --- Link UI ------------------------------------------------------------

    /** The selected silo, else the first radar, battery or station. */
    @Nullable
    public GlobalPos getTarget() {
        return silo() != null ? silo()
                : !radars.isEmpty() ? radars.getFirst()
                : !batteries.isEmpty() ? batteries.getFirst()
                : stations.isEmpty() ? null
                : stations.getFirst();
    }

    /** Link-wand interface: toggles this target; null clears every link. */
    public void setTarget(@Nullable GlobalPos target) {
        if (target == null) {
            clearLinks();
        } else {
            toggleLink(target);
        }
    }

    @Override
    public Result toggleLink(GlobalPos target) {
        // Linking something already linked unlinks it.
        if (links().contains(target)) {
            unlink(target);
            return Result.REMOVED;
        }
        // Range is checked before loading, so a far unloaded block reports OUT_OF_RANGE rather
        // than UNSUPPORTED.
        if (level == null || !level.dimension().equals(target.dimension())
                || !inLinkRange(target.pos())) {
            return Result.OUT_OF_RANGE;
        }
        if (!level.isLoaded(target.pos())) {
            return Result.UNSUPPORTED;
        }
        BlockEntity at = level.getBlockEntity(target.pos());
        List<GlobalPos> list;
        int max;
        if (at instanceof RadarBlockEntity) {
            list = radars; max = MAX_RADARS;
        } else if (at instanceof SiloControllerEntity) {
            list = silos; max = MAX_SILOS;
        } else if (at instanceof GroundStationBlockEntity) {
            list = stations; max = MAX_STATIONS;
        } else if (at instanceof InterceptorBatteryEntity) {
            list = batteries; max = MAX_BATTERIES;
        } else {
            return Result.UNSUPPORTED;
        }
        if (list.size() >= max) {
            return Result.FULL;
        }
        list.add(target);
        changed();
        return Result.ADDED;
    }

    @Override
    public boolean unlink(GlobalPos target) {
        GlobalPos selected = silo();
        // A silo let go leaves the table's network, as it does when the table has none.
        SiloControllerEntity freed = silos.contains(target) ? siloEntity(target) : null;
        // Non-short-circuit | so the target is removed from every list it appears in, not just the
        // first.
        boolean removed = radars.remove(target)
                | silos.remove(target)
                | batteries.remove(target)
                | stations.remove(target);
        if (removed) {
            if (freed != null) freed.setNetwork("");
            // Re-finds the previously aimed silo by position, because removing an earlier entry
            // shifts indices; if it was the one removed, indexOf gives -1 and the max turns it
            // into 0.
            selectedSilo = (byte) Math.max(0,
                    selected == null ? 0 : silos.indexOf(selected));
            mark = null;
            changed();
        }
        return removed;
    }

    @Override
    public void clearLinks() {
        // The silos let go leave the table's network, as they do when the table has none.
        for (GlobalPos link : silos) {
            SiloControllerEntity silo = siloEntity(link);
            if (silo != null) silo.setNetwork("");
        }
        radars.clear();
        silos.clear();
        batteries.clear();
        stations.clear();
        selectedSilo = 0;
        mark = null;
        changed();
    }

    @Override
    public List<GlobalPos> links() {
        List<GlobalPos> all = new ArrayList<>(radars);
        all.addAll(silos);
        all.addAll(batteries);
        all.addAll(stations);
        return List.copyOf(all);
    }

    /** Links a silo without range or type checks; null clears all silos. */
    public void linkSiloUnchecked(@Nullable GlobalPos silo) {
        if (silo == null) {
            silos.clear();
            // Index back to 0 since the silo list is empty.
            selectedSilo = 0;
        } else if (!silos.contains(silo) && silos.size() < MAX_SILOS) {
            silos.add(silo);
        }
        changed();
    }

    private void changed() {
        setChanged();
        if (level != null) {
            // Flag 3 notifies neighbours and resends the block to clients, which get the update
            // packet below.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    // --- Terrain --------------------------------------------------------------

    @Override
    public boolean showsTerrainTo(ServerPlayer player) {
        // Only an intact table draws the map.
        return near(player) && HoloTable.intact(player.level(), worldPosition);
    }

    // --- Tracking ----------------------------------------------------------------

    public boolean near(Player player) {
        return player.level() == level
                && player.distanceToSqr(worldPosition.getCenter()) <= REACH * REACH;
    }

    void serverTick() {
        if (!(level instanceof ServerLevel server)) return;
        counter++;
        // Math.max guards against a configured interval of 0 or less, which would otherwise divide
        // by zero.
        if (defense.auto() && counter % Math.max(1, DefenseConfig.autoIntervalTicks) == 0
                && HoloTable.intact(level, worldPosition)) {
            // Without a zone of its own, the table defends 2000 blocks around itself.
            DefenseSettings settings = defense.zoneRadius() == 0
                    ? defense.withZone(worldPosition.getX(), worldPosition.getZ(), 2000) : defense;
            DefenseCommand.autoEngage(server, tracks(), shooters(-1), settings, this::own,
                    EngagementSource.AUTO_TABLE);
        }
        // Network stamping and the picture run every 10 ticks, half a second; auto-engagement
        // above keeps its own interval.
        if (counter % 10 != 0) return;
        updateNetworks();
        // Every 10 ticks, to the players within 32 blocks.
        List<ServerPlayer> watching = new ArrayList<>();
        for (ServerPlayer player : server.players()) {
            // Same 32-block radius as SIGHT, compared squared to avoid a square root.
            if (player.distanceToSqr(worldPosition.getCenter()) <= 32.0 * 32.0) {
                watching.add(player);
            }
        }
        // The picture is only built when someone is watching, since building it touches every
        // linked post.
        if (!watching.isEmpty() && HoloTable.intact(level, worldPosition)) {
            HoloTracksPayload picture = picture();
            for (ServerPlayer player : watching) {
                PacketDistributor.sendToPlayer(player, picture);
            }
        }
    }

    /** Pushes the table's current picture now, without auto-engaging. */
    private void broadcast() {
        if (level instanceof ServerLevel server) {
            HoloTracksPayload picture = picture();
            for (ServerPlayer player : server.players()) {
                if (player.distanceToSqr(worldPosition.getCenter()) <= 32.0 * 32.0) {
                    PacketDistributor.sendToPlayer(player, picture);
                }
            }
        }
    }

    /** First open: the current picture delivers immediately. Server only. */
    public void syncTo(Player player) {
        if (player instanceof ServerPlayer server) {
            PacketDistributor.sendToPlayer(server, picture());
        }
    }

    // --- Readers ----------------------------------------------------------------

    @Nullable
    private RadarBlockEntity radar(GlobalPos pos) {
        return level != null && level.dimension().equals(pos.dimension())
                && level.isLoaded(pos.pos())
                && level.getBlockEntity(pos.pos()) instanceof RadarBlockEntity radar
                ? radar : null;
    }

    @Nullable
    public SiloControllerEntity siloEntity() {
        return siloEntity(silo());
    }

    @Nullable
    private SiloControllerEntity siloEntity(@Nullable GlobalPos pos) {
        return pos != null && level != null && level.dimension().equals(pos.dimension())
                && level.isLoaded(pos.pos())
                && level.getBlockEntity(pos.pos()) instanceof SiloControllerEntity silo
                ? silo : null;
    }

    @Nullable
    private InterceptorBatteryEntity battery(GlobalPos pos) {
        return level != null && level.dimension().equals(pos.dimension())
                && level.isLoaded(pos.pos())
                && level.getBlockEntity(pos.pos()) instanceof InterceptorBatteryEntity battery
                ? battery : null;
    }

    // --- Tracking --------------------------------------------------------------

    /**
     * Everything this table can see: the union of its linked radars'
     * tracks and its network's tracks, first sighting wins on the id,
     * capped at 32.
     */
    public List<RadarTrack> tracks() {
        var tracks = new java.util.LinkedHashMap<java.util.UUID, RadarTrack>();
        for (GlobalPos link : radars) {
            RadarBlockEntity radar = radar(link);
            if (radar != null) {
                for (RadarTrack track : radar.tracks()) {
                    // Once 32 ids are held, tracks with new ids are skipped; a known id still
                    // passes but putIfAbsent keeps the first sighting.
                    if (tracks.size() < 32
                            || tracks.containsKey(track.id())) {
                        tracks.putIfAbsent(track.id(), track);
                    }
                }
            }
        }
        if (level instanceof ServerLevel server) {
            // Tracks shared over this table's network.
            for (RadarTrack track : RadarNetwork.networkTracks(server, network(),
                    worldPosition)) {
                if (tracks.size() < 32) {
                    tracks.putIfAbsent(track.id(), track);
                }
            }
        }
        return List.copyOf(tracks.values());
    }

    /**
     * Shooters by slot - batteries {@code i}, silos {@code 100 + i},
     * {@code -1} all - in table order.
     */
    public List<InterceptorShooter> shooters(int choice) {
        List<InterceptorShooter> result = new ArrayList<>();
        for (int i = 0; i < batteries.size(); i++) {
            InterceptorBatteryEntity battery = battery(batteries.get(i));
            // battery(...) resolves only loaded entities in this dimension, so unloaded links are
            // left out while slot numbers keep counting.
            if ((choice == -1 || choice == i) && battery != null) {
                result.add(battery);
            }
        }
        for (int i = 0; i < silos.size(); i++) {
            SiloControllerEntity silo = siloEntity(silos.get(i));
            // Silos appear as shooters only in interceptor mode; their slot is offset by 100 so it
            // cannot clash with a battery index.
            if ((choice == -1 || choice == 100 + i) && silo != null
                    && silo.interceptorMode()) {
                result.add(silo);
            }
        }
        return result;
    }

    /**
     * Whether {@code flight} left one of this table's silos or belongs to the
     * owner or operator of a linked launcher.
     */
    public boolean own(Flight flight) {
        for (GlobalPos link : batteries) {
            InterceptorBatteryEntity battery = battery(link);
            if (battery != null && battery.owner() != null
                    && battery.owner().equals(flight.owner())) {
                return true;
            }
        }
        for (GlobalPos link : silos) {
            SiloControllerEntity silo = siloEntity(link);
            if (silo != null
                    && (silo.floor().above().equals(flight.origin())
                    || (silo.operator() != null
                    && silo.operator().equals(flight.owner())))) {
                return true;
            }
        }
        return false;
    }

    /** Whether {@code flight} is an interceptor one of this table's posts launched. */
    public boolean ownInterceptor(Flight flight) {
        if (flight.kind() != Flight.Kind.INTERCEPTOR || flight.intercept() == null
                || level == null) {
            return false;
        }
        BlockPos launcher = flight.intercept().launcher();
        if (launcher == null) {
            return false;
        }
        GlobalPos link = GlobalPos.of(level.dimension(), launcher);
        return batteries.contains(link) || silos.contains(link);
    }

    /**
     * HOLD FIRE: turns automatic defense off, drops the orders queued on this table's batteries
     * and the countdowns its silos run at a known track or flight, and releases the engagement
     * reservations of this table's launchers against every known track and flight.
     */
    public void cease() {
        setDefense(defense.withAuto(false));
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // A released claim whose order stayed queued would still fire while the board counts the
        // missile unengaged, so the next order at it would fly a second round.
        for (GlobalPos link : batteries) {
            InterceptorBatteryEntity battery = battery(link);
            if (battery != null) battery.dropOrders();
        }
        Set<UUID> targets = new HashSet<>();
        tracks().forEach(track -> targets.add(track.id()));
        for (Flight flight : FlightTracker.get(server).flights()) {
            targets.add(flight.id());
        }
        // A silo still counting down at one of them would fly its round after its claim is freed
        // too.
        for (GlobalPos link : silos) {
            SiloControllerEntity silo = siloEntity(link);
            if (silo != null && targets.contains(silo.pendingTarget())) silo.standDown();
        }
        List<GlobalPos> launchers = new ArrayList<>(batteries);
        launchers.addAll(silos);
        for (UUID target : targets) {
            for (GlobalPos launcher : launchers) {
                // EngagementBoard keys launchers by BlockPos in this server, so launchers in other
                // dimensions are skipped.
                if (launcher.dimension().equals(level.dimension())) {
                    // The reservation count is read afresh for each launcher, and release is
                    // called that many times for this launcher.
                    int count = EngagementBoard.reserved(server, target);
                    for (int i = 0; i < count; i++) {
                        EngagementBoard.release(server, target, launcher.pos());
                    }
                }
            }
        }
    }

    // --- The picture ----------------------------------------------------------------

    /** The wire form: what the table shows, built on the server. */
    public HoloTracksPayload picture() {
        updateNetworks();
        // Everything in the scene is relative to the block centre.
        double cx = worldPosition.getX() + 0.5, cz = worldPosition.getZ() + 0.5;
        // This dimension's missiles by launch position: a missile that left
        // one of the linked silos is this table's own.
        Map<BlockPos, UUID> origins = new LinkedHashMap<>();
        FlightTracker tracker = level instanceof ServerLevel server
                ? FlightTracker.getIfPresent(server) : null;
        if (tracker != null) {
            for (Flight flight : tracker.flights()) {
                if (flight.kind() == Flight.Kind.MISSILE) {
                    // When two flights share an origin, the later one in iteration order
                    // overwrites the earlier.
                    origins.put(flight.origin(), flight.id());
                }
            }
        }
        Set<UUID> own = new HashSet<>();
        for (GlobalPos pos : silos) {
            SiloControllerEntity silo = siloEntity(pos);
            // A missile's origin is the block above its silo's floor; that is how a flight is
            // matched back to its silo.
            if (silo != null && origins.containsKey(silo.floor().above())) {
                own.add(origins.get(silo.floor().above()));
            }
        }
        // Flights launched by this table's posts or their owners are its own too.
        if (tracker != null) {
            for (Flight flight : tracker.flights()) {
                if (own(flight)) {
                    own.add(flight.id());
                }
            }
        }
        long now = level == null ? 0 : level.getGameTime();
        // Tracks first, radar by radar, capped at 32 - a radar still shows its
        // position and reach once the picture is full.
        Map<UUID, HoloTracksPayload.Track> tracks = new LinkedHashMap<>();
        List<HoloTracksPayload.Radar> radarInfo = new ArrayList<>();
        for (GlobalPos pos : radars) {
            RadarBlockEntity radar = radar(pos);
            if (radar == null) {
                // An unloaded radar still reports its linked position with zero reach and no
                // status, so the panel keeps showing it.
                radarInfo.add(new HoloTracksPayload.Radar(
                        pos.pos().getX() - worldPosition.getX(), pos.pos().getY(),
                        pos.pos().getZ() - worldPosition.getZ(), 0f, false, ""));
                continue;
            }
            BlockPos at = radar.getBlockPos();
            radarInfo.add(new HoloTracksPayload.Radar(
                    at.getX() - worldPosition.getX(), at.getY(),
                    at.getZ() - worldPosition.getZ(), (float) radar.reach(),
                    radar.status() == 1,
                    radar.code()));
            for (RadarTrack track : radar.tracks()) {
                // A track another radar already reported is only upgraded to a
                // threat, never demoted.
                boolean threat = radar.threats().contains(track);
                HoloTracksPayload.Track old = tracks.get(track.id());
                if (old != null) {
                    // Replacing the entry keeps its place in the LinkedHashMap, so ordering is by
                    // first sighting.
                    if (threat && !old.threat()) {
                        tracks.put(track.id(), track(track, true, own.contains(track.id()), cx, cz, now));
                    }
                    continue;
                }
                // A full picture takes no new track, but reported ones are still upgraded.
                if (tracks.size() >= 32) {
                    continue;
                }
                tracks.put(track.id(), track(track, threat, own.contains(track.id()), cx, cz, now));
            }
        }
        // The remaining pooled and network tracks, judged against the defense zone.
        for (RadarTrack t : tracks()) {
            if (tracks.size() < 32) {
                tracks.putIfAbsent(t.id(),
                        track(t, t.threatens(defense.zoneX(), defense.zoneZ(),
                                defense.zoneRadius()), own.contains(t.id()), cx, cz, now));
            }
        }
        // Every linked silo; unloaded ones report their link position only.
        List<HoloTracksPayload.Silo> siloInfo = new ArrayList<>();
        for (int i = 0; i < silos.size(); i++) {
            GlobalPos link = silos.get(i);
            SiloControllerEntity controller = siloEntity(link);
            // Loaded silos report their floor, unloaded ones the linked controller position.
            BlockPos at = controller == null ? link.pos() : controller.floor();
            BlockPos target = controller == null ? null : controller.target();
            String error = controller == null ? "unloaded" : controller.error();
            siloInfo.add(new HoloTracksPayload.Silo((byte) i, controller != null,
                    at.getX() - worldPosition.getX(), at.getZ() - worldPosition.getZ(),
                    controller == null ? 0f : (float) controller.reach(),
                    controller == null ? 0f : (float) controller.cep(),
                    controller == null ? 0 : (byte) controller.state().ordinal(),
                    target != null,
                    target == null ? 0 : target.getX() - worldPosition.getX(),
                    target == null ? 0 : target.getZ() - worldPosition.getZ(),
                    error.substring(0, Math.min(32, error.length())),
                    controller == null ? -1 : controller.countdown(),
                    controller == null ? 0 : controller.launchDelay(),
                    controller == null ? 0F : (float) (controller.flightTicks() / 20.0),
                    controller == null ? null : origins.get(controller.floor().above())));
        }
        List<HoloTracksPayload.Shooter> shooterInfo = new ArrayList<>();
        for (int i = 0; i < batteries.size(); i++) {
            GlobalPos link = batteries.get(i);
            InterceptorBatteryEntity b = battery(link);
            // The payload index is the list position, so shooter indices run 0,1,2,... across
            // batteries then silos.
            shooterInfo.add(new HoloTracksPayload.Shooter((byte) shooterInfo.size(),
                    (byte) ShooterType.BATTERY.ordinal(), (byte) i, b != null,
                    link.pos().getX() - worldPosition.getX(),
                    link.pos().getZ() - worldPosition.getZ(),
                    (byte) (b == null ? 0 : b.status().ordinal()),
                    (byte) (b == null ? 0 : b.readyRounds()),
                    (byte) 4,
                    b == null ? 0f : (float) b.envelope(MissileConfig.flightParams()).maxRange(),
                    b == null ? 0f : b.yaw(1f),
                    b == null ? 0f : b.pitch(1f),
                    b != null && b.settings().auto()));
        }
        // Batteries are capped at MAX_BATTERIES (8); silos fill up the rest, to 24 shooters at
        // most.
        for (int i = 0; i < silos.size() && shooterInfo.size() < 24; i++) {
            SiloControllerEntity silo = siloEntity(silos.get(i));
            if (silo != null && silo.interceptorMode()) {
                shooterInfo.add(new HoloTracksPayload.Shooter((byte) shooterInfo.size(),
                        (byte) ShooterType.SILO.ordinal(), (byte) i, true,
                        silo.floor().getX() - worldPosition.getX(),
                        silo.floor().getZ() - worldPosition.getZ(),
                        (byte) silo.state().ordinal(),
                        (byte) silo.readyRounds(), (byte) 1,
                        (float) silo.envelope(MissileConfig.flightParams()).maxRange(),
                        0F, 90F, defense.auto()));
            }
        }
        // Interceptors flying at a shown track or launched from this table's
        // own posts, capped at 32.
        List<HoloTracksPayload.Intercept> interceptInfo = new ArrayList<>();
        if (tracker != null) {
            for (Flight flight : tracker.interceptors()) {
                Flight.Intercept intercept = flight.intercept();
                // Kept only if it flies at a track in this picture or came from one of this
                // table's launchers.
                if (intercept == null || (!tracks.containsKey(intercept.target())
                        && !ownInterceptor(flight))) {
                    continue;
                }
                if (interceptInfo.size() >= 32) {
                    break;
                }
                V3 at = flight.flight().position();
                V3 velocity = flight.flight().velocity();
                V3 point = intercept.point();
                interceptInfo.add(new HoloTracksPayload.Intercept(flight.id(),
                        intercept.target(),
                        (float) (at.x() - cx), (float) at.y(), (float) (at.z() - cz),
                        (float) velocity.x(), (float) velocity.y(), (float) velocity.z(),
                        (float) (point.x() - cx), (float) point.y(), (float) (point.z() - cz),
                        intercept.arrivalTick() - flight.flight().tick(),
                        (float) intercept.pk()));
            }
        }
        HoloTracksPayload.Defense defenseInfo = new HoloTracksPayload.Defense(defense.auto(),
                (byte) defense.doctrine().ordinal(),
                defense.zoneX() - worldPosition.getX(), defense.zoneZ() - worldPosition.getZ(),
                defense.zoneRadius());
        // A pin whose track is gone is dropped; a stale mark expires.
        List<HoloTracksPayload.Track> list = List.copyOf(tracks.values());
        HoloTracksPayload.Track pinned = null;
        for (HoloTracksPayload.Track track : list) {
            if (track.id().equals(selected)) pinned = track;
        }
        if (pinned == null) selected = null;
        // now < at also clears a mark whose time lies in the future, for instance after the game
        // clock was set back.
        if (mark != null && (now - mark.at() > MARK_TICKS || now < mark.at())) mark = null;
        // Zoom 0 picks the view from the farthest contact; otherwise a fixed step.
        HoloTracksPayload draft = new HoloTracksPayload(worldPosition, now,
                (float) MissileConfig.gravity, list, radarInfo, siloInfo,
                HoloTracksPayload.Board.EMPTY);
        int view = zoom > 0 && zoom <= HoloView.VIEWS.length
                ? HoloView.VIEWS[zoom - 1]
                : HoloView.pick(draft.farthest());
        // A pinned track near the edge shifts the view, in eighths of it,
        // to keep the track on the table.
        double ox = 0, oz = 0;
        if (pinned != null
                && (Math.abs(pinned.x()) > view * 0.45
                || Math.abs(pinned.z()) > view * 0.45)) {
            double step = view / 8.0;
            ox = Math.round(pinned.x() / step) * step;
            oz = Math.round(pinned.z() / step) * step;
        }
        return new HoloTracksPayload(worldPosition, now,
                (float) MissileConfig.gravity, list, radarInfo, siloInfo,
                new HoloTracksPayload.Board(view, (float) ox, (float) oz,
                        zoom, selectedSilo, selected, mark), shooterInfo,
                interceptInfo, defenseInfo, orbital(now, cx, cz));
    }

    /**
     * The orbital section, present only when the table has a line into orbit -
     * a {@link GroundStationBlockEntity} among the links, or silos in
     * satellite mode. Satellites are listed only on a complete network code.
     */
    private HoloTracksPayload.Orbital orbital(long now, double cx, double cz) {
        List<HoloTracksPayload.SatLauncher> launchers = new ArrayList<>();
        for (int i = 0; i < silos.size(); i++) {
            SiloControllerEntity silo = siloEntity(silos.get(i));
            if (silo == null || !silo.satelliteMode()) continue;
            launchers.add(new HoloTracksPayload.SatLauncher((byte) i,
                    (byte) (silo.satelliteKind() == null ? -1
                            : silo.satelliteKind().ordinal()),
                    (byte) (silo.orbitReach() == null ? -1
                            : silo.orbitReach().ordinal()),
                    (byte) silo.state().ordinal()));
        }
        String code = network();
        List<HoloTracksPayload.Station> stationInfo = new ArrayList<>();
        for (GlobalPos pos : stations) {
            GroundStationBlockEntity station = station(pos);
            stationInfo.add(new HoloTracksPayload.Station(
                    pos.pos().getX() - worldPosition.getX(), pos.pos().getY(),
                    pos.pos().getZ() - worldPosition.getZ(),
                    station != null && station.operational(),
                    station == null ? "" : station.code()));
        }
        List<HoloTracksPayload.Sat> sats = new ArrayList<>();
        if (level instanceof ServerLevel server && LinkCode.complete(code)) {
            FlightTracker flights = FlightTracker.get(server);
            for (Satellite sat : SatelliteTracker.get(server).knownTo(code)) {
                if (sats.size() >= 32) break;
                Orbit orbit = sat.orbit();
                V3 at = orbit.position(now);
                V3 velocity = orbit.velocity(now);
                // Passes are predicted over the defense zone centre when a zone is set, otherwise
                // over the table.
                long pass = orbit.nextPass(defense.zoneRadius() > 0 ? defense.zoneX() : cx,
                        defense.zoneRadius() > 0 ? defense.zoneZ() : cz, now,
                        24000L, MissileConfig.radarEarthRadius,
                        20);
                // Ticks until a decaying orbit sinks below the minimum
                // altitude; -1 for orbits that do not decay.
                int life = orbit.geostationary() || OrbitConfig.leoDecayPerDay <= 0
                        ? -1
                        : (int) Math.min(Integer.MAX_VALUE, Math.max(0,
                        Math.floor((orbit.altitude() - OrbitConfig.leoMinAltitude) * 24000.0
                                / OrbitConfig.leoDecayPerDay) + 1));
                sats.add(new HoloTracksPayload.Sat(sat.id(), sat.designation(),
                        (byte) sat.kind().ordinal(),
                        (byte) orbit.type().ordinal(),
                        sat.code().equals(code),
                        (float) (at.x() - cx), (float) at.y(), (float) (at.z() - cz),
                        (float) velocity.x(), (float) velocity.z(),
                        (float) orbit.footprint(MissileConfig.radarEarthRadius),
                        pass < 0 ? -1 : (int) (pass - now), life,
                        (float) flights.interceptorPkToward(sat.id())));
            }
        }
        // Without stations or satellite-mode silos the table has no line into orbit, and the whole
        // section is NONE even if satellites were gathered.
        if (stations.isEmpty() && launchers.isEmpty()) {
            return HoloTracksPayload.Orbital.NONE;
        }
        return new HoloTracksPayload.Orbital(code, stationInfo, sats, launchers);
    }

    private static HoloTracksPayload.Track track(RadarTrack track, boolean threat,
            boolean own, double cx, double cz, long now) {
        RadarTrack.Snapshot s = track.snapshot(true);
        // The radar measured the track at its last sweep, up to a second before the picture's
        // sample; its state is flown on to the sample, from which the client flies it on.
        double dt = now - track.lastSeenTick();
        double[] at = HoloProjection.fly(s.position().x(), s.position().y(), s.position().z(),
                s.velocity().x(), s.velocity().y(), s.velocity().z(), MissileConfig.gravity, dt);
        List<V3> history = s.history();
        // The wire carries only the last 24 history points.
        int from = Math.max(0, history.size() - 24);
        int count = history.size() - from;
        float[] points = new float[count * 3];
        for (int i = 0; i < count; i++) {
            V3 p = history.get(from + i);
            points[i * 3] = (float) (p.x() - cx);
            points[i * 3 + 1] = (float) p.y();
            points[i * 3 + 2] = (float) (p.z() - cz);
        }
        return new HoloTracksPayload.Track(s.id(), s.designation(), s.phase(), threat, own,
                (int) (s.eta() - dt),
                (float) (at[0] - cx), (float) at[1], (float) (at[2] - cz),
                (float) s.velocity().x(), (float) (s.velocity().y() - MissileConfig.gravity * dt),
                (float) s.velocity().z(),
                (float) (s.impact().x() - cx), (float) (s.impact().z() - cz),
                s.along(), s.across(), s.heading(),
                (float) (s.firstSeen().x() - cx), (float) s.firstSeen().y(),
                (float) (s.firstSeen().z() - cz),
                points);
    }

    // --- Silo orders and the map marker ------------------------------------------

    /** What a designation attempt came to - drives the console's readout. */
    public enum Designation {
        /** Order in. */
        OK,
        /** Beyond {@link #REACH} - the console is for being at the table. */
        TOO_FAR,
        /** The table is not intact. */
        BROKEN,
        /** No silo linked to this table. */
        NO_SILO,
        /** The linked silo sits in another dimension. */
        OTHER_DIMENSION,
        /** The silo's chunk is not loaded. */
        UNLOADED,
        /** Outside the silo's range. */
        OUT_OF_REACH,
        /** More than 8192 blocks from the table, or outside the world border. */
        OFF_TABLE,
        /** Blocked by the dimension, range or spawn protection rules. */
        LIMITS
    }

    /**
     * Orders the selected silo to strike {@code x,z}, at the column's surface
     * height - taken from the world where the chunk is loaded, otherwise from
     * the generator.
     */
    public Designation designate(ServerPlayer player, int x, int z, boolean airburst) {
        Designation check = check(player, x, z);
        if (check != Designation.OK) return check;
        SiloControllerEntity silo = siloEntity();
        if (silo == null) return Designation.UNLOADED;
        int y;
        // Coordinates shift by 4 to give the chunk index, 16 blocks per chunk.
        if (level.hasChunk(x >> 4, z >> 4)) {
            y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        } else {
            // Generator height ignores player-built blocks, so it can differ from the live
            // surface.
            y = ((ServerLevel) level).getChunkSource().getGenerator().getBaseHeight(
                    x, z, Heightmap.Types.WORLD_SURFACE_WG, level,
                    ((ServerLevel) level).getChunkSource().randomState());
        }
        BlockPos target = new BlockPos(x, y, z);
        if (!silo.canReach(target)) return Designation.OUT_OF_REACH;
        silo.configure(player, target, airburst);
        return Designation.OK;
    }

    /** The same gates {@link #designate} goes through, short of firing: what the console previews. */
    public Designation check(ServerPlayer player, int x, int z) {
        if (!near(player)) return Designation.TOO_FAR;
        if (!HoloTable.intact(level, worldPosition)) return Designation.BROKEN;
        GlobalPos silo = silo();
        if (silo == null) return Designation.NO_SILO;
        if (!silo.dimension().equals(level.dimension())) return Designation.OTHER_DIMENSION;
        SiloControllerEntity controller = siloEntity();
        if (controller == null) return Designation.UNLOADED;
        // The table only designates within 8192 blocks of itself.
        if (Math.abs((long) x - worldPosition.getX()) > 8192L
                || Math.abs((long) z - worldPosition.getZ()) > 8192L
                || !level.getWorldBorder().isWithinBounds(x, z)) {
            return Designation.OFF_TABLE;
        }
        BlockPos floor = controller.floor();
        // Both sides add 0.5, so the distance is effectively between block corners.
        double distance = Math.hypot(x + 0.5 - floor.getX() - 0.5,
                z + 0.5 - floor.getZ() - 0.5);
        double reach = controller.reach();
        // A reach of 0 or less refuses every target.
        if (reach <= 0 || distance > reach) return Designation.OUT_OF_REACH;
        if (!LaunchRules.dimensionAllowed(level.dimension().location().toString(),
                MissileConfig.allowedDimensions)
                || LaunchRules.outOfRange(floor.getX() + 0.5, floor.getZ() + 0.5,
                x + 0.5, z + 0.5, MissileConfig.maxRange)) {
            return Designation.LIMITS;
        }
        BlockPos spawn = ((ServerLevel) level).getSharedSpawnPos();
        // Spawn protection applies only in the overworld.
        if (level.dimension() == net.minecraft.world.level.Level.OVERWORLD
                && LaunchRules.nearSpawn(x + 0.5, z + 0.5,
                spawn.getX() + 0.5, spawn.getZ() + 0.5, MissileConfig.protectedSpawnRadius)) {
            return Designation.LIMITS;
        }
        return Designation.OK;
    }

    /** What a click on the table's face did. */
    public enum Click {
        /** Nothing happened. */
        NONE,
        /** Past the console's reach. */
        TOO_FAR,
        /** Pinned a contact. */
        SELECTED,
        /** Clicked the pinned one again. */
        RELEASED,
        /** Cycled the view range. */
        ZOOM,
        /** Plain click on the glass. */
        OPEN,
        /** Sneak-click on the glass: a target mark dropped. */
        MARKED,
        /** Sneak-click on the open mark: the designation went through. */
        CONFIRMED,
        /** Sneak-click on the open mark, but the designation was refused. */
        REFUSED,
        /** Picked a silo dot: it becomes the selected silo. */
        SILO_SELECTED
    }

    // --- Read back after a click on the glass ------------------------------------

    /** The result of the last mark or confirmation; null before any attempt. */
    @Nullable
    public Designation lastDesignation() {
        return lastDesignation;
    }

    /** The x of the last marked or confirmed point. */
    public int lastX() {
        return lastX;
    }

    public int lastZ() {
        return lastZ;
    }

    /** The pinned track, or null. */
    @Nullable
    public UUID selected() {
        return selected;
    }

    /** The open mark, or null. */
    @Nullable
    public HoloTracksPayload.Mark mark() {
        return mark;
    }

    /** The view range: 0 = automatic, otherwise a fixed step of {@link HoloView#VIEWS}. */
    public byte zoom() {
        return zoom;
    }

    /**
     * One click on the table's face: picks a silo or track dot along the
     * click's line, cycles the zoom on a frame click, and on the glass drops a
     * target mark or, clicking the open mark again while sneaking, confirms it.
     */
    public Click click(ServerPlayer player, Vec3 hit, Vec3 eye, Vec3 look, boolean sneaking) {
        if (!near(player)) return Click.TOO_FAR;
        if (level == null || !HoloTable.intact(level, worldPosition)) return Click.NONE;
        HoloTracksPayload picture = picture();
        HoloProjection projection = picture.projection();
        double bx = worldPosition.getX(), by = worldPosition.getY(), bz = worldPosition.getZ();
        double[] from = {eye.x - bx, eye.y - by, eye.z - bz};
        double[] along = {look.x, look.y, look.z};
        // Sneak-clicks skip dot picking so a mark can be dropped or confirmed on top of a dot.
        if (!sneaking) {
            // Silo dots first: picking one selects that silo.
            List<HoloTracksPayload.Silo> visible = picture.silos().stream()
                    .filter(s -> s.loaded() && projection.shows(
                            s.dx() + 0.5, s.dz() + 0.5)).toList();
            double[] siloMarks = new double[visible.size() * 3];
            for (int i = 0; i < visible.size(); i++) {
                siloMarks[i * 3] = projection.x(visible.get(i).dx() + 0.5);
                // Fixed table-local height at which silo dots are tested for picking.
                siloMarks[i * 3 + 1] = 0.88F;
                siloMarks[i * 3 + 2] = projection.z(visible.get(i).dz() + 0.5);
            }
            int siloPick = HoloProjection.pick(from, along, siloMarks, PICK);
            if (siloPick >= 0) {
                // visible is filtered, so its position differs from the silo's slot; the slot
                // index carried in the payload maps back into silos.
                selectSilo(silos.get(visible.get(siloPick).index()).pos());
                broadcast();
                return Click.SILO_SELECTED;
            }
            int picked = HoloProjection.pick(from, along,
                    picture.marks(projection, 0F), PICK);
            if (picked >= 0) {
                // Relies on marks() laying out one entry per track in tracks() order.
                UUID id = picture.tracks().get(picked).id();
                boolean release = id.equals(selected);
                this.selected = release ? null : id;
                broadcast();
                return release ? Click.RELEASED : Click.SELECTED;
            }
        }
        double lx = hit.x - bx, ly = hit.y - by, lz = hit.z - bz;
        HoloProjection.Region region = HoloProjection.region(lx, ly, lz);
        if (region == HoloProjection.Region.FRAME && !sneaking) {
            // Cycles 0, 1, ..., VIEWS.length and back to 0; with 4 steps, zoom 4 wraps to auto.
            zoom = (byte) ((zoom + 1) % (HoloView.VIEWS.length + 1));
            // Zoom is saved but not part of the client update here; the broadcast carries it in
            // the picture.
            setChanged();
            broadcast();
            return Click.ZOOM;
        }
        if (region != HoloProjection.Region.GLASS) return Click.NONE;
        if (!sneaking) return Click.OPEN;
        // The second click of a strike: on the open mark it confirms,
        // anywhere else it simply drops a new mark.
        long now = level.getGameTime();
        // The mark must be no older than MARK_TICKS and the click within PICK of its projected
        // spot on both axes; otherwise this sneak-click drops a fresh mark instead.
        if (mark != null && now - mark.at() <= MARK_TICKS
                && Math.abs(projection.x(mark.dx()) - lx) <= PICK
                && Math.abs(projection.z(mark.dz()) - lz) <= PICK) {
            int x = worldPosition.getX() + mark.dx();
            int z = worldPosition.getZ() + mark.dz();
            // The mark is cleared before designating, so a refused order still needs a new mark.
            mark = null;
            lastX = x;
            lastZ = z;
            lastDesignation = designate(player, x, z, false);
            broadcast();
            return lastDesignation == Designation.OK ? Click.CONFIRMED : Click.REFUSED;
        }
        // Adds 0.5 because the projection is centred on the block centre; floor, not a cast, so
        // negative offsets round toward negative infinity.
        int x = (int) Math.floor(worldPosition.getX() + 0.5 + projection.worldDx(lx));
        int z = (int) Math.floor(worldPosition.getZ() + 0.5 + projection.worldDz(lz));
        // The mark carries its check result, so the console can preview it.
        lastX = x;
        lastZ = z;
        lastDesignation = check(player, x, z);
        mark = new HoloTracksPayload.Mark(x - worldPosition.getX(),
                z - worldPosition.getZ(), (byte) lastDesignation.ordinal(), now);
        broadcast();
        return Click.MARKED;
    }

    /** The render bounds: the 3x3 table and the space above it. */
    public AABB renderBox() {
        // Covers the 3x3 footprint and 3 blocks of height above.
        return new AABB(worldPosition).inflate(1.5, 0, 1.5).expandTowards(0, 3, 0);
    }

    // --- Persistence ---------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (GlobalPos pos : radars) {
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, pos).result().ifPresent(list::add);
        }
        tag.put("Radars", list);
        ListTag savedBatteries = new ListTag();
        for (GlobalPos pos : batteries) {
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, pos)
                    .result().ifPresent(savedBatteries::add);
        }
        tag.put("Batteries", savedBatteries);
        ListTag savedStations = new ListTag();
        for (GlobalPos pos : stations) {
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, pos)
                    .result().ifPresent(savedStations::add);
        }
        tag.put("Stations", savedStations);
        tag.put("Defense", defense.save());
        // The zoom survives restarts like the rest of the panel.
        tag.putByte("Zoom", zoom);
        ListTag savedSilos = new ListTag();
        for (GlobalPos pos : silos) {
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, pos).result().ifPresent(savedSilos::add);
        }
        tag.put("Silos", savedSilos);
        tag.putByte("SelectedSilo", selectedSilo);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Every list is capped on load.
        stations.clear();
        for (Tag t : tag.getList("Stations", Tag.TAG_COMPOUND)) {
            if (stations.size() < MAX_STATIONS) {
                GlobalPos.CODEC.parse(NbtOps.INSTANCE, t)
                        .result().filter(p -> !stations.contains(p)).ifPresent(stations::add);
            }
        }
        batteries.clear();
        for (Tag t : tag.getList("Batteries", Tag.TAG_COMPOUND)) {
            if (batteries.size() < MAX_BATTERIES) {
                GlobalPos.CODEC.parse(NbtOps.INSTANCE, t)
                        .result().filter(p -> !batteries.contains(p)).ifPresent(batteries::add);
            }
        }
        defense = DefenseSettings.load(tag.getCompound("Defense"),
                DefenseSettings.defaults(worldPosition));
        radars.clear();
        for (Tag t : tag.getList("Radars", Tag.TAG_COMPOUND)) {
            if (radars.size() < MAX_RADARS) {
                GlobalPos.CODEC.parse(NbtOps.INSTANCE, t).result().ifPresent(radars::add);
            }
        }
        // Clamps the saved zoom into 0..VIEWS.length, so an out-of-range byte falls back to auto
        // (0) or the last fixed step.
        zoom = (byte) Math.max(0, Math.min(HoloView.VIEWS.length, tag.getByte("Zoom")));
        silos.clear();
        for (Tag t : tag.getList("Silos", Tag.TAG_COMPOUND)) {
            if (silos.size() < MAX_SILOS) {
                GlobalPos.CODEC.parse(NbtOps.INSTANCE, t)
                        .result().filter(p -> !silos.contains(p)).ifPresent(silos::add);
            }
        }
        // Conversion: a single "Silo" link from before the multi-silo table.
        if (!tag.contains("Silos") && tag.contains("Silo")) {
            GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get("Silo")).result().ifPresent(silos::add);
        }
        // Clamps the saved index into the loaded list: with 3 silos a saved 7 becomes 2, a
        // negative byte becomes 0, and an empty list gives 0.
        selectedSilo = (byte) Math.max(0, Math.min(Math.max(0, silos.size() - 1),
                tag.getByte("SelectedSilo")));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag is the full save data, so clients see the links, selected silo and zoom.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Whether {@code x,z} lies within {@link #VIEW} blocks of {@code centre} on both axes. */
    static boolean withinView(int x, int z, BlockPos centre) {
        // Inclusive bound on each axis, a square and not a circle.
        return Math.abs(x - centre.getX()) <= VIEW
                && Math.abs(z - centre.getZ()) <= VIEW;
    }
}
