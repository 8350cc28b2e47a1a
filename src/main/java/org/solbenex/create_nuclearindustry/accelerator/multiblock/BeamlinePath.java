package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * A walked beamline: the cells from its start to its terminal, plus everything the walk
 * learned along the way.
 */
public record BeamlinePath(
        /** Ordered pipe cells, start first, terminal last. */
        List<BlockPos> cells,
        /** Every corner of the walk: cells[0], each BEND, and the terminal. Consecutive pairs share
         *  an axis. */
        List<BlockPos> waypoints,
        /** Count per beamline role; machines flanking it are not in here. */
        Map<BeamElementRole, Integer> counts,
        BlockPos terminal,
        BeamElementRole terminalRole,
        /** Direction the beam travels when it reaches {@link #terminal}. */
        Direction exit,
        Map<AttachmentRole, List<BlockPos>> attachments) {

    public int count(BeamElementRole role) {
        return counts.getOrDefault(role, 0);
    }

    /** Number of cells before the terminal. */
    public int elements() {
        // Clamped at 0 for an empty list; otherwise this is every cell except the terminal.
        return Math.max(0, cells.size() - 1);
    }

    /** All magnets in the line — the magnet-power load. */
    public int magnets() {
        // Every magnet counts as 1, so superconducting dipoles are not reduced here; the 0.5
        // weighting is applied in AcceleratorStructure.
        int magnets = 0;
        for (Map.Entry<BeamElementRole, Integer> e : counts.entrySet()) {
            if (e.getKey().magnet()) {
                magnets += e.getValue();
            }
        }
        return magnets;
    }

    /** Superconducting components in the line. */
    public int superconducting() {
        return count(BeamElementRole.SC_RF_CAVITY) + count(BeamElementRole.SC_DIPOLE);
    }

    static Map<BeamElementRole, Integer> emptyCounts() {
        return new EnumMap<>(BeamElementRole.class);
    }
}
