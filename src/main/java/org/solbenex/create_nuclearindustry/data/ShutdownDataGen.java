/*
 * Registers the English and Spanish display texts for the reactor shutdown feature through
 * LangEntries. Three fluid names are followed by keys for the shutdown states, the control-room
 * alarms and annunciator, the Display Link sources, the goggle panel and port lines, and two JEI
 * info pages. The lang() override calls five private helpers in a fixed order. Each helper builds
 * its keys by joining a local prefix string and a literal suffix, so a key's full name is simply
 * the two joined. The only state is the singleton itself; every call passes the English text
 * before the Spanish one.
 */
package org.solbenex.create_nuclearindustry.data;

/** Textos en inglés y castellano de la parada del reactor. */
final class ShutdownDataGen extends AreaDataGen {

    /**
     * Shared instance; the private constructor below keeps it the only one that can be made.
     */
    static final ShutdownDataGen INSTANCE = new ShutdownDataGen();

    /**
     * Private, so code outside this class can only reach the generator through INSTANCE.
     */
    private ShutdownDataGen() {}

    /**
     * Adds the three fluid names with LangEntries.fluid, which takes a bare fluid id rather than a
     * full translation key, then hands every other key to the helpers below.
     */
    @Override
    void lang() {
        LangEntries.fluid("boric_acid", "Boric Acid", "Ácido bórico");
        LangEntries.fluid("hot_water", "Hot Water", "Agua caliente");
        LangEntries.fluid("hot_heavy_water", "Hot Heavy Water", "Agua pesada caliente");
        states();
        controlRoom();
        displaySources();
        goggles();
        jei();
    }

    /**
     * Adds four state names under one prefix; for example s + "hot_shutdown" gives the key
     * create_nuclearindustry.reactor.shutdown.hot_shutdown.
     */
    private static void states() {
        String s = "create_nuclearindustry.reactor.shutdown.";
        LangEntries.add(s + "operating",    "Operating",      "En operación");
        LangEntries.add(s + "subcritical",  "Subcritical",    "Subcrítico");
        LangEntries.add(s + "hot_shutdown", "Hot shutdown",   "Parada en caliente");
        LangEntries.add(s + "cold_shutdown", "Cold shutdown", "Parada en frío");
    }

    /**
     * Groups every text a control room shows: alarm metric labels, short annunciator tiles, the
     * Shutdown preset and its numbered slots, monitor labels and control-module readings and lamp.
     */
    private static void controlRoom() {
        String m = "create_nuclearindustry.alarm.metric.";
        // The three threshold texts end in "below" and "por debajo de", so each reads as an open
        // phrase that a value follows; keep that shape in both languages when editing them.
        LangEntries.add(m + "shutdown_margin_low",   "Cold shutdown margin below", "Margen de parada en frío por debajo de");
        LangEntries.add(m + "cold_shutdown",         "Reactor in a cold shutdown", "Reactor en parada en frío");
        LangEntries.add(m + "core_level_low",        "Core under water below",     "Núcleo cubierto de agua por debajo de");
        LangEntries.add(m + "decay_heat_unremoved",  "Decay heat carried away below", "Calor residual evacuado por debajo de");

        String a = "create_nuclearindustry.annunciator.";
        // Each alarm metric key above has a matching key under "short." with the same suffix,
        // holding the brief upper-case tile label for that alarm.
        LangEntries.add(a + "short.shutdown_margin_low",  "SDM LO",        "MARGEN BAJO");
        LangEntries.add(a + "short.cold_shutdown",        "COLD SHUTDOWN", "PARADA EN FRÍO");
        LangEntries.add(a + "short.core_level_low",       "CORE LEVEL LO", "NIVEL NÚC. BAJO");
        LangEntries.add(a + "short.decay_heat_unremoved", "DECAY HEAT",    "CALOR RESIDUAL");

        // The same string is used whole as the preset's own name key and, with a numeric suffix,
        // as the key of each preset slot.
        String p = a + "preset.shutdown";
        LangEntries.add(p, "Shutdown", "Parada");
        // en and es are parallel arrays. The loop below reads both with the same index up to
        // en.length, so they must keep the same order and length; a shorter es would throw
        // ArrayIndexOutOfBoundsException.
        String[] en = {"SCRAM", "SDM LO", "DECAY HEAT", "CORE LEVEL LO", "H2 HI", "COLD SHUTDOWN"};
        String[] es = {"SCRAM", "MARGEN BAJO", "CALOR RESIDUAL", "NIVEL NÚC. BAJO", "H2 ALTO", "PARADA EN FRÍO"};
        // Slots are numbered from 1. For example, n = 0 gives key ...preset.shutdown.1 with
        // "SCRAM" in both languages, and n = 5 gives ...preset.shutdown.6 with "COLD SHUTDOWN" /
        // "PARADA EN FRÍO".
        for (int n = 0; n < en.length; n++) LangEntries.add(p + "." + (n + 1), en[n], es[n]);

        // Short labels under the monitor prefix, kept brief next to the longer module readings
        // below.
        String monitor = "create_nuclearindustry.monitor.";
        LangEntries.add(monitor + "shutdown_margin", "Cold margin", "Margen frío");
        LangEntries.add(monitor + "boron",           "Boron",       "Boro");

        // La lámpara de parada en frío de los módulos
        String c = "create_nuclearindustry.control_module.";
        // The lamp's description key is the function key plus ".desc", so a rename has to change
        // both keys.
        LangEntries.add(c + "reading.reactor_shutdown_margin", "Cold shutdown margin", "Margen de parada en frío");
        LangEntries.add(c + "reading.reactor_boron",           "Dissolved boron",      "Boro disuelto");
        LangEntries.add(c + "function.lamp_cold_shutdown",     "Cold shutdown",        "Parada en frío");
        LangEntries.add(c + "function.lamp_cold_shutdown.desc",
                "Lights while the reactor is in a cold shutdown: held off with margin, under 100 °C and its core under water.",
                "Se enciende mientras el reactor está en parada en frío: subcrítico con margen, por debajo de 100 °C y con el núcleo cubierto.");
    }

    /**
     * Display Link source names; the unit each source shows is written in parentheses inside the
     * name, pcm for the margin and ppm for the boron.
     */
    private static void displaySources() {
        String d = "create_nuclearindustry.display_source.";
        LangEntries.add(d + "reactor_shutdown_state",   "Reactor Shutdown State",             "Estado de parada del reactor");
        LangEntries.add(d + "reactor_cold_margin",      "Reactor Cold Shutdown Margin (pcm)", "Margen de parada en frío del reactor (pcm)");
        LangEntries.add(d + "reactor_boron",            "Reactor Boron (ppm)",                "Boro del reactor (ppm)");
        LangEntries.add(d + "reactor_core_level",       "Reactor Core Under Water",           "Núcleo del reactor cubierto de agua");
        LangEntries.add(d + "reactor_heat_removal",     "Reactor Heat Removed / Decay Heat",  "Calor evacuado / residual del reactor");
        LangEntries.add(d + "reactor_rods_inserted",    "Reactor Rods In / Fuel Rods",        "Barras dentro / barras de combustible del reactor");
        LangEntries.add(d + "reactor_building_hydrogen", "Reactor Building Hydrogen",         "Hidrógeno en el edificio del reactor");
    }

    /**
     * Goggle panel lines under the fission panel prefix, plus the bleed status lines of the
     * reactor port.
     */
    private static void goggles() {
        String f = "create_nuclearindustry.panel.fission.";
        LangEntries.add(f + "shutdown",         "Shutdown",            "Parada");
        LangEntries.add(f + "shutdown.state",   "State",               "Estado");
        LangEntries.add(f + "shutdown.margin",  "Cold margin",         "Margen en frío");
        LangEntries.add(f + "shutdown.boron",   "Boron",               "Boro");
        LangEntries.add(f + "shutdown.rods",    "Rods",                "Barras");
        LangEntries.add(f + "shutdown.heat",        "Heat out / decay",    "Calor evacuado / residual");
        // Takes two format arguments in the order of the label above, heat carried away first and
        // decay heat second, both in MW; the text is the same in both languages.
        LangEntries.add(f + "shutdown.heat_value",  "%s / %s MW",          "%s / %s MW");
        LangEntries.add(f + "term.boron", "Boron", "Boro");
        // %% is the format escape for a literal percent sign, so a value of 40 shows "only 40%
        // under water"; the Spanish text puts a space before the sign.
        LangEntries.add(f + "core_uncovered",      "Core uncovered: only %s%% under water", "Núcleo descubierto: solo el %s %% bajo el agua");
        LangEntries.add(f + "decay_unremoved",     "Decay heat not carried away", "No se evacua el calor residual");
        LangEntries.add(f + "bleeding",            "Bleeding hot water from the core", "Purgando agua caliente del núcleo");
        LangEntries.add(f + "bleeding_contaminated", "Bleeding contaminated water: treat it as waste", "Purgando agua contaminada: trátala como residuo");
        LangEntries.add(f + "building_hydrogen", "Hydrogen in the building: %s%%", "Hidrógeno en el edificio: %s %%");
        // Written as a full key outside the fission prefix, since it is a generic "%s ppm" unit
        // format rather than a fission panel line.
        LangEntries.add("create_nuclearindustry.panel.unit.ppm", "%s ppm", "%s ppm");

        // The status texts below are lowercase fragments, shaped to follow "Bleed: " in the line
        // that has one %s.
        String port = "create_nuclearindustry.reactor.port.";
        LangEntries.add(port + "bleed",              "Bleed: %s",                       "Purga: %s");
        LangEntries.add(port + "bleed.disabled",     "turned off",                      "desactivada");
        LangEntries.add(port + "bleed.active",       "bleeding hot water",              "purgando agua caliente");
        LangEntries.add(port + "bleed.contaminated", "bleeding contaminated water",     "purgando agua contaminada");
        LangEntries.add(port + "bleed.running",      "only once the chain reaction is off",
                        "solo con la reacción en cadena parada");
        LangEntries.add(port + "bleed.ready",        "ready, once the steam runs out",  "lista, cuando se acabe el vapor");
    }

    /**
     * Two long JEI info pages. Each one is a single compile-time concatenation of literals, with
     * the English text first and the Spanish one second.
     */
    private static void jei() {
        String p = "jei.create_nuclearindustry.info.";
        // The figures in this page (5 pcm per ppm, 1000 pcm of margin, 100 °C) appear in both
        // languages and, for the 100 °C, also in the lamp description; change them everywhere
        // together.
        LangEntries.add(p + "safe_shutdown",
                "A scrammed core keeps making decay heat, a few percent of its power, for a long while. "
                        + "To shut it down for good, hold it subcritical and carry that heat away. "
                        + "Rods first: with at least as many inserted control rod blocks as fuel rod blocks, "
                        + "any core stays subcritical even cold, and rod-rich cores get stronger rods. "
                        + "Short of that, pour Boric Acid (Create mixing: water, borax salt and sulfuric acid) "
                        + "in through an input port: its boron holds the core down from the water (5 pcm per ppm) "
                        + "and stays when the water boils; only bleeding takes it out. "
                        + "Boiling never cools the water below 100 °C: once the chain reaction is off, "
                        + "feed cold water through an input port with a pump of its own and bleed the hot water "
                        + "out of an output port, which never bleeds the core dry. "
                        + "Send the Hot Water to a Cooling Tower, never straight back in; a damaged core bleeds "
                        + "Contaminated Water. "
                        + "Goggles, Display Links, desk lamps and the annunciator's Shutdown preset show the state: "
                        + "Subcritical (it will restart as it cools), Hot shutdown, then Cold shutdown, "
                        + "with 1000 pcm of margin, fuel and water under 100 °C and the core under water.",
                "Un núcleo en SCRAM sigue produciendo calor residual, un pequeño porcentaje de su potencia, "
                        + "durante bastante tiempo. Para apagarlo del todo hay que mantenerlo subcrítico "
                        + "y llevarse ese calor. "
                        + "Primero las barras: con al menos tantos bloques de barras de control insertados "
                        + "como bloques de barras de combustible, cualquier núcleo sigue subcrítico incluso "
                        + "en frío, y los núcleos con muchas barras tienen barras más fuertes. "
                        + "Si no llegan, echa Ácido bórico (mezcla de Create: agua, sal de bórax y ácido sulfúrico) "
                        + "por un puerto de entrada: su boro frena el núcleo desde el agua (5 pcm por ppm) "
                        + "y se queda aunque el agua hierva; solo la purga lo saca. "
                        + "Hervir nunca enfría el agua por debajo de 100 °C: con la reacción en cadena parada, "
                        + "alimenta agua fría por un puerto de entrada con una bomba propia y purga el agua "
                        + "caliente por un puerto de salida, que nunca deja el núcleo en seco. "
                        + "Manda el Agua caliente a una Torre de refrigeración, nunca directamente de vuelta; "
                        + "un núcleo dañado purga Agua contaminada. "
                        + "Las gafas, los Display Links, las lámparas del pupitre y el preajuste Parada del anunciador "
                        + "muestran el estado: Subcrítico (volverá a arrancar al enfriarse), "
                        + "Parada en caliente y por fin Parada en frío, con 1000 pcm de margen, "
                        + "combustible y agua por debajo de 100 °C y el núcleo cubierto.");
        // El hidrógeno en el edificio del reactor
        LangEntries.add(p + "reactor_building_hydrogen",
                "Cladding hotter than 1200 °C reacts with steam and gives off hydrogen. "
                        + "A sealed containment around the reactor holds it, and its recombiners remove it. "
                        + "Without one, the hydrogen gathers in whatever closed room surrounds the reactor "
                        + "(up to 4096 blocks of air); it slowly leaks out of an ordinary building, "
                        + "and in open air it simply disperses. "
                        + "From 4% it may ignite and from 8% it always does, and a meltdown sets it off: "
                        + "ordinary walls hold only 1.5 bar, so the blast blows the roof off, "
                        + "burns whoever is inside, lets some activity of the damaged fuel fall out around "
                        + "the plant, sounds the sirens and is logged as an INES 3 incident (5 with damaged cladding), "
                        + "as at Fukushima. "
                        + "You can see it: pale wisps gather under the roof, thicker the closer it is to burning. "
                        + "Recombiners in the room help, and steam from a leak dilutes it too much to burn. "
                        + "Servers can turn it off (pwr.building.hydrogen).",
                "Las vainas a más de 1200 °C reaccionan con el vapor y desprenden hidrógeno. "
                        + "Una contención estanca alrededor del reactor lo retiene, y sus recombinadores lo eliminan. "
                        + "Sin ella, el hidrógeno se acumula en cualquier sala cerrada que rodee el reactor "
                        + "(hasta 4096 bloques de aire); se escapa poco a poco de un edificio normal, "
                        + "y al aire libre simplemente se dispersa. "
                        + "Desde el 4% puede prender, desde el 8% prende siempre, y una fusión del núcleo lo hace estallar: "
                        + "las paredes normales solo aguantan 1,5 bar, así que la explosión vuela el tejado, "
                        + "quema a quien esté dentro, esparce parte de la actividad del combustible dañado "
                        + "alrededor de la central, hace sonar las sirenas y queda registrada como incidente "
                        + "INES 3 (5 con las vainas dañadas), como en Fukushima. "
                        + "Se ve: volutas pálidas se acumulan bajo el techo, más espesas cuanto más cerca está "
                        + "de arder. "
                        + "Los recombinadores en la sala ayudan, y el vapor de una fuga lo diluye demasiado "
                        + "para arder. "
                        + "Los servidores pueden desactivarlo (pwr.building.hydrogen).");
    }
}
