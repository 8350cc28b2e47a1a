/*
 * Registers the English and Spanish texts for the launch-director screen and the holo-table by
 * passing each key with both translations to LangEntries.add. Most keys go through entry, which
 * prepends the shared screen prefix, so the calls name only the suffix. Holo-table keys carry a
 * different prefix and are passed whole. add is the only way in: it keeps no state and only
 * forwards fixed strings, so none of these keys is added until it runs.
 */
package org.solbenex.create_nuclearindustry.data;

/**
 * Launch-director screen translations grouped by tab.
 * Per-slot hints and the holo-table keys are included.
 */
final class LaunchScreenLang {
    /**
     * Private and empty so the class cannot be instantiated; it only serves its static add method.
     */
    private LaunchScreenLang() {
    }

    /**
     * Builds the full key by prefixing "silo.create_nuclearindustry.screen.", so
     * entry("tab.rocket", …) hands LangEntries the key
     * "silo.create_nuclearindustry.screen.tab.rocket" along with both texts unchanged.
     */
    private static void entry(String key, String en, String es) {
        LangEntries.add("silo.create_nuclearindustry.screen." + key, en, es);
    }

    /**
     * Issues one registration per key in a fixed sequence. Each call is independent of the others,
     * so an entry can be added or moved without affecting the rest.
     */
    static void add() {
        // Shared chrome, cutaway and structural advice.
        entry("tab.rocket", "Rocket", "Cohete");
        entry("tab.launch", "Launch", "Lanzar");
        entry("waiting", "Waiting for controller…", "Esperando al controlador…");
        entry("diagram", "CUTAWAY", "SECCIÓN");
        entry("section.engine", "Engine", "Motor");
        entry("section.tank", "Propellant tank", "Depósito de propelente");
        entry("section.guidance", "Guidance module", "Módulo de guiado");
        entry("section.warhead", "Warhead", "Ojiva");
        entry("section.foreign", "Unexpected block", "Bloque inesperado");
        // The two %s slots are filled in order; with arguments 3 and "Warhead" this renders "#3 ·
        // Warhead". The English and Spanish texts are identical, but both are still passed.
        entry("selected", "#%s · %s", "#%s · %s");
        entry("select", "Select a section in the cutaway to load it", "Selecciona una sección del cohete para cargarla");
        entry("cell.hint", "Click to inspect and load this section", "Haz clic para inspeccionar y cargar esta sección");
        entry("stage.number", "Stage %s", "Etapa %s");
        // Compact stage label: an argument of 2 gives "S2". The long form is "stage.number" just
        // above.
        entry("stage.short", "S%s", "S%s");
        entry("payload.short", "PL", "PL");
        entry("tooltip.expand", "Hold [Shift] for usage", "Mantén [Mayús] para ver el uso");
        entry("tooltip.linker_use", "Click a radar or controller, then the table or scope. Sneak-click to unlink; sneak-use in air to clear.", "Haz clic en un radar o controlador y después en la mesa o pantalla. Agáchate y pulsa para desenlazar; úsalo en el aire para borrar.");
        entry("stages.empty", "Build an engine and tanks to see stage figures", "Coloca un motor y depósitos para ver sus datos");
        entry("stages.estimated", "Stage estimates from tank fill; fix the charge to validate the rocket.", "Estimación según la carga de los depósitos; corrige la ojiva para validar el cohete.");
        entry("table.stage", "Stg.", "Et.");
        entry("table.tanks", "Tanks", "Dep.");
        entry("table.twr", "TWR", "TWR");
        entry("table.dv", "Δv", "Δv");
        entry("table.burn", "Burn s", "Motor s");
        entry("table.reach", "Reach m", "Alc. m");
        entry("table.hint", "Tanks / fill · orange: solid, blue: liquid. TWR at ignition; Δv in blocks/tick; reach includes preceding stages.", "Depósitos / carga · naranja: sólido, azul: líquido. TWR al encender; Δv en bloques/tick; alcance con etapas anteriores.");
        entry("stage.stats", "TWR %s · Δv %s · burn %s s · reach %s m", "TWR %s · Δv %s · motor %s s · alcance %s m");
        entry("solid", "Solid propellant", "Propelente sólido");
        entry("liquid", "Liquid fuel / LOX", "Combustible / oxígeno líquido");
        entry("liquid.short", "Liquid / LOX", "Líquido / LOX");
        // In format-string syntax "%%" stands for a single percent sign, so an argument of 75
        // renders "Fill: 75%".
        entry("fill", "Fill: %s%%", "Carga: %s%%");
        entry("warhead.inert", "Inert", "Inerte");
        entry("warhead.fission", "Fission", "Fisión");
        entry("warhead.dirty", "Radiological", "Radiológica");
        entry("warhead.thermonuclear", "Thermonuclear", "Termonuclear");
        entry("warhead.conventional", "Conventional", "Convencional");
        entry("power", "Power: %s", "Potencia: %s");
        entry("radius", "Blast: %s m", "Explosión: %s m");
        entry("fallout", "Fallout: %s m", "Lluvia rad.: %s m");
        entry("mass", "Mass: %s", "Masa: %s");
        entry("cep", "CEP: %s m", "CEP: %s m");
        entry("engine.hint", "Feed the tanks above this engine", "Carga los depósitos sobre este motor");
        entry("advice.ready", "Select a section to inspect its contents", "Selecciona una sección para ver su contenido");
        entry("locked", "Loading locked while armed or launching", "Carga bloqueada al armar o lanzar");
        // The item counts in this text are plain wording. Nothing in this file ties them to any
        // slot limit, so they only change when the text is edited.
        entry("slot.charge", "Charge: fissile cores (2; just 1 for a thermonuclear), radiological material (64), or TNT (16)", "Carga: núcleos fisibles (2; solo 1 si es termonuclear), material radiológico (64) o TNT (16)");
        entry("slot.secondary", "Secondary: lithium deuteride (4 per slot)", "Secundario: deuteruro de litio (4 por casilla)");
        entry("slot.tamper", "Tamper: thermonuclear tamper material (2 per slot)", "Reflector: material de reflector termonuclear (2 por casilla)");
        entry("slot.bomb", "One complete nuclear, dirty or thermonuclear bomb; use no loose charge", "Una bomba nuclear, sucia o termonuclear completa; sin carga suelta");
        entry("slot.propellant", "One solid propellant cartridge; drain liquid before inserting", "Un cartucho de propelente sólido; vacía el líquido antes de insertarlo");
        entry("slot.guidance", "One precision mechanism or star tracker", "Un mecanismo de precisión o rastreador estelar");
        entry("slot.full", "This slot cannot accept the carried item or is full", "Esta casilla no admite el objeto o está llena");
        entry("slot.short.charge", "C", "C");
        entry("slot.short.secondary", "S", "S");
        // The only short slot letter that differs between the languages: the Spanish word for
        // tamper used in "slot.tamper" is "Reflector", hence "R".
        entry("slot.short.tamper", "T", "R");
        entry("slot.short.bomb", "B", "B");
        entry("slot.short.propellant", "P", "P");
        entry("slot.short.guidance", "G", "G");

        // These keys end in a number rather than a word. The "site" suffixes run 0 to 2 and the
        // "where" suffixes 2 to 5, so a code that builds the key from a number only finds text
        // within those ranges.
        entry("site.0", "No launch base detected", "No se detecta base de lanzamiento");
        entry("site.1", "Open launch platform", "Plataforma de lanzamiento abierta");
        entry("site.2", "Walled launch silo", "Silo de lanzamiento con paredes");
        entry("where.2", "BASE", "BASE");
        entry("where.3", "CLEARANCE", "ESPACIO LIBRE");
        entry("where.4", "EXIT", "SALIDA");
        entry("where.5", "CONTROLLER", "CONTROLADOR");
        // Launch tab.
        entry("target", "TARGET", "OBJETIVO");
        // The single %s is the axis letter the caller supplies. The Spanish text places it after
        // "Coordenada", so word order differs but the argument count stays at one.
        entry("coordinate", "Target %s coordinate", "Coordenada %s del objetivo");
        entry("set", "Set target", "Fijar objetivo");
        entry("set.hint", "Apply X, Y and Z. Editing coordinates alone does not change the target.", "Aplica X, Y y Z. Editar las coordenadas por sí solo no cambia el objetivo.");
        entry("airburst.off", "Airburst: off", "Aérea: no");
        entry("airburst.on", "Airburst: on", "Aérea: sí");
        entry("arm", "Arm", "Armar");
        entry("armed", "ARMED", "ARMADO");
        entry("arm.hint", "Arm when ready, then apply a NEW redstone signal to launch", "Arma cuando esté listo y aplica una señal NUEVA de redstone para lanzar");
        entry("disarm", "Disarm", "Desarmar");
        entry("reach", "Reach: %s m", "Alcance: %s m");
        entry("guidance", "%s · CEP %s m", "%s · CEP %s m");
        entry("flight", "Flight time: %s s", "Tiempo de vuelo: %s s");
        entry("target.none", "Target: not set", "Objetivo: sin fijar");
        entry("target.xyz", "Target: %s / %s / %s", "Objetivo: %s / %s / %s");
        entry("delay", "Salvo delay: %s s", "Retardo de salva: %s s");
        entry("countdown", "LIFT-OFF IN", "DESPEGUE EN");
        entry("seconds", "%s s", "%s s");
        entry("standby", "—", "—");
        entry("redstone", "A new redstone signal (lever, button) launches it once armed; a signal already on does not.", "Una señal nueva de redstone (palanca, botón) lo lanza una vez armado; una señal ya encendida no.");
        // These holo-table keys bypass entry because they do not share the
        // "silo.create_nuclearindustry.screen." prefix that entry would add.
        LangEntries.add("holo_table.create_nuclearindustry.screen.column.silo", "Silo", "Silo");
        LangEntries.add("holo_table.create_nuclearindustry.screen.column.state", "State", "Estado");
        LangEntries.add("holo_table.create_nuclearindustry.screen.column.info", "Info", "Info");
        LangEntries.add("holo_table.create_nuclearindustry.screen.column.delay", "Delay", "Ret.");
        LangEntries.add("holo_table.create_nuclearindustry.screen.column.radar", "Radar", "Radar");
        LangEntries.add("holo_table.create_nuclearindustry.screen.column.network", "Network", "Red");
        LangEntries.add("holo_table.create_nuclearindustry.screen.column.track", "Track", "Traza");
        LangEntries.add("holo_table.create_nuclearindustry.screen.column.eta", "ETA", "Llegada");
        LangEntries.add("holo_table.create_nuclearindustry.screen.row.countdown", "%ss", "%ss");
        // Two slots, with a literal "s" after the second. Arguments 12 and 40 render "12/40s".
        LangEntries.add("holo_table.create_nuclearindustry.screen.row.flight", "%s/%ss", "%s/%ss");
        LangEntries.add("holo_table.create_nuclearindustry.screen.row.hint", "Info: error, countdown, or target distance (m) / flight time (s).", "Info: error, cuenta atrás o distancia al blanco (m) / tiempo de vuelo (s).");
        LangEntries.add("holo_table.create_nuclearindustry.screen.target.none", "No target", "Sin blanco");
        LangEntries.add("holo_table.create_nuclearindustry.screen.selected_target", "%s · %s", "%s · %s");

    }
}
