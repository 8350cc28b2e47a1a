package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/** One fully validated accelerator layout, produced by {@link AcceleratorValidator}. */
public final class AcceleratorStructure {

    public final BlockPos controller;
    public final Direction facing;

    /** Ion Source block position. */
    public final BlockPos source;

    /** Source-to-terminal main line. */
    public final BeamlinePath injector;

    /** The storage ring, or {@code null} for a linear machine. */
    @Nullable
    public final RingSection ring;

    /** From the extraction septum to the target/dump, or {@code null} for a linear machine. */
    @Nullable
    public final BeamlinePath extraction;

    /** Machines flanking any part of the beamline or the ring, by role. */
    public final Map<AttachmentRole, List<BlockPos>> attachments;

    private final BoundingBox bounds;

    public AcceleratorStructure(BlockPos controller, Direction facing, BlockPos source,
                                 BeamlinePath injector, @Nullable RingSection ring,
                                 @Nullable BeamlinePath extraction,
                                 Map<AttachmentRole, List<BlockPos>> attachments) {
        this.controller = controller.immutable();
        this.facing = facing;
        this.source = source.immutable();
        this.injector = injector;
        this.ring = ring;
        this.extraction = extraction;
        this.attachments = attachments;
        // The box is computed once at construction, so it covers only the positions held then;
        // later changes to the lists or map would not move it.
        this.bounds = computeBounds();
    }

    /** The line that delivers to the final terminal — the extraction line for ring machines,
     *  the injector line otherwise. */
    public BeamlinePath deliveryLine() {
        return extraction != null ? extraction : injector;
    }

    public BlockPos terminal() {
        return deliveryLine().terminal();
    }

    public BeamElementRole terminalRole() {
        return deliveryLine().terminalRole();
    }

    public int copperCavities() {
        return injector.count(BeamElementRole.RF_CAVITY);
    }

    public int superconductingCavities() {
        return injector.count(BeamElementRole.SC_RF_CAVITY);
    }

    /** All magnets of the machine, ring included. */
    public int magnets() {
        return injector.magnets()
            + (ring == null ? 0 : ring.magnets())
            + (extraction == null ? 0 : extraction.magnets());
    }

    public int superconducting() {
        return injector.superconducting()
            + (ring == null ? 0 : ring.superconducting())
            + (extraction == null ? 0 : extraction.superconducting());
    }

    private int superconductingMagnets() {
        return injector.count(BeamElementRole.SC_DIPOLE)
            + (ring == null ? 0 : ring.count(BeamElementRole.SC_DIPOLE))
            + (extraction == null ? 0 : extraction.count(BeamElementRole.SC_DIPOLE));
    }

    /**
     * Magnet-power load: every warm magnet counts 1.0, every superconducting dipole counts 0.5.
     */
    public double magnetLoad() {
        int sc = superconductingMagnets();
        // Warm magnets count 1.0 and SC dipoles 0.5; for 10 magnets, 4 of them SC dipoles, this
        // gives 6 + 2.0 = 8.0.
        return magnets() - sc + 0.5 * sc;
    }

    public int cells() {
        // The leading 1 counts the source, which is not among the injector cells; line cells
        // include their terminals, so the injection septum, also a ring cell, is taken off once.
        return 1 + injector.cells().size()
            + (ring == null ? 0 : ring.cells() - 1)
            + (extraction == null ? 0 : extraction.cells().size());
    }

    public List<BlockPos> attachments(AttachmentRole role) {
        return attachments.getOrDefault(role, List.of());
    }

    /** Everything that can be degraded individually: source, machines, terminal. */
    public List<BlockPos> functionalParts() {
        List<BlockPos> parts = new ArrayList<>();
        parts.add(source);
        attachments.values().forEach(parts::addAll);
        parts.add(terminal());
        return parts;
    }

    /** Every position this structure claims. */
    public Set<BlockPos> allPositions() {
        Set<BlockPos> all = new LinkedHashSet<>();
        all.add(controller);
        all.add(source);
        all.addAll(injector.cells());
        if (ring != null) {
            // Ring cells come from the geometry offsets around the center, not from a stored list,
            // so this set matches the ring's cell count.
            for (int i = 0; i < ring.geometry().cellCount(); i++) {
                all.add(ring.center().offset(ring.geometry().dx(i), 0, ring.geometry().dz(i)));
            }
        }
        if (extraction != null) {
            all.addAll(extraction.cells());
        }
        // A LinkedHashSet keeps first-claimed order and drops a position met twice, such as a
        // machine flanking two lines.
        attachments.values().forEach(all::addAll);
        return all;
    }

    public BoundingBox bounds() {
        return bounds;
    }

    private BoundingBox computeBounds() {
        int minX = controller.getX();
        int minY = controller.getY();
        int minZ = controller.getZ();
        int maxX = minX;
        int maxY = minY;
        int maxZ = minZ;
        List<BlockPos> corners = new ArrayList<>(injector.cells());
        corners.add(source);
        if (extraction != null) {
            corners.addAll(extraction.cells());
        }
        if (ring != null) {
            // One past the radius is taken because the ring curve test can match offsets out to
            // radius + 1, as scanned in RingGeometry.
            int r = ring.radius() + 1;
            corners.add(ring.center().offset(-r, 0, -r));
            corners.add(ring.center().offset(r, 0, r));
        }
        attachments.values().forEach(corners::addAll);
        for (BlockPos p : corners) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }
        // One block of margin on every side, so blocks touching the structure's outer cells also
        // fall inside the box.
        return new BoundingBox(minX - 1, minY - 1, minZ - 1, maxX + 1, maxY + 1, maxZ + 1);
    }

    /** Waypoints along the whole injector line: source first, then the pipe's own waypoints
     *  (bend pipes and the terminal included). */
    public List<BlockPos> injectorWaypoints() {
        List<BlockPos> points = new ArrayList<>();
        points.add(source);
        points.addAll(injector.waypoints());
        return points;
    }

    static Map<AttachmentRole, List<BlockPos>> merge(List<Map<AttachmentRole, List<BlockPos>>> maps) {
        Map<AttachmentRole, Set<BlockPos>> merged = new EnumMap<>(AttachmentRole.class);
        // The same position reported by several lines for one role is kept once, in first-seen
        // order.
        for (Map<AttachmentRole, List<BlockPos>> map : maps) {
            map.forEach((role, list) -> merged.computeIfAbsent(role, r -> new LinkedHashSet<>()).addAll(list));
        }
        Map<AttachmentRole, List<BlockPos>> out = new EnumMap<>(AttachmentRole.class);
        // List.copyOf gives an unmodifiable list per role.
        merged.forEach((role, set) -> out.put(role, List.copyOf(set)));
        return out;
    }
}
