package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The storage ring present in a machine, as found by {@link RingValidator}.
 */
public record RingSection(
        /** Center of the ring. */
        BlockPos center,
        RingGeometry geometry,
        Map<BeamElementRole, Integer> counts,
        /** Injection point on the ring curve. */
        BlockPos injection,
        /** Extraction point on the ring curve. */
        BlockPos extraction,
        Direction extractionDir,
        /** Quadrupole count per sector. */
        int[] sectorQuadrupoles,
        Map<AttachmentRole, List<BlockPos>> attachments) {

    public int radius() {
        return geometry.radius();
    }

    public int cells() {
        return geometry.cellCount();
    }

    public int count(BeamElementRole role) {
        return counts.getOrDefault(role, 0);
    }

    /** Bending magnets, warm and superconducting. */
    public int dipoles() {
        return count(BeamElementRole.DIPOLE) + count(BeamElementRole.SC_DIPOLE);
    }

    /** Share of the ring cells that are dipoles. */
    public double dipoleFraction() {
        // Guards against dividing by zero when a ring has no cells.
        return cells() == 0 ? 0 : (double) dipoles() / cells();
    }

    /**
     * Every magnet role counts as 1 here, SC dipoles included.
     */
    public int magnets() {
        int magnets = 0;
        for (Map.Entry<BeamElementRole, Integer> e : counts.entrySet()) {
            if (e.getKey().magnet()) {
                magnets += e.getValue();
            }
        }
        return magnets;
    }

    public int cavities() {
        return count(BeamElementRole.RF_CAVITY) + count(BeamElementRole.SC_RF_CAVITY);
    }

    public int superconducting() {
        return count(BeamElementRole.SC_RF_CAVITY) + count(BeamElementRole.SC_DIPOLE);
    }

    /** Sectors without a single quadrupole. */
    public int unfocusedSectors() {
        int count = 0;
        // Each entry holds one sector's quadrupole count; a zero means that sector has no
        // focusing.
        for (int quads : sectorQuadrupoles) {
            if (quads == 0) {
                count++;
            }
        }
        return count;
    }
}
