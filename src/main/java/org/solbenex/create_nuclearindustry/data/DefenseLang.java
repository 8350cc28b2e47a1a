/*
 * Registers the English and Spanish texts for the interceptor missile and its incomplete form, the
 * kill vehicle and the interceptor battery, as well as the display-source names, the battery's
 * status readout and the holo-table's refusal messages. Each call passes a key or id, then the
 * English text, then the Spanish one. The class has no state, and add is its only entry point.
 */
package org.solbenex.create_nuclearindustry.data;

/** Interceptors: the missile, its kill vehicle and the launch battery. */
final class DefenseLang {
    private DefenseLang() {
    }

    static void add() {
        LangEntries.block("interceptor_battery", "Interceptor Battery", "Batería de interceptores");
        // The battery part block gets the same English and Spanish name as the battery itself, so
        // either one shows as Interceptor Battery.
        LangEntries.block("interceptor_battery_part", "Interceptor Battery", "Batería de interceptores");
        LangEntries.item("interceptor", "Interceptor Missile", "Misil interceptor");
        LangEntries.item("incomplete_interceptor", "Incomplete Interceptor Missile", "Misil interceptor incompleto");
        LangEntries.block("rocket_kill_vehicle", "Rocket Kill Vehicle", "Vehículo de intercepción");

        // The full key is given here because it sits under the tactical linker item, which names
        // the kinds of things it can link to.
        LangEntries.add("item.create_nuclearindustry.tactical_linker.kind.interceptor_battery",
                "Interceptor Battery", "Batería de interceptores");

        String source = "create_nuclearindustry.display_source.";
        LangEntries.add(source + "launch_controller", "Launch Controller", "Controlador de lanzamiento");
        LangEntries.add(source + "interceptor_battery", "Interceptor Battery", "Batería de interceptores");
        LangEntries.add(source + "ground_station", "Ground Station", "Estación terrestre");

        String display = "battery.create_nuclearindustry.display.";
        LangEntries.add(display + "offline", "No battery", "Sin batería");
        // The three placeholders are filled in order (ready, capacity, loading), so two of four
        // rounds ready with one loading reads "Rounds 2/4 ready, 1 loading". The Spanish keeps
        // that order, so the same arguments line up.
        LangEntries.add(display + "rounds", "Rounds %s/%s ready, %s loading",
                "Munición %s/%s lista, %s cargando");
        LangEntries.add(display + "auto", "Automatic, radar %s", "Automática, radar %s");
        LangEntries.add(display + "manual", "Manual, radar %s", "Manual, radar %s");

        // Each command text is a complete sentence explaining why an engagement order is refused.
        String command = "holo_table.create_nuclearindustry.command.";
        LangEntries.add(command + "no_shooter", "No working interceptor launcher",
                "Ningún lanzador de interceptores operativo");
        LangEntries.add(command + "not_tracked", "No linked radar tracks that missile",
                "Ningún radar enlazado sigue ese misil");
        LangEntries.add(command + "no_solution", "No launcher can reach that missile in time",
                "Ningún lanzador alcanza ese misil a tiempo");
        LangEntries.add(command + "friendly", "That missile is one of ours", "Ese misil es nuestro");
        LangEntries.add(command + "no_ammo", "No interceptors loaded", "No hay interceptores cargados");
        LangEntries.add(command + "already_engaged", "Interceptors are already on their way",
                "Ya hay interceptores en camino");
    }
}
