package org.solbenex.create_nuclearindustry.controlroom.chart;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * A snapshot of a {@link ChartBuffer}: the target kind, the pen names and one byte series per pen.
 *
 * <p>{@code ticksPerSample} and {@code endTime} travel with the series so the receiver can place
 * the samples on a time axis.
 */
public record ChartData(String kind, List<String> pens, List<byte[]> series, int ticksPerSample,
                        long endTime) {

    /** Copies the bytes out of the buffer rather than keeping a view of it. */
    private static final Codec<byte[]> BYTES = Codec.BYTE_BUFFER.xmap(
            buffer -> {
                // remaining() counts from the current position, so the copy starts there, and
                // duplicate() leaves the source's position unchanged.
                byte[] out = new byte[buffer.remaining()];
                buffer.duplicate().get(out);
                return out;
            },
            ByteBuffer::wrap);

    public static final Codec<ChartData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("kind").forGetter(ChartData::kind),
            Codec.STRING.listOf().fieldOf("pens").forGetter(ChartData::pens),
            BYTES.listOf().fieldOf("series").forGetter(ChartData::series),
            Codec.INT.fieldOf("ticks_per_sample").forGetter(ChartData::ticksPerSample),
            Codec.LONG.fieldOf("end_time").forGetter(ChartData::endTime)
    ).apply(instance, ChartData::new));

    /**
     * Lists longer than MAX_PENS are refused when decoded, which matches the fixed number of pens
     * that of() produces.
     */
    public static final StreamCodec<ByteBuf, ChartData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ChartData::kind,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(ChartBuffer.MAX_PENS)), ChartData::pens,
            ByteBufCodecs.BYTE_ARRAY.apply(ByteBufCodecs.list(ChartBuffer.MAX_PENS)), ChartData::series,
            ByteBufCodecs.VAR_INT, ChartData::ticksPerSample,
            ByteBufCodecs.VAR_LONG, ChartData::endTime,
            ChartData::new);

    /** Keeps immutable copies of the lists. */
    public ChartData {
        // List.copyOf rejects null elements, so pens and series must not contain nulls. It copies
        // the lists but not the byte arrays inside them.
        pens = List.copyOf(pens);
        series = List.copyOf(series);
    }

    /** Snapshots a buffer with {@link ChartBuffer#MAX_PENS} pens; missing pens get an empty name. */
    public static ChartData of(TargetKind kind, GaugeReading[] deriver, ChartBuffer buffer,
                               int ticksPerSample, long endTime) {
        List<String> pens = new ArrayList<>();
        List<byte[]> series = new ArrayList<>();
        for (int pen = 0; pen < ChartBuffer.MAX_PENS; pen++) {
            // A blank name keeps the pen and series lists the same length as the number of pens.
            pens.add(pen < deriver.length && deriver[pen] != null ? deriver[pen].name() : "");
            series.add(buffer.bytes(pen));
        }
        return new ChartData(kind.name(), pens, series, ticksPerSample, endTime);
    }

    /** A fresh buffer loaded with the series. */
    public ChartBuffer buffer() {
        ChartBuffer buffer = new ChartBuffer();
        // load takes the shortest series, so samples() is the shortest series capped at CAPACITY,
        // not the length of series 0.
        buffer.load(series.toArray(byte[][]::new));
        return buffer;
    }

    /** The reading a pen shows, or null for an index outside the pen list. */
    @Nullable
    public GaugeReading pen(int index) {
        // A pen's name is parsed each time; what this returns for a blank name depends on
        // GaugeReading.parse.
        return index >= 0 && index < pens.size() ? GaugeReading.parse(pens.get(index)) : null;
    }

    public int samples() {
        // This builds a whole buffer on every call, which spanTicks also does.
        return buffer().size();
    }

    public long spanTicks() {
        // A ticksPerSample of 0 or less counts as 1, so 240 samples always span at least 240
        // ticks.
        return (long) samples() * Math.max(1, ticksPerSample);
    }

    /** Records do not compare arrays by content, so the series are compared here. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ChartData that)
                || !kind.equals(that.kind) || !pens.equals(that.pens)
                || ticksPerSample != that.ticksPerSample || endTime != that.endTime
                || series.size() != that.series.size()) {
            return false;
        }
        for (int i = 0; i < series.size(); i++) {
            if (!Arrays.equals(series.get(i), that.series.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // hashCode uses Arrays.hashCode on each series, so it agrees with the content-based
        // equals.
        int hash = 31 * kind.hashCode() + pens.hashCode();
        for (byte[] samples : series) {
            hash = 31 * hash + Arrays.hashCode(samples);
        }
        return 31 * (31 * hash + ticksPerSample) + Long.hashCode(endTime);
    }
}
