package org.solbenex.create_nuclearindustry.controlroom.desk;

import java.util.Arrays;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomDevice;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;

/**
 * The bounded subset of a desk's resolved target that the console needs.
 *
 * <p>Filled in from {@link ControlDeskBlockEntity#consoleSample()} and {@link ControlDeskBlockEntity#consoleTarget()}. Values are capped ({@link #MAX_VALUES}) so a mis-sized update can
 * never be obeyed with a giant array.
 *
 * @param target {@code null} when the desk has no target, else the bound target
 */
public record ConsoleSummary(TargetKind kind, String status, @Nullable GlobalPos target, boolean pressurizer,
                             MonitorReading sample) {

    /** Upper bound on the sample's values. */
    public static final int MAX_VALUES = 64;

    /** Bound on the status line. */
    private static final int MAX_STATUS = 256;

    /** A desk with no bound target. */
    public static final ConsoleSummary NONE = new ConsoleSummary(TargetKind.NONE, "none", null, false,
            MonitorReading.NONE);

    /** The summary of the desk's current state. */
    public static ConsoleSummary of(ControlDeskBlockEntity desk) {
        MonitorReading sample = desk.consoleSample();
        LinkedTarget.Resolved resolved = desk.consoleTarget();
        // Only a bound reactor target can report a pressurizer; any other resolved target reports
        // none.
        boolean pressurizer = resolved instanceof LinkedTarget.Reactor bound && bound.reactor().hasPressurizer();
        // Kind and status come from the sample, so the summary and its sample always agree on
        // them.
        return new ConsoleSummary(sample.kind(), sample.status(), desk.getTarget(), pressurizer, sample);
    }

    /** Whether a target is linked and sending a signal. */
    public boolean linked() {
        return kind != TargetKind.NONE && kind != TargetKind.NO_SIGNAL;
    }

    /** Bounded network encode; the status and the values are truncated to their limits. */
    public void write(FriendlyByteBuf buffer) {
        // Kinds travel as ordinals, so reordering TargetKind changes the meaning of every encoded
        // summary.
        buffer.writeVarInt(kind.ordinal());
        // Truncating before writing keeps writeUtf from rejecting a status longer than the limit
        // the reader accepts.
        buffer.writeUtf(status.length() > MAX_STATUS ? status.substring(0, MAX_STATUS) : status,
                MAX_STATUS);
        buffer.writeBoolean(target != null);
        if (target != null) {
            GlobalPos.STREAM_CODEC.encode(buffer, target);
        }
        buffer.writeBoolean(pressurizer);
        float[] values = sample.values();
        // A sample with, say, 100 values sends only the first 64.
        int count = Math.min(values.length, MAX_VALUES);
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            buffer.writeFloat(values[i]);
        }
        buffer.writeFloat(sample.seriesA());
        buffer.writeFloat(sample.seriesB());
    }

    /** Bounded, validated network decode — out-of-range counts are treated as hostile input, never sized. */
    public static ConsoleSummary read(FriendlyByteBuf buffer) {
        TargetKind[] kinds = TargetKind.values();
        // An unknown ordinal is clamped to the last kind instead of failing the decode.
        TargetKind kind = kinds[Mth.clamp(buffer.readVarInt(), 0, kinds.length - 1)];
        String status = buffer.readUtf(MAX_STATUS);
        GlobalPos target = buffer.readBoolean() ? GlobalPos.STREAM_CODEC.decode(buffer) : null;
        boolean pressurizer = buffer.readBoolean();
        int count = buffer.readVarInt();
        // The count is checked before the array is allocated, so a bad count never sizes an array.
        if (count < 0 || count > MAX_VALUES) {
            throw new IllegalArgumentException("Console sample with " + count + " values");
        }
        // Reads must follow the exact order of write(FriendlyByteBuf) or every later field shifts.
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = buffer.readFloat();
        }
        float seriesA = buffer.readFloat();
        float seriesB = buffer.readFloat();
        // The rebuilt sample reuses the decoded kind and status so both copies match.
        return new ConsoleSummary(kind, status, target, pressurizer,
                new MonitorReading(kind, status, values, seriesA, seriesB));
    }

    /** Full NBT snapshot codec. */
    public CompoundTag write() {
        CompoundTag tag = sample.write();
        // These keys are written after the sample's own tag, so they overwrite any sample keys of
        // the same name.
        tag.putString("Kind", kind.name());
        tag.putString("Status", status);
        tag.putBoolean("Pressurizer", pressurizer);
        ControlRoomDevice.writeTarget(tag, target);
        return tag;
    }

    /** NBT snapshot decode; the values are truncated to {@link #MAX_VALUES} on load. */
    public static ConsoleSummary read(CompoundTag tag) {
        MonitorReading sample = MonitorReading.read(tag);
        if (sample.values().length > MAX_VALUES) {
            // Only the first 64 values survive a load; the series values are kept unchanged.
            sample = new MonitorReading(sample.kind(), sample.status(),
                    Arrays.copyOf(sample.values(), MAX_VALUES), sample.seriesA(), sample.seriesB());
        }
        return new ConsoleSummary(sample.kind(), sample.status(),
                ControlRoomDevice.readTarget(tag), tag.getBoolean("Pressurizer"), sample);
    }

    @Nullable
    public GlobalPos target() {
        return target;
    }
}
