/*
 * Game tests for the simulator's iodine and xenon poisoning and its decay heat. Most tests drive a
 * standalone ReactorPhysicsSimulator built by fuelled; one builds the reactor in the world and
 * reads its readouts. setFissionProducts seeds iodine, xenon and decay heat, in that argument
 * order, as the saving test shows. This lets a test start from a poisoned or hot state without a
 * long run. Where two cores are compared, only the seeded products differ.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;

/**
 * Iodine-135 and its daughter xenon-135, and the decay heat of the fission
 * products. Xenon holds back a running core; decay heat keeps a shut one hot.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ReactorPoisonTests {

    @GameTest(template = "gametest/empty_13x16x13")
    public static void runningBuildsDecayHeatAndXenon(GameTestHelper helper) {
        ReactorPhysicsSimulator physics = fuelled(0.3485f);
        // Six thousand ticks at the moderation tests' insertion of 0.3485, long enough for fission
        // products to build up.
        for (int i = 0; i < 6_000; i++) physics.tick();

        helper.assertTrue(physics.getRelativePower() > 0.1,
            "the core ran: " + physics.getRelativePower());
        // Decay heat must exceed 1% of the simulator's rated power.
        helper.assertTrue(physics.getDecayHeatPower() > 0.01 * physics.getRatedPower(),
            "a core that ran keeps decay heat, got " + physics.getDecayHeatPower() + " MW");
        helper.assertTrue(physics.getXenon() > 0.01,
            "fission makes xenon, got " + physics.getXenon());
        helper.assertTrue(physics.getXenonPenalty() > 0.0,
            "xenon holds the core back");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void decayHeatKeepsAScrammedCoreHot(GameTestHelper helper) {
        // Rods are fully inserted, and the 4.0 decay heat seeded below is the only difference from
        // the other core.
        ReactorPhysicsSimulator withDecay = fuelled(1.0f);
        withDecay.setFissionProducts(0.0, 0.0, 4.0);            // plenty of decay heat
        ReactorPhysicsSimulator without = fuelled(1.0f);

        for (ReactorPhysicsSimulator physics : new ReactorPhysicsSimulator[]{withDecay, without}) {
            // Both cores start from the same external heat and then run only SCRAM ticks, so
            // fission adds nothing to either.
            physics.applyExternalHeat(980.0);
            for (int i = 0; i < 600; i++) physics.scramTick();
        }

        // Without decay heat the core is cooling down to its water; with it, the
        // core keeps its temperature up.
        helper.assertTrue(without.getCoreTemperature() < 400.0,
            "with no decay heat the core cools to its water, got " + without.getCoreTemperature());
        // The decay-heated core must stay more than 100 degrees above the other.
        helper.assertTrue(withDecay.getCoreTemperature() > without.getCoreTemperature() + 100.0,
            "decay heat keeps it hot: " + withDecay.getCoreTemperature() + " vs " + without.getCoreTemperature());
        // Decay heat must also fall below its seeded 4.0 while scrammed.
        helper.assertTrue(withDecay.getDecayHeat() < 4.0, "and fades while scrammed, got " + withDecay.getDecayHeat());
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void xenonHoldsBackARestart(GameTestHelper helper) {
        ReactorPhysicsSimulator poisoned = fuelled(0.3857f);
        // Seeds iodine 1.0 and xenon 0.5 with no decay heat. The clean core gets none.
        poisoned.setFissionProducts(1.0, 0.5, 0.0);          // iodine and xenon
        ReactorPhysicsSimulator clean = fuelled(0.3857f);

        // Run both with the same rods and the steam drawn off each tick.
        for (int i = 0; i < 300; i++) {
            // Both cores are ticked and cooled in turn within each pass, so after every step they
            // have had identical treatment.
            for (ReactorPhysicsSimulator physics : new ReactorPhysicsSimulator[]{poisoned, clean}) {
                physics.tick();
                physics.applyExternalCooling(10_000.0, 0.0); // steam withdrawn
            }
        }

        // The poisoned core's neutron level must be at least 15% below the clean one's.
        helper.assertTrue(poisoned.getNeutronLevel() < clean.getNeutronLevel() * 0.85,
            "the same rods give less power in a poisoned core: " + poisoned.getNeutronLevel()
                + " vs " + clean.getNeutronLevel());
        helper.assertTrue(poisoned.getReactivity() < clean.getReactivity(),
            "and its reactivity reads lower");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void xenonPoisoningCanBeTurnedOff(GameTestHelper helper) {
        // Config.xenonPoisoning is a static flag shared with other tests, so it is restored in
        // finally even when the assertion throws.
        boolean poisoning = Config.xenonPoisoning;
        try {
            Config.xenonPoisoning = false;
            ReactorPhysicsSimulator physics = fuelled(0.3857f);
            // Xenon is seeded at 1.0, yet with the flag off the penalty must be exactly zero.
            physics.setFissionProducts(1.0, 1.0, 0.0);
            helper.assertTrue(physics.getXenonPenalty() == 0.0, "no penalty with poisoning off");
        } finally {
            Config.xenonPoisoning = poisoning;
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void fissionProductsSurviveSaving(GameTestHelper helper) {
        ReactorPhysicsSimulator physics = fuelled(0.3857f);
        physics.setFissionProducts(0.6, 0.3, 2.5);

        CompoundTag tag = new CompoundTag();
        physics.serializeNBT(tag);
        ReactorPhysicsSimulator loaded = new ReactorPhysicsSimulator(0);
        loaded.deserializeNBT(tag);

        // Exact equality only holds if each value survives the round trip unchanged. Storing one
        // at lower precision, for example as a float, would make 0.6 compare unequal.
        helper.assertTrue(loaded.getIodine() == 0.6 && loaded.getXenon() == 0.3
                && loaded.getDecayHeat() == 2.5,
            "iodine, xenon and decay heat are saved");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void idleReactorReadsNoPoison(GameTestHelper helper) {
        // Nothing has run yet: no fission products, and the readouts say so.
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "reactor should form");
            // These are exact string matches, so any change to readout formatting breaks them.
            helper.assertTrue(ReactorReadout.XENON.read(reactor).getString().equals("0%"),
                "a fresh core has no xenon");
            helper.assertTrue(ReactorReadout.DECAY_HEAT.read(reactor).getString().equals("0 MW"),
                "nor decay heat");
            // A bare LEU core reads x1.00.
            helper.assertTrue(ReactorReadout.REACTIVITY.read(reactor).getString().equals("x1.00"),
                "a bare LEU core reads x1.00");
        });
    }

    /**
     * Builds a simulator with the two-argument constructor, four 5.0 assemblies and the given rod
     * insertion, with nothing ticked yet.
     */
    private static ReactorPhysicsSimulator fuelled(float insertion) {
        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(4, 4);
        for (int i = 0; i < 4; i++) physics.loadFuelAssembly(5.0f);
        physics.setControlRodInsertion(insertion);
        return physics;
    }
}
