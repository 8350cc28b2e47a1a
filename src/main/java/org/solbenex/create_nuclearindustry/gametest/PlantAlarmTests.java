/*
 * Game tests that check the plant alarms in two ways. The first two tests build a real arena with
 * an air raid siren at a fixed spot: one melts down a reactor, the other burns hydrogen in a
 * sealed room. Both require that the siren was silent beforehand and is sounding for a threat
 * afterwards, with no redstone. The last two tests check `AlarmMetric` thresholds. One uses
 * hand-built `MonitorReading` arrays, and the other samples a reactor held in cold shutdown. The
 * threat registry is cleared before and after each arena test so one test's hazards cannot sound
 * another test's siren.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlock;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ShutdownState;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;

/**
 * Game tests for the plant alarms: a meltdown and a hydrogen burn sound the air raid siren, and the shutdown
 * alarm metrics read their monitor samples.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("create_nuclearindustry")
public class PlantAlarmTests {

    /**
     * The siren position is relative to the test structure, so `assertAttackWarning` converts it
     * with `absolutePos` before querying the level-wide threat registry.
     */
    private static final BlockPos SIREN = new BlockPos(11, 1, 11);

    private static boolean sounding(GameTestHelper helper) {
        return helper.getBlockState(SIREN).getValue(AirRaidSirenBlock.SOUNDING);
    }

    /**
     * These checks pass only when three things hold together: the block's SOUNDING property is
     * set, the block entity reports a THREAT cause rather than another cause, and the registry
     * holds a hazard within `sirenThreatRadius` of the siren.
     */
    private static void assertAttackWarning(GameTestHelper helper) {
        helper.assertTrue(sounding(helper), "the siren sounds with no redstone");

        AirRaidSirenBlockEntity siren = helper.getBlockEntity(SIREN);
        helper.assertTrue(siren != null && siren.getCause() == AirRaidSirenBlockEntity.Cause.THREAT,
                "sounding the attack warning for the accident");

        ServerLevel level = helper.getLevel();
        helper.assertTrue(ThreatRegistry.threatening(level, helper.absolutePos(SIREN),
                CivilDefenseConfig.sirenThreatRadius) != null, "a hazard is raised in its reach");
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_plant_alarm", timeoutTicks = 700)
    public static void aMeltdownSoundsTheSirens(GameTestHelper helper) {
        // Clearing first drops any hazards left in this level, so a leftover threat cannot make
        // the siren sound before the meltdown.
        ThreatRegistry.clear(helper.getLevel());
        // The fallout event count is taken before anything is built, so `cleanFallout` can tell
        // this test's fallout apart from earlier fallout.
        int events = ContainmentTestBuilder.falloutEvents(helper);
        FissionTestBuilder.build(helper, false);
        helper.setBlock(SIREN, CivilDefenseRegistry.AIR_RAID_SIREN.get());

        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        // The one-slot array lets the tick lambda set a flag that `succeedWhen` reads later, since
        // captured locals must be effectively final.
        boolean[] early = new boolean[1];

        // Overload the core with fuel and heat until it melts down.
        helper.runAfterDelay(5, () -> {
            // Two 20f fuel assemblies plus 4200 of external heat, then `PwrModeTests.heat`, push
            // the core well past its limits. The tick loop waits for it to unform.
            reactor.getPhysicsSimulator().loadFuelAssembly(20f);
            reactor.getPhysicsSimulator().loadFuelAssembly(20f);
            reactor.getPhysicsSimulator().applyExternalHeat(4_200.0);
            PwrModeTests.heat(reactor, 60.0);
        });
        helper.onEachTick(() -> {
            // Sounding counts as early only while the reactor is still formed. After the meltdown,
            // sounding is the expected result.
            if (reactor.isFormed() && sounding(helper)) early[0] = true;
        });

        // `succeedWhen` retries this block every tick until it runs without a failed assertion.
        // The cleanup lines after the assertions therefore run only once the meltdown and warning
        // are confirmed.
        helper.succeedWhen(() -> {
            helper.assertFalse(early[0], "the siren stayed silent while the reactor stood");
            helper.assertFalse(reactor.isFormed(), "the core melted");
            assertAttackWarning(helper);

            ThreatRegistry.clear(helper.getLevel());
            ContainmentTestBuilder.clearArena(helper);
            ContainmentTestBuilder.cleanFallout(helper, events, 3);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "civildefense_plant_alarm", timeoutTicks = 300)
    public static void aHydrogenBurnSoundsTheSirens(GameTestHelper helper) {
        ThreatRegistry.clear(helper.getLevel());
        ContainmentTestBuilder.concreteRoom(helper);
        helper.setBlock(SIREN, CivilDefenseRegistry.AIR_RAID_SIREN.get());

        // Slot 0 records that hydrogen was injected. Slot 1 records whether the siren was already
        // sounding at that moment.
        boolean[] injected = new boolean[2];
        helper.onEachTick(() -> {
            // The monitor is looked up every tick because it may be missing or unsealed until the
            // concrete room settles. Injection waits for a sealed monitor and happens only once.
            ContainmentMonitorBlockEntity monitor =
                    ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            if (!injected[0] && monitor != null && monitor.sealed()) {
                injected[0] = true;
                injected[1] = sounding(helper);

                // Enough hydrogen to tip over the flammable line, at room temperature.
                monitor.addHydrogen(ContainmentTestBuilder.airMoles(monitor) * 0.09, 293.15);
            }
        });

        helper.succeedWhen(() -> {
            ContainmentMonitorBlockEntity monitor =
                    ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            // This fails if the siren was sounding before the injection, or if no injection has
            // happened yet.
            helper.assertTrue(injected[0] && !injected[1], "the siren was silent until the hydrogen went in");
            // The injection was 9% of the air moles. A hydrogen fraction below 0.01 means most of
            // it is gone, which this test takes as the burn.
            helper.assertTrue(monitor != null && monitor.getModel().hydrogenFraction() < 0.01, "the hydrogen burned");
            assertAttackWarning(helper);

            ThreatRegistry.clear(helper.getLevel());
        });
    }

    // === Shutdown alarms ===

    private static MonitorReading shutdownSample(ShutdownState state, float coldMargin, float coverage, float heatRemoved) {
        // Only the named parameters and three fixed slots are written into the 46-slot value
        // array, and every other slot stays 0.
        float[] v = new float[46];
        v[12] = 1f;
        v[10] = 0.5f;
        v[5] = 1f;
        // The shutdown state is stored by its ordinal as a float. Readers compare it against
        // `ordinal()`.
        v[38] = state.ordinal();
        v[37] = coldMargin;
        v[40] = coverage;
        v[41] = heatRemoved;
        return new MonitorReading(TargetKind.REACTOR, "Idle", v, 0f, 0f);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void shutdownAlarmsReadTheirSample(GameTestHelper helper) {
        // The base sample is a hot shutdown with 600 pcm margin, full core coverage and 0.2 of the
        // decay heat removed.
        MonitorReading hot = shutdownSample(ShutdownState.HOT_SHUTDOWN, 600f, 1f, 0.2f);

        // A setting of 20 scales to 1000 pcm, as the next assertion checks (20 × 50). 600 is below
        // 1000, so the alarm trips, and 2500 is above it, so it does not.
        helper.assertTrue(AlarmMetric.SHUTDOWN_MARGIN_LOW.tripped(hot, 20), "600 pcm is under the 1000 pcm setting");
        helper.assertTrue(Math.abs(AlarmMetric.SHUTDOWN_MARGIN_LOW.scaled(20) - 1_000f) < 0.001, "50 pcm a step");
        helper.assertFalse(AlarmMetric.SHUTDOWN_MARGIN_LOW.tripped(
                shutdownSample(ShutdownState.HOT_SHUTDOWN, 2_500f, 1f, 1f), 20), "2500 pcm is plenty");

        // At setting 90, removing 0.2 of the decay heat trips the alarm and removing 1.0 does not.
        // In OPERATING state it stays off even with nothing removed.
        helper.assertTrue(AlarmMetric.DECAY_HEAT_UNREMOVED.tripped(hot, 90), "a fifth of the decay heat carried away");
        helper.assertFalse(AlarmMetric.DECAY_HEAT_UNREMOVED.tripped(
                shutdownSample(ShutdownState.HOT_SHUTDOWN, 2_500f, 1f, 1f), 90), "all of it carried away");
        helper.assertFalse(AlarmMetric.DECAY_HEAT_UNREMOVED.tripped(
                shutdownSample(ShutdownState.OPERATING, 2_500f, 1f, 0f), 90), "a running core is not watched");

        // At setting 99, coverage 1.0 does not trip and coverage 0.6 does.
        helper.assertFalse(AlarmMetric.CORE_LEVEL_LOW.tripped(hot, 99), "a covered core");
        helper.assertTrue(AlarmMetric.CORE_LEVEL_LOW.tripped(
                shutdownSample(ShutdownState.HOT_SHUTDOWN, 2_500f, 0.6f, 1f), 99), "a core 60% under water");

        // COLD_SHUTDOWN is a flag, so its setting of 0 plays no part. It trips on the state alone:
        // HOT_SHUTDOWN stays dark and COLD_SHUTDOWN lights.
        helper.assertFalse(AlarmMetric.COLD_SHUTDOWN.tripped(hot, 0), "hot is not cold");
        helper.assertTrue(AlarmMetric.COLD_SHUTDOWN.tripped(
                shutdownSample(ShutdownState.COLD_SHUTDOWN, 2_500f, 1f, 1f), 0), "the cold shutdown lamp lights");

        helper.assertTrue(AlarmMetric.COLD_SHUTDOWN.isFlag() && !AlarmMetric.SHUTDOWN_MARGIN_LOW.isFlag(),
                "only the state is a flag");

        // The hydrogen alarm also reads the building around a reactor.
        float[] building = new float[46];
        // Only slot 45 is set, to 0.05. The hydrogen alarm trips at setting 40 from that slot
        // alone, with every other slot zero.
        building[45] = 0.05f;
        helper.assertTrue(AlarmMetric.HYDROGEN.tripped(new MonitorReading(TargetKind.REACTOR, "Idle", building, 0f, 0f), 40),
                "the hydrogen alarm also reads the building around a reactor with no containment");

        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aColdShutdownLightsItsAlarm(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // The coolant is 14,700 units of water plus 1,300 of boric acid, 16,000 in all. The
            // boric acid supplies the boron that `getBoronPpm` reports, and six fuel assemblies
            // follow.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 14_700), IFluidHandler.FluidAction.EXECUTE);
            reactor.fillCoolant(new FluidStack(AllNuclearFluids.BORIC_ACID.get(), 1_300), IFluidHandler.FluidAction.EXECUTE);
            for (int i = 0; i < 6; i++) reactor.getPhysicsSimulator().loadFuelAssembly(20f);
        });

        // The sample is taken 55 ticks after filling, which gives the reactor time to settle into
        // a shutdown state.
        helper.runAfterDelay(60, () -> {
            MonitorReading sample = MonitorReading.sample(new LinkedTarget.Reactor(reactor));

            // The ordinal is compared exactly, and the message carries the actual state to help
            // diagnose a failure.
            helper.assertTrue(sample.value(38) == ShutdownState.COLD_SHUTDOWN.ordinal(),
                    "sampled in a cold shutdown, " + reactor.getShutdownState());
            helper.assertTrue(AlarmMetric.COLD_SHUTDOWN.tripped(sample, 0), "the cold shutdown window lights");
            helper.assertFalse(AlarmMetric.SHUTDOWN_MARGIN_LOW.tripped(sample, 20),
                    "with margin: " + sample.value(37));
            helper.assertFalse(AlarmMetric.CORE_LEVEL_LOW.tripped(sample, 99), "and the core covered");

            // Boron must match the reactor's ppm within 1. Slot 42 must be below -2000, and slot
            // 44 must equal the rod count while slot 43 is at least half of it.
            helper.assertTrue(Math.abs(sample.value(39) - reactor.getBoronPpm()) < 1, "boron sampled");
            helper.assertTrue(sample.value(42) < -2_000, "with its share of the reactivity");
            helper.assertTrue(sample.value(44) == reactor.getFuelRodCount()
                            && sample.value(43) >= reactor.getFuelRodCount() / 2f,
                    "rods and fuel counted");
            // With no hydrogen present, slot 45 must read exactly zero, the same slot the building
            // test above set to 0.05.
            helper.assertTrue(sample.value(45) == 0f, "no hydrogen anywhere");

            helper.succeed();
        });
    }
}
