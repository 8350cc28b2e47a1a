package org.solbenex.create_nuclearindustry.explosive.blast;

/**
 * What kind of reaction the detonation was, which picks how the explosion looks
 * (see {@link ExplosionPalette#of}).
 */
public enum DetonationStyle {
    FISSION,
    THERMONUCLEAR,
    DIRTY,
    ANTIMATTER;

    /** The style as a byte; {@link #byId} reverses it. */
    public byte id() {
        // The id is the ordinal, so reordering or inserting constants changes what stored ids
        // mean.
        return (byte) ordinal();
    }

    /** Unknown ids degrade to fission rather than throwing. */
    public static DetonationStyle byId(int id) {
        DetonationStyle[] v = VALUES;
        return id >= 0 && id < v.length ? v[id] : FISSION;
    }

    /**
     * Cached once, since values() returns a new array on every call.
     */
    private static final DetonationStyle[] VALUES = values();
}
