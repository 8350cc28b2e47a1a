package org.solbenex.create_nuclearindustry.missile.holo;

/**
 * Pure geometry of the holo table: where a world offset lands on the glass
 * and back, shared by the renderer and the block entity so both agree.
 * Local coordinates are relative to the centre table block.
 */
public record HoloProjection(int view, double ox, double oz, float heightScale) {

    /** Glass metric: local = 0.5 + (world - o) / view * SIZE. */
    public static final float MIN = -0.875f;
    /**
     * MIN and MAX are MID minus and plus half of SIZE, so the glass spans exactly SIZE local units
     * centred on the table.
     */
    public static final float MAX = 1.875f;
    public static final float SIZE = 2.75f;
    public static final float MID = 0.5f;
    /** Height of the glass plane. */
    public static final float Y = 0.85f;
    /** Outer edge of the frame. */
    public static final float OUTER_MIN = -1.0f;
    public static final float OUTER_MAX = 2.0f;
    /** Heights at or below this level sit flat on the glass. */
    public static final double SEA_LEVEL = 63.0;

    public static HoloProjection of(int view, double ox, double oz, double top) {
        return new HoloProjection(view, ox, oz, HoloView.heightScale(view, SIZE, top));
    }

    /**
     * World offset ox maps to MID; with view 1024, dx = ox + 512 lands at 0.5 + 1.375 = 1.875, the
     * MAX edge.
     */
    public float x(double dx) { return (float) (MID + (dx - ox) / view * SIZE); }

    public float z(double dz) { return (float) (MID + (dz - oz) / view * SIZE); }

    /**
     * The extra 0.01 lifts terrain just above the glass plane; anything at or below SEA_LEVEL
     * stays flat.
     */
    public float y(double worldY) {
        return Y + 0.01f + (float) Math.max(0, worldY - SEA_LEVEL) * heightScale;
    }

    /** Local units per block. */
    public float scale() { return SIZE / view; }

    /**
     * Inverse of x(): worldDx(x(d)) returns d, so clicks on the glass map back to the same world
     * offset the renderer drew.
     */
    public double worldDx(double lx) { return ox + (lx - MID) / SIZE * view; }

    public double worldDz(double lz) { return oz + (lz - MID) / SIZE * view; }

    /** Whether a local point lies within the glass area. */
    public static boolean onGlass(double lx, double lz) {
        return lx >= MIN && lx <= MAX && lz >= MIN && lz <= MAX;
    }

    /** Whether a world offset lands on the glass. */
    public boolean shows(double dx, double dz) { return onGlass(x(dx), z(dz)); }

    public enum Region { GLASS, FRAME, NONE }

    /** Ray hits: the glass itself, the frame around it, or nothing pickable. */
    public static Region region(double lx, double ly, double lz) {
        // The 0.001 tolerance keeps hits exactly on the frame edge or top from falling through to
        // NONE.
        if (lx < OUTER_MIN - 0.001 || lx > OUTER_MAX + 0.001
                || lz < OUTER_MIN - 0.001 || lz > OUTER_MAX + 0.001
                || ly < -0.001 || ly > 1.01) return Region.NONE;
        // Only hits within 0.06 of the glass height count as glass; the same x/z above or below is
        // frame.
        if (onGlass(lx, lz) && ly >= Y - 0.06 && ly <= Y + 0.06) return Region.GLASS;
        return Region.FRAME;
    }

    /** Parabolic flight p(t) = s + v*t - g*t^2/2. */
    public static double[] fly(double x, double y, double z, double vx, double vy, double vz, double g, double t) {
        return new double[] { x + vx * t, y + vy * t - 0.5 * g * t * t, z + vz * t };
    }

    /** Index of the point nearest to the ray, within radius, in front of eye; -1 otherwise. */
    public static int pick(double[] eye, double[] dir, double[] points, double radius) {
        // Direction need not be normalised; a zero-length ray can hit nothing.
        double dl = Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
        if (dl < 1e-9) return -1;
        double dx = dir[0] / dl, dy = dir[1] / dl, dz = dir[2] / dl;
        int best = -1; double bestD = radius * radius;
        // Points are packed as x,y,z triples; a trailing incomplete triple is ignored and the
        // result is the triple index.
        for (int i = 0; i + 2 < points.length; i += 3) {
            double px = points[i] - eye[0], py = points[i + 1] - eye[1], pz = points[i + 2] - eye[2];
            double t = px * dx + py * dy + pz * dz;
            // Points behind or level with the eye are never picked.
            if (t <= 0) continue;
            double ex = px - dx * t, ey = py - dy * t, ez = pz - dz * t;
            double d = ex * ex + ey * ey + ez * ez;
            // Strict less-than keeps the earlier point on ties, and bestD starts at radius squared
            // so nothing outside radius wins.
            if (d < bestD) { bestD = d; best = i / 3; }
        }
        return best;
    }

    /** Ray/plane hit with the glass plane; null when parallel or behind the eye. */
    public static double[] onGlassPlane(double[] eye, double[] dir) {
        // Only downward rays can reach the glass from above; near-horizontal rays are rejected to
        // avoid dividing by almost zero.
        if (dir[1] >= -1e-9) return null;
        double t = (Y - eye[1]) / dir[1];
        if (t <= 0) return null;
        return new double[] { eye[0] + dir[0] * t, Y, eye[2] + dir[2] * t };
    }
}
