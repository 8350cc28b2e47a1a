/*
 * Registers the player-facing text for the plant's info pages and for the vitrification recipe
 * category, each entry in English and Spanish. The single instance, reached through INSTANCE,
 * overrides lang() from AreaDataGen. lang() calls eight private static helpers, one per topic.
 * Each helper hands LangEntries.add a key, then the English string, then the Spanish string. Info
 * page keys are built on the INFO prefix, while the vitrification helper uses prefixes of its own.
 * The helpers share no state besides that constant, and no key is passed twice, so they do not
 * depend on one another's order.
 */
package org.solbenex.create_nuclearindustry.data;

/**
 * Idioma propio de las páginas de info de la planta en JEI.
 */
final class PlantJeiDataGen extends AreaDataGen {

    /**
     * The one object of this class. The private constructor below stops other classes from making
     * more, so they must go through this field. The object carries no fields of its own, since
     * every helper is static and writes only through LangEntries.add.
     */
    static final PlantJeiDataGen INSTANCE = new PlantJeiDataGen();

    /**
     * Private and empty, so other classes cannot construct the class, and building INSTANCE has no
     * side effects.
     */
    private PlantJeiDataGen() {
    }

    /**
     * Common prefix for every info page key. It already ends in a dot, so callers append only the
     * page name: INFO + "shelter" gives "jei.create_nuclearindustry.info.shelter". It is a
     * compile-time constant, so its value is fixed before INSTANCE is built, even though it is
     * declared after it.
     */
    private static final String INFO = "jei.create_nuclearindustry.info.";

    /**
     * Calls the eight topic helpers in sequence. No helper reads what another wrote, and none of
     * the 27 keys repeats, so this order only decides the sequence of add calls, not which entries
     * exist. To add a page, put one more LangEntries.add call with a new key under INFO into the
     * fitting helper, or write a new helper and call it here. A helper left out of this list never
     * passes its text to LangEntries.
     */
    @Override
    void lang() {
        // The only helper whose keys lie outside INFO; every helper after it writes info page
        // text.
        vitrification();
        pressurizedWaterReactor();
        spentFuel();
        waste();
        controlRoom();
        moduleSurfaces();
        screenModules();
        civilDefense();
    }

    /**
     * Writes the category title and four short labels. These are the only entries in this class
     * with format placeholders, so both languages must keep the same count and order of %s for the
     * same arguments to fill either one.
     */
    private static void vitrification() {
        // Written as a full literal because it sits under category. rather than under v or INFO.
        // It is a single word in each language, with no placeholders.
        LangEntries.add("jei.create_nuclearindustry.category.vitrification",
                "Vitrification", "Vitrificación");

        // Local prefix for the four labels below, separate from INFO: v + "time" gives
        // "jei.create_nuclearindustry.vitrification.time".
        String v = "jei.create_nuclearindustry.vitrification.";
        // One placeholder followed by the seconds unit. The two strings are identical because the
        // abbreviation is shared, so an argument of 12 prints "12 s" in either language.
        LangEntries.add(v + "time", "%s s", "%s s");
        // Two placeholders, filled in order. With arguments 20 and 10, the English reads "20 s (10
        // s superheated)" and the Spanish "20 s (10 s sobrecalentado)". Reordering them in only
        // one translation would pair each number with the wrong wording in that language.
        LangEntries.add(v + "time_superheated", "%s s (%s s superheated)",
                "%s s (%s s sobrecalentado)");
        // Fixed note with no placeholders. Its "twice as fast" matches the vitrification_melter
        // page in waste(), so changing the stated speed-up means editing both entries in both
        // languages.
        LangEntries.add(v + "cake_faster",
                "Optional: a superheated Blaze Burner melts twice as fast",
                "Opcional: un quemador de blaze sobrecalentado funde el doble de rápido");
        // The other burner note: it states the superheated burner as mandatory instead of
        // optional, and it also has no placeholders.
        LangEntries.add(v + "cake_required",
                "Needs a superheated Blaze Burner",
                "Necesita un quemador de blaze sobrecalentado");
    }

    /**
     * Five pages for the pressurized reactor and its accidents: pressurizer, steam generator,
     * containment, containment door and corium. Each page is one LangEntries.add call whose long
     * strings are joined literals.
     */
    private static void pressurizedWaterReactor() {
        // Each string is a chain of literals joined with +, which the compiler folds into one
        // constant. Every piece but the last ends with a space, so the joins never glue two words
        // together; a piece that lost its space would print "orPressurizer". The figures 2 to 4,
        // 155, 170 and 15 appear in both translations and must change together.
        LangEntries.add(INFO + "pressurizer",
                "Turns a fission reactor into a pressurized water reactor. Stack 2 to 4 Pressurizer or "
                        + "Pressurizer Heater Port blocks on the reactor's lid, anywhere but over the controller "
                        + "or a control rod channel, cap them with a Relief Valve and fill the reactor with Primary "
                        + "Coolant (boron mixed into water) instead of water. The coolant then carries the heat out "
                        + "without boiling: Mechanical Pumps must move the Hot Primary Coolant from an output port "
                        + "to a Steam Generator and the cooled coolant back into an input port; with every pump "
                        + "stopped only a trickle circulates. Heater ports hold 155 bar on their own; wrench one "
                        + "for manual mode, where it heats only while powered by redstone. The valve opens at 170 "
                        + "bar and can stick open: a redstone signal on it shuts it off. A comparator reads 15 "
                        + "from it while it is open.",
                "Convierte un reactor de fisión en un reactor de agua a presión. Apila de 2 a 4 bloques de "
                        + "Presionador o de Puerto calefactor del presionador sobre la tapa del reactor, en "
                        + "cualquier sitio menos encima del controlador o de un canal de barras de control, "
                        + "corónalos con una Válvula de alivio y llena el reactor de Refrigerante primario (agua "
                        + "con boro) en lugar de agua. Así el refrigerante saca el calor sin hervir: unas Bombas "
                        + "mecánicas tienen que llevar el Refrigerante primario caliente de un puerto de salida a "
                        + "un Generador de vapor y devolver el ya enfriado a un puerto de entrada; con todas las "
                        + "bombas paradas solo circula un hilo. Los puertos calefactores mantienen solos 155 bar; "
                        + "con la llave pasan a modo manual y solo calientan mientras reciben redstone. La válvula "
                        + "abre a 170 bar y puede quedarse abierta: una señal de redstone sobre ella la cierra. "
                        + "Un comparador lee 15 mientras está abierta.");

        // By the text's own numbers, a column 4 to 8 blocks tall with one full casing layer at
        // each end leaves 2 to 6 layers for the tube bundles. The Spanish string names the four
        // port roles in the same order (Entrada del primario, Salida del primario, Entrada de agua
        // de alimentación, Salida de vapor), so renaming a role means editing both strings.
        LangEntries.add(INFO + "steam_generator",
                "Boils feedwater with the heat of a pressurized reactor's primary coolant. A 3x3 column 4 to "
                        + "8 blocks tall: full layers of casing on top and bottom, and in the layers between, a "
                        + "column of Tube Bundles in the middle walled in by Casing, Ports and the Controller, "
                        + "which faces out with a tube bundle right behind it. Wrench each Port to set what it "
                        + "carries: Primary in (hot coolant from the reactor), Primary out (cooled coolant back "
                        + "to the reactor), Feedwater in (water) and Steam out (to the turbines); it needs one "
                        + "of each. More tube bundles move more heat. If the feedwater runs out the tubes dry up "
                        + "and stop cooling the reactor.",
                "Hierve agua de alimentación con el calor del refrigerante primario de un reactor a presión. "
                        + "Una columna de 3x3 y de 4 a 8 bloques de alto: capas completas de carcasa arriba y "
                        + "abajo y, en las capas de en medio, una columna de Haces de tubos en el centro rodeada "
                        + "de Carcasa, Puertos y el Controlador, que mira hacia fuera con un haz de tubos justo "
                        + "detrás. Con la llave eliges qué lleva cada Puerto: Entrada del primario (refrigerante "
                        + "caliente del reactor), Salida del primario (refrigerante enfriado de vuelta al reactor), "
                        + "Entrada de agua de alimentación (agua) y Salida de vapor (hacia las turbinas); "
                        + "necesita uno de cada. Cuantos más haces de tubos, más calor pasa. Si se acaba el agua "
                        + "de alimentación los tubos se secan y dejan de enfriar el reactor.");

        // Decimal figures follow each language: 1.5 bar in English, 1,5 in Spanish. Whole numbers
        // such as 6, 8, 4%, 8%, 99% and 32768 are written the same in both. As a reading aid,
        // 32768 equals a cube 32 blocks on a side. By the text's rule, a concrete wall rated 6 bar
        // with one ordinary block in it bursts above 1.5 bar.
        LangEntries.add(INFO + "containment",
                "Build a sealed building around the reactor and place a Containment Monitor anywhere inside: "
                        + "it measures the air enclosed (up to 32768 blocks) and keeps the steam, hydrogen and "
                        + "radioactivity of an accident in instead of letting them out. Gas leaks through "
                        + "anything that is not a full block, such as doors, slabs and pipes. Every wall block "
                        + "holds a pressure: Containment Concrete 6 bar, Steel Liner 8, ordinary blocks 1.5; "
                        + "above the weakest one the building bursts there. Pipes go through Containment "
                        + "Penetrations, which pass fluid along their axis. Passive Autocatalytic Recombiners "
                        + "set in the wall remove hydrogen before it burns (4% can ignite, 8% always does); a "
                        + "Filtered Vent in the wall opens with redstone and bleeds the overpressure out, "
                        + "keeping 99% of the radioactivity. Click the monitor to measure again or to clear a "
                        + "repaired burst; comparators read the pressure against what the weakest wall holds.",
                "Levanta un edificio estanco alrededor del reactor y pon un Monitor de contención en cualquier "
                        + "parte dentro: mide el aire encerrado (hasta 32768 bloques) y retiene el vapor, el "
                        + "hidrógeno y la radiactividad de un accidente en vez de soltarlos. El gas se escapa "
                        + "por todo lo que no sea un bloque completo, como puertas, losas y tuberías. Cada "
                        + "bloque de la pared aguanta una presión: el Hormigón de contención 6 bar, el "
                        + "Revestimiento de acero 8 y los bloques normales 1,5; si se supera la del más débil, "
                        + "el edificio revienta por ahí. Las tuberías cruzan por Penetraciones de contención, "
                        + "que pasan fluido a lo largo de su eje. Los Recombinadores autocatalíticos pasivos "
                        + "puestos en la pared eliminan el hidrógeno antes de que arda (con un 4% puede prender "
                        + "y con un 8% prende siempre); un Venteo filtrado en la pared se abre con redstone y "
                        + "deja salir la sobrepresión reteniendo el 99% de la radiactividad. Haz clic en el "
                        + "monitor para volver a medir o para dar por reparada una rotura; los comparadores "
                        + "leen la presión frente a lo que aguanta la pared más débil.");

        // Its 8 bar matches the Steel Liner figure on the containment page. The pressure-lock
        // threshold is written 0.2 in English and 0,2 in Spanish, so keep both pages and both
        // separators in step when a value changes.
        LangEntries.add(INFO + "containment_door",
                "A two-block-high steel door for the containment wall. Shut, it seals like the wall around it "
                        + "and holds 8 bar; open, the doorway is a hole in the containment. Click it or power "
                        + "it with redstone: it pulls out of its frame and slides sideways along the wall. Two "
                        + "side by side, hinged on opposite sides, open as a pair. While the containment behind "
                        + "it is more than 0.2 bar above the outside it stays pressure-locked and will not open.",
                "Una puerta de acero de dos bloques de alto para la pared de la contención. Cerrada, sella "
                        + "como la pared que la rodea y aguanta 8 bar; abierta, el hueco es un agujero en la "
                        + "contención. Haz clic en ella o dale una señal de redstone: sale de su marco y se "
                        + "desliza hacia un lado, pegada a la pared. Dos juntas, con las bisagras en lados "
                        + "opuestos, se abren a la vez. Mientras la contención tras ella esté a más de 0,2 bar "
                        + "por encima del exterior, queda bloqueada por presión y no se abre.");

        // The config path pwr.accidents.legacyMeltdown appears verbatim in both strings, so
        // renaming that option means editing both. The 1200 °C and 250 bar figures are likewise
        // repeated in each language.
        LangEntries.add(INFO + "corium",
                "When an overheated core melts, its fuel turns into Corium: molten core that falls through "
                        + "open space and melts its way down through blocks until its heat runs out, then "
                        + "freezes into Solidified Corium, which stays fiercely radioactive and slowly "
                        + "contaminates its chunk. Corium meeting water sets off a steam explosion, and "
                        + "melting concrete inside a containment gives off more hydrogen. It cannot melt "
                        + "bedrock or very blast-resistant blocks, and on a Core Catcher floor under the "
                        + "reactor it spreads out and freezes fast. Before that, cladding hotter than 1200 °C "
                        + "reacts with steam and makes hydrogen, and a pressurized vessel kept above 250 bar "
                        + "breaks. Setting pwr.accidents.legacyMeltdown in the config brings back the old "
                        + "meltdown: one big explosion and wide fallout.",
                "Cuando un núcleo sobrecalentado se funde, su combustible se convierte en Corium: núcleo "
                        + "fundido que cae por el espacio libre y se abre paso fundiendo los bloques de debajo "
                        + "hasta que se le acaba el calor; entonces se solidifica en Corium solidificado, que "
                        + "sigue siendo muy radiactivo y contamina poco a poco su chunk. Si el corium toca agua "
                        + "provoca una explosión de vapor, y al fundir hormigón dentro de una contención suelta "
                        + "más hidrógeno. No puede fundir la roca madre ni los bloques muy resistentes a "
                        + "explosiones, y sobre un suelo de Recogedor del núcleo bajo el reactor se extiende y "
                        + "se solidifica enseguida. Antes de eso, las vainas a más de 1200 °C reaccionan con el "
                        + "vapor y producen hidrógeno, y una vasija a presión que pasa demasiado tiempo por "
                        + "encima de 250 bar se rompe. Activar pwr.accidents.legacyMeltdown en la configuración "
                        + "recupera la fusión antigua: una gran explosión y lluvia radiactiva en un área amplia.");
    }

    /**
     * One page on spent fuel: decay grades, pool storage and heat, and dry casks.
     */
    private static void spentFuel() {
        // The text's figures combine like this: nine fresh assemblies at up to 20 kW each give 180
        // kW. At 0.4 kW per water block, that needs 450 blocks of water, or three Pool Coolers at
        // 60 kW each. Decimals again differ per language (0.4 against 0,4). The four grade names
        // Hot, Warm, Cooled and Aged map to Caliente, Templado, Enfriado and Envejecido.
        LangEntries.add(INFO + "spent_fuel",
                "Spent fuel leaves the core Hot and cools as its short-lived fission products decay: Hot "
                        + "for about two in-game days, then Warm, Cooled after about a week and Aged after "
                        + "about three weeks. The tooltip shows the grade. Hot fuel is the most radioactive "
                        + "and burns bare hands; cooler fuel crushes into more fragments and less waste, so "
                        + "each grade has its own crushing recipe. Put fresh assemblies in Spent Fuel Racks at "
                        + "the bottom of a water pool: every block of water straight above a rack cuts its "
                        + "radiation, and two or more make it safe. The pool must also carry the decay heat "
                        + "away (0.4 kW per water block, up to 20 kW per fresh assembly) or it boils off a "
                        + "layer at a time; Pool Coolers in the water, turned by a shaft from above, add up "
                        + "to 60 kW each at 64 RPM. Fuel that is Warm or cooler can go into a Dry Cask, which "
                        + "lets almost nothing out. Both hold nine assemblies: click with fuel to load, "
                        + "empty-handed to take one out. Hoppers work and comparators read how full they are.",
                "El combustible gastado sale del núcleo Caliente y se enfría a medida que se desintegran "
                        + "sus productos de fisión de vida corta: Caliente unos dos días de juego, luego "
                        + "Templado, Enfriado a la semana más o menos y Envejecido a las tres semanas. La "
                        + "descripción del objeto muestra el grado. El combustible caliente es el más "
                        + "radiactivo y quema las manos desnudas; el más frío se tritura en más fragmentos y "
                        + "menos residuos, así que cada grado tiene su propia receta de trituración. Mete los "
                        + "elementos recién sacados en Bastidores de combustible gastado en el fondo de una "
                        + "piscina: cada bloque de agua justo encima de un bastidor reduce su radiación, y con "
                        + "dos o más ya es seguro. La piscina también tiene que llevarse el calor residual "
                        + "(0,4 kW por bloque de agua, hasta 20 kW por elemento recién sacado) o se evapora "
                        + "capa a capa; los Refrigeradores de piscina sumergidos y movidos por un eje desde "
                        + "arriba añaden hasta 60 kW cada uno a 64 RPM. El combustible Templado o más frío "
                        + "puede ir a un Contenedor de almacenamiento en seco, que casi no deja salir nada. "
                        + "Los dos guardan nueve elementos: haz clic con combustible para cargarlos y con la "
                        + "mano vacía para sacar uno. Funcionan con tolvas y los comparadores leen lo llenos "
                        + "que están.");
    }

    /**
     * Two pages: an overview of the three waste classes, and the melter that treats the highest
     * class.
     */
    private static void waste() {
        // Lists the classes in the order Low, Intermediate, High, each with its source,
        // ingredients and package. The Spanish keeps the same order and one sentence per class, so
        // changing the recipe for one class touches one sentence in each string.
        LangEntries.add(INFO + "waste_classes",
                "Radioactive waste comes in three classes, each with its own treatment. Low-Level Waste "
                        + "(from contaminated water and radiation scrubbers) is compacted with an iron sheet "
                        + "by a Mechanical Press over a basin into a Compacted Waste Drum. Intermediate-Level "
                        + "Waste (from crushing spent fuel and spent pellets) is mixed with sand, gravel, "
                        + "water and an iron sheet into a Cemented Waste Drum. High-Level Waste (the fission "
                        + "products from reprocessing) is fierce and warm: melt it with sand and borax in a "
                        + "Vitrification Melter into a Vitrified Waste Canister. Treated packages leak less "
                        + "and store better in a repository.",
                "Los residuos radiactivos son de tres clases, cada una con su tratamiento. Los Residuos de "
                        + "baja actividad (del agua contaminada y de los absorbedores de radiación) se "
                        + "compactan con una lámina de hierro con una Prensa mecánica sobre una cuenca en un "
                        + "Bidón de residuos compactados. Los Residuos de media actividad (de triturar "
                        + "combustible gastado y pastillas agotadas) se mezclan con arena, grava, agua y una "
                        + "lámina de hierro en un Bidón de residuos cementados. Los Residuos de alta "
                        + "actividad (los productos de fisión del reprocesado) son muy activos y calientes: "
                        + "fúndelos con arena y bórax en un Fundidor de vitrificación para obtener un "
                        + "Contenedor de residuos vitrificados. Los bultos tratados se filtran menos y se "
                        + "almacenan mejor en un repositorio.");

        // Repeats the superheated "twice as fast" of the cake_faster label in vitrification(). It
        // also names the same three ingredients as the High-Level sentence in waste_classes, so
        // those texts must stay in agreement.
        LangEntries.add(INFO + "vitrification_melter",
                "Melts high-level waste with sand and borax into a Vitrified Waste Canister. It has no "
                        + "heater of its own: like a basin, it sits on a Blaze Burner that must be lit, and a "
                        + "superheated burner melts twice as fast. Click it with ingredients or feed it with "
                        + "funnels and hoppers; each kind of ingredient gets its own slot. Click it "
                        + "empty-handed to take the canisters out, or sneak to take an ingredient back. The "
                        + "waste inside irradiates through its walls.",
                "Funde los residuos de alta actividad con arena y bórax en un Contenedor de residuos "
                        + "vitrificados. No tiene calentador propio: como una cuenca, va encima de un "
                        + "quemador de blaze que tiene que estar encendido, y uno sobrecalentado funde el "
                        + "doble de rápido. Haz clic con los ingredientes o aliméntalo con embudos y tolvas; "
                        + "cada tipo de ingrediente va en su propio hueco. Haz clic con la mano vacía para "
                        + "sacar los contenedores, o agachado para recuperar un ingrediente. Los residuos de "
                        + "dentro irradian a través de sus paredes.");
    }

    /**
     * Three control room pages: chart recorder, annunciator panel and controller module.
     */
    private static void controlRoom() {
        // At 20 ticks per second, one 240-sample sheet lasts 240 ticks (12 s) at the fastest rate,
        // 1200 ticks (60 s) at 5 and 4800 ticks (4 min) at 20. Both strings keep the 1, 5, 20 and
        // 240 figures identical.
        LangEntries.add(INFO + "chart_recorder",
                "Draws up to three readings of a linked machine on a strip of paper. Link it with a "
                        + "Control Room Linker like a monitor, give it paper by hand or with a hopper, and "
                        + "wrench it to choose what each pen draws and how fast the paper runs (a sample "
                        + "every 1, 5 or 20 ticks). One sheet lasts 240 samples; without paper the chart "
                        + "stops, and a comparator reads how much is left. Click it to see the paper left; "
                        + "sneak-click empty-handed to tear the chart off as a Chart Roll, which you can use "
                        + "anywhere to read it.",
                "Dibuja hasta tres lecturas de una máquina enlazada en una tira de papel. Enlázalo con un "
                        + "Enlazador de sala de control como un monitor, dale papel a mano o con una tolva y "
                        + "usa la llave para elegir qué dibuja cada plumilla y a qué velocidad corre el papel "
                        + "(una muestra cada 1, 5 o 20 ticks). Cada hoja da para 240 muestras; sin papel la "
                        + "gráfica se detiene, y un comparador lee cuánto queda. Haz clic para ver el papel "
                        + "que queda; agachado y con la mano vacía arrancas la gráfica como un Rollo de "
                        + "gráfica, que puedes usar en cualquier sitio para leerla.");

        // The longest entry. Button names are translated rather than kept: TEST, SIL, ACK and
        // RESET become PRUEBA, SIL., RECON. and REARME. Each Spanish label is reused later in the
        // string with the same spelling, so a label change must reach every occurrence. Both
        // strings give the redstone sides in the same order: left for ACK, right for RESET, top
        // for SIL, bottom for the lamp test.
        LangEntries.add(INFO + "annunciator_panel",
                "Six alarm windows on a plate that hangs on a wall. Panels hung side by side or one above "
                        + "the other make one board, with a single set of buttons at the right of its bottom "
                        + "strip: TEST lights every lamp, SIL silences the horn, ACK acknowledges and RESET "
                        + "clears. Click a window with a Control Room Linker to link it to a reactor, "
                        + "turbine, steam generator, containment or any other machine (click the plate to "
                        + "link all six), and wrench a window to choose its alarm, threshold, severity and "
                        + "label, the panel's group nameplate and the board's style. A tripped window flashes "
                        + "and the horn sounds until ACK; it then stays lit while the condition lasts, "
                        + "flashes slowly once it clears and goes dark on RESET. Alarms light red with an "
                        + "urgent horn, warnings amber with a softer one, and status windows only light "
                        + "white while their condition holds. The first window to trip on the board is ringed "
                        + "as the first out. Redstone works the whole board: pulses into the left side press "
                        + "ACK, into the right RESET and from above SIL, and power from below holds the lamp "
                        + "test. While an alarm waits for ACK every panel powers the wall it hangs on; a "
                        + "comparator reads how many windows are lit, and a Display Link lists them.",
                "Seis ventanas de alarma en una placa que se cuelga en la pared. Los paneles colgados uno "
                        + "al lado del otro o uno encima de otro forman un solo tablero, con una única "
                        + "botonera a la derecha de su franja inferior: PRUEBA enciende todas las lámparas, "
                        + "SIL. calla la bocina, RECON. reconoce y REARME despeja. Haz clic en una ventana "
                        + "con un Enlazador de sala de control para enlazarla a un reactor, turbina, "
                        + "generador de vapor, contención o cualquier otra máquina (haz clic en la placa para "
                        + "enlazar las seis), y usa la llave sobre una ventana para elegir su alarma, umbral, "
                        + "severidad y etiqueta, la placa de grupo del panel y el estilo del tablero. Una "
                        + "ventana disparada parpadea y la bocina suena hasta RECON.; luego sigue encendida "
                        + "mientras dure la condición, parpadea despacio cuando se despeja y se apaga al "
                        + "rearmar. Las alarmas se encienden en rojo con una bocina urgente, los avisos en "
                        + "ámbar con una más suave, y las ventanas de estado solo se encienden en blanco "
                        + "mientras se cumple su condición. La primera ventana del tablero en dispararse "
                        + "queda rodeada como primera alarma. La redstone maneja todo el tablero: los pulsos "
                        + "por el lado izquierdo pulsan RECON., por el derecho REARME y desde arriba SIL., y "
                        + "la señal desde abajo mantiene la prueba de lámparas. Mientras una alarma espera "
                        + "reconocimiento, cada panel da señal a la pared en la que cuelga; un comparador lee "
                        + "cuántas ventanas están encendidas y un Display Link las lista.");

        // The config path controlRoom.pid and the units %, °C and bar are kept identical in both
        // languages. Each string lists the three automatic modes in the order power, temperature,
        // pressure.
        LangEntries.add(INFO + "controller_module",
                "A Control Desk module that runs the reactor on its own. Fit it in a desk linked to a "
                        + "fission reactor and wrench it to choose Automatic power (setpoint in % of rated power), "
                        + "Automatic temperature (in °C) or, on a reactor with a pressurizer, Automatic "
                        + "pressure (in bar, through the heaters and the spray), and to switch it between "
                        + "automatic and standby. Click it to raise the setpoint and sneak-click to lower "
                        + "it. In power and temperature mode it sets the reactor's rod target like a PID "
                        + "controller; Redstone Ports in Insert rods or Withdraw rods mode still have to "
                        + "drive the rod pistons. It lets go during a SCRAM or while the core is not formed, "
                        + "and picks up smoothly again afterwards. Tune it under controlRoom.pid in the "
                        + "config.",
                "Un módulo de Pupitre de control que maneja el reactor por sí solo. Colócalo en un pupitre "
                        + "enlazado a un reactor de fisión y usa la llave para elegir Potencia automática "
                        + "(consigna en % de la nominal), Temperatura automática (en °C) o, en un reactor con presionador, "
                        + "Presión automática (en bar, con los calentadores y el rociado), y para pasarlo de "
                        + "automático a en espera. Haz clic para subir la consigna y agachado para bajarla. "
                        + "En potencia y temperatura fija el objetivo de barras del reactor como un "
                        + "controlador PID; los Puertos de redstone en modo Insertar barras o Extraer barras "
                        + "siguen teniendo que mover los pistones de las barras. Se suelta durante un SCRAM o "
                        + "si el núcleo no está formado, y después retoma el control sin saltos. Se ajusta en "
                        + "controlRoom.pid en la configuración.");
    }

    /**
     * Five pages: the advanced redstone link, the servo gearbox, the control table, the wall
     * control panel and the LED display module.
     */
    private static void moduleSurfaces() {
        // Both strings state the code length, four letters or digits, and the empty-handed
        // sneak-click that toggles between transmitting and receiving.
        LangEntries.add(INFO + "advanced_redstone_link",
                "Works like Create's Redstone Link, but is tuned by a code of four letters or digits "
                        + "instead of two items: click it to type the code. A transmitter sends the "
                        + "strongest redstone signal around it; every receiver with the same code within "
                        + "Create's link range puts it out, into the block it sits on too. Sneak-click it "
                        + "with an empty hand to switch between transmitting and receiving. Control modules "
                        + "can send on a code as well: choose the Advanced Redstone Link output and type the "
                        + "code in their setup screen. Looking at it shows its code and signal on the right "
                        + "of the screen.",
                "Funciona como el Enlace de redstone de Create, pero se sintoniza con un código de cuatro "
                        + "letras o cifras en lugar de dos objetos: haz clic para escribirlo. Un transmisor "
                        + "manda la señal de redstone más fuerte que tenga alrededor; todos los receptores "
                        + "con el mismo código dentro del alcance de los enlaces de Create la sacan, también "
                        + "al bloque en el que están puestos. Haz clic agachado con la mano vacía para "
                        + "cambiar entre transmitir y recibir. Los módulos de control también pueden mandar "
                        + "por un código: elige la salida por Enlace de redstone avanzado y escribe el código "
                        + "en su pantalla de configuración. Al mirarlo se ven su código y su señal a la "
                        + "derecha de la pantalla.");

        // Worked from the text's scale: a signal s sets s/15 of the stroke, so 15 is the full
        // stroke, 0 is none and 8 gives 8/15 ≈ 0.53, "a little over half". On a 10-block stroke
        // that is 5.3, which rounds to 5 blocks. The 0-15 range is repeated for the Control Desk
        // dial at the end.
        LangEntries.add(INFO + "servo_gearbox",
                "Puts a Mechanical Piston or Rope Pulley where a redstone signal says. Turn either end of "
                        + "its shaft; the other end drives the actuators beyond it, through shafts, gearboxes "
                        + "or cogs. The signal sets a share of the stroke: 0 keeps it retracted, 15 runs it "
                        + "the whole stroke, 8 a little over half, rounded to whole blocks. Scroll one pair "
                        + "of its sides to set the stroke in blocks (cut to the piston's poles or the pulley's "
                        + "rope) and the other to choose whether a stronger signal extends or retracts. It "
                        + "stops the actuator exactly on the block and lets it set its blocks down; every "
                        + "actuator turned at the same speed moves alike. A comparator reads where the "
                        + "nearest one stands, on the signal's scale. Send it the redstone of a Control Desk "
                        + "dial set to Control rod target, which puts the target out as 0-15, and the rods "
                        + "follow the desk.",
                "Pone un Pistón mecánico o una Polea de cuerda donde dice una señal de redstone. Gira "
                        + "cualquiera de los extremos de su eje; el otro mueve los actuadores que haya "
                        + "detrás, a través de ejes, cajas de engranajes o ruedas dentadas. La señal fija una "
                        + "parte de la carrera: 0 lo deja recogido, 15 lo lleva hasta el final, 8 algo más de "
                        + "la mitad, redondeado a bloques enteros. Rueda en una pareja de sus lados para fijar "
                        + "la carrera en bloques (limitada a los postes del pistón o a la cuerda de la polea) "
                        + "y en la otra para elegir si más señal extiende o recoge. Detiene el actuador justo "
                        + "en el bloque y lo deja asentar sus bloques; todos los actuadores que giran a la "
                        + "misma velocidad se mueven igual. Un comparador lee dónde está el más cercano, en "
                        + "la escala de la señal. Mándale la redstone de una rueda de un Pupitre de control "
                        + "en Objetivo de las barras, que saca el objetivo de 0 a 15, y las barras siguen al "
                        + "pupitre.");

        // Four modules in two rows means two per row. The joining rules here overlap those in
        // wall_control_panel, so the two pages describe one shared console from either side and
        // should be edited together.
        LangEntries.add(INFO + "control_table",
                "A flat-topped console for four control modules in two rows, its top level with the rail "
                        + "of a Control Desk. Tables side by side join into one, and tables, desks and wall "
                        + "panels touching side by side share one console and its link. Fit, set up and work "
                        + "modules as on a desk.",
                "Una consola de tablero plano para cuatro módulos de control en dos filas, con el tablero "
                        + "a la altura del raíl de un Pupitre de control. Las mesas una junto a otra se "
                        + "unen, y las mesas, pupitres y paneles de pared que se tocan de lado comparten "
                        + "consola y enlace. Los módulos se colocan, configuran y accionan como en un pupitre.");

        // Also four modules per block, as in control_table. Joined panels count as one console
        // with any desk or table beside them.
        LangEntries.add(INFO + "wall_control_panel",
                "A plate for four control modules, hung on the side of a solid block. Panels side by side "
                        + "join into one, and panels on the same wall, side by side or one above another, "
                        + "make one console with any desk or table beside them. A gauge on a wall panel "
                        + "shows its dial face on. Break the wall and the panel falls off with its modules.",
                "Una placa para cuatro módulos de control que se cuelga en el lateral de un bloque sólido. "
                        + "Los paneles uno junto a otro se unen, y los paneles de una misma pared, de lado o "
                        + "uno encima de otro, forman una consola con los pupitres o mesas que tengan al "
                        + "lado. Un medidor en un panel de pared muestra la esfera de frente. Si rompes la "
                        + "pared, el panel se cae con sus módulos.");

        // Up to eight joined modules form one display, set up from the leftmost module. The
        // overflow mark OL stays untranslated in both strings.
        LangEntries.add(INFO + "led_display_module",
                "Shows a reading of the linked machine in digits, with its unit. LED displays side by "
                        + "side in a row of a desk, table or wall panel join into one wider display, across "
                        + "joined blocks of the same kind too (up to eight modules): the wider it is, the "
                        + "more digits and a label on top. The leftmost module sets the whole display; "
                        + "wrench any of its modules to choose the reading and the label. Too big a value "
                        + "reads OL; a reading the machine does not have reads dashes.",
                "Muestra una lectura de la máquina enlazada en cifras, con su unidad. Los displays LED "
                        + "uno junto a otro en una fila de un pupitre, mesa o panel de pared se unen en un "
                        + "display más ancho, también entre bloques del mismo tipo unidos (hasta ocho "
                        + "módulos): cuanto más ancho, más cifras y una etiqueta encima. El módulo de más a "
                        + "la izquierda configura todo el display; usa la llave sobre cualquiera de sus "
                        + "módulos para elegir la lectura y la etiqueta. Un valor demasiado grande se lee "
                        + "OL; una lectura que la máquina no tiene se lee con guiones.");
    }

    /**
     * Two pages: the guarded button module, and one combined page for the four screen modules.
     */
    private static void screenModules() {
        // Five seconds is 100 ticks at 20 ticks per second. Both languages describe the cover
        // cycle in the same order: the first click lifts, the next presses, a sneak-click closes.
        LangEntries.add(INFO + "guarded_button_module",
                "A push button under a hinged cover, so a SCRAM or a tokamak shutdown is never pressed by "
                        + "mistake. The first click lifts the cover, the next presses the button; a "
                        + "sneaking click closes it, and it falls shut by itself after five seconds.",
                "Un pulsador bajo una tapa abatible, para que un SCRAM o una parada del tokamak nunca se "
                        + "pulse sin querer. El primer clic levanta la tapa y el siguiente pulsa el botón; "
                        + "un clic agachado la cierra, y se cierra sola a los cinco segundos.");

        // One page covers four screen types. The Trend Recorder's 48 samples span 48 s, 240 s (4
        // min) or 960 s (16 min) at its three rates. These rates are in seconds here, unlike the
        // chart recorder's ticks. Four Core Maps, or four Plasma Sections, that fill one block
        // make one large screen.
        LangEntries.add(INFO + "screen_modules",
                "Screens for a desk, table or wall panel. The Bar Graph shows a reading as a column of "
                        + "LEDs, green, then amber, then red from the level set in its screen. The Trend "
                        + "Recorder draws a reading over its last 48 samples, taken every 1, 5 or 20 "
                        + "seconds. The Core Map shows a fission reactor from above, north at the top: fuel "
                        + "green to red as it burns, control channels filling blue as their rods go in. The "
                        + "Plasma Section shows a cut through a tokamak with its plasma, glowing with its "
                        + "temperature and shaking as it grows unstable. Four Core Maps or four Plasma "
                        + "Sections filling one block make one big screen; wrench any of them to set it up.",
                "Pantallas para un pupitre, mesa o panel de pared. La Barra gráfica muestra una lectura "
                        + "como una columna de LED, verde, luego ámbar y roja a partir del nivel fijado en su "
                        + "pantalla. El Registrador de tendencia dibuja una lectura en sus últimas 48 "
                        + "muestras, tomadas cada 1, 5 o 20 segundos. El Mapa del núcleo muestra un reactor "
                        + "de fisión desde arriba, con el norte arriba: el combustible de verde a rojo según "
                        + "se quema y los canales de control llenándose de azul según entran las barras. La "
                        + "Sección del plasma muestra un corte de un tokamak con su plasma, que brilla según "
                        + "su temperatura y tiembla al volverse inestable. Cuatro Mapas del núcleo o cuatro "
                        + "Secciones del plasma que llenan un bloque forman una pantalla grande; usa la llave "
                        + "sobre cualquiera para configurarla.");
    }

    /**
     * Four pages: sirens, seismic detector, blast door and shelter.
     */
    private static void civilDefense() {
        // Both sirens share the 128-block range and the comparator value 15, the same reading
        // named for the relief valve on the pressurizer page. The 32 RPM threshold applies only to
        // the hand-crank siren.
        LangEntries.add(INFO + "sirens",
                "The Air Raid Siren sounds a steady alert while it gets a redstone signal, and on its own "
                        + "the faster attack warning for nearby bombs and plant accidents. Missile alerts "
                        + "require a powered radar wired to the siren; missile countdowns are not detected. The "
                        + "Hand-Crank Siren needs no power: it sounds "
                        + "while its shaft from below turns at 32 RPM or more, higher pitched the faster it "
                        + "turns. Both can be heard 128 blocks away, and a comparator reads 15 from them "
                        + "while they sound.",
                "La Sirena antiaérea suena con una alerta continua mientras recibe una señal de redstone, "
                        + "y por sí sola con el aviso de ataque, más rápido, ante bombas y accidentes "
                        + "cercanos. Las alertas de misiles requieren un radar operativo conectado a la "
                        + "sirena; las cuentas atrás de misiles no se detectan. La "
                        + "Sirena de manivela no necesita energía: suena mientras su eje, desde abajo, gira "
                        + "a 32 RPM o más, y más aguda cuanto más rápido gira. Las dos se oyen a 128 "
                        + "bloques, y un comparador lee 15 mientras suenan.");

        // Eight remembered detonations and a five-minute window, which is 6000 ticks at 20 ticks
        // per second. Display Link stays untranslated in the Spanish, as on the annunciator page.
        LangEntries.add(INFO + "seismic_detector",
                "Feels every nuclear and dirty bomb detonation in its dimension and remembers the last "
                        + "eight: power, distance, bearing and how long ago. Read it with goggles (sneak to "
                        + "see them all) or a Display Link. A comparator follows the strongest detonation "
                        + "of the last five minutes, weaker the farther away it went off.",
                "Siente todas las detonaciones nucleares y de bombas sucias de su dimensión y recuerda "
                        + "las ocho últimas: potencia, distancia, rumbo y hace cuánto. Léelo con las gafas "
                        + "(agáchate para verlas todas) o con un Display Link. Un comparador sigue la "
                        + "detonación más fuerte de los últimos cinco minutos, más débil cuanto más lejos "
                        + "ocurrió.");

        // A 2x2 to 4x4 opening takes 4 to 16 leaves. Lead passes 2% of radiation against 15% for
        // steel, so a dose of 100 drops to 2 behind lead and to 15 behind steel.
        LangEntries.add(INFO + "blast_door",
                "A sliding door that survives nuclear blasts. Fill a 2x2 to 4x4 opening with Steel or "
                        + "Lead Blast Door leaves and ring it with Blast Door Frame, with a Blast Door "
                        + "Controller as one of the frame blocks; the controller's shaft runs through the "
                        + "wall, across the door. Turning the shaft one way opens the door and the other way "
                        + "shuts it, faster at higher speed; without rotation, a rising redstone signal opens "
                        + "it and a falling one shuts it. The panel slides towards the controller when it "
                        + "sits beside the door. Shut leaves shrug off explosions, count as containment wall "
                        + "and stop radiation: lead lets 2% through, steel 15%. A comparator reads how far "
                        + "open the door is.",
                "Una puerta corredera que aguanta las explosiones nucleares. Llena un hueco de 2x2 a 4x4 "
                        + "con hojas de Puerta blindada de acero o de plomo y rodéalo de Marco de puerta "
                        + "blindada, con un Controlador de puerta blindada como uno de los bloques del "
                        + "marco; el eje del controlador atraviesa la pared, cruzando la puerta. Girar el "
                        + "eje en un sentido abre la puerta y en el otro la cierra, más rápido cuanto más "
                        + "velocidad; sin rotación, una señal de redstone que se enciende la abre y una que "
                        + "se apaga la cierra. La hoja se desliza hacia el controlador cuando este está al "
                        + "lado de la puerta. Cerradas, las hojas resisten las explosiones, cuentan como "
                        + "pared de contención y frenan la radiación: el plomo deja pasar el 2% y el acero el "
                        + "15%. Un comparador lee cuánto está abierta.");

        // The 4096-block limit equals a cube 16 blocks on a side, one eighth of the containment
        // page's 32768. The 16 RPM threshold, the 10% overpressure and the 95% dose reduction
        // appear identically in both strings.
        LangEntries.add(INFO + "shelter",
                "Place it inside a closed room to make a fallout shelter; its shaft can come in through "
                        + "the wall. It surveys the room: up to 4096 blocks of air, with every block of the "
                        + "walls, floor and ceiling solid and at least as blast resistant as concrete (no "
                        + "glass or wool). A certified shelter lets in only 10% of a blast wave's "
                        + "overpressure, and while the unit turns at 16 RPM or more it filters out 95% of "
                        + "the dose from fallout and contaminated ground. Goggles show what is missing.",
                "Colócala dentro de una sala cerrada para convertirla en un refugio antiatómico; su eje "
                        + "puede entrar atravesando la pared. Inspecciona la sala: hasta 4096 bloques de "
                        + "aire, con todos los bloques de paredes, suelo y techo sólidos y al menos tan "
                        + "resistentes a explosiones como el hormigón (nada de cristal ni lana). Un refugio "
                        + "certificado solo deja entrar el 10% de la sobrepresión de una onda expansiva y, "
                        + "mientras la unidad gira a 16 RPM o más, filtra el 95% de la dosis de la lluvia "
                        + "radiactiva y del suelo contaminado. Las gafas muestran lo que falta.");
    }
}
