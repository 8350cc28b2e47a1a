/*
 * Checks the sea water recipe chain in three game tests. The first looks every id in CHAIN up
 * under the mod namespace through recipe(), then requires brine mixing to need a heated basin. The
 * second places a powered centrifuge at CENTRIFUGE, pours a bucket of brine into its top two ticks
 * later, and polls each tick until water, borax and an empty input appear. The third finds the
 * acid leaching and emptying recipes by the item fed in, not by id. The tests share only the two
 * constants and no mutable state.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.fluids.transfer.EmptyingRecipe;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class BrineTests {

    /**
     * Relative to the test structure; the helper turns it into world coordinates when placing the
     * machine and reading its block entity.
     */
    private static final BlockPos CENTRIFUGE = new BlockPos(2, 1, 2);

    /** Every recipe of the sea water chain. */
    private static final List<String> CHAIN = List.of(
            "mixing/brine",
            "centrifuging/brine",
            "mixing/amidoxime_adsorbent",
            "mixing/loaded_adsorbent",
            "mixing/loaded_adsorbent_from_brine",
            "acid_leaching/loaded_adsorbent",
            "acid_leaching/low_level_waste",
            "emptying/radioactive_sludge"
    );

    /**
     * Looks a recipe up by its full id in the create_nuclearindustry namespace; an id that did not
     * load gives an empty Optional, which callers assert on instead of unwrapping.
     */
    private static Optional<RecipeHolder<?>> recipe(GameTestHelper helper, String path) {
        return helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void everySeaWaterRecipeIsLoaded(GameTestHelper helper) {
        for (String path : CHAIN) {
            helper.assertTrue(recipe(helper, path).isPresent(), "missing recipe " + path);
        }
        Optional<RecipeHolder<?>> brine = recipe(helper, "mixing/brine");
        // The && chain calls get() only once the recipe is present, and if the id holds another
        // recipe type the pattern match fails the assertion instead of throwing a cast error.
        helper.assertTrue(brine.isPresent() && brine.get().value() instanceof BasinRecipe basin
                        && basin.getRequiredHeat() == HeatCondition.HEATED,
                "brine is boiled down in a heated basin");
        helper.succeed();
    }

    /**
     * A bucket of brine fed to a powered centrifuge splits into 500 mB of water and two borax salts.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void centrifugeSplitsBrineIntoSaltsAndWater(GameTestHelper helper) {
        KineticTestHelper.placePoweredMachine(helper, CENTRIFUGE, AllNuclearBlocks.CENTRIFUGE.get(), 64);
        CentrifugeBlockEntity centrifuge = (CentrifugeBlockEntity) helper.getBlockEntity(CENTRIFUGE);

        // Fills through the UP face with EXECUTE, so the fluid really moves; the assertion demands
        // all 1000 mB be taken, not a partial fill.
        helper.runAfterDelay(2, () -> {
            IFluidHandler feed = centrifuge.getFluidHandler(Direction.UP);
            int filled = feed.fill(new FluidStack(AllNuclearFluids.BRINE.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 1_000, "the centrifuge should take brine, took " + filled);
        });

        // succeedWhen reruns this check every tick until it passes or the 400-tick timeout ends
        // the test, so a failing assertion here only means the centrifuge has not finished yet.
        helper.succeedWhen(() -> {
            FluidStack water = centrifuge.getProductFluid();
            helper.assertTrue(water.is(Fluids.WATER) && water.getAmount() == 500,
                    "expected 500 mB of water, got " + water.getAmount());
            boolean borax = false;
            // Only slots 1 and 2 are searched; either one holding exactly 2 borax passes, while 1
            // or 3 would not.
            for (int slot = 1; slot < 3; slot++) {
                ItemStack stack = centrifuge.getItem(slot);
                borax |= stack.is(AllNuclearItems.BORAX_SALT.get()) && stack.getCount() == 2;
            }
            helper.assertTrue(borax, "two borax should settle out of a bucket of brine");
            // An empty input shows the whole bucket was spent, not just part of it turned into 500
            // mB of water.
            helper.assertTrue(centrifuge.getInputFluid().isEmpty(), "the brine should be used up");
        });
    }

    /**
     * Loaded adsorbent is acid leached, and radioactive sludge drains into contaminated water.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void loadedAdsorbentIsLeachedForUranium(GameTestHelper helper) {
        ItemStack loaded = new ItemStack(FuelCycleRegistry.LOADED_ADSORBENT.get());

        RecipeType<Recipe<SingleRecipeInput>> type = AllNuclearRecipeTypes.ACID_LEACHING.getType();
        Optional<RecipeHolder<Recipe<SingleRecipeInput>>> leaching =
                helper.getLevel().getRecipeManager().getRecipeFor(type, new SingleRecipeInput(loaded), helper.getLevel());
        helper.assertTrue(leaching.isPresent(), "acid leaching should take the loaded adsorbent");

        Optional<RecipeHolder<Recipe<SingleRecipeInput>>> emptying =
                AllRecipeTypes.EMPTYING.find(new SingleRecipeInput(new ItemStack(FuelCycleRegistry.RADIOACTIVE_SLUDGE.get())), helper.getLevel());
        helper.assertTrue(emptying.isPresent(), "an item drain should pour out radioactive sludge");
        // The pattern match is what exposes getResultingFluid; a missing recipe has already failed
        // the assertion above.
        if(emptying.isPresent() && emptying.get().value() instanceof EmptyingRecipe recipe) {
            helper.assertTrue(recipe.getResultingFluid().is(AllNuclearFluids.CONTAMINATED_WATER.get()),
                    "radioactive sludge drains into contaminated water");
        }
        helper.succeed();
    }
}
