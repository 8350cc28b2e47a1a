/*
 * Generates the data for three plasma heating blocks: English and Spanish lang text, blockstate
 * variants with item models, tag entries and a crafting-recipe provider. Each overridden hook of
 * the shared base class fills one kind of output through the provider or generator it is handed.
 * The injector and antenna get one variant per facing, each rotating a single existing model,
 * while the viewport maps every state to one model. The recipe provider is wrapped in a small
 * record that only relabels it, and it is added only when server data is generated.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.PlasmaHeatingRecipes;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;

/**
 * Data generation for the plasma heating group: the neutral beam injector, the RF antenna and the
 * viewport. Covers their lang entries, block states, block tags and crafting recipes.
 */
final class PlasmaHeatingDataGen extends AreaDataGen {

    /**
     * The only instance; the constructor is private, so the hooks are reached through this field.
     */
    static final PlasmaHeatingDataGen INSTANCE = new PlasmaHeatingDataGen();

    private PlasmaHeatingDataGen() {}

    @Override
    void lang() {
        LangEntries.block("fusion_neutral_beam_injector", "Neutral Beam Injector", "Inyector de haces neutros");
        LangEntries.block("fusion_rf_antenna", "RF Heating Antenna", "Antena de calentamiento por radiofrecuencia");
        LangEntries.block("fusion_viewport", "Tokamak Viewport", "Ventana del tokamak");

        // Goggle tooltips
        String g = "create_nuclearindustry.plasma_heating.goggles.";
        // Both texts of each key keep the same placeholders, two here, filled in order by the code
        // that builds the tooltip.
        LangEntries.add(g + "too_slow", "Too slow: %s RPM, gives nothing at %s RPM or less",
                "Demasiado lento: %s RPM, no da nada a %s RPM o menos");
        LangEntries.add(g + "speed", "Speed: %s RPM (full power from %s RPM)",
                "Velocidad: %s RPM (potencia plena desde %s RPM)");
        LangEntries.add(g + "power", "Heating power: %s / %s MW",
                "Potencia de calentamiento: %s / %s MW");
        LangEntries.add(g + "no_tokamak", "Not in the shell of a formed tokamak",
                "No está en la carcasa de un tokamak formado");
        LangEntries.add(g + "plasma", "Plasma: %s, %s°", "Plasma: %s, %s°");
        LangEntries.add(g + "heating_off", "Auxiliary heating is switched off at the controller",
                "El calentamiento auxiliar está apagado en el controlador");
        // A doubled percent sign formats to one literal sign, so an argument of 75 shows as
        // "Heating setpoint: 75%".
        LangEntries.add(g + "heating_level", "Heating setpoint: %s%%", "Consigna de calentamiento: %s%%");
        LangEntries.add(g + "waiting", "Heats the plasma once it is lit", "Calienta el plasma cuando esté encendido");
        // Built from the full key rather than the goggle prefix, since it sits under the neutral
        // beam namespace.
        LangEntries.add("create_nuclearindustry.plasma_heating.neutral_beam.deuterium",
                "Beams use %s mB/t of the tokamak's deuterium", "Los haces gastan %s mB/t del deuterio del tokamak");
        String rf = "create_nuclearindustry.plasma_heating.rf_antenna.";
        // Three doubled percent signs in each text leave two real placeholders: the density share,
        // then the threshold.
        LangEntries.add(rf + "too_thin",
                "Plasma too thin for the waves: density %s%% of its limit, needs over %s%%",
                "Plasma demasiado tenue para las ondas: densidad del %s%% de su límite, necesita más del %s%%");
        LangEntries.add(rf + "coupling", "Waves coupling about %s%% (density %s%% of its limit)",
                "Las ondas acoplan un %s%% (densidad del %s%% de su límite)");
        // Called from here so the JEI info text is written into the same lang output as the block
        // names.
        jeiPages();
    }

    /** The JEI info pages of the heating parts. */
    private static void jeiPages() {
        String info = "jei.create_nuclearindustry.info.";
        // All figures are literal text, not read from the blocks' code, so a balance change must
        // be copied here by hand in both languages; per the text, 128 RPM at 32768 SU per RPM is
        // 4,194,304 SU, and 20 MW at 0.02 mB/t per MW is 0.4 mB/t.
        LangEntries.add(info + "neutral_beam_injector",
                "Auxiliary heating for a tokamak. Build it into the shell in place of a casing block, facing out, "
                        + "and turn the shaft on its outer face: at 128 RPM it fires 20 MW of fast deuterium atoms "
                        + "into the plasma, nothing at 32 RPM or less and in proportion in between. It is very heavy, "
                        + "32768 SU per RPM, so a megawatt of beam costs more than the plasma turbine makes from a "
                        + "megawatt of fusion: run it to heat the plasma up and ease it off once it burns. The beams "
                        + "take 0.02 mB/t of deuterium per MW from the tokamak and lose power when the tank runs "
                        + "low. They heat at any plasma density. Goggles show its power and the plasma.",
                "Calentamiento auxiliar del tokamak. Colócalo en la carcasa en lugar de un bloque de revestimiento, "
                        + "mirando hacia fuera, y haz girar el eje de su cara exterior: a 128 RPM dispara al plasma "
                        + "20 MW de átomos de deuterio rápidos; a 32 RPM o menos no da nada, y entre medias da la "
                        + "parte proporcional. Pesa mucho, 32768 SU por RPM, así que un megavatio de haz cuesta más "
                        + "de lo que la turbina de plasma saca de un megavatio de fusión: úsalo para calentar el "
                        + "plasma y redúcelo cuando arda. Los haces toman del tokamak 0,02 mB/t de deuterio por "
                        + "MW y pierden potencia si falta en el tanque. Calientan con cualquier densidad del "
                        + "plasma. Las gafas muestran su potencia y el estado del plasma.");
        // By the same arithmetic as the injector, full power at 64 RPM and 13312 SU per RPM comes
        // to 851,968 SU.
        LangEntries.add(info + "rf_antenna",
                "Radio-frequency heating for a tokamak: a shell block with a shaft on its outer face, like the "
                        + "Neutral Beam Injector. At 64 RPM it sends 12 MW into the plasma (nothing at 16 RPM "
                        + "or less) for 13312 SU per RPM and no fuel, but the waves only couple to a plasma "
                        + "denser than about 15% of its density limit, fully above about 35%: start the plasma "
                        + "with the solenoid and the beams, then let the antennas carry it. Goggles warn when "
                        + "the plasma is too thin.",
                "Calentamiento por radiofrecuencia del tokamak: un bloque de la carcasa con un eje en su cara "
                        + "exterior, como el Inyector de haces neutros. A 64 RPM envía 12 MW al plasma (nada a "
                        + "16 RPM o menos) por 13312 SU por RPM y sin combustible, pero las ondas solo acoplan "
                        + "con un plasma de más del 15% de su límite de densidad, y del todo por encima del 35%: "
                        + "arranca el plasma con el solenoide y los haces y deja que luego lo mantengan las "
                        + "antenas. Las gafas avisan cuando el plasma es demasiado tenue.");
        // The brightness described here is prose only and must be kept in line with the viewport's
        // own behaviour by hand.
        LangEntries.add(info + "tokamak_viewport",
                "A quartz window for the tokamak shell: it seals the chamber like a casing block and lets you "
                        + "watch the plasma inside. It is the hall's light while the plasma burns: dark when there "
                        + "is none, a dim glow at breakdown and brighter as the plasma heats up. Several viewports "
                        + "side by side make one big window.",
                "Una ventana de cuarzo para la carcasa del tokamak: cierra la cámara como un bloque de "
                        + "revestimiento y deja ver el plasma de dentro. Es la luz de la sala mientras arde "
                        + "el plasma: oscura cuando no hay, un brillo tenue en la ruptura del gas y más "
                        + "intensa cuanto más se calienta. Varias ventanas juntas forman un ventanal.");
    }

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        // Both directional parts share one helper, so they follow the same rotation convention.
        facingStates(provider, PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR.get(), "fusion_neutral_beam_injector");
        facingStates(provider, PlasmaHeatingRegistry.RF_ANTENNA.get(), "fusion_rf_antenna");
        // The model is looked up, not generated, so it must already exist among the mod's
        // resources.
        ModelFile viewport = provider.models().getExistingFile(provider.modLoc("block/fusion_viewport"));
        // Every state of the viewport gets the same unrotated model, whatever properties the block
        // has.
        provider.getVariantBuilder(PlasmaHeatingRegistry.VIEWPORT.get()).forAllStates(
                state -> ConfiguredModel.builder().modelFile(viewport).build());
        // The item reuses the block model instead of a separate item model.
        provider.simpleBlockItem(PlasmaHeatingRegistry.VIEWPORT.get(), viewport);
    }

    /**
     * Builds one variant per FACING value from a single model and gives the block an item with
     * that model; the block must have the FACING property or getValue fails.
     */
    private static void facingStates(NuclearBlockStateProvider provider, Block block, String model) {
        ModelFile file = provider.models().getExistingFile(provider.modLoc("block/" + model));
        provider.getVariantBuilder(block).forAllStates(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            // Vertical facings tilt the model: UP turns 270 degrees about X, DOWN turns 90, and
            // horizontal facings get no tilt.
            int x = facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0;
            // toYRot counts south as 0, so adding 180 gives north 0, east 90, south 180 and west
            // 270; east is 270 + 180 = 450, and the modulo brings it back to 90, keeping every
            // value one of the four right angles. North needs no turn, so the model is drawn
            // facing north.
            int y = facing.getAxis().isHorizontal() ? ((int) facing.toYRot() + 180) % 360 : 0;
            return ConfiguredModel.builder().modelFile(file).rotationX(x).rotationY(y).build();
        });
        // The item shows the unrotated, north-facing model.
        provider.simpleBlockItem(block, file);
    }

    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        // One appender is fetched and reused for every part added below.
        IntrinsicHolderTagsProvider.IntrinsicTagAppender<Block> parts =
                provider.tagFor(MultiblockTags.MULTIBLOCK_PARTS);
        // Every entry of PARTS is tagged as a multiblock part, so a new heating block must join
        // that list to be tagged.
        PlasmaHeatingRegistry.PARTS.forEach(part -> parts.add(part.get()));
        // Only the viewport goes into the vanilla impermeable tag; the injector and antenna stay
        // out of it.
        provider.tagFor(BlockTags.IMPERMEABLE).add(PlasmaHeatingRegistry.VIEWPORT.get());
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator, PackOutput output,
                      CompletableFuture<HolderLookup.Provider> lookup, ExistingFileHelper existingFiles) {
        // The recipe provider runs only when the run includes server data, and the wrapper gives
        // it a readable name.
        generator.addProvider(event.includeServer(), new Named("Plasma heating crafting recipes",
                new PlasmaHeatingRecipes(output, lookup)));
    }

    /** Wraps a data provider under a given name. */
    private record Named(String name, DataProvider provider) implements DataProvider {
        @Override
        public CompletableFuture<?> run(CachedOutput cache) {
            // Delegates unchanged, so the wrapped provider's output and its completion future pass
            // straight through.
            return provider.run(cache);
        }

        @Override
        public String getName() {
            // Returns the supplied label in place of the wrapped provider's own name.
            return name;
        }
    }
}
