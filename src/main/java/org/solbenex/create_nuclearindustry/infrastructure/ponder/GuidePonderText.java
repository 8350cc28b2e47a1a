/*
 * Holds the English and Spanish text of a set of ponder scenes as static constants, all built once
 * when the class is initialized. Each Scene is built from two id strings, a title Line, an ordered
 * list of step Lines and a list of item names. Every Line comes from the private line helper,
 * which always takes the English text first and the Spanish text second. SCENES gathers the scene
 * constants into one list, and the control-room tag fields give one tag its id, key, title and
 * description. Nothing here changes after initialization, and SCENES must stay below every scene
 * it names.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder;

import java.util.List;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText.Line;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText.Scene;

/** English and Spanish text of the guide's ponder scenes. */
public final class GuidePonderText {
    /**
     * The only item name here that carries a namespace prefix; every other entry in the scenes'
     * item lists is a bare name. Both fan-treatment scenes, acid leaching and irradiation, put it
     * last in their item lists, so changing this one value changes the fan entry of both at once.
     * Set from a literal, this private static final String is a compile-time constant, so javac
     * copies its value into each use inside this class. No other class can reach it. The steps of
     * both scenes call the block an Encased Fan in English and a Ventilador revestido in Spanish,
     * so that wording and this id go together.
     */
    private static final String FAN = "create:encased_fan";

    /**
     * The first and second arguments are the same string here, as in most scenes; the exceptions
     * further down show that they may differ. The title and each step are English-Spanish pairs,
     * and the five steps run in list order. The fourth step ends with an ellipsis and the fifth
     * opens with one, so the two read as one sentence split over two steps and must stay next to
     * each other. Figures such as 128 blocks, 32 RPM and a comparator value of 15 are plain text.
     * Nothing in this class ties them to the blocks, so a change there needs a matching edit here
     * in both languages.
     */
    public static final Scene SIRENS = new Scene("civil_defense_sirens", "civil_defense_sirens",
        line("Sirens", "Sirenas"),
        List.of(
            line("The Air Raid Siren sounds a steady alert while it gets a redstone signal.",
                "La Sirena antia\u00e9rea da un aviso continuo mientras recibe una se\u00f1al de redstone."),
            line("Bomb countdowns and plant accidents trigger automatic warnings. Missile alerts "
                    + "require a powered radar connected by redstone.",
                "Las cuentas atr\u00e1s de bombas y los accidentes activan avisos autom\u00e1ticos. "
                    + "Para alertas de misiles conecta un radar operativo mediante redstone."),
            line("Goggles on it tell how long until the impact. It is heard up to 128 blocks away.",
                "Con las gafas se ve cu\u00e1nto falta para el impacto. Se oye hasta a 128 bloques."),
            line("The Hand-Crank Siren has no power of its own: it sounds while the shaft under it "
                    + "turns at 32 RPM or more...",
                "La Sirena de manivela no tiene energ\u00eda propia: suena mientras el eje de debajo "
                    + "gira a 32 RPM o m\u00e1s..."),
            line("...and wails higher the faster it turns. A comparator reads 15 from it while it "
                    + "sounds.",
                "...y a\u00falla m\u00e1s agudo cuanto m\u00e1s r\u00e1pido gira. Un comparador lee 15 "
                    + "de ella mientras suena.")),
        List.of("air_raid_siren", "hand_crank_siren"));

    /**
     * Six steps, in which the third ends and the fourth begins with an ellipsis, so those two form
     * one sentence in two parts and their order is fixed. The size range 2x2 to 4x4 is written
     * with a plain letter x in both languages, whereas other scenes write sizes with the
     * multiplication sign. Java treats either form as ordinary text. The item list names four
     * blocks, a controller, a frame and two leaf materials, matching the steel and lead leaves
     * that the first step describes. The last step's rule, that a broken leaf or frame block slams
     * the door shut, exists here only as text.
     */
    public static final Scene BLAST_DOOR = new Scene("civil_defense_blast_door",
        "civil_defense_blast_door",
        line("Blast Doors", "Puertas blindadas"),
        List.of(
            line("A blast door is a rectangle of steel or lead Blast Door leaves, 2x2 to 4x4, "
                    + "with a ring of Blast Door Frame around it.",
                "Una puerta blindada es un rect\u00e1ngulo de hojas de puerta blindada, de acero o "
                    + "de plomo, de 2x2 a 4x4, con un anillo de Marco de puerta blindada alrededor."),
            line("One block of the ring is the Blast Door Controller. Its shaft runs through the "
                    + "wall, across the door.",
                "Un bloque del anillo es el Controlador de puerta blindada. Su eje atraviesa la "
                    + "pared, perpendicular a la puerta."),
            line("A rising redstone signal opens it: the panel slides sideways into the wall, "
                    + "towards the controller...",
                "Una se\u00f1al de redstone que sube la abre: el panel se desliza de lado dentro "
                    + "de la pared, hacia el controlador..."),
            line("...and a falling one shuts it. A shaft turning one way opens it and the other "
                    + "way shuts it, faster the faster it turns.",
                "...y una que baja la cierra. Un eje que gira en un sentido la abre y en el otro "
                    + "la cierra, m\u00e1s deprisa cuanto m\u00e1s r\u00e1pido gira."),
            line("Shut, it holds back blast waves and radiation; open, the doorway lets both "
                    + "through. A comparator reads how far open it is.",
                "Cerrada, detiene ondas expansivas y radiaci\u00f3n; abierta, el hueco deja pasar "
                    + "ambas. Un comparador lee cu\u00e1nto est\u00e1 abierta."),
            line("If a leaf or a frame block is broken, the door slams shut.",
                "Si se rompe una hoja o un bloque del marco, la puerta se cierra de golpe.")),
        List.of("blast_door_controller", "blast_door_frame", "steel_blast_door",
            "lead_blast_door"));

    /**
     * Six steps and two item names, the filtration unit and the seismic detector. The fractions in
     * the text work out as follows: a blast wave kept at a tenth means a force of 50 arrives as 5,
     * and a twentieth of a dose means 40 becomes 2. The 16 RPM threshold here is half of the 32
     * RPM quoted for the hand-crank siren, the radar, the launch controller and the ground
     * station. The detector keeps the last eight detonations, and its comparator signal falls back
     * to 0 over five minutes. These numbers appear only as text and must be kept in step with the
     * blocks by hand.
     */
    public static final Scene SHELTER = new Scene("civil_defense_shelter",
        "civil_defense_shelter",
        line("Fallout Shelters", "Refugios antinucleares"),
        List.of(
            line("A Shelter Filtration Unit certifies the sealed room it stands in as a shelter.",
                "Una Unidad de filtraci\u00f3n de refugio certifica como refugio la sala estanca "
                    + "en la que est\u00e1."),
            line("Every wall block the air touches must hold back blasts and radiation well "
                    + "enough: glass will not do. Goggles on the unit name the weakest wall.",
                "Cada bloque de pared que toca el aire debe aguantar explosiones y radiaci\u00f3n "
                    + "lo bastante: el vidrio no sirve. Con las gafas la unidad se\u00f1ala la "
                    + "pared m\u00e1s d\u00e9bil."),
            line("Inside a certified shelter a blast wave keeps only a tenth of its force. A shut "
                    + "blast door counts as wall.",
                "Dentro de un refugio certificado una onda expansiva conserva solo una d\u00e9cima "
                    + "parte de su fuerza. Una puerta blindada cerrada cuenta como pared."),
            line("While the unit turns at 16 RPM or more it filters the air: fallout and "
                    + "contaminated ground give those inside a twentieth of their dose.",
                "Mientras la unidad gira a 16 RPM o m\u00e1s filtra el aire: la lluvia "
                    + "radiactiva y el suelo contaminado dan a quien est\u00e1 dentro una "
                    + "vig\u00e9sima parte de su dosis."),
            line("A Seismic Detector feels every nuclear detonation in its dimension. Goggles show "
                    + "the distance, bearing and strength of the last eight.",
                "Un Detector s\u00edsmico siente cada detonaci\u00f3n nuclear de su dimensi\u00f3n. "
                    + "Las gafas muestran la distancia, el rumbo y la fuerza de las ocho \u00faltimas."),
            line("A comparator reads it: the signal jumps with a blast and fades back to 0 over "
                    + "five minutes.",
                "Un comparador lo lee: la se\u00f1al salta con una explosi\u00f3n y vuelve a 0 en "
                    + "cinco minutos.")),
        List.of("shelter_filtration_unit", "seismic_detector"));

    /**
     * The core counts in these steps agree with one another. Three slots at two cores each make
     * the six cores that the second step says reach 250 blocks, and a crater a third as wide is
     * about 83 blocks across. The thermonuclear scene below quotes 750 blocks as three times this
     * bomb, 3 x 250, so editing either figure means checking the other. The first step writes its
     * percentage with a doubled percent sign in both languages, the same form the control-room
     * instruments scene uses for its 15 percent band, so any new percentage in these strings
     * should follow that form.
     */
    public static final Scene BOMBS = new Scene("weapons_bombs",
        "weapons_bombs",
        line("Nuclear and Dirty Bombs", "Bombas nucleares y sucias"),
        List.of(
            line("The Nuclear Bomb takes weapons-grade cores in its three slots, two to a slot: "
                    + "each is eight uranium at 90%% or more, or four plutonium.",
                "La Bomba nuclear lleva n\u00facleos de grado militar en sus tres huecos, dos por "
                    + "hueco: cada uno son ocho de uranio al 90%% o m\u00e1s, o cuatro de plutonio."),
            line("The more cores it holds, the further it wrecks: six reach 250 blocks out, round "
                    + "a crater a third as wide.",
                "Cuantos m\u00e1s n\u00facleos lleva, m\u00e1s lejos arrasa: seis llegan a 250 "
                    + "bloques, alrededor de un cr\u00e1ter de un tercio de ese ancho."),
            line("Power it with redstone: after a ten second countdown it goes off. Sirens in reach "
                    + "sound the attack warning meanwhile.",
                "Dale una se\u00f1al de redstone: tras una cuenta atr\u00e1s de diez segundos "
                    + "estalla. Mientras, las sirenas cercanas dan el aviso de ataque."),
            line("Its flash burns whoever sees it, a blast wave rolls outwards throwing whoever "
                    + "stands in the open, and fallout drifts downwind.",
                "Su destello quema a quien lo ve, una onda expansiva avanza lanzando a quien est\u00e9 "
                    + "al descubierto y la lluvia radiactiva se desplaza con el viento."),
            line("The Dirty Bomb takes anything radioactive that is not weapons-grade: waste, "
                    + "spent fuel, fragments, RTG pellets.",
                "La Bomba sucia lleva cualquier cosa radiactiva que no sea de grado militar: "
                    + "residuos, combustible gastado, fragmentos, pastillas de RTG."),
            line("Its blast is small and leaves no crater, but it scatters its load as fallout, "
                    + "wider the more radioactive the load.",
                "Su explosi\u00f3n es peque\u00f1a y no deja cr\u00e1ter, pero esparce su carga como "
                    + "lluvia radiactiva, m\u00e1s lejos cuanto m\u00e1s radiactiva sea.")),
        List.of("nuclear_bomb", "dirty_bomb"));

    /**
     * The first step sets the rule that without a primary core the bomb cannot go off. The second
     * adds that without Lithium-6 Deuteride only the primary goes off. The limits of sixteen
     * deuteride and four depleted uranium blocks are stated only here as text. The fifteen-second
     * countdown differs from the ten seconds given for the Nuclear Bomb and for the silo launch.
     * The 750-block reach is presented as three times an atomic bomb, which matches 3 x 250 from
     * BOMBS. The Spanish text calls the tamper a camisa and keeps the same sentence order as the
     * English.
     */
    public static final Scene THERMONUCLEAR = new Scene("weapons_thermonuclear",
        "weapons_thermonuclear",
        line("Thermonuclear Bombs", "Bombas termonucleares"),
        List.of(
            line("The Thermonuclear Bomb is a fission primary that lights a fusion secondary. "
                    + "Its first slot takes one weapons-grade core, the primary: without it, the "
                    + "bomb cannot go off.",
                "La Bomba termonuclear es un primario de fisi\u00f3n que enciende un secundario de "
                    + "fusi\u00f3n. Su primer hueco lleva un n\u00facleo de grado militar, el "
                    + "primario: sin \u00e9l, la bomba no puede estallar."),
            line("Up to sixteen Lithium-6 Deuteride make its secondary, and each one multiplies "
                    + "the yield. With none, only the primary goes off.",
                "Hasta diecis\u00e9is de Deuteruro de litio-6 forman su secundario, y cada uno "
                    + "multiplica la potencia. Sin ninguno, solo estalla el primario."),
            line("Up to four Depleted Uranium Blocks make its tamper: a bigger blast, and far more "
                    + "fallout, with a hot spot that lasts for days.",
                "Hasta cuatro Bloques de uranio empobrecido forman su camisa: una explosi\u00f3n "
                    + "mayor y mucha m\u00e1s lluvia radiactiva, con un foco que dura d\u00edas."),
            line("Power it with redstone: after a fifteen second countdown it wrecks what stands up "
                    + "to 750 blocks away, three times an atomic bomb.",
                "Dale una se\u00f1al de redstone: tras una cuenta atr\u00e1s de quince segundos "
                    + "arrasa lo que se alza hasta 750 bloques, tres veces una bomba at\u00f3mica."),
            line("Its fireball burns bigger, whiter and longer, and the cloud it raises is "
                    + "near-black soot.",
                "Su bola de fuego es mayor, m\u00e1s blanca y dura m\u00e1s, y la nube que "
                    + "levanta es de holl\u00edn casi negro.")),
        List.of("thermonuclear_bomb", "lithium_deuteride"));

    /**
     * Its first string, weapons_missile, is also the second string of SILO_LAUNCH and RADAR, so
     * three scenes share that value while each keeps a first string of its own. The second step
     * allows one to three stages, each with one engine and one to four tanks, so a full rocket has
     * at most three engines and twelve tanks. The satellite scene's three-stage figures rely on
     * that ceiling. The range 4–17 is typed as a literal en dash in the English text and as a
     * Unicode escape in the Spanish. Both compile to the same character, but the literal one
     * depends on the source being read as UTF-8.
     */
    public static final Scene MISSILE = new Scene("weapons_missile",
        "weapons_missile",
        line("Building a Modular Rocket", "Montaje de un cohete modular"),
        List.of(
            line("A 3\u00d73 Launch Base is all a rocket needs. Put the Launch Controller beside "
                    + "any side; a Silo Concrete shell is optional, and only changes the look.",
                "Un 3\u00d73 de Base de lanzamiento es todo lo que necesita un cohete. Pon el "
                    + "Controlador de lanzamiento junto a cualquier lado; una carcasa de Hormig\u00f3n "
                    + "de silo es opcional y solo cambia el aspecto."),
            line("Stack one to three stages at the centre: an engine and one to four tanks per "
                    + "stage. Every new engine starts the next stage; finish with guidance and "
                    + "one warhead (4–17 blocks).",
                "Apila de una a tres etapas en el centro: un motor y de uno a cuatro dep\u00f3sitos "
                    + "por etapa. Cada motor nuevo inicia la siguiente etapa; termina con guiado "
                    + "y una ojiva (4\u201317 bloques)."),
            line("Fill each tank with a propellant cartridge, or pipe Rocket Fuel and Liquid "
                    + "Oxygen into a Silo Fuel Port touching the base: liquid stages push harder "
                    + "and longer. A stage cannot mix both.",
                "Llena cada dep\u00f3sito con un cartucho, o lleva por tuber\u00eda Combustible de "
                    + "cohete y Ox\u00edgeno l\u00edquido a un Puerto de combustible de silo que toque "
                    + "la base: las etapas l\u00edquidas empujan m\u00e1s y m\u00e1s tiempo. Una "
                    + "etapa no puede mezclar ambos."),
            line("The guidance sets the accuracy: empty it is basic, with a Precision Mechanism "
                    + "inertial, with a Star Tracker stellar. The controller shows the expected miss.",
                "El guiado decide la precisi\u00f3n: vac\u00edo es b\u00e1sico, con un Mecanismo de "
                    + "precisi\u00f3n inercial, con un Rastreador estelar estelar. El controlador "
                    + "muestra el error esperado."),
            line("Open the Launch Controller to load the warhead in its console, set coordinates "
                    + "or use a Target Designator. A Tactical Linker can give a Holographic Command "
                    + "Table control of it.",
                "Abre el Controlador de lanzamiento para cargar la ojiva en su consola, introducir "
                    + "coordenadas o usar un Designador de objetivo. Un Enlazador t\u00e1ctico puede "
                    + "dar a una Mesa hologr\u00e1fica de mando control sobre \u00e9l.")),
        List.of("silo_controller", "launch_base",
            "silo_wall", "silo_fuel_port", "rocket_engine",
            "rocket_tank", "rocket_guidance", "rocket_warhead",
            "propellant_cartridge", "star_tracker",
            "target_designator", "tactical_linker"));

    /**
     * Shares weapons_missile as its second string with MISSILE and RADAR, while its first string,
     * silo_launch, is its own. The stress figure is given per RPM: at the minimum of 32 RPM, 8 SU
     * per RPM comes to 256 SU, and at 64 RPM to 512 SU. The second step states the rising-edge
     * rule that LAUNCH_BASE and HOLO_TABLE also state: a signal that is already on launches
     * nothing. All three texts describe the same behaviour and should change together. Its three
     * item names all appear in MISSILE's list as well.
     */
    public static final Scene SILO_LAUNCH = new Scene("silo_launch",
        "weapons_missile",
        line("Arming and Launching", "Armado y lanzamiento"),
        List.of(
            line("Supply at least 32 RPM to the Launch Controller. Its default stress impact is 8 "
                    + "SU per RPM. Load the warhead in its console, then arm the prepared rocket "
                    + "on the Launch tab.",
                "Suministra al menos 32 RPM al Controlador de lanzamiento. Su impacto de estr\u00e9s "
                    + "inicial es 8 SU por RPM. Carga la ojiva en su consola y arma el cohete "
                    + "preparado en la pesta\u00f1a Lanzamiento."),
            line("A Launch Base works in the open; Silo Concrete is only an optional shell. Apply "
                    + "a new redstone rising edge to start the ten-second countdown. A continuously "
                    + "powered wire cannot launch the next rocket.",
                "Una Base de lanzamiento funciona al aire libre; el Hormig\u00f3n de silo es solo "
                    + "una carcasa opcional. Aplica un nuevo flanco de redstone para iniciar los "
                    + "diez segundos de cuenta atr\u00e1s. Una se\u00f1al permanente no lanza el "
                    + "siguiente cohete."),
            line("Losing rotation, modifying the rocket or blocking the exit cancels the countdown. "
                    + "Loading the world also disarms it: arm again before retrying.",
                "Perder rotaci\u00f3n, modificar el cohete u obstruir la salida cancela la cuenta. "
                    + "Recargar el mundo tambi\u00e9n lo desarma: vuelve a armar antes de reintentar."),
            line("The rocket lifts off whole and drops its spent stages as falling debris. "
                    + "Missiles warn no one by themselves: radars do.",
                "El cohete despega entero y suelta sus etapas agotadas, que caen como restos. Los "
                    + "misiles no avisan a nadie por s\u00ed mismos: lo hacen los radares.")),
        List.of("silo_controller", "rocket_guidance",
            "target_designator"));

    /**
     * The third scene whose second string is weapons_missile. The four-character link code in its
     * second step appears again in the interceptor battery and ground station scenes, whose steps
     * tell the reader to match it. The length of the code is text here and is not checked. The 32
     * RPM minimum is the same figure given for the launch controller, the interceptor battery and
     * the ground station. The item list includes air_raid_siren, which SIRENS also lists, and
     * tactical_linker, which three other scenes list. The same name can therefore sit in several
     * scenes' lists.
     */
    public static final Scene RADAR = new Scene("missile_radar",
        "weapons_missile",
        line("Radar and Missile Alerts", "Radar y alertas de misiles"),
        List.of(
            line("Turn the radar at 32 RPM or more. It sees a rocket body about 3 km away, "
                    + "further when it turns faster and much further while a booster burns. Its "
                    + "dish turns with the sweep.",
                "Haz girar el radar a 32 RPM o m\u00e1s. Ve un cuerpo de cohete a unos 3 km, m\u00e1s "
                    + "lejos si gira m\u00e1s r\u00e1pido y mucho m\u00e1s mientras arde un "
                    + "propulsor. Su antena gira con el barrido."),
            line("The Earth curves: far, low flights hide below the horizon, so build radars "
                    + "high. Radars that share a four-character link code share what they see.",
                "La Tierra es curva: los vuelos lejanos y bajos quedan bajo el horizonte, as\u00ed "
                    + "que pon los radares altos. Los radares con el mismo c\u00f3digo "
                    + "de cuatro caracteres comparten lo que ven."),
            line("Set a defended zone on its screen. Its redstone output and klaxon come on for "
                    + "flights predicted to land in it; acknowledging silences only the klaxon.",
                "Fija una zona defendida en su pantalla. Su salida de redstone y su claxon se "
                    + "encienden con los vuelos que caer\u00e1n en ella; reconocer solo calla el claxon."),
            line("Link a Radar Scope or a Holographic Command Table with a Tactical Linker for a "
                    + "live scope and coordinated launches. Display Links and control room monitors "
                    + "read it too.",
                "Enlaza una Pantalla de radar o una Mesa hologr\u00e1fica de mando con un "
                    + "Enlazador t\u00e1ctico para ver el barrido en directo y coordinar "
                    + "lanzamientos. Tambi\u00e9n lo leen los Display Link y los monitores.")),
        List.of("missile_radar", "radar_scope", "air_raid_siren", "tactical_linker"));

    /**
     * The two strings differ here, holo_table first and weapons_holo_table second, unlike the many
     * scenes that repeat one string. A 3×3 of nine pieces puts the projector under the middle
     * piece, the fifth of the nine. The limits of four radars and sixteen launch controllers exist
     * only as text. The second step gives the Tactical Linker order: remember a device first, then
     * use the linker on the table. The fourth step repeats the rule the launch scenes state: the
     * table never fires, and each armed controller still waits for its own new redstone signal.
     */
    public static final Scene HOLO_TABLE = new Scene("holo_table",
        "weapons_holo_table",
        line("The Holographic Command Table", "La mesa hologr\u00e1fica de mando"),
        List.of(
            line("Place nine Holographic Command Table pieces in a 3\u00d73: they fuse into one "
                    + "table, with its projector under the middle.",
                "Coloca nueve piezas de Mesa hologr\u00e1fica de mando en un 3\u00d73: se funden en "
                    + "una sola mesa, con el proyector bajo el centro."),
            line("With a Tactical Linker, remember a radar or Launch Controller, then use the "
                    + "table to link it. The table takes four radars and up to sixteen launch "
                    + "controllers.",
                "Con un Enlazador t\u00e1ctico, guarda un radar o un Controlador de lanzamiento y "
                    + "\u00fasalo despu\u00e9s sobre la mesa para enlazarlo. La mesa admite cuatro "
                    + "radares y hasta diecis\u00e9is controladores de lanzamiento."),
            line("Choose a linked launcher on the Silos tab, designate its target, and arm it "
                    + "there. Tick several silos to arm a salvo with coordinated delays, or disarm "
                    + "and abort your own flight.",
                "Elige un lanzador enlazado en la pesta\u00f1a Silos, fija su blanco y \u00e1rmalo "
                    + "all\u00ed. Marca varios silos para armar una salva con retardos coordinados, "
                    + "o desarma y aborta tu propio vuelo."),
            line("The table never fires a missile: every armed Launch Controller still needs its "
                    + "own new redstone signal. Look at tracks to label or pin them, and "
                    + "right-click bare glass for the screen.",
                "La mesa nunca dispara un misil: cada Controlador de lanzamiento armado sigue "
                    + "necesitando su propia se\u00f1al nueva de redstone. Mira las trazas para "
                    + "ver su etiqueta o fijarlas, y haz clic derecho en el cristal vac\u00edo para "
                    + "abrir la pantalla.")),
        List.of("holo_table", "tactical_linker"));

    /**
     * Its first string, launch_base, is also an item name in its own list and in MISSILE's, while
     * its second string is weapons_launch_base. Although it is declared after HOLO_TABLE, it comes
     * before MISSILE in SCENES, because that list sets its own order. The six steps follow the
     * build in order: base, then controller and fuel port, stages, console loading, arming and
     * launch. The third step's dash is a literal em dash in English and a colon in Spanish. Its
     * wording that every engine starts a new stage repeats MISSILE's second step.
     */
    public static final Scene LAUNCH_BASE = new Scene("launch_base",
        "weapons_launch_base",
        line("Launch Platform and Redstone Launch", "Plataforma de lanzamiento y lanzamiento por redstone"),
        List.of(
            line("Start with a 3\u00d73 square of Launch Base blocks. It is the complete launch "
                    + "site floor; Silo Concrete walls are optional decoration.",
                "Empieza con un cuadrado de 3\u00d73 de bloques de Base de lanzamiento. Es el "
                    + "suelo completo del sitio de lanzamiento; las paredes de Hormig\u00f3n de "
                    + "silo son decoraci\u00f3n opcional."),
            line("Place the Launch Controller beside any side of the base, drive it with a shaft "
                    + "from below, and put a Silo Fuel Port touching the base with a pipe.",
                "Coloca el Controlador de lanzamiento junto a cualquier lado de la base, mu\u00e9velo "
                    + "con un eje desde abajo y pon un Puerto de combustible de silo tocando la "
                    + "base con una tuber\u00eda."),
            line("Build upward: engine and tanks make stage 1; the next engine starts stage 2. "
                    + "Finish with guidance and a warhead—every engine begins a new stage.",
                "Construye hacia arriba: motor y dep\u00f3sitos forman la etapa 1; el siguiente "
                    + "motor inicia la etapa 2. Termina con guiado y una ojiva: cada motor "
                    + "empieza una nueva etapa."),
            line("Right-click the controller. Its console cutaway shows the stages; load the "
                    + "warhead there with cores, TNT, or a complete bomb.",
                "Haz clic derecho en el controlador. El corte de su consola muestra las etapas; "
                    + "carga all\u00ed la ojiva con n\u00facleos, TNT o una bomba completa."),
            line("On the Launch tab, arm it. Then flip a lever or press a button beside the "
                    + "controller: only a new redstone signal starts the countdown; one already on "
                    + "does nothing.",
                "En la pesta\u00f1a Lanzamiento, \u00e1rmalo. Despu\u00e9s acciona una palanca o "
                    + "pulsa un bot\u00f3n junto al controlador: solo una se\u00f1al nueva de "
                    + "redstone inicia la cuenta atr\u00e1s; una ya encendida no hace nada."),
            line("The rocket lifts off in smoke and the Launch Base remains. Build a Silo Concrete "
                    + "shell only when you want the look of a silo.",
                "El cohete despega entre humo y la Base de lanzamiento permanece. Construye una "
                    + "carcasa de Hormig\u00f3n de silo solo si quieres el aspecto de un silo.")),
        List.of("launch_base", "silo_controller",
            "silo_fuel_port", "rocket_engine", "rocket_tank",
            "rocket_guidance", "rocket_warhead",
            "propellant_cartridge"));

    /**
     * The counts in the text tie together. A 2×2×2 battery is eight blocks, which are the eight
     * blocks the redstone step refers to. Four tubes of one round each give at most four ready
     * rounds for the comparator to read. The doctrine of two per target halves how many targets a
     * full load covers: four rounds serve four targets one at a time, or two targets two at a
     * time. AUTO and MANUAL are written in capitals and left untranslated in the Spanish text. The
     * 32 RPM minimum matches the radar and the launch controller.
     */
    public static final Scene INTERCEPTOR_BATTERY = new Scene("interceptor_battery",
        "defense_interceptor_battery",
        line("Interceptor Battery", "Bater\u00eda de interceptores"),
        List.of(
            line("Place one Interceptor Battery item: it builds the whole 2\u00d72\u00d72 battery, "
                    + "with four launch tubes.",
                "Coloca un objeto de Bater\u00eda de interceptores: construye toda la bater\u00eda "
                    + "de 2\u00d72\u00d72, con cuatro tubos de lanzamiento."),
            line("Drive the lowest north-west corner from below with a shaft. Supply at least 32 "
                    + "RPM to turn and fire the turret.",
                "Mueve la esquina inferior noroeste desde abajo con un eje. Suministra al menos "
                    + "32 RPM para girar y disparar la torreta."),
            line("Load Interceptors by hand, funnel or Mechanical Arm. Each of the four tubes "
                    + "holds one round; give it time to reload.",
                "Carga Interceptores a mano, con una tolva de Create o con un Brazo mec\u00e1nico. "
                    + "Cada uno de los cuatro tubos admite un proyectil; dale tiempo para recargar."),
            line("Set the same four-character link code on the battery and a powered Missile Radar. "
                    + "The battery can then defend on its own, without a command table.",
                "Configura el mismo c\u00f3digo de enlace de cuatro caracteres en la bater\u00eda y "
                    + "en un Radar de misiles con rotaci\u00f3n. As\u00ed puede defender por su "
                    + "cuenta, sin mesa de mando."),
            line("Open its screen and choose AUTO to engage tracked missiles heading for its "
                    + "defended zone. MANUAL waits for orders from a linked command table.",
                "Abre su pantalla y elige AUTO para atacar misiles rastreados que se dirijan a "
                    + "su zona defendida. MANUAL espera \u00f3rdenes de una mesa de mando enlazada."),
            line("Set the defended zone radius and choose a doctrine: one interceptor at a time, "
                    + "or two per target.",
                "Configura el radio de la zona defendida y elige una doctrina: un interceptor cada "
                    + "vez, o dos por blanco."),
            line("Redstone into any of the eight blocks holds the battery's automatic fire. Remove "
                    + "the signal to resume automatic defence.",
                "Una se\u00f1al de redstone en cualquiera de los ocho bloques suspende el fuego "
                    + "autom\u00e1tico de la bater\u00eda. Ret\u00edrala para reanudar la defensa "
                    + "autom\u00e1tica."),
            line("A comparator reads ready rounds: reloading or empty tubes do not count. Use the "
                    + "signal to monitor your ammunition supply.",
                "Un comparador lee los proyectiles listos: los tubos vac\u00edos o en recarga no "
                    + "cuentan. Usa la se\u00f1al para vigilar la munici\u00f3n disponible.")),
        List.of("interceptor_battery", "interceptor"));

    /**
     * The six steps run in build-then-operate order. Stack the rocket with a Kill Vehicle in place
     * of a warhead, drive and fuel it, build the table, remember the controller with the Tactical
     * Linker, link it, then order defence from the table. The second step's READY is kept in
     * capitals and rendered LISTO in Spanish, the same pair the satellite scene uses. Every item
     * name in its list except rocket_kill_vehicle also appears in another scene's list. The last
     * step says each interceptor flies once and the rocket must be rebuilt.
     */
    public static final Scene INTERCEPTOR_SILO = new Scene("interceptor_silo",
        "defense_interceptor_silo",
        line("Interceptor Silo and Command Defence", "Silo interceptor y defensa desde el mando"),
        List.of(
            line("On a 3\u00d73 Launch Base, build engines, tanks and guidance as usual. Finish "
                    + "with a Kill Vehicle instead of a warhead to make an interceptor rocket.",
                "Sobre una Base de lanzamiento de 3\u00d73, monta motores, dep\u00f3sitos y "
                    + "guiado como siempre. Termina con un Veh\u00edculo interceptor en vez de una "
                    + "ojiva para crear un cohete interceptor."),
            line("Drive the controller and supply propellant as usual. The interceptor stands "
                    + "READY without a ground target, ignores redstone and waits for a defence order.",
                "Suministra rotaci\u00f3n al controlador y propelente como siempre. El "
                    + "interceptor queda LISTO sin un blanco terrestre, ignora la redstone y "
                    + "espera una orden de defensa."),
            line("Build a 3\u00d73 Holographic Command Table nearby. Use the Tactical Linker on "
                    + "the Launch Controller to remember it.",
                "Construye una Mesa hologr\u00e1fica de mando de 3\u00d73 cerca. Usa el Enlazador "
                    + "t\u00e1ctico sobre el Controlador de lanzamiento para guardarlo."),
            line("Use the remembered Tactical Linker on the table to link the silo. Link "
                    + "interceptor batteries the same way, and link a radar for missile tracks.",
                "Usa el Enlazador t\u00e1ctico con el controlador guardado sobre la mesa para "
                    + "enlazar el silo. Enlaza bater\u00edas del mismo modo y un radar para "
                    + "rastrear misiles."),
            line("On the table's Defence tab, engage a tracked missile or enable automatic "
                    + "defence. Set the doctrine and defended zone there; the table orders the launch.",
                "En la pesta\u00f1a Defensa de la mesa, ataca un misil rastreado o activa la "
                    + "defensa autom\u00e1tica. Configura all\u00ed la doctrina y la zona defendida; "
                    + "la mesa ordena el lanzamiento."),
            line("The interceptor meets missiles above the atmosphere and flies only once. After "
                    + "launch, rebuild the rocket on the base for the next interception.",
                "El interceptor sale al encuentro de misiles por encima de la atm\u00f3sfera y vuela "
                    + "una sola vez. Tras el lanzamiento, reconstruye el cohete sobre la base para "
                    + "la pr\u00f3xima interceptaci\u00f3n.")),
        List.of("rocket_kill_vehicle", "interceptor_battery",
            "interceptor", "silo_controller",
            "holo_table", "tactical_linker"));

    /**
     * The network here uses the same four-character link code as radars and batteries. The second
     * step says a satellite takes the network of the table that launches it, and the fourth says a
     * table takes the network of its first working station. Read together, a satellite's network
     * comes from a station by way of a table. The 32 RPM minimum matches the radar and the launch
     * controller. Its three item names pair the station with the two kinds of satellite that
     * SATELLITE_LAUNCH describes loading into a fairing.
     */
    public static final Scene GROUND_STATION = new Scene("ground_station",
        "orbit_ground_station",
        line("Satellite Ground Station", "Estaci\u00f3n terrestre de sat\u00e9lites"),
        List.of(
            line("A Satellite Ground Station talks to the satellites of its network. Drive it "
                    + "with a shaft from below at 32 RPM or more.",
                "Una Estaci\u00f3n terrestre de sat\u00e9lites habla con los sat\u00e9lites de su "
                    + "red. Mu\u00e9vela con un eje desde abajo a 32 RPM o m\u00e1s."),
            line("Right-click it to set its network: a four-character link code, like a radar's. "
                    + "A satellite belongs to the network of the table that launches it.",
                "Haz clic derecho para fijar su red: un c\u00f3digo de enlace de cuatro "
                    + "caracteres, como el de un radar. Un sat\u00e9lite es de la red de la mesa "
                    + "que lo lanza."),
            line("While it turns, its dish follows the satellite of its network in view, and "
                    + "sweeps the sky when there is none.",
                "Mientras gira, su antena sigue al sat\u00e9lite de su red que tenga a la vista, "
                    + "y barre el cielo cuando no hay ninguno."),
            line("Link it to a Holographic Command Table with the Tactical Linker. The table "
                    + "takes the network of its first working station and passes it on to its "
                    + "launch controllers.",
                "Enl\u00e1zala a una Mesa hologr\u00e1fica de mando con el Enlazador t\u00e1ctico. "
                    + "La mesa toma la red de su primera estaci\u00f3n que funcione y se la pasa a "
                    + "sus controladores de lanzamiento."),
            line("Goggles and Display Links show its network, how many satellites it has and when "
                    + "the next one passes over.",
                "Las gafas y un Display Link muestran su red, cu\u00e1ntos sat\u00e9lites tiene y "
                    + "cu\u00e1ndo pasa el pr\u00f3ximo.")),
        List.of("ground_station", "early_warning_satellite",
            "comms_satellite"));

    /**
     * The stage figures here rest on the one-to-three-stage limit given in MISSILE. Three full
     * solid stages or two liquid ones reach low orbit, and geostationary orbit needs three stages
     * with liquid among them, so only a rocket at the three-stage ceiling reaches it. The third
     * step, READY without a target and no redstone launch, uses the same wording that
     * INTERCEPTOR_SILO uses for interceptors. Its three item names are the fairing, the launch
     * controller and the table. The satellites themselves appear in GROUND_STATION's list.
     */
    public static final Scene SATELLITE_LAUNCH = new Scene("satellite_launch",
        "orbit_satellite_launch",
        line("Putting a Satellite in Orbit", "Poner un sat\u00e9lite en \u00f3rbita"),
        List.of(
            line("Top a rocket with a Satellite Fairing instead of a warhead, and put an Early "
                    + "Warning or a Communications Satellite in it by hand, funnel or arm.",
                "Remata un cohete con una Cofia de sat\u00e9lite en lugar de una ojiva y mete en "
                    + "ella un Sat\u00e9lite de alerta temprana o de comunicaciones a mano, con "
                    + "embudo o con brazo."),
            line("Three full solid stages or two liquid ones reach a low orbit; a geostationary "
                    + "one takes three stages with liquid. The controller's console shows its "
                    + "rocket's delta-v and the highest orbit it reaches.",
                "Tres etapas s\u00f3lidas llenas o dos l\u00edquidas llegan a la \u00f3rbita baja; "
                    + "la geoestacionaria pide tres etapas con l\u00edquido. La consola del "
                    + "controlador muestra el delta-v de su cohete y la \u00f3rbita m\u00e1s alta "
                    + "que alcanza."),
            line("It stands READY without a target and ignores redstone: only a command table "
                    + "with a ground station can launch it.",
                "Queda LISTO sin blanco e ignora la redstone: solo una mesa de mando con "
                    + "estaci\u00f3n terrestre puede lanzarlo."),
            line("Link the controller and a ground station to the table. On its Satellites tab, "
                    + "choose the orbit, mark on the map where the satellite will pass, and launch.",
                "Enlaza el controlador y una estaci\u00f3n terrestre a la mesa. En su pesta\u00f1a "
                    + "Sat\u00e9lites elige la \u00f3rbita, marca en el mapa por d\u00f3nde pasar\u00e1 "
                    + "el sat\u00e9lite y l\u00e1nzalo."),
            line("The rocket climbs, drops its stages and lets the satellite go far above. Low "
                    + "satellites cross the whole world and slowly come down; geostationary ones "
                    + "stay put.",
                "El cohete sube, suelta sus etapas y deja el sat\u00e9lite muy arriba. Los de "
                    + "\u00f3rbita baja cruzan todo el mundo y van bajando poco a poco; los "
                    + "geoestacionarios se quedan fijos.")),
        List.of("rocket_satellite_fairing", "silo_controller",
            "holo_table"));

    /**
     * Eight steps follow the material in order: crush, wash, leach to yellowcake, convert to
     * hexafluoride, enrich, convert to dioxide and press pellets, then assemble fuel. The
     * electrolyzer step stands apart at the end. The third step ends and the fourth begins with an
     * ellipsis, which joins them into one sentence. The cascade step says each stage's tails go
     * back to the stage before, so the text describes a loop rather than a straight chain. The
     * nine item names follow the same order, from raw ore to reactor fuel, followed by the
     * centrifuge and the electrolyzer.
     */
    public static final Scene FUEL_CYCLE = new Scene("fuel_cycle",
        "fuel_cycle",
        line("From Ore to Fuel", "Del mineral al combustible"),
        List.of(
            line("Uranium goes from the ground to a reactor in a line of Create machines. First, "
                    + "Crushing Wheels grind Raw Uranium into Crushed Raw Uranium.",
                "El uranio va del suelo al reactor por una l\u00ednea de m\u00e1quinas de Create. "
                    + "Primero, las Ruedas trituradoras muelen el Uranio en bruto hasta Uranio en "
                    + "bruto triturado."),
            line("Washing it with a fan through water gives Uranium Concentrate.",
                "Lavarlo con un ventilador a trav\u00e9s de agua da Concentrado de uranio."),
            line("A Mechanical Mixer over a heated Basin leaches the concentrate with Sulfuric "
                    + "Acid into Yellowcake...",
                "Una Mezcladora mec\u00e1nica sobre una Cuenca calentada lixivia el concentrado "
                    + "con \u00c1cido sulf\u00farico hasta obtener Torta amarilla..."),
            line("...and superheated, with hydrofluoric acid, turns yellowcake into uranium "
                    + "hexafluoride gas.",
                "...y sobrecalentada, con \u00e1cido fluorh\u00eddrico, convierte la torta "
                    + "amarilla en gas de hexafluoruro de uranio."),
            line("Centrifuges enrich the gas. Chain them into a cascade and pipe each stage's "
                    + "tails back to the stage before.",
                "Las Centrifugadoras enriquecen el gas. Encad\u00e9nalas en cascada y devuelve las "
                    + "colas de cada etapa a la anterior."),
            line("Mixed with water, the enriched gas gives Uranium Dioxide, and a Mechanical Press "
                    + "makes pellets of it.",
                "Mezclado con agua, el gas enriquecido da Di\u00f3xido de uranio, y una Prensa "
                    + "mec\u00e1nica hace pastillas con \u00e9l."),
            line("Sequenced assembly on an iron sheet, two pellets and a press at a time, "
                    + "finishes the Uranium Reactor Fuel.",
                "Un ensamblaje secuenciado sobre una l\u00e1mina de hierro, dos pastillas y una "
                    + "prensa cada vez, termina el Combustible de uranio para reactor."),
            line("The Electrolyzer makes what fusion needs: heavy water and deuterium from water, "
                    + "lithium from lithium carbonate.",
                "El Electrolizador hace lo que necesita la fusi\u00f3n: agua pesada y deuterio a "
                    + "partir de agua, y litio a partir de carbonato de litio.")),
        List.of("raw_uranium", "crushed_raw_uranium",
            "uranium_concentrate", "yellowcake", "uranium_dioxide",
            "uranium_fuel_pellet", "uranium_reactor_fuel", "centrifuge",
            "electrolyzer"));

    /**
     * Four steps, and an item list that pairs the acid bucket and the fan with four input
     * materials, heavy mineral sand and three kinds of fines. The fan is named through FAN. The
     * first step compares the treatment with washing, which FUEL_CYCLE's second step shows as a
     * fan through water, so the two scenes describe the same kind of fan processing. The second
     * step gives the reason for walls: a source block placed from a bucket would otherwise run
     * off. JEI is named in the text only.
     */
    public static final Scene ACID_LEACHING = new Scene("fan_acid_leaching",
        "fan_acid_leaching",
        line("Bulk Acid Leaching", "Lixiviaci\u00f3n \u00e1cida en masa"),
        List.of(
            line("Acid Leaching is a fan treatment, like washing: an Encased Fan's air current "
                    + "takes it up passing through Sulfuric Acid.",
                "La lixiviaci\u00f3n \u00e1cida es un tratamiento con ventilador, como el lavado: la "
                    + "corriente de aire de un Ventilador revestido la recoge al atravesar \u00c1cido sulf\u00farico."),
            line("A bucket places the acid as a source block. Wall it in at the sides so it does "
                    + "not run off.",
                "Un cubo coloca el \u00e1cido como bloque fuente. Ci\u00e9rralo por los lados para "
                    + "que no se derrame."),
            line("Items on a depot, on a belt or flying in the air current past the acid are leached.",
                "Los \u00edtems en un dep\u00f3sito, en una cinta o en vuelo en la corriente de "
                    + "aire despu\u00e9s del \u00e1cido se lixivian."),
            line("The acid dissolves what is worth keeping out of rock and sand. JEI lists every "
                    + "recipe of the treatment.",
                "El \u00e1cido disuelve lo que vale la pena de la roca y la arena. JEI muestra "
                    + "todas las recetas del tratamiento.")),
        List.of("sulfuric_acid_bucket", "heavy_mineral_sand",
            "granite_fines", "tuff_fines",
            "deepslate_fines", FAN));

    /**
     * The second fan-treatment scene, which ends its item list with FAN like ACID_LEACHING. The
     * second step gives the reason an Irradiation Source is used instead of a full radioactive
     * block: a solid block would stop the air current the treatment needs. The third step names
     * thorium dioxide breeding into irradiated thorium as the first step towards uranium-233. The
     * item list holds the source block, thorium dioxide, irradiated thorium and irradiated
     * depleted uranium. The last step warns that the source irradiates players too, as the
     * ISOTOPES scene does for the gamma irradiator.
     */
    public static final Scene IRRADIATION = new Scene("fan_irradiation",
        "fan_irradiation",
        line("Bulk Irradiation", "Irradiaci\u00f3n en masa"),
        List.of(
            line("Irradiation is a fan treatment: an Encased Fan's air current takes it up "
                    + "passing a strongly radioactive block.",
                "La irradiaci\u00f3n es un tratamiento con ventilador: la corriente de aire de un "
                    + "Ventilador revestido la recoge al pasar por un bloque muy radiactivo."),
            line("Use an Irradiation Source: its open cage lets the air through, where a full "
                    + "radioactive block would stop the current.",
                "Usa una Fuente de irradiaci\u00f3n: su jaula abierta deja pasar el aire, mientras "
                    + "que un bloque radiactivo macizo cortar\u00eda la corriente."),
            line("Items in the air current past it are irradiated: Thorium Dioxide breeds into "
                    + "Irradiated Thorium, the first step to uranium-233.",
                "Los \u00edtems en la corriente de aire despu\u00e9s de \u00e9l se irradian: el "
                    + "Di\u00f3xido de torio se convierte en Torio irradiado, el primer paso hacia "
                    + "el uranio-233."),
            line("The block irradiates you too: shield it, and keep clear while it works.",
                "El bloque tambi\u00e9n te irradia a ti: bl\u00edndalo y mantente lejos mientras trabaja.")),
        List.of("irradiation_source", "thorium_dioxide",
            "irradiated_thorium",
            "irradiated_depleted_uranium", FAN));

    /**
     * Seven steps in the order the beam travels: controller, then the ion source right in front of
     * it, RF cavities, quadrupoles, the end of the line, the support machines, and start-up. The
     * quadrupole rule of at least one every four blocks gives a worked count: a 12-block line
     * needs at least three, one in each stretch of four. Klystrons, magnet power supplies and
     * vacuum pumps are described here and referred to again in the synchrotron scene as being
     * placed as on a linac. A change to this step's wording should be reflected there too.
     */
    public static final Scene ACCELERATOR_LINAC = new Scene("accelerator_linac",
        "accelerator_linac",
        line("Building a Linac", "Construir un linac"),
        List.of(
            line("A particle accelerator starts at its controller. The beam leaves it on the face "
                    + "opposite its panel.",
                "Un acelerador de part\u00edculas empieza en su controlador. El haz sale por la "
                    + "cara opuesta a su panel."),
            line("Right in front of it goes the Ion Source, with its shaft across the beam. It "
                    + "turns hydrogen into protons: fill it by pipe.",
                "Justo delante va la Fuente de iones, con el eje de trav\u00e9s al haz. Convierte "
                    + "hidr\u00f3geno en protones: ll\u00e9nala por tuber\u00eda."),
            line("From the source the beamline runs on. Each RF Cavity adds energy: a longer "
                    + "linac with more cavities reaches higher energies.",
                "Desde la fuente sigue la l\u00ednea de haz. Cada Cavidad de radiofrecuencia "
                    + "a\u00f1ade energ\u00eda: un linac m\u00e1s largo con m\u00e1s cavidades llega "
                    + "m\u00e1s alto."),
            line("Quadrupole Magnets keep the beam focused. Put one at least every four blocks, "
                    + "or most of the beam is lost on the walls.",
                "Los Imanes cuadrupolares mantienen el haz enfocado. Pon uno al menos cada cuatro "
                    + "bloques, o casi todo el haz se pierde contra las paredes."),
            line("The line ends in a Beam Dump or a target. The dump soaks up the whole beam, and "
                    + "becomes radioactive doing it.",
                "La l\u00ednea termina en un Absorbedor del haz o en un blanco. El absorbedor se "
                    + "traga todo el haz, y se vuelve radiactivo al hacerlo."),
            line("Klystrons, Magnet Power Supplies and Vacuum Pumps beside the line power it, "
                    + "from a shaft or with Forge Energy.",
                "Los Klistrones, las Fuentes de alimentaci\u00f3n de imanes y las Bombas de vac\u00edo "
                    + "junto a la l\u00ednea la alimentan, con un eje o con Forge Energy."),
            line("Right-click the controller to open its panel and start the beam. It glows "
                    + "through the windows of the Beam Pipes.",
                "Haz clic derecho en el controlador para abrir su panel y arrancar el haz. Se ve "
                    + "brillar por las ventanas de los Tubos de haz.")),
        List.of("particle_accelerator_controller", "particle_accelerator_ion_source",
            "beam_pipe", "beam_rf_cavity",
            "beam_quadrupole", "beam_dump",
            "particle_accelerator_klystron", "particle_accelerator_magnet_power_supply",
            "particle_accelerator_vacuum_pump"));

    /**
     * Eleven steps, in which the seventh ends and the eighth begins with an ellipsis, so those two
     * stay next to each other. The ring figures give worked numbers: a ring of radius 6 runs about
     * 2π x 6, roughly 38 blocks, and at one quadrupole per sector of about eight blocks it needs
     * about five quadrupoles. Exactly one extraction septum is allowed. The 25 GeV threshold for
     * antiprotons links this scene to ANTIMATTER_CONTAINMENT, which explains the Penning traps
     * that the eighth step says to power first.
     */
    public static final Scene ACCELERATOR_SYNCHROTRON = new Scene("accelerator_synchrotron",
        "accelerator_synchrotron",
        line("Building a Synchrotron", "Construir un sincrotr\u00f3n"),
        List.of(
            line("A synchrotron ring takes the beam round and round, gaining energy on every "
                    + "turn. The injector line ends in an Injection Septum facing the ring's centre.",
                "Un anillo sincrotr\u00f3n hace girar el haz una y otra vez, ganando energ\u00eda en "
                    + "cada vuelta. La l\u00ednea de inyecci\u00f3n termina en un Septo de inyecci\u00f3n "
                    + "mirando al centro del anillo."),
            line("The ring is a circle of radius 6 or more, one block high, and every block of it "
                    + "must be a ring element. Ring Dipole Magnets bend the beam round it.",
                "El anillo es un c\u00edrculo de radio 6 o m\u00e1s, de un bloque de alto, y cada "
                    + "bloque debe ser un elemento de anillo. Los Imanes dipolares de anillo curvan "
                    + "el haz a su alrededor."),
            line("Put a Quadrupole Magnet in every sector of about eight blocks to keep the beam "
                    + "focused, and RF cavities to speed it up on each turn.",
                "Pon un Im\u00e1n cuadrupolar en cada sector de unos ocho bloques para mantener el "
                    + "haz enfocado, y cavidades de radiofrecuencia para acelerarlo en cada vuelta."),
            line("Superconducting Ring Dipoles and Superconducting RF Cavities are stronger but "
                    + "need liquid helium: an Accelerator Cryo Feed beside the ring takes it in by "
                    + "pipe and gives the warm gas back.",
                "Los Dipolos de anillo superconductores y las Cavidades de RF superconductoras son "
                    + "m\u00e1s potentes pero necesitan helio l\u00edquido: una Toma criog\u00e9nica "
                    + "junto al anillo lo recibe por tuber\u00eda y devuelve el gas caliente."),
            line("Klystrons, Magnet Power Supplies and Vacuum Pumps serve the ring from beside it, "
                    + "as on a linac.",
                "Los Klistrones, las Fuentes de alimentaci\u00f3n de imanes y las Bombas de vac\u00edo "
                    + "sirven al anillo desde su lado, como en un linac."),
            line("Exactly one Extraction Septum lets the beam out of the ring, facing the way it "
                    + "leaves.",
                "Un \u00fanico Septo de extracci\u00f3n deja salir el haz del anillo, mirando hacia "
                    + "donde sale."),
            line("The extraction line ends in a Target Station with its window towards the beam. "
                    + "It soaks up the beam like a dump...",
                "La l\u00ednea de extracci\u00f3n termina en una Estaci\u00f3n de blancos con la "
                    + "ventana hacia el haz. Se traga el haz como un absorbedor..."),
            line("...and above 25 GeV its horn collects antiprotons and pushes them into a Penning "
                    + "trap or an Antimatter Conduit beside it. Power the trap before the first "
                    + "antiproton arrives!",
                "...y por encima de 25 GeV su bocina recoge antiprotones y los empuja a una trampa "
                    + "de Penning o a un Conducto de antimateria a su lado. \u00a1Da energ\u00eda a "
                    + "la trampa antes de que llegue el primer antiprot\u00f3n!"),
            line("Beam Interlock panels keep people out of the ring. The beam only runs while every "
                    + "interlock beside it is secured: right-click one to search and secure it.",
                "Los paneles de Enclavamiento del haz mantienen a la gente fuera del anillo. El haz "
                    + "solo funciona mientras todos los enclavamientos junto a \u00e9l est\u00e1n "
                    + "asegurados: haz clic derecho en uno para inspeccionar y asegurar."),
            line("Sneak-right-click it, or open a door beside it, and the interlock opens and the "
                    + "beam trips. While the beam runs, the doors beside a panel stay locked.",
                "Agachado y con clic derecho, o abriendo una puerta a su lado, el enclavamiento se "
                    + "abre y el haz se dispara. Mientras hay haz, las puertas junto a un panel "
                    + "quedan bloqueadas."),
            line("Right-click the controller and start the beam: it is injected, ramped up round "
                    + "the ring and extracted into the station.",
                "Haz clic derecho en el controlador y arranca el haz: se inyecta, sube de energ\u00eda "
                    + "dando vueltas al anillo y se extrae hacia la estaci\u00f3n.")),
        List.of("injection_septum", "ring_dipole_magnet",
            "superconducting_ring_dipole", "superconducting_rf_cavity",
            "accelerator_cryo_feed", "extraction_septum",
            "target_station", "beam_interlock",
            "particle_accelerator_controller"));

    /**
     * Ten steps, in which the eighth ends and the ninth begins with an ellipsis. Capacities grow
     * eightfold with size: 32 ng, then 32 x 8 = 256 ng, then 256 x 8 = 2048 ng, so the large trap
     * holds as much as 64 small ones. The timings in the text are a vial battery lasting thirty
     * seconds away from a powered port, a trap buffer of about ten seconds, then a three-second
     * quench before annihilation. The item list adds creative_rf_generator, the creative power
     * source named in the third step, to the three trap sizes, the vial and the conduit.
     */
    public static final Scene ANTIMATTER_CONTAINMENT = new Scene("antimatter_containment",
        "antimatter_containment",
        line("Antimatter Containment", "Contenci\u00f3n de antimateria"),
        List.of(
            line("Antimatter is kept in Penning traps: a magnetic field between two magnet heads "
                    + "holds a cloud of antiprotons away from the glass. Each size has its own colour.",
                "La antimateria se guarda en trampas de Penning: un campo magn\u00e9tico entre dos "
                    + "cabezales sostiene una nube de antiprotones lejos del cristal. Cada tama\u00f1o "
                    + "tiene su color."),
            line("The Small Penning Trap holds 32 ng, the Penning Trap, two blocks tall, 256 ng, "
                    + "and the Large Penning Trap, 2x2 and three high, 2048 ng.",
                "La trampa de Penning peque\u00f1a guarda 32 ng, la trampa de Penning, de dos "
                    + "bloques de alto, 256 ng, y la trampa de Penning grande, de 2x2 y tres de "
                    + "alto, 2048 ng."),
            line("Every trap needs Forge Energy all the time, more the fuller it is. A Creative RF "
                    + "Generator gives what its value board says; in survival, bring FE by cable.",
                "Cada trampa necesita Forge Energy todo el tiempo, m\u00e1s cuanto m\u00e1s llena "
                    + "est\u00e1. Un Generador de RF creativo da lo que marca su panel de valor; "
                    + "en supervivencia, trae FE por cable."),
            line("The light on the front tells how the field is doing: green when stable, amber "
                    + "when its buffer runs low.",
                "La luz del frente dice c\u00f3mo va el campo: verde si es estable, \u00e1mbar "
                    + "cuando su reserva se agota."),
            line("Right-click a powered trap with an Antimatter Vial to put it in the port. The "
                    + "wrench switches the port between filling the vial and emptying it into the trap.",
                "Haz clic derecho en una trampa con energ\u00eda con un Vial de antimateria para "
                    + "meterlo en el puerto. La llave cambia el puerto entre llenar el vial y "
                    + "vaciarlo en la trampa."),
            line("A loaded vial's battery holds its field for thirty seconds away from a powered "
                    + "port. When it runs out, the vial annihilates wherever it is.",
                "La bater\u00eda de un vial cargado mantiene su campo treinta segundos lejos de un "
                    + "puerto con energ\u00eda. Cuando se agota, el vial se aniquila donde est\u00e9."),
            line("An Antimatter Conduit moves antimatter between the traps it joins. Every block "
                    + "of it needs a little FE; without it, nothing moves.",
                "Un Conducto de antimateria mueve antimateria entre las trampas que une. Cada "
                    + "bloque necesita un poco de FE; sin ella, no se mueve nada."),
            line("If a loaded trap loses its power, its buffer lasts about ten seconds. Then it "
                    + "quenches: red lights, sparks and an alarm for three seconds...",
                "Si una trampa cargada pierde la energ\u00eda, su reserva aguanta unos diez "
                    + "segundos. Despu\u00e9s entra en quench: luces rojas, chispas y una alarma "
                    + "durante tres segundos..."),
            line("...and the antimatter annihilates: a blast that grows with the charge, a flash "
                    + "and a pulse of gamma rays. It leaves no fallout.",
                "...y la antimateria se aniquila: una explosi\u00f3n que crece con la carga, un "
                    + "destello y un pulso de rayos gamma. No deja lluvia radiactiva."),
            line("Putting antimatter into an unpowered trap, or breaking a loaded one, annihilates "
                    + "it at once. The blast breaks the traps beside it, and they go off in turn: "
                    + "keep them apart!",
                "Meter antimateria en una trampa sin energ\u00eda, o romper una cargada, la "
                    + "aniquila al instante. La explosi\u00f3n rompe las trampas de al lado, que "
                    + "estallan a su vez: \u00a1sep\u00e1ralas!")),
        List.of("small_penning_trap", "penning_trap", "large_penning_trap",
            "antimatter_vial", "antimatter_conduit",
            "creative_rf_generator"));

    /**
     * Eight steps, with the fifth ending and the sixth starting with an ellipsis because the three
     * modes are described across both. The modes divide the output: Rotation gives shaft power at
     * 256 RPM, Electric gives FE, and Split gives half of each. If the full output were 100 units,
     * Split would give 50 as rotation and 50 as FE. The third and seventh steps together describe
     * start-up: outside FE powers the chamber at first, and once the generator runs in Electric or
     * Split mode it supplies itself. It lists a single item name.
     */
    public static final Scene ANTIMATTER_GENERATOR = new Scene("antimatter_generator",
        "antimatter_generator",
        line("Annihilation Generator", "Generador de aniquilaci\u00f3n"),
        List.of(
            line("The Annihilation Generator burns antiprotons in a small chamber of its own, 1 "
                    + "ng, behind the porthole on its back.",
                "El Generador de aniquilaci\u00f3n quema antiprotones en una peque\u00f1a c\u00e1mara "
                    + "propia, de 1 ng, tras el ojo de buey de su parte trasera."),
            line("It draws antimatter from a Penning trap or an Antimatter Conduit beside it, or "
                    + "from a vial put in the socket on its top.",
                "Toma antimateria de una trampa de Penning o de un Conducto de antimateria a su "
                    + "lado, o de un vial metido en el z\u00f3calo de arriba."),
            line("To start, its chamber needs FE for its field: without it the generator takes no "
                    + "antimatter in, and a loaded vial in its socket runs its battery flat.",
                "Para arrancar, su c\u00e1mara necesita FE para su campo: sin ella el generador no "
                    + "admite antimateria, y un vial cargado en su z\u00f3calo agota su bater\u00eda."),
            line("A redstone signal sets the throttle. With no signal it keeps a small standby "
                    + "burn that holds its own field, and the mode lamp blinks.",
                "Una se\u00f1al de redstone fija la potencia. Sin se\u00f1al mantiene una peque\u00f1a "
                    + "combusti\u00f3n de reserva que sostiene su propio campo, y la luz del modo parpadea."),
            line("The panel on top, or the wrench on that face, picks the mode. Rotation turns the "
                    + "shaft at 256 RPM with a great deal of stress capacity...",
                "El panel de arriba, o la llave en esa cara, elige el modo. Rotaci\u00f3n gira el "
                    + "eje a 256 RPM con much\u00edsima capacidad de estr\u00e9s..."),
            line("...Electric pushes FE out of its terminals into every block beside it, and Split "
                    + "gives half of each.",
                "...El\u00e9ctrico empuja FE por sus bornes a todos los bloques de al lado, y Mixto "
                    + "da la mitad de cada cosa."),
            line("In Electric or Split mode it powers the trap that feeds it and its own chamber: "
                    + "once running, it no longer needs any other source.",
                "En modo El\u00e9ctrico o Mixto alimenta la trampa que lo abastece y su propia "
                    + "c\u00e1mara: una vez en marcha, ya no necesita otra fuente."),
            line("The core glows brighter the harder it burns and flickers when the supply cannot "
                    + "keep up. A comparator reads its output.",
                "El n\u00facleo brilla m\u00e1s cuanto m\u00e1s fuerte quema y titila cuando el "
                    + "suministro no da abasto. Un comparador lee su potencia.")),
        List.of("annihilation_generator"));

    /**
     * Six steps, in which the fifth ends and the sixth begins with an ellipsis. The text describes
     * three wrench settings (fire on its own, only with redstone, or never) and two lamps: amber
     * for armed, and green for armed, powered and loaded. The chamber holds four doses and fires
     * one at a time with a ten-second cooldown after each, so a full chamber gives four ignitions
     * at least ten seconds apart. It draws FE and antimatter from a trap, a conduit or a vial, the
     * same sources the generator scene names.
     */
    public static final Scene ANTIPROTON_INJECTOR = new Scene("antiproton_injector",
        "antiproton_injector",
        line("Antiproton Injector", "Inyector de antiprotones"),
        List.of(
            line("The Antiproton Injector is a block of a tokamak's shell. Its port faces out; "
                    + "its nozzle looks into the plasma.",
                "El Inyector de antiprotones es un bloque de la carcasa de un tokamak. Su puerto "
                    + "mira hacia fuera; su tobera, hacia el plasma."),
            line("It needs FE and antimatter: from a trap or a conduit beside it, or a vial in "
                    + "its port. Its little chamber holds four doses.",
                "Necesita FE y antimateria: de una trampa o un conducto a su lado, o de un vial en "
                    + "su puerto. Su peque\u00f1a c\u00e1mara guarda cuatro dosis."),
            line("The wrench sets it to fire on its own, only with a redstone signal, or never. "
                    + "The amber lamp shows it armed.",
                "La llave lo pone a disparar solo, solo con se\u00f1al de redstone o nunca. La luz "
                    + "\u00e1mbar indica que est\u00e1 armado."),
            line("The green lamp means it is ready: armed, powered and loaded with a dose. Only "
                    + "the plasma is missing.",
                "La luz verde indica que est\u00e1 listo: armado, con energ\u00eda y cargado con "
                    + "una dosis. Solo falta el plasma."),
            line("While the tokamak heats, once its plasma is well confined and dense enough, the "
                    + "injector fires one dose of antiprotons into it...",
                "Mientras el tokamak calienta, en cuanto su plasma est\u00e1 bien confinado y es lo "
                    + "bastante denso, el inyector le dispara una dosis de antiprotones..."),
            line("...and their annihilation ignites the plasma at once, without heating it all "
                    + "the way. Then the injector cools down for ten seconds.",
                "...y su aniquilaci\u00f3n enciende el plasma al momento, sin calentarlo del todo. "
                    + "Despu\u00e9s el inyector se enfr\u00eda durante diez segundos.")),
        List.of("antiproton_injector"));

    /**
     * Six steps covering three items: the reactor irradiation channel that makes cobalt-60, the
     * gamma irradiator that takes up to four sources, and the smoke detector made with
     * americium-241. The irradiator works two blocks above a depot or belt, a placement the text
     * compares to a press. The third step's rule, that isotopes decay even inside a chest, is
     * described here only as text. Both this scene's fifth step and the IRRADIATION scene's last
     * step tell the reader to keep clear of a working source.
     */
    public static final Scene ISOTOPES = new Scene("isotopes",
        "isotopes",
        line("Isotopes and Nuclear Medicine", "Is\u00f3topos y medicina nuclear"),
        List.of(
            line("Cobalt-60 is made in a fission reactor: build a Reactor Irradiation Channel into "
                    + "its wall in place of a casing block.",
                "El cobalto-60 se fabrica en un reactor de fisi\u00f3n: construye un Canal de "
                    + "irradiaci\u00f3n del reactor en su pared en lugar de un bloque de carcasa."),
            line("Load it with cobalt ingots. While the reactor runs, its neutrons activate the "
                    + "whole batch, which comes out as cobalt-60 sources.",
                "C\u00e1rgalo con lingotes de cobalto. Mientras el reactor funciona, sus neutrones "
                    + "activan todo el lote, que sale como fuentes de cobalto-60."),
            line("Every isotope decays on its own clock, even in a chest: the bar under the item "
                    + "shows the activity left, and the Geiger counter follows it.",
                "Cada is\u00f3topo se desintegra con su propio reloj, incluso en un cofre: la barra "
                    + "bajo el objeto muestra la actividad que queda, y el contador Geiger la sigue."),
            line("A Gamma Irradiator holds up to four cobalt-60 sources and works two blocks above "
                    + "a depot or a belt, like a press.",
                "Un Irradiador gamma guarda hasta cuatro fuentes de cobalto-60 y trabaja dos "
                    + "bloques por encima de un dep\u00f3sito o una cinta, como una prensa."),
            line("Harmful food stops under it while the shutter opens, and comes out sterilised: "
                    + "no harmful effects. Stay clear while it is open!",
                "La comida da\u00f1ina se detiene debajo mientras se abre el obturador, y sale "
                    + "esterilizada: sin efectos da\u00f1inos. \u00a1Ap\u00e1rtate mientras est\u00e1 "
                    + "abierto!"),
            line("A Smoke Detector, made with americium-241, gives a redstone signal when fire, a "
                    + "lit campfire or lava is close.",
                "Un Detector de humo, hecho con americio-241, da una se\u00f1al de redstone cuando "
                    + "hay fuego, una fogata encendida o lava cerca.")),
        List.of("reactor_irradiation_channel", "gamma_irradiator",
            "smoke_detector"));

    /**
     * Five steps. The second states the precondition for refuelling: the reactor must be shut down
     * cold with every rod in, and only then does the fuel port take fresh fuel. The third adds
     * that the Maintenance Kit services a reactor only during that outage, while steam generators
     * and turbines only need to be stopped. The fifth step says a reactor past its seismic trip
     * scrams and that incidents are logged on the INES scale. Only the kit is listed as an item.
     */
    public static final Scene MAINTENANCE = new Scene("maintenance",
        "maintenance",
        line("Plant Maintenance", "Mantenimiento de la central"),
        List.of(
            line("A plant's parts wear with use: the reactor's control rod drives and relief "
                    + "valve, a steam generator's tubes, a turbine's blades. Worn out, they fail.",
                "Las piezas de una central se desgastan con el uso: los mecanismos de las barras y "
                    + "la v\u00e1lvula de alivio del reactor, los tubos de un generador de vapor, "
                    + "los \u00e1labes de una turbina. Gastadas, fallan."),
            line("A reactor shut down cold with every rod in is in a refuelling outage: only then "
                    + "does its fuel port take fresh fuel.",
                "Un reactor parado en fr\u00edo y con todas las barras dentro est\u00e1 en parada "
                    + "de recarga: solo entonces su puerto de combustible admite combustible nuevo."),
            line("In the outage, a Maintenance Kit used on any block of the reactor services its "
                    + "parts and frees a stuck rod. Steam generators and turbines just need to be "
                    + "stopped.",
                "En la parada, un kit de mantenimiento usado en cualquier bloque del reactor "
                    + "revisa sus piezas y libera una barra atascada. Los generadores de vapor y "
                    + "las turbinas solo tienen que estar parados."),
            line("Goggles and the Radiography Camera show how worn each part is, so it can be "
                    + "serviced before it fails.",
                "Las gafas y la c\u00e1mara de radiograf\u00eda muestran lo gastada que est\u00e1 "
                    + "cada pieza, para revisarla antes de que falle."),
            line("Now and then the ground shakes: a reactor past its seismic trip scrams, and "
                    + "every incident goes into the server's log on the INES scale.",
                "De vez en cuando tiembla la tierra: un reactor que pasa su disparo s\u00edsmico "
                    + "entra en SCRAM, y cada incidente queda en el registro del servidor con la "
                    + "escala INES.")),
        List.of("maintenance_kit"));

    // Control room category and its scenes.
    public static final String CONTROL_ROOM_TAG_ID = "control_room";
    /**
     * Built by appending the tag id to a fixed prefix, so its value is
     * create_nuclearindustry.ponder.tag.control_room. Both parts are constant expressions, so the
     * whole key is a compile-time constant that javac copies into any class that reads it. A
     * change to the id or the prefix reaches those classes only once they are recompiled as well.
     * The first segment of the prefix is the same word used in this class's package name.
     */
    public static final String CONTROL_ROOM_TAG_KEY =
        "create_nuclearindustry.ponder.tag." + CONTROL_ROOM_TAG_ID;
    /**
     * Built through the same line helper as the scene texts, so it is an English-Spanish pair like
     * every scene title, but it stands alone rather than inside a Scene. As a Line object it is
     * not a compile-time constant: every reader gets the single instance created when the class is
     * initialized.
     */
    public static final Line CONTROL_ROOM_TAG_TITLE = line("Control Room", "Sala de control");
    /**
     * Lists the kinds of device the control-room scenes cover (screens, consoles, modules,
     * annunciators, recorders and alarms), with no closing period in either language. Like the
     * control-room scenes below, the Spanish here uses literal accented letters rather than the
     * Unicode escapes of the earlier strings. Both forms yield the same characters, but the
     * literal ones need the source to be compiled as UTF-8.
     */
    public static final Line CONTROL_ROOM_TAG_DESCRIPTION = line(
        "Everything to watch and run a plant from one room: screens, consoles, modules, "
            + "annunciators, recorders and alarms",
        "Todo para vigilar y manejar una central desde una sala: pantallas, consolas, módulos, "
            + "anunciadores, registradores y alarmas");

    /**
     * Both strings are control_room, the same text as CONTROL_ROOM_TAG_ID, written here as a
     * literal rather than through that constant. The next three scenes repeat it as their second
     * string. Eleven steps walk the room from linking to reading: linking devices, console joining
     * rules, monitors up to 8x8 (64 monitors), desks, tables and the module card. The 128-block
     * device reach matches the siren's audible range in SIRENS, though nothing here connects the
     * two. The rule that side-by-side neighbours and stacked wall panels share one link is what
     * makes the later steps about separate walls and tables hold.
     */
    public static final Scene CONTROL_ROOM = new Scene("control_room",
        "control_room",
        line("The Control Room", "La sala de control"),
        List.of(
            line("A control room runs a whole plant from one place. This one is laid out like "
                    + "a real plant's: tall instrument boards on the back wall, and the "
                    + "operators' desks set back in front of them.",
                "Una sala de control maneja toda una central desde un solo sitio. Esta se "
                    + "distribuye como la de una central real: paneles altos de instrumentos en "
                    + "la pared del fondo y los pupitres de los operadores retirados frente a ellos."),
            line("Every device starts unlinked. Click any block of a machine with the Control "
                    + "Room Linker, then click the device: reactors, steam generators, "
                    + "containments, turbines, cooling towers and tokamaks.",
                "Todo dispositivo empieza sin enlazar. Haz clic con el Enlazador de sala de "
                    + "control en cualquier bloque de una máquina y luego en el dispositivo: "
                    + "reactores, generadores de vapor, contenciones, turbinas, torres y tokamaks."),
            line("Linked to any other block, a device watches the radiation there. Devices "
                    + "reach 128 blocks; sneak-click one with the linker to unlink it.",
                "Enlazado a cualquier otro bloque, un dispositivo vigila la radiación allí. Los "
                    + "dispositivos llegan a 128 bloques; agachado, el enlazador desenlaza uno."),
            line("Desks, tables and wall panels touching side by side, and wall panels above "
                    + "one another, make one console with one link: link any block of it and "
                    + "the whole console follows.",
                "Los pupitres, mesas y paneles de pared que se tocan de lado, y los paneles de "
                    + "pared uno encima de otro, forman una consola con un solo enlace: enlaza "
                    + "cualquier bloque y toda la consola lo sigue."),
            line("So the whole back board is one console on the reactor. Wall Control Panels "
                    + "hang on the face of a solid block and hold four modules upright.",
                "Así, todo el panel del fondo es una consola enlazada al reactor. Los Paneles "
                    + "de control de pared se cuelgan de la cara de un bloque sólido y llevan "
                    + "cuatro módulos en vertical."),
            line("Monitors side by side join into one screen of up to 8x8. A big screen lists "
                    + "the machine's readings beside a two-minute graph; a lone monitor shows "
                    + "one big reading per page.",
                "Los monitores juntos forman una pantalla de hasta 8x8. Una pantalla grande "
                    + "lista las lecturas de la máquina junto a una gráfica de dos minutos; un "
                    + "monitor solo muestra una lectura grande por página."),
            line("Click a screen to change page, and wrench it to choose its title, layout, "
                    + "style, rows and up to three graph lines. A comparator reads its main value.",
                "Haz clic en una pantalla para cambiar de página, y usa la llave para elegir "
                    + "su título, distribución, estilo, filas y hasta tres líneas de gráfica. "
                    + "Un comparador lee su valor principal."),
            line("Control Desks join side by side and turn corners like stairs, so a console "
                    + "can wrap round its operators. A corner desk holds one module on each arm.",
                "Los Pupitres de control se unen de lado y doblan esquinas como las escaleras, "
                    + "así una consola puede rodear a sus operadores. Un pupitre de esquina lleva "
                    + "un módulo en cada brazo."),
            line("Consoles on different walls are separate: this one runs the tokamak. Each "
                    + "monitor screen links on its own, here to the tokamak and to a turbine, "
                    + "each in a style of its own.",
                "Las consolas de paredes distintas van por separado: esta maneja el tokamak. "
                    + "Cada pantalla de monitores se enlaza por su cuenta, aquí al tokamak y a "
                    + "una turbina, cada una con su propio estilo."),
            line("Control Tables have a flat top, level with a desk's rail: here, the shift "
                    + "supervisor's at the back. Tables apart from the desks make a console of "
                    + "their own.",
                "Las Mesas de control tienen la tapa plana, a la altura del borde de un "
                    + "pupitre: aquí, la del jefe de turno al fondo. Las mesas apartadas de los "
                    + "pupitres forman su propia consola."),
            line("Look at a module or a console to see its card on the right of the screen: "
                    + "what it is set to, what it shows, where its redstone goes and what the "
                    + "console is linked to.",
                "Mira un módulo o una consola para ver su ficha a la derecha de la pantalla: "
                    + "cómo está configurado, qué muestra, a dónde va su redstone y a qué está "
                    + "enlazada la consola.")),
        List.of("control_room_linker", "control_monitor",
            "reactor_control_panel", "control_table", "wall_control_panel"));

    /**
     * The second string is control_room again, and the first string is its own. Eleven steps cover
     * fitting, setting up and removing modules, then each kind of module in turn. The slot counts
     * match CONTROL_ROOM's: four on straight desks, tables and wall panels, and one per arm on a
     * corner desk, so a corner desk holds two. The fifth and sixth steps describe the guarded
     * button's two-click sequence and its cover closing itself five seconds after the last click.
     * The item list names eight modules and then the three blocks that host them.
     */
    public static final Scene CONTROL_MODULES = new Scene("control_room_modules",
        "control_room",
        line("Control Modules", "Módulos de control"),
        List.of(
            line("Fit a control module by clicking a free slot with it. Straight desks, tables "
                    + "and wall panels hold four; a corner desk holds one on each arm.",
                "Coloca un módulo de control haciendo clic con él en un hueco libre. Los "
                    + "pupitres rectos, las mesas y los paneles de pared llevan cuatro; un "
                    + "pupitre de esquina, uno en cada brazo."),
            line("Wrench a module to set it up: its function, label, reading or alarm, and "
                    + "its redstone output. Functions the linked machine cannot use are greyed out.",
                "Usa la llave inglesa en un módulo para configurarlo: su función, etiqueta, "
                    + "lectura o alarma, y su salida de redstone. Las funciones que la máquina "
                    + "enlazada no admite salen en gris."),
            line("Sneak-wrench a module to take just that module out. Sneak-wrench the block "
                    + "anywhere else to pick it up; its modules drop beside it.",
                "Agachado, la llave quita solo ese módulo. Agachado en cualquier otra parte del "
                    + "bloque, la llave lo recoge y sus módulos caen al lado."),
            line("Click a module with an empty hand to work it. The Push Button SCRAMs the "
                    + "reactor or resets the SCRAM, sends a pulse, or starts and shuts down a tokamak.",
                "Haz clic en un módulo con la mano vacía para accionarlo. El Pulsador hace "
                    + "SCRAM al reactor o lo rearma, manda un pulso, o arranca y para un tokamak."),
            line("The Guarded Button keeps a SCRAM or a shutdown under a hinged cover: the "
                    + "first click lifts the cover, the second presses the button.",
                "El Pulsador con tapa guarda un SCRAM o una parada bajo una tapa con bisagra: "
                    + "el primer clic levanta la tapa y el segundo pulsa el botón."),
            line("A sneaking click lets the cover down, and it falls shut by itself five "
                    + "seconds after the last click.",
                "Un clic agachado baja la tapa, y se cierra sola cinco segundos después del "
                    + "último clic."),
            line("Levers switch the automatic SCRAM, the pressurizer heaters and spray, a "
                    + "tokamak's fuel, heating, start or shutdown, or a plain signal. The Key "
                    + "Switch turns a signal on and off.",
                "Las Palancas activan el SCRAM automático, los calentadores y el rociado del "
                    + "presionador, el combustible, el calentamiento, el arranque o la parada de "
                    + "un tokamak, o una señal. El Interruptor de llave enciende y apaga una señal."),
            line("Dials set the control rods' target, the automatic SCRAM threshold or a "
                    + "redstone level: click to turn one up, sneak-click to turn it down.",
                "Las Ruedas fijan el objetivo de las barras de control, el umbral del SCRAM "
                    + "automático o un nivel de redstone: clic para subir, clic agachado para bajar."),
            line("The Controller is an automatic operator: it holds reactor power or "
                    + "temperature through the rod target, primary pressure through the "
                    + "pressurizer, or a tokamak's fusion power.",
                "El Controlador es un operador automático: mantiene la potencia o la "
                    + "temperatura del reactor con el objetivo de barras, la presión del "
                    + "primario con el presionador o la potencia de fusión de un tokamak."),
            line("Its lamp is green while it drives. Click it to raise the setpoint and "
                    + "sneak-click to lower it; its setup switches it to standby.",
                "Su piloto está verde mientras actúa. Haz clic para subir la consigna y clic "
                    + "agachado para bajarla; en su configuración se pasa a reserva."),
            line("Indicator Lamps light on SCRAM, running, no signal, an open relief valve or "
                    + "any alarm. Gauges show one reading on a dial.",
                "Los Pilotos se encienden con el SCRAM, en marcha, sin señal, con la válvula "
                    + "de alivio abierta o con cualquier alarma. Los Medidores muestran una "
                    + "lectura en una esfera.")),
        List.of("push_button_module", "guarded_button_module", "lever_module", "key_switch_module",
            "dial_module", "controller_module", "lamp_module", "gauge_module",
            "reactor_control_panel", "control_table", "wall_control_panel"));

    /**
     * Twelve steps, the most of any scene. A bar graph of twenty lights gives 5 percent per light,
     * so the amber band of 15 percent under the alarm level spans three lights. Trend recorders
     * keep 48 samples, which covers 48 seconds at one per second, four minutes at one per 5
     * seconds and sixteen minutes at one per 20 seconds. An LED display of up to eight modules is
     * set up by its leftmost module. The Spanish button names RECON., SIL., PRUEBA and REARME
     * stand for the English ACK, SIL, TEST and RESET.
     */
    public static final Scene CONTROL_INSTRUMENTS = new Scene("control_room_instruments",
        "control_room",
        line("Instruments and Screens", "Instrumentos y pantallas"),
        List.of(
            line("LED Displays show a reading in digits with its unit. In a row they join into "
                    + "one wider display of up to eight modules, set up by the leftmost: the "
                    + "wider, the more digits, with a label on top.",
                "Los Displays LED muestran una lectura en cifras con su unidad. En fila se "
                    + "unen en un display más ancho de hasta ocho módulos, que configura el de "
                    + "la izquierda: cuanto más ancho, más cifras, con una etiqueta encima."),
            line("Too big a value reads OL; a reading the machine does not have reads dashes.",
                "Un valor demasiado grande se lee OL; una lectura que la máquina no tiene se "
                    + "lee con guiones."),
            line("Bar Graphs show a reading as a column of twenty lights: green, amber in the "
                    + "15%% under the alarm level and red from it. The alarm level is set in the "
                    + "module's screen.",
                "Las Barras gráficas muestran una lectura como una columna de veinte luces: "
                    + "verde, ámbar en el 15%% bajo el nivel de alarma y roja desde él. El nivel "
                    + "de alarma se fija en la pantalla del módulo."),
            line("Trend Recorders draw a reading over their last 48 samples, one every 1, 5 or "
                    + "20 seconds.",
                "Los Registradores de tendencia dibujan una lectura en sus últimas 48 "
                    + "muestras, una cada 1, 5 o 20 segundos."),
            line("The Core Map shows a fission core from above, north at the top: fuel green "
                    + "to red as it burns, control channels filling blue as their rods go in. "
                    + "Four in one block make one big map.",
                "El Mapa del núcleo muestra un núcleo de fisión desde arriba, con el norte "
                    + "arriba: el combustible de verde a rojo al quemarse y los canales "
                    + "llenándose de azul al entrar sus barras. Cuatro en un bloque hacen un "
                    + "mapa grande."),
            line("The Plasma Section is a cut through a tokamak: its plasma glows with the "
                    + "temperature, swells with the density and shakes as it grows unstable. "
                    + "Four in one block make one big screen too.",
                "La Sección del plasma es un corte de un tokamak: el plasma brilla con la "
                    + "temperatura, crece con la densidad y tiembla al volverse inestable. "
                    + "Cuatro en un bloque forman también una pantalla grande."),
            line("Annunciator Panels hang on the wall, six alarm windows each, and side by "
                    + "side make one board. Link a window with the linker, or the plate for "
                    + "all six; wrench it to set its alarm, threshold, severity and label.",
                "Los Paneles anunciadores cuelgan de la pared, con seis ventanas cada uno, y "
                    + "juntos forman un tablero. Enlaza una ventana con el enlazador, o la "
                    + "placa para las seis; con la llave eliges su alarma, umbral, severidad "
                    + "y etiqueta."),
            line("A tripped window flashes and the horn sounds until ACK; it stays lit while "
                    + "the alarm lasts, flashes slowly once clear and goes dark on RESET. "
                    + "Alarms are red, warnings amber; the board rings the first to trip.",
                "Una ventana que salta parpadea y suena la bocina hasta RECON.; sigue "
                    + "encendida mientras dura, parpadea despacio al despejarse y se apaga al "
                    + "rearmar. Alarmas en rojo, avisos en ámbar; la primera en saltar queda "
                    + "rodeada."),
            line("The board's buttons sit at the right of its bottom strip: TEST lights every "
                    + "lamp, SIL quiets the horn, then ACK and RESET. Redstone presses them: "
                    + "left ACK, right RESET, above SIL, below TEST. A waiting alarm powers the wall.",
                "Los botones están a la derecha de la franja inferior: PRUEBA enciende las "
                    + "lámparas, SIL. calla la bocina, luego RECON. y REARME. La redstone los "
                    + "pulsa: izquierda RECON., derecha REARME, arriba SIL., abajo PRUEBA."),
            line("Chart Recorders draw up to three readings on paper. Feed them paper by hand "
                    + "or with a hopper, and wrench them to choose the pens and the speed.",
                "Los Registradores gráficos dibujan hasta tres lecturas en papel. Dales papel "
                    + "a mano o con una tolva, y usa la llave para elegir las plumas y la velocidad."),
            line("Sneak-click one with an empty hand to tear the chart off as a Chart Roll, to "
                    + "read anywhere. A comparator reads the paper left.",
                "Agachado y con la mano vacía, arranca la gráfica como un Rollo de gráfica "
                    + "para leerla donde quieras. Un comparador lee el papel que queda."),
            line("Nuclear Alarms ring and power every side once their reading passes the "
                    + "threshold. Pick the reading on the top face and the threshold on the sides.",
                "Las Alarmas nucleares suenan y dan señal por todos sus lados cuando su "
                    + "lectura pasa el umbral. Elige la lectura en la cara superior y el umbral "
                    + "en los laterales.")),
        List.of("led_display_module", "bar_graph_module", "trend_recorder_module",
            "core_map_module", "plasma_section_module", "annunciator_panel", "chart_recorder",
            "chart_roll", "nuclear_alarm", "control_monitor"));

    /**
     * Six steps on getting module states out as redstone. A signal can leave directly from the
     * bottom and back of the host block, travel on a Create Redstone Link frequency chosen by two
     * items, or travel on an Advanced Redstone Link code of four letters or digits. A reading maps
     * to redstone from 0 to 15, sixteen levels in all. The fifth and sixth steps describe rods
     * driven by pistons: Insert or Withdraw ports stay lit until the rods reach their target, and
     * SCRAM mode drives every rod in. CONTROL_SERVO's last step offers the servo gearbox in place
     * of that clutch and gearshift wiring.
     */
    public static final Scene CONTROL_SIGNALS = new Scene("control_room_signals",
        "control_room",
        line("Signals Out of the Room", "Señales fuera de la sala"),
        List.of(
            line("Any module can put its state out as redstone, chosen in its setup: a lever "
                    + "or a lamp on or off, a button's pulse, a dial's level or a reading from "
                    + "0 to 15.",
                "Cualquier módulo puede sacar su estado como redstone, elegido en su "
                    + "configuración: una palanca o un piloto, el pulso de un pulsador, el nivel "
                    + "de una rueda o una lectura de 0 a 15."),
            line("Below the desk: out of the bottom and the back of the block it sits in.",
                "Bajo el pupitre: sale por debajo y por detrás del bloque en el que está."),
            line("On a Create Redstone Link frequency: pick its two items in the setup, and "
                    + "every receiver on that frequency within range puts the signal out.",
                "En una frecuencia de Enlace de redstone de Create: elige sus dos objetos en la "
                    + "configuración, y cada receptor en esa frecuencia y a su alcance da la señal."),
            line("Or on an Advanced Redstone Link code: four letters or digits instead of two "
                    + "items. Click the link to type its code; sneak-click it to switch between "
                    + "sending and receiving.",
                "O en un código de Enlace de redstone avanzado: cuatro letras o cifras en lugar "
                    + "de dos objetos. Haz clic en el enlace para escribir su código; agachado, "
                    + "cambia entre emitir y recibir."),
            line("Control rods only move with pistons. Reactor Redstone Ports set to Insert "
                    + "rods or Withdraw rods light up until the rods reach the dialled target: "
                    + "wire them to the clutch and gearshift of the rod pistons.",
                "Las barras de control solo se mueven con pistones. Los Puertos de redstone del "
                    + "reactor en Insertar barras o Extraer barras se encienden hasta que llegan "
                    + "al objetivo: conéctalos al embrague y la caja de cambios de los pistones."),
            line("A port in SCRAM mode lights when SCRAM is pressed or the automatic SCRAM "
                    + "trips: wire it to drive every rod in, whatever else the room is doing.",
                "Un puerto en modo SCRAM se enciende al pulsar SCRAM o al saltar el SCRAM "
                    + "automático: conéctalo para meter todas las barras, haga lo que haga el "
                    + "resto de la sala.")),
        List.of("advanced_redstone_link", "reactor_redstone_port", "reactor_control_panel",
            "wall_control_panel"));

    /**
     * Both strings are servo_gearbox, not control_room, even though its last step ties it to a
     * Control Desk dial. The fourth step's worked figure follows the rule it states: 8 of 15 of a
     * 3-block stroke is 8 x 3 / 15 = 1.6, which rounds to 2 whole blocks. The Spanish writes 1,6
     * with a decimal comma. If the example's numbers change, the arithmetic has to be redone in
     * both strings. The comparator uses the same 0 to 15 scale, so an actuator standing at 2 of 3
     * blocks would read 10.
     */
    public static final Scene CONTROL_SERVO = new Scene("servo_gearbox",
        "servo_gearbox",
        line("The Servo Gearbox", "La caja servo"),
        List.of(
            line("The Servo Gearbox puts a Mechanical Piston or a Rope Pulley where a "
                    + "redstone signal says. Either end of its shaft takes the rotation; the "
                    + "other end drives.",
                "La Caja servo pone un Pistón mecánico o una Polea de cuerda donde dice una "
                    + "señal de redstone. Cualquier extremo de su eje toma el giro; el otro "
                    + "mueve."),
            line("It finds the actuator through shafts, gearboxes and cogs, and moves it a "
                    + "share of its stroke: no signal keeps it in, a full signal runs it all the way.",
                "Encuentra el actuador a través de ejes, cajas de engranajes y ruedas dentadas, "
                    + "y lo mueve una parte de su carrera: sin señal queda recogido, con señal "
                    + "máxima llega hasta el final."),
            line("Scroll the top or bottom to set the stroke in blocks. It is cut to how far "
                    + "the actuator reaches: a piston's poles, a pulley's rope.",
                "Rueda arriba o abajo para fijar la carrera en bloques. Se limita a lo que "
                    + "llega el actuador: los postes de un pistón, la cuerda de una polea."),
            line("A weaker signal, a shorter move: 8 of 15 of a 3-block stroke is 1.6, so 2 "
                    + "blocks. It always stops on a whole block.",
                "Menos señal, menos recorrido: 8 de 15 de una carrera de 3 bloques son 1,6, así "
                    + "que 2 bloques. Siempre se para en un bloque entero."),
            line("Scroll the other two sides to choose whether a stronger signal extends or "
                    + "retracts.",
                "Rueda en los otros dos lados para elegir si más señal extiende o recoge."),
            line("It stops the actuator exactly on the block and lets it set its blocks down. "
                    + "Every actuator turned at the same speed moves alike; if something blocks "
                    + "the way, it waits and tries again.",
                "Detiene el actuador justo en el bloque y lo deja asentar sus bloques. Todos "
                    + "los actuadores que giran a la misma velocidad se mueven igual; si algo "
                    + "bloquea el paso, espera y lo vuelve a intentar."),
            line("A comparator reads where the actuator stands, on the same scale as the signal.",
                "Un comparador lee dónde está el actuador, en la misma escala que la señal."),
            line("Send it the redstone of a Control Desk dial set to Control rod target, and "
                    + "the rods follow the desk without clutch or gearshift.",
                "Mándale la redstone de una rueda de un Pupitre de control en Objetivo de las "
                    + "barras, y las barras siguen al pupitre sin embrague ni cambio de marcha.")),
        List.of("servo_gearbox"));

    /**
     * Five steps describing a three-part engine built in a line: the controller, the exchanger
     * segments and the nozzle, the same three item names listed in that order. The propellant rule
     * is ordinal: hydrogen, being lightest, pushes hardest, then deuterium, then water, while
     * water heats the nozzle most. Like the annihilation generator's, the throttle is set by a
     * redstone signal. Create Aeronautics appears here only in the text. The fifth step says an
     * overheated nozzle bursts and spills the primary's activity, so this scene also depends on
     * the pressurized reactor loop.
     */
    public static final Scene THERMAL_ENGINE = new Scene("nuclear_thermal_engine",
        "nuclear_thermal_engine",
        line("Nuclear Thermal Engine", "Motor térmico nuclear"),
        List.of(
            line("A rocket for Create Aeronautics ships, heated by a reactor. Build it in a line: "
                    + "the controller, heat exchanger segments along the engine, and a nozzle facing "
                    + "the way the exhaust leaves.",
                "Un cohete para naves de Create Aeronautics calentado por un reactor. Constrúyelo "
                    + "en línea: el controlador, segmentos de intercambiador a lo largo del motor y "
                    + "una tobera mirando hacia donde sale el escape."),
            line("Pipe hot primary coolant from a pressurized reactor and a propellant into the "
                    + "controller, and take the cooled primary back from it.",
                "Mete por tubería en el controlador refrigerante primario caliente de un reactor "
                    + "de agua a presión y un propelente, y saca de él el primario ya frío."),
            line("Water, deuterium or hydrogen: the lighter the gas, the harder it pushes. "
                    + "Each segment passes more propellant.",
                "Agua, deuterio o hidrógeno: cuanto más ligero el gas, más empuja. Cada segmento "
                    + "deja pasar más propelente."),
            line("A redstone signal sets the throttle. Aboard a ship it pushes the ship opposite "
                    + "to its nozzle.",
                "Una señal de redstone fija el acelerador. En una nave la empuja en sentido "
                    + "contrario a su tobera."),
            line("The nozzle heats with the flow, water most of all. Run too hot it wears and "
                    + "bursts, spilling the primary's activity; its exhaust leaves a trace of it "
                    + "where the jet lands.",
                "La tobera se calienta con el caudal, sobre todo con agua. Demasiado caliente se "
                    + "desgasta y revienta, esparciendo la actividad del primario; su escape deja "
                    + "un rastro allí donde cae el chorro.")),
        List.of("nuclear_thermal_engine", "thermal_engine_exchanger",
            "thermal_rocket_nozzle"));

    /**
     * Five steps and three item names: the chamber controller, the coils and the nozzle. The third
     * step gives the trade-off for the number of coils: more coils turn more of the annihilation
     * into thrust, what they miss heats them, and too few at full throttle wear through. The
     * loss-of-power outcome matches the traps in ANTIMATTER_CONTAINMENT, a quench alarm followed
     * by annihilation where the engine stands. Feeding by conduit or by a vial in the port matches
     * the generator and injector scenes.
     */
    public static final Scene ANTIMATTER_ENGINE = new Scene("antimatter_engine",
        "antimatter_engine",
        line("Antimatter Engine", "Motor de antimateria"),
        List.of(
            line("The strongest engine there is. The controller is an annihilation chamber; "
                    + "behind it, magnetic coils and a magnetic nozzle.",
                "El motor más potente que existe. El controlador es una cámara de aniquilación; "
                    + "detrás, bobinas magnéticas y una tobera magnética."),
            line("Feed it antimatter with a conduit or a vial in its port, and Forge Energy for "
                    + "the coils' field.",
                "Aliméntalo con antimateria por un conducto o con un vial en su puerto, y con "
                    + "Forge Energy para el campo de las bobinas."),
            line("More coils turn more of the annihilation into thrust. What they miss heats "
                    + "them, and too few at full throttle wear through.",
                "Cuantas más bobinas, más aniquilación se convierte en empuje. Lo que se escapa "
                    + "las calienta, y pocas a fondo se desgastan."),
            line("The gamma rays they miss stream out behind the nozzle: keep out of the jet.",
                "Los rayos gamma que se escapan salen detrás de la tobera: no te pongas en el chorro."),
            line("Without energy the field fails: a quench alarm sounds, and the chamber's "
                    + "antimatter annihilates where the engine is.",
                "Sin energía el campo cae: suena una alarma de quench y la antimateria de la "
                    + "cámara se aniquila donde está el motor.")),
        List.of("antimatter_engine", "magnetic_coil",
            "magnetic_nozzle"));

    /**
     * All 31 Scene constants declared above appear here exactly once, in an order of their own:
     * LAUNCH_BASE comes before MISSILE although it is declared after HOLO_TABLE. Static fields
     * initialize in textual order, so every scene must be declared above this line. A scene
     * declared below would still be null here, and List.of rejects null elements with a
     * NullPointerException that would fail class initialization. The list cannot be modified, so
     * adding a scene means declaring it above and also naming it here.
     */
    public static final List<Scene> SCENES = List.of(
        SIRENS, BLAST_DOOR, SHELTER, BOMBS, THERMONUCLEAR,
        LAUNCH_BASE, MISSILE, SILO_LAUNCH, RADAR, HOLO_TABLE,
        INTERCEPTOR_BATTERY, INTERCEPTOR_SILO, GROUND_STATION, SATELLITE_LAUNCH,
        FUEL_CYCLE, ACID_LEACHING, IRRADIATION,
        ACCELERATOR_LINAC, ACCELERATOR_SYNCHROTRON,
        ANTIMATTER_CONTAINMENT, ANTIMATTER_GENERATOR, ANTIPROTON_INJECTOR,
        ISOTOPES, MAINTENANCE,
        CONTROL_ROOM, CONTROL_MODULES, CONTROL_INSTRUMENTS, CONTROL_SIGNALS, CONTROL_SERVO,
        THERMAL_ENGINE, ANTIMATTER_ENGINE
    );

    /**
     * Private and empty, so no instance can be made. With the class final as well, every member is
     * reached through the class itself as a static constant.
     */
    private GuidePonderText() {
    }

    /**
     * Shorthand used by every scene title, every step and both tag texts. English is always the
     * first argument and Spanish the second. Swapping them at a call would put each text under the
     * other language without any error, since both are plain Strings.
     */
    private static Line line(String en, String es) {
        // Builds a new Line on each call. The Line type is imported from PlantPonderText, so this
        // class and that one share the same pair shape for their text.
        return new Line(en, es);
    }
}
