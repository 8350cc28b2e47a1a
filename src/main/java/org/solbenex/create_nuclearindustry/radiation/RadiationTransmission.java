package org.solbenex.create_nuclearindustry.radiation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.Config;

/**
 * A block's line-of-sight transmission, read from the block's data map.
 *
 * <p>Blocks without an entry fall back to {@link Config#radiationSolidTransmission} when they occlude
 * and to full transmission otherwise.
 */
public record RadiationTransmission(float transmission) {

    /**
     * The codec rejects values outside 0 to 1, so a data-map entry can never amplify radiation.
     */
    public static final Codec<RadiationTransmission> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.floatRange(0.0F, 1.0F).fieldOf("transmission").forGetter(RadiationTransmission::transmission)
    ).apply(inst, RadiationTransmission::new));

    /** The block's transmission factor. Air always reads 1.0, whatever the data map says. */
    public static double of(BlockState state) {
        // Checked before the data map, so an entry on air has no effect.
        if (state.isAir()) return 1.0D;
        RadiationTransmission explicit = state.getBlockHolder().getData(AllNuclearRadiation.TRANSMISSION);
        if (explicit != null) return explicit.transmission();
        // Non-occluding blocks such as glass panes or plants pass everything unless given an
        // entry.
        return state.canOcclude() ? Config.radiationSolidTransmission : 1.0D;
    }
}
