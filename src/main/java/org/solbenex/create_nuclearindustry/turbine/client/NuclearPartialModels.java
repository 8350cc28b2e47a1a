package org.solbenex.create_nuclearindustry.turbine.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * Rotor {@link PartialModel}s by turbine {@link TurbineTier tier}. {@link TurbineRenderer} asks
 * {@link #hub}/{@link #blade} for the right model; the steam tier uses the turbine rotor, every
 * other tier the fusion turbine rotor.
 */
public final class NuclearPartialModels {

    public static final PartialModel TURBINE_ROTOR_HUB = of("turbine/rotor_hub");
    public static final PartialModel TURBINE_ROTOR_BLADE = of("turbine/rotor_blade");
    public static final PartialModel FUSION_TURBINE_ROTOR_HUB = of("fusion_turbine/rotor_hub");
    public static final PartialModel FUSION_TURBINE_ROTOR_BLADE = of("fusion_turbine/rotor_blade");

    private NuclearPartialModels() {}

    /** The rotor-hub model for the given tier. */
    public static PartialModel hub(TurbineTier tier) {
        // Any tier other than STEAM, including ones added later, falls through to the fusion
        // models.
        return tier == TurbineTier.STEAM ? TURBINE_ROTOR_HUB : FUSION_TURBINE_ROTOR_HUB;
    }

    /** The rotor-blade model for the given tier. */
    public static PartialModel blade(TurbineTier tier) {
        return tier == TurbineTier.STEAM ? TURBINE_ROTOR_BLADE : FUSION_TURBINE_ROTOR_BLADE;
    }

    private static PartialModel of(String path) {
        // The "block/" prefix is added here, so a path like "turbine/rotor_hub" resolves to
        // block/turbine/rotor_hub in this mod's namespace.
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath(
                "create_nuclearindustry", "block/" + path));
    }

    /** No-op that forces the &lt;clinit&gt; once during client init. */
    static void init() {}
}
