package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * One way to place blocks, either inside a GameTest structure through its {@link GameTestHelper}, or
 * anywhere in a level relative to an origin through {@link #of(ServerLevel, BlockPos)}.
 */
public interface BlockPlacer {

    /**
     * pos is relative to the test structure or to the origin, depending on the factory that made
     * this placer.
     */
    void set(BlockPos pos, BlockState state);

    default void set(BlockPos pos, Block block) {
        set(pos, block.defaultBlockState());
    }

    /**
     * The block entity at the position, if it is of the given type.
     */
    @Nullable
    <T extends BlockEntity> T blockEntity(BlockPos pos, Class<T> type);

    /**
     * Places into a GameTest structure.
     */
    static BlockPlacer of(GameTestHelper helper) {
        return new BlockPlacer() {
            @Override
            public void set(BlockPos pos, BlockState state) {
                helper.setBlock(pos, state);
            }

            @Override
            public <T extends BlockEntity> T blockEntity(BlockPos pos, Class<T> type) {
                // The position is converted to an absolute one here, because the level works in
                // absolute coordinates.
                BlockEntity entity = helper.getLevel().getBlockEntity(helper.absolutePos(pos));

                // This returns null both when there is no block entity and when the block entity
                // is of another type.
                return type.isInstance(entity) ? type.cast(entity) : null;
            }
        };
    }

    /**
     * Places anywhere in a level. {@code origin} is where position zero of the placed blocks belongs.
     */
    static BlockPlacer of(ServerLevel level, BlockPos origin) {
        return new BlockPlacer() {
            @Override
            public void set(BlockPos pos, BlockState state) {
                // The placed position is origin plus pos. UPDATE_ALL notifies neighbours and
                // clients, just as a normal placement would.
                level.setBlock(origin.offset(pos), state, Block.UPDATE_ALL);
            }

            @Override
            public <T extends BlockEntity> T blockEntity(BlockPos pos, Class<T> type) {
                BlockEntity entity = level.getBlockEntity(origin.offset(pos));

                return type.isInstance(entity) ? type.cast(entity) : null;
            }
        };
    }
}
