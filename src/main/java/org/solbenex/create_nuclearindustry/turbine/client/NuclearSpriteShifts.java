package org.solbenex.create_nuclearindustry.turbine.client;

import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTSpriteShifter;

import net.minecraft.resources.ResourceLocation;

/**
 * Connected-texture sprite entries, used by {@link NuclearModelSwaps}. Each pairs Create's
 * {@code RECTANGLE} type with a base sprite and its {@code _connected} sheet.
 */
public final class NuclearSpriteShifts {

    /** Reinforced turbine glass. */
    public static final CTSpriteShiftEntry TURBINE_GLASS = CTSpriteShifter.getCT(AllCTTypes.RECTANGLE,
            block("reinforced_turbine_glass"), block("reinforced_turbine_glass_connected"));

    /** Reactor viewport. */
    public static final CTSpriteShiftEntry REACTOR_VIEWPORT = CTSpriteShifter.getCT(AllCTTypes.RECTANGLE,
            block("reactor_viewport"), block("reactor_viewport_connected"));

    private NuclearSpriteShifts() {}

    private static ResourceLocation block(String path) {
        // Both the base and the connected sprite resolve under block/, so the sprite names must
        // match the texture files exactly.
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "block/" + path);
    }

    /** No-op that forces the &lt;clinit&gt; once during client init. */
    static void init() {}
}
