/*
 * Adds English and Spanish subtitle texts for two orbit sounds to LangEntries, under the mod's
 * subtitle key prefix.
 */
package org.solbenex.create_nuclearindustry.data;

/** Orbit-specific sound subtitles. */
final class OrbitFxLang {
    private static final String SUBTITLE = "subtitle.create_nuclearindustry.";

    private OrbitFxLang() {}

    static void add() {
        LangEntries.add(SUBTITLE + "fairing_separation",
                "Satellite fairing separates", "Se separa la cofia del satélite");
        LangEntries.add(SUBTITLE + "satellite_breakup",
                "Satellite breaks up", "Un satélite se desintegra");
    }
}
