package org.solbenex.create_nuclearindustry.data;

/**
 * Lang entries for the core defense messages.
 */
final class DefenseCoreLang { private DefenseCoreLang() {}

    /**
     * These keys use the "defense." prefix, not the "create_nuclearindustry." prefix used by other
     * areas.
     */
    static void add() {
        // Keys are "defense.<namespace>.<key>".
        LangEntries.add("defense.create_nuclearindustry.intercept",
                "Missile intercepted", "Misil interceptado");
        LangEntries.add("defense.create_nuclearindustry.interceptor_miss",
                "Interceptor missed", "El interceptor ha fallado");
    }

}
