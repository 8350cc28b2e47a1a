/*
 * Game tests that run a powered electrolyzer and poll its output. In the first, 1000 mB of water
 * must yield exactly 10 mB of heavy water in the product tank. In the second, one lithium
 * carbonate inserted into slot 0 must yield lithium in slot 1. Both tests place the machine
 * through KineticTestHelper with the argument 128. They supply input two ticks later through the
 * handler for the UP face. succeedWhen then re-checks the assertion until it holds or 200 ticks
 * pass.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.chemistry.electrolyzer.ElectrolyzerBlockEntity;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ElectrolyzerTests {

    private static final BlockPos ELECTROLYZER = new BlockPos(2, 1, 2);

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void waterConcentratesIntoHeavyWater(GameTestHelper helper) {
        KineticTestHelper.placePoweredMachine(helper, ELECTROLYZER, AllNuclearBlocks.ELECTROLYZER.get(), 128);

        ElectrolyzerBlockEntity electrolyzer = helper.getBlockEntity(ELECTROLYZER);
        // The block entity is fetched at once, but input arrives two ticks after placement. The
        // lambda fills that same instance.
        helper.runAfterDelay(2L, () -> {
            IFluidHandler fluids = electrolyzer.getFluidHandler(Direction.UP);
            fluids.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        });
        helper.succeedWhen(() -> {
            FluidStack product = electrolyzer.getProductFluid();
            // The amount must be exactly 10, so a product tank holding more at the moment of a
            // check does not pass.
            helper.assertTrue(product.is(AllNuclearFluids.HEAVY_WATER.get()) && product.getAmount() == 10,
                              "expected 10 mB heavy water, got " + product.getAmount());
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void carbonateReducesToLithium(GameTestHelper helper) {
        KineticTestHelper.placePoweredMachine(helper, ELECTROLYZER, AllNuclearBlocks.ELECTROLYZER.get(), 128);

        ElectrolyzerBlockEntity electrolyzer = helper.getBlockEntity(ELECTROLYZER);
        // The final false means the insert is executed, not simulated.
        helper.runAfterDelay(2L, () -> electrolyzer.getItemHandler(Direction.UP)
                .insertItem(0, new ItemStack(AllNuclearItems.LITHIUM_CARBONATE.get()), false));
        helper.succeedWhen(() -> {
            // Output is read from slot 1, separate from input slot 0.
            ItemStack out = electrolyzer.getItem(1);
            helper.assertTrue(out.is(AllNuclearItems.LITHIUM.get()),
                              "expected lithium, got " + out);
        });
    }
}
