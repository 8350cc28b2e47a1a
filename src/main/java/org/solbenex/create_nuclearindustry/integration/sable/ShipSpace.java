package org.solbenex.create_nuclearindustry.integration.sable;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's view of ship space. Position, distance and frame questions go
 * through here instead of checking for Sable across the codebase. With Sable
 * absent the backend is {@link #NONE} and every answer is the plain terrain answer.
 */
public final class ShipSpace {

    /** A ship (sub-level) in the world. */
    public interface Ship {
        UUID id();

        Level level();

        /** Enclosing world AABB. */
        AABB worldBounds();

        /** Local-space volume. */
        BoundingBox localBounds();

        Vec3 toWorld(Vec3 local);

        Vec3 toLocal(Vec3 world);

        Vec3 toWorldDirection(Vec3 local);

        Vec3 toLocalDirection(Vec3 world);

        /** Velocity of the ship's surface at a world point. */
        Vec3 velocity(Vec3 point);

        /** Mass of the ship. */
        double mass();

        /** Applies an impulse to the ship at a world point. */
        void impulse(Vec3 point, Vec3 velocity);

        /** Ship-scoped data stored under {@code key}. */
        CompoundTag data(String key);

        /** Stores a tag under {@code key}. */
        void setData(String key, CompoundTag value);

        boolean isRemoved();

        /** What counts as "down" for a ship's interior, whatever its heading. */
        default Direction localDown() {
            // World down is turned into the ship's local frame and snapped to the nearest axis, so
            // a ship tilted by 30 degrees still reports DOWN, while one rolled past 45 degrees
            // reports a side face.
            Vec3 d = this.toLocalDirection(new Vec3(0, -1, 0));
            return Direction.getNearest(d.x, d.y, d.z);
        }
    }

    /** The ship implementation behind this facade. */
    interface Backend {
        @Nullable Ship shipAt(Level level, Vec3 worldPos);

        List<Ship> shipsIn(Level level, AABB worldBox);

        @Nullable Ship riding(Entity entity);

        @Nullable Ship byId(Level level, UUID id);

        List<Ship> all(Level level);

        /** Whether a point lies in Sable's plot grid. */
        boolean inPlotGrid(Level level, Vec3 worldPos);
    }

    /** The backend without a ship mod: there are no ships anywhere. */
    static final Backend NONE = new Backend() {
        @Override public Ship shipAt(Level l, Vec3 p) { return null; }
        @Override public List<Ship> shipsIn(Level l, AABB b) { return List.of(); }
        @Override public Ship riding(Entity e) { return null; }
        @Override public Ship byId(Level l, UUID id) { return null; }
        @Override public List<Ship> all(Level l) { return List.of(); }
        @Override public boolean inPlotGrid(Level l, Vec3 p) { return false; }
    };

    /**
     * Volatile so a backend installed on one thread is seen by the others; it stays NONE until
     * install is called.
     */
    private static volatile Backend backend = NONE;

    private ShipSpace() {
    }

    /** Installs the active backend. */
    static void install(Backend b) {
        // Passing NONE back in switches every query to the plain terrain answers again.
        backend = b;
    }

    public static boolean enabled() {
        // This is an identity comparison, so only the NONE instance itself counts as disabled.
        return backend != NONE;
    }

    // -- resolution: where a thing is ---------------------------------------------------

    @Nullable
    public static Ship shipAt(Level level, Vec3 worldPos) {
        // The NONE short-circuit avoids the backend call; NONE would give the same answer anyway.
        return backend == NONE ? null : backend.shipAt(level, worldPos);
    }

    @Nullable
    public static Ship shipAt(Level level, BlockPos pos) {
        return backend == NONE ? null : backend.shipAt(level, Vec3.atCenterOf(pos));
    }

    /** True when the block lies in the plot grid and belongs to a ship. */
    public static boolean onShip(Level level, BlockPos pos) {
        // The cheap plot-grid test runs first, so shipAt is only queried for points that can
        // belong to a ship.
        return backend != NONE && backend.inPlotGrid(level, Vec3.atCenterOf(pos))
                && shipAt(level, pos) != null;
    }

    public static List<Ship> shipsIn(Level level, AABB worldBox) {
        return backend == NONE ? List.of() : backend.shipsIn(level, worldBox);
    }

    @Nullable
    public static Ship riding(Entity entity) {
        return backend == NONE ? null : backend.riding(entity);
    }

    @Nullable
    public static Ship byId(Level level, UUID id) {
        return backend == NONE ? null : backend.byId(level, id);
    }

    /** Every ship in a level. */
    public static List<Ship> all(Level level) {
        return backend == NONE ? List.of() : backend.all(level);
    }

    // -- geometry: where a thing actually is, right now ---------------------------------

    /**
     * World position of a point: transformed by the ship it lies on, the point
     * itself otherwise.
     */
    public static Vec3 toWorld(Level level, Vec3 anyPoint) {
        if (backend == NONE)
            return anyPoint;
        // A point already in world space finds no ship and comes back unchanged, so repeated calls
        // are harmless for terrain points.
        Ship ship = backend.shipAt(level, anyPoint);
        return ship == null ? anyPoint : ship.toWorld(anyPoint);
    }

    public static Vec3 toWorld(Level level, BlockPos pos) {
        return toWorld(level, Vec3.atCenterOf(pos));
    }

    /** The world block containing a block's centre. */
    public static BlockPos worldBlock(Level level, BlockPos pos) {
        // Takes the block centre before transforming, so a ship block maps to the world block its
        // centre lies in.
        return backend == NONE ? pos : BlockPos.containing(toWorld(level, pos));
    }

    public static double distanceSqr(Level level, Vec3 a, Vec3 b) {
        // Each point is moved through its own ship, so two blocks on different ships, or a ship
        // block and terrain, are compared in world space.
        return backend == NONE ? a.distanceToSqr(b) : toWorld(level, a).distanceToSqr(toWorld(level, b));
    }

    public static boolean closerThan(Level level, BlockPos a, BlockPos b, double dist) {
        if (backend == NONE)
            return a.closerThan(b, dist);
        // The test is strict: points exactly dist apart are not closer, matching the plain-terrain
        // branch.
        return distanceSqr(level, Vec3.atCenterOf(a), Vec3.atCenterOf(b)) < dist * dist;
    }

    // -- geometry: what to show --------------------------------------------------------

    /**
     * A world position in the frame of the ship at {@code anchor}, or unchanged
     * when the anchor is not on a ship. The result is in <em>local</em> space.
     */
    public static Vec3 localView(Level level, BlockPos anchor, Vec3 world) {
        // The ship is picked by the anchor, not by the world point, so a world point is always
        // expressed in the anchor ship's frame.
        Ship ship = shipAt(level, anchor);
        return ship == null ? world : ship.toLocal(world);
    }

    /** The local down direction at a block; {@code Direction.DOWN} off-ship. */
    public static Direction localDown(Level level, BlockPos pos) {
        // Off-ship, and when Sable is absent, this is DOWN.
        Ship ship = shipAt(level, pos);
        return ship == null ? Direction.DOWN : ship.localDown();
    }
}
