/*
 * Defines the rectangle connected-texture sprite shifts used by the cistern and cask models. Each
 * entry pairs a base block texture with its "_connected" sheet under the create_nuclearindustry
 * namespace. The entries are built in static initializers, so the client calls init to load the
 * class before the models that use them are wrapped.
 */
package org.solbenex.create_nuclearindustry.wastetransport.client;

import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTSpriteShifter;

import net.minecraft.resources.ResourceLocation;

public final class WasteTransportSpriteShifts {
    public static final CTSpriteShiftEntry CISTERN_SIDE = rectangle("radioactive_waste_cistern_side");
    public static final CTSpriteShiftEntry CISTERN_TOP = rectangle("radioactive_waste_cistern_top");
    public static final CTSpriteShiftEntry CASK_FRONT = rectangle("shielded_waste_cask_front");
    public static final CTSpriteShiftEntry CASK_SIDE = rectangle("shielded_waste_cask_side");
    public static final CTSpriteShiftEntry CASK_TOP = rectangle("shielded_waste_cask_top");
    public static final CTSpriteShiftEntry CASK_BOTTOM = rectangle("shielded_waste_cask_bottom");

    private WasteTransportSpriteShifts() {}

    private static CTSpriteShiftEntry rectangle(String name) {
        // For example, "shielded_waste_cask_top" pairs
        // create_nuclearindustry:block/shielded_waste_cask_top with
        // create_nuclearindustry:block/shielded_waste_cask_top_connected.
        return CTSpriteShifter.getCT(AllCTTypes.RECTANGLE, block(name), block(name + "_connected"));
    }

    private static ResourceLocation block(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "block/" + path);
    }

    // Forces class loading so the sprite shift entries above get registered.
    static void init() {}
}
