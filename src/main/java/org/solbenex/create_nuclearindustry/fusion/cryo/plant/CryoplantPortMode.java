/*
 * Lists the four valve modes, each with the name used in the block state and a flag saying whether
 * the port fills or drains its controller tank.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

import net.minecraft.util.StringRepresentable;

public enum CryoplantPortMode implements StringRepresentable {
    HELIUM_IN("helium_in", true),
    LIQUID_HELIUM_OUT("liquid_helium_out", false),
    NITROGEN_IN("nitrogen_in", true),
    LIQUID_AIR_OUT("liquid_air_out", false);

    private final String serializedName;
    private final boolean input;

    CryoplantPortMode(String serializedName, boolean input) {
        this.serializedName = serializedName;
        this.input = input;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    public boolean input() {
        return input;
    }

    public CryoplantPortMode next() {
        // Cycles in declaration order and wraps around: LIQUID_AIR_OUT, ordinal 3, gives (3 + 1) %
        // 4 = 0, which is HELIUM_IN.
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * Translation key naming this mode, shown in the goggle tooltip.
     */
    public String translationKey() {
        return "create_nuclearindustry.cryoplant.port." + serializedName;
    }
}
