/*
 * Generates the weapons recipe files for the mod's data pack by bundling four generators: Create
 * mixing, Create sequenced assembly, Create mechanical crafting and vanilla crafting table
 * recipes. WeaponsRecipes is the single DataProvider handed to data generation. Its constructor
 * builds all four with the same pack output and registry lookup, and run passes the shared cache
 * to each. Recipes chain across generators: mixing yields the neutron initiator, mechanical
 * crafting makes the casings, assembly turns lenses, initiators and firing sets into bombs, and
 * the crafting table recipes consume firing sets.
 */
package org.solbenex.create_nuclearindustry.data.recipe;

import com.simibubi.create.api.data.recipe.MechanicalCraftingRecipeGen;
import com.simibubi.create.api.data.recipe.MixingRecipeGen;
import com.simibubi.create.api.data.recipe.SequencedAssemblyRecipeGen;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.press.PressingRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Acts only as a composite; it writes nothing itself, and all output comes from the nested
 * generators.
 */
public final class WeaponsRecipes implements DataProvider {

    /**
     * Built once in the constructor as an immutable list; run starts every entry without waiting
     * on another.
     */
    private final List<DataProvider> generators;

    public WeaponsRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.generators = List.of(
            new Mixing(output, registries),
            new Assembly(output, registries),
            new Mechanical(output, registries),
            new Crafting(output, registries)
        );
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Every generator's run starts at once against the shared cache. allOf completes when all
        // of them have, and completes exceptionally if any one fails, so data generation sees one
        // outcome for the whole bundle; the future carries no result value.
        return CompletableFuture.allOf(generators.stream().map(generator -> generator.run(cache)).toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        return "Nuclear weapons recipes";
    }

    /**
     * Recipes are registered by the field initializers, which Java runs right after the super
     * constructor returns, so the namespace given to super is already set when create is called.
     */
    static final class Mixing extends MixingRecipeGen {

        /**
         * Fluid amounts are in millibuckets. LITHIUM_DEUTERIDE and ROCKET_FUEL each draw 250 mB
         * and need a heated basin. LIQUID_OXYGEN has no heat condition and splits 1000 mB of
         * liquid air into 250 mB oxygen plus 750 mB nitrogen, so the volume balances.
         * NEUTRON_INITIATOR lists beryllium twice, which asks for two separate beryllium items
         * beside one plutonium dioxide and one golden sheet. Nothing in this file reads these
         * fields; they exist so that create runs.
         */
        GeneratedRecipe
            LITHIUM_DEUTERIDE = create("lithium_deuteride", b -> b
                .require(AllNuclearItems.LITHIUM_6.get())
                .require(AllNuclearFluids.DEUTERIUM.get(), 250)
                .output(ExplosiveRegistry.LITHIUM_DEUTERIDE.get())
                .requiresHeat(HeatCondition.HEATED)
            ),
            ROCKET_FUEL = create("rocket_fuel", b -> b
                .require(Items.COAL)
                .require(AllNuclearFluids.HYDROGEN.get(), 250)
                .output(AllNuclearFluids.ROCKET_FUEL.get(), 250)
                .requiresHeat(HeatCondition.HEATED)
            ),
            LIQUID_OXYGEN = create("liquid_oxygen", b -> b
                .require(AllNuclearFluids.LIQUID_AIR.get(), 1000)
                .output(AllNuclearFluids.LIQUID_OXYGEN.get(), 250)
                .output(AllNuclearFluids.LIQUID_NITROGEN.get(), 750)
            ),
            NEUTRON_INITIATOR = create("neutron_initiator", b -> b
                .require(AllNuclearItems.BERYLLIUM.get())
                .require(AllNuclearItems.BERYLLIUM.get())
                .require(AllNuclearItems.PLUTONIUM_DIOXIDE.get())
                .require(CreateItems.get("golden_sheet"))
                .output(ExplosiveRegistry.NEUTRON_INITIATOR.get())
                .requiresHeat(HeatCondition.HEATED)
            );

        /**
         * Registration happens in the field initializers, not here; this passes the namespace that
         * prefixes every recipe id.
         */
        Mixing(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }
    }

    /**
     * Recipes are registered in the constructor body after super, because create needs the
     * namespace set first.
     */
    static final class Assembly extends SequencedAssemblyRecipeGen {

        Assembly(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            // Each recipe starts from its required item, shows it as the incomplete transitional
            // item, and repeats its steps loops times, using each step's ingredient on every pass.
            // Worked example: the explosive lens runs 2 loops of TNT, gunpowder and press, so one
            // lens costs 2 TNT and 2 gunpowder. The implosion assembly runs 4 loops of two lens
            // steps, so it consumes 8 lenses, and the bombs run once. Output chance 1f means the
            // finished item always results, and the PressingRecipe steps with rb -> rb add no
            // ingredient.
            super(output, registries, "create_nuclearindustry");

            // Explosive lens: iron sheet, fill with TNT, add gunpowder, burst (press)
            create("explosive_lens", b -> b
                .require(CreateItems.get("iron_sheet"))
                .transitionTo(ExplosiveRegistry.INCOMPLETE_EXPLOSIVE_LENS.get())
                .addOutput(ExplosiveRegistry.EXPLOSIVE_LENS.get(), 1f)
                .loops(2)
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(Items.TNT))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(Items.GUNPOWDER))
                .addStep(PressingRecipe::new, rb -> rb)
            );

            // Firing set: precision mechanism, add electron tube, copper sheet, redstone
            create("firing_set", b -> b
                .require(CreateItems.get("precision_mechanism"))
                .transitionTo(ExplosiveRegistry.INCOMPLETE_FIRING_SET.get())
                .addOutput(ExplosiveRegistry.FIRING_SET.get(), 1f)
                .loops(2)
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(CreateItems.get("electron_tube")))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(CreateItems.get("copper_sheet")))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(Items.REDSTONE))
            );

            // Implosion assembly: beryllium reflector, add two lenses, then press
            create("implosion_assembly", b -> b
                .require(AllNuclearItems.BERYLLIUM_REFLECTOR.get())
                .transitionTo(ExplosiveRegistry.INCOMPLETE_IMPLOSION_ASSEMBLY.get())
                .addOutput(ExplosiveRegistry.IMPLOSION_ASSEMBLY.get(), 1f)
                .loops(4)
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(ExplosiveRegistry.EXPLOSIVE_LENS.get()))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(ExplosiveRegistry.EXPLOSIVE_LENS.get()))
                .addStep(PressingRecipe::new, rb -> rb)
            );

            // Nuclear bomb final assembly
            create("nuclear_bomb", b -> b
                .require(ExplosiveRegistry.BOMB_CASING.get())
                .transitionTo(ExplosiveRegistry.INCOMPLETE_NUCLEAR_BOMB.get())
                .addOutput(AllNuclearItems.NUCLEAR_BOMB.get(), 1f)
                .loops(1)
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(ExplosiveRegistry.IMPLOSION_ASSEMBLY.get()))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(ExplosiveRegistry.NEUTRON_INITIATOR.get()))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(ExplosiveRegistry.FIRING_SET.get()))
                .addStep(PressingRecipe::new, rb -> rb)
            );

            // Thermonuclear bomb final assembly
            create("thermonuclear_bomb", b -> b
                .require(ExplosiveRegistry.THERMONUCLEAR_CASING.get())
                .transitionTo(ExplosiveRegistry.INCOMPLETE_THERMONUCLEAR_BOMB.get())
                .addOutput(ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get(), 1f)
                .loops(1)
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(ExplosiveRegistry.IMPLOSION_ASSEMBLY.get()))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(ExplosiveRegistry.NEUTRON_INITIATOR.get()))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(ExplosiveRegistry.FIRING_SET.get()))
                .addStep(DeployerApplicationRecipe::new, rb -> rb.require(AllNuclearItems.TRITIUM_CELL.get()))
                .addStep(PressingRecipe::new, rb -> rb)
            );
        }
    }

    /**
     * Patterns here are larger than 3x3. Spaces are empty slots, and every line in a recipe has
     * the same width.
     */
    static final class Mechanical extends MechanicalCraftingRecipeGen {

        /**
         * BOMB_CASING is 5x5: 12 sturdy sheets around the edge with the corners open, 8 iron
         * sheets inside and one precision mechanism at the centre. THERMONUCLEAR_CASING is 7 wide
         * by 5 tall: 16 sturdy sheets, 12 depleted uranium blocks, 2 precision mechanisms and one
         * electron tube. These casings are the starting items of the two bomb assembly recipes.
         */
        GeneratedRecipe
            BOMB_CASING = create(ExplosiveRegistry.BOMB_CASING::get)
                .recipe(b -> b
                    .key('S', CreateItems.get("sturdy_sheet"))
                    .key('I', CreateItems.get("iron_sheet"))
                    .key('M', CreateItems.get("precision_mechanism"))
                    .patternLine(" SSS ")
                    .patternLine("SIIIS")
                    .patternLine("SIMIS")
                    .patternLine("SIIIS")
                    .patternLine(" SSS ")
                ),
            THERMONUCLEAR_CASING = create(ExplosiveRegistry.THERMONUCLEAR_CASING::get)
                .recipe(b -> b
                    .key('S', CreateItems.get("sturdy_sheet"))
                    .key('D', AllNuclearItems.DEPLETED_URANIUM_BLOCK.get())
                    .key('P', CreateItems.get("precision_mechanism"))
                    .key('E', CreateItems.get("electron_tube"))
                    .patternLine(" SSSSS ")
                    .patternLine("SDDDDDS")
                    .patternLine("SDPEPDS")
                    .patternLine("SDDDDDS")
                    .patternLine(" SSSSS ")
                );

        /**
         * As in Mixing, the recipes come from the field initializers.
         */
        Mechanical(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "create_nuclearindustry");
        }
    }

    /**
     * buildRecipes receives the RecipeOutput that RecipeProvider uses to write each recipe file.
     */
    static final class Crafting extends RecipeProvider {

        Crafting(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        /**
         * Most recipes go through part, which saves under the result item's own id. Another recipe
         * with the same result would clash with that id. For that reason, the conversions to
         * ENGINE and CONTROLLER, whose shaped recipes are also made here, are saved under explicit
         * ids instead.
         */
        @Override
        protected void buildRecipes(RecipeOutput output) {
            // Missile parts
            Item s = CreateItems.get("sturdy_sheet");
            // The bottom row "S S" leaves its centre slot empty.
            part(output, SiloRegistry.ENGINE.get(), "SPS", "INI", "S S", 'S', s, 'P', CreateItems.get("precision_mechanism"), 'I', CreateItems.get("iron_sheet"), 'N', CreateItems.get("propeller"));
            // Eight iron sheets surround an empty centre slot.
            part(output, SiloRegistry.TANK.get(), "III", "I I", "III", 'I', CreateItems.get("iron_sheet"));
            // The firing set used here, in WARHEAD, in CONTROLLER and in the dirty bomb comes only
            // from the Assembly recipes.
            part(output, SiloRegistry.GUIDANCE.get(), "IEI", "PFP", "III", 'I', CreateItems.get("iron_sheet"), 'E', CreateItems.get("electron_tube"), 'P', CreateItems.get("precision_mechanism"), 'F', ExplosiveRegistry.FIRING_SET.get());
            part(output, SiloRegistry.WARHEAD.get(), " S ", "SFS", "SSS", 'S', s, 'F', ExplosiveRegistry.FIRING_SET.get());

            // ICBM Control Room parts
            part(output, SiloRegistry.CONTROLLER.get(), "SFS", "PEP", "SIS", 'S', s, 'F', ExplosiveRegistry.FIRING_SET.get(), 'P', CreateItems.get("precision_mechanism"), 'E', CreateItems.get("electron_tube"), 'I', Items.IRON_BLOCK);
            part(output, SiloRegistry.WALL.get(), "III", "ISI", "III", 'I', Items.STONE, 'S', s);
            // Takes WALL blocks as ingredients, so walls must first be crafted with the recipe
            // above.
            part(output, SiloRegistry.LAUNCH_BASE.get(), "PPP", "WSW", "WWW", 'P', CreateItems.get("iron_sheet"), 'W', SiloRegistry.WALL.get(), 'S', s);
            // Shapeless, so the two ingredients may sit in any slots. It unlocks on owning the
            // control room linker rather than on the iron ingot that part uses.
            ShapelessRecipeBuilder.shapeless(RecipeCategory.TOOLS, SiloRegistry.TACTICAL_LINKER.get())
                .requires(AllNuclearItems.CONTROL_ROOM_LINKER.get())
                .requires(CreateItems.get("precision_mechanism"))
                .unlockedBy("has_linker", has(AllNuclearItems.CONTROL_ROOM_LINKER.get()))
                .save(output);

            // ICBM Propellant Tank parts
            part(output, SiloRegistry.PROPELLANT.get(), " I ", " B ", " I ", 'I', CreateItems.get("iron_sheet"), 'B', CreateItems.get("blaze_cake"));
            // Vanilla trims blank outer columns, so like PROPELLANT above this only needs its
            // three items stacked in one column anywhere in the grid.
            part(output, SiloRegistry.FUEL_PORT.get(), " P ", " W ", " V ", 'P', CreateItems.get("fluid_pipe"), 'W', SiloRegistry.WALL.get(), 'V', CreateItems.get("fluid_valve"));

            // Radar Scope
            part(output, RadarRegistry.SCOPE.get(), "IGI", "ECE", "IRI", 'I', CreateItems.get("iron_sheet"), 'G', Items.GLASS_PANE, 'E', CreateItems.get("electron_tube"), 'C', CreateItems.get("brass_casing"), 'R', Items.REDSTONE);

            // Holo Table
            part(output, HoloRegistry.TABLE.get(), "GGG", "ETE", "SSS", 'G', Items.GLASS_PANE, 'E', CreateItems.get("electron_tube"), 'T', CreateItems.get("brass_sheet"), 'S', CreateItems.get("iron_sheet"));

            // Star Tracker
            part(output, SiloRegistry.STAR_TRACKER.get(), " G ", "EPE", " B ", 'G', Items.SPYGLASS, 'E', CreateItems.get("electron_tube"), 'P', CreateItems.get("precision_mechanism"), 'B', CreateItems.get("brass_sheet"));

            // Legacy missile item to silo engine
            ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, SiloRegistry.ENGINE.get())
                .requires(MissileRegistry.MISSILE_ITEM.get())
                .unlockedBy("has_legacy_missile", has(MissileRegistry.MISSILE_ITEM.get()))
                .save(output, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crafting/convert_legacy_missile"));

            // Legacy launch pad item to control room controller
            ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, SiloRegistry.CONTROLLER.get())
                .requires(MissileRegistry.LAUNCH_PAD_ITEM.get())
                .unlockedBy("has_legacy_pad", has(MissileRegistry.LAUNCH_PAD_ITEM.get()))
                .save(output, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crafting/convert_legacy_launch_pad"));

            // Built directly rather than through part so it can unlock on the radioactive waste
            // barrel and save under its own id. It takes four sturdy sheets, two TNT, a firing
            // set, the waste barrel and a reactor casing.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, AllNuclearItems.DIRTY_BOMB.get())
                .pattern("SFS")
                .pattern("TBT")
                .pattern("SCS")
                .define('S', s)
                .define('F', ExplosiveRegistry.FIRING_SET.get())
                .define('T', Items.TNT)
                .define('B', AllNuclearItems.RADIOACTIVE_WASTE_BARREL.get())
                .define('C', AllNuclearItems.REACTOR_CASING.get())
                .unlockedBy("has_radioactive_waste_barrel", has(AllNuclearItems.RADIOACTIVE_WASTE_BARREL.get()))
                .save(output, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "crafting/dirty_bomb"));
        }

        // Shaped 3x3 recipe; pairs alternate key character and ingredient
        private static void part(RecipeOutput output, ItemLike result, String r1, String r2, String r3, Object... pairs) {
            // Every part recipe is filed under RecipeCategory.MISC. Each character in the three
            // rows must be defined through pairs, and each defined key must be used, or the
            // vanilla builder rejects the recipe when it is saved.
            ShapedRecipeBuilder builder = ShapedRecipeBuilder.shaped(RecipeCategory.MISC, result)
                .pattern(r1).pattern(r2).pattern(r3);
            // Steps by two: pairs[i] is the key and pairs[i + 1] is its ingredient.
            for (int i = 0; i < pairs.length; i += 2) {
                // Char literals passed in are autoboxed, so the Character cast holds. Pairs in the
                // wrong order, or an ingredient that is not an ItemLike, throw ClassCastException
                // here. An odd-length pairs array overruns on the last key.
                builder.define((Character) pairs[i], (ItemLike) pairs[i + 1]);
            }
            // Every part recipe unlocks once the player holds an iron ingot, whatever it actually
            // needs. Saving without an id uses the result item's id.
            builder.unlockedBy("has_iron", has(Items.IRON_INGOT)).save(output);
        }
    }
}
