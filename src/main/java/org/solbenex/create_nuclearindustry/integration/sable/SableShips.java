/*
 * Adapts Sable's sub-levels to the ShipSpace backend and wires three listeners onto the game event
 * bus. install registers the backend, then checks ship contamination on level ticks, attaches a
 * SplitObserver to each sub-level container when it is ready, and pushes ships with firing engines
 * before each physics step. Lookups wrap live sub-levels in new SableShip records. Each record
 * maps between ship-local and world space through Sable's logical pose and keeps per-ship data
 * under string keys in the sub-level's user data tag.
 */
package org.solbenex.create_nuclearindustry.integration.sable;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.solbenex.create_nuclearindustry.propulsion.RocketEngines;

/**
 * Sable's sub-levels, as {@link ShipSpace} sees them.
 */
final class SableShips implements ShipSpace.Backend {

    private SableShips() {
    }

    /**
     * Called from SableCompat.init only when Sable is loaded; a LinkageError or RuntimeException
     * thrown here is caught there and leaves the compat inactive.
     */
    static void install(IEventBus modEventBus) {
        ShipSpace.install(new SableShips());
        // Ship contamination is checked on level ticks, pieces split off a ship
        // inherit its contamination, and firing engines push their ships before
        // each physics step.
        NeoForge.EVENT_BUS.addListener(ShipContamination::onLevelTick);
        NeoForge.EVENT_BUS.addListener(ForgeSableSubLevelContainerReadyEvent.class,
                event -> event.getContainer().addObserver(new SplitObserver()));
        NeoForge.EVENT_BUS.addListener(ForgeSablePrePhysicsTickEvent.class, SableShips::pushShips);
    }

    /**
     * Turn each firing nuclear engine on a ship into an impulse at its thrust
     * point, taken about the ship's centre of mass, and record it on the
     * propulsion force group.
     */
    private static void pushShips(ForgeSablePrePhysicsTickEvent event) {
        var system = event.getPhysicsSystem();
        // The impulse is thrust times the step, so a thrust of (0, 1000, 0) over a step of 0.05
        // gives an impulse of (0, 50, 0).
        double dt = event.getTimeStep();
        for (var engine : RocketEngines.firing()) {
            var level = engine.getLevel();
            // Skips engines with no level, and engines whose level belongs to a different physics
            // system than the one stepping now.
            if (level == null || SubLevelPhysicsSystem.get(level) != system) continue;
            // Only engines inside a server-side sub-level push anything; engines outside any ship
            // are skipped.
            if (!(Sable.HELPER.getContaining(level, engine.getBlockPos())
                    instanceof ServerSubLevel ship)) continue;
            var at = engine.thrustPoint();
            var push = engine.thrustVector().scale(dt);
            var handle = system.getPhysicsHandle(ship);
            if (handle == null || !handle.isValid()) continue;
            // The centre of mass is needed for the lever arm, so ships without a valid mass
            // tracker get no push this step.
            if (ship.getMassTracker() == null || ship.getMassTracker().isInvalid()) continue;
            Vector3dc centre = ship.getMassTracker().getCenterOfMass();
            var impulse = new Vector3d(push.x, push.y, push.z);
            var offset = new Vector3d(at.x - centre.x(), at.y - centre.y(), at.z - centre.z());
            // The angular part is offset × impulse: an offset of (1, 0, 0) and an impulse of (0,
            // 50, 0) give (0, 0, 50).
            handle.applyLinearAndAngularImpulse(impulse, offset.cross(impulse, new Vector3d()), true);
            // The same impulse and point are also recorded on the ship's queued propulsion force
            // group, after they have been applied to the body.
            ship.getOrCreateQueuedForceGroup(ForceGroups.PROPULSION.get())
                    .recordPointForce(new Vector3d(at.x, at.y, at.z), impulse);
        }
    }

    /**
     * Carry a ship's contamination onto a piece split off from it, unless the
     * piece already carries its own.
     */
    private static final class SplitObserver implements SubLevelObserver {
        @Override
        public void onSubLevelAdded(SubLevel subLevel) {
            // Acts only on server sub-levels that were split from another sub-level.
            if (!(subLevel instanceof ServerSubLevel sub) || sub.getSplitFromSubLevel() == null) return;
            var container = SubLevelContainer.getContainer(sub.getLevel());
            var original = container == null ? null
                    : container.getSubLevel(sub.getSplitFromSubLevel());
            // wrap gives null for a missing or removed original, and then nothing is inherited.
            ShipSpace.Ship from = wrap(original);
            ShipSpace.Ship to = wrap(sub);
            if (from == null || to == null) return;
            float inherited = ShipContamination.get(from);
            // get applies decay, and set stamps the inherited value with the current game time and
            // sends its severity. A piece that already holds a positive level keeps it.
            if (ShipContamination.get(to) <= 0f) ShipContamination.set(to, inherited);
        }
    }

    // =========================================================================
    // Lookups
    // =========================================================================

    @Override
    @Nullable
    public ShipSpace.Ship shipAt(Level level, Vec3 position) {
        return wrap(Sable.HELPER.getContaining(level, position));
    }

    @Override
    public List<ShipSpace.Ship> shipsIn(Level level, AABB worldBox) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        // A level without a sub-level container has no ships.
        if (container == null) return List.of();

        // Each ship's bounds are compared in world space.
        List<ShipSpace.Ship> out = new ArrayList<>();
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved()) continue;
            // Removed sub-levels are already skipped, so the record is built directly instead of
            // through wrap.
            ShipSpace.Ship ship = new SableShip(sub);
            // The box is the world-space hull of all eight rotated corners, so a tilted ship can
            // match a box that none of its blocks touch.
            if (ship.worldBounds().intersects(worldBox)) out.add(ship);
        }
        return out;
    }

    @Override
    @Nullable
    public ShipSpace.Ship riding(Entity entity) {
        return wrap(Sable.HELPER.getTrackingOrVehicleSubLevel(entity));
    }

    @Override
    @Nullable
    public ShipSpace.Ship byId(Level level, UUID id) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        return container == null ? null : wrap(container.getSubLevel(id));
    }

    @Override
    public List<ShipSpace.Ship> all(Level level) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return List.of();
        List<ShipSpace.Ship> out = new ArrayList<>();
        for (SubLevel sub : container.getAllSubLevels()) {
            // wrap drops removed sub-levels, so only live ships are returned.
            ShipSpace.Ship ship = wrap(sub);
            if (ship != null) out.add(ship);
        }
        return out;
    }

    @Override
    public boolean inPlotGrid(Level level, Vec3 position) {
        return Sable.HELPER.isInPlotGrid(level, position);
    }

    /** A live sub-level as a ship; null for anything else. */
    @Nullable
    private static ShipSpace.Ship wrap(@Nullable SubLevelAccess access) {
        // Gives null for a null access, for anything that is not a SubLevel, and for a removed
        // sub-level.
        return access instanceof SubLevel sub && !sub.isRemoved() ? new SableShip(sub) : null;
    }

    /** The Sable sub-level behind a handle, for the code that must reach Sable itself. */
    @Nullable
    static SubLevel subLevel(ShipSpace.Ship ship) {
        // Gives null for a handle that was not made by this backend.
        return ship instanceof SableShip sable ? sable.subLevel : null;
    }

    // =========================================================================
    // One ship
    // =========================================================================

    /** One ship, as Sable's logical pose describes it. */
    private record SableShip(SubLevel subLevel) implements ShipSpace.Ship {

        @Override public UUID id() { return subLevel.getUniqueId(); }
        @Override public Level level() { return subLevel.getLevel(); }

        @Override
        public AABB worldBounds() {
            BoundingBox local = localBounds();
            double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
            double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
            for (int corner = 0; corner < 8; corner++) {
                // Bit 0 of corner picks the x side, bit 1 the y side and bit 2 the z side. For
                // example, corner 5 (binary 101) is (maxX+1, minY, maxZ+1). The +1 reaches the far
                // face of the last block, because the box's maxima are inclusive block
                // coordinates.
                Vec3 world = toWorld(new Vec3(
                        (corner & 1) == 0 ? local.minX() : local.maxX() + 1,
                        (corner & 2) == 0 ? local.minY() : local.maxY() + 1,
                        (corner & 4) == 0 ? local.minZ() : local.maxZ() + 1));
                minX = Math.min(minX, world.x); minY = Math.min(minY, world.y); minZ = Math.min(minZ, world.z);
                maxX = Math.max(maxX, world.x); maxY = Math.max(maxY, world.y); maxZ = Math.max(maxZ, world.z);
            }
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        }

        @Override
        public BoundingBox localBounds() {
            // The plot's block box, given in the ship's local coordinates.
            return subLevel.getPlot().getBoundingBox().toMojang();
        }

        /** Sable's logical pose of the ship. */
        private Pose3dc pose() {
            return subLevel.logicalPose();
        }

        @Override public Vec3 toWorld(Vec3 local) { return pose().transformPosition(local); }
        @Override public Vec3 toLocal(Vec3 world) { return pose().transformPositionInverse(world); }
        /**
         * The direction transforms use transformNormal rather than transformPosition.
         */
        @Override public Vec3 toWorldDirection(Vec3 local) { return pose().transformNormal(local); }
        @Override public Vec3 toLocalDirection(Vec3 world) { return pose().transformNormalInverse(world); }

        @Override
        public Vec3 velocity(Vec3 worldPoint) {
            // Sable is asked for the velocity at the point's local coordinates.
            return Sable.HELPER.getVelocity(subLevel.getLevel(), subLevel, toLocal(worldPoint));
        }

        @Override
        public double mass() {
            if (subLevel instanceof ServerSubLevel s
                    && s.getMassTracker() != null && !s.getMassTracker().isInvalid()) {
                return s.getMassTracker().getMass();
            }
            // Without a valid mass tracker the plot's block volume stands in.
            BoundingBox local = localBounds();
            // For example, a 3×2×4 plot counts as a mass of 24. An empty or degenerate span still
            // gives at least 1.
            return Math.max(1, local.getXSpan() * local.getYSpan() * local.getZSpan());
        }

        @Override
        public void impulse(Vec3 worldPoint, Vec3 worldImpulse) {
            // Client-side sub-levels are never pushed.
            if (!(subLevel instanceof ServerSubLevel s)) return;
            RigidBodyHandle handle = RigidBodyHandle.of(s);
            if (handle == null || !handle.isValid()) return;
            // Both the point and the impulse are given in the ship's own frame.
            handle.applyImpulseAtPoint(toLocal(worldPoint), toLocalDirection(worldImpulse));
        }

        @Override
        public CompoundTag data(String key) {
            if (!(subLevel instanceof ServerSubLevel s) || s.getUserDataTag() == null) {
                // An empty tag is what ShipContamination.get reads as a clean ship.
                return new CompoundTag();
            }
            // A missing key yields an empty compound, the same as having no data.
            return s.getUserDataTag().getCompound(key);
        }

        @Override
        public void setData(String key, CompoundTag tag) {
            if (!(subLevel instanceof ServerSubLevel s)) return;
            // The whole user tag is copied, changed and set back, so other keys stored in it are
            // kept.
            CompoundTag all = s.getUserDataTag() == null
                    ? new CompoundTag() : s.getUserDataTag().copy();
            // An empty tag removes the key, so a clean ship stores nothing for it.
            if (tag.isEmpty()) all.remove(key);
            else all.put(key, tag);
            s.setUserDataTag(all);
        }

        @Override public boolean isRemoved() { return subLevel.isRemoved(); }

        // Handles are made anew on each lookup; two are equal when they wrap
        // the same sub-level.
        @Override
        public boolean equals(Object other) {
            // Equality is by the identity of the wrapped sub-level, because each lookup builds a
            // new record.
            return other instanceof SableShip s && s.subLevel == subLevel;
        }

        @Override
        public int hashCode() {
            // The identity hash keeps hashCode consistent with the identity-based equals.
            return System.identityHashCode(subLevel);
        }
    }
}
