/*
 * Generates the particle accelerator's resources and data through one singleton whose overrides of
 * the AreaDataGen hooks run during a data run. lang() adds paired English and Spanish strings
 * through LangEntries, handing each family of keys to a private helper that joins a fixed root
 * with a suffix. blockStates() writes variants and models, mostly through small helpers that pick
 * a model and turn it by a Y rotation taken from the facing, an X tip for vertical facings, or the
 * block's axis. The two tag hooks fill the multiblock-parts tag and the hydrogen fluid tag.
 * addProviders() registers two recipe providers, each wrapped in Named so it carries its own
 * label.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.block.AcceleratorControllerBlock;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.IonSourceBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.interlock.BeamInterlockBlock;
import org.solbenex.create_nuclearindustry.data.recipe.AcceleratorRecipes;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;

/**
 * The particle accelerator's data: block states and models, the multiblock and
 * hydrogen tags, its recipe providers, and every string its machine reports —
 * block names, JEI pages, error messages and the goggle lines.
 */
final class AcceleratorDataGen extends AreaDataGen {

    /**
     * The sole instance, since the constructor below is private. Every hook this class overrides
     * reads only static data and its arguments, so the object carries no state of its own.
     */
    static final AcceleratorDataGen INSTANCE = new AcceleratorDataGen();

    /**
     * Root for the machine's own keys. Helpers append a group such as "phase.", "trip." or
     * "error." and then a suffix, giving for example
     * create_nuclearindustry.accelerator.trip.beam_loss. The screen, subtitle and JEI keys use
     * other roots, written out inside their own helpers.
     */
    private static final String PREFIX = "create_nuclearindustry.accelerator.";

    private AcceleratorDataGen() {
    }

    /**
     * Display names come first: LangEntries.block and LangEntries.fluid each take an id, then the
     * English text, then the Spanish text. The helper calls at the end add the remaining families
     * of keys.
     */
    @Override
    void lang() {
        LangEntries.block("particle_accelerator_controller", "Particle Accelerator Controller", "Controlador del acelerador de partículas");
        LangEntries.block("particle_accelerator_ion_source", "Ion Source", "Fuente de iones");
        LangEntries.block("beam_pipe", "Beam Pipe", "Tubo de haz");
        LangEntries.block("beam_rf_cavity", "RF Cavity", "Cavidad de radiofrecuencia");
        LangEntries.block("beam_quadrupole", "Quadrupole Magnet", "Imán cuadrupolar");
        LangEntries.block("beam_bending_magnet", "Bending Magnet", "Imán de curvatura");
        LangEntries.block("beam_position_monitor", "Beam Position Monitor", "Monitor de posición del haz");
        LangEntries.block("beam_dump", "Beam Dump", "Absorbedor del haz");
        LangEntries.block("particle_accelerator_klystron", "Klystron", "Klistrón");
        LangEntries.block("particle_accelerator_magnet_power_supply",
                "Magnet Power Supply", "Fuente de alimentación de imanes");
        LangEntries.block("particle_accelerator_vacuum_pump", "Beamline Vacuum Pump", "Bomba de vacío de la línea de haz");
        // Hydrogen is the one fluid named here, so it takes the fluid entry rather than a block
        // entry. It sits among the linac parts because the ion source is filled with it.
        LangEntries.fluid("hydrogen", "Hydrogen", "Hidrógeno");

        // Names for the synchrotron ring parts, the target station and the interlock panel, in the
        // same id, English, Spanish order as the linac parts above.
        LangEntries.block("ring_dipole_magnet", "Ring Dipole Magnet", "Imán dipolar de anillo");
        LangEntries.block("superconducting_ring_dipole", "Superconducting Ring Dipole",
                "Dipolo superconductor de anillo");
        LangEntries.block("superconducting_rf_cavity", "Superconducting RF Cavity",
                "Cavidad de radiofrecuencia superconductora");
        LangEntries.block("injection_septum", "Injection Septum", "Septo de inyección");
        LangEntries.block("extraction_septum", "Extraction Septum", "Septo de extracción");
        LangEntries.block("accelerator_cryo_feed", "Accelerator Cryogenic Feed",
                "Alimentación criogénica del acelerador");
        LangEntries.block("target_station", "Target Station", "Estación de blancos");
        LangEntries.block("beam_interlock", "Beam Interlock", "Enclavamiento del haz");
        // Each helper adds one family of keys through LangEntries. None of them reads what another
        // wrote.
        phases();
        trips();
        structure();
        messages();
        goggles();
        screen();
        subtitles();
        jei();
        ring();
    }

    /**
     * Keys for the ring-side blocks: the interlock panel's chat and goggle lines, the cryogenic
     * feed and target station goggle lines, and four JEI info pages under the same root that jei()
     * uses.
     */
    private static void ring() {
        // With this root, "secured" becomes create_nuclearindustry.accelerator.interlock.secured.
        // The goggle lines nest one level deeper, under interlock.goggles.
        String i = PREFIX + "interlock.";
        LangEntries.add(i + "secured", "Area searched and secured: the beam may run",
                "Zona revisada y asegurada: el haz puede funcionar");
        LangEntries.add(i + "already_secured", "Already secured. Sneak-click to open the interlock",
                "Ya está asegurado. Haz clic agachado para abrir el enclavamiento");
        LangEntries.add(i + "opened", "Interlock open: the beam cannot run",
                "Enclavamiento abierto: el haz no puede funcionar");
        LangEntries.add(i + "close_doors", "Close the doors beside the panel first",
                "Cierra antes las puertas junto al panel");
        LangEntries.add(i + "door_locked", "Locked by the beam interlock: the beam is on",
                "Bloqueada por el enclavamiento: el haz está en marcha");

        LangEntries.add(i + "goggles.secured", "Secured", "Asegurado");
        LangEntries.add(i + "goggles.open", "Open: the beam cannot run",
                "Abierto: el haz no puede funcionar");
        // One %s slot, filled by whatever the goggle code passes. The Spanish text must keep the
        // same number of slots so that both languages take the same arguments.
        LangEntries.add(i + "goggles.linked", "Guarding an accelerator: %s",
                "Protege un acelerador: %s");
        LangEntries.add(i + "goggles.not_linked", "Not beside a formed accelerator's beamline",
                "No está junto a la línea de un acelerador formado");
        LangEntries.add(i + "goggles.doors_locked", "Doors beside it are locked",
                "Las puertas de al lado están bloqueadas");
        LangEntries.add(i + "goggles.hint", "Click to secure, sneak-click to open",
                "Clic para asegurar, clic agachado para abrir");

        // Root for the cryogenic feed's overlay lines. The block's display name and JEI page are
        // keyed elsewhere in lang() and ring().
        String c = PREFIX + "cryo_feed.goggles.";
        LangEntries.add(c + "linked", "Feeding the accelerator's helium loop",
                "Alimenta el circuito de helio del acelerador");
        LangEntries.add(c + "not_linked", "Not beside a formed accelerator's beamline",
                "No está junto a la línea de un acelerador formado");
        // The first and second arguments fill the two slots left to right, so arguments 1500 and
        // 4000 render as "Liquid helium: 1500 / 4000 mB".
        LangEntries.add(c + "helium", "Liquid helium: %s / %s mB", "Helio líquido: %s / %s mB");
        LangEntries.add(c + "hint", "Pipe liquid helium in; warm helium comes back out",
                "Mete helio líquido por tubería; el helio caliente vuelve a salir");

        // Root for the target station's overlay lines. Both lines take one argument each.
        String t = PREFIX + "target.goggles.";
        LangEntries.add(t + "antiprotons", "Collecting %s ng of antiprotons a minute",
                "Recoge %s ng de antiprotones por minuto");
        // Here the threshold arrives as an argument, but the target station JEI page below states
        // 25 GeV as fixed text. A change of threshold therefore has to be mirrored there by hand,
        // in both languages.
        LangEntries.add(t + "threshold", "Makes antiprotons only above %s GeV",
                "Solo produce antiprotones por encima de %s GeV");

        // Same JEI info root as in jei(). The four suffixes here differ from the four used there,
        // so no key is added twice.
        String p = "jei.create_nuclearindustry.info.";
        // The figures on this page (radius 6, 1.8 T, 8 T, 12 MeV, one quadrupole every eight
        // blocks) are literal text, not read from constants. The stated rule gives, for radius 10,
        // copper dipoles at 1.8 T and dipoles filling half the ring, 0.3 x 1.8 x 10 x 0.5 = 2.7
        // GeV.
        LangEntries.add(p + "synchrotron",
                "A synchrotron ring raises the beam far beyond what a linac reaches. "
                + "End the linac in an Injection Septum facing the centre of a round ring, "
                + "one block wide, of radius 6 or more, and fill every cell of the ring with "
                + "Ring Dipole Magnets (more dipoles, more energy), Quadrupole Magnets (at "
                + "least one every eight blocks), RF Cavities and exactly one Extraction "
                + "Septum facing out, from which an extraction line runs on to a Target "
                + "Station or a Beam Dump. Superconducting Ring Dipoles reach 8 T instead "
                + "of 1.8 T and Superconducting RF Cavities add 12 MeV for little power, "
                + "but both need liquid helium through an Accelerator Cryogenic Feed. The "
                + "top energy is 0.3 x field x radius x share of dipoles, in GeV.",
                "Un anillo sincrotrón lleva el haz mucho más allá de lo que alcanza un "
                + "linac. Termina el linac en un septo de inyección que mire al centro de un "
                + "anillo redondo, de un bloque de ancho y radio 6 o más, y llena cada celda "
                + "del anillo con imanes dipolares de anillo (más dipolos, más energía), "
                + "imanes cuadrupolares (al menos uno cada ocho bloques), cavidades de "
                + "radiofrecuencia y exactamente un septo de extracción mirando hacia fuera, "
                + "del que sale una línea de extracción hasta una estación de blancos o un "
                + "absorbedor. Los dipolos superconductores llegan a 8 T en vez de 1,8 T y "
                + "las cavidades superconductoras añaden 12 MeV con poca potencia, pero "
                + "ambos necesitan helio líquido a través de una alimentación criogénica "
                + "del acelerador. La energía máxima es 0,3 x campo x radio x fracción de "
                + "dipolos, en GeV.");
        // Describes the station by comparing it with the beam dump page in jei(). Both languages
        // are written by hand, so any change to one sentence needs the matching change in the
        // other.
        LangEntries.add(p + "target_station",
                "The end of an extraction line that does more than a beam dump. It takes "
                + "the whole beam and gets activated like a dump, but above 25 GeV its "
                + "magnetic horn also collects antiprotons and pushes them into the Penning "
                + "traps beside it, or into an Antimatter Conduit. The higher the energy "
                + "and the power of the beam, the more it collects. Its beam window faces "
                + "the incoming beam. Putting antimatter into a trap without power "
                + "annihilates it at once: power the traps first.",
                "El final de una línea de extracción que hace más que un absorbedor. "
                + "Recibe todo el haz y se activa como un absorbedor, pero por encima de 25 "
                + "GeV su cuerno magnético también recoge antiprotones y los empuja a las "
                + "trampas de Penning de al lado, o a un conducto de antimateria. Cuanta "
                + "más energía y potencia tenga el haz, más recoge. Su ventana mira al haz "
                + "que llega. Meter antimateria en una trampa sin energía la aniquila al "
                + "instante: alimenta antes las trampas.");
        LangEntries.add(p + "accelerator_cryo_feed",
                "Beside the beamline, it passes liquid helium from pipes (a cryogenic "
                + "plant, a helium well or Liquid Helium Cells emptied into a tank) to the "
                + "accelerator's superconducting dipoles and cavities, and gives the warm "
                + "helium back out for the plant to liquefy again. Without it, "
                + "superconducting parts never cool down and the accelerator refuses to "
                + "start.",
                "Junto a la línea de haz, pasa el helio líquido de las tuberías (una planta "
                + "criogénica, un pozo de helio o celdas de helio líquido vaciadas en un "
                + "tanque) a los dipolos y cavidades superconductores del acelerador, y "
                + "devuelve el helio caliente para que la planta lo vuelva a licuar. Sin "
                + "ella, las piezas superconductoras nunca se enfrían y el acelerador no "
                + "arranca.");
        // The player-facing account of the interlock panel. The chat and goggle keys at the top of
        // ring() are the in-game wording for the same states, so the two should stay consistent.
        LangEntries.add(p + "beam_interlock",
                "A personnel interlock panel. Place it beside the beamline, next to the "
                + "door into the beam area: once you have checked nobody is inside, "
                + "right-click it to secure the area. While any interlock of an accelerator "
                + "is open its beam cannot start, and a running beam trips with a buzzer. "
                + "Doors beside a panel stay locked while the beam is on, and a door opened "
                + "anyway opens the interlock. A secured panel gives a redstone signal out "
                + "of its back, for a warning light. The server can also refuse to run the "
                + "beam with a player inside the machine.",
                "Un panel de enclavamiento de personal. Colócalo junto a la línea de haz, "
                + "al lado de la puerta de la zona del haz: cuando hayas comprobado que no "
                + "queda nadie dentro, haz clic derecho para asegurar la zona. Mientras "
                + "cualquier enclavamiento de un acelerador esté abierto el haz no puede "
                + "arrancar, y un haz en marcha se dispara con un zumbador. Las puertas "
                + "junto a un panel quedan bloqueadas mientras hay haz, y una puerta "
                + "abierta de todos modos abre el enclavamiento. Un panel asegurado da "
                + "señal de redstone por detrás, para una luz de aviso. El servidor "
                + "también puede negarse a dar haz con un jugador dentro de la máquina.");
    }

    /**
     * Each row is {key suffix, English, Spanish}. The loop puts PREFIX + "phase." before the
     * suffix, so the ramp row becomes create_nuclearindustry.accelerator.phase.ramp with "Ramping"
     * and "Acelerando".
     */
    private static void phases() {
        String[][] phases = {
                {"offline", "Offline", "Apagado"},
                {"pump_down", "Pumping down", "Haciendo vacío"},
                {"cool_down", "Cooling down", "Enfriando"},
                {"energize", "Energizing magnets", "Excitando imanes"},
                {"rf_on", "RF on", "Radiofrecuencia encendida"},
                {"injection", "Injecting", "Inyectando"},
                {"ramp", "Ramping", "Acelerando"},
                {"beam_on", "Beam on", "Haz en marcha"},
                {"beam_dump", "Dumping beam", "Descargando el haz"},
                {"ramp_down", "Ramping down", "Bajando imanes"},
        };
        // A row with fewer than three strings would throw ArrayIndexOutOfBoundsException here and
        // stop the data run. Strings beyond the third are ignored.
        for (String[] p : phases) {
            LangEntries.add(PREFIX + "phase." + p[0], p[1], p[2]);
        }
    }

    /**
     * Same table form as phases(), under the trip. group. The row for none sits alongside the real
     * causes, so a state with no trip still has a text.
     */
    private static void trips() {
        String[][] trips = {
                {"none", "None", "Ninguna"},
                {"operator", "Stopped by the operator", "Parado por el operador"},
                {"structure", "Structure broken or unloaded", "Estructura rota o descargada"},
                {"vacuum_lost", "Beam pipe vacuum lost, or too few pumps",
                        "Se perdió el vacío del tubo, o faltan bombas"},
                {"magnets_warm", "Superconducting parts warm and no liquid helium",
                        "Piezas superconductoras calientes y sin helio líquido"},
                {"magnet_quench", "Magnet quench", "Quench de un imán"},
                {"no_magnet_power", "Too little power for the magnets",
                        "Poca potencia para los imanes"},
                {"no_rf_power", "Too little radio-frequency power",
                        "Poca potencia de radiofrecuencia"},
                {"no_ion_gas", "No hydrogen in the ion source",
                        "No hay hidrógeno en la fuente de iones"},
                {"no_source_power", "The ion source has no drive: turn its shaft",
                        "La fuente de iones no tiene accionamiento: haz girar su eje"},
                {"interlock", "Personnel interlock open", "Enclavamiento de personal abierto"},
                {"injection_energy_low", "The linac is too weak for the ring",
                        "El linac es demasiado débil para el anillo"},
                {"beam_loss", "Too much of the beam was lost", "Se perdió demasiado haz"},
        };
        // Keys come out as create_nuclearindustry.accelerator.trip.<suffix>, for example
        // trip.no_ion_gas. Adding a cause means adding one row here with both languages.
        for (String[] t : trips) {
            LangEntries.add(PREFIX + "trip." + t[0], t[1], t[2]);
        }
    }

    /**
     * Error keys report why the structure check failed. Ten of the sixteen carry three %s slots
     * for a block position. The warning keys under the second root take no arguments.
     */
    private static void structure() {
        String e = PREFIX + "error.";
        LangEntries.add(e + "not_formed", "Not checked yet: right-click the controller",
                "Aún sin comprobar: haz clic derecho en el controlador");
        LangEntries.add(e + "no_source", "Needs an Ion Source right in front of the controller",
                "Necesita una fuente de iones justo delante del controlador");
        LangEntries.add(e + "source_shaft", "The Ion Source's shaft must come in across the beam, not along it",
                "El eje de la fuente de iones debe entrar de través al haz, no a lo largo");
        LangEntries.add(e + "gap", "The beamline is broken at %s %s %s: it needs a beamline block there",
                "La línea de haz se corta en %s %s %s: necesita ahí un bloque de línea de haz");
        LangEntries.add(e + "not_line_element", "This block cannot sit on a straight beamline: %s %s %s",
                "Este bloque no puede ir en una línea de haz recta: %s %s %s");
        LangEntries.add(e + "misaligned", "Turned the wrong way at %s %s %s: the beam must run along it (wrench to turn it)",
                "Mal girado en %s %s %s: el haz debe pasar a lo largo (gíralo con la llave)");
        LangEntries.add(e + "bend_aligned", "The bending magnet at %s %s %s must send the beam to one side",
                "El imán de curvatura de %s %s %s debe desviar el haz hacia un lado");
        LangEntries.add(e + "loop", "The beamline runs into itself at %s %s %s",
                "La línea de haz se cruza consigo misma en %s %s %s");
        // %4$s names the fourth argument explicitly, and indexed slots do not advance the count
        // used by plain %s. With arguments (10, 64, -3, 256), the text reads "has no end within
        // 256 blocks (at 10 64 -3)".
        LangEntries.add(e + "too_long", "The beamline has no end within %4$s blocks (at %s %s %s): end it in a Beam Dump or a target",
                "La línea de haz no acaba en %4$s bloques (en %s %s %s): termínala en un absorbedor o un blanco");
        LangEntries.add(e + "extraction_into_ring", "The extraction line must not lead back into a ring",
                "La línea de extracción no puede volver a un anillo");
        LangEntries.add(e + "no_ring", "The injection septum at %s %s %s must face the centre of a complete ring",
                "El septo de inyección de %s %s %s debe mirar al centro de un anillo completo");
        // Same indexing as too_long: the radius is the fourth argument but is shown first.
        // Arguments (6, 64, 12, 8) read "The ring of radius 8 is broken at 6 64 12".
        LangEntries.add(e + "ring_gap", "The ring of radius %4$s is broken at %s %s %s",
                "El anillo de radio %4$s se corta en %s %s %s");
        LangEntries.add(e + "two_extractions", "A ring may have only one extraction septum (another at %s %s %s)",
                "Un anillo solo puede tener un septo de extracción (otro en %s %s %s)");
        LangEntries.add(e + "two_injections", "A ring needs exactly one injection septum",
                "Un anillo necesita exactamente un septo de inyección");
        LangEntries.add(e + "no_extraction", "The ring needs an extraction septum",
                "El anillo necesita un septo de extracción");
        LangEntries.add(e + "extraction_inward", "The extraction septum at %s %s %s must face out of the ring",
                "El septo de extracción de %s %s %s debe mirar hacia fuera del anillo");

        // Warnings share this second root beside error.; each is a single fixed sentence per
        // language.
        String w = PREFIX + "warning.";
        LangEntries.add(w + "no_cavities", "No RF cavities: the beam stays at the source's energy",
                "Sin cavidades de radiofrecuencia: el haz se queda con la energía de la fuente");
        LangEntries.add(w + "no_klystrons", "No klystron beside the beamline: the cavities get no power",
                "Ningún klistrón junto a la línea: las cavidades no reciben potencia");
        LangEntries.add(w + "no_magnet_supplies", "No magnet power supply beside the beamline",
                "Ninguna fuente de alimentación de imanes junto a la línea");
        LangEntries.add(w + "no_pumps", "No vacuum pump beside the beamline",
                "Ninguna bomba de vacío junto a la línea");
        LangEntries.add(w + "no_cryo", "Superconducting parts but no Accelerator Cryogenic Feed beside the beamline",
                "Piezas superconductoras pero ninguna alimentación criogénica junto a la línea");
    }

    /**
     * Chat lines for forming, breaking, starting and stopping. Several take a %s whose content is
     * chosen by the caller.
     */
    private static void messages() {
        String m = PREFIX + "message.";
        // Two slots filled left to right, the block count and then the reach. The goggles'
        // structure line below uses the same two-slot order.
        LangEntries.add(m + "formed", "Particle accelerator formed: %s blocks, up to %s",
                "Acelerador de partículas formado: %s bloques, hasta %s");
        LangEntries.add(m + "broken", "Particle accelerator broken: %s", "Acelerador de partículas roto: %s");
        LangEntries.add(m + "incomplete", "Particle accelerator incomplete: %s", "Acelerador de partículas incompleto: %s");
        LangEntries.add(m + "starting", "Accelerator starting: pumping down the beam pipe",
                "Arranca el acelerador: haciendo vacío en el tubo");
        LangEntries.add(m + "cannot_start", "The accelerator cannot start: %s", "El acelerador no puede arrancar: %s");
        LangEntries.add(m + "beam_on", "Beam on target at %s", "Haz en el blanco a %s");
        LangEntries.add(m + "stopped", "Beam dumped; the accelerator is ramping down",
                "Haz descargado; el acelerador se apaga");
        LangEntries.add(m + "trip", "Beam tripped: %s", "El haz se disparó: %s");
    }

    /**
     * Overlay lines for the controller. Next come shared lines under machine.goggles for the
     * machines beside the beamline, then single lines for the ion source and the beam dump.
     */
    private static void goggles() {
        String g = PREFIX + "goggles.";
        LangEntries.add(g + "title", "Particle Accelerator", "Acelerador de partículas");
        LangEntries.add(g + "structure", "%s beamline blocks, up to %s", "%s bloques de línea, hasta %s");
        LangEntries.add(g + "ring", "Synchrotron ring of radius %s", "Anillo sincrotrón de radio %s");
        LangEntries.add(g + "phase", "Phase: %s", "Fase: %s");
        LangEntries.add(g + "trip", "Last trip: %s", "Último disparo: %s");
        LangEntries.add(g + "suspended", "Part of it is in unloaded chunks: waiting",
                "Parte está en chunks sin cargar: esperando");
        // Three slots, with the micro sign written as a Unicode escape in both languages. The
        // middle slot sits before it.
        LangEntries.add(g + "beam", "Beam: %s, %s \u00b5A, %s", "Haz: %s, %s \u00b5A, %s");
        // %% is the escape for a literal percent sign. Arguments 12 and a second value therefore
        // render as "Losses: 12% (...)".
        LangEntries.add(g + "losses", "Losses: %s%% (%s)", "Pérdidas: %s%% (%s)");
        LangEntries.add(g + "systems", "Vacuum %s, magnets %s%%, RF %s%%",
                "Vacío %s, imanes %s%%, RF %s%%");
        LangEntries.add(g + "cryo", "Superconductors at %s K, liquid helium %s mB",
                "Superconductores a %s K, helio líquido %s mB");
        LangEntries.add(g + "hydrogen", "Hydrogen in the source: %s mB", "Hidrógeno en la fuente: %s mB");

        // One group shared by the machines beside the beamline: speed, energy and drive lines
        // apply to any of them, followed by lines specific to the klystron, magnet supply and
        // pump.
        String k = PREFIX + "machine.goggles.";
        LangEntries.add(k + "speed", "Speed: %s RPM (full drive at %s RPM)",
                "Velocidad: %s RPM (al máximo a %s RPM)");
        // Three slots in order: stored energy, capacity, and the draw at full drive.
        LangEntries.add(k + "energy", "Forge Energy: %s / %s FE (full drive takes %s FE/t)",
                "Forge Energy: %s / %s FE (al máximo consume %s FE/t)");
        LangEntries.add(k + "drive", "Drive: %s%%", "Rendimiento: %s%%");
        LangEntries.add(k + "klystron", "Radio-frequency power: %s / %s MW", "Potencia de radiofrecuencia: %s / %s MW");
        LangEntries.add(k + "magnets", "Feeds %s of %s magnets", "Alimenta %s de %s imanes");
        LangEntries.add(k + "pump", "Pumping at %s%%", "Bombeando al %s%%");
        LangEntries.add(k + "linked", "Serving an accelerator: %s", "Sirve a un acelerador: %s");
        LangEntries.add(k + "not_linked", "Not beside a formed accelerator's beamline",
                "No está junto a la línea de un acelerador formado");
        // The ion source's line takes three arguments, and the third is the consumption rate while
        // a beam runs.
        LangEntries.add(PREFIX + "ion_source.goggles.hydrogen", "Hydrogen: %s / %s mB (%s mB/s with beam)",
                "Hidrógeno: %s / %s mB (%s mB/s con haz)");
        LangEntries.add(PREFIX + "dump.goggles.beam", "Taking %s kW of beam", "Recibe %s kW de haz");
        LangEntries.add(PREFIX + "dump.goggles.activity", "Activation: %s rad/s",
                "Activación: %s rad/s");
    }

    /**
     * Labels for the controller's screen under the gui. root. The start and stop buttons each also
     * get a .tooltip key beside their plain label.
     */
    private static void screen() {
        String s = "gui.create_nuclearindustry.accelerator.";
        LangEntries.add(s + "title", "Particle Accelerator", "Acelerador de partículas");
        LangEntries.add(s + "start", "Start beam", "Arrancar el haz");
        LangEntries.add(s + "start.tooltip", "Pumps down, energizes the magnets, fills the cavities and sends the beam",
                "Hace vacío, excita los imanes, llena las cavidades y envía el haz");
        LangEntries.add(s + "stop", "Stop beam", "Parar el haz");
        LangEntries.add(s + "stop.tooltip", "Kicks the beam into the dump and ramps the magnets down",
                "Lleva el haz al absorbedor y baja los imanes");
        LangEntries.add(s + "not_formed", "Not formed", "Sin formar");
        LangEntries.add(s + "phase", "Phase: %s", "Fase: %s");
        LangEntries.add(s + "suspended", "Waiting for unloaded chunks", "Esperando a chunks sin cargar");
        LangEntries.add(s + "energy", "Energy", "Energía");
        LangEntries.add(s + "current", "Current", "Corriente");
        LangEntries.add(s + "power", "Power", "Potencia");
        LangEntries.add(s + "losses", "Losses", "Pérdidas");
        LangEntries.add(s + "vacuum", "Vacuum", "Vacío");
        LangEntries.add(s + "magnets", "Magnets", "Imanes");
        LangEntries.add(s + "rf", "RF", "RF");
        LangEntries.add(s + "hydrogen", "Hydrogen", "Hidrógeno");
        LangEntries.add(s + "energy_setpoint", "Energy setpoint", "Consigna de energía");
        LangEntries.add(s + "current_setpoint", "Current setpoint", "Consigna de corriente");
    }

    /**
     * Subtitle texts for sound events, keyed subtitle.create_nuclearindustry.<sound>. Each
     * subtitle is one fixed phrase per language with no arguments.
     */
    private static void subtitles() {
        String s = "subtitle.create_nuclearindustry.";
        LangEntries.add(s + "accelerator_rf_hum", "Klystrons hum", "Zumban los klistrones");
        LangEntries.add(s + "magnet_ramp", "Magnets ramp", "Suben los imanes");
        LangEntries.add(s + "magnet_quench", "Magnet quenches", "Quench de un imán");
        LangEntries.add(s + "beam_dump", "Beam dumped", "Haz descargado");
        LangEntries.add(s + "interlock_buzzer", "Interlock buzzes", "Suena el enclavamiento");
        LangEntries.add(s + "confinement_hum", "Confinement field hums", "Zumba el campo de confinamiento");
        LangEntries.add(s + "annihilation_drone", "Annihilation generator drones", "Ronronea el generador de aniquilación");
    }

    /**
     * Four info pages for the linac: overview, beamline rules, side machines and the beam dump.
     * Their figures are literal text. At 2.5 MeV per cavity, twenty fully powered cavities add 50
     * MeV. A 2 MW klystron at 0.25 MW per copper cavity covers eight cavities.
     */
    private static void jei() {
        String p = "jei.create_nuclearindustry.info.";
        LangEntries.add(p + "particle_accelerator",
                "A particle accelerator starts at its controller. Put an Ion Source "
                        + "right in front of it, shaft across the beam, and fill it with hydrogen "
                        + "(electrolyse brine). From the source a beamline runs on: Beam Pipes, "
                        + "RF Cavities that add energy, Quadrupole Magnets that keep the beam "
                        + "focused (one per four blocks), Bending Magnets to turn it and Beam "
                        + "Position Monitors to read it, until it ends in a Beam Dump or a "
                        + "target. Klystrons, Magnet Power Supplies and Vacuum Pumps beside the "
                        + "line power it. Right-click the controller to check the structure and "
                        + "open its panel; a redstone signal starts the beam and taking it away "
                        + "stops it. A longer linac with more cavities reaches higher energies.",
                "Un acelerador de partículas empieza en su controlador. Pon justo delante "
                        + "una fuente de iones, con el eje de través al haz, y llénala de "
                        + "hidrógeno (electroliza salmuera). Desde la fuente sigue una línea de "
                        + "haz: tubos de haz, cavidades de radiofrecuencia que añaden energía, "
                        + "imanes cuadrupolares que mantienen el haz enfocado (uno cada cuatro "
                        + "bloques), imanes de curvatura para girarlo y monitores de posición "
                        + "para leerlo, hasta terminar en un absorbedor del haz o en un blanco. "
                        + "Los klistrones, las fuentes de alimentación de imanes y las bombas de "
                        + "vacío junto a la línea la alimentan. Haz clic derecho en el "
                        + "controlador para comprobar la estructura y abrir su panel; una señal "
                        + "de redstone arranca el haz y quitarla lo para. Un linac más largo con "
                        + "más cavidades llega a más energía.");
        // This page asks for one quadrupole every four blocks on the linac, while the ring page
        // asks for one every eight. Each page states its own figure, and both languages must agree
        // on it.
        LangEntries.add(p + "beamline",
                "Beamline blocks run along the beam: place them looking along the line, "
                        + "or turn them with a wrench. Each RF Cavity adds 2.5 MeV with full "
                        + "radio-frequency power. Without a Quadrupole Magnet every four blocks "
                        + "the beam spreads and is lost: half the quadrupoles keep only a "
                        + "quarter of it. A Bending Magnet sends the beam to the side it faces. "
                        + "Beam Pipes have windows to watch the beam; a Beam Position Monitor "
                        + "gives a comparator signal with the beam current.",
                "Los bloques de la línea de haz van a lo largo del haz: colócalos mirando "
                        + "a lo largo de la línea, o gíralos con la llave. Cada cavidad de "
                        + "radiofrecuencia añade 2,5 MeV con toda su potencia de radiofrecuencia. "
                        + "Sin un imán cuadrupolar cada cuatro bloques el haz se abre y se "
                        + "pierde: con la mitad de cuadrupolos solo queda una cuarta parte. Un "
                        + "imán de curvatura desvía el haz hacia el lado al que mira. Los tubos "
                        + "de haz tienen ventanas para ver el haz; un monitor de posición del "
                        + "haz da una señal de comparador con la corriente.");
        LangEntries.add(p + "accelerator_machines",
                "Machines that power the beamline from beside it, with a shaft in their "
                        + "front face, or with Forge Energy from another mod if there is one. A "
                        + "Klystron gives 2 MW of radio-frequency power at 128 RPM; each copper "
                        + "cavity needs 0.25 MW. A Magnet Power Supply feeds 32 magnets at 64 "
                        + "RPM. A Beamline Vacuum Pump keeps 24 beamline blocks at beam vacuum "
                        + "at 64 RPM. Goggles show what each one gives.",
                "Máquinas que alimentan la línea de haz desde un lado, con un eje en su "
                        + "cara frontal, o con Forge Energy de otro mod si lo hay. Un klistrón "
                        + "da 2 MW de radiofrecuencia a 128 RPM; cada cavidad de cobre necesita "
                        + "0,25 MW. Una fuente de alimentación de imanes alimenta 32 imanes a "
                        + "64 RPM. Una bomba de vacío de la línea mantiene 24 bloques de línea "
                        + "en vacío de haz a 64 RPM. Las gafas muestran lo que da cada una.");
        // The target station page in ring() describes itself against this one, so changes to how
        // the dump is described affect both.
        LangEntries.add(p + "beam_dump",
                "Where a beamline ends when there is nothing to hit. It takes the whole "
                        + "beam and gives off radiation while it does; it also becomes "
                        + "radioactive itself, and keeps radiating after the beam stops, fading "
                        + "with time. Breaking an activated dump leaves radioactive waste and "
                        + "contaminates the ground: let it cool first. Shield it with concrete "
                        + "or lead.",
                "Donde termina una línea de haz si no hay nada a lo que dar. Recibe todo "
                        + "el haz y emite radiación mientras tanto; además se vuelve radiactivo "
                        + "y sigue radiando después de parar el haz, cada vez menos. Romper un "
                        + "absorbedor activado deja residuos radiactivos y contamina el suelo: "
                        + "deja que se enfríe antes. Blíndalo con hormigón o plomo.");
    }

    /**
     * Writes variants and models for each block named in lang(), in families. The controller
     * switches models by state. The ion source and side machines share a parent model. Straight
     * beamline parts are axis pillars. The bending magnet turns horizontally. The dump is a plain
     * cube. Ring parts, septa, the station, the cryo feed and the interlock load hand-made models.
     */
    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        controller(provider);
        // The ion source and the three side machines differ only in textures; machine() gives them
        // the same geometry and six-way rotation.
        machine(provider, AcceleratorRegistry.ION_SOURCE.get(), "particle_accelerator_ion_source");
        machine(provider, AcceleratorRegistry.KLYSTRON.get(), "particle_accelerator_klystron");
        machine(provider, AcceleratorRegistry.MAGNET_POWER_SUPPLY.get(), "particle_accelerator_magnet_power_supply");
        machine(provider, AcceleratorRegistry.VACUUM_PUMP.get(), "particle_accelerator_vacuum_pump");
        // Only the beam pipe gets the cutout render type, which lets transparent texels in its
        // textures show through, such as the windows its JEI page mentions.
        pillar(provider, AcceleratorRegistry.BEAM_PIPE.get(), "beam_pipe", true);
        pillar(provider, AcceleratorRegistry.RF_CAVITY.get(), "beam_rf_cavity", false);
        pillar(provider, AcceleratorRegistry.QUADRUPOLE.get(), "beam_quadrupole", false);
        pillar(provider, AcceleratorRegistry.POSITION_MONITOR.get(), "beam_position_monitor", false);
        // The bending magnet turns only among horizontal facings, through directional().
        directional(provider, AcceleratorRegistry.BENDING_MAGNET.get(), "beam_bending_magnet");

        // cubeBottomTop takes the side texture first, then bottom, then top. The dump has a single
        // state, so simpleBlock applies the model without any rotation.
        ModelFile dump = provider.models().cubeBottomTop("beam_dump",
                tex(provider, "beam_dump_side"), tex(provider, "beam_dump_bottom"),
                tex(provider, "beam_dump_top"));
        provider.simpleBlock(AcceleratorRegistry.BEAM_DUMP.get(), dump);
        provider.simpleBlockItem(AcceleratorRegistry.BEAM_DUMP.get(), dump);

        // Ring dipoles and the superconducting cavity turn by their axis; the septa and target
        // station turn by their horizontal facing.
        ringElement(provider, AcceleratorRegistry.RING_DIPOLE.get(), "ring_dipole_magnet");
        ringElement(provider, AcceleratorRegistry.SC_RING_DIPOLE.get(), "superconducting_ring_dipole");
        ringElement(provider, AcceleratorRegistry.SC_RF_CAVITY.get(), "superconducting_rf_cavity");
        facingExisting(provider, AcceleratorRegistry.INJECTION_SEPTUM.get(),
                existing(provider, "injection_septum"));
        facingExisting(provider, AcceleratorRegistry.EXTRACTION_SEPTUM.get(),
                existing(provider, "extraction_septum"));
        facingExisting(provider, AcceleratorRegistry.TARGET_STATION.get(),
                existing(provider, "target_station"));

        // Faces any of the six directions: up and down tip the model on X,
        // the horizontal facings turn it on Y.
        ModelFile cryo = existing(provider, "accelerator_cryo_feed");
        // UP gives x 270 and DOWN gives x 90, with no Y turn. For EAST, toYRot is 270, so y = (270
        // + 180) % 360 = 90 and x = 0.
        provider.getVariantBuilder(AcceleratorRegistry.CRYO_FEED.get()).forAllStates(state -> {
            var f = state.getValue(BlockStateProperties.FACING);
            int x = f == Direction.UP ? 270
                    : f == Direction.DOWN ? 90 : 0;
            // toYRot returns a float, hence the cast. Adding 180 and taking % 360 maps NORTH (180)
            // to 0, so a model drawn facing north needs no turn, and the result stays among the
            // quarter turns 0, 90, 180 and 270.
            int y = f.getAxis().isHorizontal() ? ((int) f.toYRot() + 180) % 360 : 0;
            return ConfiguredModel.builder().modelFile(cryo).rotationX(x).rotationY(y).build();
        });
        // The item shows the model unturned.
        provider.simpleBlockItem(AcceleratorRegistry.CRYO_FEED.get(), cryo);

        // Secured and open panels use separate models, both turned by the facing.
        ModelFile open = existing(provider, "beam_interlock");
        // Both panel models load through existing(), so both hand-made files must be present for
        // the run to finish.
        ModelFile secured = existing(provider, "beam_interlock_secured");
        // SECURED picks the model, and the same facing-based Y turn as facingExisting() is applied
        // on top.
        provider.getVariantBuilder(AcceleratorRegistry.BEAM_INTERLOCK.get()).forAllStates(state -> ConfiguredModel.builder()
                .modelFile(state.getValue(BeamInterlockBlock.SECURED) ? secured : open)
                .rotationY(((int) state.getValue(HorizontalDirectionalBlock.FACING).toYRot() + 180) % 360)
                .build());
        // The item shows the open panel, unturned.
        provider.simpleBlockItem(AcceleratorRegistry.BEAM_INTERLOCK.get(), open);
    }

    /** A hand-made model from the mod's block models. */
    private static ModelFile existing(NuclearBlockStateProvider provider, String name) {
        // NeoForge checks that the model exists in the known resources and stops generation with
        // an error if it does not. The path is block/<name> under the mod's namespace.
        return provider.models().getExistingFile(provider.modLoc("block/" + name));
    }

    /** One existing model, turned to the block's axis. */
    private static void ringElement(NuclearBlockStateProvider provider, Block block, String id) {
        // Treats the model as lying along Z. A 90 degree X tip lays it along Y, a 90 degree Y turn
        // lays it along X, and axis Z keeps it as drawn. The block must have the AXIS property, or
        // getValue throws IllegalArgumentException.
        ModelFile model = existing(provider, id);
        provider.getVariantBuilder(block).forAllStates(state -> {
            var axis = state.getValue(BlockStateProperties.AXIS);
            return ConfiguredModel.builder().modelFile(model)
                    .rotationX(axis == Direction.Axis.Y ? 90 : 0)
                    .rotationY(axis == Direction.Axis.X ? 90 : 0)
                    .build();
        });
        // The item uses the unturned model, so it lies along Z.
        provider.simpleBlockItem(block, model);
    }

    /** One existing model, turned by the block's horizontal facing. */
    private static void facingExisting(NuclearBlockStateProvider provider, Block block, ModelFile model) {
        // The block must have HorizontalDirectionalBlock.FACING. NORTH gives y 0 and SOUTH gives
        // (0 + 180) % 360 = 180, as in the cryo feed.
        provider.getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder()
                .modelFile(model)
                .rotationY(((int) state.getValue(HorizontalDirectionalBlock.FACING).toYRot() + 180) % 360)
                .build());
        provider.simpleBlockItem(block, model);
    }

    /**
     * Texture locations share the block/<name> form with model locations. tex() is passed where a
     * texture is meant; existing() loads a model file.
     */
    private static ResourceLocation tex(NuclearBlockStateProvider provider, String name) {
        return provider.modLoc("block/" + name);
    }

    /**
     * The off and on models share every texture but the south face. The ON property picks between
     * them, and FACING turns both.
     */
    private static void controller(NuclearBlockStateProvider provider) {
        String id = "particle_accelerator_controller";
        // cube takes down, up, north, south, east and west in that order. That puts _beam on north
        // and _front on south, with _side on both flanks and as the particle texture.
        ModelFile off = provider.models().cube(id, tex(provider, id + "_bottom"), tex(provider, id + "_top"),
                        tex(provider, id + "_beam"), tex(provider, id + "_front"),
                        tex(provider, id + "_side"), tex(provider, id + "_side"))
                .texture("particle", tex(provider, id + "_side"));
        // A separate model file named with the _on suffix; only the south texture changes, to
        // _front_on.
        ModelFile on = provider.models().cube(id + "_on", tex(provider, id + "_bottom"), tex(provider, id + "_top"),
                        tex(provider, id + "_beam"), tex(provider, id + "_front_on"),
                        tex(provider, id + "_side"), tex(provider, id + "_side"))
                .texture("particle", tex(provider, id + "_side"));
        // FACING NORTH gives y 0, leaving the model as drawn. So after the turn, the _beam face
        // always looks along FACING and the _front face looks away from it.
        provider.getVariantBuilder(AcceleratorRegistry.CONTROLLER.get()).forAllStates(state -> ConfiguredModel.builder()
                .modelFile(state.getValue(AcceleratorControllerBlock.ON) ? on : off)
                .rotationY(((int) state.getValue(HorizontalDirectionalBlock.FACING).toYRot() + 180) % 360).build());
        // The item always shows the off model.
        provider.simpleBlockItem(AcceleratorRegistry.CONTROLLER.get(), off);
    }

    /**
     * The parent model accelerator_machine supplies the geometry. This child only fills its front,
     * side, back and particle texture variables from <id>_front, <id>_side and <id>_back.
     */
    private static void machine(NuclearBlockStateProvider provider, Block block, String id) {
        ModelFile file = provider.models().withExistingParent(id, provider.modLoc("block/accelerator_machine"))
                .texture("front", tex(provider, id + "_front"))
                .texture("side", tex(provider, id + "_side"))
                .texture("back", tex(provider, id + "_back"))
                .texture("particle", tex(provider, id + "_side"));
        // Same six-way turn as the cryo feed: vertical facings tip on X, horizontal ones turn on Y
        // by (toYRot + 180) % 360. The block must carry the six-way FACING property.
        provider.getVariantBuilder(block).forAllStates(state -> {
            var facing = state.getValue(BlockStateProperties.FACING);
            int x = facing == Direction.UP ? 270
                    : facing == Direction.DOWN ? 90 : 0;
            int y = facing.getAxis().isHorizontal() ? ((int) facing.toYRot() + 180) % 360 : 0;
            return ConfiguredModel.builder().modelFile(file).rotationX(x).rotationY(y).build();
        });
        provider.simpleBlockItem(block, file);
    }

    /**
     * Builds a vertical column model and a lying one from the same side and end textures.
     * axisBlock uses the first for axis Y and the second for X and Z.
     */
    private static void pillar(NuclearBlockStateProvider provider, Block block, String id, boolean cutout) {
        var builder = provider.models().cubeColumn(id, tex(provider, id + "_side"), tex(provider, id + "_end"));
        var horizontal = provider.models().cubeColumnHorizontal(id + "_horizontal",
                tex(provider, id + "_side"), tex(provider, id + "_end"));
        // Both models need the render type, since either can be shown depending on the axis.
        if (cutout) {
            builder.renderType("cutout");
            horizontal.renderType("cutout");
        }
        // The cast requires each block passed here to be a RotatedPillarBlock; any other block
        // fails generation with a ClassCastException.
        provider.axisBlock((RotatedPillarBlock) block, builder, horizontal);
        // The item shows the lying model, matching how the beamline runs horizontally.
        provider.simpleBlockItem(block, horizontal);
    }

    private static void directional(NuclearBlockStateProvider provider, Block block, String id) {
        // The top texture goes on both the top and bottom faces; _front sits on north and _back on
        // south.
        ModelFile file = provider.models().cube(id, tex(provider, id + "_top"), tex(provider, id + "_top"),
                        tex(provider, id + "_front"), tex(provider, id + "_back"),
                        tex(provider, id + "_side"), tex(provider, id + "_side"))
                .texture("particle", tex(provider, id + "_side"));
        // horizontalBlock turns a north-facing model by the block's horizontal facing, so north
        // gives no turn and south gives 180.
        provider.horizontalBlock(block, file);
        provider.simpleBlockItem(block, file);
    }

    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        // Each supplier in PARTS is resolved with get() here, so registration must be finished
        // before tags are generated. Every resolved block joins the shared multiblock-parts tag.
        var parts = provider.tagFor(MultiblockTags.MULTIBLOCK_PARTS);
        AcceleratorRegistry.PARTS.forEach(b -> parts.add(b.get()));
    }

    @Override
    void fluidTags(NuclearFluidTagsProvider provider, HolderLookup.Provider lookup) {
        // Both the source and the flowing hydrogen go into the tag named by
        // IonSourceBlockEntity.HYDROGEN, so a check against that tag accepts either form.
        provider.tagFor(IonSourceBlockEntity.HYDROGEN).add(
                AllNuclearFluids.HYDROGEN.get(), AllNuclearFluids.HYDROGEN_FLUID.flowing().get());
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
                      CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existingFiles) {
        // Both recipe providers are added only when the data run includes server data, since
        // recipes are server-side data. The two labels differ, so each provider is listed under
        // its own name.
        generator.addProvider(event.includeServer(), new Named("Accelerator crafting recipes",
                new AcceleratorRecipes(output, lookup)));
        generator.addProvider(event.includeServer(), new Named("Accelerator electrolysis recipes",
                new AcceleratorRecipes.Electrolysis(output, lookup)));
    }

    /** Runs another provider under a descriptive name for the run log. */
    private record Named(String name, DataProvider provider) implements DataProvider {
        /**
         * Delegates the work unchanged; only the name reported for the wrapped provider differs.
         */
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            return provider.run(output);
        }

        @Override
        public String getName() {
            // Returns the label given at construction instead of the wrapped provider's own
            // getName().
            return name;
        }
    }
}
