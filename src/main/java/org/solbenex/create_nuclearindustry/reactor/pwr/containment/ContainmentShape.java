package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * Geometry of a filled containment volume: its bounds, wall area, weakest wall line and the
 * recombiners and vents set into its wall.
 */
public final class ContainmentShape {
    /** How far the open-air flood reaches past the bounding box. */
    public static final int MARGIN = 4;

    /** Farthest a wall line is walked outward from a wall cell. */
    public static final int MAX_LINE = 12;

    /** Cap on how many recombiners and how many vents are recorded. */
    private static final int MAX_DEVICES = 64;

    /** The cells the fill found. */
    private final SealedVolume volume;

    /** Bounding box of the volume. */
    private final BoundingBox bounds;

    /** Number of wall faces adjacent to the volume. */
    private final int faces;

    /**
     * Rating of the weakest wall line leading out to open air; {@link Double#POSITIVE_INFINITY}
     * when no line leads out.
     */
    private final double weakestRating;

    /** The wall blocks along that weakest line. */
    private final List<BlockPos> weakestWall;

    private final List<BlockPos> recombiners;
    private final List<BlockPos> vents;

    private ContainmentShape(SealedVolume volume, BoundingBox bounds, int faces, double weakestRating, List<BlockPos> weakestWall,
                             List<BlockPos> recombiners, List<BlockPos> vents) {
        this.volume = volume;
        this.bounds = bounds;
        this.faces = faces;
        this.weakestRating = weakestRating;
        this.weakestWall = weakestWall;
        this.recombiners = recombiners;
        this.vents = vents;
    }

    /**
     * Floods the open air around {@code volume}, then walks its wall cells once to count faces,
     * collect devices and find the weakest line out.
     */
    public static ContainmentShape analyze(Level level, SealedVolume volume) {
        // Bounds are inclusive on both ends, so a single-cell volume gives a one-block box.
        var bounds = new BoundingBox(volume.minX(), volume.minY(), volume.minZ(),
                volume.maxX(), volume.maxY(), volume.maxZ());
        // Inflating by MARGIN (4) turns a 5x3x5 box into 13x11x13, so the flood has air around
        // every side to start from.
        var reach = bounds.inflatedBy(MARGIN);
        var open = openAir(level, volume, reach);

        int faces = 0;
        double weakest = Double.POSITIVE_INFINITY;
        List<BlockPos> weakestWall = List.of();
        List<BlockPos> recombiners = new ArrayList<>();
        List<BlockPos> vents = new ArrayList<>();
        var cursor = new BlockPos.MutableBlockPos();

        for (long wall : volume.wallCells()) {
            int x = SealedVolume.unpackX(wall);
            int y = SealedVolume.unpackY(wall);
            int z = SealedVolume.unpackZ(wall);
            var at = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(at);

            // Devices past the cap of 64 are not recorded, but their cells still count faces and
            // lines.
            if (state.is(PwrRegistry.RECOMBINER.get()) && recombiners.size() < MAX_DEVICES) {
                recombiners.add(at);
            } else if (state.is(PwrRegistry.FILTERED_VENT.get()) && vents.size() < MAX_DEVICES) {
                vents.add(at);
            }

            for (var side : Direction.values()) {
                int dx = side.getStepX();
                int dy = side.getStepY();
                int dz = side.getStepZ();
                // A face exists where the cell on the inner side belongs to the volume.
                if (!volume.contains(x - dx, y - dy, z - dz)) {
                    continue;
                }
                faces++;

                // Step 0 is the wall cell itself, so its own block is rated and listed first.
                double line = 0.0;
                var wallFace = new ArrayList<BlockPos>();
                boolean leadsOut = false;
                // Walk outward from the wall cell; only lines that reach open air count.
                for (int step = 0; step < MAX_LINE; ++step) {
                    int ax = x + dx * step;
                    int ay = y + dy * step;
                    int az = z + dz * step;
                    // Leaving the reach box counts as reaching open air, so a line that runs past
                    // the margin before meeting air still leads out.
                    if (!reach.isInside(ax, ay, az) || open.contains(SealedVolume.pack(ax, ay, az))) {
                        leadsOut = true;
                        break;
                    }
                    // Hitting volume cells again means the line turned back inward, for example
                    // across a thin partition, so it does not lead out.
                    if (volume.contains(ax, ay, az)) {
                        break;
                    }
                    cursor.set(ax, ay, az);
                    // Unloaded or out-of-height cells end the line without counting it as leading
                    // out, even though the flood marks them open.
                    if (level.isOutsideBuildHeight(cursor) || !level.isLoaded(cursor)) {
                        break;
                    }
                    var state2 = level.getBlockState(cursor);
                    if (ContainmentSurvey.isWall(state2, level, cursor)) {
                        var rating = ContainmentRating.of(state2, level, cursor);
                        // A line is as strong as its densest wall block, and the shape keeps the
                        // line whose strongest block is weakest.
                        line = Math.max(line, rating);
                        // In cell order from the wall.
                        wallFace.add(cursor.immutable());
                    }
                }
                // Strict less-than keeps the first line found among equal ratings. A line that
                // leads out with no wall blocks rates 0.0.
                if (leadsOut && line < weakest) {
                    weakest = line;
                    weakestWall = List.copyOf(wallFace);
                }
            }
        }

        return new ContainmentShape(volume, bounds, faces, weakest, weakestWall,
                List.copyOf(recombiners), List.copyOf(vents));
    }

    /**
     * Every non-wall cell inside {@code reach} reachable from its boundary without entering the
     * volume. Cells outside build height or in unloaded chunks count as open but are not expanded.
     */
    private static LongOpenHashSet openAir(Level level, SealedVolume volume, BoundingBox reach) {
        var open = new LongOpenHashSet();
        var frontier = new LongArrayFIFOQueue();
        var cursor = new BlockPos.MutableBlockPos();
        // Only the six faces of the reach box are seeded. Edge rows in x or y take the whole z
        // range, and the inner rows take only the two z ends.
        for (int x = reach.minX(); x <= reach.maxX(); ++x) {
            for (int y = reach.minY(); y <= reach.maxY(); ++y) {
                boolean edgeX = x == reach.minX() || x == reach.maxX();
                boolean edgeY = y == reach.minY() || y == reach.maxY();
                if (edgeX || edgeY) {
                    for (int z = reach.minZ(); z <= reach.maxZ(); ++z) {
                        seed(level, volume, cursor, open, frontier, x, y, z);
                    }
                } else {
                    seed(level, volume, cursor, open, frontier, x, y, reach.minZ());
                    seed(level, volume, cursor, open, frontier, x, y, reach.maxZ());
                }
            }
        }
        // Breadth-first flood from the seeds; the open set doubles as the visited set, so each
        // cell is queued at most once.
        while (!frontier.isEmpty()) {
            long at = frontier.dequeueLong();
            for (var side : Direction.values()) {
                int nx = SealedVolume.unpackX(at) + side.getStepX();
                int ny = SealedVolume.unpackY(at) + side.getStepY();
                int nz = SealedVolume.unpackZ(at) + side.getStepZ();
                if (reach.isInside(nx, ny, nz)) {
                    seed(level, volume, cursor, open, frontier, nx, ny, nz);
                }
            }
        }
        return open;
    }

    /**
     * Marks one cell open if it is not in the volume and not a wall; unknown cells are marked open
     * without being queued.
     */
    private static void seed(Level level, SealedVolume volume, BlockPos.MutableBlockPos cursor, LongOpenHashSet open,
                             LongArrayFIFOQueue frontier, int x, int y, int z) {
        long key = SealedVolume.pack(x, y, z);
        if (open.contains(key) || volume.contains(x, y, z)) {
            return;
        }
        cursor.set(x, y, z);
        // Unknown cells count as open, so a wall line ending beside one leads out, but they are
        // not queued because their neighbours cannot be read.
        if (level.isOutsideBuildHeight(cursor) || !level.isLoaded(cursor)) {
            open.add(key);
            return;
        }
        if (!ContainmentSurvey.isWall(level.getBlockState(cursor), level, cursor)) {
            open.add(key);
            frontier.enqueue(key);
        }
    }

    public int volume() {
        return volume.volume();
    }

    public int wallArea() {
        return faces;
    }

    public BoundingBox bounds() {
        return bounds;
    }

    public double weakestRating() {
        return weakestRating;
    }

    /** The wall blocks of the weakest line leading out, in order from the volume; empty when none was found. */
    public List<BlockPos> weakestWall() {
        return weakestWall;
    }

    public List<BlockPos> recombiners() {
        return recombiners;
    }

    public List<BlockPos> vents() {
        return vents;
    }

    /** Whether {@code pos} is inside the filled volume. */
    public boolean contains(BlockPos pos) {
        return volume.contains(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Whether {@code pos} is a wall cell of this shape. */
    public boolean isWall(BlockPos pos) {
        return volume.isWall(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Whether {@code box} lies within the bounds and a volume cell touches the centre of one of its
     * six faces.
     *
     * @param box the device's footprint.
     */
    public boolean encloses(BoundingBox box) {
        // Any corner outside the inclusive bounds rejects the box before the face-centre tests.
        if (box.minX() < bounds.minX() || box.minY() < bounds.minY() || box.minZ() < bounds.minZ()
                || box.maxX() > bounds.maxX() || box.maxY() > bounds.maxY() || box.maxZ() > bounds.maxZ()) {
            return false;
        }
        // Integer division rounds the centre toward zero, so an even-width box probes the lower
        // middle cell, e.g. min 2 and max 5 give 3.
        int cx = (box.minX() + box.maxX()) / 2;
        int cy = (box.minY() + box.maxY()) / 2;
        int cz = (box.minZ() + box.maxZ()) / 2;
        // Only the single cell just past each face centre is probed, so a box touching the volume
        // only off-centre is not enclosed.
        return volume.contains(box.minX() - 1, cy, cz)
                || volume.contains(box.maxX() + 1, cy, cz)
                || volume.contains(cx, box.minY() - 1, cz)
                || volume.contains(cx, box.maxY() + 1, cz)
                || volume.contains(cx, cy, box.minZ() - 1)
                || volume.contains(cx, cy, box.maxZ() + 1);
    }
}
