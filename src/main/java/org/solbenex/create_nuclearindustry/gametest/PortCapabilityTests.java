package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * The turbine's fluid ports as seen through the capability system.
 *
 * A linked output port has to keep exposing a fluid handler without
 * invalidating it, and draining a full condensate tank through that port has
 * to let a stopped turbine run again.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PortCapabilityTests {

    /**
     * These are relative test coordinates for the turbine controller. The structure is built
     * around this position.
     */
    private static final BlockPos CONTROLLER = new BlockPos(6, 6, 1);

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void linkedTurbinePortKeepsItsCapability(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 5, 5, 8);
        // The output port sits one block in from the controller at the bottom layer. It is turned
        // into an absolute position because the capability API works in world coordinates.
        BlockPos output = helper.absolutePos(s.at(1, -s.hu, 0));

        // These are single-element arrays so the lambdas can write to them.
        int[] invalidations = new int[1];
        BlockCapabilityCache<?, ?>[] cache = new BlockCapabilityCache[1];
        // Cache the output port's fluid capability and count every
        // invalidation it reports.
        helper.runAfterDelay(10, () -> cache[0] = BlockCapabilityCache.create(
                Capabilities.FluidHandler.BLOCK, helper.getLevel(), output, Direction.DOWN,
                () -> true, () -> invalidations[0]++));

        // Query the capability every tick while the structure keeps ticking.
        for (int t = 11; t < 80; t++) {
            // The capability is queried every tick so that any port that relinks or rebuilds while
            // ticking would fire the invalidation listener.
            helper.runAfterDelay(t, () -> cache[0].getCapability());
        }

        helper.runAfterDelay(80, () -> {
            helper.assertTrue(cache[0] != null && cache[0].getCapability() != null,
                    "the output port exposes a fluid handler");
            // Any invalidation at all fails the test. A linked port has to keep the same handler
            // for as long as the structure stands.
            helper.assertTrue(invalidations[0] == 0,
                    "a linked port must not invalidate its capability, did " + invalidations[0] + " times");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void drainingAFullTurbineRestartsIt(GameTestHelper helper) {
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 5, 5, 8);
        AbstractTurbineControllerBlockEntity turbine =
                (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);
        // This is kept relative and resolved to an absolute position at each query below.
        BlockPos output = s.at(1, -s.hu, 0);

        // Fill both tanks so the full condensate tank stops the turbine.
        helper.runAfterDelay(5, () -> {
            // Both tanks are filled with far more than they can hold, so they end up full at
            // whatever their capacity is.
            turbine.getSteamTank().fill(new FluidStack(AllNuclearFluids.STEAM.get(), 1000000),
                    IFluidHandler.FluidAction.EXECUTE);
            turbine.getCondensateTank().fill(new FluidStack(Fluids.WATER, 1000000),
                    IFluidHandler.FluidAction.EXECUTE);
        });
        // Three ticks after the fill, the controller should already report zero use because the
        // condensate tank is full.
        helper.runAfterDelay(8, () -> helper.assertTrue(turbine.getCurrentUse() == 0,
                "a full condensate tank stops the turbine"));

        // Drain the condensate through the output port every tick.
        for (int t = 10; t < 30; t++) {
            helper.runAfterDelay(t, () -> {
                // The capability is looked up again every tick instead of cached, so this test
                // does not rely on the caching checked in the other test.
                IFluidHandler port = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                        helper.absolutePos(output), Direction.DOWN);
                // 500 mB is drained per tick over 20 ticks, up to 10000 mB in total. The turbine
                // must restart once its condensate tank has room again.
                port.drain(500, IFluidHandler.FluidAction.EXECUTE);
            });
        }

        helper.runAfterDelay(30, () -> {
            helper.assertTrue(turbine.getCurrentUse() > 0,
                    "pumping the water out lets the turbine run again");
            helper.succeed();
        });
    }
}
