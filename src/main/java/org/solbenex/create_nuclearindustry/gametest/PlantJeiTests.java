/*
 * Game tests that check the plant's JEI data: the info pages from PlantJeiInfo.pages(), how those
 * pages cover what the plant's areas put in the creative tab, which fluids and items two named
 * pages attach to, and the graded spent fuel crushing recipes in the level's recipe manager. Each
 * test only reads registries, recipes and language data. Each test asserts through the
 * GameTestHelper and calls succeed() last, so a failing assertion throws and ends the test first.
 * All four share one batch and an empty template.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.AllRecipeTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.locale.Language;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.FlowingFluid;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeatures;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.integration.jei.PlantJeiInfo;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelGradeIngredient;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

/**
 * The nuclear power plant as JEI sees it.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PlantJeiTests {

    /**
     * Batch name given to every test here, so they run as one group.
     */
    private static final String BATCH = "plant_jei";

    /**
     * Walks every info page once. Ids must be unique, each translation key must resolve, and each
     * page must attach to at least one item or fluid with no empty entries. Then it checks the
     * title key of the vitrification category.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void plantInfoPagesHaveText(GameTestHelper helper) {
        Language language = Language.getInstance();
        Set<String> ids = new HashSet<>();
        for (PlantJeiInfo.Page page : PlantJeiInfo.pages()) {
            // Set.add returns false on a repeat, so a second page with the id "safe_shutdown"
            // fails here, not the first.
            helper.assertTrue(ids.add(page.id()), "info page " + page.id() + " is listed twice");
            helper.assertTrue(language.has(page.key()), "no text for " + page.key());
            // A page with both lists empty fails even when its text exists.
            helper.assertTrue(!page.items().isEmpty() || !page.fluids().isEmpty(),
                    "info page " + page.id() + " is shown for nothing");
            page.items().forEach(s -> helper.assertFalse(s.isEmpty(), "empty stack on info page " + page.id()));
            page.fluids().forEach(f -> helper.assertFalse(f.isEmpty(), "empty fluid on info page " + page.id()));
        }
        helper.assertTrue(language.has("jei.create_nuclearindustry.category.vitrification"),
                "no title for the vitrification category");
        helper.succeed();
    }

    /**
     * Every item the plant's areas put in the creative tab gets a native info
     * page.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void everyPlantItemHasAnInfoPage(GameTestHelper helper) {
        // Coverage is kept per Item, so stack counts and components on a page's stacks don't
        // matter.
        Set<Item> covered = new HashSet<>();
        PlantJeiInfo.pages().forEach(page -> page.items().forEach(s -> covered.add(s.getItem())));
        List<ItemStack> shown = new ArrayList<>();
        // The callback records every stack whatever its visibility, so stacks bound for either the
        // tab or the search list must be covered.
        SectionedOutput output = new SectionedOutput((stack, visibility) -> shown.add(stack));
        NuclearFeatures.fillCreativeTab(null, output);
        output.finish();
        // also the chart roll and the controller module
        shown.add(new ItemStack(ControlRoom2Registry.CHART_ROLL.get()));
        shown.add(new ItemStack(AllNuclearItems.CONTROL_MODULES.get(ModuleType.CONTROLLER).get()));
        // Without this guard an empty tab would let the loop below pass with nothing checked.
        helper.assertFalse(shown.isEmpty(), "the plant areas put nothing in the creative tab");
        // The failure message names the item by its registry key.
        for (ItemStack stack : shown)
            helper.assertTrue(covered.contains(stack.getItem()), BuiltInRegistries.ITEM.getKey(stack.getItem())
                    + " has no JEI info page");
        helper.succeed();
    }

    /**
     * The safe shutdown page is shown for its three fluids, and the building
     * hydrogen page for the recombiner.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void shutdownPagesFollowTheirFluids(GameTestHelper helper) {
        // Looks up a page by id. The result is null when no page has it.
        PlantJeiInfo.Page shutdown = PlantJeiInfo.pages().stream()
                .filter(p -> p.id().equals("safe_shutdown")).findFirst().orElse(null);
        helper.assertTrue(shutdown != null, "a safe shutdown page");
        // The assertion above already throws on null. The return keeps shutdown.fluids() from
        // being read on a null page.
        if (shutdown == null) return;
        // Each fluid is compared by identity with the registered fluid object, so a page must list
        // that same fluid.
        for (FlowingFluid poison : List.of(AllNuclearFluids.BORIC_ACID.get(), AllNuclearFluids.HOT_WATER.get(),
                AllNuclearFluids.HOT_HEAVY_WATER.get()))
            helper.assertTrue(shutdown.fluids().stream().anyMatch(f -> f.getFluid() == poison),
                    "shown for " + poison);
        PlantJeiInfo.Page hydrogen = PlantJeiInfo.pages().stream()
                .filter(p -> p.id().equals("reactor_building_hydrogen")).findFirst().orElse(null);
        // The null check sits in the same assertion, so a missing page and a page without the
        // recombiner fail with one message.
        helper.assertTrue(hydrogen != null && hydrogen.items().stream().anyMatch(
                        s -> s.is(PwrRegistry.RECOMBINER_ITEM.get())),
                "a building hydrogen page on the recombiner");
        Language language = Language.getInstance();
        // The hydrogen null check guards hydrogen.key(). A null page has already failed the
        // assertion above.
        helper.assertTrue(language.has(shutdown.key()) && hydrogen != null && language.has(hydrogen.key()),
                "both with their text");
        helper.succeed();
    }

    /**
     * Each graded spent fuel crushing recipe shows examples of its own grades,
     * every grade is taken by exactly one recipe, and ungraded spent fuel
     * counts as Warm and matches exactly one recipe.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void spentFuelRecipesShowTheirGrade(GameTestHelper helper) {
        // Parallel lists. Index i holds a recipe's SpentFuelGradeIngredient and the Ingredient
        // that wraps it.
        List<SpentFuelGradeIngredient> graded = new ArrayList<>();
        List<Ingredient> ingredients = new ArrayList<>();
        for (RecipeHolder<?> holder : helper.getLevel().getRecipeManager().getRecipes()) {
            Recipe<?> recipe = holder.value();
            // A recipe counts as crushing when its type's registry key equals the id of Create's
            // crushing type.
            if (!AllRecipeTypes.CRUSHING.getId().equals(BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType())))
                continue;
            // Only the first ingredient is inspected, and recipes with no ingredients are skipped.
            if (recipe.getIngredients().isEmpty()) continue;
            Ingredient ingredient = recipe.getIngredients().get(0);
            if (ingredient.getCustomIngredient() instanceof SpentFuelGradeIngredient grade) {
                graded.add(grade);
                ingredients.add(ingredient);
            }
        }
        helper.assertTrue(graded.size() >= 9,
                "expected at least 9 spent fuel crushing recipes, found " + graded.size());
        for (int i = 0; i < graded.size(); i++) {
            SpentFuelGradeIngredient grade = graded.get(i);
            // getItems() gives the example stacks the ingredient offers for display. A graded
            // recipe must offer at least one.
            ItemStack[] examples = ingredients.get(i).getItems();
            helper.assertTrue(examples.length > 0, "a spent fuel recipe shows no examples");
            for (ItemStack example : examples) {
                var data = example.get(SpentFuelRegistry.SPENT_FUEL.get());
                helper.assertTrue(data != null, "example " + example + " carries no cooling grade");
                // Keeps data.grade() from being read when the component is missing.
                if (data == null) continue;
                helper.assertTrue(grade.acceptsGrade(data.grade()),
                        "example graded " + data.grade() + " outside its recipe's range");
                helper.assertTrue(ingredients.get(i).test(example),
                        "a recipe refuses its own example " + data.grade());
                // Regrades each example to every CoolingGrade and requires exactly one recipe to
                // accept it, so the recipes' ranges split all grades with no overlap or gap. If
                // two recipes both took WARM for an item, takers would be 2 and the test would
                // fail.
                for (var other : org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade.values()) {
                    // Regrading works on a copy, so the example used by later checks keeps its own
                    // grade.
                    ItemStack regraded = example.copy();
                    regraded.set(SpentFuelRegistry.SPENT_FUEL.get(),
                            org.solbenex.create_nuclearindustry.spentfuel.SpentFuelData.undated(other));
                    long takers = ingredients.stream().filter(x -> x.test(regraded)).count();
                    helper.assertTrue(takers == 1,
                            BuiltInRegistries.ITEM.getKey(example.getItem()) + " graded " + other
                                    + " matches " + takers + " spent fuel recipes, expected one");
                }
            }
        }
        // A plain stack of spent MOX. SpentFuel.gradeOf must report it as WARM, and exactly one
        // crushing recipe must accept it.
        ItemStack legacy = new ItemStack(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get());
        helper.assertTrue(SpentFuel.gradeOf(legacy) == CoolingGrade.WARM,
                "ungraded spent fuel should count as Warm");
        helper.assertTrue(ingredients.stream().filter(x -> x.test(legacy)).count() == 1,
                "ungraded spent MOX should match exactly one recipe");
        helper.succeed();
    }
}
