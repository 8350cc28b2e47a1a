/*
 * Generates the data-pack recipes for a renewable fuel cycle: crushing and washing rock and sand
 * into fines, leaching and irradiating them, building thorium pellets and fuel, reprocessing spent
 * thorium fuel, and handling the sludge and waste left over. FuelCycleRecipes is the one provider
 * the data generator sees; its constructor builds one nested generator per recipe kind, and run
 * drives them all against a shared output cache. Most nested generators declare their recipes as
 * instance field initializers, so recipes are registered while the generator is being constructed.
 * Assembly registers its recipe in its constructor body instead, and Crafting builds its recipe in
 * buildRecipes. Compacting.pellets and the Assembly constructor call get() on registry entries
 * during construction, so those entries must already resolve when this provider is built.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.data.recipe.MixingRecipeGen;
import com.simibubi.create.api.data.recipe.SequencedAssemblyRecipeGen;
import com.simibubi.create.api.data.recipe.StandardProcessingRecipeGen;
import com.simibubi.create.content.fluids.transfer.EmptyingRecipe;
import com.simibubi.create.content.kinetics.crusher.CrushingRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.fan.processing.SplashingRecipe;
import com.simibubi.create.content.kinetics.press.PressingRecipe;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import com.simibubi.create.foundation.recipe.IRecipeTypeInfo;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluids;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.recipe.MinEnrichmentIngredient;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.AcidLeachingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.CentrifugingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.IrradiationRecipe;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelGradeIngredient;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * Composite provider: it holds no recipes itself and only fans run out to the nested generators.
 */
public final class FuelCycleRecipes implements DataProvider {

    /**
     * Fixed, unmodifiable list built once in the constructor; run iterates it, so a generator left
     * out of this list writes nothing.
     */
    private final List<DataProvider> generators;

    public FuelCycleRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // Every generator receives the same output and registry lookup future, so all of them
        // resolve registries from the same lookup.
        generators = List.of(
            new Crushing(output, registries),
            new Washing(output, registries),
            new Leaching(output, registries),
            new Irradiation(output, registries),
            new Mixing(output, registries),
            new Compacting(output, registries),
            new Assembly(output, registries),
            new Centrifuging(output, registries),
            new Emptying(output, registries),
            new Crafting(output, registries)
        );
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Starts every generator's run with the shared cache and returns a future that completes
        // once all of them have completed. If any generator fails, the combined future completes
        // exceptionally and the whole provider run fails.
        return CompletableFuture.allOf(
            generators.stream().map(generator -> generator.run(cache)).toArray(CompletableFuture[]::new)
        );
    }

    @Override
    public String getName() {
        return "Renewable fuel cycle recipes";
    }

    /**
     * Builds ids in the create namespace instead of this mod's. A recipe saved under such an id
     * shares its name with a recipe of that namespace, and in a data pack the later recipe with a
     * given id takes the place of the earlier one.
     */
    private static ResourceLocation createId(String path) {
        return ResourceLocation.fromNamespaceAndPath("create", path);
    }

    /**
     * Base for the processing generators that only differ in recipe type. String names passed to
     * create are placed under create_nuclearindustry, and ids from createId keep their own
     * namespace.
     */
    private static abstract class Gen<R extends StandardProcessingRecipe<?>> extends StandardProcessingRecipeGen<R> {

        /**
         * Assigned in the Gen constructor, which completes before any subclass field initializer
         * calls create, so getRecipeType already returns a value while recipes are being declared.
         */
        private final IRecipeTypeInfo type;

        Gen(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, IRecipeTypeInfo type) {
            super(output, registries, "create_nuclearindustry");
            this.type = type;
        }

        @Override
        protected IRecipeTypeInfo getRecipeType() {
            return type;
        }
    }

    /**
     * Crusher recipes. Each returns one guaranteed main product plus chance extras; for example,
     * granite yields 1 + 0.5 = 1.5 granite fines per item on average, and 0.25 red sand.
     */
    static final class Crushing extends Gen<CrushingRecipe> {

        GeneratedRecipe GRANITE = create("granite", b -> b.require(Items.GRANITE)
            .output(FuelCycleRegistry.GRANITE_FINES.get())
            .output(0.5f, FuelCycleRegistry.GRANITE_FINES.get())
            .output(0.25f, Items.RED_SAND)
            .duration(200));

        /**
         * Deepslate and cobbled deepslate share one recipe shape through the helper and differ
         * only in input and recipe name.
         */
        GeneratedRecipe DEEPSLATE = deepslate("deepslate", Items.DEEPSLATE);
        GeneratedRecipe COBBLED_DEEPSLATE = deepslate("cobbled_deepslate", Items.COBBLED_DEEPSLATE);

        /**
         * Tuff is defined twice with identical outputs: once for the plain block and once for
         * every item in the create stone_types/tuff tag, both under create namespace ids.
         */
        GeneratedRecipe TUFF = tuff(createId("tuff"), Ingredient.of(Items.TUFF));
        GeneratedRecipe TUFF_RECYCLING = tuff(createId("tuff_recycling"), Ingredient.of(TagKey.create(Registries.ITEM, createId("stone_types/tuff"))));

        /**
         * Three grades of spent thorium fuel. HOT to WARM gives one fragment and a 25% chance of
         * waste; COOLED adds a 25% chance of a second fragment and lowers waste to 10%; AGED gives
         * a 50% chance of a second fragment and no waste.
         */
        GeneratedRecipe SPENT_THORIUM = spentThorium("", CoolingGrade.HOT, CoolingGrade.WARM, 0f, 0.25f);
        GeneratedRecipe SPENT_THORIUM_COOLED = spentThorium("_cooled", CoolingGrade.COOLED, CoolingGrade.COOLED, 0.25f, 0.1f);
        GeneratedRecipe SPENT_THORIUM_AGED = spentThorium("_aged", CoolingGrade.AGED, CoolingGrade.AGED, 0.5f, 0f);

        Crushing(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, AllRecipeTypes.CRUSHING);
        }

        private GeneratedRecipe deepslate(String name, ItemLike rock) {
            return create(name, b -> b.require(rock)
                .output(FuelCycleRegistry.DEEPSLATE_FINES.get())
                .output(0.5f, FuelCycleRegistry.DEEPSLATE_FINES.get())
                .output(0.1f, Items.FLINT)
                .duration(250));
        }

        private GeneratedRecipe tuff(ResourceLocation id, Ingredient rock) {
            return create(id, b -> b.require(rock)
                .output(FuelCycleRegistry.TUFF_FINES.get())
                .output(0.5f, FuelCycleRegistry.TUFF_FINES.get())
                .output(0.25f, Items.FLINT)
                .output(0.1f, Items.GOLD_NUGGET)
                .output(0.1f, CreateItems.get("copper_nugget"))
                .output(0.1f, CreateItems.get("zinc_nugget"))
                .output(0.1f, Items.IRON_NUGGET)
                .duration(350));
        }

        /**
         * Builds the spent thorium crusher recipe named depleted_thorium_reactor_fuel plus the
         * suffix. Only fuel whose cooling grade lies between min and max, as
         * SpentFuelGradeIngredient applies them, matches. Every grade yields one guaranteed
         * fragment and a 50% iron nugget.
         */
        private GeneratedRecipe spentThorium(String suffix, CoolingGrade min, CoolingGrade max, float extraFragment, float waste) {
            return create("depleted_thorium_reactor_fuel" + suffix, b -> {
                b.require(SpentFuelGradeIngredient.of(Ingredient.of(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get()), min, max))
                    .output(FuelCycleRegistry.THORIUM_SPENT_FRAGMENTS.get());
                // A chance of zero adds no output line at all, instead of a 0% output; the base
                // grade therefore lists no extra fragment, and the aged grade lists no waste.
                if (extraFragment > 0f) {
                    b.output(extraFragment, FuelCycleRegistry.THORIUM_SPENT_FRAGMENTS.get());
                }
                b.output(0.5f, Items.IRON_NUGGET);
                if (waste > 0f) {
                    b.output(waste, AllNuclearItems.RADIOACTIVE_WASTE.get());
                }
                return b.duration(200);
            });
        }
    }

    /**
     * Fan washing recipes with only chance outputs, so a single washed item can yield nothing. All
     * three use create namespace ids, and each gives a small chance of heavy mineral sand, the
     * sand route into thorium.
     */
    static final class Washing extends Gen<SplashingRecipe> {

        GeneratedRecipe SAND = create(createId("sand"), b -> b.require(Items.SAND)
            .output(0.25f, Items.CLAY_BALL)
            .output(0.2f, FuelCycleRegistry.HEAVY_MINERAL_SAND.get()));

        /**
         * The gold output is one roll at 12.5% that, on success, gives a stack of 3 nuggets, for
         * an average of 0.375 nuggets per red sand.
         */
        GeneratedRecipe RED_SAND = create(createId("red_sand"), b -> b.require(Items.RED_SAND)
            .output(0.125f, Items.GOLD_NUGGET, 3)
            .output(0.05f, Items.DEAD_BUSH)
            .output(0.25f, FuelCycleRegistry.HEAVY_MINERAL_SAND.get()));

        GeneratedRecipe GRAVEL = create(createId("gravel"), b -> b.require(Items.GRAVEL)
            .output(0.25f, Items.FLINT)
            .output(0.125f, Items.IRON_NUGGET)
            .output(0.15f, FuelCycleRegistry.HEAVY_MINERAL_SAND.get()));

        Washing(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, AllRecipeTypes.SPLASHING);
        }
    }

    /**
     * Acid leaching turns the crushed fines, washed sand, loaded adsorbent and spent pellets into
     * concentrates, or into iron and sludge. Most mineral outputs are chance-based, so a single
     * input can yield nothing.
     */
    static final class Leaching extends Gen<AcidLeachingRecipe> {

        GeneratedRecipe GRANITE_FINES = create("granite_fines", b -> b.require(FuelCycleRegistry.GRANITE_FINES.get())
            .output(0.3f, AllNuclearItems.URANIUM_CONCENTRATE.get())
            .output(0.05f, FuelCycleRegistry.THORIUM_DIOXIDE.get()));

        GeneratedRecipe TUFF_FINES = create("tuff_fines", b -> b.require(FuelCycleRegistry.TUFF_FINES.get())
            .output(0.35f, AllNuclearItems.SPODUMENE_CONCENTRATE.get()));

        GeneratedRecipe DEEPSLATE_FINES = create("deepslate_fines", b -> b.require(FuelCycleRegistry.DEEPSLATE_FINES.get())
            .output(0.3f, AllNuclearItems.URANIUM_CONCENTRATE.get())
            .output(0.1f, AllNuclearItems.FLUORITE.get()));

        /**
         * Heavy mineral sand is the only leaching input with a guaranteed thorium dioxide output,
         * which makes it the steady thoria source for pellet compacting.
         */
        GeneratedRecipe HEAVY_MINERAL_SAND = create("heavy_mineral_sand", b -> b.require(FuelCycleRegistry.HEAVY_MINERAL_SAND.get())
            .output(FuelCycleRegistry.THORIUM_DIOXIDE.get())
            .output(0.1f, AllNuclearItems.URANIUM_CONCENTRATE.get())
            .output(0.1f, AllNuclearItems.BERYLLIUM.get()));

        /**
         * Loaded adsorbent returns its amidoxime adsorbent only half the time, so on average each
         * pass through this loop uses up 0.5 adsorbent for 0.3 uranium concentrate.
         */
        GeneratedRecipe LOADED_ADSORBENT = create("loaded_adsorbent", b -> b.require(FuelCycleRegistry.LOADED_ADSORBENT.get())
            .output(0.3f, AllNuclearItems.URANIUM_CONCENTRATE.get())
            .output(0.5f, FuelCycleRegistry.AMIDOXIME_ADSORBENT.get()));

        /**
         * The three waste recipes give guaranteed iron. Low level waste and depleted RTG pellets
         * always give radioactive sludge, while spent DT pellets give it only 25% of the time; the
         * sludge is emptied into contaminated water by Emptying.
         */
        GeneratedRecipe LOW_LEVEL_WASTE = create("low_level_waste", b -> b.require(WasteRegistry.LOW_LEVEL_WASTE.get())
            .output(Items.IRON_NUGGET, 2)
            .output(FuelCycleRegistry.RADIOACTIVE_SLUDGE.get()));

        GeneratedRecipe SPENT_DT_PELLET = create("spent_dt_pellet", b -> b.require(AllNuclearItems.SPENT_DT_PELLET.get())
            .output(Items.IRON_NUGGET, 3)
            .output(0.25f, FuelCycleRegistry.RADIOACTIVE_SLUDGE.get()));

        GeneratedRecipe DEPLETED_RTG_PELLET = create("depleted_rtg_pellet", b -> b.require(AllNuclearItems.DEPLETED_RTG_PELLET.get())
            .output(Items.IRON_NUGGET, 3)
            .output(FuelCycleRegistry.RADIOACTIVE_SLUDGE.get()));

        Leaching(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, AllNuclearRecipeTypes.ACID_LEACHING);
        }
    }

    /**
     * Irradiation converts thorium dioxide and depleted uranium into irradiated forms, which
     * Mixing then dissolves in nitric acid.
     */
    static final class Irradiation extends Gen<IrradiationRecipe> {

        /**
         * Plain item match, with no enrichment or grade condition on the input.
         */
        GeneratedRecipe THORIUM_DIOXIDE = create("thorium_dioxide", b -> b.require(FuelCycleRegistry.THORIUM_DIOXIDE.get())
            .output(FuelCycleRegistry.IRRADIATED_THORIUM.get()));

        /**
         * Matches uranium dioxide within the depleted tier's own range only, as
         * MinEnrichmentIngredient.tier bounds it; enriched uranium dioxide does not match.
         */
        GeneratedRecipe DEPLETED_URANIUM_DIOXIDE = create("depleted_uranium_dioxide", b -> b.require(MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM_DIOXIDE.get(), EnrichmentTier.DEPLETED))
            .output(FuelCycleRegistry.IRRADIATED_DEPLETED_URANIUM.get()));

        /**
         * Same tier-bounded match as the uranium dioxide recipe above, applied to the uranium
         * item; both lead to the same irradiated depleted uranium.
         */
        GeneratedRecipe DEPLETED_URANIUM = create("depleted_uranium", b -> b.require(MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM.get(), EnrichmentTier.DEPLETED))
            .output(FuelCycleRegistry.IRRADIATED_DEPLETED_URANIUM.get()));

        Irradiation(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, AllNuclearRecipeTypes.IRRADIATION);
        }
    }

    /**
     * Basin mixing recipes, registered through Create's mixing generator under this mod's
     * namespace. Several must be heated, and brine and nitric acid are both consumed and produced
     * within this file.
     */
    static final class Mixing extends MixingRecipeGen {

        /**
         * Heated evaporation leaves a quarter of the volume: 1000 mB water in, 250 mB brine out.
         */
        GeneratedRecipe BRINE = create("brine", b -> b.require(Fluids.WATER, 1000)
            .output(AllNuclearFluids.BRINE.get(), 250)
            .requiresHeat(HeatCondition.HEATED));

        GeneratedRecipe AMIDOXIME_ADSORBENT = create("amidoxime_adsorbent", b -> b.require(Items.STRING)
            .require(Items.BONE_MEAL)
            .require(Fluids.WATER, 250)
            .output(FuelCycleRegistry.AMIDOXIME_ADSORBENT.get(), 2));

        /**
         * Two ways to load the adsorbent: 1000 mB of water or 100 mB of brine. Since brine comes
         * from water at 4:1, the brine route costs 400 mB of water per adsorbent.
         */
        GeneratedRecipe LOADED_ADSORBENT = create("loaded_adsorbent", b -> b.require(FuelCycleRegistry.AMIDOXIME_ADSORBENT.get())
            .require(Fluids.WATER, 1000)
            .output(FuelCycleRegistry.LOADED_ADSORBENT.get()));

        GeneratedRecipe LOADED_ADSORBENT_FROM_BRINE = create("loaded_adsorbent_from_brine", b -> b.require(FuelCycleRegistry.AMIDOXIME_ADSORBENT.get())
            .require(AllNuclearFluids.BRINE.get(), 100)
            .output(FuelCycleRegistry.LOADED_ADSORBENT.get()));

        /**
         * Both outputs are chances, so a mix can yield nothing: on average 0.8 thorium dioxide and
         * 0.12 uranium-233 dioxide per irradiated thorium.
         */
        GeneratedRecipe IRRADIATED_THORIUM = create("irradiated_thorium", b -> b.require(FuelCycleRegistry.IRRADIATED_THORIUM.get())
            .require(AllNuclearFluids.NITRIC_ACID.get(), 100)
            .output(0.8f, FuelCycleRegistry.THORIUM_DIOXIDE.get())
            .output(0.12f, FuelCycleRegistry.URANIUM_233_DIOXIDE.get())
            .requiresHeat(HeatCondition.HEATED));

        /**
         * The uranyl nitrate output is tagged as depleted tier through RecipeHelpers.enriched,
         * alongside 25 mB of spent fuel solution.
         */
        GeneratedRecipe IRRADIATED_DEPLETED_URANIUM = create("irradiated_depleted_uranium", b -> b.require(FuelCycleRegistry.IRRADIATED_DEPLETED_URANIUM.get())
            .require(AllNuclearFluids.NITRIC_ACID.get(), 250)
            .output(RecipeHelpers.enriched(AllNuclearItems.URANYL_NITRATE.get(), EnrichmentTier.DEPLETED))
            .output(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 25)
            .requiresHeat(HeatCondition.HEATED));

        /**
         * Feeds Centrifuging: one fragment plus 250 mB acid gives 500 mB solution, so two
         * fragments and 500 mB acid fill the 1000 mB the centrifuge recipe needs.
         */
        GeneratedRecipe DISSOLVE_THORIUM_SPENT_FUEL = create("dissolve_thorium_spent_fuel", b -> b.require(FuelCycleRegistry.THORIUM_SPENT_FRAGMENTS.get())
            .require(AllNuclearFluids.NITRIC_ACID.get(), 250)
            .output(AllNuclearFluids.THORIUM_FUEL_SOLUTION.get(), 500)
            .requiresHeat(HeatCondition.HEATED));

        /**
         * Recovers part of the acid: 250 mB nitrate gives one dioxide and 100 mB nitric acid back.
         * Traced from two fragments, 500 mB acid in, 250 mB back from the centrifuge and 100 mB
         * from this step, a net use of 150 mB per uranium-233 dioxide.
         */
        GeneratedRecipe URANIUM_233_DIOXIDE = create("uranium_233_dioxide", b -> b.require(AllNuclearFluids.URANIUM_233_NITRATE.get(), 250)
            .output(FuelCycleRegistry.URANIUM_233_DIOXIDE.get())
            .output(AllNuclearFluids.NITRIC_ACID.get(), 100)
            .requiresHeat(HeatCondition.HEATED));

        Mixing(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }
    }

    /**
     * Compacting in a basin: three thorium dioxide plus one fissile seed press into four thorium
     * fuel pellets.
     */
    static final class Compacting extends Gen<BasinRecipe> {

        /**
         * Accepts uranium dioxide at low tier or above, per MinEnrichmentIngredient.tier;
         * toVanilla converts it to the plain Ingredient that pellets takes.
         */
        GeneratedRecipe LEU_SEED = pellets(
            "thorium_fuel_pellet",
            MinEnrichmentIngredient.tier(AllNuclearItems.URANIUM_DIOXIDE.get(), EnrichmentTier.LOW).toVanilla()
        );

        GeneratedRecipe URANIUM_233_SEED = pellets(
            "thorium_fuel_pellet_from_uranium_233",
            Ingredient.of(FuelCycleRegistry.URANIUM_233_DIOXIDE.get())
        );

        Compacting(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, AllRecipeTypes.COMPACTING);
        }

        /**
         * Thoria is read once, when the recipe field is initialized, and required three times as
         * separate ingredients, so the basin must hold three items plus the seed for one craft
         * that gives 4 pellets.
         */
        private GeneratedRecipe pellets(String name, Ingredient seed) {
            Item thoria = FuelCycleRegistry.THORIUM_DIOXIDE.get();
            return create(name, b -> b.require(thoria)
                .require(thoria)
                .require(thoria)
                .require(seed)
                .output(FuelCycleRegistry.THORIUM_FUEL_PELLET.get(), 4));
        }
    }

    /**
     * Sequenced assembly generator. Unlike the other generators, its only recipe is registered in
     * the constructor body after super.
     */
    static final class Assembly extends SequencedAssemblyRecipeGen {

        Assembly(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
            var pellet = Ingredient.of(FuelCycleRegistry.THORIUM_FUEL_PELLET.get());
            // Starting from an iron sheet, a single loop runs deploy pellet, deploy pellet, press,
            // so each reactor fuel uses two pellets. Four compacted pellets therefore make two
            // fuels.
            create("thorium_reactor_fuel", b -> b.require(CreateItems.get("iron_sheet"))
                .transitionTo(FuelCycleRegistry.INCOMPLETE_THORIUM_REACTOR_FUEL.get())
                .addOutput(FuelCycleRegistry.THORIUM_REACTOR_FUEL.get(), 1)
                .loops(1)
                .addStep(DeployerApplicationRecipe::new, step -> step.require(pellet))
                .addStep(DeployerApplicationRecipe::new, step -> step.require(pellet))
                .addStep(PressingRecipe::new, step -> step));
        }
    }

    /**
     * Centrifuge recipes that split mixed fluids into several products at once, with fixed
     * durations.
     */
    static final class Centrifuging extends Gen<CentrifugingRecipe> {

        /**
         * From 1000 mB brine: two borax salt always, lithium carbonate 60% of the time, and half
         * the water returned.
         */
        GeneratedRecipe BRINE = create("brine", b -> b.require(AllNuclearFluids.BRINE.get(), 1000)
            .output(0.6f, AllNuclearItems.LITHIUM_CARBONATE.get())
            .output(AllNuclearItems.BORAX_SALT.get(), 2)
            .output(Fluids.WATER, 500)
            .duration(200));

        /**
         * Reprocessing end of the thorium cycle: returns nitrate for uranium-233 dioxide, some
         * acid, two thorium dioxide for new pellets, and one high level waste.
         */
        GeneratedRecipe THORIUM_FUEL_SOLUTION = create("thorium_fuel_solution", b -> b.require(AllNuclearFluids.THORIUM_FUEL_SOLUTION.get(), 1000)
            .output(AllNuclearFluids.URANIUM_233_NITRATE.get(), 250)
            .output(AllNuclearFluids.NITRIC_ACID.get(), 250)
            .output(FuelCycleRegistry.THORIUM_DIOXIDE.get(), 2)
            .output(WasteRegistry.HIGH_LEVEL_WASTE.get())
            .duration(300));

        Centrifuging(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, AllNuclearRecipeTypes.CENTRIFUGING);
        }
    }

    /**
     * Item-draining recipes run through Create's emptying type.
     */
    static final class Emptying extends Gen<EmptyingRecipe> {

        /**
         * Each sludge item drains into 500 mB of contaminated water; the sludge comes from the
         * leaching waste recipes.
         */
        GeneratedRecipe RADIOACTIVE_SLUDGE = create("radioactive_sludge", b -> b.require(FuelCycleRegistry.RADIOACTIVE_SLUDGE.get())
            .output(AllNuclearFluids.CONTAMINATED_WATER.get(), 500));

        Emptying(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, AllRecipeTypes.EMPTYING);
        }
    }

    /**
     * Vanilla recipe provider for the one crafting-table recipe in this cycle; it writes its JSON
     * through the shared cache like the others.
     */
    static final class Crafting extends RecipeProvider {

        Crafting(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void buildRecipes(RecipeOutput output) {
            // Three-by-three shape with iron sheets at the corners, iron bars on the edges and
            // radioactive waste in the centre. The recipe unlocks once a player holds radioactive
            // waste, and it is saved under an explicit create_nuclearindustry id, not the default
            // one derived from the result item.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, FuelCycleRegistry.IRRADIATION_SOURCE_ITEM.get())
                .pattern("PBP")
                .pattern("BWB")
                .pattern("PBP")
                .define('P', CreateItems.get("iron_sheet"))
                .define('B', Items.IRON_BARS)
                .define('W', AllNuclearItems.RADIOACTIVE_WASTE.get())
                .unlockedBy("has_radioactive_waste", has(AllNuclearItems.RADIOACTIVE_WASTE.get()))
                .save(output, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crafting/irradiation_source"));
        }
    }
}
