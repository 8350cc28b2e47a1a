/*
 * Declares the partial model handles used by the antimatter renderers, each under the mod's
 * block/antimatter/partial/ model path. A static block fills the twelve-entry large LED ring as
 * large_led_0 to large_led_11.
 */
package org.solbenex.create_nuclearindustry.antimatter.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public final class AntimatterPartials {
    public static final PartialModel SMALL_STATUS_LED = of("small_status_led");
    public static final PartialModel MEDIUM_STATUS_LED = of("medium_status_led");
    public static final PartialModel LARGE_STATUS_LED = of("large_status_led");
    public static final PartialModel GAUGE_NEEDLE = of("penning_gauge_needle");
    public static final PartialModel[] LARGE_RING = new PartialModel[12];

    public static final PartialModel GENERATOR_CORE = of("generator_core");
    /**
     * Indexed by generator mode ordinal; the generator renderer picks the active mode's LED by
     * that index.
     */
    public static final PartialModel[] GENERATOR_MODE_LED =
        { of("generator_mode_led_0"), of("generator_mode_led_1"), of("generator_mode_led_2") };
    public static final PartialModel INJECTOR_ARMED_LED = of("injector_armed_led");
    public static final PartialModel INJECTOR_READY_LED = of("injector_ready_led");
    public static final PartialModel INJECTOR_NOZZLE_FLASH = of("injector_nozzle_flash");

    static {
        for (int i = 0; i < LARGE_RING.length; i++) {
            LARGE_RING[i] = of("large_led_" + i);
        }
    }

    private static PartialModel of(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "block/antimatter/partial/" + path));
    }

    private AntimatterPartials() {}

    /**
     * Calling it forces class initialization, so every field and the ring array exist before any
     * renderer asks for them.
     */
    public static void init() {}
}
