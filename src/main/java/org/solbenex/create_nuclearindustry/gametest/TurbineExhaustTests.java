/*
 * Game tests that build a steam-tier turbine at one fixed controller position, sometimes with a
 * downward exhaust port at its bottom, then keep it fed with steam and drained of condensate on a
 * schedule. Each run then checks the steam use, the added stress capacity and which fluid the
 * outlet holds. Two tests compare an exhausting turbine and a condensing one at the same 160 mB/t.
 * Another shows exhaust steam is refused as turbine input, and the last shows a cooling tower
 * turning heavy exhaust steam into heavy water. Each test builds the structure first and then
 * reads the controller block entity back from CONTROLLER.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineExhaustPortBlock;
import org.solbenex.create_nuclearindustry.turbine.TurbinePortBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * An exhaust port doubles a turbine's stress capacity at the same steam use
 * and makes it put out exhaust steam; a turbine without one condenses to water
 * and keeps the tier's base capacity.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TurbineExhaustTests {

    /**
     * Shared by the builder call in turbine and by every test's block entity lookup, so the two
     * must stay the same position.
     */
    private static final BlockPos CONTROLLER = new BlockPos(6, 6, 1);

    private static TurbineStructure turbine(GameTestHelper helper, boolean exhaust) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 6);
        // The exhaust port takes the block at offset (1, -s.hu, 0), opposite the steam input that
        // keepRunning fills at (1, s.hu, 0).
        if (exhaust)
            helper.setBlock(s.at(1, -s.hu, 0), AllNuclearBlocks.TURBINE_EXHAUST_PORT.get().defaultBlockState()
                .setValue(TurbineExhaustPortBlock.FACING, Direction.DOWN));
        return s;
    }

    /** Keeps steam and condensate topped up so the rotor never stops for lack of either. */
    private static void keepRunning(GameTestHelper helper, TurbineStructure s,
                                    AbstractTurbineControllerBlockEntity turbine) {
        // Schedules a top-up every 5 ticks from tick 5 to tick 190, which is 38 runs, all inside
        // the 200-tick timeouts.
        for (int t = 5; t < 195; t += 5) {
            helper.runAfterDelay(t, () -> {
                // The input port is looked up again on each run and filled through its top face
                // with 4000 mB of steam.
                TurbinePortBlockEntity input = (TurbinePortBlockEntity) helper.getBlockEntity(s.at(1, s.hu, 0));
                input.getFluidHandler(Direction.UP)
                    .fill(new FluidStack(AllNuclearFluids.STEAM.get(), 4000), IFluidHandler.FluidAction.EXECUTE);

                // Draining up to 4000 mB each run empties the outlet whatever it holds, which is
                // why the later outlet checks also accept an empty tank.
                turbine.getCondensateTank().drain(4000, IFluidHandler.FluidAction.EXECUTE);
            });
        }
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void exhaustPortDoublesThePower(GameTestHelper helper) {
        TurbineStructure s = turbine(helper, true);
        AbstractTurbineControllerBlockEntity turbine = (AbstractTurbineControllerBlockEntity)
            helper.getBlockEntity(CONTROLLER);

        // At tick 5 the structure must be formed and marked exhausting; an unformed structure maps
        // to false and fails here, and the message carries the controller's display text.
        helper.runAfterDelay(5L, () -> helper.assertTrue(
            turbine.getStructure().map(TurbineStructure::exhausting).orElse(false),
            "a turbine with only an exhaust port forms and exhausts: " + turbine.getDisplay().message()));

        keepRunning(helper, s, turbine);

        // The check is retried until it passes or the 200-tick timeout runs out, so the turbine
        // has until then to settle at full use.
        helper.succeedWhen(() -> {
            helper.assertTrue(turbine.getCurrentUse() == 160,
                "it still expands 160 mB/t, got " + turbine.getCurrentUse());

            // Example: whatever the steam tier yields at 160 mB/t, doubled; a tolerance of 1
            // absorbs float rounding.
            float expected = TurbineTier.STEAM.capacityFor(160.0) * 2;
            helper.assertTrue(Math.abs(turbine.calculateAddedStressCapacity() - expected) < 1,
                "twice the capacity of a condensing turbine, "
                    + turbine.calculateAddedStressCapacity() + " vs " + expected);

            // and the condensate it produces is no longer usable as water
            helper.assertTrue(turbine.getCondensateTank().isEmpty()
                    || turbine.getCondensateTank().getFluid().is(AllNuclearFluids.EXHAUST_STEAM.get()),
                "its outlet holds exhaust steam, not water");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void condensingTurbineKeepsNormalPower(GameTestHelper helper) {
        TurbineStructure s = turbine(helper, false);
        AbstractTurbineControllerBlockEntity turbine = (AbstractTurbineControllerBlockEntity)
            helper.getBlockEntity(CONTROLLER);

        keepRunning(helper, s, turbine);

        helper.succeedWhen(() -> {
            // The failure text adds formation state, display text and both tank levels, which
            // helps show why the use falls short of 160.
            helper.assertTrue(turbine.getCurrentUse() == 160,
                "expands 160 mB/t, got " + turbine.getCurrentUse()
                    + " formed=" + turbine.getStructure().isPresent()
                    + " " + turbine.getDisplay().message()
                    + " steam=" + turbine.getSteamTank().getFluidAmount()
                    + " out=" + turbine.getCondensateTank().getFluidAmount());
            // Same 160 mB/t as the exhaust test, so the two capacities differ only because of the
            // exhaust port.
            helper.assertTrue(Math.abs(turbine.calculateAddedStressCapacity() - TurbineTier.STEAM.capacityFor(160.0)) < 1,
                "a condensing turbine keeps the base capacity");
            helper.assertTrue(turbine.getCondensateTank().isEmpty()
                    || turbine.getCondensateTank().getFluid().is(Fluids.WATER),
                "and gives water");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void turbinesRefuseExhaustSteam(GameTestHelper helper) {
        turbine(helper, false);
        AbstractTurbineControllerBlockEntity turbine = (AbstractTurbineControllerBlockEntity)
            helper.getBlockEntity(CONTROLLER);

        // After 5 ticks, 1000 mB of exhaust steam is offered straight to the controller; a result
        // of 0 means none was taken.
        helper.runAfterDelay(5L, () -> {
            int filled = turbine.fillSteam(
                new FluidStack(AllNuclearFluids.EXHAUST_STEAM.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE);

            helper.assertTrue(filled == 0, "exhaust steam cannot drive another turbine");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void coolingTowerCondensesExhaust(GameTestHelper helper) {
        // Cooling tower built around (6, 1, 6) with the builder's size arguments 4 and 12.
        CoolingTowerTestBuilder tower = CoolingTowerTestBuilder.build(helper, new BlockPos(6, 1, 6), 4, 12);
        CoolingTowerControllerBlockEntity controller = tower.controller(helper);

        // A single 1000 mB of heavy exhaust steam goes in through the input's bottom face at tick
        // 5.
        helper.runAfterDelay(5L, () -> tower.input(helper).getFluidHandler(Direction.DOWN)
            .fill(new FluidStack(AllNuclearFluids.HEAVY_EXHAUST_STEAM.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE));

        // Passes once the water tank holds heavy water, which must happen within the 100-tick
        // timeout from that one fill.
        helper.succeedWhen(() -> helper.assertTrue(
            controller.getWaterTank().getFluid().is(AllNuclearFluids.HEAVY_WATER.get()),
            "heavy exhaust condenses to heavy water"));
    }
}
