/*
 * Tests reactor multiblock formation on the structure FissionTestBuilder.build places, reading the
 * controller's isFormed flag after a few ticks. Removing the wall casing, either by setting it to
 * air and requesting revalidation or by destroying it after formation, must leave the reactor
 * unformed. A further test pushes water into the coolant port and expects it in the controller's
 * tank.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorFluidPortBlockEntity;

/**
 * Checks that the reactor vessel settles into the formed or unformed state correctly.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class FissionStructureTests {

    @GameTest(template = "gametest/empty_13x16x13")
    public static void completeReactorForms(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // succeedWhen repeats the assertion each tick until it passes or the test times out, so
        // formation may take several ticks.
        helper.succeedWhen(() ->
                helper.assertTrue(FissionTestBuilder.controller(helper).isFormed(), "reactor should form"));
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void missingCasingDoesNotForm(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // Punch a hole in the shell and ask the controller to recheck its structure.
        helper.setBlock(FissionTestBuilder.WALL_CASING, Blocks.AIR);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        reactor.requestStructureRevalidation(null);
        // Five ticks give the revalidation request time to run before the flag is read.
        helper.runAfterDelay(5, () -> {
            helper.assertFalse(reactor.isFormed(), "reactor with a hole in its shell must not form");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void fluidPortFeedsController(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        helper.runAfterDelay(5, () -> {
            ReactorFluidPortBlockEntity port =
                    (ReactorFluidPortBlockEntity) helper.getBlockEntity(FissionTestBuilder.COOLANT_PORT);
            // The handler is taken from the west side and checked for null before use, so a
            // missing handler fails with a message instead of an exception.
            IFluidHandler handler = port.getFluidHandler(Direction.WEST);
            helper.assertTrue(handler != null, "input port exposes a handler on its facing side");

            // EXECUTE really fills the tank; all 1000 mB must be accepted.
            int filled = handler.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 1000, "port should pass water to the controller, filled " + filled);
            // The controller holding exactly 1000 shows the port passed the water on rather than
            // keeping it.
            helper.assertTrue(FissionTestBuilder.controller(helper).getCoolantAmount() == 1000,
                    "controller coolant tank should hold the water");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void removingShellBlockUnforms(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        // Both delays count from the start of the test, so the unform check runs five ticks after
        // the casing is broken.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form before the shell is broken");
            helper.destroyBlock(FissionTestBuilder.WALL_CASING);
        });
        helper.runAfterDelay(10, () -> {
            helper.assertFalse(reactor.isFormed(), "breaking the shell must unform the reactor");
            helper.succeed();
        });
    }
}
