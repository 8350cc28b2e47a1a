/*
 * Carries the holo table's picture from server to client as one network payload and gives the
 * client geometry helpers over it. The hand-written CODEC pairs write and read, which must walk
 * the same field order. On writing, tracks, radars, intercepts, stations and satellites are cut to
 * their caps and each track's history to its newest samples. More than 16 silos, MAX_SHOOTERS
 * shooters or 16 launchers makes write throw instead. read rejects any count over its cap, an
 * out-of-order index, an unknown view size, or a selected silo or launcher link outside the silo
 * list. The helpers projection, top and marks use the tracks together with the payload's gravity.
 */
package org.solbenex.create_nuclearindustry.missile.holo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The holo table's picture, server to client: tracks, radars, silos, the board state, shooters,
 * intercepts, the defence settings and the orbital picture.
 *
 * <p>{@code sample} is the game time, in ticks, at which the positions were sampled; a client may
 * propagate a track's state vector forward from it with {@link Track#at}.
 */
public record HoloTracksPayload(
        BlockPos centre,
        long sample,
        // Gravity used to propagate the tracks' ballistic motion.
        float gravity,
        List<Track> tracks,
        List<Radar> radars,
        List<Silo> silos,
        Board board,
        List<Shooter> shooters,
        List<Intercept> intercepts,
        Defense defense,
        Orbital orbital) implements CustomPacketPayload {

    /** Tracks beyond this count are not written. */
    public static final int MAX_TRACKS = 32;
    /** History samples written per track, newest kept. */
    public static final int HISTORY = 24;
    /**
     * Cap for radars: write keeps the first four and drops the rest, and read rejects a larger
     * count.
     */
    public static final int MAX_RADARS = 4;
    /**
     * Unlike most caps, exceeding this one makes write throw instead of truncating; read rejects a
     * larger count as well.
     */
    public static final int MAX_SHOOTERS = 24;
    /**
     * Intercepts past this count are dropped by write in list order; read rejects more.
     */
    public static final int MAX_INTERCEPTS = 32;
    /**
     * Stations past this count are dropped by write; read rejects more.
     */
    public static final int MAX_STATIONS = 2;
    /**
     * Satellites past this count are dropped by write; read rejects more.
     */
    public static final int MAX_SATELLITES = 32;

    /** Without an orbital picture. */
    public HoloTracksPayload(
            BlockPos centre, long sample, float gravity, List<Track> tracks, List<Radar> radars,
            List<Silo> silos, Board board, List<Shooter> shooters, List<Intercept> intercepts,
            Defense defense
    ) {
        // Supplying Orbital.NONE keeps the orbital part non-null, so write can always encode its
        // code and its three list counts.
        this(centre, sample, gravity, tracks, radars, silos, board, shooters, intercepts, defense, Orbital.NONE);
    }

    /** Without shooters, intercepts, defence or an orbital picture. */
    public HoloTracksPayload(BlockPos centre, long sample, float gravity, List<Track> tracks, List<Radar> radars,
            List<Silo> silos, Board board) {
        // Chains through the ten-argument constructor, so the orbital part also falls back to
        // Orbital.NONE; Defense.OFF has auto off and an all-zero zone.
        this(centre, sample, gravity, tracks, radars, silos, board, List.of(), List.of(), Defense.OFF);
    }

    /**
     * Identifier returned by type(); it is paired with CODEC below to identify and encode this
     * payload.
     */
    public static final CustomPacketPayload.Type<HoloTracksPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "holo_tracks"));

    /** One tracked object. {@code history} holds [x, y, z] triplets. */
    public record Track(
            UUID id,
            String designation,
            byte phase,
            boolean threat,
            boolean own,
            int eta,
            float x, float y, float z,
            float vx, float vy, float vz,
            float ix, float iz,
            float along, float across,
            float heading,
            float fx, float fy, float fz,
            /** [x, y, z] samples, oldest to newest; at most HISTORY of them are sent. */
            float[] history
    ) {
        /** Predicted position {@code since} ticks after the sample, clamped to 0..20 ticks. */
        public double[] at(double since, float gravity) {
            // Clamps the elapsed time before passing it, with the state vector and gravity, to
            // HoloProjection.fly: since -5 becomes 0 and since 35 becomes 20, so a late frame does
            // not extrapolate more than 20 ticks past the sample.
            double s = Math.max(0, Math.min(20, since));
            return HoloProjection.fly(x, y, z, vx, vy, vz, gravity, s);
        }
        /** Highest point among the current position, the history and the ballistic apex. */
        public double apex(float gravity) {
            // Starts from the current height so a track with an empty history still has an apex.
            double top = y;
            // Every third value, starting at 1, is a history sample's Y.
            for (int i = 1; i < history.length; i += 3)
                top = Math.max(top, history[i]);
            // Adds the ballistic rise vy²/(2g) only while climbing with positive gravity, since
            // zero gravity would make the division infinite; e.g. y 100, vy 2, gravity 0.08 gives
            // 100 + 4 / 0.16 = 125.
            if (vy > 0.0f && gravity > 0.0f)
                top = Math.max(top, y + vy * vy / (2.0f * gravity));
            return top;
        }
    }

    /**
     * On the wire: three var ints for the offsets, then reach, online and a code of at most 8
     * characters.
     */
    public record Radar(int dx, int dy, int dz, float reach, boolean online, String code) {
    }

    /** The board's view state: view size, pan offset, zoom and selections. */
    public record Board(
            int view,
            float ox,
            float oz,
            byte zoom,
            byte selectedSilo,
            @org.jetbrains.annotations.Nullable java.util.UUID selected,
            @org.jetbrains.annotations.Nullable Mark mark
    ) {
        /** Smallest view, no offset, nothing selected or marked. */
        public static final Board EMPTY = new Board(HoloView.VIEWS[0], 0.0f, 0.0f, (byte)0, (byte)0, null, null);
    }

    /** A mark placed on the board. */
    public record Mark(int dx, int dz, byte result, long at) {
    }

    /** One silo; {@code index} must match its position in the list. */
    public record Silo(
            byte index,
            boolean loaded,
            int dx,
            int dz,
            float reach,
            float cep,
            byte state,
            boolean targeted,
            int tx,
            int tz,
            String error,
            int countdown,
            int delay,
            float flightSeconds,
            @Nullable UUID flight
    ) {
    }

    /** One shooter; {@code index} must match its position in the list. */
    public record Shooter(
            byte index,
            byte type,
            byte link,
            boolean loaded,
            int dx,
            int dz,
            byte state,
            byte ready,
            byte capacity,
            float range,
            float yaw,
            float pitch,
            boolean auto
    ) {
    }

    /** One interceptor against one target. */
    public record Intercept(
            java.util.UUID interceptor,
            java.util.UUID target,
            float x,
            float y,
            float z,
            float vx,
            float vy,
            float vz,
            float px,
            float py,
            float pz,
            int tti,
            float pk
    ) {
    }

    /** Area defence settings. */
    public record Defense(boolean auto, byte doctrine, int zoneDx, int zoneDz, int zoneRadius) {
        /**
         * Written like any other settings, so the payload always carries a defence block even when
         * nothing is set.
         */
        public static final Defense OFF = new Defense(false, (byte)0, 0, 0, 0);
    }

    /** The orbital picture; the lists are copied immutably. */
    public record Orbital(
            String code,
            List<Station> stations,
            List<Sat> satellites,
            List<SatLauncher> launchers
    ) {
        /**
         * Default orbital picture with no stations, satellites or launchers; write encodes it as
         * three zero counts.
         */
        public static final Orbital NONE = new Orbital("", List.of(), List.of(), List.of());
        /**
         * The compact constructor replaces each list with an immutable copy; List.copyOf throws
         * NullPointerException on a null list or a null element, so none may be passed.
         */
        public Orbital {
            // read hands its ArrayLists straight in, and they are copied here.
            stations = List.copyOf(stations);
            satellites = List.copyOf(satellites);
            launchers = List.copyOf(launchers);
        }
    }

    /**
     * On the wire: three var ints, the online flag and a code of at most 8 characters.
     */
    public record Station(int dx, int dy, int dz, boolean online, String code) {
    }

    /** One satellite. */
    public record Sat(
            java.util.UUID id,
            String designation,
            byte kind,
            byte orbit,
            boolean own,
            float x, float y, float z,
            float vx, float vz,
            float footprint,
            int nextPass,
            int life,
            float pk
    ) {
    }

    /** A satellite launcher; {@code link} must name an existing silo. */
    public record SatLauncher(byte link, byte kind, byte reach, byte state) {
    }

    /** The silo selected on the board, or null when none has that index. */
    @org.jetbrains.annotations.Nullable
    public Silo silo() {
        // Linear search on the index field. For a decoded payload read has forced index to equal
        // list position, so this finds the entry at selectedSilo; with no silos read still allows
        // selectedSilo 0 and this returns null.
        for (Silo silo : silos)
            if (silo.index == board.selectedSilo) return silo;
        return null;
    }

    /** Farthest horizontal offset of any track, intercept, landing, radar, silo or silo target. */
    public double farthest() {
        // Uses the larger of |x| and |z| per point rather than a Euclidean distance; e.g. a track
        // at x 300, z -700 gives 700.
        double far = 0;
        // Each track contributes its current position, its ix/iz point and its fx/fz point;
        // shooters, the intercepts list, stations and satellites do not contribute.
        for (Track t : tracks) {
            far = Math.max(far, Math.max(Math.abs(t.x), Math.abs(t.z)));
            far = Math.max(far, Math.max(Math.abs(t.ix), Math.abs(t.iz)));
            far = Math.max(far, Math.max(Math.abs(t.fx), Math.abs(t.fz)));
        }
        for (Radar r : radars)
            far = Math.max(far, Math.max(Math.abs(r.dx), Math.abs(r.dz)));
        for (Silo silo : silos) {
            far = Math.max(far, Math.max(Math.abs(silo.dx), Math.abs(silo.dz)));
            // A silo's target counts only while targeted, so stale tx/tz values of an untargeted
            // silo do not widen the result.
            if (silo.targeted)
                far = Math.max(far, Math.max(Math.abs(silo.tx), Math.abs(silo.tz)));
        }
        return far;
    }

    /** Highest track apex above Y 63, at least 50. */
    public double top() {
        // The floor of 50 keeps flat scenes from collapsing the vertical scale. Apexes are
        // measured above Y 63: an apex of 200 gives 137, while an apex of 90 gives 27 and the
        // floor of 50 wins.
        double top = 50;
        for (Track t : tracks) top = Math.max(top, t.apex(gravity) - 63.0);
        return top;
    }

    /** Projection for the board's view and offset and the tracks' height. */
    public HoloProjection projection() {
        // Because top() walks every track's apex with this payload's gravity, the vertical scale
        // of the projection follows the highest trajectory.
        return HoloProjection.of(board.view, board.ox, board.oz, top());
    }

    /**
     * Projected [x, y, z] triplets of every track {@code since} ticks after the sample; NaN marks
     * a track that falls off the glass.
     */
    public double[] marks(HoloProjection projection, double since) {
        // Three entries per track at index i * 3, in the same order as tracks.
        double[] out = new double[tracks.size() * 3];
        for (int i = 0; i < tracks.size(); i++) {
            // Each track is propagated from the shared sample time, so all marks belong to one
            // instant.
            double[] at = tracks.get(i).at(since, gravity);
            out[i * 3] = projection.x(at[0]);
            out[i * 3 + 1] = projection.y(at[1]);
            out[i * 3 + 2] = projection.z(at[2]);
            // Only the projected x and z decide whether a point is on the glass; when it is not,
            // the whole triplet becomes NaN so callers can skip it by testing any one entry.
            if (!HoloProjection.onGlass(out[i * 3], out[i * 3 + 2]))
                out[i * 3 + 2] = out[i * 3 + 1] = out[i * 3] = Double.NaN;
        }
        return out;
    }

    /**
     * The encoder and decoder are separate static methods, so adding a field means changing both
     * in the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HoloTracksPayload> CODEC =
            StreamCodec.of(HoloTracksPayload::write, HoloTracksPayload::read);

    private static void write(RegistryFriendlyByteBuf b, HoloTracksPayload p) {
        // The header of centre, sample time and gravity comes first; read takes these three values
        // in the same order.
        b.writeBlockPos(p.centre);
        b.writeLong(p.sample);
        b.writeFloat(p.gravity);
        // Keeps the first 32 tracks in list order and writes the kept count, so read never sees
        // more than MAX_TRACKS.
        int count = Math.min(MAX_TRACKS, p.tracks.size());
        b.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            Track t = p.tracks.get(i);
            UUIDUtil.STREAM_CODEC.encode(b, t.id);
            // writeUtf fails the encode if the designation is longer than 16 characters; read uses
            // the same limit.
            b.writeUtf(t.designation, 16);
            b.writeByte(t.phase);
            b.writeBoolean(t.threat);
            b.writeBoolean(t.own);
            b.writeVarInt(t.eta);
            // Fourteen floats in this order, which read unpacks as f[0] to f[13] into the same
            // fields.
            for (float f : new float[]{t.x, t.y, t.z, t.vx, t.vy, t.vz, t.ix, t.iz, t.along, t.across, t.heading,
                    t.fx, t.fy, t.fz})
                b.writeFloat(f);
            // Keeps the newest samples: with 30 samples (90 floats) points is 24 and k runs from 6
            // to 29, dropping the six oldest. A trailing partial triplet is ignored.
            int points = Math.min(HISTORY, t.history.length / 3);
            // points is at most 24, so one byte holds it; read takes it back as an unsigned byte.
            b.writeByte(points);
            for (int k = t.history.length / 3 - points; k < t.history.length / 3; k++) {
                b.writeFloat(t.history[k * 3]);
                b.writeFloat(t.history[k * 3 + 1]);
                b.writeFloat(t.history[k * 3 + 2]);
            }
        }
        // Extra radars beyond MAX_RADARS are dropped, as with tracks.
        int radars = Math.min(MAX_RADARS, p.radars.size());
        b.writeVarInt(radars);
        for (int i = 0; i < radars; i++) {
            Radar r = p.radars.get(i);
            b.writeVarInt(r.dx); b.writeVarInt(r.dy); b.writeVarInt(r.dz);
            b.writeFloat(r.reach); b.writeBoolean(r.online); b.writeUtf(r.code, 8);
        }
        // Silos are rejected rather than truncated past 16.
        if (p.silos.size() > 16) throw new IllegalArgumentException("Too many holo silos");
        // Every silo is written, in list order, because read requires each index to equal its
        // position.
        b.writeVarInt(p.silos.size());
        for (Silo s : p.silos) {
            b.writeByte(s.index); b.writeBoolean(s.loaded);
            b.writeVarInt(s.dx); b.writeVarInt(s.dz);
            b.writeFloat(s.reach); b.writeFloat(s.cep);
            b.writeByte(s.state); b.writeBoolean(s.targeted);
            b.writeVarInt(s.tx); b.writeVarInt(s.tz); b.writeUtf(s.error, 32);
            b.writeVarInt(s.countdown); b.writeVarInt(s.delay); b.writeFloat(s.flightSeconds);
            // Presence flag for the nullable flight UUID; read takes this UUID back with readUUID,
            // matching writeUUID here.
            b.writeBoolean(s.flight != null);
            if (s.flight != null) b.writeUUID(s.flight);
        }
        Board board = p.board;
        // The view is sent as a var int, and read rejects any value not in HoloView.VIEWS, so
        // board.view must be one of those sizes.
        b.writeVarInt(board.view); b.writeFloat(board.ox); b.writeFloat(board.oz);
        // selectedSilo must be below the silo count, or 0 when there are no silos, or the client
        // rejects the packet.
        b.writeByte(board.zoom); b.writeByte(board.selectedSilo);
        // Each nullable board field is preceded by a boolean presence flag.
        b.writeBoolean(board.selected != null);
        if (board.selected != null) UUIDUtil.STREAM_CODEC.encode(b, board.selected);
        b.writeBoolean(board.mark != null);
        if (board.mark != null) {
            b.writeVarInt(board.mark.dx); b.writeVarInt(board.mark.dz);
            b.writeByte(board.mark.result); b.writeLong(board.mark.at);
        }
        // Shooters are rejected rather than truncated, and each index must equal its position for
        // read to accept it.
        if (p.shooters.size() > MAX_SHOOTERS) throw new IllegalArgumentException("Too many holo shooters");
        b.writeVarInt(p.shooters.size());
        for (Shooter s : p.shooters) {
            b.writeByte(s.index); b.writeByte(s.type); b.writeByte(s.link);
            b.writeBoolean(s.loaded);
            b.writeVarInt(s.dx); b.writeVarInt(s.dz);
            b.writeByte(s.state); b.writeByte(s.ready); b.writeByte(s.capacity);
            b.writeFloat(s.range); b.writeFloat(s.yaw); b.writeFloat(s.pitch);
            b.writeBoolean(s.auto);
        }
        // Intercepts beyond MAX_INTERCEPTS are dropped in list order.
        int intercepts = Math.min(MAX_INTERCEPTS, p.intercepts.size());
        b.writeVarInt(intercepts);
        for (int i = 0; i < intercepts; i++) {
            Intercept x = p.intercepts.get(i);
            UUIDUtil.STREAM_CODEC.encode(b, x.interceptor);
            UUIDUtil.STREAM_CODEC.encode(b, x.target);
            // Nine floats, position then velocity then the p point, matching read's f[0] to f[8].
            for (float f : new float[]{x.x, x.y, x.z, x.vx, x.vy, x.vz, x.px, x.py, x.pz})
                b.writeFloat(f);
            b.writeVarInt(x.tti); b.writeFloat(x.pk);
        }
        // The defence block has a fixed shape and no count, so it is always written.
        Defense d = p.defense;
        b.writeBoolean(d.auto); b.writeByte(d.doctrine);
        b.writeVarInt(d.zoneDx); b.writeVarInt(d.zoneDz); b.writeVarInt(d.zoneRadius);
        Orbital o = p.orbital;
        // The orbital code is limited to 8 characters, the same limit read uses.
        b.writeUtf(o.code, 8);
        int stations = Math.min(MAX_STATIONS, o.stations.size());
        b.writeVarInt(stations);
        for (int i = 0; i < stations; i++) {
            Station st = o.stations.get(i);
            b.writeVarInt(st.dx); b.writeVarInt(st.dy); b.writeVarInt(st.dz);
            b.writeBoolean(st.online); b.writeUtf(st.code, 8);
        }
        // Satellites beyond MAX_SATELLITES are dropped in list order.
        int sats = Math.min(MAX_SATELLITES, o.satellites.size());
        b.writeVarInt(sats);
        for (int i = 0; i < sats; i++) {
            Sat s = o.satellites.get(i);
            UUIDUtil.STREAM_CODEC.encode(b, s.id); b.writeUtf(s.designation, 12);
            b.writeByte(s.kind); b.writeByte(s.orbit); b.writeBoolean(s.own);
            for (float f : new float[]{s.x, s.y, s.z, s.vx, s.vz, s.footprint})
                b.writeFloat(f);
            b.writeVarInt(s.nextPass); b.writeVarInt(s.life); b.writeFloat(s.pk);
        }
        // Like silos, launchers are rejected rather than truncated past 16.
        if (o.launchers.size() > 16)
            throw new IllegalArgumentException("Too many holo satellite launchers");
        // Each launcher's link must be below the silo count written earlier, or read rejects the
        // packet.
        b.writeVarInt(o.launchers.size());
        for (SatLauncher l : o.launchers) {
            b.writeByte(l.link); b.writeByte(l.kind); b.writeByte(l.reach); b.writeByte(l.state);
        }
    }

    /**
     * Any IllegalArgumentException thrown here aborts decoding of the whole packet. The checks
     * keep corrupt counts from sizing arrays and keep every index the helpers rely on within its
     * list.
     */
    private static HoloTracksPayload read(RegistryFriendlyByteBuf b) {
        BlockPos centre = b.readBlockPos();
        long sample = b.readLong();
        float gravity = b.readFloat();
        int count = b.readVarInt();
        // readVarInt can yield a negative number from bad bytes, so both bounds are checked before
        // the count sizes the ArrayList.
        if (count < 0 || count > MAX_TRACKS) throw new IllegalArgumentException("Too many holo tracks");
        List<Track> tracks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            UUID id = UUIDUtil.STREAM_CODEC.decode(b);
            String designation = b.readUtf(16);
            byte phase = b.readByte();
            boolean threat = b.readBoolean();
            boolean own = b.readBoolean();
            int eta = b.readVarInt();
            // Same fourteen-float order as write.
            float[] f = new float[14];
            for (int k = 0; k < f.length; k++) f[k] = b.readFloat();
            int points = b.readUnsignedByte();
            // The unsigned byte allows up to 255, but anything above HISTORY is refused before the
            // array is sized.
            if (points > HISTORY) throw new IllegalArgumentException("Too much holo history");
            float[] history = new float[points * 3];
            for (int k = 0; k < history.length; k++) history[k] = b.readFloat();
            tracks.add(new Track(id, designation, phase, threat, own, eta,
                    f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13],
                    history));
        }
        int radarCount = b.readVarInt();
        if (radarCount < 0 || radarCount > MAX_RADARS) throw new IllegalArgumentException("Too many holo radars");
        List<Radar> radars = new ArrayList<>(radarCount);
        // Java evaluates constructor arguments left to right, so the argument order here is the
        // wire order; reordering the record's components would silently shift fields.
        for (int i = 0; i < radarCount; i++)
            radars.add(new Radar(b.readVarInt(), b.readVarInt(), b.readVarInt(),
                    b.readFloat(), b.readBoolean(), b.readUtf(8)));
        int siloCount = b.readVarInt();
        // Guards against corrupt packets.
        if (siloCount < 0 || siloCount > 16) throw new IllegalArgumentException("Too many holo silos");
        List<Silo> silos = new ArrayList<>(siloCount);
        for (int i = 0; i < siloCount; i++) {
            byte index = b.readByte();
            // This check makes a silo's index equal its list position, which silo() and the
            // selected-silo check below depend on.
            if (index != i) throw new IllegalArgumentException("Unknown holo silo index");
            silos.add(new Silo(index, b.readBoolean(), b.readVarInt(), b.readVarInt(),
                    b.readFloat(), b.readFloat(), b.readByte(), b.readBoolean(),
                    b.readVarInt(), b.readVarInt(), b.readUtf(32), b.readVarInt(), b.readVarInt(), b.readFloat(),
                    b.readBoolean() ? b.readUUID() : null));
        }
        int view = b.readVarInt();
        boolean known = false;
        // Accepts only exact members of HoloView.VIEWS; e.g. 2048 passes, 3000 throws.
        for (int v : HoloView.VIEWS) known |= v == view;
        if (!known) throw new IllegalArgumentException("Unknown holo view");
        float ox = b.readFloat(), oz = b.readFloat();
        byte zoom = b.readByte();
        byte selectedSilo = b.readByte();
        // Math.max(1, siloCount) lets selectedSilo be 0 when no silos exist; with three silos only
        // 0 to 2 pass.
        if (selectedSilo < 0 || selectedSilo >= Math.max(1, siloCount))
            throw new IllegalArgumentException("Unknown selected silo");
        UUID selected = b.readBoolean() ? UUIDUtil.STREAM_CODEC.decode(b) : null;
        // The Mark fields are read in record order: dx, dz, result, at.
        Mark mark = b.readBoolean() ? new Mark(b.readVarInt(), b.readVarInt(), b.readByte(), b.readLong()) : null;
        int shooterCount = b.readVarInt();
        if (shooterCount < 0 || shooterCount > MAX_SHOOTERS) throw new IllegalArgumentException("Too many holo shooters");
        List<Shooter> shooters = new ArrayList<>(shooterCount);
        for (int i = 0; i < shooterCount; i++) {
            byte index = b.readByte();
            // Shooter indices must also run 0, 1, 2… in list order.
            if (index != i) throw new IllegalArgumentException("Unknown holo shooter index");
            shooters.add(new Shooter(index, b.readByte(), b.readByte(), b.readBoolean(),
                    b.readVarInt(), b.readVarInt(), b.readByte(), b.readByte(), b.readByte(),
                    b.readFloat(), b.readFloat(), b.readFloat(), b.readBoolean()));
        }
        int interceptCount = b.readVarInt();
        if (interceptCount < 0 || interceptCount > MAX_INTERCEPTS) throw new IllegalArgumentException("Too many holo intercepts");
        List<Intercept> intercepts = new ArrayList<>(interceptCount);
        for (int i = 0; i < interceptCount; i++) {
            UUID interceptor = UUIDUtil.STREAM_CODEC.decode(b);
            UUID target = UUIDUtil.STREAM_CODEC.decode(b);
            float[] f = new float[9];
            for (int k = 0; k < f.length; k++) f[k] = b.readFloat();
            intercepts.add(new Intercept(interceptor, target, f[0], f[1], f[2], f[3], f[4], f[5],
                    f[6], f[7], f[8], b.readVarInt(), b.readFloat()));
        }
        // The Defense arguments are read in record order, again relying on left-to-right
        // evaluation.
        Defense defense = new Defense(b.readBoolean(), b.readByte(), b.readVarInt(), b.readVarInt(), b.readVarInt());
        String code = b.readUtf(8);
        int stationCount = b.readVarInt();
        if (stationCount < 0 || stationCount > MAX_STATIONS)
            throw new IllegalArgumentException("Too many holo stations");
        List<Station> stations = new ArrayList<>(stationCount);
        for (int i = 0; i < stationCount; i++)
            stations.add(new Station(b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readBoolean(), b.readUtf(8)));
        int satCount = b.readVarInt();
        if (satCount < 0 || satCount > MAX_SATELLITES)
            throw new IllegalArgumentException("Too many holo satellites");
        List<Sat> sats = new ArrayList<>(satCount);
        for (int i = 0; i < satCount; i++) {
            UUID id = UUIDUtil.STREAM_CODEC.decode(b); String designation = b.readUtf(12);
            byte kind = b.readByte(), orbit = b.readByte();
            boolean own = b.readBoolean();
            float[] f = new float[6];
            for (int k = 0; k < f.length; k++) f[k] = b.readFloat();
            sats.add(new Sat(id, designation, kind, orbit, own,
                    f[0], f[1], f[2], f[3], f[4], f[5], b.readVarInt(), b.readVarInt(), b.readFloat()));
        }
        int launcherCount = b.readVarInt();
        if (launcherCount < 0 || launcherCount > 16)
            throw new IllegalArgumentException("Too many holo satellite launchers");
        List<SatLauncher> launchers = new ArrayList<>(launcherCount);
        for (int i = 0; i < launcherCount; i++) {
            SatLauncher l = new SatLauncher(b.readByte(), b.readByte(), b.readByte(), b.readByte());
            // The silo count read earlier bounds each link, so with no silos every launcher is
            // rejected.
            if (l.link < 0 || l.link >= siloCount)
                throw new IllegalArgumentException("Unknown holo satellite launcher");
            launchers.add(l);
        }
        // The top-level lists are copied immutably here, and the Orbital constructor copies its
        // own three lists.
        return new HoloTracksPayload(centre, sample, gravity, List.copyOf(tracks), List.copyOf(radars),
                List.copyOf(silos), new Board(view, ox, oz, zoom, selectedSilo, selected, mark),
                List.copyOf(shooters), List.copyOf(intercepts), defense, new Orbital(code, stations, sats, launchers));
    }

    /**
     * Returns the shared TYPE constant, the same identifier for every instance.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
