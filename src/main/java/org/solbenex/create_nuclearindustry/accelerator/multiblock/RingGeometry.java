package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;

/**
 * Cells of a storage ring of a given radius (ring distance taken from
 * {@link TokamakGeometry#rho}), ordered by angle and split into sectors of roughly
 * {@link #CELLS_PER_SECTOR} cells each. Cached per radius.
 */
public final class RingGeometry {

    /** Smallest allowed ring radius. */
    public static final int MIN_RADIUS = 6;

    /** Sectors ≈ this many cells long along the ring. */
    public static final double CELLS_PER_SECTOR = 8.0;

    private static final Map<Integer, RingGeometry> CACHE = new ConcurrentHashMap<>();

    private final int radius;
    private final int sectors;
    /** Ring cells as flat (dx,dz) pairs, ordered by angle. */
    private final int[] cells;
    /** Cell index → sector index. */
    private final int[] cellSector;

    private RingGeometry(int radius) {
        this.radius = radius;
        // At least 4 sectors; for radius 6, 2π·6/8 ≈ 4.7, which rounds to 5.
        this.sectors = Math.max(4, (int) Math.round(2 * Math.PI * radius / CELLS_PER_SECTOR));

        // Sized for the full (2r+3)² scan square, two ints per cell, so it cannot overflow however
        // many offsets match.
        int[] buffer = new int[(2 * radius + 3) * (2 * radius + 3) * 2];
        int count = 0;
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                if (TokamakGeometry.rho(dx, dz) == radius) {
                    buffer[count * 2] = dx;
                    buffer[count * 2 + 1] = dz;
                    count++;
                }
            }
        }
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        final int[] raw = buffer;
        // Sorted by angle so that cell indices run around the ring in order.
        Arrays.sort(order, (a, b) -> {
            double aa = angle(raw[a * 2], raw[a * 2 + 1]);
            double ab = angle(raw[b * 2], raw[b * 2 + 1]);
            return Double.compare(aa, ab);
        });

        this.cells = new int[count * 2];
        this.cellSector = new int[count];
        for (int i = 0; i < count; i++) {
            cells[i * 2] = raw[order[i] * 2];
            cells[i * 2 + 1] = raw[order[i] * 2 + 1];
            cellSector[i] = sectorOf(cells[i * 2], cells[i * 2 + 1]);
        }
    }

    public static RingGeometry of(int radius) {
        if (radius < MIN_RADIUS) {
            throw new IllegalArgumentException("Ring radius must be at least " + MIN_RADIUS + ", got " + radius);
        }
        // One geometry is built per radius and shared; ConcurrentHashMap makes concurrent first
        // lookups acceptable.
        return CACHE.computeIfAbsent(radius, RingGeometry::new);
    }

    /** True when the offset lies on the ring curve. */
    public boolean isRing(int dx, int dz) {
        return TokamakGeometry.rho(dx, dz) == radius;
    }

    /** Sector of an offset, by its angle around the ring center. */
    public int sectorOf(int dx, int dz) {
        // Flooring the fraction of a full turn; clamping keeps the largest angle (2π) in the last
        // sector instead of index = sectors.
        int sector = (int) Math.floor(angle(dx, dz) / (2 * Math.PI) * sectors);
        return Math.min(sectors - 1, Math.max(0, sector));
    }

    private static double angle(int dx, int dz) {
        // Angle around the center, shifted into (0, 2π].
        return Math.atan2(dz, dx) + Math.PI;
    }

    public int radius() {
        return radius;
    }

    public int sectorCount() {
        return sectors;
    }

    public int cellCount() {
        return cellSector.length;
    }

    public int dx(int cell) {
        return cells[cell * 2];
    }

    public int dz(int cell) {
        return cells[cell * 2 + 1];
    }

    public int sector(int cell) {
        return cellSector[cell];
    }
}
