/*
 * Registers three English and Spanish launch-site texts through LangEntries.add. The two error
 * keys each take three %s slots for coordinates.
 */
package org.solbenex.create_nuclearindustry.data;

/** Launch-site and structural-error translations. */
final class LaunchSiteLang {
    private LaunchSiteLang() {}

    static void add() {
        // Arguments 10, 64 and -5 fill the coordinates in order, ending the message with "(10, 64,
        // -5)".
        LangEntries.add("silo.create_nuclearindustry.error.base", "Launch base incomplete: place launch base blocks in a 3×3 beside the controller (%s, %s, %s)", "Base de lanzamiento incompleta: coloca bloques de base en un 3×3 junto al controlador (%s, %s, %s)");
        LangEntries.add("silo.create_nuclearindustry.error.clearance", "Rocket clearance obstructed (%s, %s, %s)", "Espacio libre del cohete obstruido (%s, %s, %s)");
        LangEntries.add("silo.create_nuclearindustry.site.instructions", "Place one controller per base. Walls are optional; fuel ports may touch any side or sit underneath.", "Coloca un controlador por base. Las paredes son opcionales; los puertos de combustible pueden ir en cualquier lado o debajo.");
    }
}
