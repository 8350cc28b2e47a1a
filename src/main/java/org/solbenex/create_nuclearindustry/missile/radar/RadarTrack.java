/*
 * Keeps one tracked object's latest measurement and predictions, and packs them into a Snapshot
 * for sending. measure replaces position, velocity and phase, raises the recorded apogee and
 * recomputes ETA, impact point and ellipse through RadarModel. It also appends to a trail capped
 * at HISTORY entries. snapshot copies this state into a record, and Snapshot.write and read form a
 * matched binary layout in which the trail travels as float offsets from the current position.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Server-side state of one track under the dish, built up sample by sample. The
 * {@link Snapshot} wire form carries everything a screen needs to draw the track WITHOUT
 * re-running the perception — impact point, ellipse, ETA and a short position history
 * (for the trail) all arrive as plain data.
 */
public final class RadarTrack {
    /** Positions kept per track for the trail. */
    public static final int HISTORY = 64;

    private final UUID id;
    private final String designation;
    /**
     * Position and tick at creation; measure never changes them.
     */
    private final V3 firstSeen;
    private final long firstSeenTick;

    /**
     * Replaced on every measure; until the first one, position is the creation point and the
     * fields below hold zero, BOOST or a zero ellipse.
     */
    private V3 position;
    private V3 velocity = V3.ZERO;
    private MissileFlight.Phase phase = MissileFlight.Phase.BOOST;
    private V3 impact = V3.ZERO;
    private RadarModel.Ellipse ellipse = new RadarModel.Ellipse(0, 0, 0);
    private int eta;
    /**
     * Highest y seen, starting from the creation height; measure only ever raises it.
     */
    private double apogee;
    private long lastSeenTick;
    /**
     * Trail, oldest first; only measured positions are added, not the creation position.
     */
    private final Deque<V3> history = new ArrayDeque<>();

    RadarTrack(UUID id, V3 position, long tick) {
        this.id = id;
        this.designation = RadarModel.designation(id);
        this.firstSeen = position;
        this.firstSeenTick = tick;
        this.position = position;
        this.lastSeenTick = tick;
        this.apogee = position.y();
    }

    /** Folds one measurement into the track and recomputes its predictions. */
    void measure(V3 position, V3 velocity, MissileFlight.Phase phase, double gravity, double groundY, long tick) {
        this.position = position;
        this.velocity = velocity;
        this.phase = phase;
        this.lastSeenTick = tick;
        this.apogee = Math.max(apogee, position.y());

        double toGround = RadarModel.timeToGround(position, velocity, gravity, groundY);
        // A non-finite time to ground gives ETA 0; otherwise the time rounds up, so 2.1 becomes 3.
        this.eta = Double.isFinite(toGround) ? (int) Math.ceil(toGround) : 0;
        this.impact = RadarModel.impactPoint(position, velocity, gravity, groundY);
        // The ellipse uses the same time to ground and is told whether the track is still in
        // BOOST.
        this.ellipse = RadarModel.ellipse(velocity, toGround,
                phase == MissileFlight.Phase.BOOST);

        history.addLast(position);
        // Keeps only the newest HISTORY positions, so the 65th measure drops the oldest.
        while (history.size() > HISTORY) {
            history.removeFirst();
        }
    }

    public UUID id() { return id; }
    public String designation() { return designation; }
    public V3 position() { return position; }
    public V3 velocity() { return velocity; }
    public MissileFlight.Phase phase() { return phase; }
    public V3 impact() { return impact; }
    public RadarModel.Ellipse ellipse() { return ellipse; }
    public int eta() { return eta; }
    public long lastSeenTick() { return lastSeenTick; }
    public long firstSeenTick() { return firstSeenTick; }
    public V3 firstSeen() { return firstSeen; }

    /** True when the predicted impact ellipse reaches {@code (x,z)} within {@code radius}. */
    public boolean threatens(double x, double z, double radius) {
        // A zero or negative radius counts as a threat at any point.
        if (radius <= 0) {
            return true;
        }
        return ellipse.touches(impact.x(), impact.z(), x, z, radius);
    }

    /** Snapshot of this track; without history only the current position is included. */
    public Snapshot snapshot(boolean withHistory) {
        // Without history the trail is just the current position, so readers always get at least
        // one entry.
        return new Snapshot(id, designation, position, velocity, (byte) phase.ordinal(),
                impact, (float) ellipse.along(), (float) ellipse.across(), (float) ellipse.heading(),
                eta, firstSeen, (float) apogee,
                withHistory ? List.copyOf(history) : List.of(position));
    }

    /**
     * Everything a radar screen needs to draw a track without re-running the perception.
     * {@code impact} is the absolute ground point and {@code history} runs oldest→newest;
     * the history is carried as float offsets from {@code position} on the wire.
     */
    public record Snapshot(UUID id, String designation, V3 position, V3 velocity, byte phase,
                           V3 impact, float along, float across, float heading, int eta,
                           V3 firstSeen, float apogee, List<V3> history) {
        public MissileFlight.Phase phaseEnum() {
            MissileFlight.Phase[] phases = MissileFlight.Phase.values();
            // Clamps the stored ordinal into range, so an out-of-range or negative byte maps to
            // the last or first phase instead of throwing.
            return phases[Math.max(0, Math.min(phases.length - 1, phase))];
        }

        public RadarModel.Ellipse ellipse() {
            return new RadarModel.Ellipse(along, across, heading);
        }

        /** Same test as {@link RadarTrack#threatens}. */
        public boolean threatens(double x, double z, double radius) {
            return radius <= 0 || ellipse().touches(impact.x(), impact.z(), x, z, radius);
        }

        public void write(ByteBuf buf) {
            UUIDUtil.STREAM_CODEC.encode(buf, id);
            byte[] name = designation.getBytes(StandardCharsets.UTF_8);
            // The designation is written as at most 16 UTF-8 bytes behind a one-byte length.
            buf.writeByte(Math.min(16, name.length));
            buf.writeBytes(name, 0, Math.min(16, name.length));
            // Positions travel as doubles, velocity as floats.
            vec(buf, position);
            fvec(buf, velocity);
            buf.writeByte(phase);
            vec(buf, impact); // absolute, once
            buf.writeFloat(along);
            buf.writeFloat(across);
            buf.writeFloat(heading);
            buf.writeInt(eta);
            vec(buf, firstSeen); // absolute
            buf.writeFloat(apogee);
            // Only the newest HISTORY entries are written, taken from the end of the list, and the
            // count fits one byte because HISTORY is 64.
            int count = Math.min(HISTORY, history.size());
            buf.writeByte(count);
            for (int i = history.size() - count; i < history.size(); i++) {
                // Each trail point is sent relative to position so floats keep precision near
                // large coordinates; read adds position back.
                fvecRelative(buf, history.get(i), position);
            }
        }

        public static Snapshot read(ByteBuf buf) {
            // Fields are read in exactly the order write emits them; any change to one side needs
            // the same change on the other.
            UUID id = UUIDUtil.STREAM_CODEC.decode(buf);
            // The length byte is capped at 16 again, matching write.
            int n = Math.min(16, buf.readUnsignedByte());
            byte[] name = new byte[n];
            buf.readBytes(name);
            V3 position = vec(buf);
            V3 velocity = fvec(buf);
            byte phase = buf.readByte();
            V3 impact = vec(buf);
            float along = buf.readFloat();
            float across = buf.readFloat();
            float heading = buf.readFloat();
            int eta = buf.readInt();
            V3 firstSeen = vec(buf);
            float apogee = buf.readFloat();
            int count = Math.min(HISTORY, buf.readUnsignedByte());
            List<V3> history = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Relies on position having been read before the trail, since each offset is added
                // to it.
                history.add(fvecRelative(buf, position));
            }
            return new Snapshot(id, new String(name, StandardCharsets.UTF_8), position, velocity,
                    phase, impact, along, across, heading, eta, firstSeen, apogee, history);
        }

        private static void vec(ByteBuf buf, V3 v) {
            buf.writeDouble(v.x());
            buf.writeDouble(v.y());
            buf.writeDouble(v.z());
        }

        private static V3 vec(ByteBuf buf) {
            return new V3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        private static void fvec(ByteBuf buf, V3 v) {
            buf.writeFloat((float) v.x());
            buf.writeFloat((float) v.y());
            buf.writeFloat((float) v.z());
        }

        private static V3 fvec(ByteBuf buf) {
            return new V3(buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        private static void fvecRelative(ByteBuf buf, V3 v, V3 origin) {
            fvec(buf, v.sub(origin));
        }

        private static V3 fvecRelative(ByteBuf buf, V3 origin) {
            return fvec(buf).add(origin);
        }
    }
}
