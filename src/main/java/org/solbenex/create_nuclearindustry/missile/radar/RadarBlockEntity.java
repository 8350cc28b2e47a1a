/*
 * Holds one radar's state: its link code, a protected zone centre and radius, and which threats
 * have been acknowledged. On the server, tick feeds RadarNetwork while the radar is operational.
 * Refresh runs every 20 ticks or when the online state flips. It pulls this radar's view, keeps
 * the tracks that threaten the zone, drives the redstone alarm and caches summary numbers. Those
 * cached numbers go only into client packets, and client-side getters return them instead of
 * recomputing. The same data feeds the goggle tooltip and the control-room monitor sample.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.PlantReadable;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainViewer;

public class RadarBlockEntity extends KineticBlockEntity implements PlantReadable, TerrainViewer {
    /**
     * Upper bound on the zone radius, applied both when it is set and when it is loaded.
     */
    public static final int MAX_ZONE = 20000;

    private String code = "";
    private int zoneX;
    private int zoneZ;
    private int zoneRadius;
    /**
     * Ids of threats the player has acknowledged; refresh drops ids no longer among the threats,
     * and the set is saved.
     */
    private final Set<UUID> acked = new HashSet<>();

    /**
     * Alarm output as of the last refresh; it is saved and sent in every packet.
     */
    private boolean signal;

    private List<RadarTrack> tracks = List.of();
    private List<RadarTrack> threats = List.of();

    /**
     * On the server these hold the last refreshed summary, which refresh compares against to
     * decide whether to sync; on the client they hold the values read from the packet.
     */
    private int status;
    private int trackCount;
    private int threatCount;
    private int soonest;
    private boolean unacked;

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) RadarRegistry.ENTITY.get(), pos, state);
        // Without a saved zone, the centre stays on the radar's own column.
        this.zoneX = pos.getX();
        this.zoneZ = pos.getZ();
    }

    /**
     * True only for a real, loaded radar that is still the block entity at its position and that
     * ShipSpace.onShip does not place on a ship.
     */
    public boolean stationary() {
        return !isVirtual() && level != null && level.hasChunkAt(worldPosition)
                && level.getBlockEntity(worldPosition) == this && !ShipSpace.onShip(level, worldPosition);
    }

    /**
     * Also needs a speed of at least MissileConfig.minimumRpm in either direction, and no
     * overstress.
     */
    public boolean operational() {
        return !isRemoved() && stationary() && Math.abs(getSpeed()) >= MissileConfig.minimumRpm
                && !isOverStressed();
    }

    public boolean alarm() {
        // The client only knows the synced signal. The server also requires the radar to be
        // operational now, so a radar that loses power stops signalling before its next refresh.
        return level != null && level.isClientSide ? signal : operational() && signal;
    }

    /** 2 = not stationary (static only), 1 = online, 0 = offline. */
    public int status() {
        if (level != null && level.isClientSide) return status;
        return !stationary() ? 2 : operational() ? 1 : 0;
    }

    public V3 antenna() {
        return new V3(worldPosition.getX() + 0.5, worldPosition.getY() + 1.5,
                worldPosition.getZ() + 0.5);
    }

    public String code() {
        return code;
    }

    public int zoneX() {
        return zoneX;
    }

    public int zoneZ() {
        return zoneZ;
    }

    public int zoneRadius() {
        return zoneRadius;
    }

    public List<RadarTrack> tracks() {
        return tracks;
    }

    public List<RadarTrack> threats() {
        return threats;
    }

    /**
     * Same split as the other getters: the client returns the synced count, and the server counts
     * the live list.
     */
    public int trackCount() {
        return level != null && level.isClientSide ? trackCount : tracks.size();
    }

    public int threatCount() {
        return level != null && level.isClientSide ? threatCount : threats.size();
    }

    public boolean alarmUnacked() {
        return level != null && level.isClientSide ? unacked
                : threats.stream().anyMatch(t -> !acked.contains(t.id()));
    }

    public int soonestSeconds() {
        if (level != null && level.isClientSide) return soonest;
        // Rounds the first threat's ETA, or with no threat the first track's, up from ticks to whole
        // seconds: 21 ticks gives 2.
        List<RadarTrack> first = threats.isEmpty() ? tracks : threats;
        return first.isEmpty() ? 0 : (first.get(0).eta() + 19) / 20;
    }

    public double reach() {
        // Range from RadarModel at the current speed; a non-finite result such as NaN or infinity
        // reports as 0.
        double r = RadarModel.range(MissileConfig.radarBaseRange, getSpeed(),
                MissileConfig.minimumRpm, 1.0);
        return Double.isFinite(r) ? r : 0.0;
    }

    public void setCode(String code) {
        this.code = LinkCode.sanitize(code);
        changed();
    }

    public void setZone(int x, int z, int radius) {
        this.zoneX = x;
        this.zoneZ = z;
        // The radius is clamped to 0..20000: -5 becomes 0 and 25000 becomes 20000.
        this.zoneRadius = Math.max(0, Math.min(MAX_ZONE, radius));
        changed();
    }

    public void acknowledge() {
        // Acknowledges only the current threats; a later threat with a new id raises the
        // unacknowledged flag again.
        threats.forEach(t -> acked.add(t.id()));
        changed();
    }

    private void changed() {
        setChanged();
        // On the server, a settings change re-filters threats and syncs at once instead of waiting
        // for the next periodic refresh.
        if (level instanceof ServerLevel) {
            refresh();
            sendData();
        }
    }

    @Override
    public float calculateStressApplied() {
        // Stress impact is a fixed config value, whatever the speed.
        lastStressApplied = (float) MissileConfig.stressImpact;
        return lastStressApplied;
    }

    @Override
    public void initialize() {
        super.initialize();
        RadarNetwork.join(this);
    }

    @Override
    public void invalidate() {
        RadarNetwork.leave(this);
        super.invalidate();
    }

    /**
     * Client-side hook called from tick; it does nothing until it is replaced.
     */
    public static Consumer<RadarBlockEntity> clientTick = radar -> {};

    @Override
    public void tick() {
        super.tick();

        if (level != null && level.isClientSide) clientTick.accept(this);

        if (level instanceof ServerLevel server) {
            if (operational()) RadarNetwork.update(server);
            if (level.getGameTime() % 20L == 0L
                    || operational() != (status == 1)) {
                refresh();
            }
        }
    }

    public void refresh() {
        // A radar the latest sweep did not take in (one just loaded) has no view of its own yet:
        // it keeps its threats, their acknowledgements and its alarm until the next sweep.
        if (operational() && !RadarNetwork.swept(this)) return;
        tracks = RadarNetwork.view(this);
        List<RadarTrack> next = new ArrayList<>();
        for (RadarTrack track : tracks) {
            if (track.threatens(zoneX, zoneZ, zoneRadius)) next.add(track);
        }
        threats = next;
        Set<UUID> threatIds = new HashSet<>();
        threats.forEach(t -> threatIds.add(t.id()));
        // Acknowledgements for threats that vanished are dropped, so an id that shows up again
        // counts as unacknowledged.
        acked.retainAll(threatIds);

        boolean nextSignal = operational() && !threats.isEmpty();
        // These getters run on the server here, so they recompute from the new lists; the cached
        // fields still hold the old values for the comparison below.
        int nextStatus = status();
        boolean nextUnacked = alarmUnacked();
        int nextSoonest = soonestSeconds();

        boolean dirty = nextStatus != status || tracks.size() != trackCount
                || threats.size() != threatCount || nextUnacked != unacked
                || nextSoonest != soonest || nextSignal != signal;

        status = nextStatus;
        trackCount = tracks.size();
        threatCount = threats.size();
        unacked = nextUnacked;
        soonest = nextSoonest;

        // Neighbours are updated so that redstone re-reads getSignal when the alarm flips.
        if (nextSignal != signal) {
            signal = nextSignal;
            setChanged();
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
        // Clients are synced only when a shown value changed.
        if (dirty) sendData();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> lines, boolean sneak) {
        super.addToGoggleTooltip(lines, sneak);
        lines.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.missile_radar"))
                .withStyle(ChatFormatting.GOLD));
        int status = status();
        lines.add(Component.literal("     ").append(Component.translatable(
                        "radar.create_nuclearindustry." + (status == 2
                                ? "static_only" : status == 1
                                ? "online" : "offline")))
                .withStyle(status == 1 ? ChatFormatting.GREEN : ChatFormatting.RED));
        lines.add(Component.literal("     ").append(Component.translatable(
                        "radar.create_nuclearindustry.contacts", trackCount()))
                .withStyle(ChatFormatting.GRAY));
        if (threatCount() > 0) {
            lines.add(Component.literal("     ").append(Component.translatable(
                            "radar.create_nuclearindustry.threats", threatCount(), soonestSeconds()))
                    .withStyle(alarmUnacked() ? ChatFormatting.RED : ChatFormatting.GOLD));
        }
        lines.add(Component.literal("     ").append(LinkCode.complete(code)
                        ? Component.translatable("radar.create_nuclearindustry.network", code)
                        : Component.translatable("radar.create_nuclearindustry.no_network"))
                .withStyle(ChatFormatting.DARK_GRAY));
        return true;
    }

    @Override
    public boolean showsTerrainTo(ServerPlayer player) {
        // Terrain is shown only to a player whose open RadarMenu is for this radar and is still
        // valid.
        return player.containerMenu instanceof RadarMenu menu
                && menu.pos.equals(worldPosition) && menu.stillValid(player);
    }

    @Override
    public TargetKind plantKind() {
        return TargetKind.RADAR;
    }

    @Override
    public boolean plantFormed() {
        return true;
    }

    @Override
    public MonitorReading plantSample() {
        // tracks, threats, soonest seconds, online flag, unacknowledged flag, reach
        float[] v = new float[6];
        v[0] = trackCount();
        v[1] = threatCount();
        v[2] = soonestSeconds();
        v[3] = status() == 1 ? 1f : 0f;
        v[4] = alarmUnacked() ? 1f : 0f;
        v[5] = (float) reach();
        String text = Component.translatable("radar.create_nuclearindustry." + (status() == 2
                        ? "static_only"
                        : status() == 1 ? "online" : "offline")).getString();
        // The first fraction is tracks over 8, capped at 1, so 4 tracks give 0.5; the second is 1
        // whenever any threat exists.
        return new MonitorReading(TargetKind.RADAR, text, v,
                Math.min(1f, trackCount() / 8f), threatCount() > 0 ? 1f : 0f);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putString("Code", code);
        tag.putInt("ZoneX", zoneX);
        tag.putInt("ZoneZ", zoneZ);
        tag.putInt("ZoneRadius", zoneRadius);
        ListTag ack = new ListTag();
        acked.forEach(id -> ack.add(NbtUtils.createUUID(id)));
        tag.put("Acked", ack);
        // The alarm is saved, so a loaded radar keeps its redstone output until the next sweep.
        tag.putBoolean("Signal", signal);
        // The cached summary goes only into client packets; after loading, refresh recomputes it.
        if (clientPacket) {
            tag.putInt("Status", status);
            tag.putInt("Tracks", trackCount);
            tag.putInt("Threats", threatCount);
            tag.putInt("Soonest", soonest);
            tag.putBoolean("Unacked", unacked);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        code = LinkCode.sanitize(tag.getString("Code"));
        // Data without ZoneX keeps the constructor's default centre at the radar itself.
        if (tag.contains("ZoneX")) {
            zoneX = tag.getInt("ZoneX");
            zoneZ = tag.getInt("ZoneZ");
        }
        zoneRadius = Math.max(0, Math.min(MAX_ZONE, tag.getInt("ZoneRadius")));
        acked.clear();
        // UUIDs are stored as int arrays; a list of another element type reads as empty.
        for (Tag id : tag.getList("Acked", Tag.TAG_INT_ARRAY)) acked.add(NbtUtils.loadUUID(id));
        signal = tag.getBoolean("Signal");
        if (clientPacket) {
            status = tag.getInt("Status");
            trackCount = tag.getInt("Tracks");
            threatCount = tag.getInt("Threats");
            soonest = tag.getInt("Soonest");
            unacked = tag.getBoolean("Unacked");
        }
    }
}
