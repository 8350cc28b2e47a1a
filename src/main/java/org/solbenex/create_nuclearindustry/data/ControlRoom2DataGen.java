/*
 * Builds the generated resources for the control-room blocks: block-state files, one item model, a
 * server recipe provider, and English and Spanish text entries. The single INSTANCE overrides four
 * AreaDataGen hooks. blockStates and itemModels work through the NeoForge providers they are
 * handed, addProviders registers ControlRoom2Recipes on the generator, and lang fills LangEntries
 * by calling a chain of private helpers. The block-state helpers refer to hand-made models through
 * getExistingFile, so every model path they build must be known to the existing-file helper, and
 * every property they read must exist on the registered block. The text helpers share nothing but
 * the key prefixes they rebuild; presets, preset and pressurizerControl run only when annunciator,
 * tokamak or controller call them.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.MultiPartBlockStateBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlock;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlock;
import org.solbenex.create_nuclearindustry.data.recipe.ControlRoom2Recipes;

/** Control Room 2 data: block states, item models, recipes and translations. */
final class ControlRoom2DataGen extends AreaDataGen {
    /**
     * Holds no fields: each hook either works on the provider or generator it receives or writes
     * to LangEntries, so one shared instance serves every call. The private constructor below
     * keeps other code from making more.
     */
    static final ControlRoom2DataGen INSTANCE = new ControlRoom2DataGen();

    private ControlRoom2DataGen() {}

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // The recorder's case uses the control monitor's side texture, so the two blocks match.
        // orientable() puts this texture on the sides and the recorder's own textures on the front
        // and top, and it creates this model rather than referring to an existing one.
        ResourceLocation housing = provider.modLoc("block/control_monitor_side");
        ModelFile recorder = provider.models().orientable(
                "chart_recorder",
                housing,
                provider.modLoc("block/chart_recorder_front"),
                provider.modLoc("block/chart_recorder_top"));
        // horizontalBlock writes one variant for each horizontal facing and turns the same model
        // so its front points that way. It reads the standard horizontal facing property, so the
        // chart recorder block must carry that property.
        provider.horizontalBlock(ControlRoom2Registry.CHART_RECORDER.get(), recorder);
        // The item reuses the placed block's model instead of a flat sprite, so the recorder looks
        // the same in hand as in the world.
        provider.simpleBlockItem(ControlRoom2Registry.CHART_RECORDER.get(), recorder);
        // The remaining blocks have hand-made models. Each helper below only maps block-state
        // values to existing model files and rotations; none of them creates model geometry.
        annunciatorStates(provider);
        // Both surfaces use the same layout of body, cap_left and cap_right under a folder named
        // after the block, so one helper serves both. The folder string must match the model
        // directory, or getExistingFile cannot find the files.
        surfaceStates(provider, ControlRoom2Registry.CONTROL_TABLE.get(), "control_table");
        surfaceStates(provider, ControlRoom2Registry.WALL_CONTROL_PANEL.get(), "wall_control_panel");
        advancedLinkStates(provider);
        servoStates(provider);
    }

    /** Idle uses the plain block model, each motion its own; the model is turned to the axis. */
    private static void servoStates(NuclearBlockStateProvider provider) {
        // forAllStates calls the lambda once for every combination of MOTION and AXIS. The result
        // is one variant per pair, with no gaps and no defaults.
        provider.getVariantBuilder(ControlRoom2Registry.SERVO_GEARBOX.get()).forAllStates(state -> {
            ServoGearboxBlock.Motion motion = state.getValue(ServoGearboxBlock.MOTION);
            Direction.Axis axis = state.getValue(ServoGearboxBlock.AXIS);
            // IDLE falls back to the shared model called "block". Every other motion uses a model
            // named by its serialized name, so adding a Motion value also needs a model file of
            // that name under block/servo_gearbox.
            String model = motion == ServoGearboxBlock.Motion.IDLE ? "block" : motion.getSerializedName();
            // The rotations treat the unrotated model as lying along the Y axis. For Y, both
            // rotations are 0. For X, rotationX 90 tips the model onto its side along Z, then
            // rotationY 90 swings it onto X. For Z, rotationX 90 and rotationY 180 leave it on Z
            // but turned end for end.
            return ConfiguredModel.builder()
                    .modelFile(provider.models().getExistingFile(
                            provider.modLoc("block/servo_gearbox/" + model)))
                    .rotationX(axis == Direction.Axis.Y ? 0 : 90)
                    .rotationY(axis == Direction.Axis.X ? 90 : axis == Direction.Axis.Z ? 180 : 0)
                    .build();
        });
    }

    /** One model per role (receiver or transmitter) and power state, turned to the facing. */
    private static void advancedLinkStates(NuclearBlockStateProvider provider) {
        // RECEIVER and POWERED give four model names: transmitter, transmitter_powered, receiver
        // and receiver_powered. Across the six facings that makes twenty-four variants, all drawn
        // from those four files.
        provider.getVariantBuilder(ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get()).forAllStates(state -> {
            Direction facing = state.getValue(AdvancedRedstoneLinkBlock.FACING);
            // The role part comes first and the powered suffix is added only when POWERED is true.
            // For example, an unpowered receiver reads block/advanced_redstone_link/receiver.
            String variant = (state.getValue(AdvancedRedstoneLinkBlock.RECEIVER) ? "receiver" : "transmitter")
                    + (state.getValue(AdvancedRedstoneLinkBlock.POWERED) ? "_powered" : "");
            // The unrotated model points up, so UP needs no turn and DOWN flips it with rotationX
            // 180. A horizontal facing first tips it with rotationX 90 so it points north.
            // rotationY is then (toYRot + 180) % 360: north 180 gives 0, east 270 gives 90, south
            // 0 gives 180 and west 90 gives 270. Vertical facings keep rotationY at 0.
            return ConfiguredModel.builder()
                    .modelFile(provider.models().getExistingFile(
                            provider.modLoc("block/advanced_redstone_link/" + variant)))
                    .rotationX(facing == Direction.UP ? 0 : facing == Direction.DOWN ? 180 : 90)
                    .rotationY(facing.getAxis().isVertical()
                            ? 0
                            : (((int) facing.toYRot() + 180) % 360))
                    .build();
        });
    }

    /** The body for each facing, plus an end cap on each side that has no neighbour. */
    private static void surfaceStates(NuclearBlockStateProvider provider, Block block, String folder) {
        // The three models are fetched once per block and shared by all twelve parts below. The
        // same block argument is used for both surfaces, so both blocks need HORIZONTAL_FACING and
        // the ModuleSurfaceBlock LEFT and RIGHT properties.
        ModelFile body = provider.models().getExistingFile(provider.modLoc("block/" + folder + "/body"));
        ModelFile capLeft = provider.models().getExistingFile(provider.modLoc("block/" + folder + "/cap_left"));
        ModelFile capRight = provider.models().getExistingFile(provider.modLoc("block/" + folder + "/cap_right"));
        // A multipart state draws every part whose conditions all match, rather than choosing one
        // variant. That lets the body and any caps stack in the same block.
        MultiPartBlockStateBuilder builder = provider.getMultipartBuilder(block);

        // Each horizontal facing adds three parts, one body and two conditional caps, for twelve
        // parts per surface block.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // The same yaw formula as the advanced link, so the unrotated model is the
            // north-facing one. Turning the result through toYRot: east 270 + 180 = 450, and 450 %
            // 360 = 90.
            int yaw = ((int) facing.toYRot() + 180) % 360;

            // The body's only condition is the facing, so exactly one of the four bodies shows in
            // any state.
            builder.part().modelFile(body).rotationY(yaw).addModel()
                    .condition(BlockStateProperties.HORIZONTAL_FACING, facing).end();
            // Conditions chained on one part must all hold together. For example, facing east with
            // LEFT true and RIGHT false draws the body and cap_right, both turned 90.
            builder.part().modelFile(capLeft).rotationY(yaw).addModel()
                    .condition(BlockStateProperties.HORIZONTAL_FACING, facing)
                    .condition(ModuleSurfaceBlock.LEFT, false).end();
            // The right cap mirrors the left one, so a block with both neighbours shows the body
            // alone and a lone block shows both caps.
            builder.part().modelFile(capRight).rotationY(yaw).addModel()
                    .condition(BlockStateProperties.HORIZONTAL_FACING, facing)
                    .condition(ModuleSurfaceBlock.RIGHT, false).end();
        }
    }

    /** The body for each facing, plus a trim on each edge that has no neighbouring panel. */
    private static void annunciatorStates(NuclearBlockStateProvider provider) {
        // The trailing slash lets the trim and body names below join straight onto the folder.
        final String folder = "block/annunciator_panel/";
        ModelFile body = provider.models().getExistingFile(provider.modLoc(folder + "body"));
        // The annunciator gets its own helper because it has four edge properties, while the
        // module surfaces have two.
        MultiPartBlockStateBuilder builder =
                provider.getMultipartBuilder(ControlRoom2Registry.ANNUNCIATOR_PANEL.get());

        // Maps each edge property to its trim model name. It covers the same four properties as
        // the list below, so trims.get never returns null inside the loop.
        Map<BooleanProperty, String> trims = Map.of(
                AnnunciatorPanelBlock.LEFT, "trim_left",
                AnnunciatorPanelBlock.RIGHT, "trim_right",
                AnnunciatorPanelBlock.UP, "trim_top",
                AnnunciatorPanelBlock.DOWN, "trim_bottom");

        // Each facing adds one body and four conditional trims, five parts in all, making twenty
        // across the four horizontal facings.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // Same yaw mapping as the surfaces: north 0, east 90, south 180, west 270.
            int yaw = ((int) facing.toYRot() + 180) % 360;
            builder.part().modelFile(body).rotationY(yaw).addModel()
                    .condition(BlockStateProperties.HORIZONTAL_FACING, facing).end();

            // The loop walks a fixed List rather than the map itself. Map.of has no defined
            // iteration order, while the list keeps the parts in a stable left, right, up, down
            // order from run to run.
            for (BooleanProperty side : List.of(
                    AnnunciatorPanelBlock.LEFT, AnnunciatorPanelBlock.RIGHT,
                    AnnunciatorPanelBlock.UP, AnnunciatorPanelBlock.DOWN)) {
                // The trim is looked up again for every facing, so each trim file is resolved four
                // times. It is the same file each time, so the result does not change.
                ModelFile trim = provider.models().getExistingFile(
                        provider.modLoc(folder + trims.get(side)));
                // A trim is drawn only when its edge property is false. For example, a
                // north-facing panel with only UP true shows the body plus the left, right and
                // bottom trims.
                builder.part().modelFile(trim).rotationY(yaw).addModel()
                        .condition(BlockStateProperties.HORIZONTAL_FACING, facing)
                        .condition(side, false).end();
            }
        }
    }

    /**
     * basicItem writes a flat item model whose single layer is the texture at item/chart_roll.
     * That is the only item model this class adds beyond the chart recorder's block item.
     */
    @Override
    void itemModels(NuclearItemModelProvider provider) {
        provider.basicItem(ControlRoom2Registry.CHART_ROLL.get());
    }

    /**
     * Only a recipe provider is added here. Block states and item models arrive through the hooks
     * above, so this method needs no client-side provider.
     */
    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
            CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existingFiles) {
        // The recipes are added only when server data is being generated. The lookup future is
        // passed through so the recipe provider can reach the registries when it runs.
        generator.addProvider(event.includeServer(), new ControlRoom2Recipes(output, lookup));
    }

    /**
     * Each helper writes its own group of keys. pressurizerControl runs from inside controller,
     * and presets runs from inside annunciator. The tokamak preset is written by tokamak through
     * preset().
     */
    @Override
    void lang() {
        chartRecorder();
        annunciator();
        controller();
        moduleSurfaces();
        newModules();
        advancedLink();
        servo();
        panel();
        plantReadings();
        tokamak();
        monitorSetup();
        moduleScreen();
    }

    /**
     * Keys for the wrench setup screen of a monitor, all under one prefix. The lone no_rows key
     * and the JEI text sit outside it.
     */
    private static void monitorSetup() {
        final String s = "create_nuclearindustry.monitor.setup.";
        LangEntries.add(s + "title", "Title", "Título");
        LangEntries.add(s + "layout", "Layout", "Disposición");
        LangEntries.add(s + "layout.auto", "Automatic", "Automática");
        LangEntries.add(s + "layout.list", "Readings only", "Solo lecturas");
        LangEntries.add(s + "layout.chart", "Graph only", "Solo gráfica");
        LangEntries.add(s + "layout.both", "Readings and graph", "Lecturas y gráfica");
        // Three graph slots, A to C. series.default and series.none are the two values a slot can
        // take besides a chosen reading.
        LangEntries.add(s + "series_a", "Graph A", "Gráfica A");
        LangEntries.add(s + "series_b", "Graph B", "Gráfica B");
        LangEntries.add(s + "series_c", "Graph C", "Gráfica C");
        LangEntries.add(s + "series.default", "Default", "Por defecto");
        LangEntries.add(s + "series.none", "None", "Ninguna");
        LangEntries.add(s + "theme", "Style", "Estilo");
        // The three theme names here are the choices offered under theme; the matching styled
        // captions follow under the style prefix.
        LangEntries.add(s + "theme.standard", "Standard", "Estándar");
        LangEntries.add(s + "theme.process_computer", "Process computer", "Ordenador de proceso");
        LangEntries.add(s + "theme.mimic_board", "Mimic board", "Panel sinóptico");
        LangEntries.add(s + "rows", "Readings", "Lecturas");
        // rows.unlinked is separate from the other rows.* keys because the reading list has
        // nothing to show until the screen is linked.
        LangEntries.add(s + "rows.unlinked", "Link the screen first", "Enlaza antes la pantalla");
        LangEntries.add(s + "rows.up", "Move up", "Subir");
        LangEntries.add(s + "rows.down", "Move down", "Bajar");
        LangEntries.add(s + "rows.default", "Default: usual order, all shown",
                "Por defecto: orden habitual, todas visibles");
        LangEntries.add(s + "rows.shown", "Shown", "Visible");
        LangEntries.add(s + "rows.hidden", "Hidden", "Oculta");
        LangEntries.add(s + "rows.show", "Show this reading", "Mostrar esta lectura");
        LangEntries.add(s + "rows.hide", "Hide this reading", "Ocultar esta lectura");
        // This key lives under the monitor prefix, not the setup one. It is shown on the monitor
        // itself when every reading has been hidden.
        LangEntries.add("create_nuclearindustry.monitor.no_rows",
                "No readings shown", "Ninguna lectura visible");

        // Short capitalised captions for the themed screens. Translations keep them this short so
        // they fit the same places as the English.
        final String style = "create_nuclearindustry.monitor.style.";
        LangEntries.add(style + "plant_data", "PLANT DATA", "DATOS DE PLANTA");
        LangEntries.add(style + "trend", "TREND", "TENDENCIA");
        LangEntries.add(style + "trend_caption", "% / 2 MIN", "% / 2 MIN");
        LangEntries.add(style + "status", "STATUS", "ESTADO");
        // page takes two arguments, filled in order, so both languages keep the same order of the
        // two numbers.
        LangEntries.add(style + "page", "PG %s/%s", "PÁG %s/%s");
        LangEntries.add(style + "alarms", "ALM %s", "ALM %s");
        LangEntries.add(style + "no_alarms", "NO ALM", "SIN ALM");
        LangEntries.add(style + "flag.bad", "ALM", "ALM");
        LangEntries.add(style + "flag.warn", "WRN", "AVS");
        // The key uses the "jei." prefix instead of the mod's own, and it carries the longer help
        // text for the monitor.
        LangEntries.add("jei.create_nuclearindustry.info.control_monitor",
                "Right-click a Monitor with a wrench to set up its screen, from any of its blocks: a title of your own, the layout (readings, graph, both, or the automatic one that switches on click), its style (the standard screen, a process computer's CRT page or a mimic board's panel), what the graph's lines plot (two always, a third when you choose one; each on its own scale), and which readings it lists in which order. Click a reading in the list to show or hide it or move it up or down. A screen that grows keeps its setup.",
                "Haz clic derecho en un Monitor con una llave inglesa para configurar su pantalla, desde cualquiera de sus bloques: un título propio, la disposición (lecturas, gráfica, ambas o la automática que cambia al hacer clic), su estilo (la pantalla estándar, la página de un ordenador de proceso o el panel de un sinóptico), qué dibujan las líneas de la gráfica (dos siempre y una tercera si la eliges; cada una con su propia escala) y qué lecturas lista y en qué orden. Haz clic en una lectura de la lista para mostrarla, ocultarla, subirla o bajarla. Una pantalla que crece conserva su configuración.");
    }

    /**
     * block and item take a bare id rather than a full key. Every add call after them takes the
     * whole key, built from the local prefixes.
     */
    private static void chartRecorder() {
        LangEntries.block("chart_recorder", "Chart Recorder", "Registrador gráfico");
        LangEntries.item("chart_roll", "Chart Roll", "Rollo de gráfica");

        // Three separate prefixes cover the block's messages, the roll item's tooltip and the
        // roll's reading screen, so each of them can have its own "blank" entry without the keys
        // clashing.
        final String c = "create_nuclearindustry.chart_recorder.";
        LangEntries.add(c + "blank", "Nothing drawn yet", "Todavía no ha dibujado nada");
        // The two placeholders are filled in order: sheets left first, then the tick interval. The
        // Spanish text keeps that order because the arguments are positional.
        LangEntries.add(c + "status", "%s sheets of paper left, one sample every %s ticks",
                "Quedan %s hojas de papel, una muestra cada %s ticks");
        LangEntries.add(c + "no_paper", "Out of paper: click it with paper or feed it with a hopper",
                "Sin papel: haz clic con papel o aliméntalo con una tolva");
        LangEntries.add(c + "no_paper_short", "NO PAPER", "SIN PAPEL");
        LangEntries.add(c + "pen", "Pen %s: %s", "Plumilla %s: %s");
        LangEntries.add(c + "pen.off", "Off", "Apagada");
        LangEntries.add(c + "speed", "Paper speed: every %s ticks", "Velocidad del papel: cada %s ticks");

        // This prefix begins with "item." and reuses the roll's item key as its stem, so these
        // lines sit beside the item's name.
        final String roll = "item.create_nuclearindustry.chart_roll.";
        LangEntries.add(roll + "blank", "Blank", "En blanco");
        LangEntries.add(roll + "source", "%s, last %s s", "%s, últimos %s s");
        LangEntries.add(roll + "hint", "Use it to read the chart", "Úsalo para leer la gráfica");

        // The reading screen's keys. span and now label the time axis, and title takes the source
        // shown on the chart.
        final String screen = "create_nuclearindustry.chart_roll.";
        LangEntries.add(screen + "title", "Chart: %s", "Gráfica: %s");
        LangEntries.add(screen + "span", "-%s s", "-%s s");
        LangEntries.add(screen + "now", "now", "ahora");
        LangEntries.add(screen + "blank", "The chart is blank", "La gráfica está en blanco");
        LangEntries.add(screen + "last", "last %s", "último %s");
    }

    private static void annunciator() {
        LangEntries.block("annunciator_panel", "Annunciator Panel", "Panel anunciador");

        // Prefix shared by the board's messages, its config screen, its short captions and its
        // presets. presets() receives it so its keys hang off the same stem.
        final String a = "create_nuclearindustry.annunciator.";
        LangEntries.add(a + "unlinked",
                "Window %s is not linked: click it with a Control Room Linker",
                "La ventana %s no está enlazada: haz clic en ella con un Enlazador de sala de control");
        // Four arguments in order: the window, two words for what it watches, then its state text
        // from the state.* keys below.
        LangEntries.add(a + "describe", "Window %s: %s %s, %s", "Ventana %s: %s %s, %s");
        // The four window states. Alert and ringback carry the action the player is expected to
        // take next, acknowledge or reset.
        LangEntries.add(a + "state.normal", "normal", "normal");
        LangEntries.add(a + "state.alert", "ALERT, acknowledge it", "ALERTA, reconócela");
        LangEntries.add(a + "state.acknowledged", "acknowledged", "reconocida");
        LangEntries.add(a + "state.ringback", "cleared, reset it", "despejada, rearma");
        LangEntries.add(a + "test", "TEST", "PRUEBA");
        LangEntries.add(a + "silence", "SIL", "SIL.");
        LangEntries.add(a + "ack", "ACK", "RECON.");
        LangEntries.add(a + "reset", "RESET", "REARME");
        LangEntries.add(a + "label", "Label", "Etiqueta");
        LangEntries.add(a + "label.hint", "Label (optional)", "Etiqueta (opcional)");
        LangEntries.add(a + "metric", "Alarm", "Alarma");
        LangEntries.add(a + "setting", "Threshold", "Umbral");
        // Each severity name states its lamp colour, and the status level also says it has no
        // horn.
        LangEntries.add(a + "severity", "Severity", "Severidad");
        LangEntries.add(a + "severity.alarm", "Alarm (red)", "Alarma (rojo)");
        LangEntries.add(a + "severity.warning", "Warning (amber)", "Aviso (ámbar)");
        LangEntries.add(a + "severity.status", "Status (white, no horn)", "Estado (blanco, sin bocina)");
        LangEntries.add(a + "nameplate", "Nameplate", "Placa");
        LangEntries.add(a + "nameplate.hint", "Group name (optional)", "Nombre del grupo (opcional)");
        LangEntries.add(a + "theme", "Style", "Estilo");
        LangEntries.add(a + "preset", "Preset", "Plantilla");
        LangEntries.add(a + "unlink", "Unlink", "Desenlazar");

        // Sound subtitles.
        final String sub = "subtitle.create_nuclearindustry.";
        // The three subtitles line up with three sounds: the alarm horn, the warning tone and the
        // ringback chime.
        LangEntries.add(sub + "annunciator_alarm",
                "Annunciator horn sounds", "Suena la bocina del anunciador");
        LangEntries.add(sub + "annunciator_warning",
                "Annunciator warns", "Avisa el anunciador");
        LangEntries.add(sub + "annunciator_ringback",
                "Annunciator chimes", "Repica el anunciador");

        // This prefix has no trailing dot, so the base key itself is the source name and every
        // suffix below begins with ".". The tokamak display prefix, by contrast, ends with a dot.
        final String d = "create_nuclearindustry.display_source.annunciator";
        LangEntries.add(d, "Annunciator Board", "Tablero anunciador");
        LangEntries.add(d + ".none", "No annunciator", "Sin anunciador");
        LangEntries.add(d + ".normal", "All normal", "Todo normal");
        // Two counts in order, windows lit and windows waiting for acknowledgement. The silenced
        // form adds a note and keeps the same arguments.
        LangEntries.add(d + ".summary", "%s lit, %s to acknowledge",
                "%s encendidas, %s por reconocer");
        LangEntries.add(d + ".summary.silenced", "%s lit, %s to acknowledge (silenced)",
                "%s encendidas, %s por reconocer (silenciada)");
        LangEntries.add(d + ".first_out", "First out: %s", "Primera alarma: %s");
        // A window line with three arguments filled in order; both languages use the bare format
        // with no added words.
        LangEntries.add(d + ".window", "%s %s: %s", "%s %s: %s");

        // Texts for a single window's detail screen: the unlinked prompt, the linked target, its
        // state and the first-out marker.
        LangEntries.add(a + "screen.unlinked",
                "Not linked: click this window with a linker",
                "Sin enlazar: haz clic en esta ventana con un enlazador");
        LangEntries.add(a + "screen.linked", "%s at %s %s %s", "%s en %s %s %s");
        LangEntries.add(a + "screen.state", "State: %s", "Estado: %s");
        LangEntries.add(a + "screen.first_out", "%s (first out)", "%s (primera alarma)");

        // Short captions for the board's windows.
        final String s = a + "short.";
        LangEntries.add(s + "temperature", "CORE TEMP HI", "TEMP NÚCLEO ALTA");
        LangEntries.add(s + "power", "POWER HI", "POTENCIA ALTA");
        LangEntries.add(s + "xenon", "XENON HI", "XENÓN ALTO");
        LangEntries.add(s + "coolant_low", "COOLANT LO", "REFRIG. BAJO");
        LangEntries.add(s + "scram", "SCRAM", "SCRAM");
        LangEntries.add(s + "turbine_load", "TURBINE LOAD", "CARGA TURBINA");
        LangEntries.add(s + "tower_load", "TOWER LOAD", "CARGA TORRE");
        LangEntries.add(s + "area_radiation", "RADIATION", "RADIACIÓN");
        LangEntries.add(s + "plasma_temperature", "PLASMA TEMP", "TEMP PLASMA");
        LangEntries.add(s + "plasma_instability", "PLASMA UNSTABLE", "PLASMA INESTABLE");
        LangEntries.add(s + "pressure_high", "PRESS HI", "PRESIÓN ALTA");
        LangEntries.add(s + "pressure_low", "PRESS LO", "PRESIÓN BAJA");
        LangEntries.add(s + "subcooling_low", "SUBCOOLING LO", "SUBENFR. BAJO");
        LangEntries.add(s + "pzr_level", "PZR LEVEL LO", "NIVEL PZR BAJO");
        LangEntries.add(s + "loss_of_flow", "LOSS OF FLOW", "PÉRDIDA CAUDAL");
        LangEntries.add(s + "sg_level_low", "SG LEVEL LO", "NIVEL GV BAJO");
        LangEntries.add(s + "containment_pressure", "CONT PRESS HI", "PRES. CONT. ALTA");
        LangEntries.add(s + "hydrogen", "HYDROGEN HI", "HIDRÓGENO ALTO");

        // What each alarm watches for.
        final String m = "create_nuclearindustry.alarm.metric.";
        LangEntries.add(m + "pressure_high", "Primary pressure above", "Presión del primario por encima de");
        LangEntries.add(m + "pressure_low", "Primary pressure below", "Presión del primario por debajo de");
        LangEntries.add(m + "subcooling_low", "Subcooling margin below", "Margen de subenfriamiento por debajo de");
        LangEntries.add(m + "pzr_level", "Pressurizer level below", "Nivel del presionador por debajo de");
        LangEntries.add(m + "loss_of_flow", "Primary flow below", "Caudal del primario por debajo de");
        LangEntries.add(m + "sg_level_low", "Steam generator level below", "Nivel del generador de vapor por debajo de");
        LangEntries.add(m + "containment_pressure", "Containment pressure above", "Presión de la contención por encima de");
        LangEntries.add(m + "hydrogen", "Hydrogen above", "Hidrógeno por encima de");

        // A second batch of short captions. Each has a matching alarm.metric entry, added just
        // below, under the same suffix.
        LangEntries.add(s + "relief_open", "RELIEF OPEN", "ALIVIO ABIERTA");
        LangEntries.add(s + "sg_level_high", "SG LEVEL HI", "NIVEL GV ALTO");
        LangEntries.add(s + "sg_steam_low", "STEAM FLOW LO", "VAPOR BAJO");
        LangEntries.add(s + "sg_primary_dt_low", "PRIMARY ΔT LO", "ΔT PRIMARIO BAJO");
        LangEntries.add(s + "containment_open", "CONT OPEN", "CONT. ABIERTA");
        LangEntries.add(s + "containment_activity", "ACTIVITY HI", "ACTIVIDAD ALTA");

        // Metric texts either end in "above"/"below" so a threshold value can follow, or describe
        // a condition with no threshold, such as the relief valve being open.
        LangEntries.add(m + "relief_open", "Pressurizer relief valve open", "Válvula de alivio del presionador abierta");
        LangEntries.add(m + "sg_level_high", "Steam generator level above", "Nivel del generador de vapor por encima de");
        LangEntries.add(m + "sg_steam_low", "Steam generator output below", "Vapor del generador de vapor por debajo de");
        LangEntries.add(m + "sg_primary_dt_low", "Steam generator primary ΔT below", "ΔT primario del generador de vapor por debajo de");
        LangEntries.add(m + "containment_open", "Containment not sealed", "Contención no estanca");
        LangEntries.add(m + "containment_activity", "Containment airborne activity above", "Actividad en el aire de la contención por encima de");

        // The presets share the annunciator prefix, so it is passed in rather than rebuilt.
        presets(a);
    }

    // Preset names and the six window labels each one applies.
    private static void presets(String a) {
        // The hint's single argument is the preset's display name. The text promises that a preset
        // changes alarms, thresholds, severities and labels, and leaves links alone.
        final String p = a + "preset.";
        LangEntries.add(p + "hint",
                "Apply %s to all six windows of this panel: alarms, thresholds, severities and labels. Links stay as they are.",
                "Aplica %s a las seis ventanas de este panel: alarmas, umbrales, severidades y etiquetas. Los enlaces no cambian.");

        // Each preset passes six English and six Spanish labels, one per window, to match the
        // hint's six windows. These labels are plain text and are not read from the short.*
        // captions above.
        preset(p + "reactor_core", "Reactor core", "Núcleo",
                new String[] {"CORE TEMP HI", "CORE TEMP HI-HI", "POWER HI",
                        "XENON HI", "COOLANT LO", "SCRAM"},
                new String[] {"TEMP NÚCLEO ALTA", "T NÚCLEO M. ALTA", "POTENCIA ALTA",
                        "XENÓN ALTO", "REFRIG. BAJO", "SCRAM"});
        // This preset's labels repeat several short captions word for word, yet they are still
        // separate keys with separate text.
        preset(p + "pwr_primary", "PWR primary", "Primario PWR",
                new String[] {"PRESS HI", "PRESS LO", "RELIEF OPEN",
                        "SUBCOOL LO", "PZR LEVEL LO", "LOSS OF FLOW"},
                new String[] {"PRESIÓN ALTA", "PRESIÓN BAJA", "ALIVIO ABIERTA",
                        "SUBENFR. BAJO", "NIVEL PZR BAJO", "PÉRDIDA CAUDAL"});
        preset(p + "steam_generator", "Steam gen.", "Gen. vapor",
                new String[] {"SG LEVEL LO", "SG LEVEL LO-LO", "SG DRYOUT",
                        "SG LEVEL HI", "STEAM FLOW LO", "PRIMARY ΔT LO"},
                new String[] {"NIVEL GV BAJO", "NIVEL GV M. BAJO", "GV SECO",
                        "NIVEL GV ALTO", "VAPOR BAJO", "ΔT PRIMARIO BAJO"});
        preset(p + "containment", "Containment", "Contención",
                new String[] {"CONT PRESS HI", "CONT PRESS HI-HI", "H2 HI",
                        "H2 HI-HI", "ACTIVITY HI", "CONT OPEN"},
                new String[] {"PRES. CONT. ALTA", "P. CONT. M. ALTA", "H2 ALTO",
                        "H2 MUY ALTO", "ACTIVIDAD ALTA", "CONT. ABIERTA"});
    }

    /**
     * Writes the preset's name under key, then one label per window under key.1, key.2 and so on.
     * The loop runs to the English array's length, so a shorter Spanish array throws
     * ArrayIndexOutOfBoundsException, and extra Spanish entries are never written.
     */
    private static void preset(String key, String english, String spanish,
            String[] labelsEn, String[] labelsEs) {
        LangEntries.add(key, english, spanish);
        // One entry per window label, numbered from 1.
        for (int i = 0; i < labelsEn.length; i++) {
            // Adding 1 makes the numbers start at 1. For example, the reactor_core call stores
            // "SCRAM" under preset.reactor_core.6.
            LangEntries.add(key + "." + (i + 1), labelsEn[i], labelsEs[i]);
        }
    }

    /**
     * The controller module's item name, followed by its control_module.* texts. The pressurizer
     * functions are added through pressurizerControl with the same prefix.
     */
    private static void controller() {
        LangEntries.item("controller_module", "Controller Module", "Módulo controlador");

        final String m = "create_nuclearindustry.control_module.";
        LangEntries.add(m + "type.controller", "Controller", "Controlador");
        LangEntries.add(m + "function.auto_power", "Automatic power", "Potencia automática");
        LangEntries.add(m + "function.auto_temperature", "Automatic temperature", "Temperatura automática");
        LangEntries.add(m + "mode.auto", "Mode: automatic", "Modo: automático");
        LangEntries.add(m + "mode.standby", "Mode: standby", "Modo: en espera");
        LangEntries.add(m + "standby", "standby", "en espera");
        // "%%" is a literal percent sign in translation formats, so a demand of 40 reads "rods to
        // 40%".
        LangEntries.add(m + "controller_demand", "rods to %s%%", "barras al %s%%");
        // Two arguments in order, the setpoint value and then what it applies to.
        LangEntries.add(m + "setpoint", "Setpoint %s, %s", "Consigna %s, %s");
        pressurizerControl(m);
    }

    /**
     * Names for the two surface blocks whose multipart states surfaceStates builds, plus the LED
     * display module that goes on them.
     */
    private static void moduleSurfaces() {
        LangEntries.block("control_table", "Control Table", "Mesa de control");
        LangEntries.block("wall_control_panel", "Wall Control Panel", "Panel de control de pared");

        LangEntries.item("led_display_module", "LED Display Module", "Módulo de display LED");
        final String m = "create_nuclearindustry.control_module.";
        LangEntries.add(m + "type.led_display", "LED Display", "Display LED");
    }

    /**
     * Item names for five modules and their type.* captions, then the core-map and plasma-section
     * functions, the guarded button's cover texts and extra panel labels.
     */
    private static void newModules() {
        final String m = "create_nuclearindustry.control_module.";
        LangEntries.item("guarded_button_module", "Guarded Button Module", "Módulo de pulsador con tapa");
        LangEntries.item("bar_graph_module", "Bar Graph Module", "Módulo de barra gráfica");
        LangEntries.item("trend_recorder_module", "Trend Recorder Module", "Módulo de registrador de tendencia");
        LangEntries.item("core_map_module", "Core Map Module", "Módulo de mapa del núcleo");
        LangEntries.item("plasma_section_module", "Plasma Section Module", "Módulo de sección del plasma");
        LangEntries.add(m + "type.guarded_button", "Guarded Button", "Pulsador con tapa");
        LangEntries.add(m + "type.bar_graph", "Bar Graph", "Barra gráfica");
        LangEntries.add(m + "type.trend_recorder", "Trend Recorder", "Registrador de tendencia");
        LangEntries.add(m + "type.core_map", "Core Map", "Mapa del núcleo");
        LangEntries.add(m + "type.plasma_section", "Plasma Section", "Sección del plasma");

        LangEntries.add(m + "function.core_view", "Core map", "Mapa del núcleo");
        LangEntries.add(m + "function.plasma_view", "Plasma section", "Sección del plasma");
        // Descriptions use the function's key with ".desc" added, the same pattern moduleScreen
        // uses for the other functions.
        LangEntries.add(m + "function.core_view.desc",
                "Shows the reactor's columns from above, north at the top: fuel green to red as it burns, control channels blue as their rods go in, moderator, reflector and heat exchangers. Four in one block make one big map.",
                "Muestra las columnas del reactor desde arriba, con el norte arriba: el combustible de verde a rojo según se quema, los canales de control en azul según entran las barras, moderador, reflector e intercambiadores. Cuatro en un bloque forman un mapa grande.");
        LangEntries.add(m + "function.plasma_view.desc",
                "A cut through the tokamak with its plasma: brighter the hotter it is, bigger the denser, shaking as it grows unstable, with a field line for each step of the magnetic field. Four in one block make one big screen.",
                "Un corte del tokamak con su plasma: más brillante cuanto más caliente, más grande cuanto más denso, temblando al volverse inestable, con una línea de campo por cada escalón del campo magnético. Cuatro en un bloque forman una pantalla grande.");

        // The cover texts describe the click sequence for the guarded button. The open message
        // names both the press and the sneak-click close.
        LangEntries.add(m + "cover.open",
                "Cover lifted: click again to press, sneak-click to close it",
                "Tapa levantada: haz clic otra vez para pulsar, agachado para cerrarla");
        LangEntries.add(m + "cover.closed", "Cover closed", "Tapa cerrada");

        final String s = m + "screen.";
        // alarm_level appears both here under control_module.screen and below under panel with the
        // same wording. The two keys are separate, so each can be translated on its own.
        LangEntries.add(s + "alarm_level", "Red from", "Rojo desde");
        LangEntries.add(s + "trend_speed", "Each sample", "Cada muestra");

        final String p = "create_nuclearindustry.panel.";
        LangEntries.add(p + "alarm_level", "Red from", "Rojo desde");
        // trend_span labels the field and trend_span_value fills it, taking one number of seconds.
        LangEntries.add(p + "trend_span", "Shows", "Muestra");
        LangEntries.add(p + "trend_span_value", "last %s s", "últimos %s s");
        LangEntries.add(p + "cover", "Cover", "Tapa");
        LangEntries.add(p + "cover.open", "lifted", "levantada");
        LangEntries.add(p + "cover.closed", "closed", "cerrada");
        LangEntries.add(p + "core.fuel", "Fuel", "Combustible");
        LangEntries.add(p + "core.channels", "Channels", "Canales");
        LangEntries.add(p + "core.moderator", "Moderator", "Moderador");
        LangEntries.add(p + "core.reflector", "Reflector", "Reflector");
        LangEntries.add(p + "core.burnup", "Burnup", "Quemado");
        LangEntries.add(p + "plasma.phase", "Phase", "Fase");
        LangEntries.add(p + "plasma.temperature", "Temperature", "Temperatura");
        LangEntries.add(p + "plasma.instability", "Instability", "Inestabilidad");
        LangEntries.add(p + "plasma.field_lines", "Field lines", "Líneas de campo");
    }

    /**
     * Texts for the advanced link block, its code entry box, and the control module's option to
     * send its output through that link.
     */
    private static void advancedLink() {
        LangEntries.block("advanced_redstone_link", "Advanced Redstone Link",
                "Enlace de redstone avanzado");

        final String a = "create_nuclearindustry.advanced_link.";
        LangEntries.add(a + "code_box", "Code", "Código");
        // The hint describes the code format in words only. What counts as a valid code is not
        // decided by this text.
        LangEntries.add(a + "hint",
                "Four letters or digits, as on the other links",
                "Cuatro letras o cifras, como en los otros enlaces");

        // The control module's output through an advanced link.
        final String m = "create_nuclearindustry.control_module.";
        // The module's output choice and its screen hint. link_code_off is shown for the code
        // field when a different output is selected.
        LangEntries.add(m + "output.advanced_link", "Advanced Redstone Link",
                "Enlace de redstone avanzado");
        LangEntries.add(m + "screen.output_hint.advanced_link",
                "Sends the signal on a code of four letters or digits, to Advanced Redstone Links set to it",
                "Manda la señal por un código de cuatro letras o cifras, a los Enlaces de redstone avanzados con ese código");
        LangEntries.add(m + "link_code", "Link code", "Código de enlace");
        LangEntries.add(m + "screen.link_code_hint",
                "Four letters or digits; Advanced Redstone Links with this code receive the signal",
                "Cuatro letras o cifras; los Enlaces de redstone avanzados con este código reciben la señal");
        LangEntries.add(m + "screen.link_code_off",
                "Only with the Advanced Redstone Link output",
                "Solo con la salida por Enlace de redstone avanzado");
    }

    /**
     * The s keys name the servo's scroll settings; the p keys fill its panel view with status,
     * position and stroke lines.
     */
    private static void servo() {
        LangEntries.block("servo_gearbox", "Servo Gearbox", "Caja servo");

        final String s = "create_nuclearindustry.servo.";
        LangEntries.add(s + "mode", "Stronger signal", "Con más señal");
        LangEntries.add(s + "mode.extend_with_signal", "Extends further", "Extiende más");
        LangEntries.add(s + "mode.retract_with_signal", "Retracts further", "Recoge más");
        LangEntries.add(s + "stroke", "Stroke length", "Longitud de carrera");

        final String p = "create_nuclearindustry.panel.servo.";
        LangEntries.add(p + "kicker", "Kinetics", "Cinética");
        // Six status words for the panel, from no rotation through holding and moving to blocked.
        LangEntries.add(p + "status.no_rotation", "No rotation", "Sin giro");
        LangEntries.add(p + "status.no_actuator", "No piston or pulley", "Sin pistón ni polea");
        LangEntries.add(p + "status.holding", "Holding", "En posición");
        LangEntries.add(p + "status.extending", "Extending", "Extendiendo");
        LangEntries.add(p + "status.retracting", "Retracting", "Recogiendo");
        LangEntries.add(p + "status.stalled", "Blocked", "Bloqueado");
        LangEntries.add(p + "position", "Position", "Posición");
        LangEntries.add(p + "actuators", "Actuators", "Actuadores");
        LangEntries.add(p + "stroke", "Stroke", "Carrera");
        // Two arguments in order: the stroke length in blocks, then how far it reaches.
        LangEntries.add(p + "stroke_reach", "%s blocks (reaches %s)", "%s bloques (llega a %s)");
        LangEntries.add(p + "hint.sides", "Scroll its sides: mode and stroke",
                "Rueda en sus lados: modo y carrera");
        // The footer takes one argument, the value a comparator reads from the servo.
        LangEntries.add(p + "footer", "Comparator reads %s", "Un comparador lee %s");
    }

    /**
     * Generic panel labels shared by several blocks: link status, module details, link role and
     * range, hints and footers. The unit formats at the end wrap a number in its unit.
     */
    private static void panel() {
        final String p = "create_nuclearindustry.panel.";
        LangEntries.add(p + "status.online", "Online", "En línea");
        LangEntries.add(p + "status.unlinked", "No link", "Sin enlace");
        LangEntries.add(p + "status.linked", "Linked", "Enlazada");
        LangEntries.add(p + "status.wrong_target", "Not for this target", "No sirve para este objetivo");
        LangEntries.add(p + "status.no_code", "No code", "Sin código");
        LangEntries.add(p + "status.transmitting", "Transmitting", "Transmitiendo");
        LangEntries.add(p + "status.receiving", "Receiving", "Recibiendo");
        LangEntries.add(p + "status.idle", "Idle", "En reposo");
        // Slot takes the slot number. hint.link and hint.module point the player to the next
        // action on the panel.
        LangEntries.add(p + "slot", "Slot %s", "Hueco %s");
        LangEntries.add(p + "reading", "Reading", "Lectura");
        LangEntries.add(p + "scale", "Scale", "Escala");
        LangEntries.add(p + "mode", "Mode", "Modo");
        LangEntries.add(p + "demand", "Asks for", "Pide");
        LangEntries.add(p + "setpoint", "Setpoint", "Consigna");
        LangEntries.add(p + "rods_in", "Rods in", "Barras dentro");
        LangEntries.add(p + "threshold", "Threshold", "Umbral");
        LangEntries.add(p + "level", "Level", "Nivel");
        LangEntries.add(p + "alarm", "Alarm", "Alarma");
        LangEntries.add(p + "on", "ON", "ENC.");
        LangEntries.add(p + "off", "OFF", "APAG.");
        LangEntries.add(p + "redstone", "Redstone output", "Salida de redstone");
        LangEntries.add(p + "output", "Output", "Salida");
        LangEntries.add(p + "signal", "Signal", "Señal");
        LangEntries.add(p + "console", "Console", "Consola");
        LangEntries.add(p + "target", "Target", "Objetivo");
        LangEntries.add(p + "console_blocks", "Console blocks", "Bloques de la consola");
        LangEntries.add(p + "modules", "Modules here", "Módulos aquí");
        LangEntries.add(p + "slots_used", "Slots used", "Huecos ocupados");
        LangEntries.add(p + "hint.link", "Link it with a Control Room Linker",
                "Enlázala con un Enlazador de sala de control");
        LangEntries.add(p + "hint.module", "Look at a module for its details",
                "Mira un módulo para ver sus detalles");
        LangEntries.add(p + "transmitter", "Transmitter", "Transmisor");
        LangEntries.add(p + "receiver", "Receiver", "Receptor");
        LangEntries.add(p + "code", "Code", "Código");
        LangEntries.add(p + "range", "Range", "Alcance");
        LangEntries.add(p + "blocks", "%s blocks", "%s bloques");
        LangEntries.add(p + "hint.code", "Click: type the code", "Clic: escribir el código");
        // The two sneak-click hints come in a pair; which one is shown depends on whether the link
        // is currently a transmitter or a receiver.
        LangEntries.add(p + "hint.to_receiver", "Sneak-click: switch to receiver",
                "Clic agachado: pasar a receptor");
        LangEntries.add(p + "hint.to_transmitter", "Sneak-click: switch to transmitter",
                "Clic agachado: pasar a transmisor");
        LangEntries.add(p + "footer.linked", "Link %s %s %s", "Enlace %s %s %s");
        LangEntries.add(p + "footer.unlinked", "No link", "Sin enlace");
        LangEntries.add(p + "footer.console", "console of %s", "consola de %s");
        LangEntries.add(p + "status.not_formed", "Not formed", "Sin formar");
        LangEntries.add(p + "hint.sneak", "Sneak for details",
                "Agáchate para ver los detalles");
        LangEntries.add(p + "hint.release", "Details · stand up for the summary",
                "Detalles · levántate para el resumen");

        // Unit formats take one number, or two for unit.of. percent uses "%%" for a literal
        // percent sign, and both languages share the same symbols.
        LangEntries.add(p + "unit.percent", "%s%%", "%s%%");
        LangEntries.add(p + "unit.pcm", "%s pcm", "%s pcm");
        LangEntries.add(p + "unit.celsius", "%s °C", "%s °C");
        LangEntries.add(p + "unit.kelvin", "%s K", "%s K");
        LangEntries.add(p + "unit.mw", "%s MW", "%s MW");
        LangEntries.add(p + "unit.bar", "%s bar", "%s bar");
        LangEntries.add(p + "unit.mb", "%s mB", "%s mB");
        LangEntries.add(p + "unit.mbt", "%s mB/t", "%s mB/t");
        LangEntries.add(p + "unit.of", "%s / %s", "%s / %s");
    }

    /**
     * Reached only through controller, which passes the control_module prefix. The heater and
     * spray demand lines take one percentage each.
     */
    private static void pressurizerControl(final String m) {
        LangEntries.add(m + "function.pzr_heaters", "Pressurizer backup heaters", "Calentadores de respaldo del presionador");
        LangEntries.add(m + "function.pzr_spray", "Pressurizer spray", "Rociado del presionador");
        LangEntries.add(m + "function.auto_pressure", "Automatic pressure", "Presión automática");
        LangEntries.add(m + "function.lamp_relief_open", "Relief valve open", "Válvula de alivio abierta");
        // These two follow the controller_demand pattern: the number comes from the argument and
        // "%%" prints the percent sign.
        LangEntries.add(m + "pressure_heaters", "heaters %s%%", "calentadores al %s%%");
        LangEntries.add(m + "pressure_spray", "spray %s%%", "rociado al %s%%");
    }

    /**
     * Monitor captions, alarm metrics, short captions, a preset, module functions and messages,
     * readings and display-source lines, all for the tokamak.
     */
    private static void tokamak() {
        final String monitor = "create_nuclearindustry.monitor.";
        LangEntries.add(monitor + "trip", "Trip", "Disparo");
        LangEntries.add(monitor + "gain", "Gain", "Ganancia");
        LangEntries.add(monitor + "density", "Density", "Densidad");
        LangEntries.add(monitor + "field", "Field", "Campo");
        LangEntries.add(monitor + "magnets", "Magnets", "Imanes");
        LangEntries.add(monitor + "vacuum", "Vacuum", "Vacío");
        // The Spanish caption is abbreviated, like the others on this monitor, so it stays about
        // as short as the English.
        LangEntries.add(monitor + "heating", "Heating", "Calentam.");
        LangEntries.add(monitor + "off", "Off", "Apagado");
        LangEntries.add(monitor + "fuel_rate", "Fuelling", "Inyección");
        LangEntries.add(monitor + "helium", "Liquid He", "He líquido");
        LangEntries.add(monitor + "ash", "He ash", "Cenizas");

        // The control_room status key sits in its own namespace, separate from the monitor
        // captions.
        LangEntries.add("create_nuclearindustry.control_room.status.tripped", "Tripped", "Disparado");

        // Each metric has a short caption with the same suffix under annunciator.short, added just
        // below.
        final String metric = "create_nuclearindustry.alarm.metric.";
        LangEntries.add(metric + "vacuum_poor", "Tokamak chamber pressure above", "Presión de la cámara del tokamak por encima de");
        LangEntries.add(metric + "magnet_temperature", "Tokamak magnet temperature above", "Temperatura de los imanes del tokamak por encima de");
        LangEntries.add(metric + "fusion_gain_low", "Fusion gain Q below", "Ganancia de fusión Q por debajo de");
        LangEntries.add(metric + "plasma_density", "Plasma density, share of its limit, above", "Densidad del plasma, fracción de su límite, por encima de");
        LangEntries.add(metric + "tritium_low", "Tokamak tritium below", "Tritio del tokamak por debajo de");
        LangEntries.add(metric + "tokamak_trip", "Tokamak tripped", "Disparo del tokamak");

        final String a = "create_nuclearindustry.annunciator.";
        final String s = a + "short.";
        LangEntries.add(s + "vacuum_poor", "VACUUM POOR", "VACÍO POBRE");
        LangEntries.add(s + "magnet_temperature", "MAGNET TEMP HI", "TEMP IMANES ALTA");
        LangEntries.add(s + "fusion_gain_low", "Q LOW", "Q BAJO");
        LangEntries.add(s + "plasma_density", "DENSITY HI", "DENSIDAD ALTA");
        LangEntries.add(s + "tritium_low", "TRITIUM LO", "TRITIO BAJO");
        LangEntries.add(s + "tokamak_trip", "TOKAMAK TRIP", "DISPARO TOKAMAK");
        // core_damage is written here alongside the tokamak alarms, but its text is about reactor
        // fuel.
        LangEntries.add(s + "core_damage", "FUEL DAMAGE", "DAÑO COMBUSTIBLE");
        LangEntries.add(metric + "core_damage", "Fuel damage above", "Daño del combustible por encima de");

        // Goes through the same preset() as the fission presets, so it gets a name plus six
        // numbered labels under annunciator.preset.tokamak.
        preset(a + "preset.tokamak", "Tokamak", "Tokamak",
                new String[] {"INSTABILITY HI", "DENSITY HI", "VACUUM POOR",
                        "MAGNET TEMP HI", "Q LOW", "TOKAMAK TRIP"},
                new String[] {"INESTAB. ALTA", "DENSIDAD ALTA", "VACÍO POBRE",
                        "TEMP IMANES ALTA", "Q BAJO", "DISPARO TOKAMAK"});

        final String m = "create_nuclearindustry.control_module.";
        LangEntries.add(m + "function.tokamak_start", "Tokamak start", "Arranque del tokamak");
        LangEntries.add(m + "function.tokamak_shutdown", "Tokamak shutdown", "Parada del tokamak");
        LangEntries.add(m + "function.tokamak_heating", "Tokamak heating", "Calentamiento del tokamak");
        LangEntries.add(m + "function.auto_fusion_power", "Automatic fusion power", "Potencia de fusión automática");
        // Two percentages in order, fuelling then heating. "%%" keeps each percent sign literal.
        LangEntries.add(m + "fusion_demand", "fuel %s%%, heating %s%%", "inyección %s%%, calentamiento %s%%");

        LangEntries.add(m + "tokamak.start", "Tokamak starting up", "El tokamak arranca");
        // The argument carries the reason the start was refused; the message only wraps it.
        LangEntries.add(m + "tokamak.refused", "Start refused: %s", "Arranque rechazado: %s");
        LangEntries.add(m + "tokamak.shutdown", "Tokamak shutting down", "El tokamak se apaga");
        LangEntries.add(m + "tokamak.already_offline", "The tokamak is already offline", "El tokamak ya está apagado");

        // Reading names shown in the module's reading choice. Log-scaled readings say so in the
        // name.
        final String r = m + "reading.";
        LangEntries.add(r + "fusion_gain", "Fusion gain (Q)", "Ganancia de fusión (Q)");
        LangEntries.add(r + "plasma_density", "Plasma density", "Densidad del plasma");
        LangEntries.add(r + "helium_ash", "Helium ash", "Cenizas de helio");
        LangEntries.add(r + "magnetic_field", "Magnetic field", "Campo magnético");
        LangEntries.add(r + "magnet_temperature", "Magnet temperature", "Temperatura de los imanes");
        LangEntries.add(r + "chamber_pressure", "Chamber pressure (log)", "Presión de la cámara (log.)");
        LangEntries.add(r + "heating_power", "Heating power", "Potencia de calentamiento");
        LangEntries.add(r + "fuel_rate", "Fuelling rate", "Ritmo de inyección");
        LangEntries.add(r + "liquid_helium", "Liquid helium", "Helio líquido");
        LangEntries.add(r + "tritium", "Tokamak tritium", "Tritio del tokamak");

        // This prefix ends with a dot, unlike the annunciator display source, so each suffix joins
        // without one.
        final String d = "create_nuclearindustry.display_source.tokamak.";
        LangEntries.add(d + "none", "No tokamak", "Sin tokamak");
        LangEntries.add(d + "unformed", "Not formed", "Sin formar");
        LangEntries.add(d + "tripped", "Tripped: %s", "Disparo: %s");
        LangEntries.add(d + "phase", "Phase: %s", "Fase: %s");
        // Two arguments for the plasma line: a temperature followed by a degree sign, then a mode
        // word. The mode words are the mode.* keys below, cold included.
        LangEntries.add(d + "plasma", "Plasma: %s° %s", "Plasma: %s° %s");
        LangEntries.add(d + "mode.dt", "D-T", "D-T");
        LangEntries.add(d + "mode.dd", "D-D", "D-D");
        LangEntries.add(d + "mode.cold", "cold", "frío");
        LangEntries.add(d + "power", "Fusion: %s MW, %s", "Fusión: %s MW, %s");
        LangEntries.add(d + "ignited", "ignited", "en ignición");
        LangEntries.add(d + "density", "Density: %s%%, ash %s%%", "Densidad: %s%%, cenizas %s%%");
        LangEntries.add(d + "magnets", "Field: %s%%, magnets %s K", "Campo: %s%%, imanes %s K");
        LangEntries.add(d + "vacuum", "Vacuum: %s", "Vacío: %s");
        LangEntries.add(d + "heating", "Heating: %s MW (%s%%)", "Calentamiento: %s MW (%s%%)");
        LangEntries.add(d + "heating_off", "Heating: off", "Calentamiento: apagado");
        // Three arguments in order: the fuelling rate, the deuterium stock and the tritium stock.
        // Both languages keep that order.
        LangEntries.add(d + "fuel", "Fuel: %s mB/t, D %s mB, T %s mB", "Combustible: %s mB/t, D %s mB, T %s mB");
        LangEntries.add(d + "helium", "Helium: %s mB liquid, %s mB warm", "Helio: %s mB líquido, %s mB caliente");
        LangEntries.add(d + "stability", "Instability %s%%, confinement %s%%", "Inestabilidad %s%%, confinamiento %s%%");
        LangEntries.add(d + "tbr", "TBR: %s", "TBR: %s");
    }

    /**
     * Plant readings for the pressurized-water reactor, the steam generator and containment:
     * machine kind names, monitor captions and module reading names.
     */
    private static void plantReadings() {
        final String kind = "create_nuclearindustry.control_room.kind.";
        LangEntries.add(kind + "steam_generator", "Steam Generator", "Generador de vapor");
        LangEntries.add(kind + "containment", "Containment", "Contención");

        final String monitor = "create_nuclearindustry.monitor.";
        LangEntries.add(monitor + "pressure", "Pressure", "Presión");
        // Monitor captions are short, so several Spanish ones are abbreviated to fit the same
        // space.
        LangEntries.add(monitor + "subcooling", "Subcooling", "Subenfr.");
        LangEntries.add(monitor + "pzr_level", "Pressurizer", "Presionador");
        LangEntries.add(monitor + "flow", "Flow", "Caudal");
        LangEntries.add(monitor + "legs", "Hot/cold leg", "Rama cal./fría");
        LangEntries.add(monitor + "containment", "Containment", "Contención");
        LangEntries.add(monitor + "hydrogen", "Hydrogen", "Hidrógeno");
        LangEntries.add(monitor + "vessel", "Vessel level", "Nivel vasija");
        LangEntries.add(monitor + "level", "Level", "Nivel");
        LangEntries.add(monitor + "steam_made", "Steam", "Vapor");
        LangEntries.add(monitor + "heat", "Heat", "Calor");
        LangEntries.add(monitor + "primary_dt", "Primary ΔT", "ΔT primario");
        LangEntries.add(monitor + "formed", "Formed", "Formado");
        LangEntries.add(monitor + "sealed", "Sealed", "Estanca");
        LangEntries.add(monitor + "vent", "Vent", "Venteo");
        LangEntries.add(monitor + "open", "Open", "Abierto");
        LangEntries.add(monitor + "closed", "Closed", "Cerrado");
        LangEntries.add(monitor + "activity", "Airborne", "En el aire");
        LangEntries.add(monitor + "volume", "Volume", "Volumen");
        LangEntries.add(monitor + "relief", "Relief valve", "Válv. alivio");

        // Readings are named for what they measure. Those shown on a log scale say "(log)" in both
        // languages.
        final String r = "create_nuclearindustry.control_module.reading.";
        LangEntries.add(r + "reactor_pressure", "Primary pressure", "Presión del primario");
        LangEntries.add(r + "reactor_hot_leg", "Hot leg temperature", "Temperatura de la rama caliente");
        LangEntries.add(r + "reactor_cold_leg", "Cold leg temperature", "Temperatura de la rama fría");
        LangEntries.add(r + "reactor_subcooling", "Subcooling margin", "Margen de subenfriamiento");
        LangEntries.add(r + "pressurizer_level", "Pressurizer level", "Nivel del presionador");
        LangEntries.add(r + "primary_flow", "Primary flow", "Caudal del primario");
        LangEntries.add(r + "vessel_level", "Vessel water level", "Nivel de agua en la vasija");
        LangEntries.add(r + "reactor_containment_pressure", "Containment pressure (reactor)", "Presión de la contención (reactor)");
        LangEntries.add(r + "sg_level", "Steam generator level", "Nivel del generador de vapor");
        LangEntries.add(r + "sg_steam", "Steam generator output", "Vapor del generador de vapor");
        LangEntries.add(r + "sg_heat", "Steam generator heat", "Calor del generador de vapor");
        LangEntries.add(r + "sg_primary_dt", "Steam generator primary ΔT", "ΔT primario del generador de vapor");
        LangEntries.add(r + "containment_pressure", "Containment pressure", "Presión de la contención");
        LangEntries.add(r + "containment_hydrogen", "Containment hydrogen", "Hidrógeno en la contención");
        LangEntries.add(r + "containment_activity", "Containment airborne activity (log)", "Actividad en el aire de la contención (log.)");
    }

    /**
     * Texts for a control module's config screen: compatibility warnings, section headings,
     * setting hints, output choices, and one description per function.
     */
    private static void moduleScreen() {
        final String m = "create_nuclearindustry.control_module.";
        final String s = m + "screen.";
        LangEntries.add(s + "console", "Console: %s", "Consola: %s");
        // Shown when the module has no console, to explain why every function appears in the list
        // instead of only the ones that work.
        LangEntries.add(s + "unlinked", "Not linked: every function is listed",
                "Sin enlazar: se muestran todas las funciones");
        LangEntries.add(s + "works", "Works on this console", "Funciona con esta consola");
        // warning.machine takes the needed machine as its argument. The pressurizer and running
        // warnings spell out their needs in full instead.
        LangEntries.add(s + "warning.machine", "Does nothing here: needs %s", "Aquí no hace nada: necesita %s");
        LangEntries.add(s + "warning.pressurizer", "Does nothing here: the reactor has no pressurizer",
                "Aquí no hace nada: el reactor no tiene presionador");
        LangEntries.add(s + "warning.running", "Does nothing here: needs a reactor, turbine, tower or tokamak",
                "Aquí no hace nada: necesita un reactor, turbina, torre o tokamak");
        LangEntries.add(s + "needs", "Needs: %s", "Necesita: %s");
        LangEntries.add(s + "needs_pressurizer", "Needs a reactor with a pressurizer",
                "Necesita un reactor con presionador");
        LangEntries.add(s + "needs_machine", "Needs a reactor, turbine, cooling tower or tokamak",
                "Necesita un reactor, turbina, torre de refrigeración o tokamak");
        LangEntries.add(s + "functions", "Function", "Función");
        LangEntries.add(s + "metrics", "Alarm", "Alarma");
        LangEntries.add(s + "readings", "Reading", "Lectura");
        LangEntries.add(s + "controller", "Controller", "Controlador");
        LangEntries.add(s + "about", "What it does", "Qué hace");
        LangEntries.add(s + "no_metrics", "No alarms for this machine", "No hay alarmas para esta máquina");
        LangEntries.add(s + "no_readings", "No readings for this machine", "No hay lecturas para esta máquina");
        LangEntries.add(s + "flag_on", "ON", "SÍ");
        LangEntries.add(s + "flag_off", "off", "no");
        LangEntries.add(s + "threshold", "Threshold", "Umbral");
        LangEntries.add(s + "setpoint", "Setpoint", "Consigna");
        LangEntries.add(s + "level", "Level", "Nivel");
        LangEntries.add(s + "no_setting", "No setting", "Sin ajuste");
        LangEntries.add(s + "scroll", "Scroll to change it", "Usa la rueda para cambiarlo");
        LangEntries.add(s + "scroll_fine", "Hold Shift for steps of 1", "Mantén Mayús para pasos de 1");
        LangEntries.add(s + "mode_hint", "Click to switch between automatic and standby",
                "Haz clic para cambiar entre automático y en espera");
        // Three output hints, for keeping the signal, powering the blocks below and behind the
        // desk, and using a Redstone Link frequency. The link hint points at the two frequency
        // slots.
        LangEntries.add(s + "output_hint.none", "The module keeps its signal to itself",
                "El módulo no saca su señal");
        LangEntries.add(s + "output_hint.below", "Powers the block below the desk and the one behind it",
                "Alimenta el bloque bajo el pupitre y el de detrás");
        LangEntries.add(s + "output_hint.link",
                "Sends its signal on a Redstone Link frequency: set it in the two slots on the left",
                "Manda su señal por una frecuencia de Redstone Link: fíjala en los dos huecos de la izquierda");
        LangEntries.add(s + "frequency_hint", "Click with an item to set it, with an empty hand to clear it",
                "Haz clic con un objeto para fijarla, con la mano vacía para borrarla");
        LangEntries.add(s + "frequency_off", "Choose the Redstone Link output to use it",
                "Elige la salida por Redstone Link para usarla");
        LangEntries.add(s + "signal", "Redstone signal: %s", "Señal de redstone: %s");
        // The signal line shows the module's current redstone level. This hint states its range as
        // 0 to 15.
        LangEntries.add(s + "signal_hint", "What the module puts out now, 0-15",
                "Lo que saca ahora el módulo, de 0 a 15");

        // What each function does, shown on the module's screen.
        final String f = m + "function.";
        // Each description is keyed function.<id>.desc. Some ids get their name from other
        // helpers, such as auto_power in controller and pzr_heaters in pressurizerControl.
        LangEntries.add(f + "scram.desc", "Shuts the reactor down at once (SCRAM); press it again to reset.",
                "Para el reactor de golpe (SCRAM); púlsalo otra vez para rearmarlo.");
        LangEntries.add(f + "pulse.desc", "Sends a short redstone pulse.", "Manda un pulso corto de redstone.");
        LangEntries.add(f + "auto_scram.desc", "Turns the reactor's automatic SCRAM on or off.",
                "Activa o desactiva el SCRAM automático del reactor.");
        LangEntries.add(f + "tokamak_fuel.desc",
                "Turns the tokamak on or off: up starts it, down shuts it down safely.",
                "Enciende o apaga el tokamak: arriba lo arranca, abajo lo para de forma segura.");
        LangEntries.add(f + "toggle.desc", "Switches a redstone output on or off.",
                "Enciende o apaga una salida de redstone.");
        // The rod target text tells the player which click raises it and which lowers it.
        LangEntries.add(f + "rod_target.desc",
                "Sets the control rod target, 0-100%. Click to raise it, sneak-click to lower it.",
                "Fija el objetivo de las barras de control, 0-100 %. Clic para subirlo, agachado para bajarlo.");
        LangEntries.add(f + "scram_threshold.desc", "Sets the core temperature at which the automatic SCRAM trips.",
                "Fija la temperatura del núcleo a la que salta el SCRAM automático.");
        LangEntries.add(f + "signal_level.desc",
                "Puts out a redstone level from 0 to 15, set here or by clicking the dial.",
                "Saca un nivel de redstone de 0 a 15, fijado aquí o con clics en la rueda.");
        LangEntries.add(f + "lamp_scram.desc", "Lights while the reactor's SCRAM signal is on.",
                "Se enciende mientras la señal de SCRAM del reactor está activa.");
        LangEntries.add(f + "lamp_running.desc",
                "Lights while the machine runs: chain reaction, turbine or tower working, plasma burning.",
                "Se enciende mientras la máquina funciona: reacción en cadena, turbina o torre trabajando, plasma ardiendo.");
        LangEntries.add(f + "lamp_no_signal.desc", "Lights while the console gets no signal from its machine.",
                "Se enciende mientras la consola no recibe señal de su máquina.");
        LangEntries.add(f + "lamp_alarm.desc", "Lights while the chosen alarm passes its threshold.",
                "Se enciende mientras la alarma elegida pasa de su umbral.");
        LangEntries.add(f + "reading.desc", "A needle showing the chosen reading, full scale at the top.",
                "Una aguja que muestra la lectura elegida, con el fondo de escala arriba.");
        // The automatic control texts name what each one adjusts, rods, pressurizer or tokamak
        // fuelling and heating, and what value it holds at the setpoint.
        LangEntries.add(f + "auto_power.desc",
                "Moves the rod target to hold the reactor's power at the setpoint, in % of its rated power.",
                "Mueve el objetivo de las barras para mantener la potencia del reactor en la consigna, en % de la nominal.");
        LangEntries.add(f + "auto_temperature.desc",
                "Moves the rod target to hold the core temperature at the setpoint.",
                "Mueve el objetivo de las barras para mantener la temperatura del núcleo en la consigna.");
        LangEntries.add(f + "pzr_heaters.desc", "Runs every pressurizer heater as a backup, whatever its own mode.",
                "Enciende todos los calentadores del presionador como respaldo, sea cual sea su modo.");
        // The spray description states its condition: it works only while the cold leg flows.
        LangEntries.add(f + "pzr_spray.desc", "Opens the pressurizer spray fully, as long as the cold leg flows.",
                "Abre del todo el rociado del presionador, mientras circule la rama fría.");
        LangEntries.add(f + "auto_pressure.desc",
                "Runs the pressurizer heaters and spray to hold the primary pressure at the setpoint.",
                "Maneja los calentadores y el rociado del presionador para mantener la presión del primario en la consigna.");
        LangEntries.add(f + "lamp_relief_open.desc", "Lights while the pressurizer's relief valve is open.",
                "Se enciende mientras la válvula de alivio del presionador está abierta.");
        LangEntries.add(f + "tokamak_start.desc", "Starts the tokamak's startup sequence; if it refuses, it says why.",
                "Inicia la secuencia de arranque del tokamak; si se niega, dice por qué.");
        LangEntries.add(f + "tokamak_shutdown.desc", "Shuts the tokamak down safely.",
                "Para el tokamak de forma segura.");
        LangEntries.add(f + "tokamak_heating.desc",
                "Turns the tokamak's auxiliary heating on or off, at the level it was set to.",
                "Enciende o apaga el calentamiento auxiliar del tokamak, al nivel que tenía.");
        // The order of adjustment, fuelling first and then heating, is stated in both languages.
        LangEntries.add(f + "auto_fusion_power.desc",
                "Sets the tokamak's fuelling, then its heating, to hold the fusion power at the setpoint.",
                "Ajusta el combustible del tokamak, y después su calentamiento, para mantener la potencia de fusión en la consigna.");
    }
}
