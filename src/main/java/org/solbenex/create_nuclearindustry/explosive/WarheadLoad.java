package org.solbenex.create_nuclearindustry.explosive;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * What is in a warhead bay.
 *
 * @param units      plutonium units fitted (0 once depleted, up to {@link #FULL})
 * @param enrichment percent Pu-239 of the mix
 */
public record WarheadLoad(int units, float enrichment) {

    /** One plutonium core's worth of plutonium. */
    public static final int UNITS_PER_CORE = 8;

    /** Most cores a warhead holds. */
    public static final int MAX_CORES = 6;

    /** A full magazine at 90% enrichment. */
    public static final WarheadLoad FULL = new WarheadLoad(
            MAX_CORES * UNITS_PER_CORE, 90.0f);

    public static final Codec<WarheadLoad> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("units").forGetter(WarheadLoad::units),
            Codec.FLOAT.fieldOf("enrichment").forGetter(WarheadLoad::enrichment)
    ).apply(i, WarheadLoad::new));

    public static final StreamCodec<ByteBuf, WarheadLoad> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, WarheadLoad::units,
            ByteBufCodecs.FLOAT, WarheadLoad::enrichment,
            WarheadLoad::new);

    /**
     * A magazine holding {@code cores} cores at 90% enrichment, clamped to 0 to {@link #MAX_CORES}.
     */
    public static WarheadLoad ofCores(int cores) {
        // Whole cores only, always at 90%; e.g. 9 cores clamps to 6, giving 48 units.
        return new WarheadLoad(Math.max(0, Math.min(MAX_CORES, cores)) * UNITS_PER_CORE,
                90.0f);
    }

    /** Whole cores currently in the magazine, rounding a partly filled core up. */
    public int cores() {
        // e.g. 9 units counts as 2 cores, 0 units as 0.
        return (units + UNITS_PER_CORE - 1) / UNITS_PER_CORE;
    }

    public void write(CompoundTag tag) {
        tag.putInt("WarheadUnits", units);
        tag.putFloat("WarheadEnrichment", enrichment);
    }

    /**
     * Read a load, treating a tag with no recorded magazine as a full one.
     */
    public static WarheadLoad read(CompoundTag tag) {
        // A tag with no recorded magazine reads as a full six-core load, not an empty one.
        if (!tag.contains("WarheadUnits")) return FULL;
        // Units are not clamped on read, so a tag may give more than FULL or a negative count.
        return new WarheadLoad(tag.getInt("WarheadUnits"), tag.getFloat("WarheadEnrichment"));
    }
}
