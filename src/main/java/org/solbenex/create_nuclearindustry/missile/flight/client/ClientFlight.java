package org.solbenex.create_nuclearindustry.missile.flight.client;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.physics.FlightExtrapolation;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Client mirror of one flying rocket — the dead-reckoning buffer the renderer interpolates from.
 *
 * <p>The last two server samples are kept and the gap between updates bridged by dead reckoning: each
 * client tick the position is predicted from {@link FlightExtrapolation} and eased toward the extrapolated
 * target instead of being overwritten. While burning, the acceleration is taken from the last two samples;
 * otherwise free fall under {@link #gravity} is assumed. Render frames interpolate between the last two
 * shown positions.
 */
public final class ClientFlight {

    /** Fraction of the remaining error corrected per client tick. */
    static final double EASE = 0.35;
    /** A gap past this is snapped rather than eased. */
    static final double SNAP = 24.0;
    /** Ticks without a state update before the rocket is treated as gone. */
    static final int STALE = 60;

    private final UUID id;

    private FlightExtrapolation.Sample last;
    @Nullable
    private FlightExtrapolation.Sample previous;
    private long lastLocalTick;

    private RocketShape shape = RocketShape.LEGACY;
    private int flags;
    private MissileFlight.Phase phase = MissileFlight.Phase.BOOST;
    private int stage;
    private float heading;
    private double gravity;

    private V3 shown;
    private V3 shownBefore;
    private V3 velocity = V3.ZERO;

    ClientFlight(UUID id, FlightFxState first, long nowGame, long nowLocal, double gravity) {
        this.id = id;
        V3 pos = new V3(first.x(), first.y(), first.z());
        this.shown = pos;
        this.shownBefore = pos;
        accept(first, nowGame, nowLocal, gravity);
    }

    /** Fold in a fresh server sample. */
    void accept(FlightFxState state, long nowGame, long nowLocal, double gravity) {
        FlightExtrapolation.Sample fresh = new FlightExtrapolation.Sample(nowGame,
                new V3(state.x(), state.y(), state.z()), new V3(state.vx(), state.vy(), state.vz()));
        // A sample can arrive late and out of order; never let an older one rewind the buffer.
        if (last == null || nowGame > last.tick()) {
            previous = last;
            last = fresh;
        }
        // The staleness clock resets even for a rejected out-of-order sample, since any packet
        // proves the feed is alive.
        lastLocalTick = nowLocal;
        if (state.shape() != null) shape = state.shape();
        // Only the low byte holds flag bits; higher bits are masked off so has() never sees them.
        flags = state.flags() & 0xFF;
        MissileFlight.Phase[] phases = MissileFlight.Phase.values();
        // The phase index is clamped into the enum range, so an out-of-range value shows as the
        // first or last phase rather than throwing.
        phase = phases[Math.max(0, Math.min(phases.length - 1, state.phase()))];
        stage = state.stage();
        heading = state.heading();
        this.gravity = gravity;
    }

    /** Advance the dead reckoning to client tick {@code nowLocal}. */
    void tick(long nowLocal) {
        // Ticks are counted from local receipt, not server time, so a late packet does not push
        // the prediction ahead by its network delay.
        double ticks = nowLocal - lastLocalTick;
        // Acceleration from two samples needs both; with only one sample so far, a burning rocket
        // is extrapolated under gravity alone.
        V3 accel = burning() && previous != null
                ? FlightExtrapolation.accel(previous, last)
                : FlightExtrapolation.gravity(gravity);
        V3 target = FlightExtrapolation.position(last, accel, ticks);
        velocity = FlightExtrapolation.velocity(last, accel, ticks);

        // This keeps the previous shown position, so render frames blend from the old tick to the
        // new one.
        shownBefore = shown;
        // Predict first, then ease toward where the rocket should be now.
        shown = FlightExtrapolation.converge(shown.add(velocity), target, EASE, SNAP);
        // A snapped gap (converge hands back the target itself) is jumped, not swept across in one
        // tick: the frames blend in from where the rocket stood a tick before on its new track.
        if (shown == target) shownBefore = target.sub(velocity);
    }

    /** Has the feed dried up? */
    boolean stale(long nowLocal) {
        // The test is strict, so a flight survives exactly STALE ticks of silence and is dropped
        // on the next one.
        return nowLocal - lastLocalTick > STALE;
    }

    public UUID id() {
        return id;
    }

    /** Dead-reckoned world position at {@code partialTick}. */
    public Vec3 position(float partialTick) {
        return new Vec3(lerp(shownBefore.x(), shown.x(), partialTick),
                lerp(shownBefore.y(), shown.y(), partialTick),
                lerp(shownBefore.z(), shown.z(), partialTick));
    }

    /** World-space velocity in blocks/tick. */
    public Vec3 velocity() {
        return new Vec3(velocity.x(), velocity.y(), velocity.z());
    }

    public MissileFlight.Phase phase() {
        return phase;
    }

    public int stage() {
        return stage;
    }

    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    // Flag bits: 1 = burning, 2 = rising, 8 = puppet.
    public boolean burning() {
        return has(FlightFxState.BURNING);
    }

    public boolean rising() {
        return has(FlightFxState.RISING);
    }

    public boolean puppet() {
        return has(FlightFxState.PUPPET);
    }

    public float heading() {
        return heading;
    }

    /** The shape in force, {@link RocketShape#LEGACY} until a sample carries one. */
    public RocketShape shape() {
        return shape;
    }

    /** Body orientation, flown nose-first along the velocity, twisted to {@link #heading}. */
    public Quaternionf attitude(float partialTick) {
        // With no heading change, the orientation follows velocity; when velocity is zero, as
        // before the first tick, the attitude depends on how RocketAttitude handles a zero vector.
        RocketAttitude.Quat q = RocketAttitude.orientation(velocity, heading);
        return new Quaternionf((float) q.x(), (float) q.y(), (float) q.z(), (float) q.w());
    }

    /**
     * World position of a nozzle — where {@code stage}'s exhaust leaves the airframe. An unknown stage or
     * nozzle falls back to the rocket's own position.
     */
    public Vec3 nozzleWorld(int stage, int nozzle, float partialTick) {
        Vec3 at = position(partialTick);
        RocketShape.Stage s = shape.stage(stage);
        // A missing stage or an out-of-range nozzle index returns the body position, so exhaust
        // effects never throw on a shape mismatch.
        if (s == null || nozzle < 0 || nozzle >= s.nozzles().size()) return at;
        RocketShape.Nozzle n = s.nozzles().get(nozzle);
        V3 local = RocketAttitude.toWorld(new V3(at.x, at.y, at.z),
                RocketAttitude.orientation(velocity, heading), new V3(n.x(), n.y(), n.z()));
        return new Vec3(local.x(), local.y(), local.z());
    }

    private static double lerp(double a, double b, float t) {
        return a + (b - a) * t;
    }
}
