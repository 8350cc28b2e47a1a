package org.solbenex.create_nuclearindustry.missile.orbit.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/**
 * Partial models for the ground station, the satellite fairing and the
 * satellites, plus the pivot points used to animate them.
 */
public final class OrbitPartials {

    /**
     * Fields are created when the class loads, which init triggers from the client setup.
     */
    public static final PartialModel STATION_MOUNT = of("block/ground_station/mount");
    public static final PartialModel STATION_DISH = of("block/ground_station/dish");

    /**
     * The two halves of the rocket's satellite fairing.
     */
    public static final PartialModel FAIRING_HALF_LEFT =
            of("block/rocket_satellite_fairing/half_left");
    public static final PartialModel FAIRING_HALF_RIGHT =
            of("block/rocket_satellite_fairing/half_right");

    /**
     * Satellite models, one per satellite type.
     */
    public static final PartialModel SATELLITE_EARLY_WARNING =
            of("block/satellite/early_warning");
    public static final PartialModel SATELLITE_COMMS =
            of("block/satellite/comms");

    /**
     * Rotation axis of the station mount, in block units.
     */
    public static final float[] STATION_AXIS = {0.5f, 0.0f, 0.5f};

    /**
     * Pivot of the dish, in block units.
     */
    public static final float[] DISH_PIVOT = {0.5f, 1.0f, 0.5f};

    /**
     * Hinge points of the fairing halves, in block units.
     */
    public static final float[] FAIRING_LEFT_HINGE = {0.1875f, 0.09375f, 0.5f};
    public static final float[] FAIRING_RIGHT_HINGE = {0.8125f, 0.09375f, 0.5f};

    /**
     * Centre of a satellite model, in block units.
     */
    public static final float[] SATELLITE_CENTRE = {0.5f, 0.5f, 0.5f};

    private OrbitPartials() {
    }

    /**
     * All models are under the mod's own namespace.
     */
    private static PartialModel of(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath(
                "create_nuclearindustry", path));
    }

    /**
     * Intentionally empty; calling it forces the class to load and so registers the models above.
     */
    public static void init() {
    }
}
