package org.solbenex.create_nuclearindustry.radiation;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.solbenex.create_nuclearindustry.Config;

/**
 * Dose sample from the server for the HUD: dose rate in hundredths, accumulated and
 * total dose floored to whole units, the 0/1/2/3 stage (nausea, weakness and sickness
 * thresholds from the config) and a 0..100 bar of the dose relative to the sickness
 * threshold, so that the HUD does not depend on the thresholds.
 */
public record DoseReading(int rateCenti, int dose, int total, byte stage, byte bar) {
    public static final DoseReading NONE = new DoseReading(0, 0, 0, (byte) 0, (byte) 0);

    public static final StreamCodec<ByteBuf, DoseReading> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DoseReading::rateCenti,
            ByteBufCodecs.VAR_INT, DoseReading::dose,
            ByteBufCodecs.VAR_INT, DoseReading::total,
            ByteBufCodecs.BYTE, DoseReading::stage,
            ByteBufCodecs.BYTE, DoseReading::bar,
            DoseReading::new);

    public static DoseReading of(float rate, float dose, float total) {
        int stage = 0;
        // Checked from highest threshold down so the greatest stage reached wins.
        if (dose >= Config.radiationSicknessThreshold) stage = 3;
        else if (dose >= Config.radiationWeaknessThreshold) stage = 2;
        else if (dose >= Config.radiationNauseaThreshold) stage = 1;
        double sick = Config.radiationSicknessThreshold;
        // A non-positive sickness threshold shows a full bar instead of dividing by zero; e.g.
        // dose 30 with threshold 120 gives 25.
        int bar = sick <= 0.0 ? 100 : (int) Math.min(100, Math.floor(dose / sick * 100.0));
        return new DoseReading(
                Math.round(rate * 100f), (int) Math.floor(dose), (int) Math.floor(total),
                (byte) stage, (byte) bar);
    }

    /** Whether there is anything to show: a rate or an accumulated dose. */
    public boolean visible() {
        // A total dose alone does not make the reading visible.
        return rateCenti > 0 || dose > 0;
    }

    public float rate() {
        return rateCenti / 100f;
    }
}
