package org.solbenex.create_nuclearindustry.fusion.multiblock;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fixed shape of the tokamak for a given major radius: where the shell is
 * and where the plasma lives.
 *
 * <p>Offsets are relative to the central-solenoid center cell. A column at
 * rounded horizontal distance rho from the axis is plasma when
 * |rho - R| &lt;= 1 and |dy| &lt;= 1, shell when |rho - R| &lt;= 2 within the
 * five-block height, and outside otherwise.
 *
 * <p>The shell is split into 4*R angular sectors around the axis so coils can
 * be counted per sector. Instances are cached per radius.
 */
public final class TokamakGeometry {
    public static final int MIN_RADIUS = 4;
    /** Half the vertical extent of the shell, in blocks. */
    public static final int HALF_HEIGHT = 2;
    /** Plasma minor radius: half-width to the chamber wall faces. */
    public static final int PLASMA_HALF_WIDTH = 1;

    private static final ConcurrentHashMap<Integer, TokamakGeometry> CACHE = new ConcurrentHashMap<>();

    private final int radius;
    private final int extent;
    private final int sectors;
    private final int[] shell;
    private final int[] plasma;
    private final int[] shellSector;

    public enum Cell {
        OUTSIDE, SHELL, PLASMA
    }

    private TokamakGeometry(int radius) {
        this.radius = radius;
        // The shell reaches R+2 blocks from the axis, one past the plasma half-width; with R=4 the
        // extent is 6 and the scan box is 13x13x5.
        this.extent = radius + PLASMA_HALF_WIDTH + 1;
        this.sectors = 4 * radius;
        int side = 2 * extent + 1;
        int cells = side * side * (2 * HALF_HEIGHT + 1);
        // Sized for the worst case where every box cell holds a shell or plasma offset, three ints
        // each; trimmed below once the counts are known.
        int[] s = new int[cells * 3];
        int[] p = new int[cells * 3];
        int[] ss = new int[cells];
        int ns = 0;
        int np = 0;
        // Iteration order fixes the shell and plasma index order, which the validator scans in, so
        // the first reported bad blocks follow this x, z, y order.
        for (int dx = -extent; dx <= extent; dx++) {
            for (int dz = -extent; dz <= extent; dz++) {
                for (int dy = -HALF_HEIGHT; dy <= HALF_HEIGHT; dy++) {
                    Cell cell = classify(dx, dy, dz);
                    if (cell == Cell.SHELL) {
                        ss[ns] = sectorOf(dx, dz);
                        s[ns * 3] = dx;
                        s[ns * 3 + 1] = dy;
                        s[ns * 3 + 2] = dz;
                        ns++;
                    } else if (cell == Cell.PLASMA) {
                        p[np * 3] = dx;
                        p[np * 3 + 1] = dy;
                        p[np * 3 + 2] = dz;
                        np++;
                    }
                }
            }
        }
        // Trimming keeps shellCount and plasmaCount exact, since both are derived from the array
        // lengths.
        this.shell = Arrays.copyOf(s, ns * 3);
        this.plasma = Arrays.copyOf(p, np * 3);
        this.shellSector = Arrays.copyOf(ss, ns);
    }

    public static TokamakGeometry of(int majorRadius) {
        if (majorRadius < MIN_RADIUS) {
            throw new IllegalArgumentException("Tokamak major radius must be at least " + MIN_RADIUS + ", got " + majorRadius);
        }
        // Cached per radius and never evicted; the instance is immutable after construction, so
        // sharing it between threads is fine.
        return CACHE.computeIfAbsent(majorRadius, TokamakGeometry::new);
    }

    /**
     * Horizontal distance from the axis rounded to the nearest integer
     * (halves round up). The result r satisfies
     * (2r-1)² &lt;= 4(dx² + dz²) &lt; (2r+1)².
     */
    public static int rho(int dx, int dz) {
        // Works on 4*d² so the half-integer bounds (2r±1)² stay integers; long math keeps large
        // offsets from overflowing.
        long fourD2 = 4L * ((long) dx * dx + (long) dz * dz);
        // Correct the floating-point estimate with exact integer comparisons.
        int r = (int) Math.floor(Math.sqrt((double) dx * dx + (double) dz * dz) + 0.5);
        // The sqrt estimate may be off by one near exact halves; these loops settle r so the
        // documented inequality holds exactly, e.g. dx=1, dz=0 gives 4*1=4, and r=1 since 1 <= 4 <
        // 9.
        while (r > 0 && (long) (2 * r - 1) * (2 * r - 1) > fourD2) {
            r--;
        }
        while ((long) (2 * r + 1) * (2 * r + 1) <= fourD2) {
            r++;
        }
        return r;
    }

    /**
     * Classifies an offset from the solenoid center as outside, shell or
     * plasma by its rounded horizontal distance from the major radius.
     */
    public Cell classify(int dx, int dy, int dz) {
        if (Math.abs(dy) > HALF_HEIGHT || Math.abs(dx) > extent || Math.abs(dz) > extent) {
            return Cell.OUTSIDE;
        }
        int r = rho(dx, dz);
        // With PLASMA_HALF_WIDTH 1, a ring distance of 0 or 1 is plasma (when |dy| <= 1) and 2 is
        // shell; the top and bottom layers at distance 0 or 1 are shell too.
        int ringDistance = Math.abs(r - radius);
        if (ringDistance > 2 * PLASMA_HALF_WIDTH) {
            return Cell.OUTSIDE;
        }
        return ringDistance <= 2 * PLASMA_HALF_WIDTH - 1 && Math.abs(dy) <= PLASMA_HALF_WIDTH ? Cell.PLASMA : Cell.SHELL;
    }

    /** Angular sector of a horizontal offset, in [0, sectorCount). */
    public int sectorOf(int dx, int dz) {
        // Shifting atan2 into [0, 2pi] maps angles onto sector indices; theta of exactly 2pi would
        // give index sectors, so the result is clamped.
        double theta = Math.atan2(dz, dx) + Math.PI;
        int s = (int) Math.floor(theta / (2.0 * Math.PI) * sectors);
        return Math.min(sectors - 1, Math.max(0, s));
    }

    public int majorRadius() {
        return radius;
    }

    /** Half-extent of the shell in X/Z, in blocks. */
    public int extent() {
        return extent;
    }

    public int sectorCount() {
        return sectors;
    }

    /** Horizontal distance from the controller to the solenoid axis. */
    public static int controllerToAxis(int majorRadius) {
        // Places the controller in the outer shell ring on the same horizontal axis as the
        // solenoid, which is what locate relies on.
        return majorRadius + PLASMA_HALF_WIDTH + 1;
    }

    public int shellCount() {
        return shell.length / 3;
    }

    public int plasmaCount() {
        return plasma.length / 3;
    }

    public int shellX(int i) {
        return shell[i * 3];
    }

    public int shellY(int i) {
        return shell[i * 3 + 1];
    }

    public int shellZ(int i) {
        return shell[i * 3 + 2];
    }

    public int shellSector(int i) {
        return shellSector[i];
    }

    public int plasmaX(int i) {
        return plasma[i * 3];
    }

    public int plasmaY(int i) {
        return plasma[i * 3 + 1];
    }

    public int plasmaZ(int i) {
        return plasma[i * 3 + 2];
    }
}
