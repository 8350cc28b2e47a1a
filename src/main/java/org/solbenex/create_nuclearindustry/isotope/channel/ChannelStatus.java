/*
 * Four stages of an irradiation channel, serialized as their lowercase names.
 */
package org.solbenex.create_nuclearindustry.isotope.channel;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum ChannelStatus implements StringRepresentable {
    EMPTY, LOADED, IRRADIATING, READY;

    @Override
    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}
