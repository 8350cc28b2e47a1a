package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;

/**
 * Walks a beamline cell by cell; every failure message names the offending coordinate. Shared so
 * the injector line and the extraction line walk by the same rules.
 */
public final class BeamlineWalker {

    private static final String ERR = "create_nuclearindustry.accelerator.error.";

    public record Result(BeamlinePath path, String error) {
        public boolean ok() {
            // The path is null exactly when an error was recorded.
            return path != null;
        }
    }

    private BeamlineWalker() {
    }

    /**
     * Walks the pipe line from {@code start} moving toward {@code dir}. {@code visited} is shared
     * machine-wide: the walk adds every cell it takes and refuses to re-enter one, which is what
     * makes branches and meeting lines impossible without any explicit branch detection.
     *
     * <p>A terminal role ends the line; a cell without a beam role is a "gap". A BEND continues
     * along its own exit direction, which must be horizontal and perpendicular to the beam
     * ("bend_aligned" otherwise); every other cell continues straight, and a wrong-axis element
     * is caught as "misaligned".
     */
    public static Result walk(Level level, BlockPos start, Direction dir, int maxLength, LongOpenHashSet visited) {
        List<BlockPos> cells = new ArrayList<>();
        List<BlockPos> waypoints = new ArrayList<>();
        Map<BeamElementRole, Integer> counts = BeamlinePath.emptyCounts();
        Map<AttachmentRole, Set<BlockPos>> attachments = new EnumMap<>(AttachmentRole.class);

        waypoints.add(start.immutable());
        BlockPos pos = start;
        Direction d = dir;

        for (int i = 0; i < maxLength; i++) {
            // The visited set is shared, so re-entering a cell from this walk or from any earlier
            // one stops the walk as a loop.
            if (!visited.add(pos.asLong())) {
                return error("loop", pos);
            }
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BeamElementBlock element)) {
                // Air or a non-beamline block ended the line without reaching a terminal.
                return error("gap", pos);
            }
            BeamElementRole role = element.beamRole(state);
            if (!role.lineElement() && !role.terminal()) {
                return error("not_line_element", pos);
            }
            Direction.Axis axis = element.beamAxis(state);
            // The axis is checked against the incoming direction, before a BEND changes it.
            if (axis != null && axis != d.getAxis()) {
                return error("misaligned", pos);
            }

            cells.add(pos.immutable());
            counts.merge(role, 1, Integer::sum);

            if (role.terminal()) {
                // The terminal is also the last waypoint, so each pair of consecutive waypoints
                // lies on one axis.
                waypoints.add(pos.immutable());
                return new Result(new BeamlinePath(List.copyOf(cells), List.copyOf(waypoints),
                    counts, pos.immutable(), role, d, freeze(attachments)), null);
            }

            // The incoming direction is kept so the flank scan can skip the side the beam entered
            // through, even after a bend has turned it.
            Direction incoming = d;
            if (role == BeamElementRole.BEND) {
                Direction exit = element.beamExit(state);
                // Rejects a bend that goes straight, reverses, or turns vertically; only a
                // horizontal 90° turn is allowed.
                if (exit.getAxis() == d.getAxis() || exit.getAxis().isVertical()) {
                    return error("bend_aligned", pos);
                }
                waypoints.add(pos.immutable());
                d = exit;
            }

            // Terminal cells never get here, so machines next to a target, dump or injection point
            // are not collected.
            collectAttachments(level, pos, incoming, d, attachments);
            pos = pos.relative(d);
        }
        // The walk took maxLength cells without reaching a terminal; the limit is passed as a
        // fourth message argument after the coordinates.
        return error("too_long", pos, maxLength);
    }

    /** Attachments flanking a cell: every neighbor except the beam entry/exit. */
    private static void collectAttachments(Level level, BlockPos pos, Direction incoming, Direction outgoing,
                                            Map<AttachmentRole, Set<BlockPos>> attachments) {
        for (Direction side : Direction.values()) {
            if (side == outgoing || side == incoming.getOpposite()) {
                // The beam opening faces the line; its "neighbor" is the pipe we came from or go to.
                continue;
            }
            BlockPos next = pos.relative(side);
            BlockState state = level.getBlockState(next);
            if (state.getBlock() instanceof AttachmentRole.Block machine) {
                attachments.computeIfAbsent(machine.attachmentRole(state), r -> new LinkedHashSet<>())
                    .add(next.immutable());
            }
        }
    }

    /** Public hook for the source cell: flanking attachments of the source itself. */
    public static void collectAround(Level level, BlockPos pos, Direction beam,
                                      Map<AttachmentRole, Set<BlockPos>> into) {
        // Passing the same direction twice skips the two beam-axis sides of the source, in front
        // and behind.
        collectAttachments(level, pos, beam, beam, into);
    }

    private static Map<AttachmentRole, List<BlockPos>> freeze(Map<AttachmentRole, Set<BlockPos>> attachments) {
        Map<AttachmentRole, List<BlockPos>> out = new EnumMap<>(AttachmentRole.class);
        attachments.forEach((role, set) -> out.put(role, List.copyOf(set)));
        return out;
    }

    private static Result error(String key, BlockPos pos, Object... extra) {
        // Message arguments are x, y, z of the cell, followed by any extra values.
        Object[] args = new Object[3 + extra.length];
        args[0] = pos.getX();
        args[1] = pos.getY();
        args[2] = pos.getZ();
        System.arraycopy(extra, 0, args, 3, extra.length);
        return new Result(null, MultiblockText.message(ERR + key, args));
    }
}
