/*
 * Two-valued flow direction for fluid ports, kept in block state under the serialized names
 * "input" and "output"; toggle always returns the other value.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import net.minecraft.util.StringRepresentable;

/** Direction of flow through a fluid port: coolant in, or steam / hot coolant out. */
public enum ReactorFluidPortMode implements StringRepresentable {
    INPUT("input"),
    OUTPUT("output");

    /**
     * The block-state name of the value; the two names must stay lowercase and distinct.
     */
    private final String name;

    ReactorFluidPortMode(String name) {
        this.name = name;
    }

    /** The other mode; a wrench toggles between the two. */
    public ReactorFluidPortMode toggle() {
        return this == INPUT ? OUTPUT : INPUT;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
