package org.solbenex.create_nuclearindustry.missile;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;

/**
 * A walled test silo, and the silo's block tags as the mod's datagen (MissileDataGen) writes them into its data pack; the test
 * resources carry no generated data, so the tests bind them as the server's tag loading would.
 */
final class SiloData {
    private SiloData() {
    }

    @SafeVarargs
    private static List<ResourceLocation> ids(Supplier<? extends Block>... blocks) {
        return Arrays.stream(blocks).map(b -> BuiltInRegistries.BLOCK.getKey(b.get())).toList();
    }

    static void bind() {
        NuclearTestHost.level();
        BuiltInRegistries.BLOCK.bindTag(SiloRegistry.SILO_WALLS, ids(SiloRegistry.WALL, SiloRegistry.FUEL_PORT));
        BuiltInRegistries.BLOCK.bindTag(SiloRegistry.LAUNCH_BASES,
                ids(SiloRegistry.WALL, SiloRegistry.FUEL_PORT, SiloRegistry.LAUNCH_BASE));
        BuiltInRegistries.BLOCK.bindTag(SiloRegistry.LAUNCH_STRUCTURE,
                ids(SiloRegistry.WALL, SiloRegistry.FUEL_PORT, SiloRegistry.LAUNCH_BASE, SiloRegistry.CONTROLLER));
        BuiltInRegistries.BLOCK.bindTag(MultiblockTags.MULTIBLOCK_PARTS, ids(SiloRegistry.ENGINE, SiloRegistry.TANK,
                SiloRegistry.GUIDANCE, SiloRegistry.WARHEAD, SiloRegistry.CONTROLLER, SiloRegistry.WALL,
                SiloRegistry.FUEL_PORT, SiloRegistry.LAUNCH_BASE));
    }

    /** A 5x5 walled pit around floor {@code f}: engine, two tanks (solid propellant, or dry), guidance and warhead; the controller north. */
    static SiloControllerEntity silo(ServerLevel level, BlockPos f, boolean solid) {
        for (int y = 0; y <= 5; y++)
            for (int x = -2; x <= 2; x++)
                for (int z = -2; z <= 2; z++) {
                    boolean wall = y == 0 || Math.abs(x) == 2 || Math.abs(z) == 2;
                    level.setBlock(f.offset(x, y, z), (wall ? SiloRegistry.WALL.get() : Blocks.AIR).defaultBlockState(), 3);
                }
        Block[] column = {SiloRegistry.ENGINE.get(), SiloRegistry.TANK.get(), SiloRegistry.TANK.get(),
                SiloRegistry.GUIDANCE.get(), SiloRegistry.WARHEAD.get()};
        for (int i = 0; i < column.length; i++) {
            level.setBlock(f.above(i + 1), column[i].defaultBlockState(), 3);
            if (solid && column[i] == SiloRegistry.TANK.get())
                ((RocketSectionEntity) level.getBlockEntity(f.above(i + 1))).contents()
                        .setStackInSlot(0, new ItemStack(SiloRegistry.PROPELLANT.get()));
        }
        BlockPos c = f.north(2);
        level.setBlock(c, SiloRegistry.CONTROLLER.get().defaultBlockState().setValue(SiloControllerBlock.FACING, Direction.NORTH), 3);
        SiloControllerEntity controller = (SiloControllerEntity) level.getBlockEntity(c);
        controller.setSpeed(64);
        return controller;
    }
}
