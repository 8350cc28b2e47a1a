/*
 * Fluent builder that sets up a missile silo in the empty 13x16x13 test template. It builds either
 * a pit walled with silo wall blocks or an open launch base, a column of rocket sections above the
 * floor centre, an optional fuel port, a controller on one side and a creative motor under it. The
 * setters only record options and return the builder; build reads them all in one pass, so they
 * must be called first. height ties the parts together: it sets how high the walls rise, how many
 * sections the column holds and where clearExit starts. build returns the controller's block
 * entity for the test to drive.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Builders for the silo tests: a walled pit, a column of sections, a
 * controller and a cranking motor.
 *
 * <p>Coordinates are relative to template {@code gametest/empty_13x16x13};
 * {@link #FLOOR} is the centre of the silo floor.
 */
final class SiloTestBuilder {

    /**
     * FLOOR's layer is the base layer; CONTROLLER (6,1,4) and MOTOR (6,0,4) match controllerPos
     * and motorPos only for the default north side with lateral 0.
     */
    static final BlockPos FLOOR = new BlockPos(6, 1, 6);
    static final BlockPos CONTROLLER = FLOOR.north(2);
    static final BlockPos MOTOR = CONTROLLER.below();
    /**
     * (8,2,6) is x+2 from the centre, in the east wall ring in pit mode, one block above the floor
     * beside the lowest section.
     */
    static final BlockPos PORT = FLOOR.offset(2, 1, 0);

    /**
     * Defaults: one stage with one solid-fuel tank, fueled, motor at 64 rpm, controller on the
     * north side with lateral 0, pit mode.
     */
    private int tanks = 1;
    private int rpm = 64;
    private boolean liquid;
    private boolean fueled = true;
    private boolean port;
    private int stages = 1;
    private boolean platform;
    private Direction side = Direction.NORTH;
    private int lateral;

    /** The same contents on a solid launch base instead of a 5x5 pit. */
    SiloTestBuilder platform() {
        this.platform = true;
        return this;
    }

    /** Where the controller goes on the base: one of the four sides, and how far to the right. */
    SiloTestBuilder controllerSide(Direction side, int lateral) {
        // Only horizontal sides and a lateral of -1, 0 or 1 pass, keeping the controller on the
        // middle three cells of a side.
        if (!side.getAxis().isHorizontal() || Math.abs(lateral) > 1) {
            throw new IllegalArgumentException("Not a base side");
        }
        this.side = side;
        this.lateral = lateral;
        return this;
    }

    BlockPos controllerPos() {
        // Two steps out along side, then lateral steps to side's clockwise neighbour; e.g. EAST
        // with lateral 1: (6,1,6) to (8,1,6), then south to (8,1,7).
        return FLOOR.relative(side, 2).relative(side.getClockWise(), lateral);
    }

    /** The cranking motor sits under the controller. */
    BlockPos motorPos() {
        // One below the floor layer, under the area the build loop lays.
        return controllerPos().below();
    }

    SiloTestBuilder stages(int stages) {
        this.stages = stages;
        return this;
    }

    SiloTestBuilder liquid() {
        this.liquid = true;
        return this;
    }

    /**
     * Dry tanks get nothing, so the liquid or solid choice has no effect.
     */
    SiloTestBuilder dry() {
        this.fueled = false;
        return this;
    }

    SiloTestBuilder port() {
        this.port = true;
        return this;
    }

    SiloTestBuilder tanks(int tanks) {
        this.tanks = tanks;
        return this;
    }

    SiloTestBuilder rpm(int rpm) {
        this.rpm = rpm;
        return this;
    }

    int height() {
        // Equals the column's length: e.g. 2 stages of 2 tanks give 2*(2+1)+2 = 8 sections.
        return stages * (tanks + 1) + 2; // engines + tanks + guidance + warhead
    }

    /**
     * Walls, the column, the controller and a motor already spinning.
     * Space from the top of the silo up to the build limit is cleared.
     */
    SiloControllerEntity build(GameTestHelper helper) {
        Block wall = SiloRegistry.WALL.get();
        int height = height();
        for (int y = 0; y <= height; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    // Edge counts only above layer 0, so the pit floor is a full 5x5 of wall and
                    // the ring rises to height around a 3x3 air shaft.
                    boolean edge = y != 0 && (Math.abs(x) == 2 || Math.abs(z) == 2);
                    // In platform mode only the 3x3 launch base at layer 0 is placed; the outer
                    // ring and all upper layers are air.
                    Block block = platform
                            ? (y == 0 && Math.abs(x) <= 1 && Math.abs(z) <= 1
                                    ? SiloRegistry.LAUNCH_BASE.get() : Blocks.AIR)
                            : (y == 0 || edge ? wall : Blocks.AIR);
                    helper.setBlock(FLOOR.offset(x, y, z), block);
                }
            }
        }

        // Bottom to top: each stage is an engine followed by its tanks, then guidance, with the
        // warhead last.
        List<Block> column = new ArrayList<>();
        for (int stage = 0; stage < stages; stage++) {
            column.add(SiloRegistry.ENGINE.get());
            for (int i = 0; i < tanks; i++) {
                column.add(SiloRegistry.TANK.get());
            }
        }
        column.add(SiloRegistry.GUIDANCE.get());
        column.add(SiloRegistry.WARHEAD.get());

        for (int i = 0; i < column.size(); i++) {
            // i+1 puts the first section on the floor and the warhead at FLOOR.above(height), the
            // top layer the walls reach.
            BlockPos pos = FLOOR.above(i + 1);
            helper.setBlock(pos, column.get(i));
            if (column.get(i) == SiloRegistry.TANK.get() && fueled) {
                // The cast expects the tank block to carry a RocketSectionEntity.
                RocketSectionEntity tank =
                        (RocketSectionEntity) helper.getBlockEntity(pos);
                if (liquid) {
                    fill(tank);
                } else {
                    // A single propellant item in slot 0 fuels a solid tank.
                    tank.contents().setStackInSlot(0, new ItemStack(SiloRegistry.PROPELLANT.get()));
                }
            }
        }

        // Placed after the walls, so in pit mode it takes the place of a wall block.
        if (port) {
            helper.setBlock(PORT, SiloRegistry.FUEL_PORT.get());
        }

        // FACING equals side, the direction the controller is offset from the floor centre, so it
        // faces away from the column.
        helper.setBlock(controllerPos(),
                SiloRegistry.CONTROLLER.get().defaultBlockState()
                        .setValue(SiloControllerBlock.FACING, side));

        Block motor = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        helper.setBlock(motorPos(), motor.defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP));
        CreativeMotorBlockEntity motorEntity =
                (CreativeMotorBlockEntity) helper.getBlockEntity(motorPos());
        motorEntity.generatedSpeed.setValue(rpm);

        clearExit(helper, height);
        return (SiloControllerEntity) helper.getBlockEntity(controllerPos());
    }

    static void fill(RocketSectionEntity tank) {
        // Each tank gets 1000 units of fuel and 1000 of oxidizer, actually filled rather than
        // simulated.
        tank.fuel().fill(new FluidStack(AllNuclearFluids.ROCKET_FUEL.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE);
        tank.oxidizer().fill(new FluidStack(AllNuclearFluids.LIQUID_OXYGEN.get(), 1000),
                IFluidHandler.FluidAction.EXECUTE);
    }

    /**
     * Clears a 3x3 column from just above the silo up to the build limit.
     */
    static void clearExit(GameTestHelper helper, int height) {
        // Absolute coordinates, because the loop writes through the level instead of the helper.
        var floor = helper.absolutePos(FLOOR);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Starts one block above the warhead (floor y plus height) and stops below the level's
        // build limit.
        for (int y = floor.getY() + height + 1;
             y < helper.getLevel().getMaxBuildHeight(); y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    at.set(floor.getX() + x, y, floor.getZ() + z);
                    // Only blocks that are not already air are set, so empty cells cause no block
                    // update.
                    if (!helper.getLevel().getBlockState(at).isAir()) {
                        helper.getLevel().setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }
}
