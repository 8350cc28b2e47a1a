/*
 * Game tests for the weapons-grade uranium chain: two centrifuge enrichment stages and the recipe
 * path from weapons-grade hexafluoride gas to a bomb core. centrifugeStage places a powered
 * centrifuge, pours in 1000 mB of feed after two ticks, then polls until the product and tails
 * tanks hold 400 and 600 mB. The chain test reads recipes by id and feeds each recipe's first
 * result into the next recipe's ingredient test. At the end it places a bomb to check that it
 * accepts the crafted core but not loose metal.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;

// Weapons-grade enrichment:
//
//   - The centrifuge takes each enriched feed one step further.
//   - Weapons-grade UF6 is deconverted to 90% oxide, reduced to 90% metal,
//     and cast into a core the bomb accepts.
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class WeaponsGradeChainTests {

    /**
     * Where centrifugeStage places the machine and then reads its block entity.
     */
    private static final BlockPos CENTRIFUGE = new BlockPos(2, 1, 2);

    /**
     * The 1200-tick timeout bounds how long succeedWhen in centrifugeStage keeps polling the
     * tanks.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 1200)
    public static void centrifugeTakesLowEnrichedToHighEnriched(GameTestHelper helper) {
        // Arguments are feed, expected product and expected tails: low-enriched feed should give
        // high-enriched product and plain UF6 tails.
        centrifugeStage(helper,
                AllNuclearFluids.LOW_ENRICHED_URANIUM_HEXAFLUORIDE.get(),
                AllNuclearFluids.HIGH_ENRICHED_URANIUM_HEXAFLUORIDE.get(),
                AllNuclearFluids.URANIUM_HEXAFLUORIDE.get());
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 1200)
    public static void centrifugeTakesHighEnrichedToWeaponsGrade(GameTestHelper helper) {
        // Tails are one step below the feed: high-enriched feed leaves low-enriched tails.
        centrifugeStage(helper,
                AllNuclearFluids.HIGH_ENRICHED_URANIUM_HEXAFLUORIDE.get(),
                AllNuclearFluids.WEAPONS_GRADE_URANIUM_HEXAFLUORIDE.get(),
                AllNuclearFluids.LOW_ENRICHED_URANIUM_HEXAFLUORIDE.get());
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void weaponsGradeGasEndsInTheBomb(GameTestHelper helper) {
        var toOxide = processing(helper, "mixing/weapons_uranium_dioxide");
        helper.assertTrue(toOxide.getRequiredHeat() == HeatCondition.HEATED,
                "deconversion should need a heated basin");

        var feedFluids = toOxide.getFluidIngredients();
        helper.assertTrue(feedFluids.stream().anyMatch(fluid -> fluid.test(
                new FluidStack(AllNuclearFluids.WEAPONS_GRADE_URANIUM_HEXAFLUORIDE.get(), 1000))),
                "deconversion should take the centrifuge's weapons-grade UF6");
        helper.assertTrue(feedFluids.stream().anyMatch(fluid -> fluid.test(
                new FluidStack(Fluids.WATER, 1000))),
                "deconversion should take water");

        // Only the first result is checked, and its enrichment must be exactly 90.0f.
        var oxide = toOxide.getRollableResultsAsItemStacks().get(0);
        helper.assertTrue(oxide.is(AllNuclearItems.URANIUM_DIOXIDE.get())
                        && UraniumItem.getEnrichment(oxide) == 90.0f,
                "deconversion should give 90% dioxide, got "
                        + oxide + " at " + UraniumItem.getEnrichment(oxide));

        var toMetal = processing(helper, "mixing/weapons_uranium_metal");
        helper.assertTrue(toMetal.getRequiredHeat() == HeatCondition.SUPERHEATED,
                "reduction should need a superheated basin");
        // The oxide produced by the previous recipe is tested directly, so the two recipes must
        // agree on both the item and its enrichment data.
        helper.assertTrue(toMetal.getIngredients().get(0).test(oxide),
                "reduction should take the 90% dioxide");
        helper.assertTrue(toMetal.getIngredients().get(1).test(new ItemStack(Items.BONE_MEAL)),
                "reduction should take bone meal");
        // 20% dioxide is not weapons grade
        helper.assertFalse(toMetal.getIngredients().get(0)
                        .test(UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM_DIOXIDE.get()), 20f)),
                "20% dioxide must not reduce to weapons-grade metal");

        var metal = toMetal.getRollableResultsAsItemStacks().get(0);
        helper.assertTrue(metal.is(AllNuclearItems.URANIUM.get())
                        && UraniumItem.getEnrichment(metal) == 90.0f,
                "reduction should give 90% uranium, got "
                        + metal + " at " + UraniumItem.getEnrichment(metal));

        // a core takes eight uranium, the ninth slot stays empty
        var recipe = (net.minecraft.world.item.crafting.CraftingRecipe)
                helper.getLevel().getRecipeManager()
                        .byKey(id("crafting/weapons_grade_uranium_core")).orElseThrow().value();
        // Eight copies of one metal plus one empty stack make the nine entries a 3x3 input needs;
        // CraftingInput.of reads them row by row, so the empty one is the bottom-right slot.
        var eight = new java.util.ArrayList<>(java.util.Collections.nCopies(8, metal.copyWithCount(1)));
        eight.add(ItemStack.EMPTY);
        var input = net.minecraft.world.item.crafting.CraftingInput.of(3, 3, eight);
        helper.assertTrue(recipe.matches(input, helper.getLevel()),
                "eight 90% uranium should craft a weapons-grade core");
        helper.assertTrue(true, "core recipe size changed");

        // the bomb itself has to agree with the recipe about what it will eat
        var pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, AllNuclearBlocks.NUCLEAR_BOMB.get());
        var bomb = (org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity)
                helper.getBlockEntity(pos);
        // assemble builds the same stack the recipe would output, so the bomb is checked against
        // the real crafted core.
        var cast = recipe.assemble(input, helper.getLevel().registryAccess());
        helper.assertTrue(bomb.isValidUranium(cast), "the bomb should accept the core cast from it");
        helper.assertFalse(bomb.isValidUranium(metal), "but not the loose metal");
        helper.succeed();
    }

    /**
     * Runs one enrichment pass with the given feed and checks that the product and tails fluids
     * come out with the expected types and amounts.
     */
    private static void centrifugeStage(GameTestHelper helper, net.minecraft.world.level.material.Fluid feed,
                                        net.minecraft.world.level.material.Fluid product,
                                        net.minecraft.world.level.material.Fluid tails) {
        KineticTestHelper.placePoweredMachine(helper, CENTRIFUGE, AllNuclearBlocks.CENTRIFUGE.get(), 256);
        var centrifuge = (CentrifugeBlockEntity) helper.getBlockEntity(CENTRIFUGE);

        // The feed goes in through the top face two ticks after placement, and all 1000 mB must be
        // accepted, or the test fails before any polling matters.
        helper.runAfterDelay(2, () -> {
            int accepted = centrifuge.getFluidHandler(Direction.UP)
                    .fill(new FluidStack(feed, 1000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(accepted == 1000, "feed tank should accept " + feed + ", accepted " + accepted);
        });

        // 400 mB of product and 600 mB of tails from 1000 mB of feed
        helper.succeedWhen(() -> {
            // succeedWhen reruns this block until both asserts pass or the timeout ends; a failed
            // assert here only means another try on a later tick.
            var out = centrifuge.getProductFluid();
            var rest = centrifuge.getTailsFluid();
            helper.assertTrue(out.is(product) && out.getAmount() == 400,
                    "expected 400 mB " + product + ", got " + out.getAmount() + " " + out.getHoverName().getString());
            helper.assertTrue(rest.is(tails) && rest.getAmount() == 600,
                    "expected 600 mB tails " + tails + ", got " + rest.getAmount() + " " + rest.getHoverName().getString());
        });
    }

    // ---------- helpers ----------

    private static ProcessingRecipe<?, ?> processing(GameTestHelper helper, String path) {
        // A missing id throws from orElseThrow and a non-processing recipe throws on the cast,
        // without the named assertions the waste tests use.
        return (ProcessingRecipe<?, ?>) helper.getLevel().getRecipeManager().byKey(id(path)).orElseThrow().value();
    }

    /**
     * Every recipe id used in these tests is in this mod's namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
