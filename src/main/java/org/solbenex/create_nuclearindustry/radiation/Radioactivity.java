package org.solbenex.create_nuclearindustry.radiation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Data map payload: how much radiation an item emits and how hot it runs.
 *
 * @param perSecond           dose rate per item, per second
 * @param scalesWithEnrichment if true, the rate is scaled by enrichment / 90
 * @param heatPerSecond       decay heat output per item, per second
 */
public record Radioactivity(float perSecond, boolean scalesWithEnrichment, float heatPerSecond) {

    /**
     * Only per_second is required; enrichment scaling defaults to off and heat to zero.
     */
    public static final Codec<Radioactivity> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.FLOAT.fieldOf("per_second").forGetter(Radioactivity::perSecond),
            Codec.BOOL.optionalFieldOf("scales_with_enrichment", false).forGetter(Radioactivity::scalesWithEnrichment),
            Codec.FLOAT.optionalFieldOf("heat_per_second", 0.0F).forGetter(Radioactivity::heatPerSecond)
    ).apply(inst, Radioactivity::new));

    /**
     * Convenience constructor for items that emit but give off no decay heat.
     */
    public Radioactivity(float perSecond, boolean scalesWithEnrichment) {
        this(perSecond, scalesWithEnrichment, 0.0F);
    }
}
