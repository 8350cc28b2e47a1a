/*
 * Server-side glue between radar tracks, the FlightTracker and interceptor shooters. autoEngage
 * and manualEngage each turn tracks into EngagementPlanner threats and pass them to orders. orders
 * builds a roster of operational shooters with ready rounds and asks the planner for assignments,
 * using time-to-intercept from solve as the cost. It then issues each order and reserves the
 * queued ones on EngagementBoard until they expire. When a shooter fires, launch uses pk to
 * compute the kill chance, starts the interceptor flight and releases that reservation. A threat's
 * commitment is its interceptors in flight plus its board reservations, and both engage paths
 * check it before ordering more.
 */
package org.solbenex.create_nuclearindustry.missile.defense;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolution;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptSolver;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.KillProbability;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.TargetArc;
import org.solbenex.create_nuclearindustry.missile.radar.RadarTrack;

/**
 * Coordinación de defensa antimisiles: encadena las decisiones puras
 * (planner/solver/modelo Pk) con las órdenes a los lanzadores y el tablero
 * de compromisos.
 */
public final class DefenseCommand {

    /**
     * Static helpers only; no instances.
     */
    private DefenseCommand() {
    }

    /**
     * Modo auto: reparte una salva sobre las pistas del radar que amenazan la
     * zona defendida (como máximo las 8 más próximas al impacto que aún no
     * están comprometidas), según la doctrina configurada.
     *
     * @param own misiles atribuibles a este operador (para la política de fuego
     *            amigo configurada).
     */
    public static int autoEngage(ServerLevel level, Collection<RadarTrack> tracks,
                                 List<? extends InterceptorShooter> shooters, DefenseSettings settings,
                                 Predicate<Flight> own, EngagementSource source) {
        // With defense disabled, no orders are issued and 0 is reported.
        if (!DefenseConfig.enabled) return 0;
        FlightTracker tracker = FlightTracker.get(level);
        // A zone radius of 0 means the largest maxRange among the shooters, or 0 if there are
        // none. Example: shooters reaching 300 and 450 give a radius of 450.
        double zoneRadius = settings.zoneRadius() == 0
                ? shooters.stream().mapToDouble(s -> s.envelope(MissileConfig.flightParams()).maxRange())
                .max().orElse(0)
                : settings.zoneRadius();
        // A track is kept only if it maps to a missile flight with a ballistic arc, is old enough,
        // is not friendly when friendly fire is off, and threatens the zone. The threats are then
        // ordered by ticks to impact, soonest first, and capped at 8.
        List<EngagementPlanner.Threat> threats = tracks.stream()
                .filter(track -> {
                    Flight flight = tracker.get(track.id());
                    if (flight == null || flight.kind() != Flight.Kind.MISSILE) return false;
                    if (TargetArc.of(flight.flight(), MissileConfig.flightParams().gravity()) == null) return false;
                    // Minimum track age is counted in ticks at 20 per second. Example:
                    // trackMinSeconds 2 requires the track to have been seen at least 40 ticks
                    // ago.
                    if (level.getGameTime() - track.firstSeenTick() < DefenseConfig.trackMinSeconds * 20L) return false;
                    if (!DefenseConfig.engageOwnMissiles && own.test(flight)) return false;
                    return track.threatens(settings.zoneX(), settings.zoneZ(), zoneRadius);
                })
                .map(track -> threat(level, tracker.get(track.id())))
                // The planner gives an engaged threat nothing, so it takes none of the 8 places.
                .filter(threat -> threat.inFlight() + threat.reserved() == 0)
                .sorted(java.util.Comparator.comparingDouble(EngagementPlanner.Threat::remaining))
                .limit(8)
                .toList();
        // The doctrine comes from the operator's settings. The return value counts orders queued
        // or launched.
        return orders(level, shooters, threats, settings.doctrine(), source);
    }

    /**
     * Ataque manual desde la Combat Table sobre una pista concreta.
     */
    public static EngageResult manualEngage(ServerLevel level, Collection<RadarTrack> tracks,
                                            List<? extends InterceptorShooter> shooters, UUID target,
                                            Doctrine doctrine, Predicate<Flight> own) {
        // With defense disabled, a manual request reports NO_SHOOTER.
        if (!DefenseConfig.enabled) return EngageResult.NO_SHOOTER;
        // The target must be one of the supplied tracks, even if FlightTracker knows the flight.
        if (tracks.stream().noneMatch(t -> t.id().equals(target))) return EngageResult.NOT_TRACKED;
        Flight flight = FlightTracker.get(level).get(target);
        // A missing flight, a flight that is not a missile or one that has already impacted all
        // count as GONE.
        if (flight == null || flight.kind() != Flight.Kind.MISSILE || flight.flight().impacted()) {
            return EngageResult.GONE;
        }
        if (!DefenseConfig.engageOwnMissiles && own.test(flight)) return EngageResult.FRIENDLY;
        EngagementPlanner.Threat threat = threat(level, flight);
        // Example: volley 2 with one interceptor in flight and one reserved gives 2, which is at
        // least 2, so ALREADY_ENGAGED.
        if (threat.inFlight() + threat.reserved() >= doctrine.volley()) {
            return EngageResult.ALREADY_ENGAGED;
        }
        if (shooters.stream().noneMatch(InterceptorShooter::operational)) {
            return EngageResult.NO_SHOOTER;
        }
        // Checked after the operational test, so NO_SHOOTER means nothing is operational and
        // NO_AMMO means operational shooters have no ready rounds.
        boolean hasAmmo = shooters.stream().anyMatch(s -> s.operational() && s.readyRounds() > 0);
        if (!hasAmmo) return EngageResult.NO_AMMO;
        // se planifica solo esta pista, como amenaza sin compromisos; si solo
        // falta un tiro de la salva se usa SHOOT_LOOK_SHOOT.
        EngagementPlanner.Threat fresh =
                new EngagementPlanner.Threat(target, threat.remaining(), 0, 0);
        // Example: volley 3 with 2 already committed leaves 1 shot, so SHOOT_LOOK_SHOOT is used;
        // with nothing committed, the requested doctrine stays.
        Doctrine effective = doctrine.volley() - threat.inFlight() - threat.reserved() == 1
                ? Doctrine.SHOOT_LOOK_SHOOT : doctrine;
        int armed = orders(level, shooters, List.of(fresh), effective, EngagementSource.MANUAL_TABLE);
        // Any order that was queued or launched counts as QUEUED; zero orders mean the planner
        // found no shooter with a solution.
        return armed > 0 ? EngageResult.QUEUED : EngageResult.NO_SOLUTION;
    }

    /** Solución de intercepción vigente para un misil contra una autoridad. */
    public static Optional<InterceptSolution> solve(ServerLevel level, Flight target,
                                                    InterceptorShooter shooter, int delayTicks) {
        BallisticModel.Params params = MissileConfig.flightParams();
        TargetArc arc = TargetArc.of(target.flight(), params.gravity());
        // Empty when the target is not a missile or its flight yields no ballistic arc; otherwise
        // the solver steps along the arc every solverStepTicks.
        if (arc == null || target.kind() != Flight.Kind.MISSILE) return Optional.empty();
        return InterceptSolver.solve(arc, shooter.launchPoint(), shooter.envelope(params),
                params, delayTicks, DefenseConfig.solverStepTicks);
    }

    /** Probabilidad de derribo esperada de esa misma solución. */
    public static double pk(ServerLevel level, Flight target, InterceptorShooter shooter,
                            InterceptSolution solution) {
        BallisticModel.Params params = MissileConfig.flightParams();
        InterceptorEnvelope envelope = shooter.envelope(params);
        // The terminal flag wins. Otherwise an intercept point above atmosphereTop is MIDCOURSE
        // and one below it is REENTRY.
        MissileFlight.Phase phase = solution.terminal() ? MissileFlight.Phase.TERMINAL
                : solution.point().y() > params.atmosphereTop()
                ? MissileFlight.Phase.MIDCOURSE : MissileFlight.Phase.REENTRY;
        // cierre: coseno entre la velocidad invertida del interceptor y la del objetivo (1 = frontal)
        double closing = -solution.arrivalVelocity().normalize()
                .dot(solution.targetVelocity().normalize());
        // Track age in seconds feeds the Pk model, and a target the network no longer tracks
        // counts as age 0. Example: first seen 100 ticks ago gives 5.0.
        RadarTrack track = org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork
                .tracks(level).get(target.id());
        double trackAge = track == null ? 0.0
                : Math.max(0, level.getGameTime() - track.firstSeenTick()) / 20.0;
        // The range term is groundRange over maxRange, for example 200/400 = 0.5, falling back to
        // 1.0 when maxRange is not positive. The battery factor applies only to BATTERY shooters,
        // and every other shooter type uses 1.0.
        return KillProbability.of(new KillProbability.Inputs(
                envelope.basePk(), phase, closing,
                envelope.maxRange() > 0 ? solution.groundRange() / envelope.maxRange() : 1.0,
                org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork
                        .watchers(level, target.id()),
                trackAge,
                shooter.seekerFactor(),
                shooter.shooterType() == ShooterType.BATTERY ? DefenseConfig.batteryTerminalPkFactor : 1.0,
                DefenseConfig.pkScale, DefenseConfig.maxPk));
    }

    /**
     * Lanza un interceptor contra la pista y libera la reserva del tablero
     * para ese lanzador.
     */
    public static @Nullable Flight launch(ServerLevel level, InterceptorShooter shooter, Flight target,
                                          InterceptSolution solution, MissileDesign design,
                                          org.solbenex.create_nuclearindustry.missile.flight.RocketShape shape,
                                          @Nullable CompoundTag cargo) {
        // With defense disabled, nothing launches and the board reservation is left in place.
        if (!DefenseConfig.enabled) return null;
        // The intercept record stores the Pk computed here along with a random seed drawn from the
        // level's random source.
        Flight.Intercept intercept = new Flight.Intercept(
                target.id(),
                pk(level, target, shooter, solution),
                solution.point(),
                solution.arrivalTicks(),
                shooter.shooterPos(),
                shooter.shooterType(),
                level.random.nextLong());
        // A fresh UUID identifies the interceptor. It starts at the shooter's launch point with
        // the solution's eject velocity and the envelope's rise value.
        Flight launched = FlightTracker.get(level).launchInterceptor(
                level, java.util.UUID.randomUUID(),
                design,
                Flight.vec(shooter.launchPoint()),
                Flight.vec(solution.ejectVelocity()),
                shooter.envelope(MissileConfig.flightParams()).rise(),
                intercept,
                shooter.shooterOwner(),
                shape,
                cargo);
        // Releases the reservation that orders placed for this target and shooter position.
        EngagementBoard.release(level, target.id(), shooter.shooterPos());
        return launched;
    }

    /**
     * Snapshot of a threat: ticks until impact, interceptors already flying toward it, and live
     * board reservations.
     */
    private static EngagementPlanner.Threat threat(ServerLevel level, Flight flight) {
        FlightTracker tracker = FlightTracker.get(level);
        return new EngagementPlanner.Threat(flight.id(),
                flight.flight().ticksToImpact(MissileConfig.flightParams()),
                tracker.interceptorsToward(flight.id()),
                EngagementBoard.reserved(level, flight.id()));
    }

    private static int orders(ServerLevel level, List<? extends InterceptorShooter> shooters,
                              List<EngagementPlanner.Threat> threats, Doctrine doctrine,
                              EngagementSource source) {
        // Roster entries keep their index into the shooters list, so each planner assignment maps
        // back through shooters.get.
        List<EngagementPlanner.Shooter> roster = new ArrayList<>();
        for (int i = 0; i < shooters.size(); i++) {
            InterceptorShooter s = shooters.get(i);
            if (s.operational() && s.readyRounds() > 0) {
                roster.add(new EngagementPlanner.Shooter(i, s.readyRounds()));
            }
        }
        // Cost per pairing is arrival plus reaction delay in ticks, or -1 when there is no
        // solution. Example: arrival 80 and delay 20 cost 100. The reaction delay depends on the
        // direction from the launch point to the target's current position.
        List<EngagementPlanner.Assignment> plan = EngagementPlanner.plan(threats, roster, doctrine,
                (threat, shooter) -> {
                    Flight target = FlightTracker.get(level).get(threat.id());
                    InterceptorShooter s = shooters.get(shooter.index());
                    org.solbenex.create_nuclearindustry.missile.physics.V3 dir =
                            target.flight().position().sub(s.launchPoint()).normalize();
                    return solve(level, target, s, s.reactionTicks(dir))
                            .map(solution -> solution.arrivalTicks() + solution.delayTicks())
                            .orElse(-1);
                });
        int issued = 0;
        for (EngagementPlanner.Assignment assignment : plan) {
            InterceptorShooter shooter = shooters.get(assignment.shooter());
            FireResult result = shooter.order(level, assignment.threat(), source);
            // QUEUED orders are reserved until now plus orderExpireTicks. LAUNCHED counts without
            // a reservation, and any other result is not counted.
            if (result == FireResult.QUEUED) {
                EngagementBoard.reserve(level, assignment.threat(), shooter.shooterPos(),
                        level.getGameTime() + DefenseConfig.orderExpireTicks);
                issued++;
            } else if (result == FireResult.LAUNCHED) {
                issued++;
            }
        }
        return issued;
    }
}
