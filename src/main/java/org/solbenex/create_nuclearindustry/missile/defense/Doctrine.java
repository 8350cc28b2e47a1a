package org.solbenex.create_nuclearindustry.missile.defense;

import java.util.Locale;

/**
 * How a station fires once it has a target: one interceptor at a time, or two at once.
 */
public enum Doctrine {

    SHOOT_LOOK_SHOOT(1),
    SALVO_TWO(2);

    private final int volley;

    Doctrine(int volley) {
        this.volley = volley;
    }

    /** How many interceptors each missile is given. */
    public int volley() {
        return volley;
    }

    /**
     * Unknown names fall back to SHOOT_LOOK_SHOOT instead of failing a load; case is ignored. A
     * null name is not handled.
     */
    public static Doctrine byName(String name) {
        try {
            return Doctrine.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return SHOOT_LOOK_SHOOT;
        }
    }

    public static Doctrine byOrdinal(int ordinal) {
        Doctrine[] values = Doctrine.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : SHOOT_LOOK_SHOOT;
    }
}
