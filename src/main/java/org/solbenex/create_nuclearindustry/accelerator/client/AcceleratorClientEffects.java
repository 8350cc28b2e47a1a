/*
 * Starts and tracks two looping sounds per accelerator controller, an RF hum and a magnet ramp.
 * The tick runs per controller from the client tick hook: it prunes stale entries, finds or
 * creates the controller's State, and starts a new Loop of each kind whose condition holds when
 * none is playing. Each Loop re-reads its controller's readings for volume, pitch and whether it
 * is still wanted. It places itself at the point of the beam nearest the camera, searching the
 * path segments and the ring circle.
 */
package org.solbenex.create_nuclearindustry.accelerator.client;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.client.sound.MachineLoopSound;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/** Hum and ramp, per running accelerator. */
public final class AcceleratorClientEffects {

    /**
     * A state's loops hold their controller, so the weak keys alone never let go: controllers
     * removed or in a level the client has left are dropped on each controller's tick.
     */
    private static final Map<AcceleratorControllerBlockEntity, State> STATES = new WeakHashMap<>();

    /**
     * Each field stays null until that kind is first started.
     */
    private static final class State {
        @Nullable
        Loop hum;
        @Nullable
        Loop ramp;
    }

    private AcceleratorClientEffects() {
    }

    public static void tick(AcceleratorControllerBlockEntity controller) {
        BeamReadings readings = controller.readings();
        // Drops controllers that are removed or sit in a level other than the one now ticking,
        // releasing their State and loops; the scan runs on every controller's tick.
        STATES.keySet().removeIf(held -> held.isRemoved() || held.getLevel() != controller.getLevel());
        State state = STATES.computeIfAbsent(controller, c -> new State());
        Minecraft minecraft = Minecraft.getInstance();

        // A stopped loop, or one the sound manager no longer holds as active, is replaced by a new
        // one, so a sound that ended restarts while still wanted.
        if (Loop.Kind.HUM.wants(readings) && !playing(state.hum)) {
            state.hum = new Loop(Loop.Kind.HUM, controller);
            minecraft.getSoundManager().play(state.hum);
        }
        if (Loop.Kind.RAMP.wants(readings) && !playing(state.ramp)) {
            state.ramp = new Loop(Loop.Kind.RAMP, controller);
            minecraft.getSoundManager().play(state.ramp);
        }
    }

    private static boolean playing(@Nullable Loop sound) {
        // A null loop means that kind has never been started for this controller.
        return sound != null && !sound.isStopped()
                && Minecraft.getInstance().getSoundManager().isActive(sound);
    }

    /** The nearest point on the machine's beam line to {@code from}. */
    static Vec3 nearestBeamPoint(AcceleratorControllerBlockEntity controller, Vec3 from) {
        Vec3 best = controller.getBlockPos().getCenter();
        double bestDistance = best.distanceToSqr(from);
        for (List<BlockPos> line : List.of(controller.injectorPath(), controller.extractionPath())) {
            for (int i = 0; i + 1 < line.size(); i++) {
                Vec3 a = line.get(i).getCenter();
                Vec3 b = line.get(i + 1).getCenter();
                Vec3 ab = b.subtract(a);
                double length = ab.lengthSqr();
                // Clamps the projection of from onto the segment to [0, 1], and a zero-length
                // segment uses its start: a=(0,0,0), b=(4,0,0), from=(6,1,0) gives 6*4/16 = 1.5,
                // clamped to 1, so the point is b.
                double t = length <= 0 ? 0 : Math.max(0, Math.min(1, from.subtract(a).dot(ab) / length));
                Vec3 p = a.add(ab.scale(t));
                double d = p.distanceToSqr(from);
                if (d < bestDistance) {
                    best = p;
                    bestDistance = d;
                }
            }
        }
        // Project onto the ring's circle in the horizontal plane.
        int radius = controller.ringRadius();
        if (radius > 0) {
            Vec3 c = controller.ringCenter().getCenter();
            double dx = from.x - c.x, dz = from.z - c.z;
            // Horizontal distance only; the ring point lies in the same direction at the radius,
            // at the centre block's height.
            double distance = Math.sqrt(dx * dx + dz * dz);
            // At the centre the direction is undefined, so the point on the +x side is taken.
            Vec3 p = distance < 0.001 ? c.add(radius, 0, 0)
                    : new Vec3(c.x + dx / distance * radius, c.y, c.z + dz / distance * radius);
            if (p.distanceToSqr(from) < bestDistance) {
                best = p;
            }
        }
        return best;
    }

    /** One looping instance per machine per sound. */
    static final class Loop extends MachineLoopSound<AcceleratorControllerBlockEntity> {

        enum Kind {
            /** Plays while the RF is on. */
            HUM,
            /** Plays while the magnet field is above a small threshold. */
            RAMP;

            /**
             * Neither kind plays unless the machine is formed and not suspended.
             */
            boolean wants(BeamReadings readings) {
                if (!readings.formed() || readings.suspended()) {
                    return false;
                }
                return switch (this) {
                    case HUM -> readings.phase().rfOn();
                    case RAMP -> readings.field() > 0.02;
                };
            }
        }

        private final Kind kind;

        Loop(Kind kind, AcceleratorControllerBlockEntity controller) {
            // HUM uses the RF hum sound; any other kind uses the magnet ramp.
            super(kind == Kind.HUM
                    ? AllNuclearSounds.ACCELERATOR_RF_HUM.get()
                    : AllNuclearSounds.MAGNET_RAMP.get(), controller);
            this.kind = kind;
        }

        @Override
        protected boolean wanted() {
            return kind.wants(machine.readings());
        }

        @Override
        protected float targetVolume() {
            BeamReadings r = machine.readings();
            // With rfDrive and field capped at 1, the hum ranges from 0.3 to 0.8 and the ramp from
            // 0.2 to 0.6.
            return kind == Kind.HUM
                    ? (float) (0.3 + 0.5 * Math.min(1.0, r.rfDrive()))
                    : (float) (0.2 + 0.4 * Math.min(1.0, r.field()));
        }

        @Override
        protected float targetPitch() {
            BeamReadings r = machine.readings();
            if (kind == Kind.HUM) {
                return (float) (0.8 + 0.3 * Math.min(1.0, r.rfDrive()));
            }
            // A zero max energy gives share 0 instead of dividing; energy 50 of 100 gives 0.6 +
            // 0.9 * 0.5 = 1.05.
            double share = r.maxEnergy() <= 0 ? 0 : Math.min(1.0, r.energy() / r.maxEnergy());
            return (float) (0.6 + 0.9 * share);
        }

        @Override
        protected Vec3 position() {
            Minecraft minecraft = Minecraft.getInstance();
            // With no player the sound sits at the controller's centre; otherwise the camera
            // position goes through ShipSpace.localView with the controller's level and position
            // before the nearest-point search.
            return minecraft.player == null ? machine.getBlockPos().getCenter()
                    : nearestBeamPoint(machine,
                            ShipSpace.localView(machine.getLevel(), machine.getBlockPos(), minecraft.gameRenderer.getMainCamera().getPosition()));
        }
    }
}
