/*
 * Defines a multiblock Penning trap three blocks tall, where every part stores its CORNER and
 * LEVEL relative to one origin at the footprint's lowest x, lowest z and bottom layer.
 * getStateForPlacement finds the origin from the click and facing, checks every part position, and
 * returns the clicked part's state. setPlacedBy then fills in every other part. place() builds the
 * whole trap at a known origin without checks. masterPos undoes partState, so any part can find
 * the origin and, through parts(), the full list.
 */
package org.solbenex.create_nuclearindustry.antimatter.trap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;

public class LargePenningTrapBlock extends PenningTrapBlock {

    /**
     * Records which column of the footprint a part occupies.
     */
    public static final EnumProperty<TrapCorner> CORNER = EnumProperty.create("corner", TrapCorner.class);
    /**
     * Records which of the HEIGHT layers a part occupies.
     */
    public static final EnumProperty<TrapLevel> LEVEL = EnumProperty.create("level", TrapLevel.class);
    public static final int HEIGHT = 3;

    public LargePenningTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(CORNER, TrapCorner.NW)
                .setValue(LEVEL, TrapLevel.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(new Property[]{CORNER, LEVEL});
    }

    // Lowest-x, lowest-z corner of the 2x2 footprint spanned ahead and to the right of the clicked block
    public static BlockPos originFor(BlockPos clicked, Direction facing) {
        // Example: click (10,64,10) facing north; ahead is (10,64,9), right (east) is (11,64,10),
        // diagonal is (11,64,9), so the origin is (10,64,9), with y kept from the click.
        BlockPos ahead = clicked.relative(facing);
        BlockPos right = clicked.relative(facing.getClockWise());
        BlockPos diagonal = ahead.relative(facing.getClockWise());
        int minX = Math.min(Math.min(clicked.getX(), ahead.getX()), Math.min(right.getX(), diagonal.getX()));
        int minZ = Math.min(Math.min(clicked.getZ(), ahead.getZ()), Math.min(right.getZ(), diagonal.getZ()));
        return new BlockPos(minX, clicked.getY(), minZ);
    }

    /**
     * Lists positions layer by layer from dy 0 upward, in TrapCorner.values() order within each
     * layer.
     */
    public static List<BlockPos> partsFrom(BlockPos origin) {
        List<BlockPos> parts = new ArrayList<>(12);
        for (int dy = 0; dy < HEIGHT; dy++) {
            for (TrapCorner corner : TrapCorner.values()) {
                parts.add(origin.offset(corner.dx(), dy, corner.dz()));
            }
        }
        return parts;
    }

    /**
     * Corner comes from the x/z offset and level from the y offset to the origin, which is exactly
     * what masterPos subtracts again.
     */
    public BlockState partState(BlockPos origin, BlockPos part) {
        return defaultBlockState()
                .setValue(CORNER, TrapCorner.of(part.getX() - origin.getX(), part.getZ() - origin.getZ()))
                .setValue(LEVEL, TrapLevel.of(part.getY() - origin.getY()));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        BlockPos origin = originFor(clicked, context.getHorizontalDirection());
        // Rejects tops past the build limit: with a limit of 320, origin y 318 gives 321 and
        // fails, while 317 fits.
        if (origin.getY() + HEIGHT > level.getMaxBuildHeight()) {
            return null;
        }
        for (BlockPos part : partsFrom(origin)) {
            // The clicked position is skipped because the placement itself fills it; any other
            // part that cannot be replaced, or that lies outside the world border, cancels
            // placement by returning null.
            if (!part.equals(clicked) && !level.getBlockState(part).canBeReplaced(context)) {
                return null;
            }
            if (!level.getWorldBorder().isWithinBounds(part)) {
                return null;
            }
        }
        // The clicked block takes its own part state, which is the master only when the click
        // lands on the origin.
        return partState(origin, clicked);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The origin is recovered from the placed block's state rather than recomputed from the
        // placer's facing.
        BlockPos origin = masterPos(state, pos);
        for (BlockPos part : partsFrom(origin)) {
            if (!part.equals(pos)) {
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                level.setBlock(part, partState(origin, part), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Sets every part, the origin included, with no replaceability or border checks, so callers
     * must make sure the space is free.
     */
    public void place(Level level, BlockPos origin) {
        for (BlockPos part : partsFrom(origin)) {
            level.setBlock(part, partState(origin, part), Block.UPDATE_ALL);
        }
    }

    @Override
    public TrapTier tier() {
        return TrapTier.LARGE;
    }

    @Override
    public boolean isMaster(BlockState state) {
        // Only the part at corner NW on the bottom layer counts as master.
        return state.getValue(CORNER) == TrapCorner.NW && state.getValue(LEVEL) == TrapLevel.BOTTOM;
    }

    @Override
    public BlockPos masterPos(BlockState state, BlockPos pos) {
        // A state without CORNER is treated as its own master.
        if (!state.hasProperty(CORNER)) {
            return pos;
        }
        TrapCorner corner = state.getValue(CORNER);
        // Subtracting the corner's dx and dz and the level's dy leads from any part back to the
        // origin.
        return pos.offset(-corner.dx(), -state.getValue(LEVEL).dy(), -corner.dz());
    }

    @Override
    public List<BlockPos> parts(BlockState state, BlockPos pos) {
        return partsFrom(masterPos(state, pos));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every part is a full cube, whatever its corner or level.
        return Shapes.block();
    }

}
