package org.solbenex.create_nuclearindustry.missile.radar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * The radar screen's menu. Holds no items; streams track snapshots to the client.
 */
public class RadarMenu extends AbstractContainerMenu {

    final RadarBlockEntity radar;
    public final BlockPos pos;
    private final Player player;

    /**
     * MIN_VALUE marks "never sent" so the first broadcast always goes out.
     */
    private long sentAt = Long.MIN_VALUE;
    /**
     * -1 is no real status, so the first comparison always differs.
     */
    private int sentStatus = -1;
    /**
     * Track ids this player has been sent; a new id gets a full snapshot and known ones a shorter
     * one.
     */
    private final Set<UUID> known = new HashSet<>();

    public long sample;
    public int status;
    /** Gravity reported by the server. */
    public float gravity = 0.005f;
    /** Operational radars networked with this one, including itself. */
    public int sensors;
    /** Complete server sample; client chunks become visible only after the final chunk arrives. */
    private Map<UUID, RadarTrack.Snapshot> tracks = new LinkedHashMap<>();
    /**
     * Pages collect here so the visible set never shows a partly received sample.
     */
    private Map<UUID, RadarTrack.Snapshot> incoming = new LinkedHashMap<>();

    public RadarMenu(int id, Inventory inventory, RadarBlockEntity radar, BlockPos pos) {
        super(RadarRegistry.MENU.get(), id);
        this.radar = radar;
        this.pos = pos;
        this.player = inventory.player;
    }

    /** Client entry point from the menu type's stream codec. */
    public static RadarMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        return new RadarMenu(id, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof RadarBlockEntity r ? r : null, pos);
    }

    public RadarBlockEntity radar() {
        return radar;
    }

    @Override
    public boolean stillValid(Player player) {
        return ServerPayloadGuard.stillValid(radar, player) && ServerPayloadGuard.check(player, pos);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** Sends at most once a second, but immediately when the status changes. */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (!(player instanceof ServerPlayer serverPlayer) || radar == null || !stillValid(player)) return;
        long now = player.level().getGameTime();
        int status = radar.status();
        // Held back for 20 ticks unless the status changes.
        if (sentAt != Long.MIN_VALUE && now - sentAt < 20 && status == sentStatus) return;
        sentAt = now;
        sentStatus = status;
        // Tracks are only sent when status is 1; otherwise an empty list clears the client.
        List<RadarTrack> tracks = status == 1 ? radar.tracks() : List.of();
        int sensors = 0;
        for (RadarBlockEntity other : RadarNetwork.radars(radar.getLevel())) {
            if (other.operational() && (other == radar || RadarNetwork.peers(radar, other))) sensors++;
        }
        Set<UUID> present = new HashSet<>();
        List<RadarTrack.Snapshot> snapshots = new ArrayList<>(tracks.size());
        for (RadarTrack track : tracks) {
            present.add(track.id());
            // Set.add is true only for a first sighting, which picks the full snapshot.
            snapshots.add(track.snapshot(known.add(track.id())));
        }
        // Forgets vanished ids so a returning track gets its full history again.
        known.retainAll(present);
        // The tracks were measured at the radar's last sweep, up to a second ago; the screen flies
        // them on and counts their impact times down from that tick.
        long measured = tracks.stream().mapToLong(RadarTrack::lastSeenTick).max().orElse(now);
        // Split the snapshots into pages of 64 tracks each.
        int pages = Math.max(1, (snapshots.size() + 64 - 1) / 64);
        for (int page = 0; page < pages; page++) {
            PacketDistributor.sendToPlayer(serverPlayer, new RadarPayload(containerId, pos, measured, status,
                    page == 0, page == pages - 1, (float) MissileConfig.gravity, sensors,
                    snapshots.subList(page * 64,
                            Math.min(snapshots.size(), (page + 1) * 64))));
        }
    }

    /** The client reassembles server pages before they replace the screen's visible track set. */
    void accept(RadarPayload payload) {
        if (payload.first()) incoming = new LinkedHashMap<>();
        for (RadarTrack.Snapshot snapshot : payload.tracks()) {
            RadarTrack.Snapshot old = tracks.get(snapshot.id());
            // A short history is a delta appended to the previously shown track's history; a new
            // track keeps what it got.
            if (snapshot.history().size() <= 1 && old != null) {
                List<V3> history = new ArrayList<>(old.history());
                if (!snapshot.history().isEmpty()) history.addAll(snapshot.history());
                while (history.size() > 64) history.remove(0);
                snapshot = new RadarTrack.Snapshot(snapshot.id(), snapshot.designation(), snapshot.position(),
                        snapshot.velocity(), snapshot.phase(), snapshot.impact(), snapshot.along(),
                        snapshot.across(), snapshot.heading(), snapshot.eta(), snapshot.firstSeen(),
                        snapshot.apogee(), List.copyOf(history));
            }
            incoming.put(snapshot.id(), snapshot);
        }
        status = payload.status();
        gravity = payload.gravity();
        sensors = payload.sensors();
        // Only the last page swaps the set in and sets the sample time.
        if (payload.last()) {
            tracks = incoming;
            incoming = new LinkedHashMap<>();
            sample = payload.sample();
        }
    }

    public List<RadarTrack.Snapshot> tracks() {
        // A copy, so callers cannot change the menu's map.
        return new ArrayList<>(tracks.values());
    }
}
