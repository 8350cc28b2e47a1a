/*
 * Supplies the English and Spanish text for the control room ponder tag, every guide ponder scene
 * and a set of JEI info pages. Each entry is handed to LangEntries.add as a key plus its English
 * and Spanish strings. The shared INSTANCE's lang() runs ponder() first and then jei(). ponder()
 * uses fixed keys for the tag and asks each scene for its own header and line keys. jei() passes
 * every page to page(), which adds the JEI info prefix to the page id.
 */
package org.solbenex.create_nuclearindustry.data;

import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;

/** Lang entries for the control room ponder tag and scenes, and for the JEI info pages. */
final class GuideDataGen extends AreaDataGen {

    /**
     * The only instance, since the constructor below is private; callers reach lang() through this
     * field.
     */
    static final GuideDataGen INSTANCE = new GuideDataGen();

    /**
     * Has nothing to set up; the class keeps no per-instance fields, so the singleton and a fresh
     * object would behave the same.
     */
    private GuideDataGen() {
    }

    /**
     * Adds every entry this class owns in one call. The ponder group comes before the JEI group,
     * and the two use different key prefixes, so swapping the calls would not change which keys
     * exist.
     */
    @Override
    void lang() {
        // Adds both tag entries first, then each scene's header and lines, all read from
        // GuidePonderText constants.
        ponder();
        // Adds the fixed list of info pages written out in jei(); nothing here depends on what
        // ponder() added.
        jei();
    }

    /**
     * Both languages come from GuidePonderText. Wording changes belong there, not here. Only the
     * two tag key strings are written inline in this method.
     */
    private static void ponder() {
        // The title key is the tag id itself. The description key below is the same id with
        // .description appended, so renaming the tag means editing both strings together.
        LangEntries.add("create_nuclearindustry.ponder.tag.control_room",
                GuidePonderText.CONTROL_ROOM_TAG_TITLE.english(), GuidePonderText.CONTROL_ROOM_TAG_TITLE.spanish());
        // The description text is read from its own constant, separate from the title, so the two
        // can change independently.
        LangEntries.add("create_nuclearindustry.ponder.tag.control_room.description",
                GuidePonderText.CONTROL_ROOM_TAG_DESCRIPTION.english(),
                GuidePonderText.CONTROL_ROOM_TAG_DESCRIPTION.spanish());
        // Walks GuidePonderText.SCENES in its own order. Each scene adds one header entry plus one
        // entry per line, so a scene with three lines adds four entries.
        for (PlantPonderText.Scene scene : GuidePonderText.SCENES) {
            // The header key comes from the scene itself rather than being built here, so this
            // method never needs to know the scene's id.
            LangEntries.add(scene.headerKey(), scene.title().english(), scene.title().spanish());
            // The index runs from 0 to size minus one to read the lines, but the keys are numbered
            // from 1. With three lines, get(0) goes under textKey(1) and get(2) under textKey(3).
            // A scene with an empty line list adds only its header.
            for (int i = 0; i < scene.lines().size(); i++) {
                PlantPonderText.Line line = scene.lines().get(i);
                // The i + 1 offset keeps the keys 1-based; dropping it would move every line's
                // text onto the key number below its own.
                LangEntries.add(scene.textKey(i + 1), line.english(), line.spanish());
            }
        }
    }

    /** One JEI info page, in English and Spanish. */
    private static void page(String id, String english, String spanish) {
        // Builds the key by plain concatenation. For example, id control_rod gives
        // jei.create_nuclearindustry.info.control_rod. The id is used exactly as given, with no
        // check or normalisation.
        LangEntries.add("jei.create_nuclearindustry.info." + id, english, spanish);
    }

    /**
     * Each call below adds one key. Its English and Spanish strings are joined from literals at
     * compile time. The two strings state the same figures, such as 250 blocks and a 10 second
     * countdown, so a number changed in one language must be changed in the other as well.
     */
    private static void jei() {
        // Nuclear Weapons
        page("nuclear_bomb",
                "A nuclear weapon, assembled on a Create line: deploy an Implosion Assembly, a "
                        + "Neutron Initiator and a Firing Set into a Bomb Casing and press it shut. It "
                        + "comes out empty: its three slots take weapons-grade cores, two to a slot. "
                        + "Each core is worth the metal cast into it, eight uranium at 90% or four "
                        + "plutonium, and six make a full warhead that wrecks what stands up to 250 "
                        + "blocks from ground zero and digs a crater about a third as wide, with a "
                        + "raised rim and a floor of glassy trinitite. Loose metal no longer goes in: "
                        + "cast it into a core first. Power it with redstone and it goes off after a "
                        + "10 second countdown; taking the signal away stops the countdown. Its flash "
                        + "burns whoever sees the fireball and scorches the land further out still, "
                        + "prompt radiation doses whoever is near, a blast wave hurts and throws "
                        + "whoever is in the open, and fallout drifts downwind. Blast doors and "
                        + "bedrock survive it. Sirens within reach sound the attack warning during "
                        + "the countdown.",
                "Un arma nuclear, que se monta en una línea de Create: despliega un Conjunto de "
                        + "implosión, un Iniciador de neutrones y un Conjunto de disparo en una "
                        + "Carcasa de bomba y préndela con la prensa. Sale vacía: sus tres huecos "
                        + "admiten núcleos de grado militar, dos por hueco. Cada núcleo vale el metal "
                        + "que lleva, ocho de uranio al 90% o cuatro de plutonio, y seis forman una "
                        + "cabeza completa que arrasa lo que se alza hasta 250 bloques desde la zona "
                        + "cero y abre un cráter de un tercio de ese ancho, con el borde levantado y "
                        + "el fondo de trinitita vítrea. El metal suelto ya no entra: fúndelo antes en "
                        + "un núcleo. Dale una señal de redstone y estalla tras una cuenta atrás de 10 "
                        + "segundos; si se quita la señal, la cuenta se detiene. Su destello quema a "
                        + "quien ve la bola de fuego y abrasa el terreno aún más lejos, la radiación "
                        + "inmediata irradia a quien esté cerca, una onda expansiva hiere y lanza a "
                        + "quien esté al descubierto, y la lluvia radiactiva se desplaza con el "
                        + "viento. Las puertas blindadas y la roca madre resisten. Las sirenas "
                        + "cercanas dan el aviso de ataque durante la cuenta atrás.");
        // Its figures tie to the page above. The 750 blocks is three times the 250 a full atomic
        // bomb reaches, and the 15 second countdown replaces that page's 10 seconds.
        page("thermonuclear_bomb",
                "A hydrogen bomb: a fission primary whose X-rays crush and light a fusion secondary. "
                        + "Assemble it like a Nuclear Bomb in a Thermonuclear Casing, adding a Tritium "
                        + "Cell to boost the primary, so it needs a working tokamak. Load it with one "
                        + "weapons-grade core as its primary (plutonium compresses better than "
                        + "uranium), up to sixteen Lithium-6 Deuteride for its secondary and up to "
                        + "four Depleted Uranium Blocks for its tamper. Without a core it cannot "
                        + "count down; without deuteride only the primary goes off. Each deuteride "
                        + "multiplies the yield, the tamper adds to it and spreads far more fallout, "
                        + "leaving a hot spot that fades over days. A full one wrecks what stands up "
                        + "to 750 blocks away, three times a full atomic bomb, with a crater kept to "
                        + "about 110 blocks. It counts down for 15 seconds once powered. Its explosion "
                        + "is unmistakable: a bigger, whiter fireball that burns for longer and a "
                        + "cloud of near-black soot. Servers can lower its reach in the config.",
                "Una bomba de hidrógeno: un primario de fisión cuyos rayos X comprimen y encienden "
                        + "un secundario de fusión. Se monta como una Bomba nuclear en una Carcasa "
                        + "termonuclear, con una Celda de tritio más para reforzar el primario, así "
                        + "que necesita un tokamak en marcha. Cárgala con un núcleo de grado militar "
                        + "como primario (el plutonio comprime mejor que el uranio), hasta dieciséis "
                        + "de Deuteruro de litio-6 como secundario y hasta cuatro Bloques de uranio "
                        + "empobrecido como camisa. Sin núcleo no puede contar; sin deuteruro solo "
                        + "estalla el primario. Cada deuteruro multiplica la potencia, y la camisa la "
                        + "aumenta y esparce mucha más lluvia radiactiva, dejando un foco que se "
                        + "apaga en días. Una cargada al máximo arrasa lo que se alza hasta 750 "
                        + "bloques, tres veces una bomba atómica completa, con un cráter limitado a "
                        + "unos 110 bloques. Cuenta 15 segundos al recibir señal. Su explosión es "
                        + "inconfundible: una bola de fuego mayor y más blanca que arde más tiempo y "
                        + "una nube de hollín casi negro. Los servidores pueden limitar su alcance en "
                        + "la configuración.");
        // Names the parts the two bomb pages ask for: Implosion Assembly, Neutron Initiator,
        // Firing Set, both casings and Lithium-6 Deuteride. A part renamed on those pages must be
        // renamed here too, in both languages.
        page("warhead_parts",
                "Every warhead is built from parts made on a Create line. An Explosive Lens is TNT "
                        + "and gunpowder deployed onto an iron sheet and pressed, twice over; eight "
                        + "lenses deployed round a Beryllium Reflector make an Implosion Assembly. A "
                        + "Firing Set is a precision mechanism fitted with electron tubes, copper "
                        + "sheets and redstone, twice over. A Neutron Initiator is beryllium, plutonium "
                        + "dioxide and a golden sheet mixed hot. Bomb Casings and Thermonuclear "
                        + "Casings are riveted on a Mechanical Crafter, the second lined with depleted "
                        + "uranium. Lithium-6 Deuteride is lithium-6 mixed hot with deuterium. "
                        + "Guidance modules, warhead casings, silo controllers and dirty bombs take a "
                        + "firing set too.",
                "Toda cabeza se monta con piezas hechas en una línea de Create. Una Lente explosiva "
                        + "es TNT y pólvora desplegadas sobre una lámina de hierro y prensadas, dos "
                        + "veces; ocho lentes desplegadas alrededor de un Reflector de berilio forman "
                        + "un Conjunto de implosión. Un Conjunto de disparo es un mecanismo de "
                        + "precisión al que se añaden válvulas electrónicas, láminas de cobre y "
                        + "redstone, dos veces. Un Iniciador de neutrones es berilio, dióxido de "
                        + "plutonio y una lámina de oro mezclados en caliente. Las Carcasas de bomba y "
                        + "las Carcasas termonucleares se remachan en un Ensamblador mecánico, la "
                        + "segunda forrada de uranio empobrecido. El Deuteruro de litio-6 es litio-6 "
                        + "mezclado en caliente con deuterio. Los módulos de guiado, las ojivas, los "
                        + "controladores de silo y las bombas sucias también llevan un conjunto de "
                        + "disparo.");
        // Ballistic Missiles
        page("missile_launch",
                "Build a 3×3 Launch Base and put a Launch Controller beside any side; Silo Concrete "
                        + "walls are optional. Stack 1–3 rocket stages at its centre, each engine "
                        + "followed by 1–4 tanks, then guidance and one warhead (4–17 blocks); fins "
                        + "glued to the rocket fly with it. Load the warhead from the controller "
                        + "console with cores, TNT, radioactive material, or a whole bomb. Fill tanks "
                        + "with propellant cartridges, or pipe Rocket Fuel and Liquid Oxygen into a "
                        + "Silo Fuel Port touching the base. A precision mechanism or a Star Tracker "
                        + "in the guidance makes it more accurate. Set coordinates, use the Target "
                        + "Designator or link it to a Holographic Command Table with a Tactical "
                        + "Linker. Supply at least 32 RPM, arm from the Launch tab and apply a new "
                        + "redstone rising edge; the countdown cancels if rotation, construction or "
                        + "exit clearance changes. A command table can select linked launchers and "
                        + "arm a coordinated salvo, but each controller still fires only from its own "
                        + "new redstone signal.",
                "Construye una Base de lanzamiento de 3×3 y pon un Controlador de lanzamiento junto "
                        + "a cualquier lado; las paredes de Hormigón de silo son opcionales. Apila "
                        + "1–3 etapas en el centro, cada motor seguido de 1–4 depósitos, después "
                        + "guiado y una ojiva (4–17 bloques); las aletas pegadas al cohete vuelan con "
                        + "él. Carga la ojiva desde la consola del controlador con núcleos, TNT, "
                        + "material radiactivo o una bomba completa. Llena los depósitos con cartuchos, "
                        + "o lleva por tubería Combustible de cohete y Oxígeno líquido a un Puerto de "
                        + "combustible de silo que toque la base. Un mecanismo de precisión o un "
                        + "Rastreador estelar en el guiado lo hacen más preciso. Introduce "
                        + "coordenadas, usa el Designador o enlázalo a una Mesa holográfica de mando "
                        + "con un Enlazador táctico. Suministra al menos 32 RPM, arma en la pestaña "
                        + "Lanzamiento y aplica un nuevo flanco de redstone; la cuenta se cancela si "
                        + "cambia la rotación, el montaje o la salida. Una mesa de mando puede elegir "
                        + "lanzadores enlazados y armar una salva coordinada, pero cada controlador "
                        + "solo dispara con su propia señal nueva de redstone.");
        // The 4–17 block bounds follow from the grammar stated here. A stage is an engine plus 1–4
        // tanks, so 2–5 blocks. One minimal stage plus guidance and warhead gives 2 + 2 = 4. Three
        // maximal stages give 3 × 5 + 2 = 17. The missile_launch page above repeats the same
        // counts.
        page("rocket_stages",
                "Build rockets with the grammar (Engine + 1–4 Tanks) repeated one, two or three "
                        + "times, then Guidance and one Warhead: 4–17 blocks total. One stage is "
                        + "Engine, Tanks, Guidance, Warhead. Two stages are Engine, Tanks, Engine, "
                        + "Tanks, Guidance, Warhead. Three stages add one more Engine and Tanks pair. "
                        + "Every engine begins a new stage, and a stage must use either solid "
                        + "cartridges or liquid propellant—never both.",
                "Construye cohetes con la gramática (Motor + 1–4 Depósitos) repetida una, dos o tres "
                        + "veces, después Guiado y una Ojiva: 4–17 bloques en total. Una etapa es "
                        + "Motor, Depósitos, Guiado, Ojiva. Dos etapas son Motor, Depósitos, Motor, "
                        + "Depósitos, Guiado, Ojiva. Tres etapas añaden otra pareja de Motor y "
                        + "Depósitos. Cada motor empieza una etapa nueva y una etapa debe usar "
                        + "cartuchos sólidos o propelente líquido, nunca ambos.");
        // Missile Defense
        page("missile_defense",
                "Interceptors shoot down missiles in flight, never one still boosting. An "
                        + "Interceptor Battery is placed whole, 2×2×2, driven by a shaft from below; "
                        + "load its four tubes with Interceptor Missiles by hand, funnel or mechanical "
                        + "arm. It defends close to home, inside the air, and reloads. A rocket topped "
                        + "by a Rocket Kill Vehicle instead of a warhead makes its Launch Controller "
                        + "an interceptor silo: it reaches far, above the air, once. A battery hears "
                        + "of missiles from the radars sharing its link code; batteries and "
                        + "interceptor silos linked to a Holographic Command Table with a Tactical "
                        + "Linker use the table's radars. In automatic mode they engage missiles "
                        + "predicted to land in the defended zone, one at a time or two at once; from "
                        + "the table's Defence tab you can engage a tracked missile yourself. Each "
                        + "interceptor flies to meet its target and has a chance to destroy it: "
                        + "better head-on, tracked by several radars and well within reach. A "
                        + "destroyed missile breaks up in the air: its warhead never goes off.",
                "Los interceptores derriban misiles en vuelo, nunca uno que aún esté acelerando. La "
                        + "Batería de interceptores se coloca entera, de 2×2×2, movida por un eje "
                        + "desde abajo; carga sus cuatro tubos con Misiles interceptores a mano, con "
                        + "embudo o con brazo mecánico. Defiende cerca, dentro de la atmósfera, y "
                        + "recarga. Un cohete rematado con un Vehículo de intercepción en lugar de "
                        + "ojiva convierte su Controlador de lanzamiento en un silo interceptor: llega "
                        + "lejos, por encima de la atmósfera, una sola vez. La batería se entera de "
                        + "los misiles por los radares que comparten su código de enlace; las "
                        + "baterías y silos interceptores enlazados a una Mesa holográfica de mando "
                        + "con un Enlazador táctico usan los radares de la mesa. En modo automático "
                        + "atacan los misiles que van a caer en la zona defendida, de uno en uno o de "
                        + "dos en dos; desde la pestaña Defensa de la mesa puedes atacar tú un misil "
                        + "rastreado. Cada interceptor vuela a su encuentro y tiene una probabilidad "
                        + "de destruirlo: mayor de frente, seguido por varios radares y bien dentro de "
                        + "su alcance. Un misil destruido se rompe en el aire: su ojiva nunca estalla.");
        // Satellites
        page("satellites",
                "Satellites go up on a rocket topped by a Rocket Satellite Fairing with an Early "
                        + "Warning or a Communications Satellite inside. Its launch controller sends "
                        + "it only on a Holographic Command Table's order, from the table's Satellites "
                        + "tab: three full solid stages or two liquid ones reach a low orbit, three "
                        + "stages with liquid a geostationary one. A low satellite sweeps the world, "
                        + "coming back in over the far side of the world border, and slowly comes "
                        + "down; a geostationary one stays over the place you chose. A table needs a "
                        + "Satellite Ground Station, driven by a shaft and linked with a Tactical "
                        + "Linker: the station's link code is its network. Early warning satellites "
                        + "see launches under them beyond the radars' horizon; communications "
                        + "satellites relay the network and narrow the spread of missiles launched "
                        + "and aimed under them. Foreign satellites your radars have seen can be shot "
                        + "down by an interceptor silo, but only in low orbit.",
                "Los satélites suben en un cohete rematado con una Cofia de satélite que lleva "
                        + "dentro un Satélite de alerta temprana o de comunicaciones. Su controlador "
                        + "de lanzamiento solo lo lanza por orden de una Mesa holográfica de mando, "
                        + "desde la pestaña Satélites: tres etapas sólidas llenas o dos líquidas "
                        + "llegan a órbita baja, y tres etapas con líquido a geoestacionaria. Un "
                        + "satélite bajo barre el mundo, vuelve a entrar por el otro lado del borde "
                        + "del mundo y va perdiendo altura; uno geoestacionario se queda sobre el "
                        + "punto elegido. La mesa necesita una Estación terrestre de satélites, movida "
                        + "por un eje y enlazada con un Enlazador táctico: el código de enlace de la "
                        + "estación es su red. Los satélites de alerta temprana ven lanzamientos bajo "
                        + "ellos más allá del horizonte de los radares; los de comunicaciones hacen de "
                        + "repetidor y reducen la dispersión de los misiles lanzados y apuntados bajo "
                        + "ellos. Los satélites ajenos que tus radares hayan visto se pueden derribar "
                        + "con un silo interceptor, pero solo en órbita baja.");
        // Cannon shells
        page("nuclear_cannon_shell",
                "A big cannon shell from Create Big Cannons with a nuclear warhead: craft a high "
                        + "explosive shell with a Nuclear Bomb and one to six weapons-grade cores. Six "
                        + "cores are a fully loaded Nuclear Bomb; fewer, a smaller blast. Load and fire "
                        + "it like any other shell; its fuze sets it off, and set off high enough "
                        + "above the ground it is an airburst.",
                "Un proyectil de cañón grande de Create Big Cannons con una cabeza nuclear: "
                        + "fabrícalo con un proyectil explosivo, una Bomba nuclear y de uno a seis "
                        + "núcleos de grado militar. Seis núcleos equivalen a una Bomba nuclear "
                        + "cargada al máximo; menos, a una explosión menor. Se carga y se dispara como "
                        + "cualquier otro proyectil; su espoleta lo hace estallar, y si estalla "
                        + "bastante por encima del suelo es una explosión aérea.");
        // Its loads are measured against the thermonuclear bomb page. Four deuteride is a quarter
        // of the sixteen the bomb takes, which matches the quarter secondary it mentions. Its
        // tamper limit is two blocks out of four, and its 470 block reach sits below the bomb's
        // 750.
        page("thermonuclear_cannon_shell",
                "A big cannon shell from Create Big Cannons with a thermonuclear warhead: craft a "
                        + "high explosive shell with a Thermonuclear Bomb, one weapons-grade core, one "
                        + "to four Lithium-6 Deuteride and up to two Depleted Uranium Blocks. It has "
                        + "room for a quarter of a bomb's secondary, so its blast reaches about 470 "
                        + "blocks at most, still far beyond any atomic warhead. Load and fire it like "
                        + "any other shell.",
                "Un proyectil de cañón grande de Create Big Cannons con una cabeza termonuclear: "
                        + "fabrícalo con un proyectil explosivo, una Bomba termonuclear, un núcleo de "
                        + "grado militar, de uno a cuatro de Deuteruro de litio-6 y hasta dos Bloques "
                        + "de uranio empobrecido. Solo cabe una cuarta parte del secundario de una "
                        + "bomba, así que su explosión llega como mucho a unos 470 bloques, aun así "
                        + "muy por encima de cualquier cabeza atómica. Se carga y se dispara como "
                        + "cualquier otro proyectil.");
        // Nuclear Reactor -- one info page per block
        page("reactor_fuel_port",
                "Part of a fission reactor's shell. On INPUT it takes fuel assemblies, by hand, "
                        + "hopper, funnel or chute, and loads them into the free Fuel Channels; on "
                        + "OUTPUT it hands out the spent fuel the channels eject. Wrench it to switch "
                        + "the mode, sneak-wrench to turn its face.",
                "Parte de la carcasa de un reactor de fisión. En ENTRADA admite elementos "
                        + "combustibles, a mano, con tolva, embudo o rampa, y los carga en los Canales "
                        + "de combustible libres; en SALIDA entrega el combustible gastado que "
                        + "expulsan los canales. Usa la llave para cambiar de modo, y agachado para "
                        + "girar su cara.");
        // Requires at least one INPUT and one OUTPUT fluid port. It uses the same mode names and
        // wrench controls as the fuel port page above.
        page("reactor_fluid_port",
                "Part of a fission reactor's shell, for its coolant. On INPUT it takes water, or "
                        + "Primary Coolant in a pressurized plant; on OUTPUT it gives the steam, or "
                        + "the hot primary coolant, the core heats. A reactor needs at least one of "
                        + "each. Wrench it to switch the mode, sneak-wrench to turn its face.",
                "Parte de la carcasa de un reactor de fisión, para su refrigerante. En ENTRADA "
                        + "admite agua, o Refrigerante primario en una central a presión; en SALIDA da "
                        + "el vapor, o el refrigerante primario caliente, que calienta el núcleo. Un "
                        + "reactor necesita al menos uno de cada. Usa la llave para cambiar de modo, y "
                        + "agachado para girar su cara.");
        // Ties the rods to the reactor's SCRAM signal through the piston, since the text says the
        // rods move only with a Mechanical Piston.
        page("control_rod",
                "Stacked in columns inside a reactor, Control Rods soak up neutrons: the deeper "
                        + "they sit in the core, the more they hold back the chain reaction, and fully "
                        + "inserted they shut it down. They only move with a Mechanical Piston above "
                        + "an open column of the lid, glued to each other and to the piston head. Wire "
                        + "the reactor's SCRAM signal to the piston to drive them in when it trips.",
                "Apiladas en columnas dentro de un reactor, las Barras de control absorben "
                        + "neutrones: cuanto más dentro del núcleo, más frenan la reacción en cadena, "
                        + "y metidas del todo la detienen. Solo se mueven con un Pistón mecánico "
                        + "encima de una columna abierta de la tapa, pegadas entre sí y a la cabeza "
                        + "del pistón. Lleva la señal de SCRAM del reactor al pistón para que las meta "
                        + "cuando salte.");
        // The 0 and 15 ends are the bounds of a redstone signal's strength, reached at 20 °C and
        // 3500 °C. The text does not say how values in between are spread.
        page("reactor_temperature_sensor",
                "Part of a fission reactor's shell. It gives a redstone signal on the face it "
                        + "points at, rising with the core temperature: 0 at 20 °C up to 15 at 3500 "
                        + "°C. Wrench it to turn its face. Goggles show the exact temperature, and a "
                        + "Display Link reads it too.",
                "Parte de la carcasa de un reactor de fisión. Da una señal de redstone por la cara "
                        + "hacia la que apunta, que sube con la temperatura del núcleo: 0 a 20 °C y "
                        + "hasta 15 a 3500 °C. Usa la llave para girar su cara. Las gafas muestran la "
                        + "temperatura exacta, y un Enlace de pantalla también la lee.");
        // Unlike the other reactor pages, it mentions no mode or wrench use; it only replaces a
        // casing block and shows the channels.
        page("reactor_viewport",
                "A lead glass window that takes the place of a Reactor Casing block in a fission "
                        + "reactor's walls. Through it you watch the fuel channels: how much fuel "
                        + "they hold, how brightly they glow with the power, and whether coolant flows "
                        + "past them. Viewports side by side join into one pane.",
                "Una ventana de vidrio plomado que ocupa el lugar de un bloque de Carcasa de "
                        + "reactor en las paredes de un reactor de fisión. A través de ella ves los "
                        + "canales de combustible: cuánto combustible tienen, cuánto brillan con la "
                        + "potencia y si pasa refrigerante. Varias mirillas juntas forman un solo "
                        + "cristal.");
        // Nuclear Fusion
        page("tokamak_structure",
                "The blocks a tokamak's shell is made of. The torus has a 5x5 cross-section around "
                        + "an empty 3x3 plasma chamber, 4 to 16 blocks from the Central Solenoid, a "
                        + "column five blocks tall at its axis. Toroidal Field Coils line its walls, "
                        + "Breeding Blankets in its floor and roof turn fusion neutrons into tritium, "
                        + "and the rest is plain shell: Tokamak Vacuum Vessel or Cryostat Casing, "
                        + "which count the same. See the tokamak's Ponder scene.",
                "Los bloques de los que está hecha la carcasa de un tokamak. El toro tiene una "
                        + "sección de 5x5 alrededor de una cámara de plasma vacía de 3x3, a entre 4 y "
                        + "16 bloques del Solenoide central, una columna de cinco bloques de alto en "
                        + "su eje. Las Bobinas de campo toroidal recubren sus paredes, los Mantos "
                        + "regeneradores del suelo y el techo convierten los neutrones de fusión en "
                        + "tritio, y el resto es carcasa sin más: Cámara de vacío del tokamak o "
                        + "Carcasa criostato, que cuentan igual. Consulta la escena de Ponder del "
                        + "tokamak.");
        // The drive count scales with radius. Within the 4 to 16 block radius given on the
        // structure page, that is one drive at radius 4 and four drives at radius 16, each turning
        // at 64 RPM or more.
        page("tokamak_magnet_drive",
                "Part of a tokamak's shell that turns rotation into the field that confines the "
                        + "plasma. A tokamak needs one for every 4 blocks of radius, turning at 64 RPM "
                        + "or more. Short of drives or speed, the field is weaker and holds the plasma "
                        + "less well.",
                "Parte de la carcasa de un tokamak que convierte la rotación en el campo que "
                        + "confina el plasma. Un tokamak necesita una por cada 4 bloques de radio, "
                        + "girando a 64 RPM o más. Si faltan tomas o velocidad, el campo es más débil "
                        + "y sujeta peor el plasma.");
        // Uses the same INPUT and OUTPUT wording as the reactor ports. Its OUTPUT fluid is the
        // plasma steam that the turbine page below sizes its ports by.
        page("tokamak_fluid_port",
                "Part of a tokamak's shell. On INPUT it takes water as coolant; on OUTPUT it gives "
                        + "the plasma steam a burning plasma boils it into, for a Plasma Turbine. Keep "
                        + "the coolant flowing: a tokamak without it overheats and disrupts.",
                "Parte de la carcasa de un tokamak. En ENTRADA admite agua como refrigerante; en "
                        + "SALIDA da el vapor de plasma en que la convierte un plasma en combustión, "
                        + "para una Turbina de plasma. Mantén el refrigerante: un tokamak sin él se "
                        + "recalienta y sufre una disrupción.");
        // Here OUTPUT hands out only the tritium above the reserve the tokamak keeps. By contrast,
        // OUTPUT on the reactor fuel port hands out spent fuel.
        page("tokamak_fuel_injector",
                "Part of a tokamak's shell that fuels the plasma with deuterium and tritium, by "
                        + "pipe or by hand with gas cells. On deuterium alone the plasma burns slowly "
                        + "and breeds its first tritium in the blankets. Switched to OUTPUT it hands "
                        + "out the bred tritium above the reserve the tokamak keeps.",
                "Parte de la carcasa de un tokamak que alimenta el plasma con deuterio y tritio, "
                        + "por tubería o a mano con células de gas. Solo con deuterio el plasma arde "
                        + "despacio y cría su primer tritio en los mantos. En modo SALIDA entrega el "
                        + "tritio criado por encima de la reserva que guarda el tokamak.");
        // Port pairs and rotors relate through their rates. One pair per 80 mB/t and 20 mB/t per
        // rotor means four rotors per pair of ports. So 160 mB/t of plasma steam needs two pairs
        // and eight rotors.
        page("fusion_turbine",
                "The fusion turbine is built like the steam turbine, from these blocks, around a "
                        + "Plasma Turbine at the centre of one end: a box 3-7 blocks wide and high and "
                        + "3-16 long, with a column of Fusion Turbine Rotors on its axis and a pair of "
                        + "Fusion Turbine Fluid Ports, one on input and one on output, for every 80 "
                        + "mB/t of plasma steam. Each rotor expands 20 mB/t.",
                "La turbina de fusión se construye como la de vapor, con estos bloques, alrededor de "
                        + "una Turbina de plasma en el centro de un extremo: una caja de 3 a 7 bloques "
                        + "de ancho y alto y de 3 a 16 de largo, con una columna de Rotores de turbina "
                        + "de fusión en su eje y una pareja de Puertos de turbina de fusión, uno de "
                        + "entrada y otro de salida, por cada 80 mB/t de vapor de plasma. Cada rotor "
                        + "expande 20 mB/t.");
    }
}
