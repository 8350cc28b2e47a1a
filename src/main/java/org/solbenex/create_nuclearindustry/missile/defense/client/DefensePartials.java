package org.solbenex.create_nuclearindustry.missile.defense.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

import org.solbenex.create_nuclearindustry.missile.defense.battery.BatteryGeometry;

/**
 * Partial model locations for the battery.
 *
 * <p>All offsets/pivots below come from {@link BatteryGeometry}, which is shared with the
 * server side.
 */
public final class DefensePartials {

    public static final PartialModel TURRET = of("block/interceptor_battery/turret");
    public static final PartialModel CANISTER = of("block/interceptor_battery/canister");
    public static final PartialModel TUBE_ROUND = of("block/interceptor_battery/tube_round");
    public static final PartialModel TUBE_COVER = of("block/interceptor_battery/tube_cover");
    public static final PartialModel INTERCEPTOR_ROUND = of("entity/interceptor_round");

    /**
     * These arrays are the same instances as in BatteryGeometry, not copies; writing into them
     * changes the server-side geometry too.
     */
    public static final float[] TURRET_PIVOT = BatteryGeometry.TURRET_PIVOT;
    public static final float[] CANISTER_PIVOT = BatteryGeometry.CANISTER_PIVOT;
    public static final float[][] TUBE_OFFSETS = BatteryGeometry.TUBE_OFFSETS;
    /** Local-space height of the tube mouth. */
    public static final float TUBE_MOUTH = 1.1f;

    private DefensePartials() {}

    /**
     * All partials live under the create_nuclearindustry namespace; the path is relative to its
     * models folder.
     */
    private static PartialModel of(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
    }

    /** Force-load the static fields (called from {@link DefenseClient#init}). */
    public static void init() {
        // touching the fields loads them
    }

}
