/*
 * Builds a complete test silo: it clears a 5x5 pit on floor f, walls the floor and sides, stacks a
 * rocket column up the centre, loads each tank as the fuel choice asks, and places a controller on
 * the north edge turning at 64 RPM. Callers get the controller back and drive validation, arming
 * and launch through it.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/** A walled test silo. */
final class SiloData {
    /**
     * Holds only static builders and is never instantiated.
     */
    private SiloData() {
    }

    /** A 5x5 walled pit around floor {@code f}: engine, two tanks (solid propellant, or dry), guidance and warhead; the controller north. */
    static SiloControllerEntity silo(ServerLevel level, BlockPos f, boolean solid) {
        // One stage of two tanks gives engine, tank, tank, guidance, warhead: a column of five,
        // the rocket height the launch tests expect.
        return silo(level, f, 1, 2, solid ? Fuel.SOLID : Fuel.DRY, SiloRegistry.WARHEAD.get());
    }

    /**
     * DRY leaves the tanks empty, SOLID puts one propellant item in each, and LIQUID fills each
     * with 1000 of fuel and 1000 of oxidizer.
     */
    enum Fuel { DRY, SOLID, LIQUID }

    /** The pit with {@code stages} stages of an engine and {@code tanks} tanks, then guidance and {@code top}. */
    static SiloControllerEntity silo(ServerLevel level, BlockPos f, int stages, int tanks, Fuel fuel, Block top) {
        // Each stage is its engine followed by its tanks, stacked bottom up; 2 stages of 1 tank
        // give engine, tank, engine, tank, guidance, top, six blocks.
        List<Block> column = new ArrayList<>();
        for (int s = 0; s < stages; s++) {
            column.add(SiloRegistry.ENGINE.get());
            for (int t = 0; t < tanks; t++) column.add(SiloRegistry.TANK.get());
        }
        column.add(SiloRegistry.GUIDANCE.get());
        column.add(top);
        // y runs one past the column, so the pit is as tall as the rocket; layer 0 is wall across
        // all 25 blocks, and higher layers wall only the outer ring and clear the 3x3 inside.
        for (int y = 0; y <= column.size(); y++)
            for (int x = -2; x <= 2; x++)
                for (int z = -2; z <= 2; z++) {
                    boolean wall = y == 0 || Math.abs(x) == 2 || Math.abs(z) == 2;
                    level.setBlock(f.offset(x, y, z), (wall ? SiloRegistry.WALL.get() : Blocks.AIR).defaultBlockState(), 3);
                }
        // The column goes in after the pit is cleared, because the air pass would otherwise erase
        // it; block i sits at height i+1, just above the floor.
        for (int i = 0; i < column.size(); i++) {
            level.setBlock(f.above(i + 1), column.get(i).defaultBlockState(), 3);
            if (column.get(i) != SiloRegistry.TANK.get()) continue;
            // The block entity is read back after placement and is expected to be a
            // RocketSectionEntity.
            RocketSectionEntity tank = (RocketSectionEntity) level.getBlockEntity(f.above(i + 1));
            if (fuel == Fuel.SOLID) tank.contents().setStackInSlot(0, new ItemStack(SiloRegistry.PROPELLANT.get()));
            if (fuel == Fuel.LIQUID) {
                tank.fuel().fill(new FluidStack(AllNuclearFluids.ROCKET_FUEL.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
                tank.oxidizer().fill(new FluidStack(AllNuclearFluids.LIQUID_OXYGEN.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
            }
        }
        // Two blocks north of f is the wall ring at floor height, so the controller replaces a
        // wall block there, facing out of the pit.
        BlockPos c = f.north(2);
        level.setBlock(c, SiloRegistry.CONTROLLER.get().defaultBlockState().setValue(SiloControllerBlock.FACING, Direction.NORTH), 3);
        SiloControllerEntity controller = (SiloControllerEntity) level.getBlockEntity(c);
        // A turning shaft powers the site; one test later sets the speed to 0 to abort a
        // countdown.
        controller.setSpeed(64);
        return controller;
    }
}
