/*
 * Holds all the text of the nuclear power plant's ponder scenes as constants built when the class
 * loads. A Line pairs an English and a Spanish sentence. A Scene bundles an id, a schematic, a
 * title, ordered steps and the items it is shown for, and SCENES lists the seven scenes in order.
 * A running scene gets a Script from script() and takes one English step per next() call. The lang
 * keys come from headerKey and textKey, where step n matches lines.get(n - 1). tagComponents
 * merges the scenes' item lists into one list for the ponder tag.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * English and Spanish text of the nuclear power plant's ponder scenes. The same declarations feed
 * the scene scripts at run time and the lang files at datagen, so the two cannot drift apart.
 */
public final class PlantPonderText {

    /** One step of text: the English first, the Spanish second. */
    public record Line(String english, String spanish) {
    }

    /**
     * One scene: its id, the schematic it is built on, its title, its steps in order, and the bare
     * item ids (or namespaced ids of other mods) it is shown for.
     */
    public record Scene(String id, String schematic, Line title, List<Line> lines, List<String> components) {
        /**
         * Both lists are replaced with unmodifiable copies, so later changes to the caller's lists
         * never reach the scene; List.copyOf throws NullPointerException on a null list or a null
         * element.
         */
        public Scene {
            // Steps keep their given order, which is the order Script hands them out and the order
            // textKey numbers them in.
            lines = List.copyOf(lines);
            components = List.copyOf(components);
        }

        /**
         * Lang key of the title, built from the id rather than the schematic: for OVERVIEW it is
         * create_nuclearindustry.ponder.plant_overview.header.
         */
        public String headerKey() {
            return "create_nuclearindustry.ponder." + id + ".header";
        }

        /** Lang key of step n, counted from 1. */
        public String textKey(int n) {
            // n is not checked against the step count: textKey(1) for OVERVIEW gives
            // create_nuclearindustry.ponder.plant_overview.text_1, which matches lines.get(0), and
            // textKey(14) still builds a key although that scene has 13 steps. Adding, removing or
            // moving a Line shifts the keys of every later step.
            return "create_nuclearindustry.ponder." + id + ".text_" + n;
        }

        /** A fresh reader over the steps, for one run of the scene. */
        public Script script() {
            // Each call starts a new iterator at the first step, so two runs never share a
            // position, and the unmodifiable list cannot change under it.
            return new Script(lines.iterator(), id);
        }
    }

    /**
     * Hands out the English text of a scene's steps in order. Asking for more steps than the scene
     * has throws, so a scene and its text cannot get out of step unnoticed.
     */
    public static final class Script {
        /**
         * The position in the scene's steps; each next() moves it forward one step and it never
         * rewinds.
         */
        private final Iterator<Line> lines;
        /**
         * Used only to name the scene in the exception message.
         */
        private final String id;

        private Script(Iterator<Line> lines, String id) {
            this.lines = lines;
            this.id = id;
        }

        /**
         * Gives only the English half; the Spanish text is never read through a Script.
         */
        public String next() {
            // Running past the end throws rather than returning empty text: a fourteenth call on
            // an OVERVIEW script throws NoSuchElementException naming plant_overview. Stopping
            // before the last step is not detected.
            if (!lines.hasNext()) {
                throw new NoSuchElementException("The ponder scene " + id + " has no more text");
            }
            // lines.next() both returns the step and advances, so each call uses up exactly one
            // Line.
            return lines.next().english();
        }
    }

    /**
     * The ponder tag's title; AllNuclearPonderScenes reads only its English half.
     */
    public static final Line TAG_TITLE = line("Nuclear Power Plant", "Central nuclear");
    /**
     * The ponder tag's description, also read in English only by AllNuclearPonderScenes.
     */
    public static final Line TAG_DESCRIPTION = line(
        "How a pressurized water reactor plant makes power, stays under control and deals with its waste",
        "C\u00f3mo una central de agua a presi\u00f3n produce energ\u00eda, se mantiene bajo control y trata sus residuos");

    /**
     * Thirteen steps, so its keys run from text_1 to text_13; here the id and the schematic share
     * one name, and the scene is shown for the four items listed at its end.
     */
    public static final Scene OVERVIEW = new Scene("plant_overview", "plant_overview",
        line("The Nuclear Power Plant", "La central nuclear"),
        List.of(
            line("A nuclear power plant turns the heat of fission into rotation. This one is a pressurized water reactor.",
                "Una central nuclear convierte el calor de la fisi\u00f3n en rotaci\u00f3n. Esta es un reactor de agua a presi\u00f3n."),
            line("The reactor sits inside a sealed containment building. Let's lift its walls off.",
                "El reactor est\u00e1 dentro de un edificio de contenci\u00f3n sellado. Quitemos sus paredes."),
            line("Pumps drive the primary coolant out of the reactor through the hot leg...",
                "Las bombas sacan el refrigerante primario del reactor por la rama caliente..."),
            line("...and back through the cold leg. The pressurizer on top keeps the loop from boiling.",
                "...y lo devuelven por la rama fr\u00eda. El presionador de encima evita que el circuito hierva."),
            line("Containment penetrations carry pipes through the wall without breaking the seal.",
                "Las penetraciones de contenci\u00f3n llevan las tuber\u00edas a trav\u00e9s del muro sin romper el sellado."),
            line("The steam generator boils clean water with the primary's heat, and the steam runs to the turbine.",
                "El generador de vapor hierve agua limpia con el calor del primario, y el vapor va a la turbina."),
            line("The turbine turns the steam into rotation on its output shaft.",
                "La turbina convierte el vapor en rotaci\u00f3n en su eje de salida."),
            line("Spent steam leaves through the exhaust port and goes to the cooling tower.",
                "El vapor gastado sale por el puerto de escape y va a la torre de refrigeraci\u00f3n."),
            line("The tower condenses it back into water, which is pumped back to the steam generator.",
                "La torre lo condensa de nuevo en agua, que se bombea de vuelta al generador de vapor."),
            line("The whole plant is run and watched from the control room.",
                "Toda la central se maneja y vigila desde la sala de control."),
            line("Spent fuel goes to the pool racks to cool down...",
                "El combustible gastado va a los bastidores de la piscina para enfriarse..."),
            line("...and later into dry casks.",
                "...y despu\u00e9s a contenedores en seco."),
            line("With the reactor running, the cooling tower gets rid of the heat the turbine cannot use. Each part of the plant has its own scene.",
                "Con el reactor en marcha, la torre de refrigeraci\u00f3n se deshace del calor que la turbina no puede aprovechar. Cada parte de la central tiene su propia escena.")),
        List.of("reactor_controller", "reactor_casing", "containment_concrete", "containment_penetration"));

    /**
     * The id is plant_heat_loop but the schematic is plant_heat, so neither name can be derived
     * from the other; it has 13 steps and seven pressurizer and steam-generator items.
     */
    public static final Scene HEAT_LOOP = new Scene("plant_heat_loop", "plant_heat",
        line("The Primary Loop", "El circuito primario"),
        List.of(
            line("The reactor heats the primary coolant that flows through its core.",
                "El reactor calienta el refrigerante primario que pasa por su n\u00facleo."),
            line("The pressurizer on the reactor's lid holds the loop at high pressure, so the coolant stays liquid far above boiling.",
                "El presionador sobre la tapa del reactor mantiene el circuito a alta presi\u00f3n, as\u00ed el refrigerante sigue l\u00edquido muy por encima de la ebullici\u00f3n."),
            line("Its heater port raises the pressure when it drops. The wrench sets it to manual, where it heats only while powered by redstone.",
                "Su puerto calefactor sube la presi\u00f3n cuando baja. La llave inglesa lo pasa a manual, y entonces solo calienta con se\u00f1al de redstone."),
            line("If the pressure climbs too high, the relief valve lifts and lets some of it out.",
                "Si la presi\u00f3n sube demasiado, la v\u00e1lvula de alivio se abre y deja escapar parte."),
            line("Hot coolant leaves through one fluid port and returns cold through another.",
                "El refrigerante caliente sale por un puerto de fluidos y vuelve fr\u00edo por otro."),
            line("The steam generator is built around a bundle of tubes...",
                "El generador de vapor se construye alrededor de un haz de tubos..."),
            line("...inside a casing shell with a controller.",
                "...dentro de una carcasa con un controlador."),
            line("Primary coolant runs through the tubes, in at one port and out at the other.",
                "El refrigerante primario pasa por los tubos, entrando por un puerto y saliendo por el otro."),
            line("A pump on the hot leg carries the coolant from the reactor to the generator.",
                "Una bomba en la rama caliente lleva el refrigerante del reactor al generador."),
            line("Another on the cold leg brings it back to the reactor.",
                "Otra en la rama fr\u00eda lo devuelve al reactor."),
            line("Feed water goes into the generator's shell and boils there into steam.",
                "El agua de alimentaci\u00f3n entra en la carcasa del generador y all\u00ed hierve en vapor."),
            line("If a pump stops, the loop heats up and the relief valve lifts. Once the pump runs again, the pressure falls and the valve closes.",
                "Si una bomba se para, el circuito se calienta y la v\u00e1lvula de alivio se abre. En cuanto la bomba vuelve a girar, la presi\u00f3n baja y la v\u00e1lvula se cierra."),
            line("A broken pipe spills the primary coolant, and part of it flashes to steam. Mend it quickly, before the loop runs dry.",
                "Una tuber\u00eda rota derrama el refrigerante primario, y parte de \u00e9l se vaporiza de golpe. Rep\u00e1rala r\u00e1pido, antes de que el circuito se quede seco.")),
        List.of("pressurizer", "pressurizer_heater_port", "relief_valve", "steam_generator_controller",
            "steam_generator_casing", "steam_generator_tube_bundle", "steam_generator_port"));

    /**
     * Ten steps shown for nine turbine and cooling-tower parts; the same items also list the
     * turbine and cooling_tower machine scenes registered in AllNuclearPonderScenes.
     */
    public static final Scene GENERATION = new Scene("plant_generation", "plant_generation",
        line("Making Power", "Producir energ\u00eda"),
        List.of(
            line("The steam generator makes steam from the reactor's heat.",
                "El generador de vapor produce vapor con el calor del reactor."),
            line("A pump sends the steam along the steam line.",
                "Una bomba env\u00eda el vapor por la l\u00ednea de vapor."),
            line("The steam enters the turbine through its fluid port and spins the rotor, and the turbine output turns its shaft. Attach it to whatever needs rotation.",
                "El vapor entra en la turbina por su puerto de fluidos y hace girar el rotor, y la salida de la turbina hace girar su eje. Con\u00e9ctalo a lo que necesite rotaci\u00f3n."),
            line("Spent steam leaves through the exhaust port.",
                "El vapor gastado sale por el puerto de escape."),
            line("A pump feeds the exhaust steam into the cooling tower.",
                "Una bomba lleva el vapor de escape a la torre de refrigeraci\u00f3n."),
            line("The tower's fans condense it back into water.",
                "Los ventiladores de la torre lo condensan de nuevo en agua."),
            line("The cooled water leaves through the tower's output port...",
                "El agua enfriada sale por el puerto de salida de la torre..."),
            line("...and the feed pump sends it back to the steam generator.",
                "...y la bomba de alimentaci\u00f3n la devuelve al generador de vapor."),
            line("There it boils into steam again and sets off along the steam line once more.",
                "All\u00ed vuelve a hervir en vapor y sale otra vez por la l\u00ednea de vapor."),
            line("It is the same water each time around: the secondary loop is closed.",
                "Es siempre la misma agua: el circuito secundario est\u00e1 cerrado.")),
        List.of("turbine_output", "turbine_casing", "turbine_rotor", "turbine_fluid_port", "turbine_exhaust_port",
            "cooling_tower_controller", "cooling_tower_casing", "cooling_tower_fan", "cooling_tower_fluid_port"));

    /**
     * The longest scene at 16 steps, so its keys run up to text_16; control_rod,
     * reactor_redstone_port and containment_door also appear in machine scenes.
     */
    public static final Scene CONTROL_SAFETY = new Scene("plant_control_safety", "plant_control",
        line("Control and Safety", "Control y seguridad"),
        List.of(
            line("Link the control room to the reactor controller with the Control Room Linker.",
                "Enlaza la sala de control con el controlador del reactor usando el Enlazador de sala de control."),
            line("The control panel shows the reactor's temperature, power and fuel. Its SCRAM button shuts the reactor down at once.",
                "El panel de control muestra la temperatura, la potencia y el combustible del reactor. Su bot\u00f3n de SCRAM apaga el reactor al instante."),
            line("Control modules on the desks read and set individual values.",
                "Los m\u00f3dulos de control de las mesas leen y ajustan valores concretos."),
            line("Control rods only move with pistons. Redstone on the rod ports drives them.",
                "Las barras de control solo se mueven con pistones. La redstone de los puertos de barras las mueve."),
            line("Withdrawing the rods raises the reactor's power...",
                "Sacar las barras sube la potencia del reactor..."),
            line("...and inserting them lowers it again.",
                "...y meterlas la vuelve a bajar."),
            line("The annunciator panel lights and sounds an alarm when something goes wrong.",
                "El panel anunciador se enciende y hace sonar una alarma cuando algo va mal."),
            line("The chart recorder draws the reactor's values over time.",
                "El registrador gr\u00e1fico dibuja los valores del reactor a lo largo del tiempo."),
            line("The containment is concrete lined with steel, with a roof of its own.",
                "La contenci\u00f3n es de hormig\u00f3n revestido de acero, con su propio techo."),
            line("Pipes pass through it only at penetrations.",
                "Las tuber\u00edas solo la atraviesan por las penetraciones."),
            line("Any other opening, such as a window, leaves the containment unsealed.",
                "Cualquier otra abertura, como una ventana, deja la contenci\u00f3n sin sellar."),
            line("The containment monitor checks the shell and reports whether it is sealed.",
                "El monitor de contenci\u00f3n revisa la envoltura e informa de si est\u00e1 sellada."),
            line("A door lets you in; shut, it seals like the wall around it.",
                "Una puerta te deja entrar; cerrada, sella como el muro que la rodea."),
            line("The filtered vent relieves the pressure in the building through a filter.",
                "El venteo filtrado alivia la presi\u00f3n del edificio a trav\u00e9s de un filtro."),
            line("If the core melts, the corium burns down into the floor.",
                "Si el n\u00facleo se funde, el corio atraviesa el suelo."),
            line("A core catcher stops it and lets it solidify.",
                "Un recogedor de n\u00facleo lo detiene y deja que se solidifique.")),
        List.of("reactor_control_panel", "control_rod", "reactor_redstone_port", "containment_monitor",
            "containment_door", "filtered_vent", "core_catcher", "steel_liner"));

    /**
     * Fourteen steps over nine waste-handling items; bentonite and repository_inspector are also
     * components of the waste_storage machine scene.
     */
    public static final Scene WASTE = new Scene("plant_waste", "plant_waste",
        line("Spent Fuel and Waste", "Combustible gastado y residuos"),
        List.of(
            line("Spent fuel comes out of the reactor hot and highly radioactive.",
                "El combustible gastado sale del reactor caliente y muy radiactivo."),
            line("It goes into spent fuel racks at the bottom of a water pool.",
                "Va a los bastidores de combustible gastado en el fondo de una piscina de agua."),
            line("The water above it shields the radiation and takes its heat. Fresh spent fuel glows, and cools down over the days it spends in the rack.",
                "El agua de encima bloquea la radiaci\u00f3n y se lleva su calor. El combustible reci\u00e9n gastado brilla, y se enfr\u00eda durante los d\u00edas que pasa en el bastidor."),
            line("A pool cooler keeps the water from boiling off.",
                "Un enfriador de piscina evita que el agua se evapore."),
            line("Cooled fuel can move to a dry cask, which needs no water.",
                "El combustible ya enfriado puede pasar a un contenedor en seco, que no necesita agua."),
            line("Reprocessing breaks spent fuel into fragments and sorts out the waste.",
                "El reprocesado rompe el combustible gastado en fragmentos y separa los residuos."),
            line("Low-level waste is pressed into compacted drums.",
                "Los residuos de baja actividad se prensan en bidones compactados."),
            line("Radioactive waste is set in cement.",
                "Los residuos radiactivos se fijan en cemento."),
            line("High-level waste is melted into glass in a vitrification melter and poured into canisters.",
                "Los residuos de alta actividad se funden en vidrio en un horno de vitrificaci\u00f3n y se vierten en contenedores."),
            line("The canisters end up deep underground, in a geological repository.",
                "Los contenedores acaban a gran profundidad, en un almac\u00e9n geol\u00f3gico."),
            line("Solid host rock surrounds the repository.",
                "Roca firme rodea el almac\u00e9n."),
            line("Bentonite backfill seals the stored canisters.",
                "Un relleno de bentonita sella los contenedores almacenados."),
            line("Water reaching the canisters would carry radioactivity away, so keep it out.",
                "El agua que llegue a los contenedores arrastrar\u00eda radiactividad, as\u00ed que mantenla fuera."),
            line("The Repository Inspector checks it all: depth, host rock, backfill and any water nearby, and how many waste packages count as stored.",
                "El Inspector de repositorio lo comprueba todo: la profundidad, la roca, el relleno y el agua cercana, y cu\u00e1ntos bultos de residuos cuentan como almacenados.")),
        List.of("spent_fuel_rack", "pool_cooler", "dry_cask", "compacted_waste_drum", "cemented_waste_drum",
            "vitrification_melter", "vitrified_waste_canister", "bentonite", "repository_inspector"));

    /**
     * Seven steps on the plant_shutdown schematic, which LOSS_OF_COOLING also builds on;
     * reactor_fluid_port is also listed for the reactor_controller machine scene.
     */
    public static final Scene SAFE_SHUTDOWN = new Scene("plant_safe_shutdown", "plant_shutdown",
        line("Safe Shutdown", "Parada segura"),
        List.of(
            line("After a SCRAM the reactor still makes heat from the decay of its fission products.",
                "Tras un SCRAM el reactor sigue produciendo calor por la desintegraci\u00f3n de sus productos de fisi\u00f3n."),
            line("The control rods stop the chain reaction only while they are worth more than the fuel.",
                "Las barras de control detienen la reacci\u00f3n en cadena solo mientras valen m\u00e1s que el combustible."),
            line("For a lasting shutdown, dissolve borax in a tank of water, which makes boric acid, a strong neutron absorber.",
                "Para una parada duradera, disuelve b\u00f3rax en un tanque de agua, lo que produce \u00e1cido b\u00f3rico, un potente absorbente de neutrones."),
            line("Pump it into the reactor through an input port.",
                "B\u00f3mbealo al reactor por un puerto de entrada."),
            line("An output port bleeds the old coolant out to make room for it.",
                "Un puerto de salida purga el refrigerante viejo para hacerle sitio."),
            line("The bled coolant comes out as hot water, or as contaminated water if the fuel is damaged. The bleed always leaves enough to keep the core covered.",
                "El refrigerante purgado sale como agua caliente, o como agua contaminada si el combustible est\u00e1 da\u00f1ado. La purga siempre deja lo suficiente para cubrir el n\u00facleo."),
            line("Goggles on the controller show the boron in the core and how far below critical it is.",
                "Con las gafas sobre el controlador se ve el boro del n\u00facleo y cu\u00e1nto le falta para ser cr\u00edtico.")),
        List.of("reactor_fluid_port", "borax_salt"));

    /**
     * Shares the plant_shutdown schematic with SAFE_SHUTDOWN but has its own id, so its eight
     * steps get their own lang keys; it is shown only for recombiner.
     */
    public static final Scene LOSS_OF_COOLING = new Scene("plant_loss_of_cooling", "plant_shutdown",
        line("Loss of Cooling", "P\u00e9rdida de refrigeraci\u00f3n"),
        List.of(
            line("The reactor needs its feed water even when it is shut down. If the feed pump stops, nothing takes the heat away any more.",
                "El reactor necesita su agua de alimentaci\u00f3n incluso cuando est\u00e1 parado. Si la bomba de alimentaci\u00f3n se para, ya nada se lleva el calor."),
            line("The water boils off, and the core uncovers and heats up.",
                "El agua se evapora, y el n\u00facleo queda al descubierto y se calienta."),
            line("Hot fuel cladding reacts with steam and makes hydrogen.",
                "El revestimiento caliente reacciona con el vapor y produce hidr\u00f3geno."),
            line("The hydrogen collects in the building around the reactor.",
                "El hidr\u00f3geno se acumula en el edificio que rodea el reactor."),
            line("Enough of it explodes and blows the roof off.",
                "Si hay suficiente, explota y arranca el techo."),
            line("Recombiners in the building burn the hydrogen off slowly and safely.",
                "Los recombinadores del edificio queman el hidr\u00f3geno poco a poco y sin peligro."),
            line("Bleeding the steam out through an output port leaves the hot cladding less steam to react with, so it makes less hydrogen.",
                "Purgar el vapor por un puerto de salida deja al revestimiento caliente menos vapor con el que reaccionar, as\u00ed que produce menos hidr\u00f3geno."),
            line("Above all, keep the feed pump turning: a cooled core makes no hydrogen.",
                "Sobre todo, mant\u00e9n girando la bomba de alimentaci\u00f3n: un n\u00facleo refrigerado no produce hidr\u00f3geno.")),
        List.of("recombiner"));

    /**
     * Fixes the scene order used by tagComponents; a Scene constant left out of this list adds
     * nothing to the tag, even if AllNuclearPonderScenes registers it.
     */
    public static final List<Scene> SCENES = List.of(
        OVERVIEW, HEAT_LOOP, GENERATION, CONTROL_SAFETY, WASTE, SAFE_SHUTDOWN, LOSS_OF_COOLING);

    /**
     * Holds constants only, so it is never instantiated.
     */
    private PlantPonderText() {
    }

    /** Every item the plant scenes are shown for, once each, in scene order. */
    public static List<String> tagComponents() {
        // LinkedHashSet keeps the first place an item appears and drops later repeats, so an item
        // listed in two scenes comes back once, at its first scene's position. With the scenes as
        // declared nothing repeats, and the result has 4 + 7 + 9 + 8 + 9 + 2 + 1 = 40 items.
        Set<String> components = new LinkedHashSet<>();
        for (Scene scene : SCENES) {
            components.addAll(scene.components());
        }
        // Each call builds a new unmodifiable list, so callers cannot change it or affect one
        // another.
        return List.copyOf(components);
    }

    /**
     * Shorthand for the declarations above; the English argument always comes first, matching
     * Line's field order.
     */
    private static Line line(String en, String es) {
        return new Line(en, es);
    }
}
