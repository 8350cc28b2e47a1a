package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * Builds the standard five-by-five fission test reactor as blocks set ahead of the test.
 *
 * <p>A hollow casing shell with two fuel rod columns, one heat exchanger column, an optional control
 * rod column, a water input port, a steam output port, and the controller on top.
 */
public final class FissionTestBuilder {

    /** The reactor's floor corner; every other constant is an offset from here. */
    public static final BlockPos ORIGIN = new BlockPos(1, 1, 1);

    /**
     * Edge length of the cubic reactor; the interior spans offsets 1 to SIZE - 2, so 5 gives a
     * three-by-three-by-three interior.
     */
    public static final int SIZE = 5;

    // Layout positions for the reactor built at ORIGIN.
    public static final BlockPos CONTROLLER = controllerAt(ORIGIN);
    /**
     * Offset (0, 2, 2) from ORIGIN: centre of the west (x = 0) face, level with the interior's
     * middle layer.
     */
    public static final BlockPos COOLANT_PORT = coolantPortAt(ORIGIN);
    /**
     * Offset (4, 2, 2) from ORIGIN: centre of the east (x = 4) face, directly opposite the coolant
     * port.
     */
    public static final BlockPos STEAM_PORT = steamPortAt(ORIGIN);
    /** A plain casing block in the z = 0 wall of the shell. */
    public static final BlockPos WALL_CASING = ORIGIN.offset(2, 2, 0);

    private FissionTestBuilder() {}

    /** Builds the standard reactor with its control rods. */
    public static void build(GameTestHelper helper) {
        build(helper, true);
    }

    /**
     * Builds the standard reactor. {@code controlRods} fills the {@code (1, y, 3)} channel with control
     * rods; {@code false} leaves the channel empty and opens the casing above it.
     */
    public static void build(GameTestHelper helper, boolean controlRods) {
        build(helper, ORIGIN, controlRods);
    }

    /** Builds the reactor with its floor corner at {@code origin}. */
    public static void build(GameTestHelper helper, BlockPos origin, boolean controlRods) {
        build(BlockPlacer.of(helper), origin, controlRods);
    }

    /** Builds the standard reactor at {@code origin} into {@code placer}. */
    public static void build(BlockPlacer placer, BlockPos origin, boolean controlRods) {
        BlockState casing = AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState();

        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                for (int z = 0; z < SIZE; z++) {
                    // A cell is shell if any coordinate sits on a boundary, 0 or SIZE - 1; of 125
                    // cells, the 27 interior ones are left untouched.
                    boolean shell = x == 0 || y == 0 || z == 0 || x == SIZE - 1 || y == SIZE - 1 || z == SIZE - 1;
                    if (shell) {
                        // Ports and the controller later replace casing blocks, so the shell has
                        // to be laid first or they would be overwritten.
                        placer.set(origin.offset(x, y, z), casing);
                    }
                }
            }
        }

        // Fuel, heat exchanger and control rod columns through the interior.
        for (int y = 1; y < SIZE - 1; y++) {
            // The two fuel columns sit on opposite interior corners, (1, 1) and (3, 3), with the
            // heat exchanger at (2, 2) between them.
            placer.set(origin.offset(1, y, 1), AllNuclearBlocks.URANIUM_ROD.get());
            placer.set(origin.offset(SIZE - 2, y, SIZE - 2), AllNuclearBlocks.URANIUM_ROD.get());
            placer.set(origin.offset(2, y, 2), AllNuclearBlocks.HEAT_EXCHANGER.get());
            if (controlRods) {
                placer.set(origin.offset(1, y, SIZE - 2), AllNuclearBlocks.CONTROL_ROD.get());
            }
        }
        // Without control rods, the casing above the empty channel is opened.
        if (!controlRods) {
            // Offset (1, 4, 3): the top casing cell directly over the empty control rod channel.
            placer.set(origin.offset(1, SIZE - 1, SIZE - 2), Blocks.AIR);
        }

        // The input faces west and the output east, matching the faces that coolantPortAt and
        // steamPortAt put them on.
        placer.set(coolantPortAt(origin), port(Direction.WEST, ReactorFluidPortMode.INPUT));
        placer.set(steamPortAt(origin), port(Direction.EAST, ReactorFluidPortMode.OUTPUT));
        // The controller replaces the centre of the top casing, offset (2, 4, 2), directly over
        // the heat exchanger column.
        placer.set(controllerAt(origin), AllNuclearBlocks.REACTOR_CONTROLLER.get());
    }

    /** The controller block position for a reactor whose floor corner is {@code origin}. */
    public static BlockPos controllerAt(BlockPos origin) {
        return origin.offset(2, SIZE - 1, 2);
    }

    /** The one input port, on the west face (water in). */
    public static BlockPos coolantPortAt(BlockPos origin) {
        // With SIZE 5 this is (0, 2, 2); every SIZE-relative term keeps the port centred on its
        // face.
        return origin.offset(0, SIZE - 3, SIZE - 3);
    }

    /** The one output port, opposite it (steam out). */
    public static BlockPos steamPortAt(BlockPos origin) {
        return origin.offset(SIZE - 1, SIZE - 3, SIZE - 3);
    }

    /**
     * Lays a vertical column of pressurizer blocks capped with a relief valve, standing above the
     * reactor's top casing. The first {@code heaters} cells from the bottom are heater ports, the rest
     * plain vessel.
     *
     * @return the position of the relief valve atop the column
     */
    public static BlockPos pressurizer(GameTestHelper helper, BlockPos origin, int segments, int heaters) {
        return pressurizer(BlockPlacer.of(helper), origin, segments, heaters);
    }

    /** The same pressurizer column, placed through any {@link BlockPlacer}. */
    public static BlockPos pressurizer(BlockPlacer placer, BlockPos origin, int segments, int heaters) {
        // Offset (3, 5, 1): y = SIZE is one above the top casing, over the interior cell (3, 1).
        BlockPos base = origin.offset(SIZE - 2, SIZE, 1); // above the top casing
        for (int i = 0; i < segments; i++) {
            // Heater ports fill the lowest cells; heaters greater than segments makes every cell a
            // heater, and 0 makes none.
            placer.set(base.above(i),
                    i < heaters ? PwrRegistry.PRESSURIZER_HEATER_PORT.get() : PwrRegistry.PRESSURIZER.get());
        }
        // With segments = 0 the valve sits directly on the casing at base.
        BlockPos valve = base.above(segments);
        placer.set(valve, PwrRegistry.RELIEF_VALVE.get());
        return valve;
    }

    /** Fills the (x, z) column of the interior with {@code block}. */
    public static void column(GameTestHelper helper, int x, int z, Block block) {
        for (int y = 1; y < SIZE - 1; y++) {
            // Always relative to ORIGIN, not to a custom origin, so it only touches reactors built
            // at ORIGIN.
            helper.setBlock(ORIGIN.offset(x, y, z), block);
        }
    }

    /** The controller, once the layout is built. */
    public static ReactorBlockEntity controller(GameTestHelper helper) {
        // The cast fails if the controller block has not been placed yet; call this only after
        // build.
        return (ReactorBlockEntity) helper.getBlockEntity(CONTROLLER);
    }

    private static BlockState port(Direction facing, ReactorFluidPortMode mode) {
        return AllNuclearBlocks.REACTOR_FLUID_PORT.get().defaultBlockState()
                .setValue(ReactorFluidPortBlock.FACING, facing)
                .setValue(ReactorFluidPortBlock.MODE, mode);
    }
}
