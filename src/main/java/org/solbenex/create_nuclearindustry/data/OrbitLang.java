/*
 * Registers English and Spanish texts for the orbit content in LangEntries. Block and item names
 * go through the block and item helpers, and all other keys go through add with full key strings.
 */
package org.solbenex.create_nuclearindustry.data;

/** Language entries for the Orbit project: ground station, fairing, the
 * satellite items, tactical-linker kind, the fairing screen/errors and satellite kinds/orbits. */
final class OrbitLang {
    private OrbitLang() {}

    static void add() {
        LangEntries.block("ground_station",
                "Satellite Ground Station", "Estación terrestre de satélites");
        LangEntries.block("rocket_satellite_fairing",
                "Rocket Satellite Fairing", "Cofia de satélite");
        LangEntries.item("early_warning_satellite",
                "Early Warning Satellite", "Satélite de alerta temprana");
        LangEntries.item("comms_satellite",
                "Communications Satellite", "Satélite de comunicaciones");
        LangEntries.item("incomplete_satellite",
                "Incomplete Satellite", "Satélite incompleto");

        LangEntries.add("item.create_nuclearindustry.tactical_linker.kind.ground_station",
                "Ground Station", "Estación terrestre");

        // The section label sits under two keys, a plain one and a screen one, with the same text.
        LangEntries.add("silo.create_nuclearindustry.section.satellite",
                "Satellite Fairing", "Cofia de satélite");
        LangEntries.add("silo.create_nuclearindustry.screen.section.satellite",
                "Satellite Fairing", "Cofia de satélite");
        // The caller fills the three %s slots in order, and the Spanish text keeps all three so
        // both locales take the same arguments.
        LangEntries.add("silo.create_nuclearindustry.error.satellite",
                "The fairing holds no satellite (%s, %s, %s)",
                "La cofia no lleva satélite (%s, %s, %s)");

        LangEntries.add("satellite.create_nuclearindustry.kind.early_warning",
                "Early warning", "Alerta temprana");
        LangEntries.add("satellite.create_nuclearindustry.kind.comms",
                "Communications", "Comunicaciones");
        LangEntries.add("satellite.create_nuclearindustry.orbit.leo", "Low orbit", "Órbita baja");
        LangEntries.add("satellite.create_nuclearindustry.orbit.geo", "Geostationary", "Geoestacionaria");
    }
}
