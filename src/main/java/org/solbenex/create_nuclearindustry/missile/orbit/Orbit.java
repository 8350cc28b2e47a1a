package org.solbenex.create_nuclearindustry.missile.orbit;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * A satellite's orbit. GEO stays above its anchor; LEO moves from its
 * anchor along a fixed heading at a fixed speed, wrapping within its
 * bounds. Position is derived from time alone.
 */
public record Orbit(OrbitType type, double anchorX, double anchorZ,
                    double heading, double altitude, long epoch, double speed,
                    Bounds bounds) {

    /** World Y that altitude is measured from. */
    public static final double SEA_LEVEL = 63.0;

    /** The area an orbit moves over; missing from old saves = everywhere. */
    public record Bounds(double minX, double minZ, double maxX, double maxZ) {

        /**
         * These bounds span plus or minus 30 million blocks on each axis, the world border limit.
         */
        public static final Bounds UNBOUNDED =
                new Bounds(-30_000_000, -30_000_000, 30_000_000, 30_000_000);

        public Bounds {
            // Degenerate areas are padded to at least one block per axis.
            if (maxX - minX < 1) maxX = minX + 1;
            if (maxZ - minZ < 1) maxZ = minZ + 1;
        }

        public double width() {
            return maxX - minX;
        }

        public double depth() {
            return maxZ - minZ;
        }

        public boolean contains(double x, double z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }

        public double clampX(double x) {
            return Math.max(minX, Math.min(maxX, x));
        }

        public double clampZ(double z) {
            return Math.max(minZ, Math.min(maxZ, z));
        }

        /** Wraps a coordinate into the bounds. */
        double wrapX(double x) {
            // floorMod keeps the result in [0, width), so with min 0 and width 100, x = -10 wraps
            // to 90.
            return minX + floorMod(x - minX, width());
        }

        double wrapZ(double z) {
            return minZ + floorMod(z - minZ, depth());
        }

        private static double floorMod(double a, double m) {
            // Unlike %, this returns a non-negative value for negative a when m is positive.
            return a - Math.floor(a / m) * m;
        }

    }

    /**
     * Negative altitude or speed is clamped to 0, and the anchor is clamped into the bounds.
     */
    public Orbit {
        altitude = Math.max(0.0, altitude);
        speed = Math.max(0.0, speed);
        anchorX = bounds.clampX(anchorX);
        anchorZ = bounds.clampZ(anchorZ);
    }

    public static Orbit geo(double x, double z, double altitude, long epoch, Bounds bounds) {
        return new Orbit(OrbitType.GEO, x, z, 0.0, altitude, epoch, 0.0, bounds);
    }

    public static Orbit leo(double x, double z, double heading, double altitude,
                            long epoch, double speed, Bounds bounds) {
        return new Orbit(OrbitType.LEO, x, z, heading, altitude, epoch, speed, bounds);
    }

    public boolean geostationary() {
        return type == OrbitType.GEO;
    }

    /** Y of the orbit: sea level plus altitude. */
    public double y() {
        return SEA_LEVEL + altitude;
    }

    /** Horizontal blocks/tick; 0 for GEO. */
    public double groundSpeed() {
        return geostationary() ? 0.0 : speed;
    }

    /** Position at a tick, wrapped into the bounds. */
    public V3 position(double tick) {
        if (geostationary()) return new V3(anchorX, y(), anchorZ);
        // Ticks before the epoch give a negative distance, so the satellite moves backwards along
        // its heading.
        double along = (tick - epoch) * speed;
        return new V3(
                bounds.wrapX(anchorX + Math.sin(heading) * along), y(),
                bounds.wrapZ(anchorZ + Math.cos(heading) * along));
    }

    /** Position at {@code tick}, extrapolated from {@code fromTick} without wrapping. */
    public V3 unwrapped(double tick, double fromTick) {
        V3 from = position(fromTick);
        if (geostationary()) return from;
        double along = (tick - fromTick) * speed;
        return new V3(
                from.x() + Math.sin(heading) * along, y(),
                from.z() + Math.cos(heading) * along);
    }

    /** Horizontal velocity; zero for GEO. */
    public V3 velocity(double tick) {
        if (geostationary()) return V3.ZERO;
        return new V3(Math.sin(heading), 0.0, Math.cos(heading)).scale(speed);
    }

    /**
     * Ground radius visible from the orbit: horizon distance sqrt(2·R·h)
     * with h at least 1; unlimited without a positive earth radius.
     */
    public double footprint(double earthRadius) {
        if (earthRadius <= 0.0) return Double.POSITIVE_INFINITY;
        // For example, R = 6400 and h = 200 give sqrt(2 560 000), which is 1600 blocks. Altitudes
        // below 1 count as 1.
        return Math.sqrt(2.0 * earthRadius * Math.max(1.0, altitude));
    }

    public boolean covers(double x, double z, double tick, double earthRadius) {
        V3 at = position(tick);
        double dx = at.x() - x;
        double dz = at.z() - z;
        double reach = footprint(earthRadius);
        // Coverage is a horizontal circle; the ground site's height is ignored.
        return dx * dx + dz * dz <= reach * reach;
    }

    /** First tick a ground site is covered within [tick, tick+horizon], -1 if never. */
    public long nextPass(double x, double z, long tick, long horizon,
                         double earthRadius, int step) {
        int stride = Math.max(1, step);
        // Only every stride-th tick is tested, so a pass shorter than the stride can be missed.
        for (long t = tick; t <= tick + horizon; t += stride)
            if (covers(x, z, t, earthRadius)) return t;
        return -1;
    }

    /** Copy of this orbit with a different altitude. */
    public Orbit withAltitude(double newAltitude) {
        return new Orbit(type, anchorX, anchorZ, heading, newAltitude, epoch, speed, bounds);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", type.name().toLowerCase(Locale.ROOT));
        tag.putDouble("AnchorX", anchorX);
        tag.putDouble("AnchorZ", anchorZ);
        tag.putDouble("Heading", heading);
        tag.putDouble("Altitude", altitude);
        tag.putLong("Epoch", epoch);
        tag.putDouble("Speed", speed);
        tag.putDouble("MinX", bounds.minX);
        tag.putDouble("MinZ", bounds.minZ);
        tag.putDouble("MaxX", bounds.maxX);
        tag.putDouble("MaxZ", bounds.maxZ);
        return tag;
    }

    public static Orbit load(CompoundTag tag) {
        // Saves without MinX load as unbounded.
        Bounds bounds = tag.contains("MinX")
                ? new Bounds(tag.getDouble("MinX"), tag.getDouble("MinZ"),
                        tag.getDouble("MaxX"), tag.getDouble("MaxZ"))
                : Bounds.UNBOUNDED;
        return new Orbit(OrbitType.byName(tag.getString("Type")),
                tag.getDouble("AnchorX"), tag.getDouble("AnchorZ"),
                tag.getDouble("Heading"), tag.getDouble("Altitude"),
                tag.getLong("Epoch"), tag.getDouble("Speed"), bounds);
    }

    public void write(ByteBuf b) {
        b.writeByte(type.ordinal());
        b.writeDouble(anchorX);
        b.writeDouble(anchorZ);
        // Heading, altitude and speed travel as floats, so clients get slightly rounded values.
        // Anchors and bounds stay doubles, so wrapped positions stay in place.
        b.writeFloat((float) heading);
        b.writeFloat((float) altitude);
        b.writeLong(epoch);
        b.writeFloat((float) speed);
        b.writeDouble(bounds.minX);
        b.writeDouble(bounds.minZ);
        b.writeDouble(bounds.maxX);
        b.writeDouble(bounds.maxZ);
    }

    public static Orbit read(ByteBuf b) {
        // Field order must match write() exactly; the single type byte decodes by ordinal.
        return new Orbit(OrbitType.byOrdinal(b.readByte()),
                b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat(),
                b.readLong(), b.readFloat(),
                new Bounds(b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble()));
    }

}
