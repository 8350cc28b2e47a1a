/*
 * Finds the world boxes of control rod blocks carried on Create contraptions near a reactor, and
 * tests how deeply such a box sits in a given block cell. movingControlRods first spans a box over
 * the structure's control channel columns. It then collects every contraption entity in that box
 * and turns each control rod block on them into a world-space unit box. overlapsControlCell then
 * decides, one cell at a time, whether such a box counts as inserted there.
 */
package org.solbenex.create_nuclearindustry.reactor.control;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;

/**
 * Where control rods carried by Create contraptions (a piston's glued rod string) sit in the world,
 * so that {@link ControlRodTracker} can count them into the channels they pass through.
 */
final class ControlRodGeometry {

    /** A rod box must reach this far into a cell, in blocks, to count as inserted there. */
    private static final double MIN_OVERLAP = 0.5;

    private ControlRodGeometry() {
    }

    /**
     * The world boxes of every control rod on a contraption within the reactor's channel rows,
     * one box per rod block.
     */
    static List<AABB> movingControlRods(Level level, ReactorStructureValidator.ReactorStructure structure) {
        List<AABB> rods = new ArrayList<>();
        // The channel columns' footprint is found from their x and z only, because every channel
        // position lies on the lowest interior layer.
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos channel : structure.controlChannels) {
            minX = Math.min(minX, channel.getX());
            maxX = Math.max(maxX, channel.getX());
            minZ = Math.min(minZ, channel.getZ());
            maxZ = Math.max(maxZ, channel.getZ());
        }
        // Contraptions are searched from the core's floor up to well above the lid, where a piston
        // holding the rods would stand.
        AABB search = new AABB(minX, structure.bottomY, minZ, maxX + 1, structure.topY + 1, maxZ + 1)
            .inflate(1.0, 0.0, 1.0).expandTowards(0.0, structure.innerHeight() + 2.0, 0.0);
        // Entities are matched by their bounding box meeting the search box, so a contraption only
        // partly inside the reactor's column of space is still scanned in full.
        for (AbstractContraptionEntity entity : level.getEntitiesOfClass(AbstractContraptionEntity.class, search)) {
            if (entity.getContraption() == null) continue;
            for (StructureTemplate.StructureBlockInfo info : entity.getContraption().getBlocks().values()) {
                // Glued blocks of any other kind are skipped; only control rods produce boxes.
                if (!info.state().is(AllNuclearBlocks.CONTROL_ROD.get())) continue;
                // Both opposite corners of the block's local unit cube are mapped to the world at
                // partial tick 1.0, so the box follows the entity's current position. The AABB
                // constructor orders each axis itself, so a rotated contraption still gives a
                // valid box.
                Vec3 corner = entity.toGlobalVector(Vec3.atLowerCornerOf(info.pos()), 1.0f);
                Vec3 opposite = entity.toGlobalVector(Vec3.atLowerCornerOf(info.pos()).add(1.0, 1.0, 1.0), 1.0f);
                rods.add(new AABB(corner, opposite));
            }
        }
        return rods;
    }

    /** Whether the rod box fills the cell (x, y, z) deep enough to count there. */
    static boolean overlapsControlCell(AABB rod, int x, int y, int z) {
        // Each overlap is the length shared by the rod's span and the cell's unit span, and it is
        // negative when they miss. For example, a rod spanning y 3.3 to 4.3 overlaps cell 3 by 4 -
        // 3.3 = 0.7, which counts, and cell 4 by 0.3, which does not.
        double overlapX = Math.min(rod.maxX, x + 1.0) - Math.max(rod.minX, x);
        double overlapY = Math.min(rod.maxY, y + 1.0) - Math.max(rod.minY, y);
        double overlapZ = Math.min(rod.maxZ, z + 1.0) - Math.max(rod.minZ, z);
        // All three axes must reach the threshold. Since the comparison is inclusive, a rod
        // exactly half way between two cells counts in both.
        return overlapX >= MIN_OVERLAP && overlapZ >= MIN_OVERLAP && overlapY >= MIN_OVERLAP;
    }
}
