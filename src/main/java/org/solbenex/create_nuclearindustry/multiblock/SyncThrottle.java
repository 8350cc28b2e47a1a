package org.solbenex.create_nuclearindustry.multiblock;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.RecordComponent;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Per-value change filter for periodic block entity syncs.
 *
 * <p>Answers whether anything that would be sent has visibly changed since the last sync:
 * absolute steps filter jitter, relative steps scale with the value, and a forced resync caps
 * how long an unchanged readout may go without being sent.
 *
 * <p>Values are plain doubles. Boolean flags encode as 0/1, enum states as their ordinal and
 * other non-numeric values as their hash code.
 *
 * <p>Changes are measured against what was last sent, not against the previous frame, so a
 * slowly drifting value is sent once it has moved a full step away from the sent one.
 */
public final class SyncThrottle {

    /**
     * One absolute step per value, same index as the value array; zero means any change breaks
     * through.
     */
    private final double[] steps;
    /**
     * Fraction of the larger magnitude a value must move; zero disables the relative test for that
     * index.
     */
    private final double[] relative;

    /**
     * Copy of the values last recorded as sent; null until the first sent call, so the first check
     * is always due.
     */
    private double[] sent;
    private long sentAt;
    /**
     * Starts true so a freshly built throttle syncs on its first check even if sent already
     * exists.
     */
    private boolean pending = true;
    private int sends;

    /**
     * Reused buffer for the record path: filled by {@link #due(long, Record, int)} and reused by
     * {@link #sent(long, Supplier)} when it is called in the same tick.
     */
    private double[] row;
    private long rowAt;
    /**
     * Marks row as sampled by due and not yet consumed by sent; cleared by sent so a stale row is
     * never reused in a later call of the same tick.
     */
    private boolean rowFresh;

    public SyncThrottle(double[] steps, double[] relative) {
        if (steps.length != relative.length) {
            throw new IllegalArgumentException("one step and one relative step per value");
        }
        // Cloned so later changes to the caller's arrays cannot shift the thresholds.
        this.steps = steps.clone();
        this.relative = relative.clone();
    }

    /**
     * Throttle for the components of a sync record: components named in {@code fixedSteps} use
     * that absolute step, {@code double} and {@code float} components use the given relative step
     * with an absolute floor, and all other components break through on any change.
     */
    public static SyncThrottle forRecord(
        Class<? extends Record> record,
        double relativeStep,
        double minimumStep,
        Map<String,  Double> fixedSteps
    ) {
        // Components come back in declaration order, which is the same order valuesOf uses, so
        // step indices line up with sampled values.
        var components = record.getRecordComponents();
        var steps = new double[components.length];
        var relative = new double[components.length];

        for (var i = 0; i < components.length; i++) {
            var type = components[i].getType();
            // A fixed step wins over the numeric default, even for double and float components;
            // non-floating components without one keep step 0 and relative 0.
            var fixed = fixedSteps.get(components[i].getName());
            if (fixed != null) {
                steps[i] = fixed;
            } else if (type == double.class || type == float.class) {
                steps[i] = minimumStep;
                relative[i] = relativeStep;
            }
        }
        return new SyncThrottle(steps, relative);
    }

    /** Accessor handles for each record component, built once per record class. */
    private static final ClassValue<java.lang.invoke.MethodHandle[]> ACCESSORS = new ClassValue<>() {
        @Override
        protected MethodHandle[] computeValue(Class<?> type) {
            var components = type.getRecordComponents();
            var handles = new MethodHandle[components.length];
            for (var i = 0; i < components.length; i++) {
                try {
                    // Lets the accessor of a non-public record be unreflected; a failure here
                    // surfaces as IllegalStateException from ACCESSORS.get.
                    components[i].getAccessor().setAccessible(true);
                    handles[i] = MethodHandles.lookup()
                            .unreflect(components[i].getAccessor())
                            .asType(MethodType.methodType(Object.class, Object.class));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException(
                            "cannot read " + type.getName() + "." + components[i].getName(), e
                    );
                }
            }
            return handles;
        }
    };

    public static double[] valuesOf(Record record) {
        return valuesOf(record, null);
    }

    /**
     * Like {@link #valuesOf(Record)} but reuses {@code buffer} whenever its size matches. When the
     * buffer is reused the caller must consume the returned array before the next call.
     */
    public static double[] valuesOf(Record record, double[] buffer) {
        var getters = ACCESSORS.get(record.getClass());
        // Reused only on an exact size match; otherwise a new array is returned, so callers must
        // store the result rather than rely on the buffer.
        var values = buffer != null && buffer.length == getters.length
            ? buffer
            : new double[getters.length];
        for (var i = 0; i < getters.length; i++) {
            Object value;
            try {
                value = getters[i].invoke(record);
            } catch (Throwable e) {
                throw new IllegalStateException(
                    "cannot read component "
                        + i
                        + " of "
                        + record.getClass().getName(),
                    e
                );
            }
            // Null and false both encode as 0.0, so a change between them is not seen; a hash code
            // only reflects changes that alter the hash.
            values[i] = switch (value) {
                case null -> 0.0;
                case Boolean flag -> flag ? 1.0 : 0.0;
                case Enum<?> enumValue -> (double) enumValue.ordinal();
                case Number number -> number.doubleValue();
                default -> value.hashCode();
            };
        }
        return values;
    }

    /**
     * Whether a sync is needed now: true when nothing has been sent yet, the throttle was
     * invalidated, the forced resync interval has passed, or any value has moved beyond its
     * step relative to what was last sent.
     */
    public boolean due(long now, double[] current, int forceEveryTicks) {
        // A length change means a different record shape, so the old sent values cannot be
        // compared index by index.
        if (pending || sent == null || sent.length != current.length) {
            return true;
        }
        // Forces a resync after forceEveryTicks, e.g. sent at 100 with interval 20 is due again at
        // 120; time running backwards also forces one.
        if (now - sentAt >= forceEveryTicks || now < sentAt) {
            return true;
        }
        for (var i = 0; i < current.length; i++) {
            if (
                visiblyDifferent(
                    sent[i],
                    current[i],
                    i < steps.length ? steps[i] : 0.0,
                    i < relative.length ? relative[i] : 0.0
                )
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@link #due(long, double[], int)} for a sync record. The sampled values are kept so that a
     * following {@link #sent(long, Supplier)} in the same tick does not read the record again.
     */
    public boolean due(long now, Record sync, int forceEveryTicks) {
        // Passes row as the buffer, so the previous sample is overwritten; sent in the same tick
        // then reads this sample.
        row = valuesOf(sync, row);
        rowAt = now;
        rowFresh = true;
        return due(now, row, forceEveryTicks);
    }

    /**
     * Records a sync of the given record, reusing the values sampled by
     * {@link #due(long, Record, int)} when they were taken in the same tick.
     */
    public void sent(long now, Supplier<? extends Record> currentSync) {
        // Re-reads the record when due was not called this tick or its sample was already
        // consumed.
        if (!rowFresh || rowAt != now) {
            row = valuesOf(currentSync.get(), row);
        }
        rowFresh = false;
        sent(now, row);
    }

    /**
     * Records that {@code current} was sent now. The values are copied, so callers may reuse and
     * modify the array afterwards.
     */
    public void sent(long now, double[] current) {
        // Allocates only when the shape changes; otherwise copies into the existing array so no
        // caller array is ever kept.
        if (sent == null || sent.length != current.length) {
            sent = current.clone();
        } else {
            System.arraycopy(current, 0, sent, 0, current.length);
        }
        sentAt = now;
        pending = false;
        sends++;
    }

    /** Makes the next check due regardless of the values. */
    public void invalidate() {
        pending = true;
    }

    /** True when a packet was seen since the last broadcast and the broadcast was in an earlier tick. */
    public static boolean startsNewBroadcast(boolean packetSinceBroadcast, long broadcastTime, long now) {
        // Equal times mean the broadcast already happened this tick, so no new one starts.
        return packetSinceBroadcast && now != broadcastTime;
    }

    /** How many times a sync has been recorded. */
    public int sends() {
        return sends;
    }

    /**
     * True if the two values differ by at least the absolute step and at least the relative step
     * of the larger magnitude. NaN differs only from non-NaN; infinities differ from any other value.
     */
    public static boolean visiblyDifferent(double previous, double value, double step, double relativeStep) {
        // Two NaNs count as equal, so a value stuck at NaN does not resend every check.
        if (Double.isNaN(previous) || Double.isNaN(value)) {
            return Double.isNaN(previous) != Double.isNaN(value);
        }
        if (previous == value) {
            return false;
        }
        if (Double.isInfinite(previous) || Double.isInfinite(value)) {
            // Checked before subtracting, since infinite minus infinite gives NaN and a finite
            // delta test would fail.
            return true;
        }
        var delta = Math.abs(previous - value);
        // Both thresholds must be met: with step 0.5 and relative 0.01, 1000 to 1005 gives delta 5
        // against 10.05 and is not sent.
        return delta >= step && delta >= relativeStep * Math.max(Math.abs(previous), Math.abs(value));
    }
}
