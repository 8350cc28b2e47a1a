/*
 * Supplies the generated resources for the pressurized water reactor and its containment building:
 * English and Spanish translations, blockstate and item models, block tags, data map entries for
 * radioactivity, radiation transmission and containment pressure ratings, block loot, and recipe
 * providers. Each overridden method receives one provider object and fills it. Both lang and
 * blockStates hand their containment half to a private static helper. Inside the model methods,
 * each ModelFile is built first and then shared by a state lambda and the block's item model. The
 * singleton INSTANCE is the only object, and the class holds no other state.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.loaders.DynamicFluidContainerModelBuilder;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.DataMapProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.data.recipe.ContainmentCraftingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.PwrCraftingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.PwrMixingRecipes;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;
import org.solbenex.create_nuclearindustry.radiation.Radioactivity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrTags;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.CoriumBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.PressurizerHeaterPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.ReliefValveBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentRating;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.FilteredVentBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortRole;

/// The data backing the pressurized water reactor: models, language,
/// tags, recipes, maps and loot.
final class PwrDataGen extends AreaDataGen {

    /**
     * Single shared generator. The private constructor below means no second instance can exist.
     */
    static final PwrDataGen INSTANCE = new PwrDataGen();

    /**
     * Private, so code outside the class reaches the generator only through INSTANCE.
     */
    private PwrDataGen() {
    }

    /**
     * Registers translations as triples of key, English text and Spanish text. The block, fluid
     * and item helpers take a short id, while add takes the full translation key. Every %s in a
     * text is a format argument, so the code that uses the key must pass that many values in that
     * order.
     */
    @Override
    void lang() {
        // Block names. The Spanish text sits in the same call, so one call adds an entry to both
        // languages.
        LangEntries.block("pressurizer", "Pressurizer", "Presionador");
        LangEntries.block("pressurizer_heater_port", "Pressurizer Heater Port", "Puerto calefactor del presionador");
        LangEntries.block("relief_valve", "Relief Valve", "Válvula de alivio");
        LangEntries.block("steam_generator_controller", "Steam Generator Controller", "Controlador del generador de vapor");
        LangEntries.block("steam_generator_casing", "Steam Generator Casing", "Carcasa del generador de vapor");
        LangEntries.block("steam_generator_tube_bundle", "Steam Generator Tube Bundle", "Haz de tubos del generador de vapor");
        LangEntries.block("steam_generator_port", "Steam Generator Port", "Puerto del generador de vapor");

        // Primary coolant needs three separate names because it appears as a fluid, as the placed
        // fluid block and as the bucket item. The hot coolant gets only a fluid entry here.
        LangEntries.fluid("primary_coolant", "Primary Coolant", "Refrigerante primario");
        LangEntries.block("primary_coolant", "Primary Coolant", "Refrigerante primario");
        LangEntries.item("primary_coolant_bucket", "Primary Coolant Bucket", "Cubo de refrigerante primario");
        LangEntries.fluid("hot_primary_coolant", "Hot Primary Coolant", "Refrigerante primario caliente");

        // The single %s in each language is one format argument that goes after "at"/"en".
        LangEntries.add("create_nuclearindustry.reactor.message.building_explosion",
                "Hydrogen explosion: the reactor building at %s blew apart",
                "Explosión de hidrógeno: el edificio del reactor en %s ha volado");

        // containmentLang declares its own local copy of this prefix. Both copies must match, or
        // the display source keys end up under two prefixes.
        final String source = "create_nuclearindustry.display_source.";
        LangEntries.add(source + "reactor_pressure", "Primary Pressure", "Presión del primario");
        LangEntries.add(source + "reactor_hot_leg", "Hot Leg Temperature", "Temperatura de la rama caliente");
        LangEntries.add(source + "reactor_cold_leg", "Cold Leg Temperature", "Temperatura de la rama fría");
        LangEntries.add(source + "reactor_subcooling", "Subcooling Margin", "Margen de subenfriamiento");
        LangEntries.add(source + "reactor_pressurizer_level", "Pressurizer Level", "Nivel del presionador");

        // Prefix for the heater mode lines and the port leg lines below.
        final String pwr = "create_nuclearindustry.pwr.";
        LangEntries.add(pwr + "heaters.automatic",
                "Heaters: automatic, they hold the pressure setpoint",
                "Calentadores: automáticos, mantienen la presión de consigna");
        LangEntries.add(pwr + "heaters.manual",
                "Heaters: manual, on while powered by redstone",
                "Calentadores: manuales, encendidos con señal de redstone");
        LangEntries.add(pwr + "port.cold_leg", "Cold leg: primary coolant in", "Rama fría: entra refrigerante primario");
        LangEntries.add(pwr + "port.hot_leg", "Hot leg: hot primary coolant out",
                "Rama caliente: sale refrigerante primario caliente");

        // Adds the containment blocks, the door's ponder texts and the containment readouts. Each
        // entry has its own key, so it does not matter where among the reactor entries this call
        // sits.
        containmentLang();

        // Keys for the steam generator: port roles, link state, goggle readouts and formation
        // errors.
        final String sg = "create_nuclearindustry.steam_generator.";
        // One label for each port role. port_role below places a single value after "Port:".
        LangEntries.add(sg + "role.primary_in", "Primary in", "Entrada del primario");
        LangEntries.add(sg + "role.primary_out", "Primary out", "Salida del primario");
        LangEntries.add(sg + "role.feed_in", "Feedwater in", "Entrada de agua de alimentación");
        LangEntries.add(sg + "role.steam_out", "Steam out", "Salida de vapor");
        // port_role takes one argument. port_hint takes none.
        LangEntries.add(sg + "port_role", "Port: %s", "Puerto: %s");
        LangEntries.add(sg + "port_hint", "Pipes on any side; the wrench changes what it carries",
                "Tuberías por cualquier lado; la llave inglesa cambia lo que lleva");
        LangEntries.add(sg + "linked", "Linked", "Enlazado");
        LangEntries.add(sg + "unlinked", "No steam generator", "Sin generador de vapor");
        LangEntries.add(sg + "status.dry", "DRY", "SECO");
        final String sgGoggles = sg + "goggles.";
        // Each goggle line takes a fixed count of arguments in this order: size 2, steam 2, heat
        // 2, primary 2, feed 3, drying 1.
        LangEntries.add(sgGoggles + "size", "3x3x%s, %s tube bundles", "3x3x%s, %s haces de tubos");
        LangEntries.add(sgGoggles + "steam", "Steam: %s mB/t at %s bar", "Vapor: %s mB/t a %s bar");
        LangEntries.add(sgGoggles + "heat", "Heat: %s MW, primary cooled %s °C",
                "Calor: %s MW, primario enfriado %s °C");
        LangEntries.add(sgGoggles + "primary", "Primary: %s mB hot, %s mB cooled",
                "Primario: %s mB caliente, %s mB enfriado");
        LangEntries.add(sgGoggles + "feed", "Feedwater: %s / %s mB, steam %s mB",
                "Agua de alimentación: %s / %s mB, vapor %s mB");
        // In a translation text %% prints a single percent sign. With the value 75, the line reads
        // "Tubes drying out: 75% wet".
        LangEntries.add(sgGoggles + "drying", "Tubes drying out: %s%% wet",
                "Tubos secándose: %s%% mojados");

        // Formation error keys share this prefix. The tube, casing and two_controllers lines take
        // three values, printed in a row after "at"/"en".
        final String error = sg + "error.";
        LangEntries.add(error + "not_formed", "Not formed", "Sin formar");
        LangEntries.add(error + "no_controller", "Controller missing", "Falta el controlador");
        LangEntries.add(error + "no_tubes", "The controller must face out with a Tube Bundle behind it",
                "El controlador debe mirar hacia fuera con un Haz de tubos detrás");
        // Three values in the order minimum, maximum, found. For example 3, 8 and 10 render
        // "Height must be 3 to 8 blocks, found 10".
        LangEntries.add(error + "height", "Height must be %s to %s blocks, found %s",
                "La altura debe ser de %s a %s bloques; hay %s");
        LangEntries.add(error + "tube", "Tube Bundle missing at %s %s %s", "Falta un Haz de tubos en %s %s %s");
        LangEntries.add(error + "casing", "Casing missing at %s %s %s", "Falta carcasa en %s %s %s");
        LangEntries.add(error + "two_controllers", "Second controller at %s %s %s",
                "Segundo controlador en %s %s %s");
        // The one %s takes a port role name after "set to".
        LangEntries.add(error + "missing_port", "Needs a port set to %s", "Necesita un puerto en modo %s");
    }

    /**
     * Containment translations: block names, the door's ponder scene, two display sources, status
     * words, goggle lines, penetration buffer text and six direction words.
     */
    private static void containmentLang() {
        LangEntries.block("containment_concrete", "Containment Concrete", "Hormigón de contención");
        LangEntries.block("steel_liner", "Steel Liner", "Revestimiento de acero");
        LangEntries.block("containment_monitor", "Containment Monitor", "Monitor de contención");
        LangEntries.block("containment_penetration", "Containment Penetration", "Penetración de contención");
        LangEntries.block("recombiner", "Passive Autocatalytic Recombiner", "Recombinador autocatalítico pasivo");
        LangEntries.block("filtered_vent", "Filtered Containment Vent", "Venteo filtrado de contención");
        LangEntries.block("corium", "Corium", "Corium");
        LangEntries.block("solidified_corium", "Solidified Corium", "Corium solidificado");
        LangEntries.block("core_catcher", "Core Catcher", "Recogedor del núcleo");
        LangEntries.block("containment_door", "Containment Door", "Puerta de contención");
        // Header and text_1 to text_5 form the door's ponder scene. The figures inside them, 8 bar
        // and 0.2 bar, are plain text and not arguments. The 8 bar matches the door's
        // ContainmentRating of 8 in dataMaps, but changing that rating leaves this text unchanged.
        LangEntries.add("create_nuclearindustry.ponder.containment_door.header",
                "The Containment Door", "La puerta de contención");
        LangEntries.add("create_nuclearindustry.ponder.containment_door.text_1",
                "A Containment Door is the way into a containment. Shut, it seals like the wall around it and holds 8 bar.",
                "Una Puerta de contención es la entrada a una contención. Cerrada, sella como la pared que la rodea y aguanta 8 bar.");
        LangEntries.add("create_nuclearindustry.ponder.containment_door.text_2",
                "Click it or give it a redstone signal: it pulls out of its frame and slides sideways along the wall.",
                "Haz clic en ella o dale una señal de redstone: sale de su marco y se desliza hacia un lado, pegada a la pared.");
        LangEntries.add("create_nuclearindustry.ponder.containment_door.text_3",
                "Open, the doorway is a hole: the containment is no longer sealed until the door shuts again.",
                "Abierta, el hueco es un agujero: la contención deja de estar sellada hasta que la puerta se vuelva a cerrar.");
        // The 0.2 bar figure exists only in this text. Nothing in the shown code ties it to a
        // number.
        LangEntries.add("create_nuclearindustry.ponder.containment_door.text_4",
                "While the containment behind it is more than 0.2 bar above the outside, the door is pressure-locked: neither a click nor redstone opens it.",
                "Mientras la contención tras ella esté a más de 0,2 bar por encima del exterior, la puerta queda bloqueada por presión: no la abre ni un clic ni la redstone.");
        LangEntries.add("create_nuclearindustry.ponder.containment_door.text_5",
                "Two doors side by side, hinged on opposite sides, open together and slide apart.",
                "Dos puertas juntas, con las bisagras en lados opuestos, se abren a la vez y se separan.");
        // Takes one value, the pressure, shown after "at"/"a".
        LangEntries.add("create_nuclearindustry.containment_door.locked",
                "Pressure-locked: the containment behind this door is at %s bar",
                "Bloqueada por presión: la contención tras esta puerta está a %s bar");

        // Must match the local prefix in lang, as the reactor display sources share it.
        final String source = "create_nuclearindustry.display_source.";
        LangEntries.add(source + "reactor_containment_pressure", "Containment Pressure", "Presión de la contención");
        LangEntries.add(source + "reactor_hydrogen", "Containment Hydrogen", "Hidrógeno en la contención");

        // Prefix for status words, goggle lines, penetration text and direction words.
        final String c = "create_nuclearindustry.containment.";
        LangEntries.add(c + "status.sealed", "SEALED", "ESTANCA");
        LangEntries.add(c + "status.ruptured", "RUPTURED", "ROTA");
        LangEntries.add(c + "status.hydrogen", "HYDROGEN", "HIDRÓGENO");
        LangEntries.add(c + "status.venting", "VENTING", "VENTEANDO");
        LangEntries.add(c + "goggles.surveying", "Measuring the building...", "Midiendo el edificio...");
        LangEntries.add(c + "goggles.open", "Not sealed: the air inside reaches the outside",
                "Sin sellar: el aire de dentro llega al exterior");
        // Two values: the volume in cubic metres first, then the pressure the weakest wall holds.
        LangEntries.add(c + "goggles.volume", "Sealed: %s m³, weakest wall holds %s bar",
                "Estanca: %s m³, la pared más débil aguanta %s bar");
        LangEntries.add(c + "goggles.pressure", "Pressure: %s bar at %s °C", "Presión: %s bar a %s °C");
        // Two percentages, hydrogen then steam, each followed by a literal % sign from %%.
        LangEntries.add(c + "goggles.gas", "Hydrogen: %s%%, steam %s%%", "Hidrógeno: %s%%, vapor %s%%");
        // Three values: the recombiner count, the vent count and how many vents are open.
        LangEntries.add(c + "goggles.devices", "Recombiners: %s, vents: %s (%s open)",
                "Recombinadores: %s, venteos: %s (%s abiertos)");
        LangEntries.add(c + "goggles.activity", "Airborne activity: %s", "Actividad en el aire: %s");
        LangEntries.add(c + "goggles.burn", "HYDROGEN BURN", "COMBUSTIÓN DE HIDRÓGENO");
        // Four values in order: a direction, the contents, an amount and a capacity in mB. The
        // empty key below gives a word for a buffer with no contents.
        LangEntries.add(c + "penetration.buffer", "Toward %s: %s, %s / %s mB",
                "Hacia %s: %s, %s / %s mB");
        LangEntries.add(c + "penetration.empty", "empty", "vacío");
        // Each row holds a key suffix, the English word and the Spanish word. The suffixes are the
        // lowercase names of Minecraft's Direction constants, listed in that enum's own order:
        // down, up, north, south, west, east. The Spanish words carry their article ("el norte")
        // so they read directly after "Hacia".
        final String[][] directions = {
                {"down", "below", "abajo"}, {"up", "above", "arriba"},
                {"north", "north", "el norte"}, {"south", "south", "el sur"},
                {"west", "west", "el oeste"}, {"east", "east", "el este"}
        };
        // Turns each row into one entry. For example, {"up", "above", "arriba"} gives key
        // create_nuclearindustry.containment.direction.up with "above" in English and "arriba" in
        // Spanish.
        for (String[] direction : directions) {
            LangEntries.add(c + "direction." + direction[0], direction[1], direction[2]);
        }
    }

    /**
     * Builds blockstates and models for the reactor blocks, then hands over to containmentStates.
     * Models used by a state lambda are created before the lambda so that all states share one
     * ModelFile.
     */
    @Override
    void blockStates(NuclearBlockStateProvider blockStates) {
        // The coolant block's model has only a particle texture taken from vanilla water_still. It
        // draws no geometry of its own, but it gives break and landing particles a texture.
        blockStates.simpleBlock(AllNuclearFluids.PRIMARY_COOLANT_BLOCK.get(),
                blockStates.models().getBuilder("primary_coolant")
                        .texture("particle", blockStates.mcLoc("block/water_still")));

        // This end texture is shared by four models: the pressurizer, both heater port models, and
        // the bottom face of both relief valve models.
        ResourceLocation pressurizerTop = blockStates.modLoc("block/pressurizer_top");
        // cubeColumn takes the side texture first and the top/bottom end texture second.
        ModelFile pressurizerModel = blockStates.models().cubeColumn("pressurizer",
                blockStates.modLoc("block/pressurizer_side"), pressurizerTop);
        blockStates.simpleBlockWithItem(PwrRegistry.PRESSURIZER.get(), pressurizerModel);

        // Two heater models that differ only in side texture. The AUTOMATIC state picks between
        // them.
        ModelFile heaterAutomatic = blockStates.models().cubeColumn("pressurizer_heater_port",
                blockStates.modLoc("block/pressurizer_heater_port"), pressurizerTop);
        ModelFile heaterManual = blockStates.models().cubeColumn("pressurizer_heater_port_manual",
                blockStates.modLoc("block/pressurizer_heater_port_manual"), pressurizerTop);
        // AUTOMATIC true gives the automatic model and false gives the manual one. No other
        // property changes the model.
        blockStates.getVariantBuilder(PwrRegistry.PRESSURIZER_HEATER_PORT.get())
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(state.getValue(PressurizerHeaterPortBlock.AUTOMATIC) ? heaterAutomatic
                                : heaterManual)
                        .build());
        // The item always shows the automatic model.
        blockStates.simpleBlockItem(PwrRegistry.PRESSURIZER_HEATER_PORT.get(), heaterAutomatic);

        // cubeBottomTop takes side, bottom and top. The bottom here is the pressurizer's end
        // texture and the top is the valve's own texture.
        ModelFile reliefValve = blockStates.models().cubeBottomTop("relief_valve",
                blockStates.modLoc("block/relief_valve_side"), pressurizerTop,
                blockStates.modLoc("block/relief_valve_top"));
        // The open model differs from the closed one only in its side texture.
        ModelFile reliefValveOpen = blockStates.models().cubeBottomTop("relief_valve_open",
                blockStates.modLoc("block/relief_valve_side_open"), pressurizerTop,
                blockStates.modLoc("block/relief_valve_top"));
        blockStates.getVariantBuilder(PwrRegistry.RELIEF_VALVE.get())
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(state.getValue(ReliefValveBlock.OPEN) ? reliefValveOpen : reliefValve)
                        .build());
        // The item shows the closed valve.
        blockStates.simpleBlockItem(PwrRegistry.RELIEF_VALVE.get(), reliefValve);

        // The casing texture is used on the casing block's faces and also on the controller's
        // sides and top.
        ResourceLocation sgCasing = blockStates.modLoc("block/steam_generator_casing");
        blockStates.simpleBlockWithItem(PwrRegistry.STEAM_GENERATOR_CASING.get(),
                blockStates.models().cubeAll("steam_generator_casing", sgCasing));
        blockStates.simpleBlockWithItem(PwrRegistry.STEAM_GENERATOR_TUBE_BUNDLE.get(),
                blockStates.models().cubeColumn("steam_generator_tube_bundle",
                        blockStates.modLoc("block/steam_generator_tube_bundle"),
                        blockStates.modLoc("block/steam_generator_tube_bundle_top")));
        // orientable takes side, front and top. Only the front gets the controller texture, and
        // horizontalBlock turns that front to face the block's facing.
        ModelFile sgController = blockStates.models().orientable("steam_generator_controller", sgCasing,
                blockStates.modLoc("block/steam_generator_controller"), sgCasing);
        blockStates.horizontalBlock(PwrRegistry.STEAM_GENERATOR_CONTROLLER.get(), sgController);
        blockStates.simpleBlockItem(PwrRegistry.STEAM_GENERATOR_CONTROLLER.get(), sgController);
        // One model per port role.
        Map<SteamGeneratorPortRole, ModelFile> portModels = new EnumMap<>(SteamGeneratorPortRole.class);
        // The model name and the texture path are both built from the role's serialized name.
        // Adding a role therefore needs a matching texture at block/steam_generator_port_<name>.
        for (SteamGeneratorPortRole role : SteamGeneratorPortRole.values()) {
            String name = "steam_generator_port_" + role.getSerializedName();
            portModels.put(role, blockStates.models().cubeAll(name,
                    blockStates.modLoc("block/" + name)));
        }
        // The map was filled for every role value, so the lookup finds a model for every ROLE
        // state.
        blockStates.getVariantBuilder(PwrRegistry.STEAM_GENERATOR_PORT.get())
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(portModels.get(state.getValue(SteamGeneratorPortBlock.ROLE)))
                        .build());
        // The port item shows the PRIMARY_IN model.
        blockStates.simpleBlockItem(PwrRegistry.STEAM_GENERATOR_PORT.get(),
                portModels.get(SteamGeneratorPortRole.PRIMARY_IN));
        containmentStates(blockStates);
    }

    /**
     * Builds blockstates and models for the containment blocks, corium and the containment door.
     */
    private static void containmentStates(NuclearBlockStateProvider blockStates) {
        // Concrete is also the end texture of both filtered vent models.
        ResourceLocation concrete = blockStates.modLoc("block/containment_concrete");
        blockStates.simpleBlockWithItem(PwrRegistry.CONTAINMENT_CONCRETE.get(),
                blockStates.models().cubeAll("containment_concrete", concrete));

        // The liner texture is also used as the monitor's side and top.
        ResourceLocation steelLiner = blockStates.modLoc("block/steel_liner");
        blockStates.simpleBlockWithItem(PwrRegistry.STEEL_LINER.get(),
                blockStates.models().cubeAll("steel_liner", steelLiner));

        // The display faces the front; the side is the liner.
        ModelFile monitor = blockStates.models().orientable("containment_monitor",
                steelLiner, blockStates.modLoc("block/containment_monitor"), steelLiner);
        blockStates.horizontalBlock(PwrRegistry.CONTAINMENT_MONITOR.get(), monitor);
        blockStates.simpleBlockItem(PwrRegistry.CONTAINMENT_MONITOR.get(), monitor);

        // axisBlock writes a vertical cubeColumn model under the block's own name and a horizontal
        // variant, and it rotates them by the AXIS state.
        blockStates.axisBlock(PwrRegistry.CONTAINMENT_PENETRATION.get(),
                blockStates.modLoc("block/containment_penetration_side"),
                blockStates.modLoc("block/containment_penetration_end"));
        // Points to block/containment_penetration, the vertical model that axisBlock above writes
        // under the block's name.
        blockStates.simpleBlockItem(PwrRegistry.CONTAINMENT_PENETRATION.get(),
                blockStates.models().getExistingFile(blockStates.modLoc("block/containment_penetration")));

        blockStates.simpleBlockWithItem(PwrRegistry.RECOMBINER.get(),
                blockStates.models().cubeColumn("recombiner",
                        blockStates.modLoc("block/recombiner_side"),
                        blockStates.modLoc("block/recombiner_top")));

        // Closed and open vents differ only in side texture. Both have concrete ends.
        ModelFile ventClosed = blockStates.models().cubeColumn("filtered_vent",
                blockStates.modLoc("block/filtered_vent"), concrete);
        ModelFile ventOpen = blockStates.models().cubeColumn("filtered_vent_open",
                blockStates.modLoc("block/filtered_vent_open"), concrete);
        // OPEN true gives the open model. Any other property leaves the model unchanged.
        blockStates.getVariantBuilder(PwrRegistry.FILTERED_VENT.get())
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(state.getValue(FilteredVentBlock.OPEN) ? ventOpen : ventClosed)
                        .build());
        blockStates.simpleBlockItem(PwrRegistry.FILTERED_VENT.get(), ventClosed);

        // Two corium looks, chosen by heat.
        ModelFile coriumHot = blockStates.models().cubeAll("corium",
                blockStates.modLoc("block/corium"));
        ModelFile coriumCool = blockStates.models().cubeAll("corium_cooling",
                blockStates.modLoc("block/corium_cooling"));
        // HEAT of 3 or more gives the hot model, and anything lower gives the cooling one. For
        // example, HEAT 3 renders hot and HEAT 2 renders cooling.
        blockStates.getVariantBuilder(PwrRegistry.CORIUM.get())
                .forAllStates(state -> ConfiguredModel.builder()
                        .modelFile(state.getValue(CoriumBlock.HEAT) >= 3 ? coriumHot : coriumCool)
                        .build());
        // The corium item shows the hot model.
        blockStates.simpleBlockItem(PwrRegistry.CORIUM.get(), coriumHot);
        blockStates.simpleBlockWithItem(PwrRegistry.SOLIDIFIED_CORIUM.get(),
                blockStates.models().cubeAll("solidified_corium",
                        blockStates.modLoc("block/solidified_corium")));

        blockStates.simpleBlockWithItem(PwrRegistry.CORE_CATCHER.get(),
                blockStates.models().cubeColumn("core_catcher",
                        blockStates.modLoc("block/core_catcher_side"),
                        blockStates.modLoc("block/core_catcher_top")));

        // Bottom and top halves use separate models; POWERED does not
        // change the model.
        ModelFile doorBottom = blockStates.models()
                .getExistingFile(blockStates.modLoc("block/containment_door_bottom"));
        ModelFile doorTop = blockStates.models()
                .getExistingFile(blockStates.modLoc("block/containment_door_top"));
        // The model depends only on HALF and FACING. OPEN and HINGE are never read, so open,
        // closed and either hinge look the same. Facing east or west turns the model 90 degrees
        // and north or south leaves it at 0, so the two opposite facings render identically.
        blockStates.getVariantBuilder(PwrRegistry.CONTAINMENT_DOOR.get())
                .forAllStatesExcept(state -> ConfiguredModel.builder()
                        .modelFile(state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? doorBottom : doorTop)
                        .rotationY(state.getValue(DoorBlock.FACING).getAxis() == Direction.Axis.X ? 90 : 0)
                        .build(), DoorBlock.POWERED);
    }

    /**
     * Item models that are not made from a block model in blockStates.
     */
    @Override
    void itemModels(NuclearItemModelProvider itemModels) {
        // The bucket model draws the fluid's own texture inside the
        // bucket's cutout.
        itemModels.withExistingParent("primary_coolant_bucket",
                        ResourceLocation.fromNamespaceAndPath("neoforge", "item/bucket"))
                .customLoader(DynamicFluidContainerModelBuilder::begin)
                .fluid(AllNuclearFluids.PRIMARY_COOLANT.get());
        // The door item uses a flat item texture instead of a door block model.
        itemModels.basicItem(PwrRegistry.CONTAINMENT_DOOR_ITEM.get());
    }

    /**
     * Tags the reactor blocks for multiblock handling, corium resistance and the iron tool tier.
     */
    @Override
    void blockTags(NuclearBlockTagsProvider blockTags, HolderLookup.Provider lookup) {
        // Every reactor part counts as a multiblock part.
        IntrinsicHolderTagsProvider.IntrinsicTagAppender<Block> multiblockParts =
                blockTags.tagFor(MultiblockTags.MULTIBLOCK_PARTS);
        PwrRegistry.PARTS.forEach(part -> multiblockParts.add(part.get()));

        // In the shown code, only the core catcher is tagged as corium resistant.
        blockTags.tagFor(PwrTags.CORIUM_RESISTANT).add(PwrRegistry.CORE_CATCHER.get());
        // These three blocks need at least an iron tool to drop loot when mined.
        blockTags.tagFor(BlockTags.NEEDS_IRON_TOOL)
                .add(PwrRegistry.SOLIDIFIED_CORIUM.get(), PwrRegistry.CORE_CATCHER.get(),
                        PwrRegistry.CONTAINMENT_DOOR.get());
    }

    /**
     * Fills three data maps: radioactivity on items, radiation transmission on blocks and
     * containment pressure rating on blocks. The final false on each add is the replace flag, so
     * these entries merge with entries from other data packs rather than overriding them.
     */
    @Override
    void dataMaps(NuclearDataMapProvider dataMaps) {
        // The bucket's entry goes into the same radioactivity map that the corium items use below.
        // builderFor hands back one builder per data map, so all three entries end up in one file.
        dataMaps.builderFor(AllNuclearRadiation.RADIOACTIVITY)
                .add(AllNuclearFluids.PRIMARY_COOLANT_BUCKET.get().builtInRegistryHolder(),
                        new Radioactivity(0.5f, false), false);

        // How much radiation each block lets through.
        DataMapProvider.Builder<RadiationTransmission, Block> transmission =
                dataMaps.builderFor(AllNuclearRadiation.TRANSMISSION);
        // Coolant passes the most of the listed blocks at 0.85. Corium and solidified corium pass
        // the least at 0.20.
        transmission.add(AllNuclearFluids.PRIMARY_COOLANT_BLOCK.get().builtInRegistryHolder(),
                new RadiationTransmission(0.85f), false);
        // Each block in PARTS gets 0.5.
        PwrRegistry.PARTS.forEach(part -> transmission.add(part.get().builtInRegistryHolder(),
                new RadiationTransmission(0.5f), false));
        // The containment materials range from 0.30 to 0.40.
        transmission.add(PwrRegistry.CONTAINMENT_CONCRETE.get().builtInRegistryHolder(),
                new RadiationTransmission(0.30f), false);
        transmission.add(PwrRegistry.STEEL_LINER.get().builtInRegistryHolder(),
                new RadiationTransmission(0.40f), false);
        transmission.add(PwrRegistry.CONTAINMENT_PENETRATION.get().builtInRegistryHolder(),
                new RadiationTransmission(0.35f), false);
        transmission.add(PwrRegistry.FILTERED_VENT.get().builtInRegistryHolder(),
                new RadiationTransmission(0.35f), false);
        transmission.add(PwrRegistry.CORE_CATCHER.get().builtInRegistryHolder(),
                new RadiationTransmission(0.30f), false);
        transmission.add(PwrRegistry.CONTAINMENT_DOOR.get().builtInRegistryHolder(),
                new RadiationTransmission(0.40f), false);
        transmission.add(PwrRegistry.CORIUM.get().builtInRegistryHolder(),
                new RadiationTransmission(0.20f), false);
        transmission.add(PwrRegistry.SOLIDIFIED_CORIUM.get().builtInRegistryHolder(),
                new RadiationTransmission(0.20f), false);

        // The corium holds the meltdown's activation.
        DataMapProvider.Builder<Radioactivity, Item> radioactivity =
                dataMaps.builderFor(AllNuclearRadiation.RADIOACTIVITY);
        // Corium carries 20 with a third value of 2. Solidified corium below carries 8 with 0.5,
        // so cooling lowers both values.
        radioactivity.add(PwrRegistry.CORIUM_ITEM.get().builtInRegistryHolder(),
                new Radioactivity(20f, false, 2f), false);
        radioactivity.add(PwrRegistry.SOLIDIFIED_CORIUM_ITEM.get().builtInRegistryHolder(),
                new Radioactivity(8f, false, 0.5f), false);

        // The walls that hold a pressure. Glass ranks by the substance
        // itself (Tags.Blocks.GLASS_BLOCKS), so every mod's glass counts.
        DataMapProvider.Builder<ContainmentRating, Block> rating =
                dataMaps.builderFor(ContainmentRating.TYPE);
        // Steel liner, core catcher and door hold 8. Concrete, penetration and vent hold 6.
        // Monitor and recombiner hold 10.
        rating.add(PwrRegistry.CONTAINMENT_CONCRETE.get().builtInRegistryHolder(),
                new ContainmentRating(6f), false);
        rating.add(PwrRegistry.STEEL_LINER.get().builtInRegistryHolder(),
                new ContainmentRating(8f), false);
        rating.add(PwrRegistry.CONTAINMENT_PENETRATION.get().builtInRegistryHolder(),
                new ContainmentRating(6f), false);
        rating.add(PwrRegistry.FILTERED_VENT.get().builtInRegistryHolder(),
                new ContainmentRating(6f), false);
        rating.add(PwrRegistry.CORE_CATCHER.get().builtInRegistryHolder(),
                new ContainmentRating(8f), false);
        rating.add(PwrRegistry.CONTAINMENT_DOOR.get().builtInRegistryHolder(),
                new ContainmentRating(8f), false);
        rating.add(PwrRegistry.CONTAINMENT_MONITOR.get().builtInRegistryHolder(),
                new ContainmentRating(10f), false);
        rating.add(PwrRegistry.RECOMBINER.get().builtInRegistryHolder(),
                new ContainmentRating(10f), false);
        // Tag entry: each block in the glass tag gets 1.05 bar.
        rating.add(Tags.Blocks.GLASS_BLOCKS, new ContainmentRating(1.05f), false);
        // Vanilla obsidian rates 6 bar and an iron block rates 4.
        rating.add(Blocks.OBSIDIAN.builtInRegistryHolder(), new ContainmentRating(6f), false);
        rating.add(Blocks.IRON_BLOCK.builtInRegistryHolder(), new ContainmentRating(4f), false);
        // Blast doors hold 10 bar.
        rating.add(CivilDefenseRegistry.STEEL_BLAST_DOOR.get().builtInRegistryHolder(),
                new ContainmentRating(10f), false);
        rating.add(CivilDefenseRegistry.LEAD_BLAST_DOOR.get().builtInRegistryHolder(),
                new ContainmentRating(10f), false);
        rating.add(CivilDefenseRegistry.BLAST_DOOR_FRAME.get().builtInRegistryHolder(),
                new ContainmentRating(10f), false);
        rating.add(CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get().builtInRegistryHolder(),
                new ContainmentRating(10f), false);
    }

    /**
     * Loot tables for blocks whose drops are set here.
     */
    @Override
    void blockLoot(NuclearBlockLoot blockLoot) {
        // Corium drops nothing.
        blockLoot.addTable(PwrRegistry.CORIUM.get(), LootTable.lootTable());
        // Door loot goes through the door helper, which gets the block alone.
        blockLoot.addDoorTable(PwrRegistry.CONTAINMENT_DOOR.get());
    }

    /**
     * Adds the recipe providers. includeServer means each one runs only when server data is being
     * generated.
     */
    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
                      CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existing) {
        // Each provider is wrapped in Named with its own label. Vanilla's DataGenerator rejects
        // two providers with the same name, so these three labels must stay distinct.
        generator.addProvider(event.includeServer(),
                new Named("Pressurized water reactor crafting recipes", new PwrCraftingRecipes(output, lookup)));
        generator.addProvider(event.includeServer(),
                new Named("Pressurized water reactor mixing recipes", new PwrMixingRecipes(output, lookup)));
        generator.addProvider(event.includeServer(),
                new Named("Containment crafting recipes", new ContainmentCraftingRecipes(output, lookup)));
    }

    /// A provider with a readable name in the generation log.
    private record Named(String name, DataProvider provider) implements DataProvider {
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            // Passes the run straight to the wrapped provider, so the output is exactly what the
            // wrapped provider writes.
            return provider.run(output);
        }

        /**
         * The label given at construction. It is also the id the generator checks for duplicates.
         */
        @Override
        public String getName() {
            return name;
        }
    }
}
