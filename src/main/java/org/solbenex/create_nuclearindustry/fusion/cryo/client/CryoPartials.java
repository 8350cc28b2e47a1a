package org.solbenex.create_nuclearindustry.fusion.cryo.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/**
 * Flywheel partial models for the cryo equipment: the compressor's
 * impeller and the vacuum pump's rotor, both drawn by
 * {@link CryoRotorRenderer}.
 */
public final class CryoPartials {

    /**
     * Static holder; not instantiated.
     */
    private CryoPartials() {}

    public static final PartialModel COMPRESSOR_IMPELLER = of("cryoplant_compressor_impeller");
    public static final PartialModel VACUUM_PUMP_ROTOR = of("fusion_vacuum_pump_rotor");

    /**
     * Resolves to a model under the mod's namespace in block/, for example
     * block/fusion_vacuum_pump_rotor.
     */
    private static PartialModel of(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "block/" + path));
    }

    /**
     * Empty on purpose: calling it loads the class so the static fields above are initialised.
     */
    static void init() {}
}
