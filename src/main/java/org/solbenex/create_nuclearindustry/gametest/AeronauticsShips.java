/*
 * Wraps Sable sub-levels for gametests. assemble copies a box of the test structure into a new
 * sub-level and teleports it to the box's centre. single spawns a one-block sub-level at a world
 * point. Both return a Spawned, which pairs the sub-level with its container. Spawned searches the
 * sub-level's plot rather than the world to find blocks, reads velocity and mass from the physics
 * side, and removes the ship through the container. Both factories return null when the level has
 * no sub-level container or the spawn fails, so callers must check the result.
 */
package org.solbenex.create_nuclearindustry.gametest;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.neoforge.gametest.SableTestHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Builds throwaway ships for gametests. */
final class AeronauticsShips {
    /**
     * Holds only static factories, so it is never instantiated.
     */
    private AeronauticsShips() {
    }

    /**
     * A ship in a test. Resolves blocks inside its plot rather than at the
     * ground position it was copied from.
     */
    record Spawned(ServerSubLevelContainer container, ServerSubLevel subLevel) {
        @Nullable
        <T extends BlockEntity> T find(Class<T> type) {
            // Walks every position of the plot's bounding box and returns the first block entity
            // of the requested type in that order, so if there are several matches only one is
            // found. Returns null when none matches.
            BoundingBox3i bounds = subLevel.getPlot().getBoundingBox();
            BoundingBox box = bounds.toMojang();
            for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
                if (type.isInstance(subLevel.getLevel().getBlockEntity(pos))) return type.cast(subLevel.getLevel().getBlockEntity(pos));
            }
            return null;
        }

        /** The first non-air block on the ship, or null if it has none. */
        @Nullable
        BlockPos firstBlock() {
            BoundingBox3i bounds = subLevel.getPlot().getBoundingBox();
            BoundingBox box = bounds.toMojang();
            for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
                // immutable() is needed because betweenClosed reuses one mutable position while
                // iterating; handing that position out would let it change under the caller.
                if (!subLevel.getLevel().getBlockState(pos).isAir()) return pos.immutable();
            }
            return null;
        }

        boolean isRemoved() {
            return subLevel.isRemoved();
        }

        Vec3 velocity() {
            // Converts the JOML vector from the rigid body into Minecraft's Vec3.
            Vector3dc v = RigidBodyHandle.of(subLevel).getLinearVelocity();
            return new Vec3(v.x(), v.y(), v.z());
        }

        double mass() {
            // -1 marks a sub-level without a mass tracker, so it cannot be confused with a real
            // mass.
            return subLevel.getMassTracker() == null ? -1 : subLevel.getMassTracker().getMass();
        }

        void remove() {
            SableTestHelper.removeSubLevel(container, subLevel);
        }
    }

    /** Assemble the blocks between two corners of the test structure. */
    @Nullable
    static Spawned assemble(GameTestHelper helper, BlockPos from, BlockPos to) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(helper.getLevel());
        if (container == null) return null;

        BlockPos min = helper.absolutePos(from);
        BlockPos max = helper.absolutePos(to);
        // The two corners may come in any order, so lo and hi take the per-axis minimum and
        // maximum. For example, (23,5,21) and (22,5,20) give lo (22,5,20) and hi (23,5,21).
        BlockPos lo = new BlockPos(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()), Math.min(min.getZ(), max.getZ()));
        BlockPos hi = new BlockPos(Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()), Math.max(min.getZ(), max.getZ()));
        BoundingBox3i bounds = new BoundingBox3i(lo.getX(), lo.getY(), lo.getZ(), hi.getX(), hi.getY(), hi.getZ());

        // lo is the anchor, and every position from lo to hi inclusive is assembled.
        ServerSubLevel subLevel = SubLevelAssemblyHelper.assembleBlocks(helper.getLevel(), lo, BlockPos.betweenClosed(lo, hi), bounds);
        // Assembly can fail and give null. On success, the teleport below uses the box's
        // outer-edge centre: a box from (22,5,20) to (23,5,21) lands at (22 + 2/2, 5 + 1/2, 20 +
        // 2/2) = (23, 5.5, 21).
        if (subLevel == null) return null;

        // Place the ship at the centre of the assembled region, unrotated.
        container.physicsSystem().getPipeline().teleport(subLevel,
                new Vector3d(lo.getX() + (1 + hi.getX() - lo.getX()) / 2.0, lo.getY() + (1 + hi.getY() - lo.getY()) / 2.0, lo.getZ() + (1 + hi.getZ() - lo.getZ()) / 2.0),
                new Quaterniond());
        return new Spawned(container, subLevel);
    }

    /** A one-block ship, for a test that only needs something to be on one. */
    @Nullable
    static Spawned single(GameTestHelper helper, Vec3 worldPos, BlockState state) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(helper.getLevel());
        if (container == null) return null;
        // worldPos is taken as given, so callers pass a block centre such as x.5.
        ServerSubLevel subLevel = SableTestHelper.spawnSingleBlockSubLevel(container, new Vector3d(worldPos.x, worldPos.y, worldPos.z), state);
        // A failed spawn passes through as null instead of a Spawned with no sub-level.
        return subLevel == null ? null : new Spawned(container, subLevel);
    }
}
