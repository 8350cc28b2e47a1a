package org.solbenex.create_nuclearindustry.missile.fx;

import java.util.Arrays;

/**
 * Especificación pura de cuánto coste visual se permite.
 */
public final class FxBudget {
    /** Partículas vivas máximas entre todos los cohetes visibles a la vez. */
    public static final int MAX_PARTICLES = 2000;
    /** Rastros de humo dibujados a la vez. Los más cercanos ganan. */
    public static final int MAX_TRAILS = 16;
    /** Distancia máxima del nivel de detalle cercano. */
    public static final double NEAR = 192.0;
    /** Distancia máxima del nivel de detalle medio. */
    public static final double MID = 768.0;

    public enum Lod {
        NEAR,
        MID,
        /** Sin partículas. */
        FAR;

        /** ¿Se emiten partículas en este nivel? */
        public boolean particles() {
            return this != FAR;
        }
    }

    private FxBudget() {}

    /** Distancia cámara→objeto a nivel de detalle. */
    public static Lod lod(double distance) {
        if (distance <= NEAR) return Lod.NEAR;
        return distance <= MID ? Lod.MID : Lod.FAR;
    }

    /**
     * Partículas que le tocan a un cohete, repartiendo el presupuesto restante.
     *
     * <p>{@code alive} son las vivas de todos; {@code wanting} cuántos cohetes piden partículas.
     * El reparto es equitativo entre ellos, con al menos una por cohete mientras quede presupuesto.
     */
    public static int quota(int wanted, int alive, int wanting) {
        // Budget still free across all rockets; once alive reaches MAX_PARTICLES every rocket gets
        // zero.
        int left = MAX_PARTICLES - alive;
        if (left <= 0 || wanted <= 0) return 0;
        // The inner max keeps wanting at zero from dividing by zero, and the outer max grants one
        // particle even when left is smaller than wanting. With 5 left and 10 rockets, each gets
        // 1, so the total can pass the budget by up to wanting-1.
        int share = Math.max(1, left / Math.max(1, wanting));
        return Math.min(wanted, share);
    }

    /**
     * Rastros a dibujar: los {@link #MAX_TRAILS} cohetes más cercanos al observador.
     */
    public static boolean[] trailed(double[] distances) {
        boolean[] out = new boolean[distances.length];
        // With at most MAX_TRAILS rockets every one gets a trail, and sorting is skipped.
        if (distances.length <= MAX_TRAILS) {
            Arrays.fill(out, true);
            return out;
        }
        Integer[] eligible = new Integer[distances.length];
        for (int i = 0; i < eligible.length; i++) eligible[i] = i;
        // Indices are boxed so the comparator can sort them by distance; ties keep input order
        // because object sort is stable.
        Arrays.sort(eligible, (a, b) -> Double.compare(distances[a], distances[b]));
        for (int i = 0; i < MAX_TRAILS; i++) out[eligible[i]] = true;
        return out;
    }

    /** Factor que acerca un punto situado a {@code distance} hasta el límite {@code limit}. */
    public static double pullIn(double distance, double limit) {
        // A non-positive distance would make the division blow up or flip sign, so it returns 1
        // (no pull).
        if (distance <= limit || distance <= 0.0) return 1.0;
        return limit / distance;
    }
}
