/*
 * Game tests that look recipes up by id in the level's recipe manager and inspect the loaded
 * recipe objects without running any machine. One test checks that every id in a fixed list
 * resolves. Another checks that the high-tier pellet pressing output carries the HIGH nominal
 * enrichment, and that its first ingredient accepts 20% oxide and rejects 5% oxide. A third checks
 * that the weapons-grade reduction yields uranium at 90% or more. Every lookup goes through
 * recipe, which joins the mod namespace with a path.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;
import java.util.Optional;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;

/**
 * Proves that each chain recipe registers and that tiered recipes keep their enrichment apart.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ChainRecipeTests {

    /**
     * Each entry is a path under the create_nuclearindustry namespace, in the form type/name. A
     * recipe added to this list fails the first test if its id is not loaded.
     */
    private static final List<String> CHAIN = List.of(
            "crushing/uranium_ore",
            "crushing/raw_uranium",
            "splashing/uranium_concentrate",
            "mixing/sulfuric_acid",
            "mixing/hydrofluoric_acid",
            "mixing/yellowcake",
            "mixing/uranium_hexafluoride",

            "centrifuging/low_uranium_hexafluoride",
            "centrifuging/high_uranium_hexafluoride",
            "centrifuging/weapons_uranium_hexafluoride",

            "mixing/low_uranium_dioxide",
            "mixing/weapons_uranium_metal",
            "pressing/low_uranium_fuel_pellet",
            "pressing/high_uranium_fuel_pellet",
            "sequenced_assembly/low_uranium_reactor_fuel",
            "sequenced_assembly/high_uranium_reactor_fuel",

            "crushing/raw_spodumene",
            "splashing/spodumene_concentrate",
            "mixing/lithium_carbonate",
            "electrolysis/lithium",
            "centrifuging/lithium_6",

            "electrolysis/heavy_water",
            "electrolysis/deuterium",
            "filling/deuterium_cell",
            "emptying/tritium_cell",
            "filling/liquid_helium_cell",
            "emptying/liquid_helium_cell"
    );

    @GameTest(template = "gametest/empty_13x16x13")
    public static void everyChainRecipeIsLoaded(GameTestHelper helper) {
        // assertTrue throws on the first failure, so only the first missing path in list order is
        // reported.
        for (String path : CHAIN) {
            helper.assertTrue(recipe(helper, path).isPresent(),
                    "missing recipe " + path);
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void pelletPressingKeepsTheTier(GameTestHelper helper) {
        // orElseThrow fails the test with an exception if the recipe id is absent.
        Recipe<?> pressing = recipe(helper, "pressing/high_uranium_fuel_pellet").orElseThrow()
                .value();
        // getResultItem reads the declared output without any input, which is why the enrichment
        // seen here is the one fixed in the recipe.
        ItemStack result = pressing.getResultItem(helper.getLevel().registryAccess());

        helper.assertTrue(result.is(AllNuclearItems.URANIUM_FUEL_PELLET.get()),
                "pressing should make pellets");
        // Exact float equality with the tier's nominal value, so any rounding in the stored
        // enrichment fails.
        helper.assertTrue(UraniumItem.getEnrichment(result)
                        == EnrichmentTier.HIGH.nominal(),
                "HEU pellet should be 20%, got " + UraniumItem.getEnrichment(result));

        // Only the first ingredient is checked. The same item at 20.0 must match and at 5.0 must
        // not, which shows the match depends on enrichment, not just the item.
        Ingredient ingredient = pressing.getIngredients().get(0);
        helper.assertTrue(ingredient.test(UraniumItem.withEnrichment(
                        new ItemStack(AllNuclearItems.URANIUM_DIOXIDE.get()), 20.0f)),
                "HEU oxide should match");
        helper.assertFalse(ingredient.test(UraniumItem.withEnrichment(
                        new ItemStack(AllNuclearItems.URANIUM_DIOXIDE.get()), 5.0f)),
                "LEU oxide must not match the HEU recipe");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void weaponsGradeMetalFeedsTheWarheads(GameTestHelper helper) {
        Recipe<?> reduction = recipe(helper, "mixing/weapons_uranium_metal").orElseThrow()
                .value();
        ItemStack metal = reduction.getResultItem(helper.getLevel().registryAccess());
        // A lower bound of 90, not an exact value, so a higher enrichment still passes.
        helper.assertTrue(metal.is(AllNuclearItems.URANIUM.get())
                        && UraniumItem.getEnrichment(metal) >= 90.0f,
                "weapons-grade reduction should give 90% uranium, got " + metal);
        helper.succeed();
    }

    private static Optional<RecipeHolder<?>> recipe(GameTestHelper helper, String path) {
        // byKey returns an empty Optional for an unknown id, and callers decide whether that
        // fails.
        return helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
    }
}
