package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;

/**
 * Fills a containment volume one budget of cells at a time.
 */
public final class ContainmentSurvey implements SealedVolume.World {

    private final Level level;

    /** The cell the fill starts from; always passable. */
    private final BlockPos origin;

    private final SealedVolume fill;

    /** Reused for every probe so probing does not allocate. */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    /** Chunk cache for the current {@link #step}; recreated every step. */
    private ChunkReader reader;

    /** Whether the fill reached chunks that were not loaded. */
    private boolean reachedUnloaded;

    ContainmentSurvey(Level level, BlockPos origin, int maxVolume) {
        this.level = level;
        this.origin = origin.immutable();
        this.fill = new SealedVolume(origin.getX(), origin.getY(), origin.getZ(), maxVolume);
    }

    /** A fill run to completion in one call. */
    public static SealedVolume measure(Level level, BlockPos origin, int maxVolume) {
        var survey = new ContainmentSurvey(level, origin, maxVolume);
        // A budget of Integer.MAX_VALUE lets one step run until the fill leaves FILLING.
        while (survey.step(Integer.MAX_VALUE) == SealedVolume.State.FILLING) {
            // everything happens in step
        }
        return survey.fill();
    }

    /** Whether a block stops containment expanding through it: a full-block collision shape. */
    static boolean isWall(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isCollisionShapeFullBlock(level, pos);
    }

    /** One budget's worth of fill. */
    SealedVolume.State step(int budget) {
        // A new reader each step drops the cached chunk, so a chunk unloaded between steps is
        // looked up again.
        reader = new ChunkReader(level);
        return fill.step(this, budget);
    }

    SealedVolume fill() {
        return fill;
    }

    boolean reachedUnloaded() {
        return reachedUnloaded;
    }

    /**
     * Known when inside build height, in a loaded chunk, and not above the motion-blocking
     * heightmap of its column.
     */
    @Override
    public boolean known(int x, int y, int z) {
        if (level.isOutsideBuildHeight(y)) {
            return false;
        }
        var chunk = reader.chunk(x, z);
        if (chunk == null) {
            // This is set only when build height is fine but the chunk is missing, and it stays
            // set for the rest of the survey.
            reachedUnloaded = true;
            return false;
        }
        // Cells above the column's motion-blocking height count as unknown, so a fill that reaches
        // open sky stops there rather than spreading upward.
        return y <= chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
    }

    /** Blocks without a full collision shape are not walls; see {@link SealedVolume.World#passable}. */
    @Override
    public boolean passable(int x, int y, int z) {
        // The origin itself is always passable, whatever block stands there.
        if (x == origin.getX() && y == origin.getY() && z == origin.getZ()) {
            return true;
        }
        cursor.set(x, y, z);
        return !isWall(reader.state(cursor), level, cursor);
    }

    @Override
    public double wallRating(int x, int y, int z) {
        // Not used: the fill stops on solidity.
        return 0.0;
    }

    /** Chunk fetches cached for the most recently read column's chunk. */
    static final class ChunkReader {
        private final Level level;

        private @Nullable ChunkAccess chunk;
        /**
         * Integer.MIN_VALUE for the chunk x guarantees the first lookup misses the cache.
         */
        private int chunkX = Integer.MIN_VALUE;
        private int chunkZ;

        ChunkReader(Level level) {
            this.level = level;
        }

        /** Null when the chunk is not fully loaded. */
        @Nullable ChunkAccess chunk(int x, int z) {
            int cx = SectionPos.blockToSectionCoord(x);
            int cz = SectionPos.blockToSectionCoord(z);
            if (cx != chunkX || cz != chunkZ) {
                chunkX = cx;
                chunkZ = cz;
                // Passing false means the chunk is neither loaded nor generated, and a chunk short
                // of FULL comes back null.
                chunk = level.getChunk(cx, cz, ChunkStatus.FULL, false);
            }
            return chunk;
        }

        /** Whether the cell is within build height and its chunk is loaded. */
        boolean loaded(int x, int y, int z) {
            return !level.isOutsideBuildHeight(y) && (chunk(x, z) != null);
        }

        /** The block at a cell, read from the cached chunk, or from the level when it is not loaded. */
        BlockState state(BlockPos pos) {
            var chunk = chunk(pos.getX(), pos.getZ());
            // When the chunk is not loaded, the read goes through the level instead.
            return chunk != null ? chunk.getBlockState(pos) : level.getBlockState(pos);
        }
    }
}
