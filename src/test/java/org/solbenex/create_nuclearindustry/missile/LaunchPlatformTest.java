/*
 * Checks on a live server level how a silo controller finds and forms an open 3x3 launch platform,
 * and how that result reaches a client copy. Both tests lay nine launch base blocks around a floor
 * centre f and place a controller two blocks north of it. Each then gives the controller speed and
 * ticks the host so it can scan. The first test then breaks a corner and ticks again. The second
 * copies the controller to a client before and after the scan and compares its render box.
 */
package org.solbenex.create_nuclearindustry.missile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchBaseBlock;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** An open 3x3 launch platform beside the controller is found and formed; a missing corner unforms it and is reported. */
class LaunchPlatformTest {

    @Test
    void anOpenPlatformFormsAndAMissingCornerIsReported() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(622).offset(6, 1, 6);
        // The nine bases span f-1 to f+1 on x and z at one height, so f is the centre block whose
        // part is expected to become C.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) level.setBlock(f.offset(x, 0, z), SiloRegistry.LAUNCH_BASE.get().defaultBlockState(), 3);
        Block[] column = {SiloRegistry.ENGINE.get(), SiloRegistry.TANK.get(), SiloRegistry.GUIDANCE.get(), SiloRegistry.WARHEAD.get()};
        // Sections stack upward from f.above(1) as engine, tank, guidance and warhead, so
        // rocketHeight should be 4 and the propellant goes into the tank at f.above(2).
        for (int i = 0; i < column.length; i++) level.setBlock(f.above(i + 1), column[i].defaultBlockState(), 3);
        ((RocketSectionEntity) level.getBlockEntity(f.above(2))).contents().setStackInSlot(0, new ItemStack(SiloRegistry.PROPELLANT.get()));
        BlockPos c = f.north(2);
        level.setBlock(c, SiloRegistry.CONTROLLER.get().defaultBlockState().setValue(SiloControllerBlock.FACING, Direction.NORTH), 3);
        SiloControllerEntity controller = (SiloControllerEntity) level.getBlockEntity(c);
        controller.setSpeed(64);
        NuclearTestHost.tick(25);
        assertEquals(f, controller.floor(), "the base is the platform behind the controller");
        assertEquals(4, controller.rocketHeight(), controller.error());
        assertEquals(0, controller.shaftHeight(), "no walls: an open platform");
        assertEquals(LaunchBaseBlock.Part.C, level.getBlockState(f).getValue(LaunchBaseBlock.PART));
        assertEquals(LaunchBaseBlock.Part.NW, level.getBlockState(f.offset(-1, 0, -1)).getValue(LaunchBaseBlock.PART));

        // Putting stone at the south-east corner (x+1, z+1) leaves eight bases. The next scan must
        // report that exact position and strip the part from the rest, which is checked on the
        // centre.
        level.setBlock(f.offset(1, 0, 1), Blocks.STONE.defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        assertEquals(SiloControllerEntity.State.INCOMPLETE, controller.state());
        assertEquals("base", controller.error());
        assertEquals(f.offset(1, 0, 1), controller.errorPos(), "the missing corner");
        assertEquals(LaunchBaseBlock.Part.NONE, level.getBlockState(f).getValue(LaunchBaseBlock.PART), "the rest unforms");
    }

    @Test
    void aClientsRenderBoxFollowsTheBaseItIsSent() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(25600).offset(6, 1, 6);
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) level.setBlock(f.offset(x, 0, z), SiloRegistry.LAUNCH_BASE.get().defaultBlockState(), 3);
        // The controller faces east, so the platform south of it is not the floor it falls back to behind it.
        BlockPos c = f.north(2);
        level.setBlock(c, SiloRegistry.CONTROLLER.get().defaultBlockState().setValue(SiloControllerBlock.FACING, Direction.EAST), 3);
        SiloControllerEntity controller = (SiloControllerEntity) level.getBlockEntity(c);
        controller.setSpeed(64);
        // A client draws the controller as soon as it is placed, before the base is found.
        SiloControllerEntity client = NuclearTestHost.onClient(new SiloControllerEntity(c, controller.getBlockState()),
                controller.getUpdateTag(level.registryAccess()));
        // Asking for the box here, while the client copy knows no floor, is the step under test: a
        // later call must still follow the floor sent afterwards.
        client.getRenderBoundingBox();
        NuclearTestHost.tick(25);
        assertEquals(f, controller.floor(), "the platform south of the controller is its base");
        // The second update tag carries the floor found on the server, and the client box must
        // grow to it.
        client.handleUpdateTag(controller.getUpdateTag(level.registryAccess()), level.registryAccess());
        // The clamps are drawn on the base blocks beside the floor centre.
        AABB clamps = new AABB(f).inflate(1, 0, 1).expandTowards(0, 1, 0);
        AABB box = client.getRenderBoundingBox();
        // minmax returns the union, so it equals box only when box already holds all of clamps.
        assertEquals(box, box.minmax(clamps), "the render box " + box + " holds the clamps " + clamps);
    }
}
