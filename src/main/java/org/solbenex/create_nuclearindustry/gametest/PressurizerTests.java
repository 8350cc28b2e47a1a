/*
 * Game tests of the pressurizer vessel without a desk: a relief valve that vents when pressure
 * rises and stays shut when isolated, and heater ports in manual and automatic mode. Each test
 * builds the structure, places the pressurizer and any extra blocks, then calls filledReactor.
 * filledReactor fetches the controller, and five ticks later fills 14,000 units and sets the decay
 * heat. The valve tests check coolant plus steam against that 14,000 figure.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.PressurizerHeaterPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.ReliefValveBlock;

/**
 * The pressurizer vessel: its relief valve and its heaters.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PressurizerTests {

    private static final BlockPos ORIGIN = FissionTestBuilder.ORIGIN;

    /**
     * Fills the reactor's loop with primary coolant and sets its decay heat.
     */
    private static ReactorBlockEntity filledReactor(GameTestHelper helper, double decayHeat) {
        // Only fetches the controller, so callers must build the structure and place the
        // pressurizer before calling.
        var reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            int filled = reactor.fillCoolant(
                    new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000),
                    IFluidHandler.FluidAction.EXECUTE);
            // Every unit must be taken, because the valve tests compare coolant plus steam with
            // exactly 14,000.
            helper.assertTrue(filled == 14_000,
                    "the reactor takes the primary coolant, took " + filled);
            PwrModeTests.heat(reactor, decayHeat);
        });
        return reactor;
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void reliefValveOpensAtHighPressure(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // The returned position is the relief valve, whose OPEN property is checked below.
        BlockPos valve = FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 0);
        // A decay heat of 20.0, against 0.0 in the heater tests, gives the core heat to push the
        // pressure up.
        var reactor = filledReactor(helper, 20.0);

        helper.succeedWhen(() -> {
            helper.assertBlockProperty(valve, ReliefValveBlock.OPEN, true);
            // The lower bound is the close pressure, so a reading that has fallen after venting
            // still passes while the valve shows open.
            helper.assertTrue(
                    reactor.plantReadings().pressure() >= PwrConfig.reliefClosePressure,
                    "it opened near its set pressure, reading "
                            + reactor.plantReadings().pressure());
            // Strictly below 14,000, counting steam as well as water, means part of the fill is
            // gone.
            helper.assertTrue(reactor.getCoolantAmount() + reactor.getSteamAmount() < 14_000,
                    "steam left the loop through it");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void anIsolatedReliefValveStaysShut(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        BlockPos valve = FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 0);
        // A redstone block east of the valve; with it there the test expects the valve to stay
        // shut.
        helper.setBlock(valve.east(), Blocks.REDSTONE_BLOCK);
        var reactor = filledReactor(helper, 20.0);

        helper.succeedWhen(() -> {
            // Five bar past the opening pressure, so this check passes only where the valve would
            // otherwise have opened.
            helper.assertTrue(reactor.plantReadings().pressure() > PwrConfig.reliefOpenPressure + 5.0,
                    "the pressure climbs past the relief pressure, reading "
                            + reactor.plantReadings().pressure());
            // Isolated: the valve keeps the whole loop.
            helper.assertBlockProperty(valve, ReliefValveBlock.OPEN, false);
            // Exact equality: not one unit may leave the loop.
            helper.assertTrue(reactor.getCoolantAmount() + reactor.getSteamAmount() == 14_000,
                    "nothing left the loop");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void manualHeatersRaiseThePressure(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 2);

        // Two heater ports set to manual, each powered by a redstone block.
        BlockPos heater = ORIGIN.offset(3, 5, 1);
        // Ports at offsets (3,5,1) and (3,6,1) from the origin, each with a redstone block to its
        // east.
        for (int i = 0; i < 2; i++) {
            helper.setBlock(heater.above(i), PwrRegistry.PRESSURIZER_HEATER_PORT.get().defaultBlockState()
                    .setValue(PressurizerHeaterPortBlock.AUTOMATIC, false));
            helper.setBlock(heater.above(i).east(), Blocks.REDSTONE_BLOCK);
        }

        // A cold core: no decay heat.
        var reactor = filledReactor(helper, 0.0);

        helper.succeedWhen(() -> {
            // pwr() must be true even with zero decay heat.
            helper.assertTrue(reactor.plantReadings().pwr(), "the loop runs with a cold core");
            helper.assertTrue(reactor.getPrimaryLoop().heatersRunning(),
                    "the powered heaters run");
            // An eight bar margin over the setpoint that the heaters alone must reach.
            helper.assertTrue(reactor.plantReadings().pressure() > PwrConfig.pressureSetpoint + 8.0,
                    "they raise the pressure past the setpoint, reading "
                            + reactor.plantReadings().pressure());
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void automaticHeatersHoldTheSetpoint(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 2);
        var reactor = filledReactor(helper, 0.0);

        // A single check at tick 250, inside the 300-tick timeout; the reading must lie within 4
        // bar either side of the setpoint.
        helper.runAfterDelay(250, () -> {
            float pressure = reactor.plantReadings().pressure();
            helper.assertTrue(Math.abs(pressure - PwrConfig.pressureSetpoint) < 4.0,
                    "automatic heaters keep it near "
                            + PwrConfig.pressureSetpoint + " bar, reading " + pressure);
            helper.succeed();
        });
    }
}
