package org.solbenex.create_nuclearindustry.controlroom.annunciator;

import java.util.Locale;

/**
 * How seriously the panel takes a condition - and therefore whether the light it turns on holds
 * until somebody acknowledges it, or is just a fact about the machine.
 */
public enum AnnunciatorSeverity {

    /** Something has happened to the plant that needs attention. */
    ALARM,
    /**
     * The plant is heading somewhere it should not be going.
     *
     * <p>Still latched.
     */
    WARNING,
    /**
     * A statement about the machine rather than about its health.
     *
     * <p>A status does not latch.
     */
    STATUS;

    /** Whether the light holds once its condition has cleared, until the operator says otherwise. */
    public boolean latching() {
        // Both ALARM and WARNING latch; any new constant latches unless it is added to this test.
        return this != STATUS;
    }

    public String translationKey() {
        return "create_nuclearindustry.annunciator.severity." + name().toLowerCase(Locale.ROOT);
    }

    /** Cycles through the severities, wrapping around at either end. */
    public AnnunciatorSeverity next(int direction) {
        AnnunciatorSeverity[] all = values();
        // floorMod lets a negative direction wrap from ALARM back to STATUS.
        return all[Math.floorMod(ordinal() + direction, all.length)];
    }

    /** The null-tolerant inverse of {@link #name()}, returning {@code fallback} when nothing matches. */
    public static AnnunciatorSeverity byName(String name, AnnunciatorSeverity fallback) {
        for (AnnunciatorSeverity severity : values()) {
            if (severity.name().equals(name)) {
                return severity;
            }
        }
        // A null name matches nothing, because name() is never null, so the fallback is returned.
        return fallback;
    }

    /**
     * The more serious of two severities, ignoring nulls.
     *
     * <p>{@code ALARM} outranks {@code WARNING} which outranks {@code STATUS}, and that is the
     * enum order itself, so the lower ordinal wins.
     */
    public static AnnunciatorSeverity worst(AnnunciatorSeverity a, AnnunciatorSeverity b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // This relies on the declaration order being ALARM, WARNING, STATUS. Reordering the
        // constants reverses what "worst" means. On a tie, a is returned.
        return (a.ordinal() <= b.ordinal()) ? a : b;
    }
}
