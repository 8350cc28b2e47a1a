/*
 * Turns a radar's server-side tracks into a compact display picture for a wall of scope blocks.
 * Once a second on the server, tick regroups this block with matching neighbours through
 * PanelCluster. When they form a rectangle, only the origin block keeps the radar link and samples
 * it, while the other members store the origin position and forward TacticalDevice calls to it
 * through originEntity. The sampled Picture holds up to MAX_ECHOES Echo records, placed relative
 * to the radar. It is written only into client packets and rebuilt by read with its size and range
 * clamped, while the link, origin and screen size are also saved with the block.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomDevice;
import org.solbenex.create_nuclearindustry.controlroom.PanelCluster;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;

/**
 * Radar scope block: a display terminal linked to a radar. Adjacent scopes join into one
 * screen whose origin block holds the link and samples the radar.
 */
public class RadarScopeBlockEntity extends SmartBlockEntity implements TacticalDevice {
    /** One perceived echo — everything a screen needs to *draw* a track, no logic. */
    public record Echo(UUID id, String designation, float dx, float dz,
                       float vx, float vz, float ix, float iz,
                       boolean threat, byte phase) {
        /**
         * Short keys keep each echo's tag small; load reads exactly these keys, so renaming one
         * here needs the same change in load.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", id);
            t.putString("D", designation);
            t.putFloat("X", dx);
            t.putFloat("Z", dz);
            t.putFloat("VX", vx);
            t.putFloat("VZ", vz);
            t.putFloat("IX", ix);
            t.putFloat("IZ", iz);
            t.putBoolean("T", threat);
            t.putByte("P", phase);
            return t;
        }

        static Echo load(CompoundTag t) {
            return new Echo(t.getUUID("Id"), t.getString("D"),
                    t.getFloat("X"), t.getFloat("Z"), t.getFloat("VX"), t.getFloat("VZ"),
                    t.getFloat("IX"), t.getFloat("IZ"), t.getBoolean("T"), t.getByte("P"));
        }
    }

    /** The radar's current reading, sampled server-side and sent as pure data. */
    public record Picture(int status, float speed, float range,
                          int zoneDx, int zoneDz, int zoneRadius,
                          boolean unacked, long sample, List<Echo> echoes) {
        /**
         * Status -1 marks a scope with no link, whereas sample uses -2 for a link whose radar
         * cannot be reached; both carry range 4000 and no echoes.
         */
        public static final Picture NONE = new Picture(-1, 0f, 4000f,
                0, 0, 0, false, 0L, List.of());
    }

    /**
     * Cap on echoes per picture, applied both when sampling on the server and when reading a
     * client packet, so one packet and one draw stay bounded.
     */
    public static final int MAX_ECHOES = 24;
    /**
     * Largest cluster width and height passed to PanelCluster.find; read also clamps stored W and
     * H into 1..MAX_SIZE.
     */
    public static final int MAX_SIZE = 3;

    /**
     * Linked radar's dimension and position; only used on the origin block, since adoptTarget
     * moves a member's link onto the origin and the TacticalDevice methods read and write it
     * there.
     */
    private @Nullable GlobalPos target;

    /**
     * The cluster's origin screen, or absent when this block is the origin itself /
     * stands alone.
     */
    private @Nullable BlockPos origin;

    /**
     * Cluster size in blocks as last computed by tick; 1x1 whenever the neighbours do not form a
     * rectangle.
     */
    private int width = 1, height = 1;
    private Picture picture = Picture.NONE;
    /**
     * Server tick count; tick only does its work when this reaches a multiple of 20, and setTarget
     * sets it to 19 so the very next tick samples.
     */
    private int counter;

    public RadarScopeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /**
     * Falls back to NORTH if the state lacks a horizontal facing, so cluster search and right()
     * always get a direction.
     */
    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
    }

    /** Viewer's right when standing in front of the screen. */
    public Direction right() {
        return facing().getCounterClockWise();
    }

    public boolean isOrigin() {
        // A null origin and an origin equal to this position both mean this block leads; tick
        // stores null for the second case.
        return origin == null || origin.equals(worldPosition);
    }

    public int screenWidth() {
        return width;
    }

    public int screenHeight() {
        return height;
    }

    public Picture picture() {
        return picture;
    }

    /**
     * Returns null when the origin position holds no scope entity, so every caller must handle a
     * missing screen.
     */
    private @Nullable RadarScopeBlockEntity originEntity() {
        if (isOrigin()) {
            return this;
        }
        return level != null && level.getBlockEntity(origin) instanceof RadarScopeBlockEntity s ? s : null;
    }

    @Override
    public void tick() {
        super.tick();
        // Cluster layout and sampling run only on the server; clients get the results through
        // sendData and read.
        if (level == null || level.isClientSide) {
            return;
        }
        // With counter starting at 0, the work below runs on ticks 20, 40, 60 and so on.
        if (++counter % 20 != 0) {
            return;
        }
        // Members are blocks of the same block type as this one, searched up to MAX_SIZE by
        // MAX_SIZE.
        PanelCluster cluster = PanelCluster.find(level, worldPosition, facing(),
                s -> s.getBlock() == getBlockState().getBlock(), MAX_SIZE, MAX_SIZE);
        // A group that is not a rectangle is ignored and the block acts as its own 1x1 screen.
        BlockPos nextOrigin = cluster.rectangle() ? cluster.origin() : worldPosition;
        int nextW = cluster.rectangle() ? cluster.width() : 1;
        int nextH = cluster.rectangle() ? cluster.height() : 1;
        // Compares against the effective origin, treating null as this position, so a standalone
        // block is not counted as changed every cycle.
        boolean changed = !nextOrigin.equals(origin == null ? worldPosition : origin)
                || nextW != width || nextH != height;
        // Storing null for the self case keeps isOrigin and the saved tag consistent; immutable()
        // keeps a fixed copy of the position.
        origin = nextOrigin.equals(worldPosition) ? null : nextOrigin.immutable();
        width = nextW;
        height = nextH;
        if (isOrigin()) {
            // Only runs while this origin has no link yet, so joining screens keep one member's
            // link instead of losing it.
            if (target == null && cluster.rectangle()) {
                adoptTarget(cluster);
            }
            picture = sample();
            // The origin sends a fresh picture every cycle even when the layout is unchanged;
            // other members send only when their layout changes.
            changed = true;
        }
        if (changed) {
            sendData();
        }
    }

    /**
     * Moves a link held by another cluster member to this origin, so the designation
     * is kept rather than dropped when screens join.
     */
    private void adoptTarget(PanelCluster cluster) {
        // Stops at the first other member holding a link; links on later members stay where they
        // are.
        for (BlockPos member : cluster.members()) {
            if (member.equals(worldPosition)) {
                continue;
            }
            if (level.getBlockEntity(member) instanceof RadarScopeBlockEntity other && other.target != null) {
                target = other.target;
                // Clearing the donor leaves the link on one block only, and both blocks are marked
                // changed so the move is saved.
                other.target = null;
                other.setChanged();
                setChanged();
                return;
            }
        }
    }

    /** Samples the linked radar into pure display data. */
    private Picture sample() {
        if (target == null) {
            return Picture.NONE;
        }
        // A link in another dimension, in an unloaded chunk or on a position no longer holding a
        // radar yields status -2 with no echoes, stamped with the current game time.
        if (!target.dimension().equals(level.dimension()) || !level.isLoaded(target.pos())
                || !(level.getBlockEntity(target.pos()) instanceof RadarBlockEntity radar)) {
            return new Picture(-2, 0f, 4000f, 0, 0, 0, false,
                    level.getGameTime(), List.of());
        }
        BlockPos at = radar.getBlockPos();
        // The radar block's centre is the origin for all echo and impact offsets.
        double cx = at.getX() + 0.5;
        double cz = at.getZ() + 0.5;
        List<Echo> echoes = new ArrayList<>();
        for (RadarTrack track : radar.tracks()) {
            // Tracks past MAX_ECHOES are dropped, in the order radar.tracks() yields them.
            if (echoes.size() >= MAX_ECHOES) {
                break;
            }
            // The radar measured the track at its last sweep, up to a second before this sample;
            // the echo is flown on to the sample, from which the scope flies it on.
            long since = level.getGameTime() - track.lastSeenTick();
            // Example: a track last seen 10 ticks ago at x=120 with vx=0.5 is placed at 120 +
            // 0.5*10 = 125, then cx is subtracted.
            echoes.add(new Echo(track.id(), track.designation(),
                    (float) (track.position().x() + track.velocity().x() * since - cx),
                    (float) (track.position().z() + track.velocity().z() * since - cz),
                    (float) track.velocity().x(), (float) track.velocity().z(),
                    (float) (track.impact().x() - cx), (float) (track.impact().z() - cz),
                    radar.threats().contains(track), (byte) track.phase().ordinal()));
        }
        double reach = radar.reach();
        // Zero or negative reach gives 8000; otherwise reach is capped at 32000, so reach 50000
        // gives range 32000.
        float range = (float) (reach <= 0 ? 8000 : Math.min(32000, reach));
        // The zone centre is sent as whole-block offsets from the radar block, while echoes are
        // offsets from its centre.
        return new Picture(radar.status(), radar.getSpeed(), range,
                radar.zoneX() - at.getX(), radar.zoneZ() - at.getZ(), radar.zoneRadius(),
                radar.alarmUnacked(), level.getGameTime(), List.copyOf(echoes));
    }

    // ---- TacticalDevice (proxies to the cluster origin) ----

    public @Nullable GlobalPos getTarget() {
        // Reads from the origin, so every member of a cluster reports the same link; null if the
        // origin entity is missing.
        RadarScopeBlockEntity screen = originEntity();
        return screen == null ? null : screen.target;
    }

    public void setTarget(@Nullable GlobalPos target) {
        RadarScopeBlockEntity screen = originEntity();
        // Members forward to the origin; if the origin entity cannot be found, the link is stored
        // on this block instead.
        if (screen != null && screen != this) {
            screen.setTarget(target);
            return;
        }
        this.target = target;
        this.counter = 19; // sample on the next tick
        // setChanged saves the new link, and sendData shows it to clients before the next sample
        // arrives.
        setChanged();
        sendData();
    }

    @Override
    public Result toggleLink(GlobalPos link) {
        // Toggling the current link removes it; a new link is checked for range, then radar
        // presence, then capacity, in that order.
        if (link.equals(getTarget())) {
            clearLinks();
            return Result.REMOVED;
        }
        if (level == null || !level.dimension().equals(link.dimension())
                || !ShipSpace.closerThan(level, worldPosition, link.pos(), MissileConfig.tacticalLinkRange)) {
            return Result.OUT_OF_RANGE;
        }
        if (!level.isLoaded(link.pos()) || !(level.getBlockEntity(link.pos()) instanceof RadarBlockEntity)) {
            return Result.UNSUPPORTED;
        }
        // A scope holds a single link, so another radar is refused until the current one is
        // removed.
        if (getTarget() != null) {
            return Result.FULL;
        }
        setTarget(link);
        return Result.ADDED;
    }

    @Override
    public boolean unlink(GlobalPos link) {
        if (!link.equals(getTarget())) {
            return false;
        }
        clearLinks();
        return true;
    }

    @Override
    public void clearLinks() {
        setTarget(null);
    }

    @Override
    public List<GlobalPos> links() {
        // Zero or one entry, matching the single-link rule in toggleLink.
        return getTarget() == null ? List.of() : List.of(getTarget());
    }

    // ---- sync ----

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Target, origin and size go into both saves and client packets, while the picture goes
        // only into packets, so a reloaded server block holds Picture.NONE until tick samples
        // again.
        ControlRoomDevice.writeTarget(tag, target);
        // Origin is left out when null, which read then treats as this block being the origin.
        if (origin != null) {
            tag.putLong("Origin", origin.asLong());
        }
        tag.putInt("W", width);
        tag.putInt("H", height);
        if (clientPacket) {
            CompoundTag p = new CompoundTag();
            p.putInt("Status", picture.status());
            p.putFloat("Speed", picture.speed());
            p.putFloat("Range", picture.range());
            p.putInt("ZX", picture.zoneDx());
            p.putInt("ZZ", picture.zoneDz());
            p.putInt("ZR", picture.zoneRadius());
            p.putBoolean("Unacked", picture.unacked());
            p.putLong("Sample", picture.sample());
            ListTag echoes = new ListTag();
            picture.echoes().forEach(e -> echoes.add(e.save()));
            p.put("Echoes", echoes);
            tag.put("Picture", p);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        target = ControlRoomDevice.readTarget(tag);
        origin = tag.contains("Origin") ? BlockPos.of(tag.getLong("Origin")) : null;
        // Clamped into 1..MAX_SIZE, so an absent W, read as 0, still gives a 1-wide screen.
        width = Math.max(1, Math.min(MAX_SIZE, tag.getInt("W")));
        height = Math.max(1, Math.min(MAX_SIZE, tag.getInt("H")));
        // The picture is only replaced from client packets; a plain load keeps the current one.
        if (clientPacket && tag.contains("Picture")) {
            CompoundTag p = tag.getCompound("Picture");
            List<Echo> echoes = new ArrayList<>();
            for (Tag t : p.getList("Echoes", CompoundTag.TAG_COMPOUND)) {
                // The same cap as in sample, applied again to whatever the packet holds.
                if (echoes.size() >= MAX_ECHOES) {
                    break;
                }
                echoes.add(Echo.load((CompoundTag) t));
            }
            // Range is floored at 100, so a missing Range, read as 0, becomes 100.
            picture = new Picture(p.getInt("Status"), p.getFloat("Speed"),
                    Math.max(100f, p.getFloat("Range")), p.getInt("ZX"), p.getInt("ZZ"),
                    p.getInt("ZR"), p.getBoolean("Unacked"), p.getLong("Sample"), List.copyOf(echoes));
        }
    }
}
