/*
 * Generates the antimatter content's data: English and Spanish translation entries, blockstate
 * files that map every block state to models which must already exist, block tags, and a recipe
 * provider for the server pack. The class is a singleton subclass of AreaDataGen. Each of its four
 * overridden hooks (lang, blockStates, blockTags, addProviders) fills only the provider or
 * registry it is handed and keeps no state between calls. Every text goes through LangEntries as a
 * key plus an English and a Spanish string, and the recipes run inside a provider wrapper that
 * carries a readable name.
 */
package org.solbenex.create_nuclearindustry.data;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.MultiPartBlockStateBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlock;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.LargePenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.MediumPenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.SmallPenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.TrapCorner;
import org.solbenex.create_nuclearindustry.antimatter.trap.TrapLevel;
import org.solbenex.create_nuclearindustry.data.recipe.AntimatterRecipes;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;

/** Antimatter: the Penning traps, their conduit, the vial, the generator and the injector. */
final class AntimatterDataGen extends AreaDataGen {

    /**
     * The single shared instance; the private constructor below means no other copy can be made.
     */
    static final AntimatterDataGen INSTANCE = new AntimatterDataGen();

    /**
     * Key prefix for every Penning trap entry that trap() registers. Keys such as T + "mode" and T
     * + "mode.fill" share it and sit side by side.
     */
    private static final String T = "create_nuclearindustry.penning_trap.";

    /** Create's block tag for blocks that contraptions must not move. */
    private static final TagKey<Block> NON_MOVABLE =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "non_movable"));

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private AntimatterDataGen() {}

    /**
     * Registers every translation for this area. Each LangEntries call pairs one key with its
     * English text and then its Spanish text, always in that order.
     */
    @Override
    void lang() {
        // Block and item names go through the block/item helpers, which receive only the registry
        // path. The helpers, not this method, build the full translation key from it.
        LangEntries.block("small_penning_trap", "Small Penning Trap", "Trampa de Penning pequeña");
        LangEntries.block("penning_trap", "Penning Trap", "Trampa de Penning");
        LangEntries.block("large_penning_trap", "Large Penning Trap", "Trampa de Penning grande");
        LangEntries.block("antimatter_conduit", "Antimatter Conduit", "Conducto de antimateria");
        LangEntries.item("antimatter_vial", "Antimatter Vial", "Vial de antimateria");

        LangEntries.block("annihilation_generator", "Annihilation Generator", "Generador de aniquilación");
        LangEntries.block("antiproton_injector", "Antiproton Injector", "Inyector de antiprotones");

        // The rest of the text is split by feature into helpers that take no arguments and each
        // add their own keys. Their order does not matter, because every key is distinct.
        vial(); trap(); conduit(); generator(); injector(); controlRoom(); generatorControlRoom();

        // Subtitle keys for the sound events. Each entry is this prefix plus the sound's name.
        String s = "subtitle.create_nuclearindustry.";
        LangEntries.add(s + "trap_hum", "Penning trap hums", "Zumba una trampa de Penning");
        LangEntries.add(s + "trap_quench", "Penning trap quench alarm", "Alarma de quench de una trampa de Penning");
        LangEntries.add(s + "annihilation_blast", "Antimatter annihilates", "Se aniquila antimateria");
        LangEntries.add(s + "antiproton_shot", "Antiproton injector fires", "Dispara el inyector de antiprotones");

        // The recipe-viewer info pages come last; jei() also adds the target station's category
        // texts.
        jei();
    }

    /**
     * Tooltip lines for the antimatter vial. Each %s is filled in order by the caller's format
     * arguments, so both languages must keep the same number of placeholders.
     */
    private static void vial() {
        String v = "item.create_nuclearindustry.antimatter_vial.";
        LangEntries.add(v + "empty", "Empty: holds up to %s ng of antimatter",
                "Vacío: guarda hasta %s ng de antimateria");
        // Two arguments, stored then capacity, in that order in both languages.
        LangEntries.add(v + "charge", "Antimatter: %s / %s ng", "Antimateria: %s / %s ng");
        LangEntries.add(v + "battery", "Battery: %s s of field left", "Batería: quedan %s s de campo");
        LangEntries.add(v + "warning",
                "Annihilates when its battery runs out: keep it in a powered trap",
                "Se aniquila cuando se agota la batería: guárdalo en una trampa con energía");
    }

    /**
     * Status words, vial-port texts and goggle lines for the Penning traps, all under the T
     * prefix. The display-link source keys at the end sit outside it.
     */
    private static void trap() {
        // The four field states a trap can report, as shown on its status line.
        LangEntries.add(T + "state.offline", "Offline", "Apagada");
        LangEntries.add(T + "state.stable", "Stable", "Estable");
        LangEntries.add(T + "state.low_power", "Low power", "Poca energía");
        LangEntries.add(T + "state.quenching", "QUENCHING", "QUENCH");

        // The mode words are inserted into "mode" and "vial_in" through their %s.
        LangEntries.add(T + "mode.fill", "fill the vial", "llenar el vial");
        LangEntries.add(T + "mode.drain", "empty the vial", "vaciar el vial");
        LangEntries.add(T + "mode", "Vial port: %s", "Puerto de viales: %s");
        LangEntries.add(T + "port_full", "There is a vial in the port already",
                "Ya hay un vial en el puerto");
        LangEntries.add(T + "vial_in", "Vial in the port, set to %s",
                "Vial en el puerto, para %s");

        // The same "%s / %s ng, %s" pattern in both languages: stored, capacity and a state word.
        LangEntries.add(T + "status", "%s / %s ng, %s", "%s / %s ng, %s");

        String g = T + "goggles.";
        // %% is an escaped percent sign. With arguments 128, 256 and 50 it renders as "Antimatter:
        // 128 / 256 ng (50%)".
        LangEntries.add(g + "stored", "Antimatter: %s / %s ng (%s%%)", "Antimateria: %s / %s ng (%s%%)");
        LangEntries.add(g + "state", "Field: %s", "Campo: %s");
        LangEntries.add(g + "field", "Field strength %s%%, needs %s FE/t",
                "Intensidad del campo %s%%, necesita %s FE/t");
        LangEntries.add(g + "energy", "Energy buffer: %s / %s FE", "Reserva de energía: %s / %s FE");
        LangEntries.add(g + "quench", "Annihilation in %s s!", "¡Aniquilación en %s s!");
        LangEntries.add(g + "time_left", "Without more energy: annihilates in %s s",
                "Sin más energía: se aniquila en %s s");
        LangEntries.add(g + "port_empty", "Vial port empty (%s)", "Puerto de viales vacío (%s)");
        LangEntries.add(g + "port", "Vial in the port: %s ng (%s)", "Vial en el puerto: %s ng (%s)");

        // Name and line format for the trap as a display-link source; the line keeps the
        // three-argument shape of "status".
        LangEntries.add("create_nuclearindustry.display_source.antimatter_trap",
                "Antimatter Trap", "Trampa de antimateria");
        LangEntries.add("create_nuclearindustry.display_source.antimatter_trap.line",
                "%s / %s ng, %s", "%s / %s ng, %s");
    }

    /**
     * Goggle texts for the antimatter conduit. They show whether its magnets have energy, what it
     * is moving, and its energy figures.
     */
    private static void conduit() {
        String g = "create_nuclearindustry.antimatter_conduit.goggles.";
        LangEntries.add(g + "powered", "Magnets powered", "Imanes con energía");
        LangEntries.add(g + "unpowered", "Not enough energy: nothing moves",
                "Energía insuficiente: no se mueve nada");
        LangEntries.add(g + "flowing", "Moving antimatter, up to %s ng/s",
                "Moviendo antimateria, hasta %s ng/s");
        LangEntries.add(g + "idle", "Idle, moves up to %s ng/s", "En reposo, mueve hasta %s ng/s");
        // Three arguments: stored FE, capacity, and the per-block draw.
        LangEntries.add(g + "energy", "Energy: %s / %s FE (%s FE/t per block)",
                "Energía: %s / %s FE (%s FE/t por bloque)");
    }

    /**
     * Mode names, status words, goggle lines and display-source texts for the annihilation
     * generator.
     */
    private static void generator() {
        String k = "create_nuclearindustry.annihilation_generator.";
        LangEntries.add(k + "mode", "Mode", "Modo");
        LangEntries.add(k + "mode.rotation", "Rotation", "Rotación");
        LangEntries.add(k + "mode.electric", "Electric", "Eléctrico");
        LangEntries.add(k + "mode.split", "Split", "Mixto");
        // Takes one argument, which is one of the three mode words above.
        LangEntries.add(k + "mode_set", "Mode: %s", "Modo: %s");

        // The chamber's standing, short words for the panel and the goggles.
        LangEntries.add(k + "status.running", "Running", "En marcha");
        LangEntries.add(k + "status.standby", "Standby", "En espera");
        LangEntries.add(k + "status.short", "Short of antimatter", "Falta antimateria");
        LangEntries.add(k + "status.cold", "Cold", "Frío");
        LangEntries.add(k + "status.no_field", "No field: antimatter without energy!",
                "Sin campo: ¡antimateria sin energía!");
        LangEntries.add(k + "status.quenching", "QUENCHING", "QUENCH");
        // Chamber amount, a status word and an output percentage. The %% stays a literal percent
        // sign.
        LangEntries.add(k + "status_line", "Chamber %s ng, %s, output %s%%",
                "Cámara %s ng, %s, salida %s%%");

        String g = k + "goggles.";
        LangEntries.add(g + "status", "Status: %s", "Estado: %s");
        LangEntries.add(g + "mode", "Mode: %s", "Modo: %s");
        // This line takes no arguments, unlike most of the goggle lines here.
        LangEntries.add(g + "fe_disabled",
                "Forge Energy is disabled in the config: rotation only",
                "La Forge Energy está desactivada en la configuración: solo rotación");
        // Two percentages: the throttle that is set and the share actually delivered.
        LangEntries.add(g + "throttle", "Throttle %s%%, delivering %s%%",
                "Acelerador %s%%, entrega %s%%");
        LangEntries.add(g + "chamber", "Chamber: %s / %s ng", "Cámara: %s / %s ng");
        LangEntries.add(g + "field", "Chamber field %s%%", "Campo de la cámara %s%%");
        LangEntries.add(g + "field_lit", "Field held by the burn (%s%%)",
                "Campo mantenido por la combustión (%s%%)");
        LangEntries.add(g + "buffer", "Field buffer: %s / %s FE", "Reserva del campo: %s / %s FE");
        LangEntries.add(g + "quench", "Annihilation in %s s!", "¡Aniquilación en %s s!");
        LangEntries.add(g + "energy", "Making %s FE/t", "Produce %s FE/t");
        LangEntries.add(g + "short", "The supply cannot keep up with the throttle",
                "El suministro no da para el acelerador");
        LangEntries.add(g + "port_empty", "Vial port empty", "Puerto de viales vacío");
        LangEntries.add(g + "port", "Vial in the port: %s ng", "Vial en el puerto: %s ng");
        // Display-link source for the generator. Its line takes four arguments, and the second is
        // followed by a literal percent sign.
        LangEntries.add("create_nuclearindustry.display_source.annihilation_generator",
                "Annihilation Generator", "Generador de aniquilación");
        LangEntries.add("create_nuclearindustry.display_source.annihilation_generator.line",
                "%s, %s%% (%s), %s ng", "%s, %s%% (%s), %s ng");
    }

    /**
     * Arming modes, verdict texts and goggle lines for the antiproton injector.
     */
    private static void injector() {
        String k = "create_nuclearindustry.antiproton_injector.";
        LangEntries.add(k + "arming.automatic", "automatic", "automático");
        LangEntries.add(k + "arming.redstone", "by redstone", "por redstone");
        LangEntries.add(k + "arming.safe", "safe", "seguro");
        LangEntries.add(k + "arming_set", "Arming: %s", "Armado: %s");
        // Dose count, then a verdict text, then the arming word, in that order.
        LangEntries.add(k + "status_line", "%s doses, %s (%s)", "%s dosis, %s (%s)");

        // Each verdict names one condition in the injector's firing state, from ready through the
        // plasma checks.
        String v = k + "verdict.";
        LangEntries.add(v + "ready", "Ready: firing", "Listo: dispara");
        LangEntries.add(v + "safe", "Disarmed", "Desarmado");
        LangEntries.add(v + "cooldown", "Recharging after the last shot",
                "Recargando tras el último disparo");
        LangEntries.add(v + "no_dose", "Less than one dose in the chamber",
                "Menos de una dosis en la cámara");
        LangEntries.add(v + "no_power", "Not enough energy for a shot",
                "Energía insuficiente para un disparo");
        LangEntries.add(v + "waiting", "Waiting for a heating plasma",
                "Esperando a un plasma en calentamiento");
        LangEntries.add(v + "ignited", "The plasma is already ignited",
                "El plasma ya está en ignición");
        LangEntries.add(v + "low_confinement", "Plasma confinement too low",
                "Confinamiento del plasma insuficiente");
        LangEntries.add(v + "low_density", "Plasma too thin", "Plasma demasiado tenue");

        // Goggle lines for the injector. "armed" and "disarmed" are fillers for the second
        // argument of "arming".
        String g = k + "goggles.";
        LangEntries.add(g + "arming", "Arming: %s (%s)", "Armado: %s (%s)");
        LangEntries.add(g + "armed", "armed", "armado");
        LangEntries.add(g + "disarmed", "disarmed", "desarmado");
        // Four arguments: held ng, capacity ng, dose count and the size of one dose.
        LangEntries.add(g + "dose", "Antiprotons: %s / %s ng (%s doses of %s ng)",
                "Antiprotones: %s / %s ng (%s dosis de %s ng)");
        LangEntries.add(g + "energy", "Energy: %s / %s FE (%s FE a shot)",
                "Energía: %s / %s FE (%s FE por disparo)");
        LangEntries.add(g + "field", "Chamber field: %s", "Campo de la cámara: %s");
        LangEntries.add(g + "quench", "Annihilation in %s s!", "¡Aniquilación en %s s!");
        LangEntries.add(g + "cooldown", "Ready again in %s s", "Listo de nuevo en %s s");
        LangEntries.add(g + "no_tokamak", "Not part of a formed tokamak",
                "No forma parte de un tokamak formado");
        LangEntries.add(g + "port", "Vial in the port: %s ng", "Vial en el puerto: %s ng");
    }

    /**
     * Control-room texts for the generator: the kind name, monitor labels, status and mode words,
     * and the readings a control module can pick.
     */
    private static void generatorControlRoom() {
        LangEntries.add("create_nuclearindustry.control_room.kind.annihilation_generator",
                "Annihilation Generator", "Generador de aniquilación");

        // This shares the monitor prefix with controlRoom(), so the gen_ names must stay different
        // from the trap_ ones there.
        String m = "create_nuclearindustry.monitor.";
        LangEntries.add(m + "gen_output", "Output", "Salida");
        LangEntries.add(m + "gen_status", "Generator", "Generador");
        LangEntries.add(m + "gen_mode", "Mode", "Modo");
        LangEntries.add(m + "gen_throttle", "Throttle", "Acelerador");
        LangEntries.add(m + "gen_energy", "Energy", "Energía");
        LangEntries.add(m + "gen_stress", "Capacity", "Capacidad");
        LangEntries.add(m + "gen_burn", "Burn", "Consumo");

        LangEntries.add(m + "gen_running", "Running", "En marcha");
        LangEntries.add(m + "gen_standby", "Standby", "En espera");
        LangEntries.add(m + "gen_cold", "Cold", "Frío");
        LangEntries.add(m + "gen_no_field", "NO FIELD", "SIN CAMPO");
        LangEntries.add(m + "gen_quenching", "QUENCH", "QUENCH");

        LangEntries.add(m + "gen_mode_rotation", "Rotation", "Rotación");
        LangEntries.add(m + "gen_mode_electric", "Electric", "Eléctrico");
        LangEntries.add(m + "gen_mode_split", "Split", "Mixto");

        // Reading names for control modules. They cover the trap's three readings and the
        // generator's four.
        String r = "create_nuclearindustry.control_module.reading.";
        LangEntries.add(r + "trap_antimatter", "Penning trap antimatter",
                "Antimateria de la trampa de Penning");
        LangEntries.add(r + "trap_field", "Penning trap field", "Campo de la trampa de Penning");
        LangEntries.add(r + "trap_buffer", "Penning trap energy buffer",
                "Reserva de energía de la trampa de Penning");
        LangEntries.add(r + "generator_output", "Annihilation generator output",
                "Salida del generador de aniquilación");
        LangEntries.add(r + "generator_throttle", "Annihilation generator throttle",
                "Acelerador del generador de aniquilación");
        LangEntries.add(r + "generator_chamber", "Annihilation generator chamber",
                "Cámara del generador de aniquilación");
        LangEntries.add(r + "generator_energy", "Annihilation generator energy",
                "Energía del generador de aniquilación");
    }

    /**
     * Control-room texts for the Penning trap: kind name, monitor labels, alarm metrics and
     * annunciator texts.
     */
    private static void controlRoom() {
        LangEntries.add("create_nuclearindustry.control_room.kind.antimatter_trap",
                "Penning Trap", "Trampa de Penning");

        String m = "create_nuclearindustry.monitor.";
        LangEntries.add(m + "antimatter", "Antimatter", "Antimateria");
        LangEntries.add(m + "trap_state", "Trap", "Trampa");
        LangEntries.add(m + "trap_buffer", "Buffer", "Reserva");
        LangEntries.add(m + "trap_demand", "Demand", "Consumo");
        LangEntries.add(m + "trap_offline", "Offline", "Apagada");
        LangEntries.add(m + "trap_stable", "Stable", "Estable");
        LangEntries.add(m + "trap_low_power", "Low power", "Poca energía");
        LangEntries.add(m + "trap_quenching", "QUENCH", "QUENCH");

        // Alarm metric names. Each reads as the start of a condition that is followed by a
        // threshold.
        String metric = "create_nuclearindustry.alarm.metric.";
        LangEntries.add(metric + "antimatter_stored",
                "Penning trap fill above", "Llenado de la trampa de Penning por encima de");
        LangEntries.add(metric + "trap_power",
                "Penning trap energy buffer below",
                "Reserva de energía de la trampa de Penning por debajo de");

        // Short annunciator tags, limited to a few capital letters to fit the panel.
        String a = "create_nuclearindustry.annunciator.";
        LangEntries.add(a + "short.antimatter_stored", "AM STORED", "AM ALMACENADA");
        LangEntries.add(a + "short.trap_power", "TRAP PWR LO", "TRAMPA SIN ENERG.");

        // The preset's name is the key itself, and its numbered windows hang below it.
        String p = a + "preset.antimatter";
        LangEntries.add(p, "Antimatter", "Antimateria");
        // The two arrays are parallel: entry i of en and entry i of es translate the same window.
        // Both need the same length, or the loop reads past the end of es.
        String[] en = { "AM LOADED", "AM STORE HI", "AM STORE FULL",
                "TRAP PWR LO", "TRAP PWR LO-LO", "QUENCH IMMINENT" };
        String[] es = { "AM CARGADA", "AM ALTA", "TRAMPA LLENA",
                "ENERGÍA BAJA", "ENERGÍA M. BAJA", "QUENCH INMINENTE" };
        // Window numbers start at 1. For example, i = 0 adds p + ".1" with "AM LOADED" / "AM
        // CARGADA", and i = 5 adds p + ".6" with "QUENCH IMMINENT".
        for (int i = 0; i < en.length; i++) LangEntries.add(p + "." + (i + 1), en[i], es[i]);
    }

    /**
     * Long info texts and category labels for the recipe viewer. Each info key is the prefix p
     * plus a block or item path.
     */
    private static void jei() {
        String p = "jei.create_nuclearindustry.info.";
        // The capacities, FE rates and timings are written into this text as literals. Nothing
        // here reads them from the blocks, so changing a block's behaviour leaves this description
        // unchanged.
        LangEntries.add(p + "penning_traps",
                "Penning traps hold antiprotons in a magnetic field between two magnet heads, "
                        + "and need Forge Energy every tick to do it: a Small Penning Trap holds 32 ng "
                        + "for about 20 FE/t, a Penning Trap (two blocks tall) 256 ng for 80 FE/t "
                        + "and a Large Penning Trap (2x2, three high) 2048 ng for 250 FE/t; "
                        + "the fuller, the more they draw. "
                        + "Their own buffer lasts ten seconds if the power is cut; then the trap quenches, "
                        + "sounds an alarm for three seconds and annihilates everything it holds. "
                        + "Anything put into a trap without power annihilates at once, and so does breaking "
                        + "a loaded trap, which can set off the traps beside it. "
                        + "An empty trap is safe to move. "
                        + "Right-click with a vial to put it in the port; the wrench switches the port "
                        + "between filling and emptying the vial. "
                        + "Comparators read the fill.",
                "Las trampas de Penning guardan antiprotones en un campo magnético entre "
                        + "dos cabezales y necesitan Forge Energy en cada tick: una trampa de Penning "
                        + "pequeña guarda 32 ng con unos 20 FE/t, una trampa de Penning (dos bloques de alto) "
                        + "256 ng con 80 FE/t y una trampa de Penning grande (2x2, tres de alto) "
                        + "2048 ng con 250 FE/t; cuanto más llenas, más consumen. "
                        + "Su propia reserva dura diez segundos si se corta la energía; después la trampa "
                        + "entra en quench, suena una alarma durante tres segundos y aniquila todo lo que guarda. "
                        + "Cualquier cosa que entre en una trampa sin energía se aniquila al instante, "
                        + "igual que al romper una trampa cargada, que puede hacer estallar las de al lado. "
                        + "Una trampa vacía se puede mover sin peligro. "
                        + "Haz clic derecho con un vial para meterlo en el puerto; la llave cambia el puerto "
                        + "entre llenar y vaciar el vial. "
                        + "Los comparadores leen el llenado.");
        // Vial info page. The 4 ng capacity and the thirty-second battery are stated here as plain
        // text.
        LangEntries.add(p + "antimatter_vial",
                "A pocket trap for 4 ng of antimatter, with its own battery. Fill it in a powered "
                        + "Penning trap's port, which also recharges its battery. Away from the port "
                        + "the battery of a loaded vial lasts thirty seconds, in your inventory or on "
                        + "the ground; when it runs out, the vial annihilates where it is. "
                        + "Empty vials are harmless and stack.",
                "Una trampa de bolsillo para 4 ng de antimateria, con su propia batería. "
                        + "Llénalo en el puerto de una trampa de Penning con energía, que también le "
                        + "recarga la batería. Fuera del puerto la batería de un vial cargado dura "
                        + "treinta segundos, en tu inventario o en el suelo; cuando se agota, el vial se "
                        + "aniquila donde esté. Los viales vacíos son inofensivos y se apilan.");
        // Conduit info page. Its 0.5 ng per tick and 4 FE/t per block are literal text as well.
        LangEntries.add(p + "antimatter_conduit",
                "A magnetic tube that moves antimatter between the holders it joins: "
                        + "from a Target Station into traps, and between traps towards the same fill, "
                        + "up to 0.5 ng per tick. "
                        + "Every block of it needs 4 FE/t, fed by a cable on any block of the network; "
                        + "short of energy it moves nothing. "
                        + "It holds nothing itself, so it never explodes, but it delivers into traps "
                        + "without power too, which annihilates them.",
                "Un tubo magnético que mueve antimateria entre los contenedores que une: "
                        + "de una estación de blancos a las trampas, y entre trampas hasta igualar su "
                        + "llenado, hasta 0,5 ng por tick. "
                        + "Cada bloque necesita 4 FE/t, que llegan por un cable en cualquier bloque de "
                        + "la red; sin energía suficiente no mueve nada. "
                        + "No guarda nada, así que nunca explota, pero también entrega en trampas sin "
                        + "energía, lo que las aniquila.");
        // Generator info page. Spanish writes thousands with a dot (16.384) and numbers in English
        // use a comma.
        LangEntries.add(p + "annihilation_generator",
                "Burns antiprotons from the traps, target stations and conduits beside it, "
                        + "or from a vial in its port, in a 1 ng chamber. "
                        + "At full throttle it uses 6 ng a minute for 256 RPM with 256 SU per RPM "
                        + "(Rotation), 16,384 FE/t (Electric) or half of each (Split); "
                        + "set the mode on the panel on top or with the wrench on the top face. "
                        + "A redstone signal sets the throttle: 0 keeps only a standby burn (2%) "
                        + "that holds the chamber's field, 15 is full output; "
                        + "short of antimatter the output drops with it. "
                        + "A cold chamber holds antimatter only with Forge Energy in its field buffer "
                        + "(12 FE/t), like a trap: give it energy once to start it. "
                        + "Once lit, the burn holds the field itself, and in Electric or Split it keeps "
                        + "its own buffer full and pushes the rest of its energy into every block beside "
                        + "it, so it can power its own traps. "
                        + "A cold chamber without energy takes no antimatter in, and a loaded vial "
                        + "left in its port annihilates when its battery runs flat; "
                        + "breaking it loaded annihilates it too. "
                        + "Comparators read the output.",
                "Quema antiprotones de las trampas, estaciones de blancos y conductos de al lado, o de un vial "
                        + "en su puerto, en una cámara de 1 ng. "
                        + "A pleno rendimiento gasta 6 ng por minuto para dar 256 RPM con 256 SU por RPM "
                        + "(Rotación), 16.384 FE/t (Eléctrico) o la mitad de cada cosa (Mixto); "
                        + "el modo se elige en el panel de arriba o con la llave en la cara superior. "
                        + "Una señal de redstone fija el acelerador: con 0 solo mantiene una combustión de "
                        + "espera (2 %) que sostiene el campo de la cámara, con 15 da todo; "
                        + "si falta antimateria, la salida baja con ella. "
                        + "Una cámara fría solo guarda antimateria con Forge Energy en la reserva del "
                        + "campo (12 FE/t), como una trampa: dale energía una vez para arrancarlo. "
                        + "Una vez encendido, la combustión sostiene el campo por sí sola, y en Eléctrico "
                        + "o Mixto mantiene llena su propia reserva y empuja el resto de su energía a "
                        + "todos los bloques de al lado, así que puede alimentar sus propias trampas. "
                        + "Una cámara fría sin energía no admite antimateria, y un vial cargado que se "
                        + "quede en su puerto se aniquila cuando se le agota la batería; "
                        + "romperlo cargado también lo aniquila. "
                        + "Los comparadores leen la salida.");
        // Injector info page. The dose of 2 ng and 20,000 FE, the 55% and 5% plasma limits and the
        // ten-second wait appear only as text.
        LangEntries.add(p + "antiproton_injector",
                "A part of a tokamak's shell with a small Penning trap (8 ng) and a beam nozzle "
                        + "into the chamber. It takes Forge Energy and antimatter (from a trap, "
                        + "a conduit or a vial in its port) on any face. "
                        + "While the tokamak is heating a plasma held at 55% confinement or better "
                        + "and at least 5% dense, it fires one dose of 2 ng and 20,000 FE, which "
                        + "annihilates in the plasma and lifts it straight past ignition; "
                        + "then it waits ten seconds. "
                        + "The wrench switches it between automatic, by redstone and safe. "
                        + "Its chamber needs energy like any trap: without it, it annihilates "
                        + "in the tokamak's wall. Comparators read the doses it holds.",
                "Una pieza de la carcasa de un tokamak con una pequeña trampa de Penning (8 ng) "
                        + "y una tobera de haz hacia la cámara. Toma Forge Energy y antimateria "
                        + "(de una trampa, un conducto o un vial en su puerto) por cualquier cara. "
                        + "Mientras el tokamak calienta un plasma con un confinamiento del 55 % o más "
                        + "y al menos un 5 % de densidad, dispara una dosis de 2 ng y 20.000 FE, que "
                        + "se aniquila en el plasma y lo lleva directamente más allá de la ignición; "
                        + "luego espera diez segundos. "
                        + "La llave lo cambia entre automático, por redstone y seguro. "
                        + "Su cámara necesita energía como cualquier trampa: sin ella se aniquila "
                        + "en la pared del tokamak. Los comparadores leen las dosis que guarda.");

        // The category title stands alone; its key does not use the info prefix p.
        LangEntries.add("jei.create_nuclearindustry.category.target_station",
                "Antiproton Production", "Producción de antiprotones");

        // Texts for the target station's recipe pages. The GeV and yield figures arrive through %s
        // at runtime.
        String t = "jei.create_nuclearindustry.target_station.";
        LangEntries.add(t + "threshold", "Beam of %s GeV or more", "Haz de %s GeV o más");
        LangEntries.add(t + "saturation", "Best yield from %s GeV",
                "Rendimiento máximo desde %s GeV");
        // Two arguments, in order: the yield rate, then the beam energy it applies to.
        LangEntries.add(t + "yield", "%s ng/min per MW at %s GeV", "%s ng/min por MW a %s GeV");
        LangEntries.add(t + "curve", "Antiprotons per minute and MW of beam, by beam energy",
                "Antiprotones por minuto y MW de haz, según la energía del haz");
        LangEntries.add(t + "output", "Into a powered trap or conduit beside the station",
                "A una trampa o conducto con energía junto a la estación");

        // Uses the info prefix p for a block outside the antimatter area.
        LangEntries.add(p + "creative_rf_generator",
                "Creative only: pushes up to a million FE/t into every block beside it, and gives cables "
                        + "as much as they ask. Set the rate on its value panel. It has no recipe and cannot "
                        + "be broken in survival.",
                "Solo en creativo: empuja hasta un millón de FE/t a cada bloque de al lado y da a los "
                        + "cables todo lo que pidan. Ajusta el ritmo en su panel de valor. No tiene receta "
                        + "y no se puede romper en supervivencia.");
    }

    /**
     * Writes one blockstate per block. Every model is looked up with existing(), so a missing
     * model file stops the run instead of producing a broken state.
     */
    @Override
    void blockStates(NuclearBlockStateProvider p) {
        // The ModelFile is fetched once and shared by every state in the lambda below.
        ModelFile small = existing(p, "small_penning_trap");
        // Every state of the small trap uses the same model, turned on y toward its FACING.
        p.getVariantBuilder(AntimatterRegistry.SMALL_PENNING_TRAP.get()).forAllStates(state ->
                ConfiguredModel.builder().modelFile(small)
                        .rotationY(yaw(state.getValue(SmallPenningTrapBlock.FACING))).build());

        // Two models, one for each half of the two-block trap.
        ModelFile lower = existing(p, "penning_trap/lower");
        ModelFile upper = existing(p, "penning_trap/upper");
        // HALF chooses the model and FACING chooses the turn; both halves turn together, so the
        // stack stays lined up.
        p.getVariantBuilder(AntimatterRegistry.PENNING_TRAP.get()).forAllStates(state ->
                ConfiguredModel.builder()
                        .modelFile(state.getValue(MediumPenningTrapBlock.HALF) == DoubleBlockHalf.LOWER
                                ? lower : upper)
                        .rotationY(yaw(state.getValue(MediumPenningTrapBlock.FACING))).build());

        // The large trap is not rotated at all: each (level, corner) state has its own model, so
        // any orientation must be part of those files.
        p.getVariantBuilder(AntimatterRegistry.LARGE_PENNING_TRAP.get()).forAllStates(state -> {
            TrapLevel level = state.getValue(LargePenningTrapBlock.LEVEL);
            TrapCorner corner = state.getValue(LargePenningTrapBlock.CORNER);
            // The path is built from the two serialized names joined by "_". existing() runs
            // inside the lambda, once per state, so every combination needs a file under
            // block/large_penning_trap/.
            return ConfiguredModel.builder().modelFile(existing(p,
                    "large_penning_trap/" + level.getSerializedName() + "_" + corner.getSerializedName()))
                    .build();
        });

        // The conduit uses a multipart instead of variants; see conduit(p) below.
        conduit(p);

        // The generator is turned by Create's horizontal facing property, using the same yaw as
        // the traps.
        ModelFile generator = existing(p, "annihilation_generator");
        p.getVariantBuilder(AntimatterRegistry.ANNIHILATION_GENERATOR.get()).forAllStates(state ->
                ConfiguredModel.builder().modelFile(generator)
                        .rotationY(yaw(state.getValue(HorizontalKineticBlock.HORIZONTAL_FACING)))
                        .build());

        // The injector faces any of the six directions: up and down tilt the model on x,
        // horizontal facings turn it on y.
        ModelFile injector = existing(p, "antiproton_injector");
        // Only one of the two rotations is ever non-zero, so x and y never combine.
        p.getVariantBuilder(AntimatterRegistry.ANTIPROTON_INJECTOR.get()).forAllStates(state -> {
            Direction facing = state.getValue(AntiprotonInjectorBlock.FACING);
            // UP gives 270 and DOWN gives 90 on x. Horizontal facings keep x at 0.
            int x = facing == Direction.UP ? 270
                    : facing == Direction.DOWN ? 90 : 0;
            // Vertical facings get y 0. For example, EAST gets yaw 90 and x 0.
            int y = facing.getAxis().isHorizontal() ? yaw(facing) : 0;
            return ConfiguredModel.builder().modelFile(injector).rotationX(x).rotationY(y).build();
        });
    }

    /** The conduit is a multipart: one core model, plus one arm for every side it connects on. */
    private static void conduit(NuclearBlockStateProvider p) {
        // One shared arm model serves all six sides; the rotations below aim it.
        ModelFile core = existing(p, "antimatter_conduit/core");
        ModelFile arm = existing(p, "antimatter_conduit/arm");

        // The core part has no condition, so it is drawn in every state whether or not any side
        // connects.
        MultiPartBlockStateBuilder multipart = p.getMultipartBuilder(AntimatterRegistry.ANTIMATTER_CONDUIT.get());
        multipart.part().modelFile(core).addModel().end();

        // Each arm is the same model, turned toward its own side.
        for (Direction side : Direction.values()) {
            // Same tilt rule as the injector: UP 270 and DOWN 90.
            int x = side == Direction.UP ? 270
                    : side == Direction.DOWN ? 90 : 0;
            // The same formula as yaw(), written inline. NORTH gives (180 + 180) % 360 = 0 and
            // SOUTH gives 180.
            int y = side.getAxis().isHorizontal() ? ((int) side.toYRot() + 180) % 360 : 0;
            // Each arm is drawn only when the boolean property that SIDES holds for that side is
            // true. Six parts are added, one per Direction value.
            multipart.part().modelFile(arm).rotationX(x).rotationY(y).addModel()
                    .condition(AntimatterConduitBlock.SIDES.get(side), true).end();
        }
    }

    /** Yaw for a horizontal facing. */
    private static int yaw(Direction facing) {
        // toYRot is 0 for SOUTH, 90 for WEST, 180 for NORTH and 270 for EAST, which gives 180,
        // 270, 0 and 90. The % 360 brings NORTH's 360 back to 0.
        return ((int) facing.toYRot() + 180) % 360;
    }

    /** An existing model under block/, failing loudly at datagen if it is missing. */
    private static ModelFile existing(NuclearBlockStateProvider p, String path) {
        // The path is resolved against the mod's own namespace, so every name passed in is
        // relative to block/.
        return p.models().getExistingFile(p.modLoc("block/" + path));
    }

    /**
     * Assigns the mining, multiblock and non-movable tags.
     */
    @Override
    void blockTags(NuclearBlockTagsProvider p, HolderLookup.Provider lookup) {
        // The fourteen blocks that need an iron tool include accelerator blocks from
        // AcceleratorRegistry as well as the antimatter ones.
        List<Block> sturdy = List.<Block>of(
                AntimatterRegistry.SMALL_PENNING_TRAP.get(),
                AntimatterRegistry.PENNING_TRAP.get(),
                AntimatterRegistry.LARGE_PENNING_TRAP.get(),
                AntimatterRegistry.ANTIMATTER_CONDUIT.get(),
                AcceleratorRegistry.RING_DIPOLE.get(),
                AcceleratorRegistry.SC_RING_DIPOLE.get(),
                AcceleratorRegistry.SC_RF_CAVITY.get(),
                AcceleratorRegistry.INJECTION_SEPTUM.get(),
                AcceleratorRegistry.EXTRACTION_SEPTUM.get(),
                AcceleratorRegistry.TARGET_STATION.get(),
                AcceleratorRegistry.CRYO_FEED.get(),
                AcceleratorRegistry.BEAM_INTERLOCK.get(),
                AntimatterRegistry.ANNIHILATION_GENERATOR.get(),
                AntimatterRegistry.ANTIPROTON_INJECTOR.get());
        // The tag builder's add takes varargs, so the list is turned into an array.
        p.tagFor(BlockTags.NEEDS_IRON_TOOL).add(sturdy.toArray(Block[]::new));

        // The injector counts as a part of the tokamak multiblock.
        p.tagFor(MultiblockTags.MULTIBLOCK_PARTS)
                .add(AntimatterRegistry.ANTIPROTON_INJECTOR.get());

        // Contraptions must not move these blocks.
        p.tagFor(NON_MOVABLE).add(
                AntimatterRegistry.SMALL_PENNING_TRAP.get(),
                AntimatterRegistry.PENNING_TRAP.get(),
                AntimatterRegistry.LARGE_PENNING_TRAP.get(),
                AntimatterRegistry.ANNIHILATION_GENERATOR.get(),
                AntimatterRegistry.ANTIPROTON_INJECTOR.get());
    }

    /**
     * Adds the antimatter recipe provider to the generator, wrapped in Named so that it reports a
     * readable name.
     */
    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
                      CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper fileHelper) {
        // The first argument is true only when the event includes server data, so the recipes are
        // skipped on a client-only run.
        generator.addProvider(event.includeServer(),
                new Named("Antimatter crafting recipes", new AntimatterRecipes(output, lookup)));
    }

    /** Wraps a provider under a given display name. */
    private record Named(String name, DataProvider provider) implements DataProvider {
        /**
         * run is passed straight to the wrapped provider, and its future is returned unchanged.
         */
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            return provider.run(output);
        }

        /**
         * This replaces whatever name the wrapped provider would report with the one given to the
         * record.
         */
        public String getName() {
            return name;
        }
    }
}
