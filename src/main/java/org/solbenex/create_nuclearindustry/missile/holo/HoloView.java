package org.solbenex.create_nuclearindustry.missile.holo;

/**
 * The holo table's view sizes, in blocks, and the vertical scaling of the glass.
 */
public final class HoloView {

    public static final int[] VIEWS = {1024, 2048, 4096, 8192, 16384};

    // Ceiling for the highest modelled point on the glass.
    public static final float MAX_HEIGHT = 1.5f;
    // Vertical exaggeration over the horizontal scale.
    public static final float EXAGGERATION = 6.0f;

    private HoloView() {
    }

    /** Smallest view whose 45 % covers {@code farthest} blocks; the largest when none does. */
    public static int pick(double farthest) {
        // With a farthest of 500 the pick is 2048, since 1024 * 0.45 is about 460.8.
        for (int view : VIEWS)
            if (farthest <= view * 0.45) return view;
        return VIEWS[VIEWS.length - 1];
    }

    /**
     * Vertical scale for {@code top} blocks of modelled height: the exaggerated horizontal scale,
     * reduced when needed so the highest point stays within {@link #MAX_HEIGHT}.
     */
    public static float heightScale(int view, float size, double top) {
        // The scale is the smaller of two limits, and top is floored at 50 blocks. With view 1024,
        // size 2 and top 200 the result is min(1.5 / 200, 2 / 1024 * 6), which is 0.0075.
        return (float) Math.min(MAX_HEIGHT / Math.max(50.0, top), size / view * EXAGGERATION);
    }

    /** Level of detail for a view size, 0 to 3. */
    public static int lod(int view) {
        return view <= 1024 ? 0 : view <= 4096 ? 1 : view <= 8192 ? 2 : 3;
    }
}
