/*
 * Game tests that check the spent fuel reprocessing loop by reading recipes from the level's
 * recipe manager, running a powered centrifuge, and applying radiation to mock players. Most tests
 * look up a recipe through processing, which builds the id with id, and read fluid amounts with
 * fluidOut. The arithmetic tests take their numbers from the loaded recipe data, so changing a
 * recipe's amounts can flip their outcome. Each test calls succeed or succeedWhen itself, and its
 * assertions fail the test before that point.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * The plutonium loop end to end: spent fuel is crushed, dissolved in nitric
 * acid, the plutonium nitrate is centrifuged out, settled into dioxide and
 * turned into plutonium, while the uranium is recovered from uranyl nitrate.
 *
 * These checks cover the recipes of that loop, the centrifuge running it, and
 * the radiation of the product.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PlutoniumChainTests {

    /**
     * Recipe paths under the mod namespace that the loop needs. The load test walks this list, so
     * a new step should be added here too.
     */
    private static final List<String> CHAIN = List.of(
            "mixing/nitric_acid",
            "mixing/nitric_acid_from_saltpeter",
            "crushing/low_spent_fuel_fragments",
            "crushing/high_spent_fuel_fragments",
            "mixing/dissolve_low_spent_fuel",
            "mixing/dissolve_high_spent_fuel",
            "centrifuging/plutonium_nitrate",
            "mixing/plutonium_dioxide",
            "mixing/plutonium",
            "mixing/natural_uranium_dioxide_from_uranyl_nitrate",
            "mixing/low_uranium_dioxide_from_uranyl_nitrate"
    );

    @GameTest(template = "gametest/empty_13x16x13")
    public static void everyReprocessingStepIsLoaded(GameTestHelper helper) {
        // Every path is checked, so the failure message names the first recipe that is missing.
        for (String path : CHAIN) {
            // byKey returns an Optional, so a missing recipe fails the assertion here instead of
            // throwing as processing would.
            helper.assertTrue(helper.getLevel().getRecipeManager().byKey(id(path)).isPresent(),
                    "missing recipe " + path);
        }
        // The old sulfuric acid reprocessing recipe must be gone.
        helper.assertTrue(helper.getLevel().getRecipeManager().byKey(id("mixing/reprocess_low_enriched_fuel")).isEmpty(),
                "the old sulfuric acid reprocessing is replaced");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void fragmentsKeepTheFuelTier(GameTestHelper helper) {
        // Throws if the recipe is absent, and throws a ClassCastException if it is not a Create
        // processing recipe.
        ProcessingRecipe<?, ?> crushing = processing(helper, "crushing/high_spent_fuel_fragments");
        // The 20% enrichment tag marks this depleted fuel as high tier, which the high crushing
        // recipe must accept through its first ingredient.
        ItemStack heu = UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()), 20f);
        helper.assertTrue(crushing.getIngredients().getFirst().test(heu), "HEU spent fuel should be accepted");

        // Only the first rollable result is checked, and it is expected to carry the enrichment
        // over unchanged.
        ItemStack fragments = crushing.getRollableResultsAsItemStacks().getFirst();
        // The float values are compared exactly, so any rounding in the stored enrichment fails
        // the test.
        helper.assertTrue(fragments.is(AllNuclearItems.SPENT_FUEL_FRAGMENTS.get())
                        && UraniumItem.getEnrichment(fragments) == 20f,
                "fragments keep the 20% tier, got " + UraniumItem.getEnrichment(fragments));
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void recoveredUraniumIsOneTierLower(GameTestHelper helper) {
        // Spent HEU gives back LEU at 5%, spent LEU gives back natural uranium.
        ItemStack fromLow = processing(helper, "mixing/dissolve_low_spent_fuel").getRollableResultsAsItemStacks().getFirst();
        // The first result of each dissolving recipe is expected to be the uranyl nitrate item
        // that holds the recovered enrichment.
        ItemStack fromHigh = processing(helper, "mixing/dissolve_high_spent_fuel").getRollableResultsAsItemStacks().getFirst();
        // Exact float comparison again: 0.7 is the natural uranium tier and 5 is the LEU tier.
        helper.assertTrue(fromLow.is(AllNuclearItems.URANYL_NITRATE.get())
                        && UraniumItem.getEnrichment(fromLow) == 0.7f,
                "LEU fuel gives back natural uranium, got " + UraniumItem.getEnrichment(fromLow));
        helper.assertTrue(UraniumItem.getEnrichment(fromHigh) == 5f,
                "HEU fuel gives back LEU, got " + UraniumItem.getEnrichment(fromHigh));
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void leanerFuelBreedsMorePlutonium(GameTestHelper helper) {
        // fluidOut sums every spent fuel solution output, so a recipe split over several result
        // stacks is still counted in full.
        int low = fluidOut(processing(helper, "mixing/dissolve_low_spent_fuel"), AllNuclearFluids.SPENT_FUEL_SOLUTION.get());
        int high = fluidOut(processing(helper, "mixing/dissolve_high_spent_fuel"), AllNuclearFluids.SPENT_FUEL_SOLUTION.get());
        // A strict comparison, so equal outputs also fail.
        helper.assertTrue(low > high, "LEU spent fuel should carry more plutonium than HEU, " + low + " vs " + high);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void nitricAcidLoopIsNetNegative(GameTestHelper helper) {
        // Following the acid through the whole loop, less nitric acid must
        // come back out than each dissolving step consumes.

        ProcessingRecipe<?, ?> centrifuge = processing(helper, "centrifuging/plutonium_nitrate");
        // The first fluid ingredient is taken as the centrifuge feed that the per-batch outputs
        // are scaled against.
        int feed = centrifuge.getFluidIngredients().get(0).amount();
        // Both outputs are per batch of feed, and each falls to 0 if the recipe lacks that fluid.
        int puOut = fluidOut(centrifuge, AllNuclearFluids.PLUTONIUM_NITRATE.get());
        int acidBack = fluidOut(centrifuge, AllNuclearFluids.NITRIC_ACID.get());

        // Acid is recovered by the centrifuge, the oxide step and the uranyl
        // nitrate step.
        ProcessingRecipe<?, ?> oxide = processing(helper, "mixing/plutonium_dioxide");
        // The nitrate consumed and the acid returned per batch of the oxide step turn plutonium
        // nitrate into recovered acid.
        int nitratePerOxide = oxide.getFluidIngredients().get(0).amount();
        int acidPerOxide = fluidOut(oxide, AllNuclearFluids.NITRIC_ACID.get());
        // This acid is added once per dissolving batch and is not scaled by the solution amount.
        int acidFromUranyl = fluidOut(processing(helper, "mixing/natural_uranium_dioxide_from_uranyl_nitrate"),
                AllNuclearFluids.NITRIC_ACID.get());

        // The same bound must hold for both fuel tiers, since they dissolve into different amounts
        // of solution.
        for (String fuel : List.of("low", "high")) {
            ProcessingRecipe<?, ?> dissolve = processing(helper, "mixing/dissolve_" + fuel + "_spent_fuel");
            // Doubles keep the scaling below from losing fractions to integer division.
            double acidIn = dissolve.getFluidIngredients().get(0).amount();
            double solution = fluidOut(dissolve, AllNuclearFluids.SPENT_FUEL_SOLUTION.get());
            // Scales the centrifuge output to this batch of solution. If, as the centrifuge test
            // expects, 1000 mB of feed gives 250 mB of nitrate, then 1000 mB of solution gives
            // 1000 * 250 / 1000 = 250 mB.
            double nitrate = solution * puOut / feed;
            // The total acid that comes back from the centrifuge, the oxide step on that nitrate,
            // and the uranyl step. With 250 mB returned per 1000 mB of feed, the centrifuge part
            // alone for 1000 mB of solution is 250.
            double back = solution * acidBack / feed + (nitrate / nitratePerOxide) * acidPerOxide + acidFromUranyl;
            helper.assertTrue(back < acidIn, fuel + " fuel: " + back + " mB of acid back for " + acidIn + " in");
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 600)
    public static void centrifugeSeparatesPlutonium(GameTestHelper helper) {
        // A position relative to the test structure, which helper.getBlockEntity also resolves, so
        // the cast below finds the placed centrifuge.
        BlockPos centrifugePos = new BlockPos(2, 1, 2);
        KineticTestHelper.placePoweredMachine(helper, centrifugePos, AllNuclearBlocks.CENTRIFUGE.get(), 256);
        CentrifugeBlockEntity centrifuge = (CentrifugeBlockEntity) helper.getBlockEntity(centrifugePos);

        // Waits two ticks after placement before filling. The fill goes through the top face and
        // must accept the whole 1000 mB at once.
        helper.runAfterDelay(2, () -> {
            int filled = centrifuge.getFluidHandler(Direction.UP).fill(
                    new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 1000, "the centrifuge should take dissolved spent fuel, took " + filled);
        });

        // succeedWhen runs these checks again each tick until they all pass, or until the test
        // times out after 600 ticks.
        helper.succeedWhen(() -> {
            FluidStack product = centrifuge.getProductFluid();
            FluidStack tails = centrifuge.getTailsFluid();
            // The expected amounts hold for one 1000 mB batch: 250 mB of plutonium nitrate in the
            // product tank and 250 mB of acid in the tails.
            helper.assertTrue(product.is(AllNuclearFluids.PLUTONIUM_NITRATE.get()) && product.getAmount() == 250,
                    "expected 250 mB plutonium nitrate, got " + product.getAmount() + " " + product.getHoverName().getString());
            helper.assertTrue(tails.is(AllNuclearFluids.NITRIC_ACID.get()) && tails.getAmount() == 250,
                    "expected 250 mB recovered acid, got " + tails.getAmount());
            // The fission products end up in the second slot as high-level waste.
            ItemStack waste = centrifuge.getItem(1);
            // Slot index 1 must hold at least two high-level waste items. A larger count also
            // passes.
            helper.assertTrue(waste.is(WasteRegistry.HIGH_LEVEL_WASTE.get()) && waste.getCount() >= 2,
                    "fission products settle out as high-level waste, got " + waste);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void plutoniumIsMuchHotterThanUranium(GameTestHelper helper) {
        // Both rates come from the same stack rate method, and the uranium is set to 90% so the
        // plutonium is compared against the most enriched uranium.
        double plutonium = RadiationHandler.stackRate(new ItemStack(AllNuclearItems.PLUTONIUM.get()));
        double uranium = RadiationHandler.stackRate(UraniumItem.withEnrichment(
                new ItemStack(AllNuclearItems.URANIUM.get()), 90f));
        helper.assertTrue(plutonium > 4.0 * uranium,
                "plutonium should be far more radioactive, " + plutonium + " vs " + uranium);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void plutoniumBurnsUnprotectedPlayers(GameTestHelper helper) {
        // A survival mock player, so the radiation damage is applied and not ignored as it would
        // be in creative mode.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(AllNuclearItems.PLUTONIUM.get(), 4));

        float before = player.getHealth();
        // A single update call must already lower health from four plutonium items.
        RadiationHandler.update(player);
        helper.assertTrue(player.getHealth() < before,
                "plutonium should burn a bare hand, health " + before + " -> " + player.getHealth());

        Player suited = helper.makeMockPlayer(GameType.SURVIVAL);
        suited.getInventory().add(new ItemStack(AllNuclearItems.PLUTONIUM.get(), 4));
        // All four armor slots are filled with hazmat pieces, the full suit.
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack(AllNuclearItems.HAZMAT_HELMET.get()));
        suited.setItemSlot(EquipmentSlot.CHEST, new ItemStack(AllNuclearItems.HAZMAT_CHESTPLATE.get()));
        suited.setItemSlot(EquipmentSlot.LEGS, new ItemStack(AllNuclearItems.HAZMAT_LEGGINGS.get()));
        suited.setItemSlot(EquipmentSlot.FEET, new ItemStack(AllNuclearItems.HAZMAT_BOOTS.get()));
        float suitedBefore = suited.getHealth();
        RadiationHandler.update(suited);
        // Exact equality, so even a fraction of damage through the suit fails the test.
        helper.assertTrue(suited.getHealth() == suitedBefore, "a hazmat suit keeps the heat off");
        helper.succeed();
    }

    /**
     * Returns 0 when the recipe has no output of that fluid, and sums the amounts when there are
     * several.
     */
    private static int fluidOut(ProcessingRecipe<?, ?> recipe, Fluid fluid) {
        return recipe.getFluidResults().stream()
                .filter(stack -> stack.is(fluid))
                .mapToInt(FluidStack::getAmount)
                .sum();
    }

    private static ProcessingRecipe<?, ?> processing(GameTestHelper helper, String path) {
        // orElseThrow makes a missing recipe fail the test with an exception instead of an
        // assertion message.
        return (ProcessingRecipe<?, ?>) helper.getLevel().getRecipeManager().byKey(id(path)).orElseThrow().value();
    }

    private static ResourceLocation id(String path) {
        // Every recipe id used here is under the mod's own namespace.
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
