package org.solbenex.create_nuclearindustry.accelerator.physics;

/**
 * One trap's condition.
 */
public enum TrapState {
    /** Empty and the field does not hold. */
    OFFLINE,
    /** Holds the field and the buffer is above the low-power share. */
    STABLE,
    /** Holds the field, but the buffer is low or the quench counter is still recovering. */
    LOW_POWER,
    /** Field is failing and the quench countdown runs. */
    QUENCHING;

    /**
     * Only QUENCHING alarms; LOW_POWER does not.
     */
    public boolean alarming() {
        return this == QUENCHING;
    }

    /**
     * Out-of-range ordinals fall back to OFFLINE.
     */
    public static TrapState byOrdinal(int index) {
        TrapState[] all = values();
        return index < 0 || index >= all.length ? OFFLINE : all[index];
    }
}
