package org.solbenex.create_nuclearindustry.missile.fx.client;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlight;
import org.solbenex.create_nuclearindustry.missile.fx.FxBudget;
import org.solbenex.create_nuclearindustry.missile.fx.RocketAcoustics;
import org.solbenex.create_nuclearindustry.missile.fx.TrailModel;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;

/**
 * The FX state of one flying rocket on this client: the latest snapshot,
 * the lifecycle state derived across snapshots, and the per-flight
 * render and sound state.
 */
final class FlightFx {

	/** Ticks of plume history kept for delayed hearing. */
	private static final int HEARD = 160;
	/** Nose samples kept for the streak. */
	static final int STREAK = 24;
	/** Ullage duration in ticks. */
	static final int ULLAGE_TICKS = 7;
	/** Minimum trail length, in seconds, for flights carrying flag 128. */
	static final int SATELLITE_TRAIL_SECONDS = 90;

	// Identity -- immutable for the flight's life.
	final UUID id;
	final int seed;

	// Latest snapshot.
	@Nullable
	ClientFlight flight;
	final TrailModel trail = new TrailModel();
	Vec3 position = Vec3.ZERO;
	Vec3 velocity = Vec3.ZERO;
	Quaternionf attitude = new Quaternionf();
	RocketShape shape = RocketShape.LEGACY;
	MissileFlight.Phase phase = MissileFlight.Phase.BOOST;
	int stage;
	int flags;
	double groundY;
	boolean groundKnown;
	double launchY;

	// --- Lifecycle, derived across snapshots ---
	long launchTick = -1;
	/** Silo mouth the flight launched from, if any. */
	@Nullable
	SiloFx.Mouth silo;
	/** When the rocket cleared the silo. */
	long clearedTick = -1;

	// --- Engine state ---
	float plume;

	/** Ring buffer of past plume levels, read back by {@link #heard}. */
	private final float[] heard = new float[HEARD];
	private int heardHead;

	long litAfter = Long.MIN_VALUE;

	// --- Burn lifecycle ---
	long ullageFrom = Long.MIN_VALUE;
	long burnoutTick = -1;
	long endedTick = -1;
	boolean nuclearEnd;

	/** Distance to the camera. */
	double distance;
	FxBudget.Lod lod = FxBudget.Lod.FAR;

	boolean trailed;
	@Nullable
	Vec3 lastTail;

	// --- Render state owned by the FX systems ---
	/** Newest-last nose samples for the streak. */
	final ArrayDeque<Vec3> streak = new ArrayDeque<>();
	/** Acoustic passage state. */
	final RocketAcoustics.Passage passage = new RocketAcoustics.Passage();

	// --- Active sounds ---
	@Nullable
	RocketSounds.Loop roarNear;
	@Nullable
	RocketSounds.Loop roarFar;
	@Nullable
	RocketSounds.Loop hiss;

	boolean roarWanted;
	boolean hissWanted;

	FlightFx(UUID id) {
		this.id = id;
		// The seed follows from the id alone, so the same flight gets the same seed each time its
		// state is created.
		this.seed = id.hashCode();
	}

	boolean ended() {
		return endedTick >= 0;
	}

	boolean has(int flag) {
		return (flags & flag) != 0;
	}

	boolean burning() {
		// Flag 1 must be set and flag 16 clear; once endedTick is set the flight never counts as
		// burning.
		return !ended() && has(FlightFxState.BURNING) && !has(FlightFxState.BURNED_OUT);
	}

	boolean rising() {
		return !ended() && has(FlightFxState.RISING);
	}

	boolean descending() {
		// Both a late phase and a downward velocity are needed, so a rocket still climbing in
		// those phases is not descending.
		return (phase == MissileFlight.Phase.REENTRY || phase == MissileFlight.Phase.TERMINAL)
			&& velocity.y < 0;
	}

	Vec3 axis() {
		// The rocket's long axis is local +Y rotated by the attitude; the result has the
		// attitude's scale, unit length for a unit quaternion.
		Vector3f a = attitude.transform(new Vector3f(0, 1, 0));
		return new Vec3(a.x(), a.y(), a.z());
	}

	/** Copies the latest snapshot of the flight. */
	void update(ClientFlight flight) {
		this.flight = flight;
		position = flight.position(1f);
		velocity = flight.velocity();
		attitude = flight.attitude(1f);
		shape = flight.shape();
		phase = flight.phase();
		stage = flight.stage();
		flags = 0;
		// Only these eight flag bits are copied; any other bit the flight reports is not kept, and
		// flags is rebuilt from zero on every snapshot.
		for (int f : new int[]{FlightFxState.BURNING, FlightFxState.RISING, FlightFxState.NUCLEAR_WARHEAD, FlightFxState.PUPPET, FlightFxState.BURNED_OUT, FlightFxState.INTERCEPTOR, FlightFxState.CANISTER, FlightFxState.SATELLITE}) {
			if (flight.has(f)) flags |= f;
		}
	}

	/** Trail length in ticks; flights with flag 128 keep at least {@link #SATELLITE_TRAIL_SECONDS}. */
	int trailTicks() {
		int seconds = ClientConfig.rocketTrailSeconds;
		// With flag 128 and a configured 30 seconds, the trail keeps max(30, 90) * 20 = 1800
		// ticks.
		return 20 * (has(FlightFxState.SATELLITE)
			? Math.max(seconds, SATELLITE_TRAIL_SECONDS) : seconds);
	}

	/** Starts the plume at {@code level}, as if it had burned so through the whole history. */
	void startPlume(float level) {
		plume = level;
		Arrays.fill(heard, level);
	}

	/** Records the current plume level into the history. */
	void remember() {
		heard[heardHead] = plume;
		// Overwrites the oldest level once 160 samples are stored; remember must run once per tick
		// for heard(ticksAgo) to mean ticks.
		heardHead = (heardHead + 1) % HEARD;
	}

	/** The plume level recorded {@code ticksAgo} ticks before now, clamped to the history. */
	float heard(int ticksAgo) {
		// Requests past the buffer read the oldest kept sample rather than wrapping into newer
		// ones.
		int back = Math.max(0, Math.min(HEARD - 1, ticksAgo));
		// Head points at the next free slot, so head - 1 is the newest entry; adding HEARD before
		// the second modulo keeps a negative remainder in range, e.g. head 0 and back 0 reads slot
		// 159.
		return heard[((heardHead - 1 - back) % HEARD + HEARD) % HEARD];
	}

	/** Appends a nose sample, dropping the oldest beyond {@link #STREAK}. */
	void pushStreak(Vec3 nose) {
		streak.addLast(nose);
		while (streak.size() > STREAK) streak.removeFirst();
	}
}
