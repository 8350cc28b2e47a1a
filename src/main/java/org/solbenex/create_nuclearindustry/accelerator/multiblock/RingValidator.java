package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;

/**
 * Finds and validates the Main Ring connected to an injection septum.
 *
 * <p>The ring is found by radius probing: for each candidate radius r from 6 up to
 * {@link AcceleratorConfig#maxRingRadius}, the centre is taken r blocks inward from the
 * septum. If the cells r blocks from that centre in every horizontal direction except back
 * towards the septum are Main Ring elements, the whole loop of that radius is walked to
 * extract its layout.
 */
public final class RingValidator {
    private static final String ERR = "create_nuclearindustry.accelerator.error.";

    private RingValidator() {
    }

    /** A validated Main Ring plus the beamline its extraction element feeds. */
    public record Result(RingSection ring, BeamlinePath extraction, String error) {
        public boolean ok() {
            return ring != null;
        }
    }

    /**
     * @param injection  the septum position
     * @param incoming   the direction travel passed to reach the injection septum
     * @param visited    shared validation set, mutated with every validated block
     */
    public static Result find(Level level, BlockPos injection, Direction incoming,
                              LongOpenHashSet visited) {
        BlockState septum = level.getBlockState(injection);
        if (!(septum.getBlock() instanceof BeamElementBlock septumBlock)) {
            return error("no_ring", injection);
        }
        Direction inward = septumBlock.beamExit(septum);
        if (inward.getAxis().isVertical()) {
            return error("no_ring", injection);
        }
        // Radii below 6 are never probed; a configured maximum under 6 still allows the single
        // radius 6.
        int maxRadius = Math.max(RingGeometry.MIN_RADIUS, AcceleratorConfig.maxRingRadius);
        for (int r = RingGeometry.MIN_RADIUS; r <= maxRadius; r++) {
            BlockPos center = injection.relative(inward, r);
            // The first radius whose three probe cells are all ring elements wins; larger radii
            // are not tried even if that loop later fails.
            if (probe(level, center, r, inward)) {
                return scan(level, center, RingGeometry.of(r), injection, visited);
            }
        }
        // No closed Main Ring within the radius limit.
        return error("no_ring", injection);
    }

    /** The cells r blocks from the centre in each horizontal direction, except towards the septum, are ring elements. */
    private static boolean probe(Level level, BlockPos center, int r, Direction inward) {
        // Only three cells are probed; the fourth, opposite the inward direction, is the septum
        // itself and is checked during the full walk.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (d == inward.getOpposite()) {
                continue; // injection septum side
            }
            if (ringRole(level, center.relative(d, r)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for non-beam blocks and for beam roles that are not ring elements, so callers
     * treat both as a gap.
     */
    private static BeamElementRole ringRole(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BeamElementBlock element)) {
            return null;
        }
        BeamElementRole role = element.beamRole(state);
        return role.ringElement() ? role : null;
    }

    private static Result scan(Level level, BlockPos center, RingGeometry geometry, BlockPos injection,
                               LongOpenHashSet visited) {
        Map<BeamElementRole, Integer> counts = new EnumMap<>(BeamElementRole.class);
        int[] sectorQuads = new int[geometry.sectorCount()];
        Map<AttachmentRole, Set<BlockPos>> attachments = new EnumMap<>(AttachmentRole.class);
        BlockPos extraction = null;
        Direction extractionDir = null;
        int injections = 0;
        // Walks every cell of the loop; any gap, second extraction or revisited block aborts
        // before attachments or the extraction line are built.
        for (int i = 0; i < geometry.cellCount(); i++) {
            int dx = geometry.dx(i);
            int dz = geometry.dz(i);
            BlockPos pos = center.offset(dx, 0, dz);
            BeamElementRole role = ringRole(level, pos);
            if (role == null) {
                // A missing cell breaks the ring.
                return error("ring_gap", pos, geometry.radius());
            }
            // Counts every ring role, including the injection and extraction septa, for the
            // RingSection.
            counts.merge(role, 1, Integer::sum);
            if (role == BeamElementRole.QUADRUPOLE) {
                sectorQuads[geometry.sector(i)]++;
            } else if (role == BeamElementRole.INJECTION) {
                injections++;
            } else if (role == BeamElementRole.EXTRACTION) {
                if (extraction != null) {
                    return error("two_extractions", pos);
                }
                extraction = pos;
                BlockState state = level.getBlockState(pos);
                extractionDir = ((BeamElementBlock) state.getBlock()).beamExit(state);
            }
            // The injection septum is exempt because the caller's walk may already have added it
            // to the shared visited set; any other repeat means overlapping structures.
            if (!pos.equals(injection) && !visited.add(pos.asLong())) {
                return error("loop", pos);
            }
            // Collect attachments on all six faces of each ring cell.
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                BlockState state = level.getBlockState(next);
                if (state.getBlock() instanceof AttachmentRole.Block attachment) {
                    // LinkedHashSet drops attachments shared by neighbouring ring cells while
                    // keeping the order in which they were found.
                    attachments.computeIfAbsent(attachment.attachmentRole(state), k -> new LinkedHashSet<>())
                            .add(next.immutable());
                }
            }
        }
        // Zero injections and more than one both report this same key.
        if (injections != 1) {
            return error("two_injections", injection);
        }
        if (extraction == null) {
            return error("no_extraction", injection);
        }

        // The extraction element must exit the loop: walk from the block next to it.
        BlockPos first = extraction.relative(extractionDir);
        // A vertical exit, or a first block that lies back on the loop, means the extraction
        // points into the ring rather than out of it.
        if (extractionDir.getAxis().isVertical()
                || geometry.isRing(first.getX() - center.getX(), first.getZ() - center.getZ())) {
            return error("extraction_inward", extraction);
        }
        // The extraction line shares the visited set, so it cannot reuse ring cells or earlier
        // beamline blocks.
        BeamlineWalker.Result line = BeamlineWalker.walk(level, first, extractionDir,
                AcceleratorConfig.maxLineLength, visited);
        if (!line.ok()) {
            return new Result(null, null, line.error());
        }
        Map<AttachmentRole, List<BlockPos>> frozen = new EnumMap<>(AttachmentRole.class);
        // Freezes each attachment set into an immutable list, keeping discovery order.
        attachments.forEach((role, positions) -> frozen.put(role, List.copyOf(positions)));
        RingSection ring = new RingSection(center.immutable(), geometry, counts, injection.immutable(),
                extraction.immutable(), extractionDir, sectorQuads, frozen);
        return new Result(ring, line.path(), null);
    }

    private static Result error(String key, BlockPos pos, Object... extra) {
        // Message arguments are x, y, z of pos, followed by any extras such as the radius for
        // ring_gap.
        Object[] args = new Object[3 + extra.length];
        args[0] = pos.getX();
        args[1] = pos.getY();
        args[2] = pos.getZ();
        System.arraycopy(extra, 0, args, 3, extra.length);
        return new Result(null, null, MultiblockText.message(ERR + key, args));
    }
}
