/*
 * Game tests that put antiproton injectors into the top shell of a radius-4 tokamak and check when
 * an injector fires. Helpers place an upward-facing injector on a shell cell, optionally with a
 * generator above it, and build a tokamak that can start with no extra heating. Each test waits 20
 * ticks, then loads antimatter, fuels the reactor and starts it. A per-tick hook records phases in
 * shared atomic flags and counters. The succeedWhen check runs until every assertion holds, then
 * empties the injectors and calls leaveSafe.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlock;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;

/**
 * Behaviour of the antiproton injector in the shell of a tokamak.
 *
 * <p>Each injector gets its field from a generator block placed on top of it.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AntiprotonInjectorTests {

    private static final int RADIUS = 4;

    /** Heating ticks with no injection before the no-fire check. */
    private static final int HEATING_FIRST = 40;

    /**
     * Asserts that the offset (dx, 2, dz) is classified SHELL for the radius-4 geometry before it
     * returns the position relative to CENTER. A badly chosen offset therefore fails the test at
     * setup, not later as a formation failure.
     */
    private static BlockPos topShell(GameTestHelper helper, int dx, int dz) {
        helper.assertTrue(TokamakGeometry.of(RADIUS).classify(dx, 2, dz) == TokamakGeometry.Cell.SHELL,
                "(" + dx + ", " + dz + ") is on the top shell");
        return TokamakTestBuilder.CENTER.offset(dx, 2, dz);
    }

    /**
     * With fed set, a generator goes directly above the injector to give it its field; without it,
     * nothing else is placed.
     */
    private static void injector(GameTestHelper helper, BlockPos pos, boolean fed) {
        AntimatterTestBuilder.listen();
        helper.setBlock(pos, AntimatterRegistry.ANTIPROTON_INJECTOR.get().defaultBlockState()
                .setValue(AntiprotonInjectorBlock.FACING, Direction.UP));
        if (fed) {
            AntimatterTestBuilder.generator(helper, pos.above());
        }
    }

    /**
     * Can return null, for instance before the block entity exists, so every caller checks the
     * result before using it.
     */
    private static AntiprotonInjectorBlockEntity at(GameTestHelper helper, BlockPos pos) {
        return AcceleratorTestBuilder.entity(helper, pos, AntiprotonInjectorBlockEntity.class);
    }

    /** Builds a radius-4 tokamak and makes it startable with no extra heating. */
    private static FusionReactorBlockEntity unheatedTokamak(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        TokamakTestBuilder.makeStartable(helper, tokamak, RADIUS, 0.0);
        return tokamak;
    }

    /** A single dose ignites the heating plasma and it burns. */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 1_600)
    public static void aDoseIgnitesAHeatingPlasma(GameTestHelper helper) {
        BlockPos pos = topShell(helper, -RADIUS, 0);
        FusionReactorBlockEntity tokamak = unheatedTokamak(helper);
        injector(helper, pos, true);
        InjectorModel.Params p = AntimatterConfig.injector();
        // Two doses are loaded so that exactly one should remain after the single expected shot.
        // For a dose d, stored goes from 2d to d, which the check on stored below compares within
        // 1e-6.
        double loaded = 2 * p.dose();

        AtomicInteger heatingTicks = new AtomicInteger();
        AtomicBoolean armed = new AtomicBoolean(false);
        AtomicBoolean burned = new AtomicBoolean(false);

        // Runs once, after 20 ticks, so the multiblock has had time to form. Arming is set to SAFE
        // before the reactor starts, so the injector cannot fire during the first heating ticks.
        helper.runAfterDelay(20, () -> {
            AntiprotonInjectorBlockEntity injector = at(helper, pos);
            helper.assertTrue(tokamak.isFormed(), "the tokamak forms with the injector in its shell");
            helper.assertTrue(tokamak.getStructure().map(s -> s.count(TokamakShellRole.ANTIPROTON_INJECTOR)).orElse(0) == 1,
                    "as its antiproton injector");
            helper.assertTrue(injector != null && injector.powered(), "the creative generator raises its field");
            injector.setArming(InjectorModel.Arming.SAFE);
            injector.setStored(loaded);
            // Fuel the chamber, then start it.
            TokamakTestBuilder.fuel(tokamak, 8000, 8000, 16000);
            TokamakTestBuilder.primeAndStart(tokamak);
        });

        helper.onEachTick(() -> {
            AntiprotonInjectorBlockEntity injector = at(helper, pos);
            if (injector == null) {
                return;
            }
            // The armed flag makes this block run only once. Because of short-circuiting,
            // heatingTicks only advances while the plasma is heating and the injector is not yet
            // armed. On the 40th such tick the test checks that the plasma is still below 1500 and
            // that the injector has not fired, then switches it to AUTOMATIC.
            if (!armed.get() && tokamak.phase() == TokamakPhase.HEATING
                    && heatingTicks.incrementAndGet() >= HEATING_FIRST) {
                helper.assertTrue(tokamak.getPhysics().model().getTemperature() < 1_500.0,
                        "with no heating the plasma stays below ignition: "
                                + tokamak.getPhysics().model().getTemperature());
                helper.assertTrue(injector.shots() == 0 && injector.verdict() == InjectorModel.Verdict.SAFE,
                        "a safe injector holds its fire: " + injector.verdict());
                injector.setArming(InjectorModel.Arming.AUTOMATIC);
                armed.set(true);
            }
            // A latch, because the phase may leave BURN before the success check happens to run.
            if (tokamak.phase() == TokamakPhase.BURN) {
                burned.set(true);
            }
        });

        // Polled until every assertion passes or the 1600-tick timeout is reached. The order of
        // the checks means a failure message names the first condition not yet met.
        helper.succeedWhen(() -> {
            AntiprotonInjectorBlockEntity injector = at(helper, pos);
            helper.assertTrue(injector != null, "the injector should be there");
            helper.assertTrue(armed.get(), "waiting for the heating plasma, at " + tokamak.phase());
            helper.assertTrue(injector.ignitions() >= 1, "waiting for the shot: " + injector.verdict());
            helper.assertTrue(burned.get(), "the plasma ignites and burns, at " + tokamak.phase());
            helper.assertTrue(injector.shots() == 1, "one shot was enough: " + injector.shots());
            helper.assertTrue(Math.abs(injector.stored() - (loaded - p.dose())) < 1.0e-6,
                    "and it spent one dose of " + p.dose() + " ng: " + injector.stored());
            // After its shot the injector must be cooling down or report IGNITED or WAITING, any
            // of which shows it is not firing a second dose.
            helper.assertTrue(injector.coolingDown()
                            || injector.verdict() == InjectorModel.Verdict.IGNITED
                            || injector.verdict() == InjectorModel.Verdict.WAITING,
                    "it does not fire again into a burning plasma: " + injector.verdict());
            // Clean-up that runs only once every assertion has passed, so the injector and reactor
            // are left inert.
            injector.setStored(0);
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }

    /** Without antimatter or without energy for the kick, the injector waits and the plasma heats. */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 1_600)
    public static void withoutAntimatterOrEnergyItDoesNothing(GameTestHelper helper) {
        BlockPos empty = topShell(helper, -RADIUS, 0);
        BlockPos unpowered = topShell(helper, 0, -RADIUS);
        FusionReactorBlockEntity tokamak = unheatedTokamak(helper);
        injector(helper, empty, true);
        // Both injectors get a generator, so both have their field. The second one is starved of
        // energy by the per-tick buffer clamp, not by a missing generator.
        injector(helper, unpowered, true);
        InjectorModel.Params p = AntimatterConfig.injector();

        AtomicInteger heatingTicks = new AtomicInteger();
        AtomicBoolean loaded = new AtomicBoolean(false);

        helper.runAfterDelay(20, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak forms with both injectors");
            helper.assertTrue(tokamak.getStructure().map(s -> s.count(TokamakShellRole.ANTIPROTON_INJECTOR)).orElse(0) == 2,
                    "both are its antiproton injectors");
            AntiprotonInjectorBlockEntity second = at(helper, unpowered);
            helper.assertTrue(second != null && second.powered(), "the second has its field");
            // Only the second injector receives antimatter. The first stays empty, so it should
            // report NO_DOSE, while the second has doses but cannot pay for a shot.
            second.setStored(2 * p.dose());
            loaded.set(true);
            // Fuel the chamber, then start it.
            TokamakTestBuilder.fuel(tokamak, 8000, 8000, 16000);
            TokamakTestBuilder.primeAndStart(tokamak);
        });

        helper.onEachTick(() -> {
            AntiprotonInjectorBlockEntity second = at(helper, unpowered);
            // Hold the second injector's buffer just below a shot's cost each tick,
            // so it never has the energy to fire its doses.
            if (loaded.get() && second != null) {
                second.buffer().set(p.shotFe() - 1);
            }
            // Count only the ticks the plasma spends heating.
            if (tokamak.phase() == TokamakPhase.HEATING) {
                heatingTicks.incrementAndGet();
            }
        });

        helper.succeedWhen(() -> {
            AntiprotonInjectorBlockEntity first = at(helper, empty);
            AntiprotonInjectorBlockEntity second = at(helper, unpowered);
            helper.assertTrue(first != null && second != null, "both injectors should be there");
            // 100 heating ticks is five seconds at 20 ticks per second. That gives either injector
            // time to fire if it were going to.
            helper.assertTrue(heatingTicks.get() >= 100, "waiting for 5 s of heating, at " + tokamak.phase());
            helper.assertTrue(first.shots() == 0 && first.verdict() == InjectorModel.Verdict.NO_DOSE,
                    "without antimatter it waits for a dose: " + first.verdict());
            helper.assertTrue(second.shots() == 0 && second.verdict() == InjectorModel.Verdict.NO_POWER,
                    "without the energy for a shot it waits for power: " + second.verdict());
            // The doses must be untouched, because a shot that failed for lack of energy spends no
            // antimatter.
            helper.assertTrue(Math.abs(second.stored() - 2 * p.dose()) < 1.0e-9, "and keeps its doses");
            // With no injection and no extra heating, the reactor should still be in HEATING
            // rather than having reached BURN.
            helper.assertTrue(tokamak.phase() == TokamakPhase.HEATING,
                    "the plasma never ignites: " + tokamak.phase());
            second.setStored(0);
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }
}
