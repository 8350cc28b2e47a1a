package org.solbenex.create_nuclearindustry.missile.physics;

/**
 * The mutable flight of one missile, integrating the real burn: the design's stages are spent one
 * at a time. While the missile climbs the rise, thrust is spent vertically; afterwards it steers
 * toward the velocity still missing ({@code required − current}), gravity-corrected, and cuts off
 * the instant it is on the ballistic line, then coasts an analytic arc. {@link #predict} simulates
 * the same steps, so its forecast matches the flown trajectory.
 */
public final class MissileFlight {

    public enum Phase { BOOST, MIDCOURSE, REENTRY, TERMINAL, IMPACT }

    /** What happened on one tick: a spent stage was dropped, the engines cut off, or the flight ended. */
    public record Step(boolean stageDropped, boolean burnout, boolean impact) {
        static final Step NOTHING = new Step(false, false, false);
    }

    /**
     * The ballistic forecast from the current state: ticks-to-impact, the impact point, the apogee and
     * whether the cutoff was guided.
     */
    public record Prediction(double ticks, V3 impact, double apogee, boolean onTarget) {}

    private final MissileDesign design;
    private final V3 aim;
    private final double launchY;

    private V3 position;
    private V3 velocity;
    private int stage;
    /** Propellant left in the current stage. */
    private double stagePropellant;
    private int tick;
    private boolean burnedOut;
    private boolean guidedCutoff;
    private int burnoutTick;
    private V3 burnoutPosition = V3.ZERO;
    private V3 burnoutVelocity = V3.ZERO;
    private double fallTicks;
    private boolean impacted;
    /** Ticks from lift-off to the planned end of a timed flight ({@code -1} = free-flying). */
    private int arrivalTick = -1;
    private double rise = Double.NaN;

    /**
     * A free-flying missile launched from {@code launch} toward {@code aim} with
     * {@code initialVelocity}.
     */
    public MissileFlight(MissileDesign design, V3 launch, V3 aim, V3 initialVelocity) {
        this(design, launch, aim, initialVelocity, launch.y());
    }

    private MissileFlight(MissileDesign design, V3 launch, V3 aim, V3 initialVelocity, double launchY) {
        this.design = design;
        this.aim = aim;
        this.launchY = launchY;
        this.position = launch;
        this.velocity = initialVelocity;
        this.stage = 0;
        this.stagePropellant = design.stages().isEmpty() ? 0.0 : design.stages().get(0).propellant();
    }

    /**
     * A timed flight: flies its propelled arc from {@code launch} and is {@link #impacted()} at
     * exactly {@code arriveInTicks} (at least 1). {@code rise} is the altitude the vertical climb
     * holds for.
     */
    public static MissileFlight timed(MissileDesign design, V3 launch, V3 aim, V3 initialVelocity,
                                      int arriveInTicks, double rise) {
        MissileFlight flight = new MissileFlight(design, launch, aim, initialVelocity, launch.y());
        // A timed flight lasts at least one tick.
        flight.arrivalTick = Math.max(1, arriveInTicks);
        flight.rise = Math.max(0.0, rise);
        return flight;
    }

    /**
     * Rebuild a free-flying flight from saved state.
     */
    public static MissileFlight restore(MissileDesign design, V3 aim, double launchY, V3 position,
                                        V3 velocity, int stage, double stagePropellant, int tick,
                                        boolean burnedOut, boolean guidedCutoff, int burnoutTick,
                                        V3 burnoutPosition, V3 burnoutVelocity, double fallTicks, boolean impacted) {
        return restore(design, aim, launchY, position, velocity, stage, stagePropellant, tick,
                burnedOut, guidedCutoff, burnoutTick, burnoutPosition, burnoutVelocity, fallTicks, impacted,
                -1, Double.NaN);
    }

    /**
     * Rebuild a flight from saved state, including its timed-flight settings — see {@link #timed}.
     * A negative {@code arrivalTick} restores a free-flying missile.
     */
    public static MissileFlight restore(MissileDesign design, V3 aim, double launchY, V3 position,
                                        V3 velocity, int stage, double stagePropellant, int tick,
                                        boolean burnedOut, boolean guidedCutoff, int burnoutTick,
                                        V3 burnoutPosition, V3 burnoutVelocity, double fallTicks, boolean impacted,
                                        int arrivalTick, double rise) {
        MissileFlight flight = new MissileFlight(design, position, aim, velocity, launchY);
        flight.stage = stage;
        flight.stagePropellant = stagePropellant;
        flight.tick = tick;
        flight.burnedOut = burnedOut;
        flight.guidedCutoff = guidedCutoff;
        flight.burnoutTick = burnoutTick;
        flight.burnoutPosition = burnoutPosition;
        flight.burnoutVelocity = burnoutVelocity;
        flight.fallTicks = fallTicks;
        flight.impacted = impacted;
        // Any negative arrivalTick is normalised to -1, so timed() depends only on its sign.
        flight.arrivalTick = arrivalTick < 0 ? -1 : arrivalTick;
        flight.rise = rise;
        return flight;
    }

    /** An independent snapshot of the current state. */
    public MissileFlight copy() {
        return restore(design, aim, launchY, position, velocity, stage, stagePropellant, tick,
                burnedOut, guidedCutoff, burnoutTick, burnoutPosition, burnoutVelocity, fallTicks, impacted,
                arrivalTick, rise);
    }

    /** Advance the flight by one tick. */
    public Step step(BallisticModel.Params p) {
        if (impacted) return Step.NOTHING;
        tick++;
        if (burnedOut) return coast(p);

        // A timed flight ends at its planned tick wherever it is.
        if (arrivalTick >= 0 && tick >= arrivalTick) {
            impacted = true;
            return new Step(false, false, true);
        }

        V3 gravity = V3.UP.scale(p.gravity());
        boolean dropped = false;
        // Spend the current stage; when it runs dry drop it and light the next. Only when every
        // stage is empty does the missile cut off (unguided) and coast the arc.
        if (stagePropellant <= 0.0) {
            // A dry stage is dropped first, and the next stage burns on the same tick.
            dropped = dropStage();
            if (stage >= design.stages().size()) {
                cutOff(false, p);
                if (arrivalTick >= 0) {
                    // On a timed flight the cutoff is backdated one tick because this tick was
                    // already counted, so the coast still ends at arrivalTick.
                    burnoutTick--;
                    fallTicks = Math.max(0, arrivalTick - burnoutTick);
                }
                return coastAfterBurnout(dropped, p);
            }
        }
        MissileDesign.Stage s = design.stages().get(stage);
        double a = s.thrust() / mass();

        if (rising(p)) {
            // Rise phase: thrust spent vertically against gravity.
            velocity = velocity.add(V3.UP.scale(a)).sub(gravity);
            // Rising thrust that is too weak against gravity leaves the missile hovering instead
            // of sinking.
            if (velocity.y() < 0.0) velocity = new V3(velocity.x(), 0.0, velocity.z()); // cap Y at 0, keep lateral
        } else {
            // Steering phase: thrust toward the velocity still missing for the ballistic solution,
            // corrected for this tick's gravity.
            V3 wanted = arrivalTick >= 0
                    ? BallisticModel.requiredVelocity(position, aim,
                        Math.max(1, arrivalTick - tick), p.gravity())
                    : BallisticModel.requiredVelocity(position, aim, p);
            // Adding gravity pre-compensates for the gravity subtracted below, so the net change
            // lands on wanted.
            V3 required = wanted.sub(velocity).add(gravity);
            double need = required.length();
            // If this tick's acceleration can close the whole gap, the missile cuts off on the
            // line instead of overshooting it.
            if (need <= a) {
                // Affordable this tick: match the ballistic line exactly and cut off.
                velocity = wanted;
                burn(s, need / a); // only the fraction of a tick's propellant actually used
                cutOff(true, p);
                return new Step(dropped, true, false);
            }
            // Full thrust is spent along the missing velocity; the gravity added to required is
            // removed again here.
            velocity = velocity.add(required.scale(a / need)).sub(gravity); // gravity-corrected steering
        }
        burn(s, 1.0);
        // Position moves by the new velocity, which is explicit Euler integration.
        position = position.add(velocity);
        return new Step(dropped, false, false);
    }

    /** True while the missile is still powered and below its rise altitude above the launch height. */
    public boolean rising(BallisticModel.Params p) {
        if (burnedOut) return false;
        return (position.y() - launchY) < (Double.isNaN(rise) ? p.riseHeight() : rise);
    }

    private Step coastAfterBurnout(boolean dropped, BallisticModel.Params p) {
        Step coast = coast(p);
        return new Step(dropped, true, coast.impact());
    }

    private Step coast(BallisticModel.Params p) {
        double coasted = tick - burnoutTick;
        // The final position is evaluated at fallTicks, not at the tick count, so impact lands
        // exactly on the arc's end.
        if (coasted >= fallTicks) {
            position = BallisticModel.position(burnoutPosition, burnoutVelocity, fallTicks, p.gravity());
            velocity = BallisticModel.velocity(burnoutVelocity, fallTicks, p.gravity());
            impacted = true;
            return new Step(false, false, true);
        }
        position = BallisticModel.position(burnoutPosition, burnoutVelocity, coasted, p.gravity());
        velocity = BallisticModel.velocity(burnoutVelocity, coasted, p.gravity());
        return Step.NOTHING;
    }

    private void burn(MissileDesign.Stage s, double fraction) {
        stagePropellant = Math.max(0.0, stagePropellant - s.massFlow() * fraction);
    }

    /** @return {@code true} when a stage was dropped. */
    private boolean dropStage() {
        if (stage >= design.stages().size()) return false;
        stage++;
        stagePropellant = stage < design.stages().size() ? design.stages().get(stage).propellant() : 0.0;
        return true;
    }

    private void cutOff(boolean guided, BallisticModel.Params p) {
        burnedOut = true;
        guidedCutoff = guided;
        burnoutTick = tick;
        burnoutPosition = position;
        burnoutVelocity = velocity;
        fallTicks = arrivalTick >= 0
                // Timed: end exactly at the planned tick.
                ? Math.max(0, arrivalTick - tick)
                // Free-flying: coast until the arc falls to the aim's height.
                : BallisticModel.ticksToFloor(position, velocity, aim.y(), p.gravity());
        // A cutoff at or below the floor, or at the planned tick, impacts immediately.
        if (fallTicks <= 0.0) impacted = true;
    }

    /** Total mass right now: this stage's remaining propellant plus every stage still attached. */
    public double mass() {
        double m = design.payloadMass();
        for (int i = stage; i < design.stages().size(); i++) {
            MissileDesign.Stage x = design.stages().get(i);
            m += x.dryMass() + (i == stage ? stagePropellant : x.propellant());
        }
        return m;
    }

    /** The current flight phase. */
    public Phase phase(BallisticModel.Params p) {
        if (impacted) return Phase.IMPACT;
        if (!burnedOut) return Phase.BOOST;
        if (fallTicks - (tick - burnoutTick) <= p.terminalTicks()) return Phase.TERMINAL;
        return position.y() > p.atmosphereTop() ? Phase.MIDCOURSE : Phase.REENTRY;
    }

    // ---- ballistic travel-time estimate ----

    /**
     * Ticks remaining until impact from this exact state, simulating the rest of the burn if the
     * missile is still powered.
     */
    public double ticksToImpact(BallisticModel.Params p) {
        if (impacted) return 0.0;
        if (burnedOut) return Math.max(0.0, fallTicks - (tick - burnoutTick));
        return predict(p).ticks();
    }

    /** The full ballistic forecast — time, impact point, apogee and whether the cutoff was guided. */
    public Prediction predict(BallisticModel.Params p) {
        // A copy is used so forecasting never changes this flight; the guard limits a burn that
        // never ends.
        MissileFlight ghost = copy();
        int start = tick;
        int guard = 0;
        while (!ghost.burnedOut && !ghost.impacted && guard++ < 100_000) ghost.step(p);
        // Ticks still to burn plus the coast time left after burnout.
        double ticks = ghost.tick - start + ghost.ticksToImpact(p);
        // The coast path is an analytic parabola from burnout; the apogee is the higher of the
        // burnout height and the parabola's apex.
        V3 ground = ghost.impacted && !ghost.burnedOut ? ghost.position
                : BallisticModel.position(ghost.burnoutPosition, ghost.burnoutVelocity, ghost.fallTicks, p.gravity());
        double apogee = Math.max(ghost.burnoutPosition.y(),
                BallisticModel.apogee(ghost.burnoutPosition, ghost.burnoutVelocity, p.gravity()));
        return new Prediction(ticks, ground, apogee, ghost.guidedCutoff);
    }

    /** Forecast for a fresh free-flying missile. */
    public static Prediction predict(MissileDesign design, V3 launch, V3 aim, V3 initialVelocity,
                                     BallisticModel.Params p) {
        return new MissileFlight(design, launch, aim, initialVelocity).predict(p);
    }

    static final double SHORTEST_TRY = 8.0;
    static final double LONGEST_TRY = 1_000_000.0;

    /** The design's reachable ground range, found by flying it.
     *  <p>
     *  Reachability need not be monotonic in distance, so the scan keeps the last hit and the
     *  first miss beyond it, then bisects between them. */
    public static double maxRange(MissileDesign design, BallisticModel.Params p) {
        double hit = 0.0;
        double miss = 0.0; // 0 = no miss found beyond the hit yet
        // Trial ranges grow geometrically by 10%, from 8 up to a million blocks.
        for (double r = SHORTEST_TRY; r <= LONGEST_TRY; r *= 1.1) {
            if (reaches(design, r, p)) {
                hit = r;
                // A later hit resets the miss, so only a miss beyond the last hit bounds the
                // search.
                miss = 0.0;
            } else if (hit > 0.0 && miss == 0.0) {
                miss = r;
            }
        }
        if (hit == 0.0) return 0.0; // no trial range was reached
        if (miss == 0.0) return hit; // no miss after the last hit — take the last hit
        // Bisection stops once the bracket is 1 block wide or after 30 halvings.
        for (int i = 0; i < 30 && miss - hit > 1.0; i++) { // bisect the boundary
            double mid = (hit + miss) / 2.0;
            if (reaches(design, mid, p)) hit = mid;
            else miss = mid;
        }
        return hit;
    }

    private static boolean reaches(MissileDesign design, double range, BallisticModel.Params p) {
        // A standing launch at the origin, aimed at a point at the same height.
        return predict(design, V3.ZERO, new V3(range, 0.0, 0.0), V3.ZERO, p).onTarget();
    }

    // ---- accessors ----

    public MissileDesign design() { return design; }
    public V3 aim() { return aim; }
    public double launchY() { return launchY; }
    public V3 position() { return position; }
    public V3 velocity() { return velocity; }
    public int stage() { return stage; }
    public double stagePropellant() { return stagePropellant; }
    public int tick() { return tick; }
    public boolean burnedOut() { return burnedOut; }
    public boolean guidedCutoff() { return guidedCutoff; }
    public int burnoutTick() { return burnoutTick; }
    public V3 burnoutPosition() { return burnoutPosition; }
    public V3 burnoutVelocity() { return burnoutVelocity; }
    public double fallTicks() { return fallTicks; }
    public boolean impacted() { return impacted; }
    /** True when this flight ends at a fixed planned tick. */
    public boolean timed() { return arrivalTick >= 0; }
    /** Planned lift-off-to-end tick count, or {@code -1} for a free-flying missile. */
    public int arrivalTick() { return arrivalTick; }
    /** The flight's own climb-hold altitude (NaN when the params' rise height applies). */
    public double rise() { return rise; }
}
