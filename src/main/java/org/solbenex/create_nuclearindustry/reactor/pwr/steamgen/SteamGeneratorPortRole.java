package org.solbenex.create_nuclearindustry.reactor.pwr.steamgen;

import net.minecraft.util.StringRepresentable;

/**
 * What a steam generator shell port is used for.
 */
public enum SteamGeneratorPortRole implements StringRepresentable {
    /**
     * Serialized names are stored in block states and translation keys, so renaming one breaks
     * saved worlds and language files.
     */
    PRIMARY_IN("primary_in"),
    PRIMARY_OUT("primary_out"),
    FEED_IN("feed_in"),
    STEAM_OUT("steam_out");

    private final String serializedName;

    SteamGeneratorPortRole(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** Next role in declaration order, wrapping around to the first. */
    public SteamGeneratorPortRole next() {
        // Wraps from STEAM_OUT back to PRIMARY_IN; reordering the constants changes the cycle
        // order.
        return values()[(ordinal() + 1) % values().length];
    }

    public String translationKey() {
        return "create_nuclearindustry.steam_generator.role." + serializedName;
    }
}
