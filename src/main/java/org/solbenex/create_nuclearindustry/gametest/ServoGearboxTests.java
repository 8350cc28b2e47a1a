/*
 * Game tests that check the servo gearbox moving Create actuators to the position its signal asks
 * for. Most tests build a line along X with `rig` or by hand: a creative motor, the servo, then a
 * mechanical piston, and in one test a rope pulley. Each test then sets the servo's stroke and
 * mode with `configure` and feeds it a signal from a redstone block, a comparator reading a
 * composter, or a control desk dial. `assertSettled` then checks the piston's offset, that it has
 * stopped, that the stone load moved with it, and the servo's status. Blocks from the Create
 * namespace are found by id through `create`, and their state properties are set from strings
 * through `with` and `set`.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.KeyedScrollOptionBehaviour;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.OutputMode;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlock;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoMode;

/**
 * The servo gearbox driving physical actuators.
 *
 * The usual rig is a line along X: a creative motor, the servo, and an
 * upward-facing mechanical piston with 4 extension poles below it and a stone
 * on top as its load.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ServoGearboxTests {

    /**
     * Speed every motor starts at; two tests change it afterwards, to 48 and 256, to check that
     * the piston still stops on a whole block.
     */
    private static final int RPM = 128;
    /**
     * Number of extension poles placed under each piston, so 4 blocks is the most a piston can
     * travel. `aLongerStrokeStopsAtThePoles` relies on this value.
     */
    private static final int POLES = 4;
    /**
     * Height of the usual rig: poles fill y 1 to 4, the piston sits at 5 and the stone starts at
     * 6, reaching 10 at full stroke, inside the 16-block-tall template.
     */
    private static final int Y = 5;

    /**
     * The train on its own line: (2, Y, z) motor, (3, Y, z) servo, (4, Y, z)
     * piston, and the load on top of the piston.
     */
    private record Rig(BlockPos motor, BlockPos servo, BlockPos piston, BlockPos load) {
    }

    /**
     * Builds a line at the given z: the piston is placed at x 4, the servo at x 3 turned to the X
     * axis, and the motor at x 2 facing east into the servo. The load is reported as the block
     * above the piston, which is where `piston` puts the stone.
     */
    private static Rig rig(GameTestHelper helper, int z, boolean sticky) {
        BlockPos motor = new BlockPos(2, Y, z);
        BlockPos servo = new BlockPos(3, Y, z);
        BlockPos piston = new BlockPos(4, Y, z);
        piston(helper, piston, sticky);

        helper.setBlock(servo, ControlRoom2Registry.SERVO_GEARBOX.get().defaultBlockState().setValue(ServoGearboxBlock.AXIS, Direction.Axis.X));
        motor(helper, motor, Direction.EAST);
        return new Rig(motor, servo, piston, piston.above());
    }

    /** An upward piston with its poles below it and a stone on top as the load. */
    private static void piston(GameTestHelper helper, BlockPos pos, boolean sticky) {
        // Fills the POLES blocks directly under the piston, from y-4 up to y-1 when POLES is 4.
        for (int y = pos.getY() - POLES; y < pos.getY(); y++) {
            helper.setBlock(new BlockPos(pos.getX(), y, pos.getZ()),
                    with(create("piston_extension_pole").defaultBlockState(), "facing", "up"));
        }
        // The sticky piston is used where a test needs the load pulled back in; a plain piston
        // leaves it behind when it retracts.
        BlockState piston = create(sticky ? "sticky_mechanical_piston" : "mechanical_piston").defaultBlockState();
        helper.setBlock(pos, with(with(piston, "facing", "up"), "axis_along_first", "true"));
        helper.setBlock(pos.above(), Blocks.STONE);
    }

    private static void motor(GameTestHelper helper, BlockPos pos, Direction toTheServo) {
        // The cast below depends on this block placing a CreativeMotorBlockEntity, which is read
        // straight back at the same position.
        helper.setBlock(pos, create("creative_motor").defaultBlockState().setValue(BlockStateProperties.FACING, toTheServo));
        CreativeMotorBlockEntity motor = (CreativeMotorBlockEntity) helper.getBlockEntity(pos);
        motor.generatedSpeed.setValue(RPM);
    }

    /**
     * A comparator reading a composter of the given level, feeding that level
     * into the servo as an analogue signal.
     */
    private static void analogSignal(GameTestHelper helper, BlockPos servo, int level) {
        // The comparator sits north of the servo with the composter one further north. With FACING
        // set to NORTH it takes its input from the composter and outputs south into the servo.
        BlockPos comparator = servo.north();
        // Comparators need a solid block under them, so stone is placed beneath the comparator
        // first.
        helper.setBlock(comparator.below(), Blocks.STONE);
        helper.setBlock(comparator.north().below(), Blocks.STONE);
        helper.setBlock(comparator, Blocks.COMPARATOR.defaultBlockState().setValue(ComparatorBlock.FACING, Direction.NORTH));
        // The comparator passes the composter's level on unchanged. For example, level 8 gives the
        // servo a signal of 8.
        setComposter(helper, servo, level);
    }

    private static void setComposter(GameTestHelper helper, BlockPos servo, int level) {
        // Replaces only the composter, so a test can change the signal during a sequence without
        // rebuilding the comparator. The level must be within the composter's 0 to 8 range, or
        // setValue throws.
        helper.setBlock(servo.north().north(), Blocks.COMPOSTER.defaultBlockState().setValue(ComposterBlock.LEVEL, level));
    }

    /**
     * Casts without checking, so the servo block must already be at `pos`; if the block is missing
     * this yields null rather than an error.
     */
    private static ServoGearboxBlockEntity servo(GameTestHelper helper, BlockPos pos) {
        return (ServoGearboxBlockEntity) helper.getBlockEntity(pos);
    }

    private static LinearActuatorBlockEntity actuator(GameTestHelper helper, BlockPos pos) {
        return (LinearActuatorBlockEntity) helper.getBlockEntity(pos);
    }

    /**
     * Succeeds only when every check passes. Inside `succeedWhen` or `thenWaitUntil` a failed
     * check is retried on later ticks until the timeout. The null check comes first so the later
     * reads never dereference a missing entity.
     */
    private static void assertSettled(GameTestHelper helper, Rig rig, int offset) {
        ServoGearboxBlockEntity servo = servo(helper, rig.servo());
        LinearActuatorBlockEntity piston = actuator(helper, rig.piston());
        helper.assertTrue(servo != null && piston != null, "the servo and the piston are there");
        // The piston may stop slightly off the whole block, so anything within 0.05 of the
        // expected block counts.
        helper.assertTrue(Math.abs(piston.offset - offset) < 0.05f,
                "the piston stands at " + offset + ", got " + piston.offset
                        + " (servo " + servo.status() + ", target " + servo.target() + ")");
        helper.assertTrue(!piston.running, "the piston set its blocks down");
        helper.assertTrue(servo.output() == 0, "the servo's output is still");
        // The stone on top moved along with the piston: the proof of the lift.
        helper.assertBlockPresent(Blocks.STONE, rig.load().above(offset));
        helper.assertTrue(servo.status() == ServoGearboxBlockEntity.Status.HOLDING,
                "the servo holds, got " + servo.status());
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aFullSignalRunsTheWholeStroke(GameTestHelper helper) {
        // A redstone block beside the servo gives the full signal of 15, so EXTEND_WITH_SIGNAL is
        // expected to run the whole 4-block stroke.
        Rig rig = rig(helper, 6, false);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);

        helper.setBlock(rig.servo().south(), Blocks.REDSTONE_BLOCK);

        helper.succeedWhen(() -> assertSettled(helper, rig, 4));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void anAnalogSignalSetsAShareOfTheStroke(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);

        // Composter level 8 of 15 on a stroke of 4 is expected to settle at 2 blocks.
        analogSignal(helper, rig.servo(), 8);
        helper.succeedWhen(() -> {
            helper.assertTrue(servo(helper, rig.servo()).signal() == 8,
                    "the comparator gives 8, got " + servo(helper, rig.servo()).signal());
            assertSettled(helper, rig, 2);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 500)
    public static void aWeakerSignalPullsItBack(GameTestHelper helper) {
        // A sticky piston, so that it pulls its load back in.
        Rig rig = rig(helper, 6, true);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);

        analogSignal(helper, rig.servo(), 8);
        // Each stage waits until the piston settles before the composter changes. The tests expect
        // 8, 4 and 0 on a stroke of 4 to give offsets of 2, 1 and 0.
        helper.startSequence()
                // Half the signal: half the stroke.
                .thenWaitUntil(() -> assertSettled(helper, rig, 2))
                // The signal goes down: the piston walks back.
                .thenExecute(() -> setComposter(helper, rig.servo(), 4))
                .thenWaitUntil(() -> assertSettled(helper, rig, 1))
                // And down to the minimum: all the way in.
                .thenExecute(() -> setComposter(helper, rig.servo(), 0))
                .thenWaitUntil(() -> assertSettled(helper, rig, 0))
                .thenSucceed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void retractingWithTheSignalRunsOutWithoutOne(GameTestHelper helper) {
        // No signal at all, so the piston runs out the whole stroke.
        Rig rig = rig(helper, 6, false);
        // With RETRACT_WITH_SIGNAL and nothing powering the servo, the piston is expected to stand
        // at the full stroke of 3.
        servo(helper, rig.servo()).configure(3, ServoMode.RETRACT_WITH_SIGNAL);

        helper.succeedWhen(() -> assertSettled(helper, rig, 3));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void theStrokeCutsTheTravelShort(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        // Only 2 out of the 4 blocks the poles allow.
        servo(helper, rig.servo()).configure(2, ServoMode.EXTEND_WITH_SIGNAL);
        // Full signal, but the stroke of 2 caps the travel below the 4 blocks the poles allow.
        helper.setBlock(rig.servo().south(), Blocks.REDSTONE_BLOCK);

        helper.succeedWhen(() -> assertSettled(helper, rig, 2));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aLongerStrokeStopsAtThePoles(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        // Much further than the 4 blocks the piston can reach.
        servo(helper, rig.servo()).configure(10, ServoMode.EXTEND_WITH_SIGNAL);
        helper.setBlock(rig.servo().south(), Blocks.REDSTONE_BLOCK);

        helper.succeedWhen(() -> {
            // Asks for 10 blocks but only 4 poles exist, so the piston is expected at 4 and the
            // servo's range() at 4.
            assertSettled(helper, rig, 4);
            helper.assertTrue(servo(helper, rig.servo()).range() == 4, "the servo sees the piston reach 4");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aComparatorReadsWhereItStands(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);
        analogSignal(helper, rig.servo(), 8);

        helper.succeedWhen(() -> {
            assertSettled(helper, rig, 2);
            // getAnalogOutputSignal takes a position in the level, so the test-relative servo
            // position is converted to absolute first.
            BlockPos abs = helper.absolutePos(rig.servo());
            int read = helper.getBlockState(rig.servo()).getAnalogOutputSignal(helper.getLevel(), abs);
            // At 2 of 4 blocks the servo is expected to report 8 to a comparator, the same level
            // that drove it there.
            helper.assertTrue(read == 8, "a comparator reads 8, got " + read);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void twoPistonsOnOneShaftMoveTogether(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        // A second piston on the same shaft, next to the first.
        BlockPos second = rig.piston().east();
        // The first piston's shaft runs along X, so the second piston at x 5 sits on the same
        // driven line.
        piston(helper, second, false);

        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);
        analogSignal(helper, rig.servo(), 8);

        helper.succeedWhen(() -> {
            assertSettled(helper, rig, 2);
            // actuators() is expected to count both pistons turned by this one servo.
            helper.assertTrue(servo(helper, rig.servo()).actuators() == 2, "the servo turns both pistons");
            // And the second one followed the first and carried its stone.
            LinearActuatorBlockEntity other = actuator(helper, second);
            helper.assertTrue(Math.abs(other.offset - 2) < 0.05f, "the second piston follows, at " + other.offset);
            // The second piston's stone started at second.above(1), so a rise of 2 puts it at
            // second.above(3).
            helper.assertBlockPresent(Blocks.STONE, second.above(3));
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void throughAReversingGearshiftItStillArrives(GameTestHelper helper) {
        // The train is built by hand here, since a gearshift at x 3 sits between the servo and the
        // piston and shifts the motor and servo one block west of the usual rig.
        BlockPos motor = new BlockPos(1, Y, 6);
        BlockPos servo = new BlockPos(2, Y, 6);
        BlockPos gearshift = new BlockPos(3, Y, 6);
        BlockPos piston = new BlockPos(4, Y, 6);
        piston(helper, piston, false);
        // The powered gearshift reverses the rotation.
        helper.setBlock(gearshift.below(), Blocks.REDSTONE_BLOCK);
        // The gearshift's powered state is set directly as well as by the redstone block under it,
        // so it reverses from the first tick.
        helper.setBlock(gearshift, with(with(create("gearshift").defaultBlockState(), "axis", "x"), "powered", "true"));
        helper.setBlock(servo, ControlRoom2Registry.SERVO_GEARBOX.get().defaultBlockState()
                .setValue(ServoGearboxBlock.AXIS, Direction.Axis.X));
        motor(helper, motor, Direction.EAST);

        servo(helper, servo).configure(4, ServoMode.EXTEND_WITH_SIGNAL);
        analogSignal(helper, servo, 8);
        // The Rig is built only to reuse `assertSettled`; with reversed rotation the piston is
        // still expected at 2 for a signal of 8.
        helper.succeedWhen(() -> assertSettled(helper, new Rig(motor, servo, piston, piston.above()), 2));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void aSignalChangingOnTheWayIsFollowed(GameTestHelper helper) {
        // Sticky, so that the piston can pull its load back down if it has already gone past the
        // new target.
        Rig rig = rig(helper, 6, true);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);

        BlockPos redstone = rig.servo().south();
        helper.setBlock(redstone, Blocks.REDSTONE_BLOCK);
        helper.startSequence()
                // While it is still going out, the signal drops to 4.
                .thenWaitUntil(() -> helper.assertTrue(actuator(helper, rig.piston()).offset > 0.5f, "the piston sets off"))
                .thenExecute(() -> {
                    // The redstone block is removed first, since otherwise the south side would
                    // keep the servo at the full signal of 15.
                    helper.setBlock(redstone, Blocks.AIR);
                    analogSignal(helper, rig.servo(), 4);
                })
                .thenWaitUntil(() -> assertSettled(helper, rig, 1))
                .thenSucceed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 500)
    public static void aChangeOfSpeedOnTheWayStillEndsOnTheBlock(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);
        helper.setBlock(rig.servo().south(), Blocks.REDSTONE_BLOCK);

        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(actuator(helper, rig.piston()).offset > 0.5f, "the piston sets off"))
                // Slow the motor down on the way.
                .thenExecute(() -> {
                    CreativeMotorBlockEntity motor = (CreativeMotorBlockEntity) helper.getBlockEntity(rig.motor());
                    // The motor drops from 128 to 48 in mid-move; the piston is still expected to
                    // settle exactly on block 4.
                    motor.generatedSpeed.setValue(48);
                })
                .thenWaitUntil(() -> assertSettled(helper, rig, 4))
                .thenSucceed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void atTopSpeedItStillStopsOnTheBlock(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        CreativeMotorBlockEntity motor = (CreativeMotorBlockEntity) helper.getBlockEntity(rig.motor());
        // The motor at top speed.
        motor.generatedSpeed.setValue(256);

        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);
        analogSignal(helper, rig.servo(), 8);
        helper.succeedWhen(() -> assertSettled(helper, rig, 2));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void anObstacleLeavesItBlocked(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        // An obstacle two blocks above the load.
        helper.setBlock(rig.load().above(2), Blocks.OBSIDIAN);

        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);
        helper.setBlock(rig.servo().south(), Blocks.REDSTONE_BLOCK);

        helper.succeedWhen(() -> {
            ServoGearboxBlockEntity servo = servo(helper, rig.servo());
            // A blocked move is expected to report STALLED instead of HOLDING, with output
            // stopped.
            helper.assertTrue(servo.status() == ServoGearboxBlockEntity.Status.STALLED,
                    "the servo is blocked, got " + servo.status());
            helper.assertTrue(servo.output() == 0, "and holds its output still");
            // The obstacle is still there and the load stopped right below it.
            helper.assertBlockPresent(Blocks.OBSIDIAN, rig.load().above(2));
            // The stone stopped one block up, directly beneath the obsidian.
            helper.assertBlockPresent(Blocks.STONE, rig.load().above(1));
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void aRodTargetDialPutsThePistonAtTheTarget(GameTestHelper helper) {
        // A reactor for the dial to read.
        FissionTestBuilder.build(helper);

        Rig rig = rig(helper, 10, false);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);

        // The desk sits on top of the servo and outputs downward into it.
        BlockPos desk = rig.servo().above();
        // The desk sits directly above the servo; OutputMode.BELOW later sends its output down
        // into it.
        helper.setBlock(desk, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState().setValue(ModuleSurfaceBlock.FACING, Direction.NORTH));
        // The desk is set up 5 ticks after being placed rather than in the same tick.
        helper.runAfterDelay(5, () -> {
            ControlDeskBlockEntity deskEntity = (ControlDeskBlockEntity) helper.getBlockEntity(desk);
            helper.assertTrue(deskEntity.insert(0, ModuleType.DIAL), "the dial fits");

            // The module's config is written with the level's registry access before it is handed
            // back to the desk.
            deskEntity.configure(0, deskEntity.module(0)
                    .withFunction(ModuleFunction.ROD_TARGET)
                    .withOutput(OutputMode.BELOW)
                    .writeConfig(helper.getLevel().registryAccess()));
            // The target is a position in the level, so the controller's test-relative position is
            // made absolute.
            deskEntity.setTarget(GlobalPos.of(helper.getLevel().dimension(),
                    helper.absolutePos(FissionTestBuilder.CONTROLLER)));

            // Rod target at half: the dial gives 8.
            FissionTestBuilder.controller(helper).setRodTarget(0.5f);
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(servo(helper, rig.servo()).signal() == 8,
                    "the dial gives 8, got " + servo(helper, rig.servo()).signal());
            // Half of the 4 block stroke.
            assertSettled(helper, rig, 2);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void aRopePulleyLowersByTheStroke(GameTestHelper helper) {
        // Built high at y 12 because the rope hangs downward from the pulley.
        int y = 12;
        BlockPos motor = new BlockPos(2, y, 6);
        BlockPos servo = new BlockPos(3, y, 6);
        BlockPos pulley = new BlockPos(4, y, 6);
        // This stone under the pulley is the load the rope lowers.
        helper.setBlock(pulley.below(), Blocks.STONE);
        helper.setBlock(pulley, with(create("rope_pulley").defaultBlockState(), "axis", "x"));
        helper.setBlock(servo, ControlRoom2Registry.SERVO_GEARBOX.get().defaultBlockState()
                .setValue(ServoGearboxBlock.AXIS, Direction.Axis.X));
        motor(helper, motor, Direction.EAST);

        servo(helper, servo).configure(3, ServoMode.EXTEND_WITH_SIGNAL);
        // Here the redstone block is on the north side of the servo rather than the south, and the
        // servo is still expected to see it.
        helper.setBlock(servo.north(), Blocks.REDSTONE_BLOCK);

        helper.succeedWhen(() -> {
            ServoGearboxBlockEntity controller = servo(helper, servo);
            LinearActuatorBlockEntity rope = actuator(helper, pulley);
            helper.assertTrue(Math.abs(rope.offset - 3) < 0.05f,
                    "the pulley paid out 3 blocks of rope, got " + rope.offset
                            + " (servo " + controller.status() + ")");
            helper.assertTrue(!rope.running && controller.output() == 0, "and stopped");
            // The stone started one block below the pulley; after 3 blocks of rope it is 4 below.
            helper.assertBlockPresent(Blocks.STONE, pulley.below(4));
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void withoutRotationNothingMoves(GameTestHelper helper) {
        // No motor is placed, so the servo has no incoming rotation.
        BlockPos servo = new BlockPos(3, Y, 6);
        BlockPos piston = new BlockPos(4, Y, 6);
        piston(helper, piston, false);
        helper.setBlock(servo, ControlRoom2Registry.SERVO_GEARBOX.get().defaultBlockState()
                .setValue(ServoGearboxBlock.AXIS, Direction.Axis.X));

        helper.setBlock(servo.south(), Blocks.REDSTONE_BLOCK);
        // This test checks once after 60 ticks instead of polling: the piston must still be at
        // exactly 0 and the status NO_ROTATION.
        helper.runAfterDelay(60, () -> {
            ServoGearboxBlockEntity controller = servo(helper, servo);
            helper.assertTrue(controller.status() == ServoGearboxBlockEntity.Status.NO_ROTATION,
                    "no rotation, got " + controller.status());
            helper.assertTrue(actuator(helper, piston).offset == 0, "the piston stays in");
            helper.assertBlockPresent(Blocks.STONE, piston.above());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void withNothingToDriveItSaysSo(GameTestHelper helper) {
        // Only a bare shaft beside the servo: it drives no actuator.
        BlockPos motor = new BlockPos(2, 2, 6);
        BlockPos servo = new BlockPos(3, 2, 6);
        // A shaft lets rotation leave the servo, but nothing beyond it can be driven.
        helper.setBlock(servo.east(), with(create("shaft").defaultBlockState(), "axis", "x"));
        helper.setBlock(servo, ControlRoom2Registry.SERVO_GEARBOX.get().defaultBlockState()
                .setValue(ServoGearboxBlock.AXIS, Direction.Axis.X));
        motor(helper, motor, Direction.EAST);

        helper.setBlock(servo.south(), Blocks.REDSTONE_BLOCK);
        helper.succeedWhen(() -> {
            ServoGearboxBlockEntity controller = servo(helper, servo);
            helper.assertTrue(controller.status() == ServoGearboxBlockEntity.Status.NO_ACTUATOR,
                    "no actuator, got " + controller.status());
            // With nothing to drive, both the output and the comparator reading are expected to
            // stay at 0.
            helper.assertTrue(controller.output() == 0 && controller.comparatorSignal() == 0,
                    "still, and the comparator reads nothing");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aDeskDialMovesThePiston(GameTestHelper helper) {
        Rig rig = rig(helper, 6, false);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);

        // A desk on top of the servo with a signal level dial set to 12,
        // output downward into the servo.
        BlockPos desk = rig.servo().above();
        helper.setBlock(desk, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState().setValue(ModuleSurfaceBlock.FACING, Direction.NORTH));
        // Unlike the rod-target test, the desk is configured in the same tick it is placed.
        ControlDeskBlockEntity deskEntity = (ControlDeskBlockEntity) helper.getBlockEntity(desk);
        deskEntity.insert(0, ModuleType.DIAL);
        // A SIGNAL_LEVEL dial with setting 12 sends 12 below; on a stroke of 4 the tests expect
        // that to settle at 3 blocks.
        deskEntity.configure(0, deskEntity.module(0).withFunction(ModuleFunction.SIGNAL_LEVEL).withSetting(12).withOutput(OutputMode.BELOW).writeConfig(helper.getLevel().registryAccess()));

        helper.succeedWhen(() -> {
            helper.assertTrue(servo(helper, rig.servo()).signal() == 12,
                    "the desk gives 12, got " + servo(helper, rig.servo()).signal());
            assertSettled(helper, rig, 3);
        });
    }

    // ---- The behaviours and the persistence: the stroke and the mode -----------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 40)
    public static void theModeAndTheStrokeAreBothSetOnTheBlock(GameTestHelper helper) {
        // Only the servo is placed here; this test checks settings and persistence, not movement.
        BlockPos pos = new BlockPos(3, 2, 6);
        helper.setBlock(pos, ControlRoom2Registry.SERVO_GEARBOX.get().defaultBlockState()
                .setValue(ServoGearboxBlock.AXIS, Direction.Axis.X));
        ServoGearboxBlockEntity servo = servo(helper, pos);

        ScrollValueBehaviour stroke = servo.getBehaviour(ScrollValueBehaviour.TYPE);
        // The mode is fetched by its own behaviour type, so comparing it with the stroke checks
        // that they are separate behaviours.
        ScrollOptionBehaviour<?> mode = (ScrollOptionBehaviour<?>) servo.getBehaviour(ServoGearboxBlockEntity.MODE);
        helper.assertTrue(stroke != null && mode != null && stroke != mode,
                "the stroke and the mode are two behaviours");
        // Both show up as settings to click on.
        long settings = servo.getAllBehaviours().stream().filter(b -> b instanceof ValueSettingsBehaviour).count();
        // Exactly two ValueSettingsBehaviour instances are expected: the stroke and the mode.
        helper.assertTrue(settings == 2, "two settings to click on, got " + settings);

        // Set them from their sides, as a player does.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A mode option is chosen by the enum's ordinal as the value in row 0.
        mode.setValueSettings(player, new ValueSettingsBehaviour.ValueSettings(0, ServoMode.RETRACT_WITH_SIGNAL.ordinal()), false);
        stroke.setValueSettings(player, new ValueSettingsBehaviour.ValueSettings(0, 5), false);
        helper.assertTrue(servo.mode() == ServoMode.RETRACT_WITH_SIGNAL && servo.stroke() == 5,
                "both set from their sides, got " + servo.mode() + " / " + servo.stroke());

        // And they survive a save and load.
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        CompoundTag saved = servo.saveWithoutMetadata(registries);
        // Different values are set before loading, so the check below proves that the load
        // restored RETRACT_WITH_SIGNAL and 5 rather than leaving them unchanged.
        servo.configure(8, ServoMode.EXTEND_WITH_SIGNAL);
        servo.loadWithComponents(saved, registries);
        helper.assertTrue(servo.mode() == ServoMode.RETRACT_WITH_SIGNAL && servo.stroke() == 5,
                "both come back from a save, got " + servo.mode() + " / " + servo.stroke());
        helper.succeed();
    }

    /**
     * Both modes on the same rig, with the mode changed through its behaviour and
     * not through configure(): that is the path a click takes.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 500)
    public static void flippingTheModeOnItsSideSendsItTheOtherWay(GameTestHelper helper) {
        // Sticky, so that retracting brings the stone back down.
        Rig rig = rig(helper, 6, true);
        servo(helper, rig.servo()).configure(4, ServoMode.EXTEND_WITH_SIGNAL);
        // The redstone block stays in place the whole time, so only the mode changes: full signal
        // first extends to 4, then RETRACT_WITH_SIGNAL brings it to 0, then extending returns it
        // to 4.
        helper.setBlock(rig.servo().south(), Blocks.REDSTONE_BLOCK);

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.startSequence().thenWaitUntil(() -> assertSettled(helper, rig, 4))
                .thenExecute(() -> ((KeyedScrollOptionBehaviour) servo(helper, rig.servo())
                        .getBehaviour(ServoGearboxBlockEntity.MODE)).setValueSettings(player,
                                new ValueSettingsBehaviour.ValueSettings(0, ServoMode.RETRACT_WITH_SIGNAL.ordinal()), false))
                .thenWaitUntil(() -> assertSettled(helper, rig, 0))
                .thenExecute(() -> ((KeyedScrollOptionBehaviour) servo(helper, rig.servo())
                        .getBehaviour(ServoGearboxBlockEntity.MODE)).setValueSettings(player,
                                new ValueSettingsBehaviour.ValueSettings(0, ServoMode.EXTEND_WITH_SIGNAL.ordinal()), false))
                .thenWaitUntil(() -> assertSettled(helper, rig, 4))
                .thenSucceed();
    }

    private static Block create(String path) {
        // Looks the block up in the Create namespace by its id.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", path));
    }

    private static BlockState with(BlockState state, String property, String inner) {
        // Finds a state property by its name and throws IllegalArgumentException if the block has
        // none with that name, such as a typo in a property name.
        Property<?> match = state.getBlock().getStateDefinition().getProperty(property);
        if (match == null) {
            throw new IllegalArgumentException(state.getBlock() + " has no property " + property);
        }
        return set(state, match, inner);
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, String inner) {
        // A separate generic method binds the wildcard from `with` to one type T, so the parsed
        // value and the property match for setValue. A string the property cannot parse makes
        // orElseThrow throw NoSuchElementException.
        return state.setValue(property, property.getValue(inner).orElseThrow());
    }
}
