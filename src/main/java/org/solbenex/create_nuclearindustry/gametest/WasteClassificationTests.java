/*
 * Game tests that check how waste is split into low, intermediate and high level: by which recipes
 * produce it, by its radiation rate, and by which package block holds it. Most tests look up
 * recipes by id through recipe and check their results or ingredients with outputs. A missing or
 * renamed recipe therefore fails on its own assertion before any output check runs. The two
 * scrubber tests share withScrubber. It powers a scrubber, waits ten ticks, lowers a static config
 * value, seeds chunk contamination and runs the check, then restores the config and cleans up
 * before succeeding.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.scrubber.RadiationScrubberBlockEntity;
import org.solbenex.create_nuclearindustry.waste.WasteForm;
import org.solbenex.create_nuclearindustry.waste.WastePackage;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

// Classes of waste. The radioactivity that waste carries tells what *kind* of
// waste it is, and each kind has its own recipes.
//
//   PUREX          -> high-level waste.
//   contaminated
//   water          -> low-level waste.
//   anything old   -> still accepted, still routed.
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class WasteClassificationTests {

    /**
     * Relative test position of the scrubber; withScrubber puts the creative motor one block below
     * it, facing up into it.
     */
    private static final BlockPos SCRUBBER = new BlockPos(6, 2, 6);

    /**
     * Fails the test, rather than returning empty, when the id is absent or names a recipe that is
     * not a Create processing recipe; the cast on the last line is reached only after both
     * assertions pass.
     */
    private static ProcessingRecipe<?, ?> recipe(GameTestHelper helper, String path) {
        var found = helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
        helper.assertTrue(found.isPresent(), "missing recipe " + path);
        helper.assertTrue(found.get().value() instanceof ProcessingRecipe<?, ?>, path + " should be a processing recipe");
        return (ProcessingRecipe<?, ?>) found.get().value();
    }

    /**
     * True when any rollable result has the given item; only the item is compared, so counts make
     * no difference.
     */
    private static boolean outputs(ProcessingRecipe<?, ?> recipe, net.minecraft.world.item.Item item) {
        return recipe.getRollableResultsAsItemStacks().stream().anyMatch(stack -> stack.is(item));
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void purexGivesHighLevelWaste(GameTestHelper helper) {
        // Each recipe is checked both ways: the new class must appear and intermediate-level waste
        // must not, so a recipe giving both would still fail.
        var purex = recipe(helper, "centrifuging/plutonium_nitrate");
        helper.assertTrue(outputs(purex, WasteRegistry.HIGH_LEVEL_WASTE.get()),
                "PUREX fission products are high-level waste");
        helper.assertFalse(outputs(purex, AllNuclearItems.RADIOACTIVE_WASTE.get()),
                "PUREX no longer gives intermediate-level waste");

        var water = recipe(helper, "centrifuging/contaminated_water");
        helper.assertTrue(outputs(water, WasteRegistry.LOW_LEVEL_WASTE.get()),
                "contaminated water gives low-level waste");
        helper.assertFalse(outputs(water, AllNuclearItems.RADIOACTIVE_WASTE.get()),
                "and no intermediate-level waste");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void wasteClassesRankByActivity(GameTestHelper helper) {
        // Rates come from single-item stacks, so the ordering compares per-item activity as
        // stackRate reports it.
        var low = RadiationHandler.stackRate(new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get()));
        var intermediate = RadiationHandler.stackRate(new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get()));
        var high = RadiationHandler.stackRate(new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get()));
        helper.assertTrue(low > 0.0 && low < intermediate && intermediate < high,
                "low < intermediate < high expected, got " + low + ", " + intermediate + ", " + high);
        // Exact equality on the double, so any change to the intermediate rate fails here, even a
        // small one.
        helper.assertTrue(intermediate == 6.0, "intermediate-level waste keeps its old activity, got " + intermediate);

        // high-level waste is warm
        var data = WasteRegistry.HIGH_LEVEL_WASTE.get().builtInRegistryHolder()
                .getData(AllNuclearRadiation.RADIOACTIVITY);
        // The data lookup is null-checked before heatPerSecond is read, so an item with no
        // radioactivity entry fails the assertion instead of throwing.
        helper.assertTrue(data != null && data.heatPerSecond() > 0.0f, "high-level waste is warm");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void everyPackageHasItsForm(GameTestHelper helper) {
        // Parallel to forms below: package i must report form i, ordered from raw to vitrified so
        // each leak factor can be compared with the one before.
        var packages = java.util.List.of(
                AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL,
                WasteRegistry.COMPACTED_WASTE_DRUM,
                WasteRegistry.CEMENTED_WASTE_DRUM,
                WasteRegistry.VITRIFIED_WASTE_CANISTER);
        var forms = java.util.List.of(WasteForm.RAW, WasteForm.COMPACTED, WasteForm.CEMENTED, WasteForm.VITRIFIED);

        // Starting at Float.MAX_VALUE lets the first package pass the leak check; since the check
        // is <=, two equal factors in a row (say 0.5 then 0.5) also pass.
        float lastLeak = Float.MAX_VALUE;
        for (int i = 0; i < packages.size(); i++) {
            var pack = WastePackage.of(packages.get(i).get().defaultBlockState());
            helper.assertTrue(pack != null && pack.form() == forms.get(i), packages.get(i).get() + " should be a " + forms.get(i) + " package");
            helper.assertTrue(pack.leakFactor() <= lastLeak, "better forms should leak less");
            lastLeak = pack.leakFactor();
        }
        // bentonite is material, not waste
        helper.assertTrue(WastePackage.of(WasteRegistry.BENTONITE.get().defaultBlockState()) == null,
                "bentonite holds no waste");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void oldWasteRecipesKeepWorking(GameTestHelper helper) {
        // compacting: intermediate-level waste still goes into the old barrel
        var barrel = recipe(helper, "compacting/radioactive_waste_barrel");
        // Index 0 is taken to be the waste slot of the barrel recipe; reordering that recipe's
        // ingredients would point all three checks at another item.
        var wasteIngredient = barrel.getIngredients().get(0);
        helper.assertTrue(wasteIngredient.test(new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get())),
                "barrels still take intermediate-level waste");
        helper.assertTrue(wasteIngredient.test(new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get())),
                "and high-level waste, for older PUREX lines");
        helper.assertFalse(wasteIngredient.test(new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get())),
                "low-level waste has its own drum");

        // the waste RTG pellet
        var pellet = recipe(helper, "compacting/waste_rtg_pellet");
        helper.assertTrue(pellet.getIngredients().get(0).test(new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get())),
                "the waste RTG pellet stays intermediate-level");

        // plain compacting of low-level waste
        helper.assertTrue(outputs(recipe(helper, "compacting/compacted_waste_drum"),
                WasteRegistry.COMPACTED_WASTE_DRUM_ITEM.get()), "low-level waste compacts into a drum");

        // mixing: cementing and bentonite
        helper.assertTrue(outputs(recipe(helper, "mixing/cemented_waste_drum"),
                WasteRegistry.CEMENTED_WASTE_DRUM_ITEM.get()), "intermediate-level waste is cemented");
        helper.assertTrue(outputs(recipe(helper, "mixing/bentonite"),
                WasteRegistry.BENTONITE_ITEM.get()), "bentonite is mixed");

        // vitrification spends heat
        var glass = recipe(helper, "vitrification/vitrified_waste_canister");
        helper.assertTrue(outputs(glass, WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM.get()), "high-level waste is vitrified");
        // Any heat level other than none passes, so both heated and superheated vitrification
        // satisfy this.
        helper.assertTrue(glass.getRequiredHeat() != HeatCondition.NONE,
                "vitrification needs heat");
        helper.succeed();
    }

    // ---------- the scrubber writes what it collects ----------

    private static void withScrubber(GameTestHelper helper, java.util.function.Consumer<RadiationScrubberBlockEntity> check) {
        // The motor block is looked up by its Create id; the cast two lines down assumes placing
        // it created a CreativeMotorBlockEntity.
        var motor = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        helper.setBlock(SCRUBBER.below(), motor.defaultBlockState().setValue(BlockStateProperties.FACING, net.minecraft.core.Direction.UP));
        var creative = (com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity) helper.getBlockEntity(SCRUBBER.below());
        creative.generatedSpeed.setValue(256);

        helper.setBlock(SCRUBBER, AllNuclearBlocks.RADIATION_SCRUBBER.get().defaultBlockState());
        // The check runs ten ticks after placement, inside the scheduled task, so the scrubber's
        // block entity exists and the motor has had ticks to drive it.
        helper.runAfterDelay(10, () -> {
            // The config field is static and shared by the whole level, so its value is saved here
            // and put back in finally; without that, a failing check would leave the lowered
            // threshold behind for later tests.
            double before = org.solbenex.create_nuclearindustry.Config.scrubberWastePer;
            try {
                // easy to fill: one scrub a cycle
                org.solbenex.create_nuclearindustry.Config.scrubberWastePer =
                        org.solbenex.create_nuclearindustry.Config.scrubberRate;
                // Contamination is set per chunk, so the scrubber's absolute position is turned
                // into chunk coordinates and that chunk is set to 10.
                var pos = new net.minecraft.world.level.ChunkPos(helper.absolutePos(SCRUBBER));
                org.solbenex.create_nuclearindustry.radiation.contamination.Contamination
                        .set(helper.getLevel().getChunk(pos.x, pos.z), 10f);
                check.accept((RadiationScrubberBlockEntity) helper.getBlockEntity(SCRUBBER));
            } finally {
                org.solbenex.create_nuclearindustry.Config.scrubberWastePer = before;
                // Cleanup also sits in finally, so it runs even when check throws.
                ContaminationTests.clean(helper, 1);
            }
            // Reached only when check returned without throwing; a failed assertion skips this
            // line, while the finally block above still runs.
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_scrubberGivesLowLevelWaste", timeoutTicks = 100)
    public static void scrubberGivesLowLevelWaste(GameTestHelper helper) {
        withScrubber(helper, scrubber -> {
            // With scrubberWastePer equal to scrubberRate, one scrub call yields exactly one item,
            // which the count check below relies on.
            scrubber.scrub();
            var out = scrubber.getOutput().getStackInSlot(0);
            helper.assertTrue(out.is(WasteRegistry.LOW_LEVEL_WASTE.get()) && out.getCount() == 1,
                    "what the scrubber absorbs is low-level waste, got " + out);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_scrubberWithOldWasteWaits", timeoutTicks = 100)
    public static void scrubberWithOldWasteWaitsToBeEmptied(GameTestHelper helper) {
        withScrubber(helper, scrubber -> {
            // old intermediate-level waste still sits in the output slot
            scrubber.getOutput().setStackInSlot(0, new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), 3));
            helper.assertTrue(scrubber.isFull(), "old waste in the slot leaves no room for the new kind");
            helper.assertTrue(scrubber.scrub() == 0.0f, "so the scrubber waits");

            // a hopper empties it
            var taken = scrubber.getAutomationHandler().extractItem(0, 64, false);
            helper.assertTrue(taken.getCount() == 3, "a hopper takes the old waste");
            helper.assertFalse(scrubber.isFull(), "then it has room again");
            helper.assertTrue(scrubber.scrub() > 0.0f, "and scrubs on");
        });
    }
}
