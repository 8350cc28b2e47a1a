/*
 * Generates the reactor area's data: English and Spanish translation entries for reactor messages,
 * panels, ports, the steam generator, cooling tower, turbine and sound subtitles, plus the
 * viewport block's model, item, tag, recipes and radiation data map. Each overridden hook handles
 * one kind of output and reads no state from the others. The shared pieces are the single
 * INSTANCE, the viewport block held by ReactorVisualsRegistry, and the LangEntries sink that every
 * lang helper writes into. lang() fans out to static helpers in a fixed sequence, and
 * reactorGoggles in turn calls reactorPanel, so the panel keys are only produced through that
 * chain.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.ReactorVisualsRecipes;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;

/** Data generation for the reactor viewport block and the reactor, plant and sound lang entries. */
final class ReactorVisualsDataGen extends AreaDataGen {

    /**
     * The private constructor makes this the only instance, so every hook call goes through this
     * one object.
     */
    static final ReactorVisualsDataGen INSTANCE = new ReactorVisualsDataGen();

    /** Radiation transmission factor of the reactor viewport. */
    static final float VIEWPORT_TRANSMISSION = 0.3f;

    /**
     * Nothing to initialise: every hook either works on its arguments or writes through static
     * helpers.
     */
    private ReactorVisualsDataGen() {}

    @Override
    void lang() {
        // LangEntries.block is given only the path "reactor_viewport", while every add call below
        // passes a complete key, so LangEntries supplies the block-name prefix itself. Each call
        // pairs one key with its English text, then its Spanish text, in that argument order.
        LangEntries.block("reactor_viewport", "Reactor Viewport", "Mirilla del reactor");
        // Keys are built by plain concatenation, so "reactor_hum" becomes
        // "subtitle.create_nuclearindustry.reactor_hum". A misspelled suffix compiles fine and
        // only shows up as an untranslated subtitle at runtime.
        String s = "subtitle.create_nuclearindustry.";
        LangEntries.add(s + "reactor_hum", "Reactor hums", "Zumba el reactor");
        LangEntries.add(s + "reactor_scram", "Control rods drop", "Caen las barras de control");
        LangEntries.add(s + "reactor_klaxon", "Reactor klaxon sounds", "Suena la bocina del reactor");
        LangEntries.add(s + "reactor_overtemp_alarm", "Over-temperature alarm", "Alarma de sobretemperatura");
        LangEntries.add(s + "steam_hiss", "Steam hisses", "Silba el vapor");
        LangEntries.add(s + "coolant_bubbling", "Coolant bubbles", "Burbujea el refrigerante");
        LangEntries.add(s + "relief_valve_lift", "Relief valve lifts", "Salta la válvula de alivio");
        LangEntries.add(s + "centrifuge_whine", "Centrifuge whines", "Silba la centrifugadora");
        LangEntries.add(s + "electrolyzer_buzz", "Electrolyzer buzzes", "Zumba el electrolizador");
        LangEntries.add(s + "melter_roar", "Melter roars", "Ruge el fundidor");
        LangEntries.add(s + "rtg_hum", "Radioisotope generator hums", "Zumba el generador de radioisótopos");
        // Each helper writes a separate key family. Splitting them does not change what is
        // generated; it only keeps this method short.
        reactorMessages();
        reactorValidation();
        reactorGoggles();
        reactorPorts();
        plantMessages();
    }

    /**
     * Covers four prefixes in turn: chat messages, status labels, state labels and display-board
     * lines.
     */
    private static void reactorMessages() {
        String m = "create_nuclearindustry.reactor.message.";
        // A key with no %s takes no arguments. Where a key has %s, the Spanish text must keep the
        // same number and order of placeholders as the English, or arguments land in the wrong
        // slot.
        LangEntries.add(m + "scrammed_hot_load", "Reactor scrammed hot: meltdown protection active after load",
                "Reactor parado en caliente: protección contra la fusión activa tras la carga");
        LangEntries.add(m + "formed", "Reactor formed %s", "Reactor formado %s");
        LangEntries.add(m + "valid_scrammed_hot", "Reactor structure valid, scrammed hot after load",
                "Estructura del reactor válida, parado en caliente tras la carga");
        LangEntries.add(m + "formed_rods_moving", "Reactor formed; control rod channel is occupied by moving rods",
                "Reactor formado; el canal de las barras de control está ocupado por barras en movimiento");
        LangEntries.add(m + "scrammed", "Reactor scrammed: %s", "Reactor parado (SCRAM): %s");
        LangEntries.add(m + "fuel_damage", "The reactor's fuel cladding is failing: the core is damaged",
                "Las vainas del combustible del reactor están fallando: el núcleo está dañado");
        LangEntries.add(m + "fuel_melting", "The reactor's fuel is melting!",
                "¡El combustible del reactor se está fundiendo!");
        LangEntries.add(m + "structure_scram", "Reactor structure broken while hot: the reactor is scrammed",
                "Se rompió la estructura del reactor en caliente: el reactor está parado (SCRAM)");
        LangEntries.add(m + "incomplete", "Reactor incomplete: %s", "Reactor incompleto: %s");
        // The degree sign and the accented Spanish letters are not ASCII, so the source must be
        // compiled as UTF-8 for them to reach the generated file intact.
        LangEntries.add(m + "auto_scram", "Automatic SCRAM at %s °C: SCRAM signal on",
                "SCRAM automático a %s °C: señal de SCRAM activada");
        LangEntries.add(m + "reset_too_hot", "Automatic SCRAM can only be reset below %s °C",
                "El SCRAM automático solo se puede rearmar por debajo de %s °C");
        LangEntries.add(m + "scram_reset", "SCRAM reset", "SCRAM rearmado");
        LangEntries.add(m + "manual_scram", "Manual SCRAM: signal sent to the Redstone Ports",
                "SCRAM manual: señal enviada a los puertos de redstone");
        LangEntries.add(m + "manual_scram_released", "Manual SCRAM released", "SCRAM manual liberado");
        LangEntries.add(m + "meltdown", "Nuclear meltdown at %s", "Fusión del núcleo en %s");
        LangEntries.add(m + "meltdown_contained", "Core meltdown at %s: the containment holds the release",
                "Fusión del núcleo en %s: la contención retiene la emisión");
        LangEntries.add(m + "meltdown_release", "Core meltdown at %s: radioactive release",
                "Fusión del núcleo en %s: emisión radiactiva");
        LangEntries.add(m + "steam_explosion", "Steam explosion: water reached the molten core at %s",
                "Explosión de vapor: el agua llegó al núcleo fundido en %s");
        LangEntries.add(m + "vessel_breached", "Reactor vessel breached at %s: the primary is open",
                "Vasija del reactor rota en %s: el primario está abierto");
        // Status words are short labels with no placeholders, unlike the message strings above.
        String st = "create_nuclearindustry.reactor.status.";
        LangEntries.add(st + "incomplete", "Incomplete", "Incompleto");
        LangEntries.add(st + "formed", "Formed", "Formado");
        LangEntries.add(st + "scrammed", "Scrammed", "Parado (SCRAM)");
        LangEntries.add(st + "scrammed_hot", "Scrammed Hot", "Parado en caliente");
        LangEntries.add(st + "meltdown", "Meltdown", "Fusión del núcleo");
        LangEntries.add(st + "syncing", "Syncing", "Sincronizando");
        LangEntries.add(st + "waiting_for_sync", "Waiting for server sync", "Esperando datos del servidor");
        String state = "create_nuclearindustry.reactor.state.";
        LangEntries.add(state + "idle", "Idle", "En reposo");
        LangEntries.add(state + "fueling", "Fuel queued", "Combustible en cola");
        LangEntries.add(state + "suppressed", "Suppressed", "Suprimido");
        LangEntries.add(state + "running", "Running", "En marcha");
        LangEntries.add(state + "warning", "Warning", "Aviso");
        LangEntries.add(state + "critical", "Critical", "Crítico");
        LangEntries.add(state + "melting", "MELTING", "FUNDIÉNDOSE");
        String d = "create_nuclearindustry.reactor.display.";
        LangEntries.add(d + "unformed", "Unformed", "Sin formar");
        LangEntries.add(d + "auto_scram", "AUTO SCRAM", "SCRAM AUTO");
        // The text is the same in both languages but is still listed for each, so the Spanish file
        // has its own entry for the key.
        LangEntries.add(d + "scram", "SCRAM", "SCRAM");
        LangEntries.add(d + "no_reactor", "No reactor", "Sin reactor");
        LangEntries.add(d + "no_sensor", "No sensor", "Sin sensor");
        LangEntries.add(d + "sensor.state", "State: %s", "Estado: %s");
        LangEntries.add(d + "sensor.missing", "Missing: %s", "Falta: %s");
        // Two placeholders, current and capacity: with 4000 and 8000 the line reads "Coolant:
        // 4000/8000 mB".
        LangEntries.add(d + "sensor.temperature", "Temp: %s C", "Temp.: %s C");
        LangEntries.add(d + "sensor.coolant", "Coolant: %s/%s mB", "Refrigerante: %s/%s mB");
        LangEntries.add(d + "sensor.steam", "Steam: %s/%s mB", "Vapor: %s/%s mB");
        // In a translation format, %% is an escaped literal percent sign, so an argument of 42
        // renders "Stress: 42%". A single % here would be read as the start of a placeholder.
        LangEntries.add(d + "sensor.stress", "Stress: %s%%", "Estrés: %s%%");
        LangEntries.add(d + "sensor.rods", "Rods: %s/%s", "Barras: %s/%s");
    }

    /**
     * Texts for structure-check results, each under "create_nuclearindustry.reactor.validation.".
     */
    private static void reactorValidation() {
        String v = "create_nuclearindustry.reactor.validation.";
        LangEntries.add(v + "not_formed", "Not formed", "Sin formar");
        LangEntries.add(v + "no_level", "Level unavailable", "Mundo no disponible");
        LangEntries.add(v + "no_controller", "Controller block missing", "Falta el bloque controlador");
        LangEntries.add(v + "needs_pressurizer",
                "Primary coolant needs a pressurizer on the lid: the loop is not pressurized",
                "El refrigerante primario necesita un presurizador sobre la tapa: el circuito no está presurizado");
        LangEntries.add(v + "no_floor", "Missing casing floor below controller", "Falta el suelo de carcasa bajo el controlador");
        // Three arguments in order minimum, maximum, actual: with 3, 7 and 9 the English reads
        // "Height must be 3-7 blocks, got 9".
        LangEntries.add(v + "height", "Height must be %s-%s blocks, got %s", "La altura debe ser de %s a %s bloques, tiene %s");
        // Same three-argument order as height. The odd-width rule is only stated in the text, not
        // enforced here.
        LangEntries.add(v + "width", "Width must be odd and between %s and %s, got %s",
                "La anchura debe ser impar y estar entre %s y %s, tiene %s");
        LangEntries.add(v + "controller_centre", "Controller must be centered on the top face",
                "El controlador debe estar en el centro de la cara superior");
        // The single %s takes a position. more_casing below has no placeholder, so it can be shown
        // once after a capped list of these.
        LangEntries.add(v + "casing_missing", "Missing casing at %s", "Falta carcasa en %s");
        LangEntries.add(v + "more_casing", "More casing errors omitted", "Se omiten más errores de carcasa");
        LangEntries.add(v + "mixed_column", "Mixed interior column at %s", "Columna interior mezclada en %s");
        LangEntries.add(v + "invalid_interior", "Invalid interior block at %s", "Bloque interior no válido en %s");
        LangEntries.add(v + "not_homogeneous", "Interior columns must be vertical and homogeneous at %s",
                "Las columnas interiores deben ser verticales y homogéneas en %s");
        LangEntries.add(v + "no_fuel", "Missing uranium rod column", "Falta una columna de barras de uranio");
        LangEntries.add(v + "no_exchanger", "Missing heat exchanger column", "Falta una columna de intercambiadores de calor");
        LangEntries.add(v + "no_coolant_port", "Missing coolant input port", "Falta un puerto de entrada de refrigerante");
        LangEntries.add(v + "no_steam_port", "Missing steam output port", "Falta un puerto de salida de vapor");
        LangEntries.add(v + "no_control_rods", "No control rod columns; reactor will be difficult to control",
                "Sin columnas de barras de control: el reactor será difícil de controlar");
        LangEntries.add(v + "channel_blocked", "Control rod channel blocked at %s", "Canal de barras de control bloqueado en %s");
        // One %s for the column position. The rest of the sentence is literal text in both
        // languages.
        LangEntries.add(v + "channel_converted",
                "Column at %s was a control rod channel: cap it with Reactor Casing to use it as a reflector or moderator column",
                "La columna de %s era un canal de barras: tápala con carcasa de reactor para usarla como columna de reflector o moderador");
        LangEntries.add(v + "extra_pressurizer", "A reactor takes one pressurizer; the one at %s is ignored",
                "Un reactor admite un solo presurizador; se ignora el de %s");
    }

    /**
     * Tank and fuel lines for the goggles overlay, each with one or two count placeholders.
     */
    private static void reactorGoggles() {
        String g = "create_nuclearindustry.reactor.goggles.";
        LangEntries.add(g + "coolant", "Coolant: %s/%s mB", "Refrigerante: %s/%s mB");
        LangEntries.add(g + "steam", "Steam: %s/%s mB", "Vapor: %s/%s mB");
        LangEntries.add(g + "fuel", "Fuel: %s / %s units", "Combustible: %s / %s unidades");
        LangEntries.add(g + "fuel_input", "Fuel input: %s assemblies", "Combustible de entrada: %s elementos");
        LangEntries.add(g + "depleted", "Depleted fuel: %s assemblies", "Combustible gastado: %s elementos");
        LangEntries.add(g + "output_blocked", "Depleted output blocked: %s", "Salida de combustible gastado bloqueada: %s");
        // Removing this call would drop every panel key, because lang() never calls reactorPanel
        // directly.
        reactorPanel();
    }

    /**
     * Panel keys live under "create_nuclearindustry.panel.fission.", a separate root from the
     * reactor prefix used by the other helpers.
     */
    private static void reactorPanel() {
        String f = "create_nuclearindustry.panel.fission.";
        LangEntries.add(f + "kicker", "Fission reactor", "Reactor de fisión");
        // The middle dot is a literal separator; %s is the single argument placed after it.
        LangEntries.add(f + "kicker_size", "Fission reactor · %s", "Reactor de fisión · %s");
        LangEntries.add(f + "title", "Fission Reactor", "Reactor de fisión");
        LangEntries.add(f + "hint.structure", "Fix the structure and click the controller",
                "Arregla la estructura y haz clic en el controlador");
        LangEntries.add(f + "tag.pwr", "PWR", "PWR");
        LangEntries.add(f + "tag.bwr", "BWR", "BWR");
        LangEntries.add(f + "status.scram", "SCRAM", "SCRAM");
        LangEntries.add(f + "status.danger", "Danger", "Peligro");
        LangEntries.add(f + "status.warning", "Warning", "Aviso");
        LangEntries.add(f + "status.nominal", "Nominal", "Normal");
        LangEntries.add(f + "status.standby", "Standby", "En espera");
        LangEntries.add(f + "power", "Fission power", "Potencia de fisión");
        // First argument is a percentage and second a megawatt figure: 85 and 12 render "85% · 12
        // MW".
        LangEntries.add(f + "power_value", "%s%% · %s MW", "%s%% · %s MW");
        LangEntries.add(f + "rods", "Control rods in", "Barras de control dentro");
        // Two percentages, current then target: 20 and 75 render "20% → 75%". The arrow is a
        // non-ASCII literal.
        LangEntries.add(f + "rods_to", "%s%% → %s%%", "%s%% → %s%%");
        LangEntries.add(f + "fuel", "Fuel", "Combustible");
        LangEntries.add(f + "stress", "Fuel stress", "Tensión del combustible");
        LangEntries.add(f + "reactivity", "Reactivity", "Reactividad");
        LangEntries.add(f + "reactivity_short", "React.", "Reactiv.");
        LangEntries.add(f + "coolant_temperature", "Coolant", "Refrigerante");
        LangEntries.add(f + "xenon", "Xenon", "Xenón");
        LangEntries.add(f + "decay_heat", "Decay heat", "Calor residual");
        LangEntries.add(f + "tanks", "Tanks", "Depósitos");
        LangEntries.add(f + "coolant", "Coolant", "Refrigerante");
        LangEntries.add(f + "steam", "Steam", "Vapor");
        LangEntries.add(f + "no_pressurizer", "Primary coolant, no pressurizer", "Refrigerante primario sin presionador");
        LangEntries.add(f + "primary", "Pressurized loop", "Circuito a presión");
        LangEntries.add(f + "pressure", "Pressure", "Presión");
        LangEntries.add(f + "subcooling", "Subcooling", "Subenfriam.");
        LangEntries.add(f + "hot_leg", "Hot leg", "Rama caliente");
        LangEntries.add(f + "cold_leg", "Cold leg", "Rama fría");
        LangEntries.add(f + "flow", "Flow", "Caudal");
        LangEntries.add(f + "heaters", "Heaters", "Calentadores");
        LangEntries.add(f + "pressurizer", "Pressurizer", "Presionador");
        LangEntries.add(f + "vessel", "Core covered", "Núcleo cubierto");
        LangEntries.add(f + "relief_open", "Relief valve open", "Válvula de alivio abierta");
        LangEntries.add(f + "relief_stuck", "Relief valve stuck open", "Válvula de alivio atascada");
        LangEntries.add(f + "containment", "Containment", "Contención");
        // Arguments are pressure and hydrogen share, in that order: 1.4 and 3 render "1.4 bar · H2
        // 3%".
        LangEntries.add(f + "containment_value", "%s bar · H2 %s%%", "%s bar · H2 %s%%");
        LangEntries.add(f + "cladding", "Cladding oxidised %s%%", "Vainas oxidadas %s%%");
        LangEntries.add(f + "breached", "Vessel breached", "Vasija rota");
        LangEntries.add(f + "core_damage", "Fuel damage %s%%", "Daño del combustible %s%%");
        LangEntries.add(f + "excursion", "Fuel melting", "Combustible fundiéndose");
        LangEntries.add(f + "auto_scram", "Auto SCRAM at %s °C", "SCRAM automático a %s °C");
        LangEntries.add(f + "manual_scram", "Manual SCRAM on", "SCRAM manual activado");
        LangEntries.add(f + "output_blocked", "Depleted output blocked: %s", "Salida de gastado bloqueada: %s");
        LangEntries.add(f + "suppressed", "Loaded, the rods hold the reaction down", "Cargado, las barras frenan la reacción");
        LangEntries.add(f + "structure", "Structure", "Estructura");
        LangEntries.add(f + "fuel_columns", "Fuel cols", "Col. combustible");
        LangEntries.add(f + "exchanger_columns", "Exchangers", "Intercambiad.");
        LangEntries.add(f + "control_columns", "Rod cols", "Col. barras");
        LangEntries.add(f + "rod_segments", "Rod segs", "Segm. barras");
        LangEntries.add(f + "static_rods", "Static", "Fijas");
        LangEntries.add(f + "moving_rods", "Moving", "Móviles");
        LangEntries.add(f + "graphite_columns", "Graphite", "Grafito");
        LangEntries.add(f + "reflector_columns", "Refl.", "Refl.");
        // Generic count-plus-share pair: 4 and 25 render "4 · 25%".
        LangEntries.add(f + "count_share", "%s · %s%%", "%s · %s%%");
        LangEntries.add(f + "ports", "Ports", "Puertos");
        LangEntries.add(f + "coolant_ports", "Coolant in", "Entrada refrig.");
        LangEntries.add(f + "steam_ports", "Steam out", "Salida vapor");
        LangEntries.add(f + "fuel_ports", "Fuel", "Combustible");
        LangEntries.add(f + "rated_power", "Rated", "Nominal");
        LangEntries.add(f + "net", "Net", "Neta");
        // term.* keys below are one-word labels, shorter than their full counterparts above.
        LangEntries.add(f + "k", "Fuel ×", "Combust. ×");
        LangEntries.add(f + "term.fuel", "Fuel", "Combust.");
        LangEntries.add(f + "term.rods", "Rods", "Barras");
        LangEntries.add(f + "term.temperature", "Heat", "Calor");
        LangEntries.add(f + "term.voids", "Steam", "Vapor");
        LangEntries.add(f + "term.xenon", "Xenon", "Xenón");
        LangEntries.add(f + "neutrons", "Neutrons", "Neutrones");
        LangEntries.add(f + "fuel_left", "Left", "Queda");
        LangEntries.add(f + "waiting", "Waiting", "En espera");
        LangEntries.add(f + "depleted", "Depleted", "Gastado");
        LangEntries.add(f + "enrichment", "Enrichment", "Enriquec.");
    }

    /**
     * Port tooltips and messages. The mode and side words are separate keys so they can be passed
     * as arguments into mode, connect_inventory and connect_pump.
     */
    private static void reactorPorts() {
        String p = "create_nuclearindustry.reactor.port.";
        LangEntries.add(p + "fuel_not_attached", "Fuel port is not attached to a formed reactor shell",
                "El puerto de combustible no está en la carcasa de un reactor formado");
        LangEntries.add(p + "linked", "Linked", "Enlazado");
        LangEntries.add(p + "structure_incomplete", "Structure incomplete", "Estructura incompleta");
        LangEntries.add(p + "no_reactor", "No reactor", "Sin reactor");
        LangEntries.add(p + "mode", "Mode: %s", "Modo: %s");
        LangEntries.add(p + "mode.input", "Input", "Entrada");
        LangEntries.add(p + "mode.output", "Output", "Salida");
        LangEntries.add(p + "status", "Status: %s", "Estado: %s");
        LangEntries.add(p + "connect_inventory", "Connect inventory on: %s", "Conecta el inventario por: %s");
        LangEntries.add(p + "connect_pump", "Connect pump on: %s", "Conecta la bomba por: %s");
        // The number is a percentage: 3 renders "Accepts fuel assemblies at 3% or more".
        LangEntries.add(p + "accepts", "Accepts fuel assemblies at %s%% or more", "Acepta elementos combustibles de %s%% o más");
        // Six side keys, one for each face of a block, written in upper case in both languages.
        LangEntries.add(p + "side.north", "NORTH", "NORTE");
        LangEntries.add(p + "side.south", "SOUTH", "SUR");
        LangEntries.add(p + "side.east", "EAST", "ESTE");
        LangEntries.add(p + "side.west", "WEST", "OESTE");
        LangEntries.add(p + "side.up", "UP", "ARRIBA");
        LangEntries.add(p + "side.down", "DOWN", "ABAJO");
    }

    /**
     * Messages for the steam generator, cooling tower, turbine, and one RTG key at the end.
     */
    private static void plantMessages() {
        String sg = "create_nuclearindustry.steam_generator.message.";
        LangEntries.add(sg + "formed", "Steam generator formed %s", "Generador de vapor formado %s");
        LangEntries.add(sg + "tubes", "%s tube bundles", "%s haces de tubos");
        LangEntries.add(sg + "broken", "Steam generator broken: %s", "Generador de vapor roto: %s");
        LangEntries.add(sg + "incomplete", "Steam generator incomplete: %s", "Generador de vapor incompleto: %s");
        String ct = "create_nuclearindustry.cooling_tower.";
        LangEntries.add(ct + "message.formed", "Cooling tower formed %s", "Torre de refrigeración formada %s");
        LangEntries.add(ct + "message.broken", "Cooling tower broken: %s", "Torre de refrigeración rota: %s");
        LangEntries.add(ct + "message.incomplete", "Cooling tower incomplete: %s", "Torre de refrigeración incompleta: %s");
        LangEntries.add(ct + "goggles.title", "Cooling Tower", "Torre de refrigeración");
        // Three arguments in order radius, height and fan count: 5, 20 and 4 render "Base radius
        // 5, 20 high, 4 fans".
        LangEntries.add(ct + "goggles.size", "Base radius %s, %s high, %s fans", "Radio de la base %s, %s de alto, %s ventiladores");
        LangEntries.add(ct + "goggles.condensing", "Condensing %s / %s mB/t", "Condensando %s / %s mB/t");
        LangEntries.add(ct + "goggles.steam", "Steam: %s / %s mB", "Vapor: %s / %s mB");
        LangEntries.add(ct + "goggles.water", "Water: %s / %s mB", "Agua: %s / %s mB");
        String t = "create_nuclearindustry.turbine.";
        LangEntries.add(t + "message.formed.steam", "Steam turbine formed %s", "Turbina de vapor formada %s");
        LangEntries.add(t + "message.formed.plasma", "Plasma steam turbine formed %s", "Turbina de vapor de plasma formada %s");
        // Three arguments: size, rotor count and maximum throughput, matching the bracketed order
        // in both languages.
        LangEntries.add(t + "message.details", "[%s, %s rotors, up to %s mB/t]", "[%s, %s rotores, hasta %s mB/t]");
        LangEntries.add(t + "message.broken", "Turbine broken: %s", "Turbina rota: %s");
        LangEntries.add(t + "message.incomplete", "Turbine incomplete: %s", "Turbina incompleta: %s");
        // The dimensions 3-7 and 3-16 are literal text, not placeholders. If the turbine size
        // limits change, both the English and Spanish strings must be edited by hand.
        LangEntries.add(t + "legacy_line", "This is an old 3-block turbine. Rebuild it as a box (3-7 wide and high, 3-16 long); see the Ponder scene",
                "Es una turbina antigua de 3 bloques. Reconstrúyela como una caja (de 3 a 7 de ancho y alto, de 3 a 16 de largo); mira la escena de Ponder");
        LangEntries.add(t + "title.steam", "Steam Turbine", "Turbina de vapor");
        LangEntries.add(t + "title.plasma", "Plasma Steam Turbine", "Turbina de vapor de plasma");
        LangEntries.add(t + "goggles.size", "%s, %s rotors, ports %s in / %s out", "%s, %s rotores, puertos %s de entrada / %s de salida");
        LangEntries.add(t + "goggles.expanding", "Expanding %s / %s mB/t", "Expandiendo %s / %s mB/t");
        LangEntries.add(t + "goggles.exhausting", "Exhausting to a cooling tower: x2 power", "Escape a una torre de refrigeración: potencia x2");
        LangEntries.add(t + "goggles.exhaust_full", "Exhaust full: send it to a cooling tower", "Escape lleno: llévalo a una torre de refrigeración");
        LangEntries.add(t + "goggles.condensate_full", "Condensate full: pump the water out", "Condensado lleno: bombea el agua fuera");
        LangEntries.add(t + "goggles.tank.steam", "Steam: %s / %s mB", "Vapor: %s / %s mB");
        LangEntries.add(t + "goggles.tank.plasma", "Plasma steam: %s / %s mB", "Vapor de plasma: %s / %s mB");
        LangEntries.add(t + "goggles.exhaust", "Exhaust: %s / %s mB", "Escape: %s / %s mB");
        LangEntries.add(t + "goggles.condensate", "Condensate: %s / %s mB", "Condensado: %s / %s mB");
        LangEntries.add(t + "display.no_turbine", "No turbine", "Sin turbina");
        LangEntries.add(t + "display.not_formed", "Not formed", "Sin formar");
        LangEntries.add(t + "display.speed", "Speed: %s RPM", "Velocidad: %s RPM");
        LangEntries.add(t + "display.steam", "Steam: %s/%s mB/t", "Vapor: %s/%s mB/t");
        LangEntries.add(t + "display.capacity", "Capacity: %s su", "Capacidad: %s su");
        LangEntries.add(t + "display.tank", "Tank: %s mB", "Depósito: %s mB");
        LangEntries.add(t + "display.exhaust_tower", "Exhaust: to cooling tower", "Escape: a la torre de refrigeración");
        LangEntries.add(t + "display.exhaust_condensing", "Exhaust: condensing", "Escape: condensando");
        // Written with a full literal key because it is the only RTG entry and has no prefix
        // variable.
        LangEntries.add("create_nuclearindustry.rtg.goggles.no_pellet", "No pellet loaded", "Sin pastilla cargada");
    }

    /**
     * Builds the viewport's block model, blockstate and item model.
     */
    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // cubeAll puts the texture block/reactor_viewport on all six faces. The cutout render type
        // draws each texel as either fully opaque or fully transparent, so clear areas of the
        // texture show what is behind the block.
        ModelFile viewport = provider.models()
                .cubeAll("reactor_viewport", provider.modLoc("block/reactor_viewport"))
                .renderType("cutout");
        // Generates a blockstate that points at this model and an item model that reuses it. get()
        // needs the block to be registered by the time datagen runs.
        provider.simpleBlockWithItem(ReactorVisualsRegistry.REACTOR_VIEWPORT.get(), viewport);
    }

    /**
     * Adds only one tag entry, for the viewport.
     */
    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        // Puts the viewport into MULTIBLOCK_PARTS alongside whatever other blocks other generators
        // add to the same tag.
        provider.tagFor(MultiblockTags.MULTIBLOCK_PARTS).add(ReactorVisualsRegistry.REACTOR_VIEWPORT.get());
    }

    /**
     * Registers this area's extra providers with the generator.
     */
    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
            CompletableFuture<HolderLookup.Provider> lookup,
            ExistingFileHelper existingFiles) {
        // includeServer() gates the recipes because recipes are server data. DataGenerator rejects
        // two providers whose getName() is equal, so the wrapper gives this one its own name and
        // lets it sit beside another provider that reports the same default name.
        generator.addProvider(event.includeServer(), new NamedProvider("Reactor viewport recipes",
                new ReactorVisualsRecipes(output, lookup)));
    }

    /** Wraps a provider under a different display name. */
    private record NamedProvider(String name, DataProvider provider) implements DataProvider {
        /**
         * Passes the output straight to the wrapped provider and returns its future, so the
         * generator waits for the real work to finish.
         */
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            return provider.run(output);
        }

        @Override
        public String getName() {
            // The only behaviour the wrapper changes: it returns the supplied display name instead
            // of the wrapped provider's.
            return name;
        }
    }

    /**
     * Gives the viewport one entry in the radiation transmission data map.
     */
    @Override
    void dataMaps(NuclearDataMapProvider provider) {
        // Maps the viewport's built-in registry holder to RadiationTransmission(0.3f). The false
        // argument is the replace flag, so this entry does not mark itself as overriding entries
        // for the same block from other data packs.
        provider.builderFor(AllNuclearRadiation.TRANSMISSION)
                .add(ReactorVisualsRegistry.REACTOR_VIEWPORT.get().builtInRegistryHolder(),
                        new RadiationTransmission(VIEWPORT_TRANSMISSION), false);
    }
}
