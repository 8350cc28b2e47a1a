/*
 * Generates the data for the cryogenic plant, the helium well and the tokamak's cryogenic port and
 * vacuum pump, as one AreaDataGen subclass reached only through INSTANCE. lang writes English and
 * Spanish text pairs through LangEntries, building keys by joining a prefix string to a suffix,
 * and then calls jei for the long info pages. blockStates builds models on the provider it is
 * given and binds them to block-state properties, with the helper facing covering the blocks that
 * use the six-way FACING property. blockTags adds both part lists from CryoRegistry to the shared
 * multiblock tag, and addProviders registers two recipe providers, each wrapped in Named. The
 * methods keep no state between calls; each one works only on the provider or generator passed in.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.CryoCentrifugingRecipes;
import org.solbenex.create_nuclearindustry.data.recipe.CryoCraftingRecipes;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortMode;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionCryoPortBlock;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * The {@code fusion/cryo} area: the cryogenic plant, the helium well and the
 * tokamak's cryogenic port and vacuum pump. Generates their lang entries,
 * block states, multiblock tags and the plant's crafting and centrifuging
 * recipes.
 */
final class CryoDataGen extends AreaDataGen {

    /**
     * The single instance of this area; the private constructor below stops any other from being
     * made.
     */
    static final CryoDataGen INSTANCE = new CryoDataGen();

    private CryoDataGen() {}

    /**
     * Every string of the area, as an English text followed by a Spanish one. The prefixes below
     * are joined to the suffix, so well + "drawing" gives the key
     * "create_nuclearindustry.helium_well.drawing". Each %s is filled in order from the arguments
     * given at display, so both languages must keep their placeholders in the same order. A
     * doubled %% prints a single literal percent sign.
     */
    @Override
    void lang() {
        // Plant blocks.
        LangEntries.block("cryoplant_controller", "Cryogenic Plant Controller", "Controlador de la planta criogénica");
        LangEntries.block("cryoplant_casing", "Cryogenic Plant Casing", "Carcasa de la planta criogénica");
        LangEntries.block("cryoplant_port", "Cryogenic Plant Port", "Puerto de la planta criogénica");
        LangEntries.block("cryoplant_compressor", "Helium Compressor", "Compresor de helio");
        LangEntries.block("fusion_cryo_port", "Tokamak Cryogenic Port", "Puerto criogénico del tokamak");
        LangEntries.block("fusion_vacuum_pump", "Tokamak Vacuum Pump", "Bomba de vacío del tokamak");
        LangEntries.block("helium_well", "Helium Well", "Pozo de helio");

        // Helium well.
        String well = "create_nuclearindustry.helium_well.";
        // Two arguments: a rate and a percentage; "%s%%" with 75 prints "75%".
        LangEntries.add(well + "drawing",
                "Drawing helium: %s mB/min (%s%% of rated speed)",
                "Extrayendo helio: %s mB/min (%s%% de la velocidad nominal)");
        LangEntries.add(well + "too_slow", "Too slow: needs %s RPM", "Demasiado lento: necesita %s RPM");
        LangEntries.add(well + "full", "Tank full: pipe the helium away", "Tanque lleno: saca el helio por tubería");
        LangEntries.add(well + "tank", "Helium: %s / %s mB", "Helio: %s / %s mB");

        // Cryogenic plant ("create_nuclearindustry.cryoplant.<key>").
        String plant = "create_nuclearindustry.cryoplant.";
        // The first %s is the plant height and the second the compressor count, as the English
        // text reads, so a 4-high plant with 2 compressors shows "3x3x4, 2 compressors".
        LangEntries.add(plant + "formed", "Cryogenic plant formed [3x3x%s, %s compressors]",
                "Planta criogénica formada [3x3x%s, %s compresores]");
        LangEntries.add(plant + "broken", "Cryogenic plant broken: %s", "Planta criogénica rota: %s");
        LangEntries.add(plant + "incomplete", "Cryogenic plant incomplete: %s", "Planta criogénica incompleta: %s");
        // Names of the four port modes.
        LangEntries.add(plant + "port.helium_in", "Warm helium in", "Entrada de helio caliente");
        LangEntries.add(plant + "port.liquid_helium_out", "Liquid helium out", "Salida de helio líquido");
        LangEntries.add(plant + "port.nitrogen_in", "Liquid nitrogen in (pre-cooling)",
                "Entrada de nitrógeno líquido (preenfriamiento)");
        LangEntries.add(plant + "port.liquid_air_out", "Air intake: liquid air out",
                "Toma de aire: salida de aire líquido");
        // The %s takes a mode name, going by its text.
        LangEntries.add(plant + "port_mode", "Port: %s", "Puerto: %s");
        LangEntries.add(plant + "port_hint",
                "Pipes or tanks on any side; the wrench changes what it carries",
                "Tuberías o tanques por cualquier lado; la llave inglesa cambia lo que lleva");
        LangEntries.add(plant + "linked", "Linked", "Enlazado");
        LangEntries.add(plant + "unlinked", "No cryogenic plant", "Sin planta criogénica");

        // Nests under the plant prefix, so keys read
        // "create_nuclearindustry.cryoplant.compressor.speed" and so on.
        String compressor = plant + "compressor.";
        LangEntries.add(compressor + "speed", "Compressing: %s%% of rated speed",
                "Comprimiendo: %s%% de la velocidad nominal");
        LangEntries.add(compressor + "spin_up", "Spin up: needs %s RPM", "Hazlo girar: necesita %s RPM");
        LangEntries.add(compressor + "share", "Drives %s layers of the plant", "Mueve %s capas de la planta");
        LangEntries.add(compressor + "unlinked",
                "Not part of a formed cryogenic plant", "No forma parte de una planta criogénica formada");

        // Goggle lines ("....goggles.<key>").
        String goggles = plant + "goggles.";
        LangEntries.add(goggles + "size", "3x3x%s, %s compressors", "3x3x%s, %s compresores");
        LangEntries.add(goggles + "compressors", "Compressors: %s%% of rated speed",
                "Compresores: %s%% de la velocidad nominal");
        LangEntries.add(goggles + "helium_mode", "Liquefying helium", "Licuando helio");
        LangEntries.add(goggles + "air_mode", "Liquefying air", "Licuando aire");
        // The two numbers are the current rate and the ceiling, both in mB per tick.
        LangEntries.add(goggles + "making_helium", "Liquid helium: %s mB/t (up to %s)",
                "Helio líquido: %s mB/t (hasta %s)");
        LangEntries.add(goggles + "making_air", "Liquid air: %s mB/t (up to %s)",
                "Aire líquido: %s mB/t (hasta %s)");
        LangEntries.add(goggles + "helium_tanks", "Warm helium %s mB, liquid %s / %s mB",
                "Helio caliente %s mB, líquido %s / %s mB");
        LangEntries.add(goggles + "air_tank", "Liquid air: %s / %s mB", "Aire líquido: %s / %s mB");
        // Two arguments: the nitrogen held and the percentage bonus to output.
        LangEntries.add(goggles + "nitrogen", "Nitrogen pre-cooling: %s mB, +%s%% output",
                "Preenfriamiento con nitrógeno: %s mB, +%s%% de producción");
        LangEntries.add(goggles + "no_helium", "No warm helium to liquefy", "No hay helio caliente que licuar");
        LangEntries.add(goggles + "full", "Liquid helium tank full", "Tanque de helio líquido lleno");

        // Validation errors — "....error.<reason>".
        String error = plant + "error.";
        LangEntries.add(error + "not_formed", "Not formed", "Sin formar");
        LangEntries.add(error + "no_controller", "Controller missing", "Falta el controlador");
        LangEntries.add(error + "no_casing",
                "The controller must face out of a side wall, with the plant behind it",
                "El controlador debe mirar hacia fuera desde una pared lateral, con la planta detrás");
        // Three arguments in order: the smallest height, the largest height and the height found.
        LangEntries.add(error + "height", "Height must be %s to %s blocks, found %s",
                "La altura debe ser de %s a %s bloques; hay %s");
        // Three %s filled in order after "at", one per coordinate. The same holds for the other
        // "at %s %s %s" entries below.
        LangEntries.add(error + "casing", "Plant block missing at %s %s %s",
                "Falta un bloque de la planta en %s %s %s");
        LangEntries.add(error + "cold_box", "The centre of the inner layers must be casing: %s %s %s",
                "El centro de las capas interiores debe ser carcasa: %s %s %s");
        LangEntries.add(error + "compressor_inward",
                "Compressor facing into the plant at %s %s %s: its shaft goes outside",
                "Compresor mirando hacia dentro en %s %s %s: su eje va por fuera");
        LangEntries.add(error + "two_controllers", "Second controller at %s %s %s",
                "Segundo controlador en %s %s %s");
        LangEntries.add(error + "no_compressor", "Needs at least one Helium Compressor",
                "Necesita al menos un Compresor de helio");
        // The %s takes the name of the port mode that is lacking.
        LangEntries.add(error + "missing_port", "Needs a port set to %s",
                "Necesita un puerto en modo %s");

        // Tokamak cryogenic port ("....cryo_port.<key>").
        String port = "create_nuclearindustry.cryo_port.";
        LangEntries.add(port + "input", "Liquid helium in, to cool the coils",
                "Entrada de helio líquido, para enfriar las bobinas");
        LangEntries.add(port + "output", "Warm helium out, back to the cryogenic plant",
                "Salida de helio caliente, de vuelta a la planta criogénica");
        LangEntries.add(port + "mode", "Cryogenic port: %s", "Puerto criogénico: %s");
        LangEntries.add(port + "hint",
                "Pipes or tanks on any side; the wrench toggles in and out",
                "Tuberías o tanques por cualquier lado; la llave inglesa alterna entrada y salida");
        LangEntries.add(port + "linked", "Linked", "Enlazado");
        LangEntries.add(port + "unlinked", "No tokamak", "Sin tokamak");

        // Vacuum pump.
        String pump = "create_nuclearindustry.vacuum_pump.";
        LangEntries.add(pump + "pumping", "Pumping: %s%% of a pump at rated speed",
                "Bombeando: %s%% de una bomba a velocidad nominal");
        LangEntries.add(pump + "spin_up", "Spin up: needs %s RPM", "Hazla girar: necesita %s RPM");
        LangEntries.add(pump + "chamber", "Chamber pressure: %s Pa", "Presión de la cámara: %s Pa");
        LangEntries.add(pump + "unlinked",
                "Not part of a formed tokamak", "No forma parte de un tokamak formado");

        // The info pages are added last, in the same lang pass; jei is private and runs only from
        // here.
        jei();
    }

    /** Longer JEI info pages, under {@code jei.<namespace>.info.<path>}. */
    private static void jei() {
        // Keys come out as "jei.create_nuclearindustry.info.<page>", such as "...info.cryoplant".
        String info = "jei.create_nuclearindustry.info.";

        // The figures are plain text, so they stay as written here in both languages whatever the
        // machine code does. By the text's own numbers, a 5-high plant at 128 RPM makes 5 × 2 = 10
        // mB/t, or 15 mB/t with nitrogen's 50% bonus, and loads the network with 5 × 10240 = 51200
        // SU/RPM.
        LangEntries.add(info + "cryoplant",
                "The Cryogenic Plant liquefies the helium that keeps a tokamak's coils"
                        + " superconducting. Build a 3x3 block of Cryogenic Plant Casing 3 to 5 high,"
                        + " with the controller in the middle of a side wall facing out, at least one"
                        + " Helium Compressor in the walls with its shaft side facing out, and Cryogenic"
                        + " Plant Ports (the wrench sets what each one carries). Warm helium goes in"
                        + " through a Warm helium in port and leaves a Liquid helium out port as liquid:"
                        + " 2 mB/t per layer of height at 128 RPM, less when slower and nothing below"
                        + " 32 RPM. The plant loads the network with 10240 SU/RPM per layer, shared"
                        + " among its compressors. About 1% of the helium leaks out on every pass."
                        + " Liquid nitrogen fed through a nitrogen port pre-cools it for 50% more"
                        + " output, boiling off 1 mB of nitrogen per mB of liquid helium. A plant with"
                        + " a Liquid Air port liquefies air instead, 5 mB/t per layer: centrifuge the"
                        + " liquid air into liquid nitrogen and the helium for a first charge.",
                "La Planta criogénica licúa el helio que mantiene superconductoras las bobinas de un"
                        + " tokamak. Construye un bloque de 3x3 de Carcasa de la planta criogénica de 3"
                        + " a 5 de alto, con el controlador en el centro de una pared lateral mirando"
                        + " hacia fuera, al menos un Compresor de helio en las paredes con el lado del"
                        + " eje hacia fuera y Puertos de la planta criogénica (la llave inglesa elige"
                        + " lo que lleva cada uno). El helio caliente entra por un puerto de Entrada de"
                        + " helio caliente y sale líquido por uno de Salida de helio líquido: 2 mB/t por"
                        + " capa de altura a 128 RPM, menos si gira más despacio y nada por debajo de 32"
                        + " RPM. La planta carga la red con 10240 SU/RPM por capa, repartidas entre sus"
                        + " compresores. Cerca del 1% del helio se escapa en cada paso. El nitrógeno"
                        + " líquido que entra por un puerto de nitrógeno la preenfría y produce un 50%"
                        + " más, gastando 1 mB de nitrógeno por cada mB de helio líquido. Una planta con"
                        + " un puerto de Aire líquido licúa aire en su lugar, 5 mB/t por capa: centrifuga"
                        + " el aire líquido para sacar nitrógeno líquido y el helio de la primera"
                        + " carga.");

        // The two rates agree: 0.02 mB/t × 20 ticks × 60 seconds = 24 mB a minute. At that rate,
        // by the same figures, the 1000 mB store fills in a little under 42 minutes.
        LangEntries.add(info + "helium_well",
                "The Helium Well is the first step towards liquid helium. Turned by a shaft through"
                        + " its back, it draws traces of helium gas out of the rock: 0.02 mB/t (24 mB a"
                        + " minute) at 128 RPM, less when slower and nothing below 32 RPM, for 1024"
                        + " SU/RPM. It keeps up to 1000 mB and pushes the gas into tanks and machines"
                        + " on any other side, or pipes can drain it; when full it stops. Feed the"
                        + " helium gas to a Cryogenic Plant's Warm helium in port and it comes out as"
                        + " liquid helium, which Spouts can put in gas cells.",
                "El Pozo de helio es el primer paso hacia el helio líquido. Movido por un eje que"
                        + " entra por detrás, saca trazas de helio gaseoso de la roca: 0,02 mB/t (24 mB"
                        + " por minuto) a 128 RPM, menos si gira más despacio y nada por debajo de 32"
                        + " RPM, con 1024 SU/RPM. Guarda hasta 1000 mB y empuja el gas a los tanques y"
                        + " máquinas de cualquier otro lado, o se puede sacar por tubería; cuando se"
                        + " llena, se para. Lleva el helio gaseoso a un puerto de Entrada de helio"
                        + " caliente de una Planta criogénica y saldrá como helio líquido, que los"
                        + " Surtidores pueden meter en celdas de gas.");

        // Same pattern: the English text first, then the Spanish, under the page key
        // "tokamak_cryo_port".
        LangEntries.add(info + "tokamak_cryo_port",
                "Tokamak Cryogenic Ports go in the tokamak shell. In input mode they take liquid"
                        + " helium in to cool the superconducting coils; in output mode they give back"
                        + " the warm helium gas the coils boil off, for a cryogenic plant to liquefy"
                        + " again. The wrench toggles the mode. They connect to pipes, and also push or"
                        + " pull on their own with a tank or Cryogenic Plant Port right next to them,"
                        + " so the plant can stand against the shell. A tokamak cannot start until"
                        + " liquid helium has cooled its coils.",
                "Los Puertos criogénicos del tokamak van en la carcasa del tokamak. En modo entrada"
                        + " reciben helio líquido para enfriar las bobinas superconductoras; en modo"
                        + " salida devuelven el helio gaseoso caliente que hierve en las bobinas, para"
                        + " que una planta criogénica lo vuelva a licuar. La llave inglesa cambia el"
                        + " modo. Se conectan a tuberías y además empujan o tiran por sí solos de un"
                        + " tanque o un Puerto de la planta criogénica que tengan justo al lado, así"
                        + " que la planta puede ir pegada a la carcasa. Un tokamak no puede arrancar"
                        + " hasta que el helio líquido haya enfriado sus bobinas.");

        // By the text's rule, a major radius of 4 takes one pump at 128 RPM, 8 takes two and 12
        // takes three.
        LangEntries.add(info + "tokamak_vacuum_pump",
                "The Tokamak Vacuum Pump goes in the tokamak shell with its shaft side facing out,"
                        + " and holds the vacuum the plasma needs. One pump at 128 RPM (2048 SU/RPM) is"
                        + " enough for a tokamak of major radius 4; every 4 blocks more of radius needs"
                        + " another. Slower pumps count for less, and below 32 RPM they do not pump at"
                        + " all. Goggles show the chamber pressure.",
                "La Bomba de vacío del tokamak va en la carcasa del tokamak con el lado del eje hacia"
                        + " fuera y mantiene el vacío que necesita el plasma. Una bomba a 128 RPM"
                        + " (2048 SU/RPM) basta para un tokamak de radio mayor 4; cada 4 bloques más de"
                        + " radio necesitan otra. Las bombas más lentas cuentan menos y por debajo de 32"
                        + " RPM no bombean nada. Las gafas muestran la presión de la cámara.");
    }

    /**
     * Builds each model through provider.models() and ties it to a block's states. The casing, the
     * controller and the ports each get a block item model from the same call set.
     */
    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // Side and end textures, shared by the casing and both controller models.
        ResourceLocation casing = provider.modLoc("block/cryoplant_casing");
        ResourceLocation casingTop = provider.modLoc("block/cryoplant_casing_top");

        // cubeColumn puts the casing texture on the four sides and the top texture on both ends.
        // simpleBlockWithItem writes the block state and the item model together.
        provider.simpleBlockWithItem(CryoRegistry.CRYOPLANT_CASING.get(),
                provider.models().cubeColumn("cryoplant_casing", casing, casingTop));

        // The two orientable models differ only in their front texture. Their sides use the casing
        // texture and their top uses the casing-top texture.
        ModelFile idle = provider.models().orientable("cryoplant_controller", casing,
                provider.modLoc("block/cryoplant_controller"), casingTop);
        ModelFile running = provider.models().orientable("cryoplant_controller_running", casing,
                provider.modLoc("block/cryoplant_controller_running"), casingTop);
        // horizontalBlock rotates the chosen model to the horizontal facing. RUNNING picks the
        // running model when true and the idle one when false.
        provider.horizontalBlock(CryoRegistry.CRYOPLANT_CONTROLLER.get(), state ->
                state.getValue(CryoplantControllerBlock.RUNNING) ? running : idle);
        // The controller's item always shows the idle model.
        provider.simpleBlockItem(CryoRegistry.CRYOPLANT_CONTROLLER.get(), idle);

        // One cube model per CryoplantPortMode constant, named and textured from its serialized
        // name, as "cryoplant_port_<name>" with texture "block/cryoplant_port_<name>". A new
        // constant therefore needs its own texture under that name.
        Map<CryoplantPortMode, ModelFile> ports = new EnumMap<>(CryoplantPortMode.class);
        for (CryoplantPortMode mode : CryoplantPortMode.values()) {
            String name = "cryoplant_port_" + mode.getSerializedName();
            ports.put(mode, provider.models().cubeAll(name, provider.modLoc("block/" + name)));
        }
        // Each state is looked up by MODE alone, so every state with the same mode shares one
        // model. The EnumMap holds an entry for every constant because the loop above covers all
        // values().
        provider.getVariantBuilder(CryoRegistry.CRYOPLANT_PORT.get()).forAllStates(state ->
                ConfiguredModel.builder().modelFile(ports.get(state.getValue(CryoplantPortBlock.MODE))).build());
        // The item shows the HELIUM_IN model.
        provider.simpleBlockItem(CryoRegistry.CRYOPLANT_PORT.get(), ports.get(CryoplantPortMode.HELIUM_IN));

        // The compressor and the vacuum pump are rotated by their FACING property.
        facing(provider, CryoRegistry.CRYOPLANT_COMPRESSOR.get(),
                provider.models().getExistingFile(provider.modLoc("block/cryoplant_compressor")));
        // getExistingFile points at a hand-made model file in the resources rather than generating
        // one, so the block/fusion_vacuum_pump model must already exist. The compressor above
        // works the same way.
        facing(provider, CryoRegistry.FUSION_VACUUM_PUMP.get(),
                provider.models().getExistingFile(provider.modLoc("block/fusion_vacuum_pump")));

        // Also a hand-made model, turned by horizontalBlock to the well's horizontal facing. The
        // item uses the same model without rotation.
        ModelFile well = provider.models().getExistingFile(provider.modLoc("block/helium_well"));
        provider.horizontalBlock(CryoRegistry.HELIUM_WELL.get(), well);
        provider.simpleBlockItem(CryoRegistry.HELIUM_WELL.get(), well);

        // The same per-mode pattern as the plant ports, keyed by ReactorFluidPortMode and named
        // "fusion_cryo_port_<name>". The item shows the INPUT model.
        Map<ReactorFluidPortMode, ModelFile> cryoPorts = new EnumMap<>(ReactorFluidPortMode.class);
        for (ReactorFluidPortMode mode : ReactorFluidPortMode.values()) {
            String name = "fusion_cryo_port_" + mode.getSerializedName();
            cryoPorts.put(mode, provider.models().cubeAll(name, provider.modLoc("block/" + name)));
        }
        provider.getVariantBuilder(CryoRegistry.FUSION_CRYO_PORT.get()).forAllStates(state ->
                ConfiguredModel.builder().modelFile(cryoPorts.get(state.getValue(FusionCryoPortBlock.MODE))).build());
        provider.simpleBlockItem(CryoRegistry.FUSION_CRYO_PORT.get(),
                cryoPorts.get(ReactorFluidPortMode.INPUT));
    }

    /**
     * Turns one model to the block's FACING, with the model's front pointing north when unrotated.
     * Tracing the maths: NORTH has toYRot 180, and (180 + 180) % 360 = 0. SOUTH gives 180, WEST
     * (90) gives 270 and EAST (270) gives 90. UP is x = 270 and DOWN is x = 90, both with y = 0,
     * since y is forced to 0 on the vertical axis. No properties are excluded, so any other
     * property gets the same rotated model.
     */
    private static void facing(NuclearBlockStateProvider provider, Block block, ModelFile model) {
        provider.getVariantBuilder(block).forAllStatesExcept(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            int x = facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0;
            int y = facing.getAxis().isVertical() ? 0 : ((int) facing.toYRot() + 180) % 360;
            return ConfiguredModel.builder().modelFile(model).rotationX(x).rotationY(y).build();
        });
        // The item model is the unrotated one, front to the north.
        provider.simpleBlockItem(block, model);
    }

    /**
     * Puts every entry of PLANT_PARTS and TOKAMAK_PARTS into the one MULTIBLOCK_PARTS tag through
     * a single appender. Each entry is resolved with get() at the moment the tag is built.
     */
    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        IntrinsicHolderTagsProvider.IntrinsicTagAppender<Block> parts =
                provider.tagFor(MultiblockTags.MULTIBLOCK_PARTS);
        CryoRegistry.PLANT_PARTS.forEach(part -> parts.add(part.get()));
        CryoRegistry.TOKAMAK_PARTS.forEach(part -> parts.add(part.get()));
    }

    /**
     * Both recipe providers are added only when the event includes server data, and both share the
     * same lookup future. Each is wrapped in Named, so they report under different names.
     */
    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator,
                      PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                      ExistingFileHelper existingFiles) {
        generator.addProvider(event.includeServer(),
                new Named("Cryogenic plant crafting recipes", new CryoCraftingRecipes(output, lookup)));
        generator.addProvider(event.includeServer(),
                new Named("Cryogenic plant centrifuging recipes", new CryoCentrifugingRecipes(output, lookup)));
    }

    /** Gives a wrapped provider its own name in the datagen log. */
    private record Named(String name, DataProvider provider)
            implements DataProvider {

        /**
         * Hands the output straight to the wrapped provider and returns its future unchanged.
         */
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            return provider.run(output);
        }

        /**
         * The label given at construction, used in place of the wrapped provider's own name.
         */
        @Override
        public String getName() {
            return name;
        }
    }
}
