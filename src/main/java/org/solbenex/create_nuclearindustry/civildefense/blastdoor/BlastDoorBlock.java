package org.solbenex.create_nuclearindustry.civildefense.blastdoor;

import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.radiation.RadiationRay;

/**
 * A leaf of a {@link BlastDoorLayout} door. Its {@code LEAF} state is driven by the
 * {@link BlastDoorControllerBlockEntity} whose door contains it.
 *
 * <ul>
 *   <li>{@link LeafState#CLOSED} &mdash; a full, opaque block that blocks skylight and radiation
 *       and keeps its normal explosion resistance.
 *   <li>{@link LeafState#OPEN} &mdash; no shape and invisible: light and radiation pass, and it has
 *       no explosion resistance.
 * </ul>
 *
 * <p>An open leaf with no controller covering it closes itself on a random tick (see
 * {@link #randomTick}).
 */
public class BlastDoorBlock extends Block implements RadiationRay.Passable {
    /**
     * Shared with the controller, which writes CLOSED or OPEN here; every shape, light, radiation
     * and explosion override below reads it.
     */
    public static final EnumProperty<LeafState> LEAF = EnumProperty.create("leaf", LeafState.class);

    /** How far, in blocks, a leaf looks for a controller still claiming it. */
    private static final int CONTROLLER_SEARCH = 5;

    public BlastDoorBlock(Properties properties) {
        super(properties);
        // New leaves start CLOSED, so a door with no controller yet is a solid wall.
        registerDefaultState(stateDefinition.any().setValue(LEAF, LeafState.CLOSED));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEAF);
    }

    /** True when the leaf is in the open (pass-through) state. */
    public static boolean isOpen(BlockState state) {
        // Checks the block first, so a state of any other block returns false instead of failing
        // on the missing LEAF property.
        return state.getBlock() instanceof BlastDoorBlock && state.getValue(LEAF) == LeafState.OPEN;
    }

    // ---- Radiation ----

    @Override
    public boolean letsRadiationThrough(BlockState state) {
        return state.getValue(LEAF) == LeafState.OPEN;
    }

    // ---- Physical facade ----

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty shape for an open leaf means nothing can be targeted or outlined there.
        return state.getValue(LEAF) == LeafState.OPEN ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision follows the outline, so players and mobs walk through an open leaf and are
        // stopped by a closed one.
        return getShape(state, level, pos, context);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Only a closed leaf hides neighbouring faces; an open one must not cull the faces behind
        // it.
        return state.getValue(LEAF) == LeafState.CLOSED ? Shapes.block() : Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight passes only when open, so closing a door darkens the room below it.
        return state.getValue(LEAF) != LeafState.CLOSED;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // An open leaf draws nothing at all; a closed one renders its model.
        return state.getValue(LEAF) == LeafState.CLOSED ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    // ---- Explosions ----

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // Zero resistance when open means the blast is not reduced by the gap the door leaves.
        return state.getValue(LEAF) == LeafState.OPEN ? 0 : super.getExplosionResistance(state, level, pos, explosion);
    }

    @Override
    protected void onExplosionHit(BlockState state, Level level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> dropConsumer) {
        // An open leaf is not affected by explosions.
        if (state.getValue(LEAF) != LeafState.OPEN) {
            // Only a closed leaf goes through the normal explosion handling and can be destroyed
            // or dropped.
            super.onExplosionHit(state, level, pos, explosion, dropConsumer);
        }
    }

    // ---- Controllerless behaviour ----

    // Only open leaves tick randomly: an open leaf that no live controller covers any more
    // closes itself.
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Closed leaves never tick, so a wall of shut leaves costs nothing; only open ones check
        // for a controller.
        return state.getValue(LEAF) != LeafState.CLOSED;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A controller whose chunk is unloaded is not found, so its open leaves close on their
        // next random tick.
        if (!hasControllerFor(level, pos)) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, state.setValue(LEAF, LeafState.CLOSED), 3);
        }
    }

    /**
     * True when a live controller within {@link #CONTROLLER_SEARCH} blocks, in a loaded chunk,
     * covers {@code leaf} (see {@link BlastDoorControllerBlockEntity#covers}).
     *
     * <p>Per chunk, either the chunk's block entities are iterated or each position in range is
     * probed, whichever is fewer.
     */
    public static boolean hasControllerFor(ServerLevel level, BlockPos leaf) {
        // The search box is an 11 by 11 by 11 cube centred on the leaf, for a reach of 5.
        int minX = leaf.getX() - CONTROLLER_SEARCH, maxX = leaf.getX() + CONTROLLER_SEARCH;
        int minY = leaf.getY() - CONTROLLER_SEARCH, maxY = leaf.getY() + CONTROLLER_SEARCH;
        int minZ = leaf.getZ() - CONTROLLER_SEARCH, maxZ = leaf.getZ() + CONTROLLER_SEARCH;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // The cube spans at most two chunks on each horizontal axis, so one to four chunks are
        // checked.
        for (int cx = SectionPos.blockToSectionCoord(minX); cx <= SectionPos.blockToSectionCoord(maxX); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(minZ); cz <= SectionPos.blockToSectionCoord(maxZ); cz++) {
                // getChunkNow never loads or generates a chunk, so the search does not force
                // chunks into memory.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue; // skip chunks that are not loaded
                // These clip the search box to this chunk; at most 11 columns fall in one chunk
                // per axis.
                int x0 = Math.max(minX, SectionPos.sectionToBlockCoord(cx));
                int x1 = Math.min(maxX, SectionPos.sectionToBlockCoord(cx, 15));
                int z0 = Math.max(minZ, SectionPos.sectionToBlockCoord(cz));
                int z1 = Math.min(maxZ, SectionPos.sectionToBlockCoord(cz, 15));
                Map<BlockPos, BlockEntity> entities = chunk.getBlockEntities();
                // Walk whichever is smaller: the chunk's block entities or the positions in range.
                if (entities.size() <= (x1 - x0 + 1) * (maxY - minY + 1) * (z1 - z0 + 1)) {
                    for (BlockEntity be : entities.values()) {
                        BlockPos at = be.getBlockPos();
                        if (at.getX() >= x0 && at.getX() <= x1 && at.getY() >= minY && at.getY() <= maxY
                                && at.getZ() >= z0 && at.getZ() <= z1 && covering(be, leaf)) return true;
                    }
                } else {
                    // The probe is reused, so each lookup allocates no new position.
                    for (int x = x0; x <= x1; x++)
                        for (int y = minY; y <= maxY; y++)
                            for (int z = z0; z <= z1; z++)
                                if (covering(entities.get(probe.set(x, y, z)), leaf)) return true;
                }
            }
        }
        // Reached when no controller is found or every nearby chunk is unloaded.
        return false;
    }

    private static boolean covering(@Nullable BlockEntity be, BlockPos leaf) {
        // A removed controller is ignored even if it is still in the chunk's map.
        return be instanceof BlastDoorControllerBlockEntity controller && !be.isRemoved()
                && controller.covers(leaf);
    }
}
