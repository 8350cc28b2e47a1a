package org.solbenex.create_nuclearindustry.spentfuel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Lifecycle data stamped on a stack of spent fuel: the day it was discharged and the grade it is
 * currently worth.
 *
 * <p>{@link #grade} only changes when something refreshes the stack, while {@link #dischargeDay}
 * stays put once set and is what decay is actually computed from.
 */
public record SpentFuelData(long dischargeDay, CoolingGrade grade) {

    /** Sentinel discharge day of an assembly whose age is unknown. */
    public static final long UNDATED = Long.MIN_VALUE;

    public static final Codec<CoolingGrade> GRADE_CODEC = Codec.STRING.comapFlatMap(
            id -> {
                CoolingGrade grade = CoolingGrade.fromId(id);
                // An unknown id fails decoding instead of falling back to a default grade.
                return grade != null ? DataResult.success(grade) : DataResult.error(() -> "Unknown cooling grade " + id);
            },
            CoolingGrade::id
    );

    public static final StreamCodec<ByteBuf, CoolingGrade> GRADE_STREAM_CODEC = ByteBufCodecs.VAR_INT.map(
            i -> CoolingGrade.values()[Math.floorMod(i, CoolingGrade.values().length)],
            Enum::ordinal
    );

    public static final Codec<SpentFuelData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("discharge_day").forGetter(SpentFuelData::dischargeDay),
            GRADE_CODEC.fieldOf("grade").forGetter(SpentFuelData::grade)
    ).apply(instance, SpentFuelData::new));

    public static final StreamCodec<ByteBuf, SpentFuelData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG,
            SpentFuelData::dischargeDay,
            GRADE_STREAM_CODEC,
            SpentFuelData::grade,
            SpentFuelData::new
    );

    /** An assembly whose age is unknown, resolved as already as cool as {@code grade}. */
    public static SpentFuelData undated(CoolingGrade grade) {
        // Long.MIN_VALUE cannot be a real discharge day, since a game-time day is never that
        // negative.
        return new SpentFuelData(UNDATED, grade);
    }

    /** Whether the discharge day is known. Undated stacks get one when refreshed. */
    public boolean dated() {
        return dischargeDay != UNDATED;
    }

    public SpentFuelData withGrade(CoolingGrade grade) {
        return new SpentFuelData(dischargeDay, grade);
    }
}
