/*
 * Fixed model measurements, in blocks from the master block. The pivots' X and Z of 1.0 sit at the
 * centre of the 2×2 footprint. Each tube offset is a two-value pair.
 */
package org.solbenex.create_nuclearindustry.missile.defense.battery;

/** The battery model's geometry, in blocks relative to the master block. */
public final class BatteryGeometry {

    /** The turret's turning pivot. */
    public static final float[] TURRET_PIVOT = {1.0f, 1.0f, 1.0f};
    /** The canister's pivot. */
    public static final float[] CANISTER_PIVOT = {1.0f, 1.4375f, 1.0f};
    /** The four tube offsets relative to the canister pivot. */
    public static final float[][] TUBE_OFFSETS = {
            {-0.25f, 0.25f}, {0.25f, 0.25f}, {-0.25f, -0.25f}, {0.25f, -0.25f}};
    /** Distance from the pivot to the tube mouths. */
    public static final float TUBE_MOUTH = 1.1f;

    private BatteryGeometry() {
    }
}
