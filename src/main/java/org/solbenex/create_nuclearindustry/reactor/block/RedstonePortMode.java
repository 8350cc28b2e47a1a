/*
 * Eight quantities a reactor redstone port can report. next() cycles them in declaration order,
 * and they are serialized as lowercase names.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** What a reactor redstone port reports; the wrench cycles through them in this order. */
public enum RedstonePortMode implements StringRepresentable {
    TEMPERATURE,
    POWER,
    FUEL,
    COOLANT,
    STEAM,
    SCRAM,
    ROD_INSERT,
    ROD_WITHDRAW;

    public RedstonePortMode next() {
        RedstonePortMode[] modes = values();
        // Wraps around: ROD_WITHDRAW has ordinal 7, and (7 + 1) % 8 = 0 gives TEMPERATURE.
        // Reordering the constants changes the wrench cycle.
        return modes[(ordinal() + 1) % modes.length];
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
