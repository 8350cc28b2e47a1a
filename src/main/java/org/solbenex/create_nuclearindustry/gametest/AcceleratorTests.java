package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorSupply;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorMachineBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.BeamDumpBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.gui.AcceleratorControlPayload;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;
import org.solbenex.create_nuclearindustry.accelerator.physics.BeamModel;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;

/**
 * Game tests for the particle accelerator: that a connected line forms, that
 * the controller refuses what it must refuse, that attached machines feed it,
 * that beam appears and ends in a dump, and that a screen can actually reach it.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AcceleratorTests {

    private static final int CAVITIES = 8;

    /** Build a cavity chain, finish it with a dump, add the supply machines and the controller. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void aLinacFormsAlongItsBeamline(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        AcceleratorTestBuilder.machines(helper);
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");

        controller.attemptFormation(null);

        helper.assertTrue(controller.isFormed(),
                "the linac should form: " + controller.validationText().getString());
        var s = controller.getStructure().orElse(null);
        helper.assertTrue(s != null, "a formed linac has a structure");
        helper.assertTrue(s.copperCavities() == CAVITIES,
                "8 cavities, found " + s.copperCavities());
        // One quadrupole for every two cavities, so 8 cavities give 4.
        helper.assertTrue(s.injector.count(BeamElementRole.QUADRUPOLE) == CAVITIES / 2,
                "4 quadrupoles");
        helper.assertTrue(s.terminalRole() == BeamElementRole.DUMP, "it ends in the dump");
        helper.assertTrue(s.terminal().equals(helper.absolutePos(AcceleratorTestBuilder.DUMP)),
                "at the dump's place");

        for (AttachmentRole role : new AttachmentRole[] { AttachmentRole.KLYSTRON,
                AttachmentRole.MAGNET_POWER, AttachmentRole.VACUUM_PUMP }) {
            helper.assertTrue(s.attachments(role).size() == 1, "one " + role + " beside the line");
        }
        helper.succeed();
    }

    /**
     * A block turned across the line breaks it, and the line does not form.
     * The error names the misalignment.
     */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void aBlockTurnedAcrossTheBeamBreaksTheLine(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        // Turn the pipe at cell 5 across the beam.
        helper.setBlock(AcceleratorTestBuilder.cell(5),
                AcceleratorTestBuilder.along(AcceleratorRegistry.BEAM_PIPE.get(), Direction.Axis.X));
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");

        controller.attemptFormation(null);

        helper.assertFalse(controller.isFormed(), "a pipe turned across the beam stops it forming");
        helper.assertTrue(controller.getValidationKey().endsWith("error.misaligned"),
                "and says so: " + controller.getValidationKey());
        helper.succeed();
    }

    /** A line that leads into nothing never forms. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void aLineWithoutAnEndDoesNotForm(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        // Take the dump out: the line now runs off the end of the cavities.
        helper.setBlock(AcceleratorTestBuilder.DUMP, Blocks.AIR.defaultBlockState());
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");

        controller.attemptFormation(null);

        helper.assertFalse(controller.isFormed(), "a beamline must end in a dump or target");
        helper.assertTrue(controller.getValidationKey().endsWith("error.gap"),
                "the line is open: " + controller.getValidationKey());
        helper.succeed();
    }

    /** The source must sit in front of the controller. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void theSourceMustSitInFrontOfTheController(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        // Replace the source with a plain pipe.
        helper.setBlock(AcceleratorTestBuilder.SOURCE,
                AcceleratorTestBuilder.along(AcceleratorRegistry.BEAM_PIPE.get(), Direction.Axis.Z));
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");

        controller.attemptFormation(null);

        helper.assertTrue(controller.getValidationKey().endsWith("error.no_source"),
                "no source: " + controller.getValidationKey());
        helper.succeed();
    }

    /** A bending magnet turns the line. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void aBendingMagnetTurnsTheLine(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, 2, true);
        // The line turns east at a bending magnet on cell 8 and ends in a dump east of it.
        BlockPos bend = AcceleratorTestBuilder.cell(8);
        helper.setBlock(bend, AcceleratorRegistry.BENDING_MAGNET.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        // Cells 9 to 14 and the old dump are cleared so the straight line past the bend cannot
        // reach a terminal and be taken for the path.
        for (int z = 9; z < 15; z++) {
            helper.setBlock(AcceleratorTestBuilder.cell(z), Blocks.AIR.defaultBlockState());
        }
        helper.setBlock(AcceleratorTestBuilder.DUMP, Blocks.AIR.defaultBlockState());
        for (int x = 1; x <= 3; x++) {
            helper.setBlock(bend.east(x), AcceleratorTestBuilder.along(AcceleratorRegistry.BEAM_PIPE
                    .get(), Direction.Axis.X));
        }
        helper.setBlock(bend.east(4), AcceleratorRegistry.BEAM_DUMP.get().defaultBlockState());
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");

        controller.attemptFormation(null);

        helper.assertTrue(controller.isFormed(),
                "a bent line forms: " + controller.validationText().getString());
        // Only four nodes are expected (source, entry, bend and dump), so the pipes between them
        // are not counted as path nodes.
        helper.assertTrue(controller.injectorPath().size() == 4,
                "source, entry, bend and dump: " + controller.injectorPath());
        helper.assertTrue(controller.getStructure()
                .map(s -> s.terminal().equals(helper.absolutePos(bend.east(4)))).orElse(false),
                "and ends east of the bend");
        helper.succeed();
    }

    /** Breaking a block of a formed line unforms it. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void breakingTheLineUnformsIt(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");
        controller.attemptFormation(null);
        helper.assertTrue(controller.isFormed(), "formed first");

        // Destroy a block on the beamline itself, a few ticks after forming.
        helper.runAfterDelay(5L,
                () -> helper.destroyBlock(AcceleratorTestBuilder.cell(6)));
        helper.succeedWhen(() -> {
            // The break is scheduled at tick 5, so without this guard the check could pass or fail
            // on the earlier ticks before any block is destroyed.
            helper.assertTrue(helper.getTick() > 5L, "waiting for the break");
            helper.assertFalse(controller.isFormed(), "a broken line unforms the accelerator");
        });
    }

    /**
     * Proves the Ponder storyboard itself, not a hand-built copy of it: load the
     * schematic and form the controller in it, with its three machines attached.
     */
    @GameTest(template = "gametest/accelerator_linac_ponder")
    public static void theLinacPonderSchematicForms(GameTestHelper helper) {
        // This position is fixed by the schematic and has to move with it if the scene changes.
        AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.entity(helper,
                new BlockPos(0, 2, 2), AcceleratorControllerBlockEntity.class);
        helper.assertTrue(controller != null, "the scene's controller should be there");

        controller.attemptFormation(null);

        helper.assertTrue(controller.isFormed(),
                "the linac in the Ponder scene forms: " + controller.validationText().getString());
        var s = controller.getStructure().orElse(null);
        helper.assertTrue(s != null && s.attachments(AttachmentRole.KLYSTRON).size() == 1
                        && s.attachments(AttachmentRole.MAGNET_POWER).size() == 1
                        && s.attachments(AttachmentRole.VACUUM_PUMP).size() == 1,
                "with its three machines beside the line");
        helper.succeed();
    }

    /**
     * Beam appears, it reaches the dump, and the dump takes it. The start goes
     * through pump-down first, so the test waits for beam.
     */
    @GameTest(template = "gametest/empty_11x10x20", timeoutTicks = 300)
    public static void aReadyLinacSendsBeamIntoTheDump(GameTestHelper helper) {
        var controller = AcceleratorTestBuilder.startReady(helper, CAVITIES);
        helper.assertTrue(controller != null, "the controller should be there");
        helper.assertTrue(controller.phase() == BeamPhase.PUMP_DOWN,
                "the start is accepted: " + controller.tripCause());

        // The expected energy is computed through the same model with the full setpoint of 1.0, so
        // this checks the wiring to the model rather than a fixed number.
        double expected = BeamModel.linacEnergy(AcceleratorConfig.beam(), CAVITIES, 0, 1.0);
        // The start only goes to PUMP_DOWN, so beam is waited for by polling; the 300-tick timeout
        // bounds how long pump-down may take.
        helper.succeedWhen(() -> {
            BeamReadings r = controller.readings();
            helper.assertTrue(r.phase() == BeamPhase.BEAM_ON, "waiting for beam, at " + r.phase());
            helper.assertTrue(Math.abs(r.energy() - expected) < 1e-6,
                    "energy " + r.energy() + " should be " + expected);
            // Up to a tenth of the source current may be lost along the line and still pass.
            helper.assertTrue(r.current() > 0.9 * AcceleratorConfig.sourceCurrent,
                    "most of the current arrives: " + r.current());
            BeamDumpBlockEntity dump = AcceleratorTestBuilder.dump(helper);
            helper.assertTrue(dump != null && dump.incomingPower() > 0.0, "the dump takes the beam");
        });
    }

    /** Without hydrogen no beam is made, whatever else is powered. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void noHydrogenNoStart(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");
        controller.attemptFormation(null);
        // Every machine supply is given in full here, so the only thing missing is gas and the
        // refusal can only be about the ion source.
        controller.setSupplyOverride(AcceleratorTestBuilder.PLENTY);

        helper.assertTrue(controller.requestStart() == BeamTripCause.NO_ION_GAS,
                "an empty source refuses the start");
        helper.assertTrue(controller.phase() == BeamPhase.OFFLINE, "and it stays offline");
        helper.succeed();
    }

    /** Each machine the line needs, missing one at a time. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void noMachinesNoStart(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        // Gas alone is not a start: the line needs its power.
        AcceleratorTestBuilder.fillGas(helper, 1000);
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");
        controller.attemptFormation(null);

        // No pumps: it cannot reach vacuum.
        helper.assertTrue(controller.requestStart() == BeamTripCause.VACUUM_LOST,
                "without pumps it cannot reach beam vacuum");

        // No klystrons.
        controller.setSupplyOverride(new AcceleratorSupply(0, 1000, 10, 0, 1, 1, 1));
        helper.assertTrue(controller.requestStart() == BeamTripCause.NO_RF_POWER,
                "without klystrons the cavities have no power");

        // No supplies.
        controller.setSupplyOverride(new AcceleratorSupply(100, 0, 10, 1, 0, 1, 1));
        helper.assertTrue(controller.requestStart() == BeamTripCause.NO_MAGNET_POWER,
                "without supplies the magnets stay off");

        // A source that does not turn makes no beam.
        controller.setSupplyOverride(new AcceleratorSupply(100, 1000, 10, 1, 1, 1, 0));
        helper.assertTrue(controller.requestStart() == BeamTripCause.NO_SOURCE_POWER,
                "an ion source that does not turn makes no beam");
        helper.succeed();
    }

    /** Stopping a running beam brings the linac back offline, with the operator as the cause. */
    @GameTest(template = "gametest/empty_11x10x20", timeoutTicks = 400)
    public static void aStopDumpsTheBeamAndRampsDown(GameTestHelper helper) {
        var controller = AcceleratorTestBuilder.startReady(helper, CAVITIES);
        helper.assertTrue(controller != null, "the controller should be there");

        // A one-element array lets the tick lambda set the flag, since a lambda can only capture
        // effectively final locals.
        boolean[] stopped = { false };
        helper.onEachTick(() -> {
            // The stop is sent only once, on the first tick in BEAM_ON; sending it every tick
            // would keep stopping a machine that is already ramping down.
            if (!stopped[0] && controller.phase() == BeamPhase.BEAM_ON) {
                stopped[0] = true;
                controller.requestStop();
            }
        });

        // The check is polled every tick until it passes or the 400-tick timeout ends, so the
        // pump-down, beam-on and ramp-down all have to finish within that window.
        helper.succeedWhen(() -> {
            helper.assertTrue(stopped[0], "waiting for beam");
            helper.assertTrue(controller.phase() == BeamPhase.OFFLINE,
                    "back offline after the dump, at " + controller.phase());
            helper.assertTrue(controller.tripCause() == BeamTripCause.OPERATOR,
                    "stopped by the operator");
        });
    }

    /** A screen command reaches the controller and nowhere else. */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void theControlScreenIsChecked(GameTestHelper helper) {
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        var controller = AcceleratorTestBuilder.controller(helper);
        helper.assertTrue(controller != null, "the controller should be there");
        controller.attemptFormation(null);

        BlockPos pos = helper.absolutePos(AcceleratorTestBuilder.CONTROLLER);
        Player far = helper.makeMockPlayer(GameType.SURVIVAL);
        // Forty blocks along X is far beyond interaction reach, so this command must be refused.
        far.setPos(pos.getCenter().add(40, 0, 0));
        helper.assertFalse(AcceleratorControlPayload.apply(far,
                new AcceleratorControlPayload(pos, 2, 0.5)),
                "a player out of reach cannot change it");

        Player near = helper.makeMockPlayer(GameType.SURVIVAL);
        near.setPos(pos.getCenter().add(0, 0, -2));
        // Field 2 is the energy setpoint; 7.0 is out of range and is accepted, then clamped, not
        // refused.
        helper.assertTrue(AcceleratorControlPayload.apply(near,
                new AcceleratorControlPayload(pos, 2, 7.0)),
                "a player in reach can");
        helper.assertTrue(controller.readings().energySetpoint() == 1.0,
                "and the setpoint is clamped to 0..1");

        helper.assertTrue(AcceleratorControlPayload.apply(near,
                new AcceleratorControlPayload(pos, 3, 0.25)),
                "the current can be set");
        helper.assertTrue(controller.readings().currentSetpoint() == 0.25, "to 25%");

        // NaN is refused outright, not clamped, since a clamp on NaN would not give a number in
        // range.
        helper.assertFalse(AcceleratorControlPayload.apply(near,
                new AcceleratorControlPayload(pos, 2, Double.NaN)),
                "a broken value is refused");
        // The position three blocks up holds no controller, so a well-formed command aimed there
        // must fail.
        helper.assertFalse(AcceleratorControlPayload.apply(near,
                new AcceleratorControlPayload(pos.above(3), 0, 0.0)),
                "only an accelerator controller takes it");
        helper.succeed();
    }

    /** Readings of a linac with its RF on, as a machine observes them. */
    private static BeamReadings running() {
        BeamReadings n = BeamReadings.NONE;
        // Everything here is zero or neutral except the fields a machine needs to see an active
        // line; the magnet temperature is copied from NONE so it matches the idle default.
        return new BeamReadings(true, false, BeamPhase.RF_ON, BeamTripCause.NONE, 0, 0, 0, 0, 0,
                0, 0, -7.0, 1.0, 1.0, 1.0, 0, 0, 0, 1.0, 1.0, 0, 0,
                n.magnetTemperature(), true, 0, 10);
    }

    /**
     * Forge Energy is a feed: push it into a klystron's buffer, without a shaft,
     * and the machine has its full RF power. The buffer takes ten ticks of demand.
     */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void forgeEnergyDrivesAKlystronWithoutAShaft(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 2, 5);
        helper.setBlock(pos, AcceleratorRegistry.KLYSTRON.get().defaultBlockState());
        var klystron = AcceleratorTestBuilder.entity(helper, pos,
                AcceleratorMachineBlockEntity.class);
        helper.assertTrue(klystron != null, "the klystron should be there");
        // The machine only draws power while it sees a running line, so it is given RF_ON readings
        // by hand because no controller is built in this test.
        klystron.observe(running());
        BlockPos absolute = helper.absolutePos(pos);

        IEnergyStorage energy = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK, absolute,
                Direction.UP);
        helper.assertTrue(energy != null, "it takes Forge Energy");
        helper.assertTrue(energy.canReceive() && !energy.canExtract(), "in, never out");

        // The demand may be fractional, so it is rounded up: a demand of 12.3 becomes 13, and ten
        // ticks of it is 130 units.
        int demand = (int) Math.ceil(klystron.energyDemand());
        // Passing false makes this a real transfer, not a simulation, and the whole amount must be
        // accepted, which shows the buffer is at least ten ticks deep.
        helper.assertTrue(energy.receiveEnergy(demand * 10, false) == demand * 10,
                "the buffer holds ten ticks of it");
        // Two ticks give the machine time to draw from the buffer before drive is measured.
        helper.runAfterDelay(2, () -> {
            helper.assertTrue(klystron.drive() > 0.99, "full drive on energy alone: "
                    + klystron.drive());
            AcceleratorSupply.Builder supply = AcceleratorSupply.builder();
            klystron.contribute(supply);
            helper.assertTrue(Math.abs(supply.build().rfPower()
                    - AcceleratorConfig.klystronPower) < 1e-6, "its full RF power");
            // Stored energy below the amount pushed in shows the drive came from spending the
            // buffer.
            helper.assertTrue(energy.getEnergyStored() < demand * 10, "spending the energy");
            helper.succeed();
        });
    }

    /**
     * A machine with neither a shaft nor energy gives no drive, and switching
     * Forge Energy input off removes the port.
     */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void withoutEnergyOrShaftAMachineGivesNothing(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 2, 5);
        helper.setBlock(pos, AcceleratorRegistry.VACUUM_PUMP.get().defaultBlockState());
        var pump = AcceleratorTestBuilder.entity(helper, pos, AcceleratorMachineBlockEntity.class);
        helper.assertTrue(pump != null, "the pump should be there");
        pump.observe(running());
        helper.runAfterDelay(2, () -> {
            helper.assertTrue(pump.drive() == 0.0, "no shaft, no energy, no drive");
            // feInput is a static setting shared by every test in the run, so the old value is
            // kept here and put back in the finally block even if the assertion throws, or later
            // tests would see the port missing.
            boolean was = AcceleratorConfig.feInput;
            // The capability lookup below reads feInput at query time, so flipping the flag is
            // enough to make the port disappear without rebuilding the block.
            try {
                AcceleratorConfig.feInput = false;
                helper.assertTrue(helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                                helper.absolutePos(pos), Direction.UP) == null,
                        "with Forge Energy switched off there is no energy port");
            } finally {
                AcceleratorConfig.feInput = was;
            }
            helper.succeed();
        });
    }

    /**
     * A dump fed with beam radiates more than its activation alone, the
     * radiation handler reaches a point three blocks away, and once the beam
     * stops the activation keeps radiating.
     */
    @GameTest(template = "gametest/empty_11x10x20", timeoutTicks = 200)
    public static void theDumpIrradiatesWhileTheBeamRunsAndStaysActive(GameTestHelper helper) {
        helper.setBlock(AcceleratorTestBuilder.DUMP, AcceleratorRegistry.BEAM_DUMP.get().defaultBlockState());
        BeamDumpBlockEntity dump = AcceleratorTestBuilder.dump(helper);
        helper.assertTrue(dump != null, "the dump should be there");
        // An already-used dump: real activation, so the rest can only come from
        // the beam and not from a dump that has never been hit.
        dump.setActivity(4.0);

        // Feed it beam for the first 40 ticks.
        helper.onEachTick(() -> {
            // Beam is fed only while the tick is below 40; after that the dump gets nothing more
            // and only its activation is left.
            if (helper.getTick() < 40) {
                dump.receiveBeam(25.0, 180.0, 4.5);
            }
        });

        helper.runAfterDelay(20, () -> {
            double strength = dump.radiationStrength();
            // The 12.0 threshold is three times the starting activity of 4.0, so passing it means
            // the beam adds a prompt dose on top.
            helper.assertTrue(strength > 12.0, "prompt dose on top of the activation while beam runs: "
                    + strength);
            // Stand outside the block's own collision box, three blocks away.
            Vec3 body = helper.absolutePos(AcceleratorTestBuilder.DUMP)
                    .getCenter().add(0, 0, -3);
            // A null as the last argument still has to give a positive exposure at three blocks,
            // so the dose must get past the dump's own block and the open space.
            helper.assertTrue(RadiationHandler.pointExposure(helper.getLevel(), dump.radiationOrigin(),
                    strength, body, null) > 0.0, "a body three blocks away is exposed");
        });
        // The beam has stopped after 40 ticks of feed: only the activation remains,
        // and it does not switch off.
        helper.runAfterDelay(80, () -> {
            double strength = dump.radiationStrength();
            // Below 5.0 means the prompt part has gone, while above zero means the activation is
            // still there after the beam.
            helper.assertTrue(strength > 0.0 && strength < 5.0,
                    "after the beam only the activation radiates: " + strength);
            helper.succeed();
        });
    }
}
