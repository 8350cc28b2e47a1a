/*
 * Registers English and Spanish captions for the rocket, silo, radar and holographic-table sounds.
 * add passes each sound name to subtitle, which prefixes the shared caption root and hands the key
 * and both texts to LangEntries.
 */
package org.solbenex.create_nuclearindustry.data;

/**
 * English + Spanish captions for the rocket and radar sounds.
 */
public final class RocketFxLang {

    /**
     * Key root for every caption; for example, sonic_boom becomes
     * subtitle.create_nuclearindustry.sonic_boom.
     */
    private static final String SUBTITLE = "subtitle.create_nuclearindustry.";

    /**
     * No instances are made; the class only holds the static add.
     */
    private RocketFxLang() {
    }

    /**
     * Registers thirteen captions, none with %s slots, so every text is shown exactly as written.
     */
    public static void add() {
        subtitle("rocket_ignition", "Rocket engines ignite",
                "Se encienden los motores del cohete");
        subtitle("rocket_roar", "Rocket engines roar",
                "Rugen los motores del cohete");
        subtitle("rocket_roar_distant", "Distant rocket rumbles",
                "Retumba un cohete a lo lejos");
        subtitle("stage_separation", "Rocket stage separates",
                "Se separa una etapa del cohete");
        subtitle("sonic_boom", "Sonic boom",
                "Estampido sónico");
        subtitle("reentry_hiss", "Warhead screams through the air",
                "Una ojiva silba al atravesar el aire");
        subtitle("debris_impact", "Wreckage crashes down",
                "Caen restos con estrépito");
        subtitle("silo_vent", "Silo vents steam",
                "El silo expulsa vapor");
        subtitle("radar_ping", "Radar pings",
                "Pitido del radar");
        subtitle("radar_new_track", "Radar acquires a track",
                "El radar detecta una traza");
        subtitle("radar_klaxon", "Radar threat alarm",
                "Alarma de amenaza del radar");
        subtitle("radar_ack", "Radar alarm acknowledged",
                "Alarma del radar reconocida");
        subtitle("holo_blip", "Holographic table blips",
                "Pitido de la mesa holográfica");
    }

    /**
     * Builds the key from SUBTITLE plus the sound name and forwards both texts unchanged.
     */
    private static void subtitle(String sound, String english, String spanish) {
        LangEntries.add(SUBTITLE + sound, english, spanish);
    }
}
