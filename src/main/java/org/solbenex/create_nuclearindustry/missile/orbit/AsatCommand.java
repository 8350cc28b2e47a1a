/*
 * Decides whether an interceptor shooter can hit a satellite, scores the shot and launches it.
 * solve refuses geostationary targets and those above the ASAT ceiling. For the rest it refits the
 * shooter's envelope with a kill vehicle and a capped top height, then passes the satellite's
 * orbit path to the intercept solver. pk counts same-code radars that see the satellite at this
 * tick and feeds geometry, timing and that count into the kill-probability model. launch calls pk,
 * starts the interceptor flight with that score and frees the engagement slot.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorShooter;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolution;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolver;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.KillProbability;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;

/**
 * Fire control for an ASAT shot: whether a shooter can reach a satellite,
 * with what kill probability, and the launch itself. GEO satellites and
 * satellites above the configured ASAT ceiling cannot be engaged.
 */
public final class AsatCommand {

    /**
     * Static-only holder; the private constructor blocks instantiation.
     */
    private AsatCommand() {}

    /**
     * Intercept solve against a satellite. The shooter's airframe is fitted
     * with a kill vehicle and its envelope is capped at the ASAT ceiling.
     */
    public static Optional<InterceptSolution> solve(ServerLevel level, Satellite target,
                                                    InterceptorShooter shooter, int delay) {
        if (target.orbit().geostationary()) return Optional.empty();
        // Altitude counts from sea level, so with a ceiling of 400 a satellite at altitude 401 is
        // refused before any solving.
        if (target.orbit().altitude() > OrbitConfig.asatCeiling) return Optional.empty();
        BallisticModel.Params params = MissileConfig.flightParams();
        InterceptorEnvelope env = shooter.envelope(params);
        // Swaps the shooter's airframe for a kill-vehicle build of it, using the silo kill-vehicle
        // mass from the defense config.
        MissileDesign design = InterceptorDesigns.killVehicle(env.design(),
                DefenseConfig.siloKillVehicleMass);
        // The envelope is rebuilt with every field copied except the design and maxY. maxY becomes
        // the lower of the shooter's own top and sea level plus the ceiling, e.g. 63 + 400 = 463.
        env = new InterceptorEnvelope(design, env.rise(), env.ejectSpeed(), env.maxRange(),
                env.minY(), Math.min(env.maxY(), Orbit.SEA_LEVEL + OrbitConfig.asatCeiling),
                env.exoatmospheric(), env.basePk(), env.minPitch(), env.maxFlightTicks());
        // The orbit path starts at the current game time and spans the envelope's maximum flight
        // ticks; delay and the configured solver step pass straight through.
        return InterceptSolver.solve(new OrbitPath(target.orbit(), level.getGameTime(),
                        env.maxFlightTicks()),
                shooter.launchPoint(), env, params, delay,
                DefenseConfig.solverStepTicks);
    }

    /**
     * P(kill) for this shot. Counts the operational radars on the same code
     * that currently detect the satellite (at least one is assumed).
     */
    public static double pk(ServerLevel level, Satellite target, String code,
                            InterceptorShooter shooter, InterceptSolution solution) {
        long now = level.getGameTime();
        int radars = 0;
        for (RadarBlockEntity r : RadarNetwork.radars(level)) {
            if (!r.operational() || !r.code().equals(code)) continue;
            // A non-positive reach counts as unlimited. Otherwise reach is scaled by the fourth
            // root of the midcourse signature, as in the radar range equation, so a signature of
            // 16 doubles it.
            double reach = r.reach();
            reach = reach <= 0.0 ? Double.POSITIVE_INFINITY
                    : reach * Math.pow(RadarModel.signature(MissileFlight.Phase.MIDCOURSE), 0.25);
            // Each radar is tested against the satellite's position at this tick, using the
            // configured earth radius.
            if (RadarModel.detects(r.antenna(), target.orbit().position(now), reach,
                    MissileConfig.radarEarthRadius)) radars++;
        }
        // Only the envelope's max range is used here, to express the shot's ground range as a
        // fraction of it.
        InterceptorEnvelope env = shooter.envelope(MissileConfig.flightParams());
        // Aspect is the negated dot product of the unit arrival and target velocities, so a
        // head-on meeting gives 1 and a tail chase gives -1. The range fraction falls back to 1.0
        // when max range is not positive. The radar count is raised to at least 1. Time since the
        // satellite's launch is in seconds, e.g. 600 ticks gives 30.0.
        return KillProbability.of(new KillProbability.Inputs(
                OrbitConfig.satelliteBasePk, MissileFlight.Phase.MIDCOURSE,
                -solution.arrivalVelocity().normalize().dot(solution.targetVelocity().normalize()),
                env.maxRange() > 0.0 ? solution.groundRange() / env.maxRange() : 1.0,
                Math.max(1, radars), Math.max(0L, now - target.launchedAt()) / 20.0,
                shooter.seekerFactor(), 1.0,
                DefenseConfig.pkScale, DefenseConfig.maxPk));
    }

    /** Ejects the interceptor and releases the battery's engagement slot. */
    @Nullable
    public static Flight launch(ServerLevel level, InterceptorShooter shooter, Satellite target,
                                String code, InterceptSolution solution,
                                MissileDesign design, RocketShape shape, @Nullable CompoundTag cargo) {
        // With defenses disabled nothing is launched and null is returned.
        if (!DefenseConfig.enabled) return null;
        // The intercept record carries the target id, the kill probability computed now, the aim
        // point and arrival time from the solution, the shooter's identity and a seed from the
        // level's random source.
        var intercept = new Flight.Intercept(target.id(),
                pk(level, target, code, shooter, solution),
                solution.point(), solution.arrivalTicks(),
                shooter.shooterPos(), shooter.shooterType(),
                level.random.nextLong());
        // The flight starts at the shooter's launch point with the solution's eject velocity and
        // the envelope's rise, using the design, shape and cargo the caller passed.
        var flight = FlightTracker.get(level).launchInterceptor(level, UUID.randomUUID(),
                design, Flight.vec(shooter.launchPoint()), Flight.vec(solution.ejectVelocity()),
                shooter.envelope(MissileConfig.flightParams()).rise(), intercept,
                shooter.shooterOwner(), shape, cargo);
        // The slot is freed after the launch call, whatever that call returns.
        EngagementBoard.release(level, target.id(), shooter.shooterPos());
        return flight;
    }
}
