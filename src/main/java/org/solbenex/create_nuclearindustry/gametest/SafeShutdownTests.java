/*
 * Game tests that build a fission reactor with FissionTestBuilder, put the core into a chosen
 * state directly, then move fluids through the coolant and steam ports' fluid handlers and check
 * the controller's readings. Callbacks share mutable state through one-element arrays, since
 * lambdas can only capture effectively final locals. A started flag keeps the per-tick pumping
 * idle until the setup callback at tick 5 has run. Tests finish either with an explicit succeed
 * after a fixed delay or with succeedWhen, which retries its assertions each tick until they all
 * pass or the timeout ends the test. The cooling tower tests build a tower with
 * CoolingTowerTestBuilder instead of a reactor.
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

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ShutdownState;

/**
 * Cooling down through the plant's own feed and bleed ports.
 *
 * <p>Water goes in through the coolant port and hot water, steam or
 * contaminated water comes out of the steam port. The tests cover reaching a
 * cold shutdown by feed and bleed, boron dissolved from boric acid, what the
 * input port refuses, cooling towers turning bled water back into coolant,
 * and makeup water for a pressurized loop.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SafeShutdownTests {

    /** Decay heat of the hot scrammed core. */
    private static final double DECAY_HEAT = 0.25;

    /** Water fed and hot water bled per tick. */
    private static final int FEED = 50;

    /**
     * Looks up the coolant port's handler from its west side through PwrModeTests.port; every
     * caller checks the result for null before using it.
     */
    private static IFluidHandler input(GameTestHelper helper) {
        return PwrModeTests.port(helper, FissionTestBuilder.COOLANT_PORT, Direction.WEST);
    }

    /**
     * Looks up the steam port's handler from its east side; callers check it for null just as they
     * do for the input.
     */
    private static IFluidHandler output(GameTestHelper helper) {
        return PwrModeTests.port(helper, FissionTestBuilder.STEAM_PORT, Direction.EAST);
    }

    /** A formed core, fuelled, full of hot water and carrying decay heat. */
    private static void hotScrammedCore(ReactorBlockEntity reactor) {
        // The core is put straight into this state, and never reached by running the reactor, so
        // each test starts from the same conditions.
        var physics = reactor.getPhysicsSimulator();
        // Six assemblies at 5f each; the boric acid test loads six at 20f for a richer core.
        for (int i = 0; i < 6; i++) physics.loadFuelAssembly(5f);
        // Fills to exactly the tank capacity, so the vessel starts full.
        reactor.fillCoolant(new FluidStack(Fluids.WATER, reactor.getTankCapacity()),
                IFluidHandler.FluidAction.EXECUTE);
        // Sets the thermal model's state directly with these fixed values, so no heat-up is needed
        // before the shutdown checks.
        physics.core().thermal().restore(400, 285.0);
        // Only the third argument is nonzero, so the scrammed core carries DECAY_HEAT as its heat
        // source.
        physics.setFissionProducts(0, 0, DECAY_HEAT);
    }

    // ---------------------------------------------------------------------
    // The full loop: the pumps fill the ports
    // ---------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 2400)
    public static void feedingAndBleedingThroughThePortsReachesAColdShutdown(GameTestHelper helper) {
        // The reactor is built before any ticks run; formation is only checked in the tick-5
        // callback.
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        // One-element arrays let the scheduled lambdas set the flag and add to the bled total.
        boolean[] started = {false};
        int[] bled = {0};

        // Checks formation before touching the core. The flag is set last, so the tick handler
        // pumps nothing until the core is hot and full.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            hotScrammedCore(reactor);
            started[0] = true;
        });
        // Fifteen ticks after setup, the core must be held down by the rods yet still hot. If
        // either check fails here, the whole test fails at once, before any cooling is judged.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(reactor.getShutdownState() == ShutdownState.HOT_SHUTDOWN,
                    "held off with margin, but hot: " + reactor.getShutdownState());
            helper.assertTrue(reactor.getColdShutdownMargin(true) >= FissionConfig.requiredShutdownMargin,
                    "three rod blocks hold six of 5% fuel: " + reactor.getColdShutdownMargin(true));
        });

        // Every tick: take the steam, bleed hot water and feed cold water.
        helper.onEachTick(() -> {
            // Skips every tick before the tick-5 setup has run.
            if (!started[0]) return;
            // Handlers are fetched again each tick, and a tick where either is null is skipped,
            // never treated as a failure.
            IFluidHandler out = output(helper);
            IFluidHandler in = input(helper);
            if (out == null || in == null) return;
            // Drain the steam.
            out.drain(new FluidStack(AllNuclearFluids.STEAM.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE);
            // Bleed the hot water and replace it with cold water.
            bled[0] += out.drain(new FluidStack(AllNuclearFluids.HOT_WATER.get(), FEED),
                    IFluidHandler.FluidAction.EXECUTE).getAmount();
            // Steam is drained first, then up to FEED of hot water, then FEED of cold water is
            // fed. The fill's return value is ignored, so a refused fill only means less water
            // that tick. bled adds up what was really drained, so it stays 0 if the port never
            // offers hot water.
            in.fill(new FluidStack(Fluids.WATER, FEED), IFluidHandler.FluidAction.EXECUTE);
        });

        // All five conditions must hold on the same tick. The test keeps retrying them until 2400
        // ticks have passed.
        helper.succeedWhen(() -> {
            helper.assertTrue(output(helper) != null && input(helper) != null,
                    "the ports have fluid handlers");
            helper.assertTrue(bled[0] > 0, "the output port bleeds hot water");
            helper.assertTrue(reactor.getShutdownState() == ShutdownState.COLD_SHUTDOWN,
                    "fed and bled to a cold shutdown: " + reactor.getShutdownState()
                            + " at " + reactor.getCoreTemperature() + " / "
                            + reactor.getCoolantTemperature() + " °C");
            // Guards against reaching the cold state simply by bleeding the vessel dry.
            helper.assertTrue(reactor.getCoreCoverage() >= 1.0,
                    "with the core still under water");
            helper.assertTrue(reactor.getDisplaySnapshot().shutdownState()
                    == ShutdownState.COLD_SHUTDOWN, "the display snapshot shows it");
        });
    }

    /**
     * Control case for the test above: the same hot core and the same feed, but no hot water is
     * bled, so the check at tick 600 should still find it hot. The 700-tick timeout leaves room
     * after that delayed check.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 700)
    public static void pumpsOnlyReplacingTheSteamLeaveItHot(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        boolean[] started = {false};

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            hotScrammedCore(reactor);
            started[0] = true;
        });
        // Only the steam is taken and replaced; no hot water is bled.
        helper.onEachTick(() -> {
            IFluidHandler out = output(helper);
            IFluidHandler in = input(helper);
            // Unlike the full loop, the started flag and both nulls are checked in one condition,
            // with the same effect.
            if (!started[0] || out == null || in == null) return;
            out.drain(new FluidStack(AllNuclearFluids.STEAM.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE);
            // Water is fed FEED per tick while only steam leaves, so any heat the steam does not
            // carry off stays in the vessel.
            in.fill(new FluidStack(Fluids.WATER, FEED), IFluidHandler.FluidAction.EXECUTE);
        });
        // The decay heat keeps the water boiling, so the core stays hot.
        helper.runAfterDelay(600, () -> {
            // Both temperatures must still be above 100 after 600 ticks of feeding cold water.
            helper.assertTrue(reactor.getCoolantTemperature() > 100,
                    "the decay heat boils its water at saturation: "
                            + reactor.getCoolantTemperature());
            helper.assertTrue(reactor.getCoreTemperature() > 100,
                    "and the fuel stays hot: " + reactor.getCoreTemperature());
            helper.assertTrue(reactor.getShutdownState() == ShutdownState.HOT_SHUTDOWN,
                    "a hot shutdown, " + reactor.getShutdownState());
            // Needed because runAfterDelay does not end the test by itself. Reaching this line
            // means all three assertions passed.
            helper.succeed();
        });
    }

    // ---------------------------------------------------------------------
    // The boron on the coolant port
    // ---------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void boricAcidHoldsARichCoreWithFewRods(GameTestHelper helper) {
        // The port starts empty in this test, and the fuel is loaded only after the water and acid
        // are in.
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        // filled[0] holds the water accepted and filled[1] the acid accepted, so the later check
        // can report both.
        int[] filled = new int[2];

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            IFluidHandler in = input(helper);
            helper.assertTrue(in != null, "the coolant port has a fluid handler");
            // 14700 mB water plus 1300 mB acid makes 16000 mB. These totals are what the ppm check
            // at tick 60 divides by.
            filled[0] = in.fill(new FluidStack(Fluids.WATER, 14700),
                    IFluidHandler.FluidAction.EXECUTE);
            filled[1] = in.fill(new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 1300),
                    IFluidHandler.FluidAction.EXECUTE);
            // Six 20f assemblies: a richer core than hotScrammedCore's 5f loading.
            for (int i = 0; i < 6; i++) reactor.getPhysicsSimulator().loadFuelAssembly(20f);
        });
        helper.runAfterDelay(60, () -> {
            // Both fills must have been taken in full, or the ppm arithmetic below does not apply.
            helper.assertTrue(filled[0] == 14700 && filled[1] == 1300,
                    "water and boric acid go in: " + filled[0] + ", " + filled[1]);
            // The mixed coolant must still count as water, so the acid does not leave the vessel
            // holding a separate fluid.
            helper.assertTrue(NuclearFluidHelper.isWater(reactor.getCoolantFluid()),
                    "boric acid is water with boron in it");
            double ppm = reactor.getBoronPpm();
            // 1300 of 16000 mB is 8.125% acid, so the expected concentration is 8.125% of
            // boronSolutionPpm, within 1 ppm.
            helper.assertTrue(Math.abs(ppm - 1300.0
                    * FissionConfig.boronSolutionPpm / 16000.0) < 1.0,
                    "about 570 ppm, got " + ppm);

            // Taken with boron included; the flag passed is the same one the first test uses.
            double margin = reactor.getColdShutdownMargin(true);
            // The boron's worth is linear in ppm, so subtracting it from the margin leaves what
            // the rods alone provide.
            double boron = FissionConfig.boronWorthPerPpm * ppm;
            // The rods alone must fall short of the required margin while the total meets it,
            // which shows the boron is what holds the core down.
            helper.assertTrue(margin - boron < FissionConfig.requiredShutdownMargin,
                    "without the boron the rods fall short: " + (margin - boron));
            helper.assertTrue(margin >= FissionConfig.requiredShutdownMargin,
                    "with it the margin is enough: " + margin);

            // Checked at tick 60: the simulator is not running and the core is below 100.
            helper.assertTrue(!reactor.getPhysicsSimulator().isRunning()
                    && reactor.getCoreTemperature() < 100, "it never starts");
            helper.assertTrue(reactor.getShutdownState() == ShutdownState.COLD_SHUTDOWN,
                    "a cold shutdown, " + reactor.getShutdownState());
            // The boron term is reported as a negative reactivity share, so a stronger poison
            // means a more negative value.
            helper.assertTrue(reactor.getReactivityParts().boron() < -2000,
                    "the boron's share of the reactivity: "
                            + reactor.getReactivityParts().boron());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void bleedingTakesTheBoronWithIt(GameTestHelper helper) {
        // The bleed that takes water out also takes its boron with it.
        FissionTestBuilder.build(helper);
        // Every step below runs in one callback at tick 5, so no ticks pass between fills and
        // drains and nothing boils in between.
        var reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            IFluidHandler in = input(helper);
            IFluidHandler out = output(helper);
            helper.assertTrue(in != null && out != null, "the ports have fluid handlers");
            // 14000 mB water plus 2000 mB acid makes 16000 mB, so the 4000 mB bleed below is
            // exactly a quarter.
            in.fill(new FluidStack(Fluids.WATER, 14000), IFluidHandler.FluidAction.EXECUTE);
            in.fill(new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 2000),
                    IFluidHandler.FluidAction.EXECUTE);
            // Mass and ppm are taken as the baseline for the ratios checked after the bleed and
            // the refill.
            double mass = reactor.getBoronMass();
            double ppm = reactor.getBoronPpm();
            helper.assertTrue(ppm > 800, "boron dissolved: " + ppm);

            // No steam yet, so the vessel offers the water it has: hot.
            FluidStack shown = out.getFluidInTank(0);
            helper.assertTrue(NuclearFluidHelper.isHotWater(shown),
                    "with no steam the output port offers hot water: " + shown.getFluid());

            // A quarter of the water bleeds off...
            FluidStack bled = out.drain(4000, IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(bled.getAmount() == 4000
                    && NuclearFluidHelper.isHotWater(bled), "it bleeds 4000 mB of hot water: "
                    + bled.getAmount());
            // ...and takes a quarter of the boron with it.
            helper.assertTrue(Math.abs(reactor.getBoronMass() - mass * 0.75) < 1,
                    "a quarter of the water took a quarter of the boron");
            // Mass and water both fell by a quarter, so the concentration must stay the same to
            // within 1e-6.
            helper.assertTrue(Math.abs(reactor.getBoronPpm() - ppm) < 1e-6,
                    "leaving the concentration as it was");

            // Feeding water back through the input dilutes what is left.
            in.fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(Math.abs(reactor.getBoronPpm() - ppm * 0.75) < 1e-6,
                    "fresh water dilutes it: " + reactor.getBoronPpm());

            // Bleeding more than is left still leaves water over the core.
            FluidStack rest = out.drain(16000, IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(reactor.getCoolantAmount() == 4000,
                    "the bleed never uncovers the core: " + reactor.getCoolantAmount()
                            + " left after " + rest.getAmount());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void aHeavyWaterCoreRefusesBoricAcid(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            IFluidHandler in = input(helper);
            helper.assertTrue(in != null, "the coolant port has a fluid handler");
            // Heavy water must be accepted in full first, so the refusal below depends on the
            // vessel holding heavy water.
            int heavy = in.fill(new FluidStack(AllNuclearFluids.HEAVY_WATER.get(), 8000),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(heavy == 8000, "heavy water goes in");

            // Boric acid would turn the moderator back into ordinary water.
            FluidStack acid = new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 1000);
            // The validity query and an executed fill are checked separately, because a handler's
            // fill is not bound to agree with isFluidValid.
            helper.assertTrue(!in.isFluidValid(0, acid),
                    "boric acid would spoil the heavy water");
            helper.assertTrue(in.fill(acid, IFluidHandler.FluidAction.EXECUTE) == 0,
                    "so the port refuses it");
            // The vessel's boron must stay at exactly zero.
            helper.assertTrue(reactor.getBoronMass() == 0, "and no boron gets in");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void theInputRefusesHotWater(GameTestHelper helper) {
        // The loop is a loop: water has to be cooled before it comes back.
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            IFluidHandler in = input(helper);
            helper.assertTrue(in != null, "the coolant port has a fluid handler");
            // Both the light and heavy hot fluids must be refused, by the validity check and by an
            // executed fill.
            for (FluidStack hot : new FluidStack[] {
                    new FluidStack(AllNuclearFluids.HOT_WATER.get(), 1000),
                    new FluidStack(AllNuclearFluids.HOT_HEAVY_WATER.get(), 1000)}) {
                helper.assertTrue(!in.isFluidValid(0, hot), "bled water is not coolant");
                helper.assertTrue(in.fill(hot, IFluidHandler.FluidAction.EXECUTE) == 0,
                        "it has to cool in a tower first");
            }
            // Zero coolant after both refusals shows that neither fill added anything.
            helper.assertTrue(reactor.getCoolantAmount() == 0, "nothing went in");
            helper.succeed();
        });
    }

    // ---------------------------------------------------------------------
    // What the bleed brings back: the cooling tower below the pipe
    // ---------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void aCoolingTowerCondensesHotWater(GameTestHelper helper) {
        // Only a tower is built here; no reactor is involved.
        CoolingTowerTestBuilder tower = CoolingTowerTestBuilder.build(
                helper, new BlockPos(6, 1, 6), 4, 12);
        var controller = tower.controller(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(controller.getStructure().isPresent(), "tower should form");
            // The tower takes fluid through the input's downward-facing handler.
            IFluidHandler port = tower.input(helper).getFluidHandler(Direction.DOWN);
            helper.assertTrue(port != null, "the tower's input has a fluid handler");
            int filled = port.fill(new FluidStack(AllNuclearFluids.HOT_WATER.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE);
            // The full 1000 mB must be taken.
            helper.assertTrue(filled == 1000, "the tower takes hot water, took " + filled);
        });
        // Retried each tick until the water tank holds a nonzero amount of plain water or 100
        // ticks pass.
        helper.succeedWhen(() -> {
            helper.assertTrue(controller.getWaterTank().getFluid().is(Fluids.WATER)
                    && controller.getWaterTank().getFluidAmount() > 0,
                    "hot water cools back into water");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void aCoolingTowerTurnsHotHeavyWaterBackIntoHeavyWater(GameTestHelper helper) {
        CoolingTowerTestBuilder tower = CoolingTowerTestBuilder.build(
                helper, new BlockPos(6, 1, 6), 4, 12);
        var controller = tower.controller(helper);

        helper.runAfterDelay(5, () -> {
            // Fills without checking formation or the amount taken; the outcome is judged only by
            // the tank's fluid type.
            IFluidHandler port = tower.input(helper).getFluidHandler(Direction.DOWN);
            helper.assertTrue(port != null, "the tower's input has a fluid handler");
            port.fill(new FluidStack(AllNuclearFluids.HOT_HEAVY_WATER.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE);
        });
        helper.succeedWhen(() -> {
            // Only the fluid type is checked, not the amount.
            helper.assertTrue(controller.getWaterTank().getFluid()
                    .is(AllNuclearFluids.HEAVY_WATER.get()),
                    "hot heavy water cools back into heavy water");
        });
    }

    // ---------------------------------------------------------------------
    // A damaged core bleeds fallout
    // ---------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_safe_shutdown", timeoutTicks = 100)
    public static void aDamagedCoreBleedsContaminatedWater(GameTestHelper helper) {
        // Past the contamination threshold the bled water comes out
        // contaminated.
        int events = ContainmentTestBuilder.falloutEvents(helper);
        // The fallout event count is taken before the reactor exists, so cleanup can compare
        // against it.
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // 10000 mB of water, with no fuel loaded and no thermal state set; only the damage
            // level matters here.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 10000),
                    IFluidHandler.FluidAction.EXECUTE);
            // Damage is set 0.02 above contaminatedDamage, so the core is past the threshold.
            reactor.getPhysicsSimulator().core().damageModel()
                    .restore(FissionConfig.contaminatedDamage + 0.02);
        });
        // Three ticks after the damage is set, the bleed is checked.
        helper.runAfterDelay(8, () -> {
            IFluidHandler out = output(helper);
            helper.assertTrue(out != null, "the output port has a fluid handler");
            // Drained by amount, so the port decides which fluid comes out; all 500 mB must be
            // contaminated water.
            FluidStack bled = out.drain(500, IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(NuclearFluidHelper.isContaminatedWater(bled)
                    && bled.getAmount() == 500, "the failed cladding contaminates the bled water: "
                    + bled.getFluid() + " x" + bled.getAmount());
            helper.assertTrue(reactor.isBleeding(), "the reactor knows it is bleeding");
            // Leave the bay clean whatever the water did on the way out.
            ContainmentTestBuilder.clearArena(helper);
            // Uses the count taken before the build to find events added by this test.
            ContainmentTestBuilder.cleanFallout(helper, events, 2);
            helper.succeed();
        });
    }

    // ---------------------------------------------------------------------
    // Pressurized: makeup water
    // ---------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 600)
    public static void makeupWaterTakesAPressurizedLoopBelowBoiling(GameTestHelper helper) {
        // A pressurized loop lets hot water down through the output port and
        // takes cold makeup water in, which cools the loop below boiling.
        FissionTestBuilder.build(helper);
        // The pressurizer is built with the reactor so the loop can run pressurized.
        FissionTestBuilder.pressurizer(helper, FissionTestBuilder.ORIGIN, 4, 0);
        var reactor = FissionTestBuilder.controller(helper);
        boolean[] started = {false};
        // letDown adds up the hot water actually drained across all ticks.
        int[] letDown = {0};

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.hasPressurizer(), "the pressurizer is part of the reactor");
            // 14000 mB of primary coolant. With the 500 mB of acid added later, the loop holds
            // 14500 mB, above the 12000 floor checked at the end.
            reactor.fillCoolant(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 14000),
                    IFluidHandler.FluidAction.EXECUTE);
        });
        helper.runAfterDelay(20, () -> {
            // By tick 20 the loop must be active and its cold leg above 250.
            helper.assertTrue(reactor.isPrimaryLoopActive(), "the loop runs pressurized");
            helper.assertTrue(reactor.plantReadings().coldLeg() > 250,
                    "at its cold leg temperature: " + reactor.plantReadings().coldLeg());

            IFluidHandler in = input(helper);
            helper.assertTrue(in != null, "the coolant port has a fluid handler");
            // Acid added to a loop of primary coolant must become part of that coolant, not stay a
            // separate fluid, and must raise the boron above 100 ppm.
            int acid = in.fill(new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 500),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(acid == 500
                            && NuclearFluidHelper.isPrimaryCoolant(reactor.getCoolantFluid()),
                    "boric acid joins the loop as primary coolant");
            helper.assertTrue(reactor.getBoronPpm() > 100,
                    "bringing its boron: " + reactor.getBoronPpm());
            // Pumping starts only after the acid checks have passed.
            started[0] = true;
        });

        // Every tick: check the port offers no primary coolant, let hot water
        // down and feed the same amount of cold water back in.
        helper.onEachTick(() -> {
            IFluidHandler out = output(helper);
            IFluidHandler in = input(helper);
            if (!started[0] || out == null || in == null) return;

            FluidStack offer = new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), 200);
            // A simulated drain never changes the vessel, so this check runs every tick without
            // taking anything. A failed assertion here ends the test at once.
            helper.assertTrue(out.drain(offer, IFluidHandler.FluidAction.SIMULATE).isEmpty(),
                    "the letdown is not primary coolant");
            // 200 mB of hot water is let down and 200 mB of cold water fed each tick; the fill
            // result is ignored.
            FluidStack bled = out.drain(new FluidStack(AllNuclearFluids.HOT_WATER.get(), 200),
                    IFluidHandler.FluidAction.EXECUTE);
            letDown[0] += bled.getAmount();

            in.fill(new FluidStack(Fluids.WATER, 200), IFluidHandler.FluidAction.EXECUTE);
        });

        // Each tick is retried until the cold leg and baseline are both below 100 while the
        // coolant is still primary coolant and enough water remains.
        helper.succeedWhen(() -> {
            var plant = reactor.plantReadings();
            helper.assertTrue(letDown[0] > 0, "the output port lets primary coolant down");
            helper.assertTrue(plant.pwr() && plant.coldLeg() < 100,
                    "makeup water takes the cold leg below 100 °C: " + plant.coldLeg());
            helper.assertTrue(reactor.getPrimaryLoop().baseline() < 100,
                    "the vessel's water is cold: " + reactor.getPrimaryLoop().baseline());
            helper.assertTrue(NuclearFluidHelper.isPrimaryCoolant(reactor.getCoolantFluid()),
                    "the water joined the loop as primary coolant");
            // Coolant and steam are counted together, so water that boiled to steam still counts
            // toward the 12000 mB floor.
            helper.assertTrue(reactor.getCoolantAmount() + reactor.getSteamAmount() >= 12000,
                    "the letdown never uncovers the core");
        });
    }
}
