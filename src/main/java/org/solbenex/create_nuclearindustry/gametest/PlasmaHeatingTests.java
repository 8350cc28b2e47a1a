/*
 * Game tests that build a tokamak with TokamakTestBuilder, fit heaters or viewports into one shell
 * spot, and after a delay check what the controller reports through its TokamakSupply and
 * TokamakStructure. Heaters face north, and an optional creative motor behind them sets their
 * shaft speed. Expected power comes from HeatingDrive and PlasmaHeatingConfig rather than fixed
 * numbers, so the checks follow the config. The beam tests share a static config override that has
 * to be lowered and restored in balanced pairs. The viewport tests skip the tokamak and feed built
 * readings straight to observe().
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.FusionViewportBlock;
import org.solbenex.create_nuclearindustry.fusion.heating.FusionViewportBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.HeatingDrive;
import org.solbenex.create_nuclearindustry.fusion.heating.NeutralBeamInjectorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingConfig;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;
import org.solbenex.create_nuclearindustry.fusion.heating.RfAntennaBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructure;

/**
 * Pruebas del calentamiento del plasma: inyectores de haz de neutros, antenas de RF y mirillas
 * del tokamak.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("create_nuclearindustry")
public class PlasmaHeatingTests {

    /**
     * Every tokamak here is built with this radius, and northWall and the built readings use it
     * too, so heater positions land in the shell that TokamakTestBuilder.build produced.
     */
    private static final int RADIUS = 4;
    /** Lote propio para las pruebas que cambian el esfuerzo del inyector en la configuración. */
    private static final String BEAM_BATCH = "plasma_heating_beam";
    /** Esfuerzo rebajado del inyector para que un motor creativo pueda moverlo. */
    private static final double TEST_BEAM_STRESS = 1024;

    /**
     * Offsets from CENTER toward negative z (north) by controllerToAxis(RADIUS) and up by dy. The
     * tests use dy 0 for the injector, 1 for the antenna and -1 for a viewport, so the pieces
     * never share a block.
     */
    private static BlockPos northWall(int dy) {
        return TokamakTestBuilder.CENTER.offset(0, dy, -TokamakGeometry.controllerToAxis(RADIUS));
    }

    /** Pone un calentador orientado al norte y, si lleva rpm, un motor creativo detrás a esas rpm. */
    private static void heater(GameTestHelper helper, BlockPos pos, Block antenna, int rpm) {
        helper.setBlock(pos, antenna.defaultBlockState()
                .setValue(DirectionalKineticBlock.FACING,
                        Direction.NORTH));
        // With rpm 0 no motor is placed and the heater's shaft never turns; the "stopped" tests
        // depend on this to expect zero supply.
        if (rpm == 0) return;
        // The motor sits north of the heater and faces south, back toward the heater, so its
        // output shaft meets it.
        BlockPos motor = pos.north();
        // The block is looked up by its registry id "create:creative_motor" rather than through a
        // registry holder.
        Block creativeMotor = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        helper.setBlock(motor, creativeMotor.defaultBlockState()
                .setValue(BlockStateProperties.FACING,
                        Direction.SOUTH));
        // The cast assumes setBlock has already created the motor's block entity; if it has not,
        // the test fails with an exception here instead of an assertion.
        CreativeMotorBlockEntity motorEntity =
                (CreativeMotorBlockEntity)
                        helper.getBlockEntity(motor);
        motorEntity.generatedSpeed.setValue(rpm);
    }

    /**
     * Converts the relative position to an absolute one and returns the block entity only when it
     * has the requested type, otherwise null. Callers assert non-null instead of casting blindly.
     */
    private static <T> @Nullable T entity(GameTestHelper helper, BlockPos relative, Class<T> type) {
        BlockEntity blockEntity =
                helper.getLevel().getBlockEntity(helper.absolutePos(relative));
        return type.isInstance(blockEntity) ? type.cast(blockEntity) : null;
    }

    /**
     * The expected and reported powers are both doubles from the same formula, so an absolute
     * tolerance of 1e-6 is used instead of ==.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1e-6;
    }

    // ── Neutral beam injector ──────────────────────────────────────────

    @GameTest(template = "gametest/empty_41x9x41", batch = BEAM_BATCH)
    public static void beamInjectorOffersRatedPowerAndAsksForDeuterium(GameTestHelper helper) {
        beamAtSpeed(helper, 128);
    }

    @GameTest(template = "gametest/empty_41x9x41", batch = BEAM_BATCH)
    public static void beamInjectorPowerFollowsShaftSpeed(GameTestHelper helper) {
        // A second speed, 80 against 128, shows that power tracks the actual shaft speed, because
        // beamAtSpeed recomputes the expected value for each rpm.
        beamAtSpeed(helper, 80);
    }

    /** Rebaja el esfuerzo del inyector; las llamadas se cuentan y solo la primera guarda el valor. */
    private static void lowerBeamStress() {
        // The post-increment reads the old count, so only the call that moves the counter from 0
        // to 1 saves the config. For example, with two beam tests running together, the second
        // goes 1 to 2 and returns, which keeps it from saving the already lowered 1024 as the
        // value to restore.
        if (beamOverrides++ != 0) return;
        savedBeamStress = PlasmaHeatingConfig.neutralBeamStress;
        PlasmaHeatingConfig.neutralBeamStress = TEST_BEAM_STRESS;
    }

    private static void restoreBeamStress() {
        // Calls with the counter already at 0 are ignored. Otherwise it decrements, and only the
        // call that reaches 0 writes the saved value back: going 2 to 1 restores nothing, 1 to 0
        // restores.
        if (beamOverrides <= 0 || --beamOverrides != 0) return;
        PlasmaHeatingConfig.neutralBeamStress = savedBeamStress;
    }

    /**
     * Shared static state for every test in BEAM_BATCH. Each lowerBeamStress must be matched by
     * exactly one restoreBeamStress, or the lowered stress leaks into later tests.
     */
    private static int beamOverrides;
    private static double savedBeamStress;

    /** Un inyector de haz de neutros a rpm dadas dentro de un tokamak armado da su potencia
     *  nominal y su demanda de deuterio. */
    private static void beamAtSpeed(GameTestHelper helper, int rpm) {
        // The stress is lowered before any block is placed, so the injector only ever exists under
        // the lowered setting.
        lowerBeamStress();
        try {
            TokamakTestBuilder.build(helper, RADIUS, true, 0);
            heater(helper, northWall(0), PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR.get(), rpm);
        } catch (RuntimeException e) {
            restoreBeamStress();
            throw e;
        }
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        // Computed once from the beam settings in the config, for the same rpm the motor was
        // given.
        double expected = HeatingDrive.power(rpm, PlasmaHeatingConfig.neutralBeam());

        // Forty ticks give the controller time to validate the shell and the motor's speed time to
        // reach the injector.
        helper.runAfterDelay(40, () -> {
            try {
                helper.assertTrue(tokamak.getStructure().isPresent(),
                        "tokamak should form with an injector: " + tokamak.getValidationMessage());
                NeutralBeamInjectorBlockEntity beam = entity(helper,
                        northWall(0), NeutralBeamInjectorBlockEntity.class);
                helper.assertTrue(beam != null && !beam.isOverStressed(),
                        "the injector should run without overstress");

                TokamakSupply supply = tokamak.getSupply();
                helper.assertTrue(supply.nbiCount() == 1,
                        "one injector should run, got " + supply.nbiCount());
                helper.assertTrue(near(supply.nbiPower(), expected),
                        "beam power at " + rpm + " RPM should be " + expected
                                + " MW, got " + supply.nbiPower());

                // The expected demand is derived from the expected power and the per-MW config
                // value. Requiring it to be above zero stops a zero setting from passing
                // trivially.
                double deuterium = HeatingDrive.beamDeuterium(expected,
                        PlasmaHeatingConfig.neutralBeamDeuteriumPerMw);
                helper.assertTrue(deuterium > 0 && near(supply.nbiDeuteriumDemand(), deuterium),
                        "beams should ask for " + deuterium + " mB/t of deuterium, got "
                                + supply.nbiDeuteriumDemand());

                // Zero RF power and count show the injector is not counted as an antenna.
                helper.assertTrue(supply.rfPower() == 0 && supply.rfCount() == 0,
                        "no antenna in this shell");
            } finally {
                restoreBeamStress();
            }
            helper.succeed();
        });
    }

    /**
     * Outside BEAM_BATCH and without a stress override, since no motor turns the injector.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void stoppedBeamInjectorOffersNothing(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        heater(helper, northWall(0), PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR.get(), 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(tokamak.getStructure().isPresent(),
                    "tokamak should form: " + tokamak.getValidationMessage());
            TokamakSupply supply = tokamak.getSupply();
            helper.assertTrue(supply.nbiPower() == 0 && supply.nbiCount() == 0
                            && supply.nbiDeuteriumDemand() == 0,
                    "a still injector offers nothing, got " + supply);
            helper.succeed();
        });
    }

    /**
     * This test keeps the default injector stress and runs in a separate batch from the override
     * tests, so one creative motor at 128 rpm cannot carry the injector.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void overstressedBeamInjectorOffersNothing(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        heater(helper, northWall(0), PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR.get(), 128);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        helper.runAfterDelay(40, () -> {
            NeutralBeamInjectorBlockEntity beam = entity(helper,
                    northWall(0), NeutralBeamInjectorBlockEntity.class);
            helper.assertTrue(beam != null && beam.isOverStressed(),
                    "32768 SU/RPM should overstress one creative motor");
            // The motor still turns at 128 rpm, so zero power shows the overstress cutoff, not a
            // stopped shaft.
            helper.assertTrue(tokamak.getSupply().nbiPower() == 0,
                    "an overstressed injector gives no power");
            helper.succeed();
        });
    }

    // ── RF antenna ─────────────────────────────────────────────────────

    @GameTest(template = "gametest/empty_41x9x41")
    public static void antennaOffersRatedPower(GameTestHelper helper) {
        antennaAtSpeed(helper, 64);
    }

    @GameTest(template = "gametest/empty_41x9x41")
    public static void antennaPowerFollowsShaftSpeed(GameTestHelper helper) {
        // Like the beam pair, 40 rpm next to 64 checks that antenna power follows the speed.
        antennaAtSpeed(helper, 40);
    }

    @GameTest(template = "gametest/empty_41x9x41")
    public static void stoppedAntennaOffersNothing(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        heater(helper, northWall(1), PlasmaHeatingRegistry.RF_ANTENNA.get(), 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(tokamak.getStructure().isPresent(),
                    "tokamak should form: " + tokamak.getValidationMessage());
            helper.assertTrue(tokamak.getSupply().rfPower() == 0 && tokamak.getSupply().rfCount() == 0,
                    "a still antenna offers nothing, got " + tokamak.getSupply());
            helper.succeed();
        });
    }

    /** Una antena de RF a rpm dadas: da la potencia que marcan sus rpm y no pide combustible. */
    private static void antennaAtSpeed(GameTestHelper helper, int rpm) {
        // The antenna gets no stress override; the assertion below relies on the default config
        // letting one creative motor drive it.
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        heater(helper, northWall(1), PlasmaHeatingRegistry.RF_ANTENNA.get(), rpm);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        double expected = HeatingDrive.power(rpm, PlasmaHeatingConfig.radioFrequency());

        helper.runAfterDelay(40, () -> {
            helper.assertTrue(tokamak.getStructure().isPresent(),
                    "tokamak should form with an antenna: " + tokamak.getValidationMessage());
            RfAntennaBlockEntity antenna = entity(helper,
                    northWall(1), RfAntennaBlockEntity.class);
            helper.assertTrue(antenna != null && !antenna.isOverStressed(),
                    "one creative motor should drive the antenna");

            TokamakSupply supply = tokamak.getSupply();
            helper.assertTrue(supply.rfCount() == 1,
                    "one antenna should run, got " + supply.rfCount());
            helper.assertTrue(near(supply.rfPower(), expected),
                    "antenna power at " + rpm + " RPM should be " + expected
                            + " MW, got " + supply.rfPower());
            // The shell holds no injector, so any beam power or deuterium demand would mean the
            // antenna was counted as a beam.
            helper.assertTrue(supply.nbiPower() == 0 && supply.nbiDeuteriumDemand() == 0,
                    "antennas burn no deuterium");
            helper.succeed();
        });
    }

    // ── Forma ──────────────────────────────────────────────────────────

    @GameTest(template = "gametest/empty_41x9x41")
    public static void tokamakFormsWithHeatersAndViewports(GameTestHelper helper) {
        // Every heater is placed with rpm 0, because this test only checks that the controller
        // recognises them as shell parts.
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        heater(helper, northWall(0), PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR.get(), 0);
        heater(helper, northWall(1), PlasmaHeatingRegistry.RF_ANTENNA.get(), 0);
        helper.setBlock(northWall(-1), PlasmaHeatingRegistry.VIEWPORT.get());
        // Una segunda mirilla, en el techo.
        BlockPos roof = TokamakTestBuilder.CENTER.offset(RADIUS, 2, 0);
        helper.setBlock(roof, PlasmaHeatingRegistry.VIEWPORT.get());

        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);

        helper.runAfterDelay(30, () -> {
            helper.assertTrue(tokamak.getStructure().isPresent(), "heaters and windows are shell blocks: "
                    + tokamak.getValidationMessage());
            // get() is called only after isPresent() has been asserted, so an absent structure
            // fails through the assertion first.
            TokamakStructure structure = tokamak.getStructure().get();

            helper.assertTrue(structure.count(TokamakShellRole.NBI) == 1,
                    "one injector, got " + structure.count(TokamakShellRole.NBI));
            helper.assertTrue(structure.count(TokamakShellRole.RF_ANTENNA) == 1, "one antenna");
            // Two viewports are expected: the wall one and the roof one.
            helper.assertTrue(structure.count(TokamakShellRole.VIEWPORT) == 2,
                    "two viewports, got " + structure.count(TokamakShellRole.VIEWPORT));

            // La mirilla cuenta como pieza funcional del casco.
            helper.assertTrue(structure.containsPart(helper.absolutePos(northWall(-1))),
                    "a viewport is a functional part");

            NeutralBeamInjectorBlockEntity beam = entity(helper,
                    northWall(0), NeutralBeamInjectorBlockEntity.class);
            // isInTokamak turning true shows the controller has linked back to the injector it
            // found in the shell.
            helper.assertTrue(beam != null && beam.isInTokamak(),
                    "the injector should hear from its controller");

            FusionViewportBlockEntity window = entity(helper,
                    northWall(-1), FusionViewportBlockEntity.class);
            helper.assertTrue(window != null, "the viewport keeps its block entity");
            // The glow is checked only when the phase has no plasma, because with plasma its level
            // depends on the readings.
            if (!tokamak.phase().hasPlasma()) {
                helper.assertTrue(window.glow() == 0, "no plasma, no light, got " + window.glow());
            }

            helper.succeed();
        });
    }

    /**
     * The timeout is raised to 200 ticks so the 120-tick check can run.
     */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 200)
    public static void breakingTheControllerSilencesTheHeaters(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        heater(helper, northWall(0), PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR.get(), 0);
        helper.runAfterDelay(20, () -> {
            NeutralBeamInjectorBlockEntity beam = entity(helper,
                    northWall(0), NeutralBeamInjectorBlockEntity.class);
            helper.assertTrue(beam != null && beam.isInTokamak(),
                    "the injector should first join the tokamak");

            // The controller is broken only after the link is confirmed, so the later check sees
            // the link go away rather than never form.
            helper.destroyBlock(TokamakTestBuilder.controller(RADIUS));
        });
        // This leaves 100 ticks after the controller is destroyed for the injector to notice it
        // has no controller.
        helper.runAfterDelay(120, () -> {
            NeutralBeamInjectorBlockEntity beam = entity(helper,
                    northWall(0), NeutralBeamInjectorBlockEntity.class);
            helper.assertTrue(beam != null && !beam.isInTokamak(),
                    "without its controller the injector is on its own");
            helper.succeed();
        });
    }

    // ── Mirillas ───────────────────────────────────────────────────────

    /** Lecturas de un tokamak formado con plasma en la fase y temperatura dadas. */
    private static TokamakReadings plasma(TokamakPhase phase, double temperatureMk) {
        // Only phase and temperature vary, plus one argument that switches to 200.0 in BURN; every
        // other argument is the same fixed value in all viewport tests.
        return new TokamakReadings(true, false, RADIUS, phase, TripCause.NONE,
                temperatureMk, 0.0, 0.90, 0.60, 0.020,
                phase == TokamakPhase.BURN ? 200.0 : 0.0, 20.0, 10.0, 0.100, 1.10, true,
                1.0, 1.0, 4.5, -4.0, 1.0, 0.5, true, 1.0, 1000, 1000, 0, 0, 0, 0, false);
    }

    /**
     * El brillo sigue al plasma: oscuro sin tokamak, tenue en la ruptura, pleno en la quema
     * caliente y oscuro de nuevo en el ramp-down.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void viewportGlowFollowsThePlasma(GameTestHelper helper) {
        // A small template with no tokamak: the viewport is driven only by readings passed to
        // observe().
        BlockPos pos = new BlockPos(6, 2, 6);
        helper.setBlock(pos, PlasmaHeatingRegistry.VIEWPORT.get());
        FusionViewportBlockEntity window = entity(helper, pos, FusionViewportBlockEntity.class);
        helper.assertTrue(window != null, "the viewport needs its block entity");
        helper.assertTrue(window.glow() == 0, "a new viewport is dark");

        TokamakReadings breakdown = plasma(TokamakPhase.BREAKDOWN, 40.0);
        window.observe(breakdown);
        // Breakdown at 40.0 is expected to give glow 4.
        helper.assertTrue(window.glow() == 4,
                "a dim glow at breakdown, got " + window.glow());

        TokamakReadings burning = plasma(TokamakPhase.BURN, 4500.0);
        window.observe(burning);
        BlockState lit = helper.getBlockState(pos);
        // The glow is read back from the block state's GLOW property, and the light emission must
        // match, showing the level is stored on the block.
        helper.assertTrue(lit.getValue(FusionViewportBlock.GLOW) == 15,
                "full glow while burning hot");
        helper.assertTrue(lit.getLightEmission() == 15,
                "the glow is the block's light");

        // Passing NONE, with no tokamak, must reset the glow to 0.
        window.observe(TokamakReadings.NONE);
        helper.assertTrue(window.glow() == 0, "dark again when the tokamak breaks");

        // En ramp-down la mirilla vuelve a oscuro aunque la temperatura siga alta.
        window.observe(plasma(TokamakPhase.RAMP_DOWN, 3000.0));
        helper.assertTrue(window.glow() == 0, "dark once the plasma is out");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void viewportGoesDarkWhenTheControllerFallsSilent(GameTestHelper helper) {
        BlockPos pos = new BlockPos(6, 2, 6);
        helper.setBlock(pos, PlasmaHeatingRegistry.VIEWPORT.get());
        FusionViewportBlockEntity window = entity(helper, pos, FusionViewportBlockEntity.class);
        helper.assertTrue(window != null, "the viewport needs its block entity");

        window.observe(plasma(TokamakPhase.HEATING, 2500.0));
        // Heating at 2500.0 must give more than the breakdown level of 4.
        helper.assertTrue(window.glow() > 4,
                "lit by a heating plasma");

        // Sin nuevas lecturas, la mirilla se apaga sola a los pocos segundos.
        helper.runAfterDelay(30, () -> {
            FusionViewportBlockEntity now = entity(helper, pos, FusionViewportBlockEntity.class);
            // At 30 ticks with no new readings the viewport must still glow; at 110 it must be
            // dark, so the fade happens between those two points.
            helper.assertTrue(now != null && now.glow() > 0, "still lit shortly after");
        });
        helper.runAfterDelay(110, () -> {
            FusionViewportBlockEntity now = entity(helper, pos, FusionViewportBlockEntity.class);
            helper.assertTrue(now != null && now.glow() == 0,
                    "dark after a few seconds without news, got "
                            + (now == null ? "nothing" : now.glow()));
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void viewportsCanBeDimmedInTheConfig(GameTestHelper helper) {
        BlockPos pos = new BlockPos(6, 2, 6);
        helper.setBlock(pos, PlasmaHeatingRegistry.VIEWPORT.get());
        FusionViewportBlockEntity window = entity(helper, pos, FusionViewportBlockEntity.class);
        helper.assertTrue(window != null, "the viewport needs its block entity");

        // The config flag is static and shared with other tests, so it is saved here and restored
        // in finally. The whole body runs in one call without waiting any ticks.
        boolean previous = PlasmaHeatingConfig.viewportLight;
        PlasmaHeatingConfig.viewportLight = false;
        try {
            window.observe(plasma(TokamakPhase.BURN, 4500.0));
            helper.assertTrue(window.glow() == 0,
                    "no light with plasmaHeating.viewportLight off");
        } finally {
            PlasmaHeatingConfig.viewportLight = previous;
        }
        helper.succeed();
    }
}
