package org.solbenex.create_nuclearindustry.isotope;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The per-stack isotope state: when the clock started, how hot it was then,
 * and the last stored percentage.
 *
 * <p>{@link #UNDATED} marks a stack whose clock has not been started yet.
 */
public record IsotopeData(long createdTick, float initialActivity, int percent) {

    /**
     * Long.MIN_VALUE serves as the sentinel, so a real creation tick must never equal it or the
     * stack would read as undated.
     */
    public static final long UNDATED = Long.MIN_VALUE;

    /**
     * Starting state for a new stack: clock not started, full initial activity, stored percent
     * 100.
     */
    public static final IsotopeData FRESH = new IsotopeData(UNDATED, 1.0f, 100);

    /**
     * Missing "percent" in saved data reads back as 100; "created" and "initial" are required
     * fields.
     */
    public static final Codec<IsotopeData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                    Codec.LONG.fieldOf("created").forGetter(IsotopeData::createdTick),
                    Codec.FLOAT.fieldOf("initial").forGetter(IsotopeData::initialActivity),
                    Codec.INT.optionalFieldOf("percent", 100).forGetter(IsotopeData::percent))
            .apply(inst, IsotopeData::new));

    public static final StreamCodec<ByteBuf, IsotopeData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, IsotopeData::createdTick,
            ByteBufCodecs.FLOAT, IsotopeData::initialActivity,
            ByteBufCodecs.VAR_INT, IsotopeData::percent,
            IsotopeData::new);

    /**
     * False only for the UNDATED sentinel; any other tick, including zero or negative, counts as
     * dated.
     */
    public boolean dated() {
        return createdTick != UNDATED;
    }

    /**
     * Keeps the clock and initial activity, so updating the cached percent never restarts decay.
     */
    public IsotopeData withPercent(int percent) {
        return new IsotopeData(createdTick, initialActivity, percent);
    }
}
