/*
 * Describes the geometry and counted parts of one turbine. The turbine is a box that runs length
 * layers inward from the controller along its axis, with a (2*hu+1) by (2*hv+1) cross section
 * centred on the controller's line. Geometry is fixed at construction. The rotor list, port set
 * and port and glass counts are public and filled in from outside, and throughput, tank capacity
 * and ownership checks read them at call time. Bounds are cached on first use.
 */
package org.solbenex.create_nuclearindustry.turbine;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class TurbineStructure {

    public final TurbineTier tier;
    public final BlockPos controllerPos;
    public final Direction outward;
    public final Direction inward;
    public final Direction.Axis axis;
    public final Direction u;
    public final Direction v;
    public final int hu;
    public final int hv;
    public final int length;

    public final List<BlockPos> rotors = new ArrayList<>();
    /**
     * A lazily built lookup copy of rotors, used only by ownsRotor.
     */
    private LongSet rotorSet;

    public final LongSet ports = new LongOpenHashSet();
    public int inputPorts;
    public int outputPorts;

    public int exhaustPorts;

    public int glassCount;

    private BoundingBox bounds;

    public TurbineStructure(TurbineTier tier, BlockPos controllerPos, Direction outward,
                             int hu, int hv, int length) {
        this.tier = tier;
        this.controllerPos = controllerPos.immutable();
        this.outward = outward;
        this.inward = outward.getOpposite();
        this.axis = outward.getAxis();
        // u and v are fixed per axis, not per facing, so opposite facings share the same
        // cross-section orientation.
        Direction[] cross = crossSection(this.axis);
        this.u = cross[0];
        this.v = cross[1];
        this.hu = hu;
        this.hv = hv;
        this.length = length;
    }

    // The two directions spanning the plane perpendicular to the turbine axis.
    public static Direction[] crossSection(Direction.Axis axis) {
        // For the X and Z axes u is UP; for the Y axis both directions are horizontal.
        return switch (axis) {
            case X -> new Direction[]{Direction.UP, Direction.SOUTH};
            case Y -> new Direction[]{Direction.EAST, Direction.SOUTH};
            case Z -> new Direction[]{Direction.UP, Direction.EAST};
        };
    }

    public BlockPos at(int along, int uOffset, int vOffset) {
        // along 0 is the controller's own layer. For example, with outward NORTH (inward SOUTH, u
        // UP, v EAST), at(2, 1, -1) is two blocks south, one up and one west of the controller.
        return controllerPos.relative(inward, along).relative(u, uOffset).relative(v, vOffset);
    }

    public int rotorCount() {
        return rotors.size();
    }

    public int interiorVolume() {
        // The interior excludes the outer shell: each cross-section side loses two blocks and the
        // length loses both end layers. With hu=2, hv=1 and length=5 this gives 3*1*3 = 9.
        return (2 * hu - 1) * (2 * hv - 1) * (length - 2);
    }

    // Limited by both rotor count and the weaker side of the port pairs.
    public int throughputLimit() {
        int rotorLimit = rotorCount() * tier.perRotor;
        // Exhaust ports count alongside output ports. For example, with 4 rotors at a perRotor of
        // 100, 3 inputs, 1 output, 1 exhaust and a perPort of 150, the rotor limit is 400 and the
        // port limit is min(3,2)*150 = 300, so the result is 300.
        int portLimit = Math.min(inputPorts, outputPorts + exhaustPorts) * tier.perPort;
        return Math.min(rotorLimit, portLimit);
    }

    public boolean exhausting() {
        return exhaustPorts > 0;
    }

    public int tankCapacity() {
        // A fixed base plus a fixed amount per interior block.
        return tier.baseTank + interiorVolume() * tier.tankPerInteriorBlock;
    }

    public boolean ownsPort(BlockPos pos) {
        return ports.contains(pos.asLong());
    }

    public boolean ownsRotor(BlockPos pos) {
        // Rebuild the cached lookup set whenever the rotor list has changed size.
        LongSet set = rotorSet;
        // The cache is rebuilt only when the list size differs from the cached set's size.
        if (set == null || set.size() != rotors.size()) {
            set = new LongOpenHashSet(rotors.size());
            for (BlockPos rotor : rotors) set.add(rotor.asLong());
            rotorSet = set;
        }
        return set.contains(pos.asLong());
    }

    public BoundingBox bounds() {
        // Computed once. The geometry fields are final, so the cached box matches them for the
        // object's life.
        if (bounds == null) {
            bounds = BoundingBox.fromCorners(
                    at(0, -hu, -hv), at(length - 1, hu, hv));
        }
        return bounds;
    }

    public List<BlockPos> allPositions() {
        // Capacity is exactly the number of positions. Order is by layer, then u offset, then v
        // offset.
        List<BlockPos> positions = new ArrayList<>(length * (2 * hu + 1) * (2 * hv + 1));
        for (int along = 0; along < length; along++) {
            for (int uOffset = -hu; uOffset <= hu; uOffset++) {
                for (int vOffset = -hv; vOffset <= hv; vOffset++) {
                    positions.add(at(along, uOffset, vOffset));
                }
            }
        }
        return positions;
    }

    public String dimensionsText() {
        int a = 2 * hu + 1;
        int b = 2 * hv + 1;
        // When u is UP (the X or Z axis) the vertical size is printed first, which matches
        // TurbineDisplay.dimensionsText(true).
        return u == Direction.UP ? b + "x" + a + "x" + length : a + "x" + b + "x" + length;
    }
}
