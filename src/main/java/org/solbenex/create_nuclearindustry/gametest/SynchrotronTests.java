package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorCryoFeedBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AcceleratorStructure;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;
import org.solbenex.create_nuclearindustry.accelerator.physics.PenningTrapModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;

/**
 * Game tests for the synchrotron:
 *
 * <ul>
 * <li>the ring and the two septa that let a beam in and out of it, and a ring with
 *     a second extraction, which must not form;</li>
 * <li>the acceleration cycle, watched from the fill and ramp to the beam arriving
 *     at the target station;</li>
 * <li>the superconducting dipoles, which will not run without liquid helium, and the
 *     cryogenic feed that supplies it;</li>
 * <li>the threshold that decides whether the target station makes antiprotons: below
 *     it the beam only activates the station, above it antiprotons are made and
 *     handed to the Penning trap beside it.</li>
 * </ul>
 *
 * In the threshold tests the beam is fed straight into the target station, so they
 * test what the station does with the beam it is given.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SynchrotronTests {

    /** Where a cryogenic feed sits beside the ring in the test hall. */
    private static final BlockPos CRYO = AcceleratorTestBuilder.RING_CENTER.north(7);

    /** Conventional dipoles in the superconducting test ring. */
    private static final int SC_RING_DIPOLES = 20;

    /** Superconducting dipoles in that ring. */
    private static final int SC_DIPOLES = 2;

    // ------------------------------------------------------------------
    // The ring forms
    // ------------------------------------------------------------------

    /**
     * A round ring with its two septa placed correctly forms: its radius, its centre,
     * its injection, its extraction and the target station at the end of the
     * extraction line are all checked.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aRingFormsBetweenItsSepta(GameTestHelper helper) {
        AcceleratorTestBuilder.ring(helper, 24, 0);
        AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.ringController(helper);
        helper.assertTrue(controller != null, "the controller should be there");

        // Formation is attempted at once and checked on the same tick, so the ring built above
        // must already be complete when this runs.
        controller.attemptFormation(null);

        helper.assertTrue(controller.isFormed(),
            "the synchrotron should form: " + controller.validationText().getString());
        AcceleratorStructure s = controller.getStructure().orElse(null);
        helper.assertTrue(s != null && s.ring != null, "with a ring");
        // A ring built for 24 dipoles is expected to come out at radius 6 round RING_CENTER. The
        // positions are compared after helper.absolutePos, since the structure stores world
        // coordinates.
        helper.assertTrue(s.ring.radius() == 6,
            "of radius 6, found " + s.ring.radius());
        helper.assertTrue(s.ring.center().equals(helper.absolutePos(AcceleratorTestBuilder.RING_CENTER)),
            "round its centre");
        helper.assertTrue(s.ring.count(BeamElementRole.DIPOLE) == 24,
            "24 dipoles, found " + s.ring.count(BeamElementRole.DIPOLE));
        helper.assertTrue(s.ring.injection().equals(helper.absolutePos(AcceleratorTestBuilder.INJECTION)),
            "fed by the injection septum");
        helper.assertTrue(s.ring.extraction().equals(helper.absolutePos(AcceleratorTestBuilder.EXTRACTION)),
            "left by the extraction septum");
        helper.assertTrue(s.terminalRole() == BeamElementRole.TARGET,
            "the extraction line ends in the target station: " + s.terminalRole());
        helper.assertTrue(s.terminal().equals(helper.absolutePos(AcceleratorTestBuilder.TARGET)),
            "at its place");
        helper.succeed();
    }

    /**
     * A ring with two extraction septa does not form, and its validation key says why.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aRingWithTwoExtractionsDoesNotForm(GameTestHelper helper) {
        AcceleratorTestBuilder.ring(helper, 24, 0);

        // A second extraction septum on the south side of the ring.
        BlockPos second = AcceleratorTestBuilder.RING_CENTER.south(6);
        // It faces SOUTH, away from the centre, like an extraction. Formation should then fail
        // with the two-extractions key rather than some other error.
        helper.setBlock(second, AcceleratorRegistry.EXTRACTION_SEPTUM.get()
            .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));

        AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.ringController(helper);
        helper.assertTrue(controller != null, "the controller should be there");

        controller.attemptFormation(null);

        helper.assertFalse(controller.isFormed(), "a ring has one way out");
        // Only the end of the key is matched, so the test holds whatever namespace or prefix sits
        // in front of the error name.
        helper.assertTrue(controller.getValidationKey().endsWith("error.two_extractions"),
            "and says so: " + controller.getValidationKey());
        helper.succeed();
    }

    // ------------------------------------------------------------------
    // Acceleration, watched on the target
    // ------------------------------------------------------------------

    /**
     * The whole cycle of a 24-dipole copper ring: it fills, ramps, reaches its top
     * energy and puts its beam on the target station, which stays below the
     * antiproton threshold.
     */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 500)
    public static void aRingFillsRampsAndExtractsIntoTheTarget(GameTestHelper helper) {
        AcceleratorControllerBlockEntity controller =
            AcceleratorTestBuilder.ringReady(helper, 24, 0);
        helper.assertTrue(controller != null && controller.isFormed(), "the ring should form");

        BeamTripCause start = controller.requestStart();
        helper.assertTrue(start == BeamTripCause.NONE, "the start is accepted: " + start);

        // The phases are remembered as they pass, since they are over by the time the
        // beam is on.
        boolean[] injected = {false};
        boolean[] ramped = {false};
        helper.onEachTick(() -> {
            // The flags are OR-ed in, never cleared, so one tick in INJECTION or RAMP is enough;
            // by the time BEAM_ON is seen both phases are already over and could not be read then.
            injected[0] |= controller.phase() == BeamPhase.INJECTION;
            ramped[0] |= controller.phase() == BeamPhase.RAMP;
        });

        helper.succeedWhen(() -> {
            BeamReadings r = controller.readings();
            helper.assertTrue(r.phase() == BeamPhase.BEAM_ON,
                "waiting for beam, at " + r.phase() + " (" + r.tripCause() + ")");

            // Filled, ramped, and at its top energy.
            helper.assertTrue(injected[0] && ramped[0], "the ring filled and ramped first");
            // The energy must exceed 1000 and sit within 1.0 of maxEnergy, so a beam still
            // climbing, or one held at a lower plateau, does not pass even though its phase is
            // BEAM_ON.
            helper.assertTrue(r.energy() > 1000.0 && Math.abs(r.energy() - r.maxEnergy()) < 1.0,
                "at its top energy of about 1.9 GeV: " + r.energy() + " of " + r.maxEnergy());

            // ...and the extracted beam arrives at the target station.
            TargetStationBlockEntity target = AcceleratorTestBuilder.target(helper);
            helper.assertTrue(target != null && target.incomingPower() > 0.0,
                "the target station takes the extracted beam");
            helper.assertFalse(target.aboveThreshold(),
                "a 2 GeV beam is below the antiproton threshold");
            helper.assertTrue(target.productionPerMinute() == 0.0,
                "so it makes no antiprotons");
        });
    }

    // ------------------------------------------------------------------
    // The superconducting ring needs helium
    // ------------------------------------------------------------------

    /**
     * A ring with superconducting dipoles and no liquid helium refuses the start with
     * warm magnets and stays offline.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void superconductingDipolesWithoutHeliumRefuseTheStart(GameTestHelper helper) {
        AcceleratorControllerBlockEntity controller =
            AcceleratorTestBuilder.ringReady(helper, SC_RING_DIPOLES, SC_DIPOLES);
        helper.assertTrue(controller != null && controller.isFormed(), "the ring should form");

        AcceleratorStructure s = controller.getStructure().orElse(null);
        helper.assertTrue(s != null && s.ring != null
            && s.ring.count(BeamElementRole.SC_DIPOLE) == SC_DIPOLES,
            "with two superconducting dipoles");

        // With no helium in the tank, the start is refused and returns MAGNETS_WARM. The phase
        // stays OFFLINE, so nothing runs for a later tick.
        BeamTripCause start = controller.requestStart();
        helper.assertTrue(start == BeamTripCause.MAGNETS_WARM,
            "warm superconducting magnets cannot start: " + start);
        helper.assertTrue(controller.phase() == BeamPhase.OFFLINE, "it stays offline");
        helper.succeed();
    }

    /**
     * A superconducting ring started on a little helium goes through the cool-down and
     * trips with warm magnets once the helium is gone, winding down afterwards.
     */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 400)
    public static void superconductingDipolesTripWhenTheHeliumRunsOut(GameTestHelper helper) {
        // A cryogenic feed beside the ring.
        helper.setBlock(CRYO, AcceleratorRegistry.CRYO_FEED.get()
            .defaultBlockState().setValue(BlockStateProperties.FACING, Direction.SOUTH));

        AcceleratorControllerBlockEntity controller =
            AcceleratorTestBuilder.ringReady(helper, SC_RING_DIPOLES, SC_DIPOLES);
        helper.assertTrue(controller != null && controller.isFormed(), "the ring should form");

        // Only a little helium, so that it runs out during the test.
        controller.liquidHeliumTank().fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 2),
            IFluidHandler.FluidAction.EXECUTE);

        BeamTripCause start = controller.requestStart();
        helper.assertTrue(start == BeamTripCause.NONE, "with some helium the start is accepted: " + start);

        // The cool-down is remembered as it passes.
        boolean[] cooled = {false};
        // The cool-down passes before the trip, so it is latched here; succeedWhen only sees the
        // phase at the moment it polls.
        helper.onEachTick(() -> cooled[0] |= controller.phase() == BeamPhase.COOL_DOWN);

        helper.succeedWhen(() -> {
            helper.assertTrue(cooled[0], "it went through the cool-down");
            helper.assertTrue(controller.tripCause() == BeamTripCause.MAGNETS_WARM,
                "and tripped once the helium was gone, at " + controller.phase()
                    + " (" + controller.tripCause() + ")");
            // Either phase is accepted because the tick on which the assertion passes may fall
            // during the ramp-down or after it has finished.
            helper.assertTrue(controller.phase() == BeamPhase.OFFLINE
                    || controller.phase() == BeamPhase.RAMP_DOWN,
                "winding down: " + controller.phase());
        });
    }

    // ------------------------------------------------------------------
    // The cryogenic feed
    // ------------------------------------------------------------------

    /**
     * A feed placed beside the ring is recorded as one of its CRYO attachments, and
     * liquid helium piped into it goes straight into the controller's tank.
     */
    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 100)
    public static void aCryoFeedBesideTheRingFillsTheController(GameTestHelper helper) {
        helper.setBlock(CRYO, AcceleratorRegistry.CRYO_FEED.get()
            .defaultBlockState().setValue(BlockStateProperties.FACING, Direction.SOUTH));

        AcceleratorControllerBlockEntity controller =
            AcceleratorTestBuilder.ringReady(helper, SC_RING_DIPOLES, SC_DIPOLES);
        helper.assertTrue(controller != null && controller.isFormed(), "the ring should form");

        // Recorded under the CRYO attachment role.
        AcceleratorStructure s = controller.getStructure().orElse(null);
        helper.assertTrue(s != null
            && s.attachments(AttachmentRole.CRYO).contains(helper.absolutePos(CRYO)),
            "the feed is one of the ring's machines");

        AcceleratorCryoFeedBlockEntity feed = AcceleratorTestBuilder.entity(helper, CRYO, AcceleratorCryoFeedBlockEntity.class);
        helper.assertTrue(feed != null, "the feed should be there");

        // Let the controller gather its attachments before the feed is piped into.
        controller.attachments();

        // A pipe against the feed's north face.
        IFluidHandler pipe = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
            helper.absolutePos(CRYO), Direction.NORTH);
        helper.assertTrue(pipe != null, "pipes reach the feed");

        // Hydrogen must be refused outright, with 0 filled; it is offered first so that nothing is
        // in the tank that the later exact-1000 check would count.
        helper.assertTrue(pipe.fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 500),
                IFluidHandler.FluidAction.EXECUTE) == 0,
            "it only takes liquid helium");
        int filled = pipe.fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 1000),
            IFluidHandler.FluidAction.EXECUTE);
        // The full 1000 must be accepted in one call, so the feed passes the fill on without
        // capping it below that amount.
        helper.assertTrue(filled == 1000, "the helium goes in: " + filled);
        helper.assertTrue(controller.liquidHeliumTank().getFluidAmount() == 1000,
            "straight into the controller's tank");

        // With helium in the tank the superconducting ring may start.
        helper.assertTrue(controller.requestStart() == BeamTripCause.NONE,
            "and the cold magnets may start");
        helper.succeed();
    }

    // ------------------------------------------------------------------
    // The threshold decides whether the target makes antiprotons
    // ------------------------------------------------------------------

    /** The target station, with a small Penning trap on its east side and the trap's
     *  power source east of that. */
    private static final BlockPos STATION = new BlockPos(5, 2, 6);
    /**
     * COLLECTED and FEED are derived from STATION, so moving the station moves the trap and
     * generator with it and keeps the three adjacent.
     */
    private static final BlockPos COLLECTED = STATION.east();
    private static final BlockPos FEED = COLLECTED.east();

    /**
     * Places the target station, the Penning trap beside it, both facing west, and a
     * creative generator to power the trap.
     */
    private static void station(GameTestHelper helper) {
        // The station and trap both face WEST with the trap to the east, the layout the collector
        // expects when it hands antiprotons to the trap beside it.
        helper.setBlock(STATION, AcceleratorRegistry.TARGET_STATION.get()
            .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.WEST));
        helper.setBlock(COLLECTED, AntimatterRegistry.SMALL_PENNING_TRAP.get()
            .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.WEST));

        // Power for the trap.
        helper.setBlock(FEED, EnergyRegistry.CREATIVE_RF_GENERATOR.get());
    }

    /** Beam power fed into the target station, in kW. */
    private static final double POWER_KW = 6800.0;

    /**
     * Above the threshold the station makes antiprotons and the collector hands them to
     * the trap beside it, which holds them stably. The beam is only fed while the trap
     * is powered.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aboveTheThresholdTheTargetFillsTheTrapBesideIt(GameTestHelper helper) {
        station(helper);

        // Four times the threshold energy.
        double energyGev = AcceleratorConfig.antimatter().thresholdGev() * 4.0;
        double energyMev = energyGev * 1000.0;

        helper.onEachTick(() -> {
            TargetStationBlockEntity target = AcceleratorTestBuilder.entity(helper, STATION, TargetStationBlockEntity.class);
            PenningTrapBlockEntity trap = AcceleratorTestBuilder.entity(helper, COLLECTED, PenningTrapBlockEntity.class);
            // Beam is fed only once the trap reports power, so antiprotons made before the
            // generator has charged it never reach an unpowered trap; the station and trap are
            // looked up afresh each tick because either may not be loaded yet.
            if (target != null && trap != null && trap.powered()) {
                // Current in amperes is beam power divided by beam energy: power in watts over
                // energy in MeV, read as volts per unit charge. At 6800 kW and 100 GeV (100000
                // MeV) that is 6800000 / 100000 = 68, so the station always sees exactly POWER_KW
                // whatever the energy.
                double current = POWER_KW * 1000.0 / energyMev;
                target.receiveBeam(energyMev, current, POWER_KW);
            }
        });

        helper.succeedWhen(() -> {
            TargetStationBlockEntity target = AcceleratorTestBuilder.entity(helper, STATION, TargetStationBlockEntity.class);
            PenningTrapBlockEntity trap = AcceleratorTestBuilder.entity(helper, COLLECTED, PenningTrapBlockEntity.class);
            helper.assertTrue(target != null && trap != null, "the station and the trap should be there");

            helper.assertTrue(target.aboveThreshold(), "a 100 GeV beam is above the threshold");
            helper.assertTrue(target.productionPerMinute() > 1.0,
                "making antiprotons: " + target.productionPerMinute() + " ng/min");

            // ...which the collector hands on to the trap.
            helper.assertTrue(trap.stored() > 0.1,
                "which the collector hands to the trap: " + trap.stored() + " ng");
            helper.assertTrue(trap.state() == TrapState.STABLE,
                "and the trap holds them: " + trap.state());

            // Empty the trap once it has been checked.
            trap.setStored(0.0);
        });
    }

    /**
     * Below the threshold the same beam arrives and only activates the station: no
     * antiprotons are made and the trap stays empty.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void belowTheThresholdTheTargetMakesNoAntiprotons(GameTestHelper helper) {
        station(helper);

        // Half the threshold energy.
        double energyGev = AcceleratorConfig.antimatter().thresholdGev() * 0.5;
        double energyMev = energyGev * 1000.0;

        // The same beam power as above; only the energy differs.
        helper.onEachTick(() -> {
            TargetStationBlockEntity target = AcceleratorTestBuilder.entity(helper, STATION, TargetStationBlockEntity.class);
            if (target != null) {
                // Same arithmetic as the above-threshold test: at half the threshold the energy is
                // lower, so the current rises to keep the power at POWER_KW, leaving energy as the
                // only thing that differs between the two tests.
                double current = POWER_KW * 1000.0 / energyMev;
                target.receiveBeam(energyMev, current, POWER_KW);
            }
        });

        // Checked after 60 ticks of beam.
        helper.runAfterDelay(60L, () -> {
            TargetStationBlockEntity target = AcceleratorTestBuilder.entity(helper, STATION, TargetStationBlockEntity.class);
            PenningTrapBlockEntity trap = AcceleratorTestBuilder.entity(helper, COLLECTED, PenningTrapBlockEntity.class);
            helper.assertTrue(target != null && trap != null, "the station and the trap should be there");

            helper.assertTrue(target.incomingPower() > 0.0, "the station takes the beam");
            helper.assertFalse(target.aboveThreshold(), "a 12.5 GeV beam is below the threshold");
            helper.assertTrue(target.productionPerMinute() == 0.0
                && target.stored() == 0.0, "it makes no antiprotons");
            // PenningTrapModel.loaded decides what counts as a loaded trap, so this does not
            // depend on the stored amount being exactly zero.
            helper.assertFalse(PenningTrapModel.loaded(trap.stored()), "and the trap stays empty: " + trap.stored());

            // The beam only activates the station.
            helper.assertTrue(target.activity() > 0.0, "it is only activated, like a beam dump");
            helper.succeed();
        });
    }

    // ------------------------------------------------------------------
    // The Ponder scene
    // ------------------------------------------------------------------

    /**
     * The synchrotron Ponder schematic forms: a radius-6 ring ending in its target
     * station, with a cryogenic feed and a beam interlock attached.
     */
    @GameTest(template = "gametest/accelerator_synchrotron_ponder", timeoutTicks = 60)
    public static void theSynchrotronPonderSchematicForms(GameTestHelper helper) {
        AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.entity(helper, new BlockPos(0, 2, 8), AcceleratorControllerBlockEntity.class);
        helper.assertTrue(controller != null, "the scene's controller should be there");

        // The controller position is fixed by the schematic; if the schematic changes, this
        // position must change with it.
        controller.attemptFormation(null);

        helper.assertTrue(controller.isFormed(),
            "the synchrotron in the Ponder scene forms: " + controller.validationText().getString());
        AcceleratorStructure s = controller.getStructure().orElse(null);
        helper.assertTrue(s != null && s.ring != null
            && s.ring.radius() == 6, "round a radius-6 ring");
        helper.assertTrue(s.terminalRole() == BeamElementRole.TARGET,
            "ending in its target station");
        // Only presence is checked, not how many, so the scene may hold several feeds or
        // interlocks.
        helper.assertTrue(!s.attachments(AttachmentRole.CRYO).isEmpty(),
            "with its cryogenic feed");
        helper.assertTrue(!s.attachments(AttachmentRole.INTERLOCK).isEmpty(),
            "and its beam interlock");
        helper.succeed();
    }

}
