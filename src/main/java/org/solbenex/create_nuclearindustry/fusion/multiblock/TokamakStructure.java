/*
 * Holds one located tokamak: the controller, the solenoid-axis center, the cached geometry, and
 * the tallies filled while the validator walks the shell. Every world position is the geometry's
 * offset added to center, so the structure stores no layout of its own. The counters, the
 * per-sector coil array and the position sets are public and mutable. They start at zero or empty,
 * so an instance straight from locate reports no parts until classifyShell has visited the shell
 * cells.
 */
package org.solbenex.create_nuclearindustry.fusion.multiblock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A located tokamak: its geometry around the central solenoid and the shell
 * blocks found, classified by role.
 */
public final class TokamakStructure {
    public final BlockPos controllerPos;
    public final BlockPos center;
    public final TokamakGeometry geometry;

    public int coilCount;
    /**
     * One counter per angular sector, sized from geometry.sectorCount() (4*R). It is indexed by
     * the sector the geometry assigned to each shell cell.
     */
    public final int[] coilsPerSector;
    public int blanketCount;
    public int coolantPortCount;
    public int steamPortCount;
    public int fuelInjectorCount;
    public int tritiumOutputCount;

    public final Set<BlockPos> magnetInputs = new HashSet<>();
    public final Set<BlockPos> fluidPorts = new HashSet<>();
    public final Set<BlockPos> injectors = new HashSet<>();

    /**
     * Non-vessel shell blocks grouped by role, in scan order; vessel blocks never enter this map.
     */
    private final Map<TokamakShellRole, List<BlockPos>> parts = new EnumMap<>(TokamakShellRole.class);
    /**
     * Positions of every recorded part except coils and blankets, used for containsPart lookups.
     */
    private final Set<BlockPos> functionalParts = new HashSet<>();

    TokamakStructure(BlockPos controllerPos, BlockPos center, TokamakGeometry geometry) {
        this.controllerPos = controllerPos;
        this.center = center;
        this.geometry = geometry;
        this.coilsPerSector = new int[geometry.sectorCount()];
    }

    public int majorRadius() {
        return geometry.majorRadius();
    }

    public int plasmaVolume() {
        return geometry.plasmaCount();
    }

    public int shellSize() {
        return geometry.shellCount();
    }

    /**
     * The box spans center±extent horizontally and center±HALF_HEIGHT vertically; for R=4, extent
     * is 6, which gives a 13x5x13 box.
     */
    public BoundingBox bounds() {
        int e = geometry.extent();
        int h = TokamakGeometry.HALF_HEIGHT;
        return new BoundingBox(center.getX() - e, center.getY() - h, center.getZ() - e,
                center.getX() + e, center.getY() + h, center.getZ() + e);
    }

    /** Shell + plasma + the solenoid column on the axis (for block scans). */
    public List<BlockPos> allPositions() {
        // The extra 5 covers the solenoid column (2*HALF_HEIGHT+1 axis cells). The geometry never
        // lists the axis itself, because rho 0 is more than 2 from any radius of at least 4, so it
        // classifies as outside.
        List<BlockPos> out = new ArrayList<>(geometry.shellCount() + geometry.plasmaCount() + 5);
        for (int i = 0; i < geometry.shellCount(); i++) {
            out.add(center.offset(geometry.shellX(i), geometry.shellY(i), geometry.shellZ(i)));
        }
        for (int i = 0; i < geometry.plasmaCount(); i++) {
            out.add(center.offset(geometry.plasmaX(i), geometry.plasmaY(i), geometry.plasmaZ(i)));
        }
        for (int dy = -TokamakGeometry.HALF_HEIGHT; dy <= TokamakGeometry.HALF_HEIGHT; dy++) {
            out.add(center.offset(0, dy, 0));
        }
        return out;
    }

    /**
     * Vessel blocks are dropped first, so only roles with a purpose are listed. Immutable copies
     * are stored so that later changes to a mutable argument cannot alter the stored entries.
     */
    void addPart(TokamakShellRole role, BlockPos pos) {
        if (role == TokamakShellRole.VESSEL) {
            return;
        }
        // Adding one position twice lists it twice for its role but only once in functionalParts,
        // since the set deduplicates.
        parts.computeIfAbsent(role, r -> new ArrayList<>()).add(pos.immutable());
        if (role != TokamakShellRole.COIL && role != TokamakShellRole.BLANKET) {
            functionalParts.add(pos.immutable());
        }
    }

    /** Shell blocks of a role (vessel blocks are not recorded). */
    public List<BlockPos> parts(TokamakShellRole role) {
        // Returns a read-only view; a role never seen yields an empty list rather than null.
        return Collections.unmodifiableList(parts.getOrDefault(role, List.of()));
    }

    public int count(TokamakShellRole role) {
        return parts.getOrDefault(role, List.of()).size();
    }

    public Set<BlockPos> functionalParts() {
        return Collections.unmodifiableSet(functionalParts);
    }

    public boolean containsPart(BlockPos pos) {
        return functionalParts.contains(pos);
    }

    public boolean containsFluidPort(BlockPos pos) {
        return fluidPorts.contains(pos);
    }

    public boolean containsInjector(BlockPos pos) {
        return injectors.contains(pos);
    }

    public boolean containsMagnetInput(BlockPos pos) {
        return magnetInputs.contains(pos);
    }

    /**
     * Mean over all sectors of min(1, coils / needed).
     */
    public double coilCoverage(int coilsPerSectorNeeded) {
        // Example: with needed 2 and sector counts [3,1,0,2], the mean is (1 + 0.5 + 0 + 1)/4 =
        // 0.625; surplus coils in one sector cannot make up for another. With needed 0, a sector
        // with coils counts as 1, but an empty sector gives NaN, which turns the whole mean into
        // NaN.
        double sum = 0.0;
        for (int n : coilsPerSector) {
            sum += Math.min(1.0, (double) n / coilsPerSectorNeeded);
        }
        return sum / coilsPerSector.length;
    }

    public double blanketFraction() {
        // This is a fraction of all shell cells, not of filled ones; for example, 30 blankets in a
        // 300-cell shell give 0.1.
        return (double) blanketCount / geometry.shellCount();
    }

    public String dimensionsText() {
        // For R=4 the text reads R=4 (13x5): the width is 2*extent+1 and the height is
        // 2*HALF_HEIGHT+1.
        return "R=" + majorRadius() + " (" + (2 * geometry.extent() + 1) + "x" + (2 * TokamakGeometry.HALF_HEIGHT + 1) + ")";
    }
}
