/*
 * Declares a plain block whose outline is a small central cube and four full-height corner posts,
 * leaving the side faces open. It has no state properties or block entity of its own, and its
 * codec rebuilds it from the block properties alone.
 */
package org.solbenex.create_nuclearindustry.fuelcycle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A caged irradiation source for fan processing: a fan's air current blows through it and
 * irradiates the items it carries. Its shape is an open frame, so the air passes.
 */
public class IrradiationSourceBlock extends Block {
    /**
     * simpleCodec needs only the properties, matching the one-argument constructor.
     */
    public static final MapCodec<IrradiationSourceBlock> CODEC = simpleCodec(IrradiationSourceBlock::new);

    /** The source capsule and the frame's corner posts. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(5, 5, 5, 11, 11, 11),
            Block.box(0, 0, 0, 2, 16, 2),
            Block.box(14, 0, 0, 16, 16, 2),
            Block.box(0, 0, 14, 2, 16, 16),
            Block.box(14, 0, 14, 16, 16, 16));

    public IrradiationSourceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends IrradiationSourceBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is used for every state. In 0 to 16 pixel units, the capsule spans 5 to
        // 11 on each axis and each post is 2 by 2 and full height, so the middle of every side
        // face stays open.
        return SHAPE;
    }
}
