package org.solbenex.create_nuclearindustry.data;

/**
 * Lang entries for the defense effects; there are none at present.
 */
final class DefenseFxLang { private DefenseFxLang() {}

    /**
     * This is an intentional no-op, kept so the lang() call in DefenseDataGen has a stable place
     * to add effect strings.
     */
    static void add() {}

}
