/*
 * Holds a formed tower's floor centre, controller, outward face and shape. It also holds the fluid
 * ports and fans collected while the tower is checked. All positions are offsets from the floor
 * centre at y=0, resolved through at. The port and fan collections and the port counters start
 * empty and are filled cell by cell during validation.
 */
package org.solbenex.create_nuclearindustry.coolingtower;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A formed tower, as found by {@link CoolingTowerStructureValidator}. The center is the
 * middle of the floor, {@code y=0}.
 */
public final class CoolingTowerStructure {
    public final BlockPos center;
    public final BlockPos controller;
    public final Direction outward;
    public final CoolingTowerGeometry geometry;
    /** Positions of every fluid port, packed as longs. */
    public final Set<Long> ports = new HashSet<>();
    public final List<BlockPos> fans = new ArrayList<>();
    /**
     * Counts of ports in INPUT mode and in any other mode, tallied as each port cell is accepted.
     */
    public int inputPorts;
    public int outputPorts;

    public CoolingTowerStructure(BlockPos center, BlockPos controller, Direction outward, CoolingTowerGeometry geometry) {
        this.center = center;
        this.controller = controller;
        this.outward = outward;
        this.geometry = geometry;
    }

    public int baseRadius() {
        return this.geometry.baseRadius();
    }

    public int height() {
        return this.geometry.height();
    }

    public BlockPos at(int dx, int y, int dz) {
        return this.center.offset(dx, y, dz);
    }

    /**
     * A square of side 2r+1 from the floor layer to the top layer; for base radius 4 and height 20
     * with the centre at y=64, it spans x and z of ±4 and y from 64 to 83.
     */
    public BoundingBox bounds() {
        int r = this.geometry.baseRadius();
        return new BoundingBox(
                this.center.getX() - r, this.center.getY(), this.center.getZ() - r,
                this.center.getX() + r, this.center.getY() + this.geometry.height() - 1, this.center.getZ() + r);
    }

    /**
     * Scans the base-radius square on each layer and keeps every floor, wall and interior cell, so
     * the interior air is listed too.
     */
    public List<BlockPos> allPositions() {
        List<BlockPos> positions = new ArrayList<>();
        int r = this.geometry.baseRadius();
        for (int y = 0; y < this.geometry.height(); y++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (this.geometry.classify(dx, y, dz) != CoolingTowerGeometry.Cell.OUTSIDE) {
                        positions.add(at(dx, y, dz));
                    }
                }
            }
        }
        return positions;
    }

    public boolean ownsPort(BlockPos pos) {
        // Matches the packed-long form in which ports are stored.
        return this.ports.contains(pos.asLong());
    }

    public boolean ownsFan(BlockPos pos) {
        // A linear search through the fan list.
        return this.fans.contains(pos);
    }

    public int tankCapacity() {
        // Grows with the base radius; radius 4 gives 20,000.
        return 16_000 + 1_000 * this.geometry.baseRadius();
    }

    /**
     * For example, "base radius 4, 20 high".
     */
    public String dimensionsText() {
        return "base radius " + this.geometry.baseRadius() + ", " + this.geometry.height() + " high";
    }
}
