package org.solbenex.create_nuclearindustry.isotope.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/**
 * Partial models of the gamma irradiator's moving and glowing parts.
 */
public final class IsotopePartials {

    /** Leaf on the west (−X) side; the east twin mirrors it. */
    public static final PartialModel SHUTTER_WEST = of("shutter_west");
    public static final PartialModel SHUTTER_EAST = of("shutter_east");
    public static final PartialModel GLOW = of("glow");
    public static final PartialModel BEAM = of("beam");
    /** Front status lamp: red while the loaded isotopes are weak, green/amber when useful. */
    public static final PartialModel LAMP = of("lamp");

    private IsotopePartials() {
    }

    /**
     * Every part is looked up under block/gamma_irradiator/partial/ in the mod's namespace.
     */
    private static PartialModel of(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry",
                "block/gamma_irradiator/partial/" + path));
    }

    public static void init() {
        // Reference to trigger static-field (and hence partial-model) initialisation on the client.
    }
}
