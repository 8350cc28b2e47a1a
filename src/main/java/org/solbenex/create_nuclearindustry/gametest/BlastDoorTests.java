/*
 * GameTests that build real blast doors in an empty template and drive them with redstone blocks
 * or a creative motor. They then assert leaf states, collision, comparator output, whether a door
 * forms, explosion resistance and radiation transmission. buildDoor returns the controller
 * position, and every test reaches the door's block entity through that position. Sequenced tests
 * first wait for the controller to report a layout or a non-zero speed, and only then act on the
 * door, because assertLeaves and the speed checks depend on it. The helper positions are relative
 * to the test structure, and collision and comparator reads convert them with absolutePos.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.base.HorizontalAxisKineticBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.LeafState;
import org.solbenex.create_nuclearindustry.radiation.RadiationRay;
import org.solbenex.create_nuclearindustry.radiation.RadiationTransmission;

/**
 * Everything a blast door promises, checked by building real doors in the test structure and driving
 * them with redstone or rotation.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class BlastDoorTests {

    /**
     * Builds a ring of frame around a {@code width} x {@code height} opening whose bottom-left corner is {@code (x0, y0)},
     * fills the opening with leaves of the given flavour, and plants the controller with its axis along Z.
     * Returns the controller's position.
     */
    static BlockPos buildDoor(GameTestHelper helper, Block leaf, int x0, int y0, int z, int width, int height) {
        // The loops cover x0-1..x0+width and y0-1..y0+height, the opening plus a one-block ring.
        // For example, x0=5, y0=3 and a 2x2 door give x 4..7 and y 2..5: leaves at x 5..6, y 3..4,
        // frame everywhere else, so (7,5,6) is the top-right frame corner.
        for (int x = x0 - 1; x <= x0 + width; x++) {
            for (int y = y0 - 1; y <= y0 + height; y++) {
                boolean inside = x >= x0 && x < x0 + width && y >= y0 && y < y0 + height;
                // A Block passed to setBlock is placed in its default state, so the leaves start
                // in whatever LEAF value the block defaults to.
                helper.setBlock(new BlockPos(x, y, z), inside ? leaf : CivilDefenseRegistry.BLAST_DOOR_FRAME.get());
            }
        }
        // The controller replaces the left frame block on the opening's bottom row, so it sits
        // inside the ring. Its north neighbour (z-1) lies off the door plane, and the tests put
        // redstone or a motor there.
        BlockPos controller = new BlockPos(x0 - 1, y0, z);
        helper.setBlock(controller, CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get().defaultBlockState()
                .setValue(HorizontalAxisKineticBlock.HORIZONTAL_AXIS, Direction.Axis.Z));
        return controller;
    }

    /**
     * Every leaf in the opening is in the given state, and that state is what decides whether it blocks.
     */
    private static void assertLeaves(GameTestHelper helper, int x0, int y0, int z,
                                     int width, int height, LeafState expected) {
        // Only the opening is walked; frame and controller blocks are not checked.
        for (int x = x0; x < x0 + width; x++) {
            for (int y = y0; y < y0 + height; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = helper.getBlockState(pos);
                // The instanceof test comes first so getValue is never called on a block without
                // the LEAF property, which would throw instead of failing the assertion.
                helper.assertTrue(state.getBlock() instanceof BlastDoorBlock
                                && state.getValue(BlastDoorBlock.LEAF) == expected,
                        "leaf at " + pos + " should be " + expected + ", is " + state);
                // A blocking leaf must stop whatever a solid block stops; an open one must let it through.
                boolean solid = !state.getCollisionShape(helper.getLevel(), helper.absolutePos(pos)).isEmpty();
                // Any state other than OPEN must have a non-empty collision shape; OPEN must have
                // none.
                helper.assertTrue(solid == (expected != LeafState.OPEN),
                        "leaf at " + pos + (solid ? " still blocks" : " lets you through"));
            }
        }
    }

    /**
     * Places a creative motor facing the given way at the given rpm, returning its block entity.
     */
    private static CreativeMotorBlockEntity motor(GameTestHelper helper, BlockPos pos, Direction facing, int rpm) {
        // The motor is looked up by its registry id, create:creative_motor.
        Block motor = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        helper.setBlock(pos, motor.defaultBlockState().setValue(BlockStateProperties.FACING, facing));

        // The cast relies on setBlock having created the motor's block entity. Setting
        // generatedSpeed changes the rpm the motor outputs.
        CreativeMotorBlockEntity entity = (CreativeMotorBlockEntity) helper.getBlockEntity(pos);
        entity.generatedSpeed.setValue(rpm);
        return entity;
    }

    /**
     * The analog output is read at the absolute position; the tests expect 0 when shut and 15 when
     * fully open.
     */
    private static int comparator(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockState(pos).getAnalogOutputSignal(helper.getLevel(), helper.absolutePos(pos));
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void redstoneOpensAndShutsTheDoor(GameTestHelper helper) {
        // This builds a 2x2 steel door with frame x 4..7, y 2..5, z 6 and the controller at
        // (4,3,6).
        BlockPos controller = buildDoor(helper, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 5, 3, 6, 2, 2);

        // Each thenWaitUntil retries its assertions every tick until they pass or the test times
        // out; each thenExecute runs once.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    BlastDoorControllerBlockEntity door = (BlastDoorControllerBlockEntity) helper.getBlockEntity(controller);
                    // A non-null layout means the controller has recognised its frame. The leaf
                    // checks that follow assume this has already happened.
                    helper.assertTrue(door != null && door.getLayout() != null, "a framed 2x2 door forms");
                })
                .thenExecute(() -> {
                    assertLeaves(helper, 5, 3, 6, 2, 2, LeafState.CLOSED);
                    helper.assertTrue(comparator(helper, controller) == 0, "shut reads 0");

                    // The redstone block at (4,3,5) powers the controller from off the door plane.
                    helper.setBlock(controller.north(), Blocks.REDSTONE_BLOCK);
                })
                .thenWaitUntil(() -> {
                    assertLeaves(helper, 5, 3, 6, 2, 2, LeafState.OPEN);
                    helper.assertTrue(comparator(helper, controller) == 15, "fully open reads 15");
                })
                .thenExecute(() -> helper.setBlock(controller.north(), Blocks.AIR))
                .thenWaitUntil(() -> {
                    // Removing the redstone must bring every leaf back to CLOSED and the
                    // comparator back to 0.
                    assertLeaves(helper, 5, 3, 6, 2, 2, LeafState.CLOSED);
                    helper.assertTrue(comparator(helper, controller) == 0, "shut again reads 0");
                })
                .thenSucceed();
    }

    /**
     * The timeout is 300 ticks because a 3x3 door has to travel fully open and then fully shut
     * under rotation.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void rotationOpensOneWayAndShutsTheOther(GameTestHelper helper) {
        BlockPos controller = buildDoor(helper, CivilDefenseRegistry.LEAD_BLAST_DOOR.get(), 5, 3, 6, 3, 3);
        // The motor sits at the controller's north side facing south, toward the controller,
        // turning at 64 rpm.
        CreativeMotorBlockEntity drive = motor(helper, controller.north(), Direction.SOUTH, 64);

        // A one-element array lets the lambdas flip and later read the sign, since captured locals
        // must be effectively final.
        int[] rpm = { 64 };
        helper.startSequence()
                .thenWaitUntil(() -> {
                    BlastDoorControllerBlockEntity door =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(controller);
                    helper.assertTrue(door != null && door.getSpeed() != 0, "the motor drives the controller");
                })
                // Whichever way the facings came out, turn so that its speed is positive: that is the open way.
                .thenExecute(() -> {
                    BlastDoorControllerBlockEntity door =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(controller);
                    // If the controller reads a negative speed, the motor is set to -64, which
                    // flips the sign the controller sees. The next step then reverses whatever
                    // rpm[0] ended up as.
                    if (door.getSpeed() < 0) {
                        rpm[0] = -rpm[0];
                        drive.generatedSpeed.setValue(rpm[0]);
                    }
                })
                .thenWaitUntil(() -> {
                    BlastDoorControllerBlockEntity door =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(controller);
                    // Opening is judged by isFullyOpen together with every leaf being OPEN, not by
                    // the speed alone.
                    helper.assertTrue(door.getSpeed() > 0 && door.isFullyOpen(), "positive speed opens it");
                    assertLeaves(helper, 5, 3, 6, 3, 3, LeafState.OPEN);
                })
                .thenExecute(() -> drive.generatedSpeed.setValue(-rpm[0]))
                .thenWaitUntil(() -> {
                    BlastDoorControllerBlockEntity door =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(controller);
                    // Setting the motor to -rpm[0] reverses the shaft, and the door must then
                    // report isShut and show all leaves CLOSED.
                    helper.assertTrue(door.isShut(), "reversing the shaft shuts it");
                    assertLeaves(helper, 5, 3, 6, 3, 3, LeafState.CLOSED);
                })
                .thenSucceed();
    }

    /**
     * Two identical 2x2 steel doors are built at z=3 and z=9 so their frames do not touch. Their
     * motors run at 128 and 16 rpm, a factor of eight.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void fasterShaftsOpenTheDoorSooner(GameTestHelper helper) {
        // Both controllers sit at (2,3,z), so each motor goes at (2,3,z-1).
        BlockPos fast = buildDoor(helper, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 3, 3, 3, 2, 2);
        BlockPos slow = buildDoor(helper, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 3, 3, 9, 2, 2);

        CreativeMotorBlockEntity fastMotor = motor(helper, fast.north(), Direction.SOUTH, 128);
        CreativeMotorBlockEntity slowMotor = motor(helper, slow.north(), Direction.SOUTH, 16);

        helper.startSequence()
                .thenWaitUntil(() -> {
                    BlastDoorControllerBlockEntity a =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(fast);
                    BlastDoorControllerBlockEntity b =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(slow);
                    helper.assertTrue(a.getSpeed() != 0 && b.getSpeed() != 0, "both doors are driven");
                })
                .thenExecute(() -> {
                    // Normalise to positive speed (the open way), keeping the magnitudes.
                    BlastDoorControllerBlockEntity a =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(fast);
                    // Only the fast door's sign is read. The same flip is applied to both motors,
                    // which are placed the same way, keeping 128 and 16 as magnitudes.
                    if (a.getSpeed() < 0) {
                        fastMotor.generatedSpeed.setValue(-128);
                        slowMotor.generatedSpeed.setValue(-16);
                    }
                })
                .thenWaitUntil(() -> {
                    BlastDoorControllerBlockEntity a =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(fast);
                    helper.assertTrue(a.isFullyOpen(), "the fast door opens");
                })
                .thenExecute(() -> {
                    // This check runs in the tick right after the fast door is found fully open.
                    // The slow door must have moved (offset above 0) but not yet finished.
                    BlastDoorControllerBlockEntity b =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(slow);
                    helper.assertTrue(b.getOffset() > 0 && !b.isFullyOpen(),
                            "the slow door is still on its way, at " + b.getOffset() + " blocks");
                })
                .thenSucceed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void brokenFrameSlamsTheDoorShut(GameTestHelper helper) {
        // The redstone is placed straight after building, before the door has formed, so the first
        // wait covers both forming and opening.
        BlockPos controller = buildDoor(helper, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 5, 3, 6, 2, 2);
        helper.setBlock(controller.north(), Blocks.REDSTONE_BLOCK);

        helper.startSequence()
                .thenWaitUntil(() -> assertLeaves(helper, 5, 3, 6, 2, 2, LeafState.OPEN))
                .thenExecute(() -> {
                    // Knock out the frame's corner
                    helper.setBlock(new BlockPos(7, 5, 6), Blocks.AIR);
                })
                .thenWaitUntil(() -> {
                    // Leaves that were OPEN must return to CLOSED once the frame corner is gone.
                    assertLeaves(helper, 5, 3, 6, 2, 2, LeafState.CLOSED);

                    BlastDoorControllerBlockEntity door =
                            (BlastDoorControllerBlockEntity) helper.getBlockEntity(controller);
                    // A null layout shows the controller no longer counts the broken ring as a
                    // door.
                    helper.assertTrue(door.getLayout() == null, "an incomplete frame is no door");
                })
                // Wait a while...
                .thenIdle(30)
                // ...and prove that it stays shut
                .thenExecute(() -> assertLeaves(helper, 5, 3, 6, 2, 2, LeafState.CLOSED))
                .thenExecute(() -> {
                    // Repair the frame and cycle the redstone: the door must open again
                    helper.setBlock(new BlockPos(7, 5, 6), CivilDefenseRegistry.BLAST_DOOR_FRAME.get());
                    // The redstone is removed here and put back after five idle ticks, so the
                    // controller sees it off and then on again after the repair.
                    helper.setBlock(controller.north(), Blocks.AIR);
                })
                .thenIdle(5)
                .thenExecute(() -> helper.setBlock(controller.north(), Blocks.REDSTONE_BLOCK))
                .thenWaitUntil(() -> assertLeaves(helper, 5, 3, 6, 2, 2, LeafState.OPEN))
                // Breaking the controller itself shuts the leaves
                .thenExecute(() -> helper.destroyBlock(controller))
                .thenWaitUntil(() -> assertLeaves(helper, 5, 3, 6, 2, 2, LeafState.CLOSED))
                .thenSucceed();
    }

    /**
     * Widths 5 and 1 are built at z=3 and z=9 with x0=2; the five-wide frame spans x 1..7.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void onlyTwoByTwoToFourByFourDoorsForm(GameTestHelper helper) {
        // Five wide: too wide.
        BlockPos wide = buildDoor(helper, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 2, 3, 3, 5, 2);
        // One wide: too narrow.
        BlockPos single = buildDoor(helper, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 2, 3, 9, 1, 2);

        // This test uses a fixed 15-tick delay rather than a wait, so the assertions run once. A
        // missing block entity fails them as well.
        helper.runAfterDelay(15, () -> {
            BlastDoorControllerBlockEntity a = (BlastDoorControllerBlockEntity) helper.getBlockEntity(wide);
            BlastDoorControllerBlockEntity b = (BlastDoorControllerBlockEntity) helper.getBlockEntity(single);
            helper.assertTrue(a != null && a.getLayout() == null, "five wide is too wide");
            helper.assertTrue(b != null && b.getLayout() == null, "one wide is too narrow");
            helper.succeed();
        });
    }

    /**
     * Everything here runs in a single tick without a sequence, including both explosions.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void shutLeavesStopBlastsAndRadiation(GameTestHelper helper) {
        // Every part of a door is spared by nuclear craters.
        for (Block part : new Block[] {
                CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), CivilDefenseRegistry.LEAD_BLAST_DOOR.get(),
                CivilDefenseRegistry.BLAST_DOOR_FRAME.get(), CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get() }) {
            // Each door part must have an explosion resistance above 1200.
            helper.assertTrue(part.getExplosionResistance() > 1200.0F,
                    part + " is spared by nuclear craters");
        }

        // The leaves carry the shielding: lead lets 2% through, steel 15%.
        BlockState lead = CivilDefenseRegistry.LEAD_BLAST_DOOR.get().defaultBlockState();
        BlockState steel = CivilDefenseRegistry.STEEL_BLAST_DOOR.get().defaultBlockState();
        // Doubles are compared within 1e-6, not with equality.
        helper.assertTrue(Math.abs(RadiationTransmission.of(lead) - 0.02) < 1.0E-6,
                "lead lets 2% through, got " + RadiationTransmission.of(lead));
        helper.assertTrue(Math.abs(RadiationTransmission.of(steel) - 0.15) < 1.0E-6,
                "steel lets 15% through, got " + RadiationTransmission.of(steel));

        // A ray through a shut lead door reports the shield.
        buildDoor(helper, CivilDefenseRegistry.LEAD_BLAST_DOOR.get(), 5, 9, 6, 2, 2);
        // The ray runs along z from 3.5 to 9.5 at x 5.5, y 9.5, crossing only the leaf at (5,9,6).
        // The expected 0.02 is lead's factor alone, so the air along the rest of the ray must let
        // everything through.
        Vec3 front = helper.absoluteVec(new Vec3(5.5, 9.5, 3.5));
        Vec3 behind = helper.absoluteVec(new Vec3(5.5, 9.5, 9.5));
        double shut = RadiationRay.transmission(helper.getLevel(), front, behind);
        helper.assertTrue(Math.abs(shut - 0.02) < 1.0E-6, "a shut lead door lets 2% through, got " + shut);

        // Dirt on each side of the door: one shielded, one exposed.
        BlockPos shielded = new BlockPos(5, 9, 7);
        // The blast centre (6, 9.5, 4.5) is 1.5 blocks from this dirt. The shielded dirt at
        // (5,9,7) sits behind the leaf plane at z=6.
        BlockPos exposed = new BlockPos(6, 9, 3);
        helper.setBlock(shielded, net.minecraft.world.level.block.Blocks.DIRT);
        helper.setBlock(exposed, net.minecraft.world.level.block.Blocks.DIRT);

        // A real blast in front of the door.
        Vec3 blast = helper.absoluteVec(new Vec3(6.0, 9.5, 4.5));
        // explode runs immediately, so the block checks that follow already see its result.
        helper.getLevel().explode(null, blast.x, blast.y, blast.z, 2.5f, Level.ExplosionInteraction.TNT);
        // The destroyed dirt in front proves the explosion actually broke blocks. Without that,
        // the dirt surviving behind the door would prove nothing.
        helper.assertTrue(helper.getBlockState(exposed).isAir(), "the blast was real: the dirt in front is gone");
        helper.assertTrue(helper.getBlockState(shielded).is(net.minecraft.world.level.block.Blocks.DIRT),
                "the dirt behind the shut door survives");
        assertLeaves(helper, 5, 9, 6, 2, 2, LeafState.CLOSED);

        // Now open the leaves: radiation passes the open doorway freely.
        helper.setBlock(shielded, Blocks.AIR);
        // The leaves are set straight to OPEN on the lead state, without going through the
        // controller, to test the open state on its own.
        for (int x = 5; x <= 6; x++) {
            for (int y = 9; y <= 10; y++) {
                helper.setBlock(new BlockPos(x, y, 6), lead.setValue(BlastDoorBlock.LEAF, LeafState.OPEN));
            }
        }
        // With every leaf open, the same ray must report full transmission, 1.0.
        double open = RadiationRay.transmission(helper.getLevel(), front, behind);
        helper.assertTrue(Math.abs(open - 1.0) < 1.0E-6,
                "an open doorway lets everything through, got " + open);

        // An open leaf is still solid, but holds back no blast.
        BlockPos leaf = new BlockPos(5, 9, 6);
        // An open leaf must still count as solid.
        helper.assertTrue(helper.getBlockState(leaf).isSolid(), "water cannot wash away an open leaf");
        // The open leaf's explosion resistance must be exactly 0.
        helper.assertTrue(helper.getBlockState(leaf).getExplosionResistance(
                helper.getLevel(), helper.absolutePos(leaf), null) == 0,
                "an open doorway does not hold back a blast");

        // The open panel survives a second blast.
        helper.getLevel().explode(null, blast.x, blast.y, blast.z, 2.5f, Level.ExplosionInteraction.TNT);
        // After the second blast at the same centre, the leaf must still be present and still
        // OPEN.
        helper.assertTrue(BlastDoorBlock.isOpen(helper.getBlockState(leaf)), "the retracted panel survives the blast");

        // This test succeeds directly because every check ran in the same tick.
        helper.succeed();
    }
}
