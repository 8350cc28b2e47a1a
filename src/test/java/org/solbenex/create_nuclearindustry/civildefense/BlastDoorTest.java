/*
 * Tests the blast door multiblock: a frame ring with leaves in the opening and a controller set in
 * the ring. build places the ring, the leaves and the controller, and assertLeaves checks that
 * every leaf has the expected LEAF value and that only OPEN leaves lose their collision. The tests
 * drive the controller with a redstone block, with setSpeed in place of a shaft, and by breaking
 * the frame or the controller. They check the leaves, the comparator output, the closing sound,
 * explosion resistance and radiation transmission.
 */
package org.solbenex.create_nuclearindustry.civildefense;

import com.simibubi.create.content.kinetics.base.HorizontalAxisKineticBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.LeafState;
import org.solbenex.create_nuclearindustry.radiation.RadiationRay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A framed blast door opens and shuts by redstone and by the turning direction of its shaft; shut, its leaves shield radiation. */
class BlastDoorTest {

    /** A frame ring around a size x size opening at o (bottom-left), leaves inside; the controller replaces the frame left of o. */
    private static BlockPos build(ServerLevel level, BlockPos o, Block leaf, int size) {
        // x and y run from -1 to size, one block wider than the opening on every side, all in one
        // z plane.
        for (int x = -1; x <= size; x++) {
            for (int y = -1; y <= size; y++) {
                // For size 2, the four positions with x and y in 0..1 are leaves and the other 12
                // of the 4 x 4 square are frame.
                boolean inside = x >= 0 && x < size && y >= 0 && y < size;
                level.setBlock(o.offset(x, y, 0), (inside ? leaf : CivilDefenseRegistry.BLAST_DOOR_FRAME.get()).defaultBlockState(), 3);
            }
        }
        // The controller overwrites the frame block just west of o, in the ring's left column.
        BlockPos controller = o.west();
        // Its horizontal axis is Z, the axis through the door's plane.
        level.setBlock(controller, CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get().defaultBlockState()
                .setValue(HorizontalAxisKineticBlock.HORIZONTAL_AXIS, Direction.Axis.Z), 3);
        return controller;
    }

    private static void assertLeaves(ServerLevel level, BlockPos o, int size, LeafState expected) {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                BlockState state = level.getBlockState(o.offset(x, y, 0));
                assertTrue(state.getBlock() instanceof BlastDoorBlock && state.getValue(BlastDoorBlock.LEAF) == expected,
                        "leaf " + x + "," + y + " should be " + expected + ", is " + state);
                // Any leaf state other than OPEN must keep a collision shape. OPEN must have none.
                assertEquals(expected != LeafState.OPEN, !state.getCollisionShape(level, o.offset(x, y, 0)).isEmpty());
            }
        }
    }

    @Test
    void redstoneOpensAndShutsAndABrokenFrameSlamsItShut() {
        ServerLevel level = NuclearTestHost.level();
        // The offset (1, 1, 0) leaves room for the ring's row and column at -1.
        BlockPos o = NuclearTestHost.area(304).offset(1, 1, 0);
        BlockPos controller = build(level, o, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 2);
        // The door gets five ticks to form before its layout is read.
        NuclearTestHost.tick(5);
        BlastDoorControllerBlockEntity door = (BlastDoorControllerBlockEntity) level.getBlockEntity(controller);
        assertNotNull(door.getLayout(), "a framed 2x2 door forms");
        assertLeaves(level, o, 2, LeafState.CLOSED);
        // When shut, the comparator reads 0. When fully open, it reads 15.
        assertEquals(0, level.getBlockState(controller).getAnalogOutputSignal(level, controller));
        // A redstone block north of the controller powers it.
        level.setBlock(controller.north(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(200);
        assertTrue(door.isFullyOpen());
        assertLeaves(level, o, 2, LeafState.OPEN);
        assertEquals(15, level.getBlockState(controller).getAnalogOutputSignal(level, controller));
        // For size 2, o.offset(2, 2, 0) is the ring's top-right corner. Removing it leaves an
        // incomplete frame.
        level.setBlock(o.offset(2, 2, 0), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertNull(door.getLayout(), "an incomplete frame is no door");
        // With no layout the leaves return to CLOSED, even though the redstone block is still
        // there.
        assertLeaves(level, o, 2, LeafState.CLOSED);
    }

    @Test
    void breakingTheControllerOfAnOpenDoorShutsIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(32301).offset(1, 1, 0);
        BlockPos controller = build(level, o, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 2);
        NuclearTestHost.tick(5);
        ((BlastDoorControllerBlockEntity) level.getBlockEntity(controller)).setSpeed(64);
        NuclearTestHost.tick(200);
        assertLeaves(level, o, 2, LeafState.OPEN);
        // The controller is broken without drops, and the leaves are checked with no tick in
        // between, so the shutting happens as part of the break.
        level.destroyBlock(controller, false);
        assertLeaves(level, o, 2, LeafState.CLOSED);
    }

    @Test
    void rotationOpensOneWayAndShutsTheOther() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(305).offset(1, 1, 0);
        // Lead leaves in a 3 x 3 opening: nine leaves inside a 5 x 5 ring.
        BlockPos controller = build(level, o, CivilDefenseRegistry.LEAD_BLAST_DOOR.get(), 3);
        NuclearTestHost.tick(5);
        BlastDoorControllerBlockEntity door = (BlastDoorControllerBlockEntity) level.getBlockEntity(controller);
        door.setSpeed(64);
        NuclearTestHost.tick(200);
        assertTrue(door.isFullyOpen(), "positive speed opens it");
        assertLeaves(level, o, 3, LeafState.OPEN);
        // A negative speed reverses the travel and shuts the door.
        door.setSpeed(-64);
        NuclearTestHost.tick(200);
        assertTrue(door.isShut(), "reversing the shaft shuts it");
        assertLeaves(level, o, 3, LeafState.CLOSED);
    }

    @Test
    void aDoorThatShutsInTheTickItStartsStillSoundsItsEnd() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(9160).offset(1, 1, 0);
        BlockPos controller = build(level, o, CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 2);
        NuclearTestHost.tick(5);
        BlastDoorControllerBlockEntity door = (BlastDoorControllerBlockEntity) level.getBlockEntity(controller);
        // A crank turned a moment: the door opens a crack, less than a tick's travel at that speed.
        door.setSpeed(64);
        // One tick at 64 and then speed 0 leaves the door between shut and fully open.
        NuclearTestHost.tick(1);
        door.setSpeed(0);
        NuclearTestHost.tick(5);
        assertTrue(!door.isShut() && !door.isFullyOpen(), "the door stands a crack open");
        ServerPlayer player = NuclearTestHost.player(controller.south(2));
        try {
            // Reversed from a crack, the door shuts within a single movement. The close sound must
            // still play in that case.
            door.setSpeed(-64);
            NuclearTestHost.tick(5);
            assertTrue(door.isShut());
            // The test player's heardSounds must contain the iron door close sound.
            assertTrue(player.heardSounds.contains(SoundEvents.IRON_DOOR_CLOSE), "the door sounds shut as it closes");
        } finally {
            player.discard();
        }
    }

    @Test
    void aShutLeadLeafShieldsRadiationAndAnOpenOneLetsItThrough() {
        ServerLevel level = NuclearTestHost.level();
        // Frame, controller and lead leaf must each have an explosion resistance above 1200.
        for (Block part : new Block[]{CivilDefenseRegistry.LEAD_BLAST_DOOR.get(), CivilDefenseRegistry.BLAST_DOOR_FRAME.get(),
                CivilDefenseRegistry.BLAST_DOOR_CONTROLLER.get()})
            assertTrue(part.getExplosionResistance() > 1200f, part + " is spared by nuclear craters");
        BlockPos o = NuclearTestHost.area(340).offset(5, 2, 6);
        build(level, o, CivilDefenseRegistry.LEAD_BLAST_DOOR.get(), 2);
        // The door gets three ticks to form.
        NuclearTestHost.tick(3);
        // The two points are three blocks north and three blocks south of o's centre, so the ray
        // between them passes through leaf o.
        Vec3 front = Vec3.atCenterOf(o.north(3)), behind = Vec3.atCenterOf(o.south(3));
        // A shut lead leaf passes 0.02 of the radiation.
        assertEquals(0.02, RadiationRay.transmission(level, front, behind), 1e-6, "a shut lead leaf lets 2% through");
        // Each leaf is set to OPEN directly, without going through the controller.
        for (int x = 0; x < 2; x++)
            for (int y = 0; y < 2; y++)
                level.setBlock(o.offset(x, y, 0), CivilDefenseRegistry.LEAD_BLAST_DOOR.get().defaultBlockState()
                        .setValue(BlastDoorBlock.LEAF, LeafState.OPEN), 3);
        assertEquals(1.0, RadiationRay.transmission(level, front, behind), 1e-6, "an open doorway lets everything through");
        // An open leaf has an explosion resistance of exactly 0.
        assertEquals(0f, level.getBlockState(o).getExplosionResistance(level, o, null), "and holds back no blast");
    }
}
