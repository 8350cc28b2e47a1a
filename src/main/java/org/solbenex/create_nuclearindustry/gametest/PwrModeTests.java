/*
 * Game tests for the reactor's pressurized-water mode: each builds a reactor with
 * `FissionTestBuilder`, optionally adds a pressurizer stack, feeds coolant through a port's fluid
 * capability or straight into the reactor, and gives the core heat either with decay heat (`heat`)
 * or with fuel assemblies. Checks cover pressurizer detection and the need for its relief valve,
 * primary coolant being refused without one, hot primary versus steam output, and the pressure
 * readout and monitor sample. They also cover the plant readings and the simulator's coolant
 * feedback, including the drop below 0.97 when voids form. `port` resolves a port's fluid handler
 * at the test-relative position and side given.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.reactor.pwr.PlantReadings;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * The pressurized-water mode: a pressurizer completing the loop, primary coolant
 * refused without one, the mode's readings on the readouts and monitors, water
 * still boiling as before, and the void feedback of a boiling core.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PwrModeTests {

    /**
     * This shares the fission builder's origin, so pressurizer stacks are placed relative to the
     * same reactor the builder lays out.
     */
    private static final BlockPos ORIGIN = FissionTestBuilder.ORIGIN;

    /**
     * Seeds the core with fission products giving the given decay heat, so it
     * produces heat for the loop.
     */
    static void heat(ReactorBlockEntity reactor, double decayHeat) {
        // Only the third argument is set, to the decay heat given; the first two are set to 0.0.
        // Tests here pass 20.0.
        var sim = reactor.getPhysicsSimulator();
        sim.setFissionProducts(0.0D, 0.0D, decayHeat);
    }

    // -------------------------------------------------------------------------
    // The pressurized loop
    // -------------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void primaryCoolantAndAPressurizerRunPressurized(GameTestHelper helper) {
        // The reactor is built first and the pressurizer added to it afterwards; the controller is
        // then fetched, and five ticks later the test checks that the pressurizer was recognised.
        FissionTestBuilder.build(helper);
        FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 1);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // A one-element array lets the delayed task hand its fill result to the succeedWhen
        // lambda, because a captured local has to be effectively final.
        final int[] filled = new int[1];

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.hasPressurizer(), "the pressurizer on the lid is part of the reactor");
            // The cold leg is reached through the coolant port's WEST face; the hot output below
            // is reached through the steam port's EAST face.
            var cold = port(helper, FissionTestBuilder.COOLANT_PORT, Direction.WEST);
            helper.assertTrue(cold != null, "the coolant port has a fluid handler");
            // If no handler is found, filled stays 0 and the 14,000 check below fails instead of
            // throwing.
            filled[0] = cold == null ? 0 : cold.fill(
                    new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000), IFluidHandler.FluidAction.EXECUTE);
            heat(reactor, 20.0D);
        });
        // Until the tick-5 task has run, filled[0] is still 0. The first assert therefore fails
        // and succeedWhen keeps retrying until the loop is running or 200 ticks pass.
        helper.succeedWhen(() -> {
            helper.assertTrue(filled[0] == 14_000, "the cold leg takes primary coolant, took " + filled[0]);
            helper.assertTrue(reactor.isPrimaryLoopActive(), "the loop runs pressurized");

            var readings = reactor.plantReadings();
            helper.assertTrue(readings.pwr(), "plant readings report a pressurized loop");
            helper.assertTrue(readings.pressure() > 100.0F, "the loop is under pressure, got " + readings.pressure());

            helper.assertTrue(NuclearFluidHelper.isHotPrimary(reactor.getSteamFluid()) && reactor.getSteamAmount() > 0,
                    "the core turns cold coolant into hot primary, not steam");

            var hot = port(helper, FissionTestBuilder.STEAM_PORT, Direction.EAST);
            helper.assertTrue(hot != null && NuclearFluidHelper.isHotPrimary(
                    hot.drain(10, IFluidHandler.FluidAction.SIMULATE)), "the output port offers hot primary coolant");

            // The same readout is expected to show "-" when the reactor has no pressurized loop,
            // as the boiling-water test checks.
            helper.assertTrue(ReactorReadout.PRESSURE
                    .read(reactor).getString().endsWith(" bar"), "the pressure readout shows bar");

            // The reactor is wrapped as a linked target so that it is sampled the same way a
            // monitor would sample it.
            var reading = MonitorReading.sample(
                    new LinkedTarget.Reactor(reactor));
            helper.assertTrue(reading.flag(23) && reading.value(14) > 100.0F,
                    "monitors get the pressurized loop readings");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void withoutAPressurizerPrimaryCoolantIsRefused(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "the reactor forms without a pressurizer");
            helper.assertTrue(!reactor.hasPressurizer(), "it has none");

            var cold = port(helper, FissionTestBuilder.COOLANT_PORT, Direction.WEST);
            helper.assertTrue(cold != null, "the coolant port has a fluid handler");
            // The non-null assert throws first, so fill is never called on a null handler.
            int primary = cold.fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 1_000),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(primary == 0, "primary coolant needs a pressurizer, took " + primary);

            // Water is offered after primary coolant was refused, so this shows that the refusal
            // applies to that fluid only.
            int water = cold.fill(new FluidStack(Fluids.WATER, 1_000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(water == 1_000, "water still goes in");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aPressurizerNeedsItsReliefValve(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // pressurizer returns the top position of the stack, which is where the relief valve sits
        // and is knocked off here.
        BlockPos top = FissionTestBuilder.pressurizer(helper, ORIGIN, 3, 1);
        // Knock the relief valve off the top of the stack.
        helper.setBlock(top, Blocks.AIR);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "the reactor still forms");
            helper.assertTrue(!reactor.hasPressurizer(), "a stack without a relief valve is not a pressurizer");
            helper.setBlock(top, PwrRegistry.RELIEF_VALVE.get());
        });
        // This runs 5 ticks after the valve was put back, which gives the reactor time to detect
        // the completed pressurizer.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(reactor.hasPressurizer(), "capping it with the valve completes it");
            helper.succeed();
        });
    }

    // -------------------------------------------------------------------------
    // Boiling water
    // -------------------------------------------------------------------------

    /**
     * A fuelled core filled with water boils it into steam even with a pressurizer
     * beside it, and reports none of the pressurized loop's readings.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void waterStillBoilsDirectlyBesideAPressurizer(GameTestHelper helper) {
        // The reactor is built with the false variant here and gets a shorter pressurizer stack of
        // 2, so the core is left for the water and fuel loaded below.
        FissionTestBuilder.build(helper, false);
        FissionTestBuilder.pressurizer(helper, ORIGIN, 2, 0);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            // Water goes straight into the reactor through fillCoolant, not through a port.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 8_000), IFluidHandler.FluidAction.EXECUTE);
            for (int i = 0; i < 4; i++) {
                // Four fuel assemblies of 5.0 each are loaded to give the core its heat, instead
                // of the decay-heat seeding the pressurized tests use.
                reactor.getPhysicsSimulator().loadFuelAssembly(5.0F);
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(NuclearFluidHelper.isSteam(reactor.getSteamFluid()) && reactor.getSteamAmount() > 0,
                    "water boils into steam as before");
            helper.assertTrue(reactor.plantReadings() == PlantReadings.NONE, "no pressurized loop readings");
            // The feedback must be exactly 1.0, so any feedback at all from the boiling water
            // fails the check.
            helper.assertTrue(reactor.getPhysicsSimulator().getCoolantFeedback() == 1.0,
                    "and no coolant feedback");
            helper.assertTrue(ReactorReadout.PRESSURE
                    .read(reactor).getString().equals("-"), "the pressure readout shows a dash");
            // Clearing the arena comes after every assert, so it runs only on the attempt that
            // passes.
            ContainmentTestBuilder.clearArena(helper);
        });
    }

    // -------------------------------------------------------------------------
    // Void feedback
    // -------------------------------------------------------------------------

    /**
     * With no pumps the primary coolant boils in the core, and the steam voids
     * cut the coolant feedback on the chain reaction.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void boilingInTheCoreHoldsTheChainReactionBack(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // The lid position returned by pressurizer is used to place a redstone block directly east
        // of it.
        BlockPos lid = FissionTestBuilder.pressurizer(helper, ORIGIN, 4, 0);
        helper.setBlock(lid.east(), Blocks.REDSTONE_BLOCK);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);

        helper.runAfterDelay(5, () -> {
            // Primary coolant goes straight into the reactor, so no port handler is involved in
            // this test.
            reactor.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14_000),
                    IFluidHandler.FluidAction.EXECUTE);
            heat(reactor, 20.0D);
        });
        helper.succeedWhen(() -> {
            // The void fraction is read from the primary loop's coolant. Both it and the feedback
            // are re-read on every retry until both thresholds hold or 300 ticks pass.
            double voids = reactor.getPrimaryLoop().coolant().voidFraction();
            helper.assertTrue(voids > 0.05, "with no pumps the core boils, void " + voids);
            helper.assertTrue(reactor.getPhysicsSimulator().getCoolantFeedback() < 0.97,
                    "steam voids cut the chain reaction, feedback "
                            + reactor.getPhysicsSimulator().getCoolantFeedback());
        });
    }

    /** The fluid handler of a reactor port, or null. */
    static IFluidHandler port(GameTestHelper helper, BlockPos port, Direction face) {
        // absolutePos converts the test-relative port position to a world position before the
        // capability lookup on the given side.
        return helper.getLevel().getCapability(
                Capabilities.FluidHandler.BLOCK,
                helper.absolutePos(port), face);
    }
}
