package org.solbenex.create_nuclearindustry.radiation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The fraction of incoming radiation a worn item stops, read from the item's data map. Worn
 * fractions add up, capped by {@code Config.radiationMaxShielding}.
 */
public record RadiationShielding(float fraction) {

    /**
     * The codec rejects values outside 0 to 1, so a single piece can never stop more than everything.
     */
    public static final Codec<RadiationShielding> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.floatRange(0.0F, 1.0F).fieldOf("fraction").forGetter(RadiationShielding::fraction)
    ).apply(inst, RadiationShielding::new));
}
