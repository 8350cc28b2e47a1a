package org.solbenex.create_nuclearindustry.missile.silo;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.missile.LaunchCooldowns;
import org.solbenex.create_nuclearindustry.missile.LaunchRules;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseCommand;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.FireResult;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorShooter;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.item.TargetDesignatorItem;
import org.solbenex.create_nuclearindustry.missile.orbit.AsatCommand;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitInsertion;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitType;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteItem;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteServices;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.AccuracyModel;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.GuidanceTier;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketContraption;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketScan;
import org.solbenex.create_nuclearindustry.multiblock.BlockChange;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;

/** Controller of one launch site: finds the 3x3 launch base beside it,
 *  validates the rocket column standing on that base, and launches it as a
 *  missile, an interceptor or a satellite carrier. */
public class SiloControllerEntity extends KineticBlockEntity implements MultiblockController, InterceptorShooter {
	/** Tallest rocket column the site scans, in sections. */
	public static final int MAX_ROCKET = 17;

	public enum State { INCOMPLETE, UNPREPARED, READY, ARMED, COUNTDOWN, LAUNCHED }

	private State state = State.INCOMPLETE;
	/** Designated target block. */
	private BlockPos target;
	private boolean airburst;
	private UUID operator;
	/** Launch identity reserved by a running launch, so a rocket whose
	 *  identity already flew is not launched again. */
	private UUID pendingLaunch;
	/** The rocket found by the last successful validation, or null. */
	private AssembledRocket rocket;
	/** Set when the structure may have changed. Starts raised, so a loaded
	 *  site revalidates. */
	private boolean dirty = true;
	private boolean lastSignal;
	private boolean initializedSignal;
	/** Ticks left in the launch countdown, -1 when idle. */
	private int countdown = -1;
	private String error = "height";
	/** Format arguments for {@link #errorMessage}, or null. */
	private int[] errorArgs;
	/** Where {@link #error} points, when it points at all. */
	private BlockPos errorPos;
	/** Predicted flight time to the target, in ticks, for the console. */
	private double flightTicks;
	/** The rocket's height in sections, kept for clients, which have no
	 *  rocket. */
	private int rocketHeight;
	/** Centre of the 3x3 launch base, or null until a validation finds one. */
	@Nullable
	private BlockPos base;
	/** Shaft height measured by {@link SiloValidator#shaft}. */
	private int shaftHeight;
	/** Guidance tier synced to the client. */
	private GuidanceTier syncedGuidance = GuidanceTier.BASIC;
	/** Scan of the last valid rocket; never saved, always recomputed. */
	private RocketScan scan;
	/** Reason the last assembly scan failed, shown in the status line. */
	private Component assemblyMessage;
	/** CEP synced to the client. */
	private double syncedCep;
	private double reach;
	/** Flight config the reach was worked out with. */
	private BallisticModel.Params reachFlight;
	/** Reach synced to the client, which has no rocket. */
	private double syncedReach;
	/** Extra ticks added to the countdown, to space out salvos. */
	private int launchDelay;
	/** Threat ordered by the defense network, meaningful while the countdown runs. */
	private UUID pendingTarget;
	/** Sanitized link code of the satellite network used for GPS guidance. */
	private String network = "";
	/** Orbit requested at launch, kept across reloads while the countdown runs. */
	private Orbit pendingOrbit;
	private String pendingCode = "";
	/** Satellite kind confirmed at launch; checked again at ignition. */
	private SatelliteKind pendingKind;
	/** Client copy of {@link #satelliteMode}. */
	private boolean syncedSatellite;
	/** Client copy of {@link #interceptorMode}. */
	private boolean syncedInterceptor;
	private boolean syncedGps;
	private OrbitType syncedOrbitReach;
	private double syncedDeltaV;
	private double syncedLeoDeltaV;
	private double syncedGeoDeltaV;
	private SatelliteKind syncedSatelliteKind;

	private final MultiblockMessenger messenger = new MultiblockMessenger("silo");

	public SiloControllerEntity(BlockPos pos, BlockState state) {
		super(SiloRegistry.CONTROLLER_ENTITY.get(), pos, state);
		errorPos = pos;
	}

	public BlockPos floor() {
		// Until a base is found, this falls back to the cell two blocks behind the controller's
		// facing, so port and render geometry always have a position.
		return base != null ? base : legacyFloor();
	}

	private BlockPos legacyFloor() {
		return worldPosition.relative(getBlockState().getValue(SiloControllerBlock.FACING).getOpposite(), 2);
	}

	public State state() { return state; }

	/** Key of the current error, empty when there is none. */
	public String error() { return error; }

	public BlockPos target() { return target; }
	public boolean airburst() { return airburst; }
	public int countdown() { return countdown; }
	public double flightTicks() { return flightTicks; }
	public int rocketHeight() { return rocketHeight; }
	public int launchDelay() { return launchDelay; }
	public String network() { return network; }

	/** Stores the sanitized code, syncing only when it changes. */
	public void setNetwork(String code) {
		String clean = LinkCode.sanitize(code);
		if (!clean.equals(network)) {
			network = clean;
			notifyUpdate();
		}
	}

	public void setLaunchDelay(int ticks) {
		// The delay is clamped to between 0 and the configured maximum. For example, a maximum of
		// 10 seconds allows up to 200 ticks.
		launchDelay = Math.max(0,
				Math.min(ticks, MissileConfig.maxLaunchDelaySeconds * 20));
		setChanged();
		sendData();
	}

	public int shaftHeight() { return shaftHeight; }

	/** The rocket from the last successful validation, or null. */
	public AssembledRocket rocket() { return rocket; }

	/** True when the validated rocket is an interceptor. */
	public boolean interceptorMode() {
		return level != null && level.isClientSide ? syncedInterceptor
				: rocket != null && rocket.composition().interceptor();
	}

	/** Clients read the synced flag; the server asks the validated rocket. */
	public boolean satelliteMode() {
		return level != null && level.isClientSide ? syncedSatellite
				: rocket != null && rocket.composition().satellite();
	}

	/** Highest orbit the rocket can reach, or null. */
	@Nullable
	public OrbitType orbitReach() {
		return level != null && level.isClientSide ? syncedOrbitReach
				: satelliteMode() ? OrbitInsertion.reach(design(),
				OrbitConfig.leoDeltaV, OrbitConfig.geoDeltaV) : null;
	}

	public double orbitDeltaV() {
		return level != null && level.isClientSide ? syncedDeltaV
				: satelliteMode() ? design().deltaV() : 0.0;
	}

	public double leoDeltaV() {
		return level != null && level.isClientSide ? syncedLeoDeltaV
				: OrbitConfig.leoDeltaV;
	}

	public double geoDeltaV() {
		return level != null && level.isClientSide ? syncedGeoDeltaV
				: OrbitConfig.geoDeltaV;
	}

	/** The server reads the first slot of the top section; clients get the
	 *  synced kind. */
	@Nullable
	public SatelliteKind satelliteKind() {
		if (level != null && level.isClientSide) return syncedSatelliteKind;
		if (!satelliteMode()) return null;
		BlockPos payload = rocket.base().above(rocket.height() - 1);
		return level.getBlockEntity(payload) instanceof RocketSectionEntity fairing
				? SatelliteItem.kindOf(fairing.contents().getStackInSlot(0)) : null;
	}

	public enum SatLaunchResult { OK, NOT_READY, NO_SATELLITE, NO_ORBIT, FULL }

	/** Starts the countdown for a satellite launch into the given orbit,
	 *  registered under the given link code. */
	public SatLaunchResult launchSatellite(@Nullable UUID operator, Orbit orbit,
										   String code) {
		if (!(level instanceof ServerLevel server)) return SatLaunchResult.NOT_READY;
		validate();
		if (state != State.READY || !satelliteMode() || !OrbitConfig.enabled) return SatLaunchResult.NOT_READY;
		SatelliteKind kind = satelliteKind();
		if (kind == null) return SatLaunchResult.NO_SATELLITE;
		if (orbit == null || !OrbitInsertion.reaches(design(), orbit.type(),
				OrbitConfig.leoDeltaV, OrbitConfig.geoDeltaV))
			return SatLaunchResult.NO_ORBIT;
		code = LinkCode.sanitize(code);
		if (!LinkCode.complete(code)) return SatLaunchResult.NOT_READY;
		// A full code refuses before the countdown starts.
		if (SatelliteTracker.get(server).count(code)
				>= OrbitConfig.maxSatellitesPerCode) return SatLaunchResult.FULL;
		this.operator = operator;
		pendingLaunch = rocket.launchId();
		pendingOrbit = orbit;
		pendingCode = code;
		pendingKind = kind;
		countdown = MissileConfig.launchCountdownTicks();
		state = State.COUNTDOWN;
		notifyUpdate();
		return SatLaunchResult.OK;
	}

	public Component satelliteStatus() {
		if (state == State.COUNTDOWN) return Component.translatable(
				"silo.create_nuclearindustry.satellite.countdown",
				(countdown + 19) / 20);
		OrbitType reach = orbitReach();
		return Component.translatable("silo.create_nuclearindustry.satellite."
				+ (reach == null ? "no_orbit" : reach.name().toLowerCase(Locale.ROOT)));
	}

	@Override public BlockPos shooterPos() { return worldPosition; }
	@Override public ShooterType shooterType() { return ShooterType.SILO; }
	@Override public UUID shooterOwner() { return operator; }
	@Override public boolean operational() {
		return interceptorMode() && state == State.READY && level != null
				&& ShipSpace.shipAt(level, worldPosition) == null;
	}
	@Override public int readyRounds() { return operational() ? 1 : 0; }
	@Override public int reactionTicks(V3 towards) { return DefenseConfig.siloLaunchDelayTicks; }
	@Override public V3 launchPoint() { return Flight.v3(Vec3.atBottomCenterOf(floor().above())); }
	@Override public InterceptorEnvelope envelope(BallisticModel.Params params) {
		MissileDesign design = rocket == null
				? new MissileDesign(List.of(), DefenseConfig.siloKillVehicleMass, 0.0)
				: design();
		return new InterceptorEnvelope(design, params.riseHeight(), 0.0, DefenseConfig.siloMaxRange,
				params.atmosphereTop(), 100_000.0, true, DefenseConfig.siloBasePk, 60.0, 4000);
	}
	@Override public double seekerFactor() {
		// Better guidance makes a better seeker.
		return switch (guidance()) {
			case STELLAR -> 1.0;
			case INERTIAL -> 0.95;
			case BASIC -> 0.8;
		};
	}
	@Override public FireResult order(ServerLevel server, UUID threat, EngagementSource source) {
		// A defense order is accepted only from an idle, ready interceptor site that is not on a
		// ship. The countdown starts at the configured reaction delay.
		if (!operational()) return FireResult.OFFLINE;
		pendingTarget = threat;
		countdown = DefenseConfig.siloLaunchDelayTicks;
		state = State.COUNTDOWN;
		setChanged();
		sendData();
		return FireResult.QUEUED;
	}

	/** Ends a defence order's countdown without a launch, as a table's CEASE does; the table
	 *  gives back the order's claim. */
	public void standDown() {
		if (!interceptorMode() || state != State.COUNTDOWN) return;
		state = State.READY;
		countdown = -1;
		pendingTarget = null;
		setChanged();
		sendData();
	}

	/** The design the site would fly, or null without a rocket. */
	public MissileDesign currentDesign() { return rocket == null ? null : design(); }

	/** Satellite status, the assembly failure reason, the state, or the
	 *  error line. */
	public Component status() {
		if (error.isEmpty() && satelliteMode()) return satelliteStatus();
		if (error.equals("assembly") && assemblyMessage != null)
			return Component.translatable("silo.create_nuclearindustry.error.assembly_reason",
					assemblyMessage);
		return error.isEmpty() ? Component.translatable("silo.create_nuclearindustry.state."
				+ state.name().toLowerCase(Locale.ROOT)) : MultiblockText.text(errorMessage());
	}

	/** The error line, formatted with its arguments or, failing those, its
	 *  position. */
	public String errorMessage() {
		if (error.isEmpty()) return "";
		if (errorArgs != null) return MultiblockText.message(
				"silo.create_nuclearindustry.error." + error + "_detail",
				Arrays.stream(errorArgs).boxed().toArray());
		return MultiblockText.message("silo.create_nuclearindustry.error."
				+ (error.equals("interior") ? "clearance" : error), errorPos.getX(),
				errorPos.getY(), errorPos.getZ());
	}

	public BlockPos errorPos() { return errorPos; }

	public boolean powered() {
		return !isOverStressed() && Math.abs(getSpeed()) >= MissileConfig.minimumRpm;
	}

	@Override
	public float calculateStressApplied() {
		this.lastStressApplied = (float) MissileConfig.stressImpact;
		return lastStressApplied;
	}

	public void configure(Player player, BlockPos target, boolean airburst) {
		// Interceptor and satellite rockets take no target. Their launches are driven by defense
		// orders or launchSatellite.
		if (interceptorMode() || satelliteMode()) return;
		if (!(level instanceof ServerLevel)) return;
		// Targets outside the world border or the build height are ignored without changing
		// anything.
		if (target == null || !level.getWorldBorder().isWithinBounds(target)
				|| target.getY() < level.getMinBuildHeight() || target.getY() >= level.getMaxBuildHeight()) return;
		this.target = target.immutable();
		this.airburst = airburst;
		this.operator = player.getUUID();
		// A new target cancels any running countdown and salvo delay.
		disarm();
		launchDelay = 0;
		dirty = true;
		setChanged();
		sendData();
	}

	public void arm(Player player) {
		if (interceptorMode() || satelliteMode()) return;
		if (!(level instanceof ServerLevel)) return;
		operator = player.getUUID();
		disarm();
		validate();
		// Only a missile that validated as READY becomes ARMED. Any failure leaves the state and
		// error from validation in place.
		if (state == State.READY && !satelliteMode()) state = State.ARMED;
		// Take the current signal as the baseline, so only a later rising
		// edge can launch.
		lastSignal = level.hasNeighborSignal(worldPosition);
		initializedSignal = true;
		setChanged();
		sendData();
		messenger.status(level, player, status());
	}

	public void setOperator(UUID operator) {
		this.operator = operator;
		setChanged();
	}

	public UUID operator() { return operator; }

	public void disarm() {
		// An interceptor site has no arming countdown of its own, so disarming it only steps ARMED
		// back to READY. A defense-ordered countdown is left running.
		if (interceptorMode()) {
			if (state == State.ARMED) state = State.READY;
			return;
		}
		// A queued satellite launch gives up its reserved launch identity.
		if (pendingOrbit != null) pendingLaunch = null;
		countdown = -1;
		launchDelay = 0;
		pendingOrbit = null;
		pendingKind = null;
		pendingCode = "";
		if (state == State.ARMED || state == State.COUNTDOWN) state = State.UNPREPARED;
		setChanged();
	}

	@Override
	public void initialize() {
		super.initialize();
		if (level != null && !level.isClientSide) {
			MultiblockRegistry.register(this);
			invalidatePorts();
		}
		dirty = true;
	}

	@Override
	public void invalidate() {
		if (level != null && !level.isClientSide) {
			MultiblockRegistry.unregister(this);
			invalidatePorts();
		}
		// A defence order is not saved, so a site broken or unloaded mid-countdown gives back its claim.
		if (level instanceof ServerLevel sl && pendingTarget != null) EngagementBoard.release(sl, pendingTarget, worldPosition);
		super.invalidate();
	}

	/** Whether pos is one of this site's fuel-port cells. */
	public boolean isPortPosition(BlockPos pos) {
		BlockPos floor = floor();
		return LaunchSiteGeometry.portOffset(pos.getX() - floor.getX(),
				pos.getY() - floor.getY(), pos.getZ() - floor.getZ(), MAX_ROCKET);
	}

	/** Tank sections of the rocket column, bottom up, stopping at the first
	 *  unloaded cell or non-section block. */
	public List<RocketSectionEntity> columnTanks() {
		List<RocketSectionEntity> out = new ArrayList<>();
		if (level == null) return out;
		BlockPos base = floor().above();
		for (int i = 0; i < MAX_ROCKET; i++) {
			BlockPos at = base.above(i);
			// The column ends at the first unloaded cell, so tanks above it are never reported.
			if (!level.isLoaded(at)) return out;
			if (!(level.getBlockEntity(at) instanceof RocketSectionEntity section)) return out;
			if (section.section() == RocketComposition.Section.TANK)
				out.add(section);
		}
		return out;
	}

	/** Propellant is refused while armed, counting down, or on a ship. */
	public boolean acceptsPropellant() {
		return !isRemoved() && state != State.ARMED && state != State.COUNTDOWN
				&& (level == null || ShipSpace.shipAt(level, worldPosition) == null);
	}

	/** Refreshes the capabilities of the fuel ports around the floor. */
	private void invalidatePorts() {
		if (level == null) return;
		invalidatePorts(floor());
	}

	private void invalidatePorts(BlockPos floor) {
		if (level == null) return;
		// The scan covers one layer below the floor up to one above the tallest rocket, within 2
		// blocks sideways. LaunchSiteGeometry decides which of those cells are ports.
		for (int y = -1; y <= MAX_ROCKET + 1; y++)
			for (int x = -2; x <= 2; x++)
				for (int z = -2; z <= 2; z++) {
					if (!LaunchSiteGeometry.portOffset(x, y, z, MAX_ROCKET)) continue;
					BlockPos position = floor.offset(x, y, z);
					if (level.isLoaded(position) && level.getBlockState(position)
							.is(SiloRegistry.FUEL_PORT.get())) level.invalidateCapabilities(position);
				}
	}

	@Override
	public BoundingBox interestBounds() {
		BlockPos p = worldPosition;
		return new BoundingBox(
				p.getX() - 4, p.getY() - 1, p.getZ() - 4,
				p.getX() + 4, level == null ? p.getY() + 18 : level.getMaxBuildHeight() - 1, p.getZ() + 4);
	}

	@Override
	public boolean shouldReactToBlockChange(BlockChange change) {
		BlockPos pos = change.pos();
		BlockPos f = floor();
		// The controller's own block change is ignored.
		if (pos.equals(worldPosition)) return false;
		// Any change in the 5x5 column over the floor matters, at every height. Around the
		// controller, only its own layer and the one below within 3 blocks count.
		if (Math.abs(pos.getX() - f.getX()) <= 2 && Math.abs(pos.getZ() - f.getZ()) <= 2)
			return true;
		return pos.getY() >= worldPosition.getY() - 1 && pos.getY() <= worldPosition.getY()
				&& Math.abs(pos.getX() - worldPosition.getX()) <= 3
				&& Math.abs(pos.getZ() - worldPosition.getZ()) <= 3;
	}

	@Override
	public void requestStructureRevalidation(Player player) {
		dirty = true;
	}

	/** The detonation point: the target block's centre, lifted for an
	 *  airburst whose warhead is nuclear. */
	private Vec3 designatedAim() {
		Vec3 aim = Vec3.atCenterOf(target);
		if (airburst && rocket != null && rocket.warhead().nuclear())
			aim = aim.add(0, TargetDesignatorItem.airburstHeight(rocket.warhead().destructionRadius()), 0);
		return aim;
	}

	/** The designated point moved by the rocket's miss. The miss is halved
	 *  until the shifted point is reachable; if none is, the designated point
	 *  is used. */
	private Vec3 aim() {
		Vec3 aim = designatedAim();
		if (rocket == null) return aim;
		// The miss comes from the rocket's fixed seed, so the same rocket and CEP always give the
		// same landing point.
		V3 miss = AccuracyModel.miss(cep(), rocket.missSeed());
		Vec3 start = Vec3.atBottomCenterOf(rocket.base());
		// The miss is halved up to six times. For example, a miss of 64 blocks is tried at 64, 32,
		// 16, 8, 4 and 2; if none of those reaches, the designated aim is used.
		for (int i = 0; i < 6; i++) {
			Vec3 shifted = aim.add(miss.x(), 0, miss.z());
			if (reaches(start, shifted)) return shifted;
			miss = miss.scale(0.5);
		}
		return aim;
	}

	private boolean reaches(Vec3 start, Vec3 aim) {
		return MissileFlight.predict(design(), Flight.v3(start), Flight.v3(aim), Flight.v3(Vec3.ZERO),
				MissileConfig.flightParams()).onTarget();
	}

	/** Whether the rocket can reach the target block's centre, ignoring the
	 *  miss. */
	public boolean canReach(BlockPos target) {
		return rocket != null && reaches(Vec3.atBottomCenterOf(rocket.base()), Vec3.atCenterOf(target));
	}

	/** Circular error probable at the target, scaled by the GPS factor of the
	 *  site's network. */
	public double cep() {
		if (level != null && level.isClientSide) return syncedCep;
		if (rocket == null || target == null) return 0;
		Vec3 start = Vec3.atBottomCenterOf(floor().above());
		Vec3 aim = designatedAim();
		double distance = Math.hypot(aim.x - start.x, aim.z - start.z);
		double cep = rocket.guidance().cep(distance) * MissileConfig.cepScale;
		// Satellite launchers and interceptors do not use GPS.
		if (level instanceof ServerLevel server) {
			cep *= (satelliteMode() || interceptorMode()) ? 1 : SatelliteServices.gpsFactor(server,
					network(), start.x, start.z, aim.x, aim.z);
		}
		return cep;
	}

	/** Whether GPS improves accuracy on the way to the target. */
	public boolean gpsGuided() {
		if (level != null && level.isClientSide) return syncedGps;
		if (!(level instanceof ServerLevel server) || rocket == null || target == null
				|| interceptorMode() || satelliteMode()) return false;
		Vec3 start = Vec3.atBottomCenterOf(floor().above());
		// The factor is below 1 only when the network improves accuracy on this path.
		return SatelliteServices.gpsFactor(server, network(), start.x, start.z,
				target.getX() + 0.5, target.getZ() + 0.5) < 1;
	}

	public Component guidanceLine() {
		return Component.translatable("silo.create_nuclearindustry.guidance",
				Component.translatable("silo.create_nuclearindustry.guidance."
						+ guidance().name().toLowerCase(Locale.ROOT)),
				Math.round(cep()));
	}

	public GuidanceTier guidance() {
		return level != null && level.isClientSide ? syncedGuidance
				: rocket == null ? GuidanceTier.BASIC : rocket.guidance();
	}

	/** Server launch limits: dimension, range, spawn protection, permission
	 *  and cooldown. */
	public LaunchRules.Refusal checkLimits(ServerLevel server) {
		if (target == null) return LaunchRules.Refusal.NONE;
		if (!LaunchRules.dimensionAllowed(server.dimension().location().toString(),
				MissileConfig.allowedDimensions)) return LaunchRules.Refusal.DIMENSION;
		Vec3 start = Vec3.atBottomCenterOf(floor().above());
		Vec3 aim = designatedAim();
		Vec3 landing = aim();
		if (LaunchRules.outOfRange(start.x, start.z, aim.x, aim.z, MissileConfig.maxRange))
			return LaunchRules.Refusal.OUT_OF_RANGE;
		BlockPos spawn = server.getSharedSpawnPos();
		// Both the designated aim and the displaced landing point must stay outside the spawn
		// radius, because the miss could otherwise carry a shot into protected ground.
		if (server.dimension() == Level.OVERWORLD && (LaunchRules.nearSpawn(aim.x, aim.z,
				spawn.getX() + 0.5, spawn.getZ() + 0.5, MissileConfig.protectedSpawnRadius)
				|| LaunchRules.nearSpawn(landing.x, landing.z,
				spawn.getX() + 0.5, spawn.getZ() + 0.5, MissileConfig.protectedSpawnRadius)))
			return LaunchRules.Refusal.SPAWN_PROTECTED;
		ServerPlayer online = operator == null ? null :
				server.getServer().getPlayerList().getPlayer(operator);
		// An offline or missing operator is checked through a bare profile.
		GameProfile profile = online == null
				? new GameProfile(operator == null ? new UUID(0, 0) : operator, "")
				: online.getGameProfile();
		if (server.getServer().getProfilePermissions(profile) < MissileConfig.launchPermissionLevel)
			return LaunchRules.Refusal.NO_PERMISSION;
		// The cooldown is only checked for a known operator. A null operator skips it.
		if (operator != null && LaunchCooldowns.get(server.getServer()).ticksLeft(server.getServer(), operator) > 0)
			return LaunchRules.Refusal.COOLDOWN;
		return LaunchRules.Refusal.NONE;
	}

	private void fail(String key, BlockPos position, State state) {
		error = key;
		errorPos = position;
		errorArgs = null;
		this.state = state;
		countdown = -1;
		// The salvo delay lengthened only the countdown a failure ends.
		launchDelay = 0;
		// A failure ends an ordered interception too.
		pendingTarget = null;
		// A failure also drops any queued satellite launch.
		if (pendingOrbit != null) {
			pendingOrbit = null;
			pendingKind = null;
			pendingCode = "";
			pendingLaunch = null;
			setChanged();
		}
	}

	/** Failure with format arguments, for the rows that explain how far or
	 *  how much rather than where. */
	private void failWith(String key, State state, int... args) {
		fail(key, worldPosition, state);
		errorArgs = args;
	}

	/** Reports an overstressed network or too little speed. */
	private void failSpeed() {
		if (isOverStressed()) {
			// The figure shown is stress times speed, using at least the minimum RPM. For example,
			// a stress impact of 4 at 64 RPM shows 256. The shaft's own speed is read, as an
			// overstressed network reads 0.
			failWith("overstressed", State.UNPREPARED, Math.round(calculateStressApplied()
					* Math.max((float) MissileConfig.minimumRpm, Math.abs(getTheoreticalSpeed()))));
		} else {
			failWith("speed", State.UNPREPARED,
					(int) Math.ceil(MissileConfig.minimumRpm), Math.round(Math.abs(getSpeed())));
		}
	}

	/** Moves the base: unforms the old floor blocks, forms the new ones, and
	 *  refreshes the fuel ports around both. */
	private void setBase(@Nullable BlockPos next) {
		if (Objects.equals(base, next)) return;
		// The old floor is taken before the base changes. When base was null this is the legacy
		// floor beside the controller, so ports around both positions are refreshed.
		BlockPos old = floor();
		if (base != null) formBase(base, false);
		base = next;
		if (base != null) formBase(base, true);
		invalidatePorts(old);
		invalidatePorts(floor());
		setChanged();
		sendData();
	}

	/** Sets the formed part on each launch-base block of the 3x3 around
	 *  centre. */
	private void formBase(BlockPos centre, boolean formed) {
		if (level == null || level.isClientSide) return;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				BlockPos at = centre.offset(dx, 0, dz);
				if (!level.isLoaded(at)) continue;
				BlockState state = level.getBlockState(at);
				if (!state.hasProperty(LaunchBaseBlock.PART)) continue;
				LaunchBaseBlock.Part want = formed
						? LaunchBaseBlock.Part.of(LaunchSiteGeometry.part(dx, dz))
						: LaunchBaseBlock.Part.NONE;
				if (state.getValue(LaunchBaseBlock.PART) != want)
					level.setBlock(at, state.setValue(LaunchBaseBlock.PART, want), 2);
			}
		}
	}

	@Override
	protected AABB createRenderBoundingBox() {
		return new AABB(worldPosition)
				.minmax(new AABB(floor()).inflate(1, 0, 1)
						.expandTowards(0, 1, 0));
	}

	@Override
	public void destroy() {
		if (base != null) formBase(base, false);
		super.destroy();
	}

	/** One 3x3 base check: the number of launch-base blocks and the first
	 *  missing and unloaded cells. */
	private record BaseCheck(int blocks, @Nullable BlockPos missing, @Nullable BlockPos unloaded) {
		/**
		 * A base is valid only when all 9 cells are loaded launch-base blocks. Unloaded cells
		 * never count.
		 */
		boolean valid() { return blocks == 9; }
	}

	private BaseCheck checkBase(BlockPos centre) {
		int blocks = 0;
		BlockPos missing = null;
		BlockPos unloaded = null;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				BlockPos at = centre.offset(dx, 0, dz);
				if (!level.isLoaded(at)) {
					if (unloaded == null) unloaded = at;
				} else if (level.getBlockState(at).is(SiloRegistry.LAUNCH_BASES)) {
					blocks++;
				} else if (missing == null) {
					missing = at;
				}
			}
		}
		return new BaseCheck(blocks, missing, unloaded);
	}

	/** Finds a complete base among the candidate positions beside the
	 *  controller. On failure clears the rocket and reports the first unloaded
	 *  cell or the missing cell of the most complete candidate. */
	private boolean findBase() {
		Direction front = getBlockState().getValue(SiloControllerBlock.FACING);
		List<BlockPos> candidates = new ArrayList<>();
		for (int[] offset : LaunchSiteGeometry.candidates(front.getStepX(), front.getStepZ()))
			candidates.add(worldPosition.offset(offset[0], 0, offset[1]));
		// Keep the current base while it is still complete.
		if (base != null && candidates.contains(base) && checkBase(base).valid()) {
			formBase(base, true);
			return true;
		}
		BlockPos firstValid = null;
		BlockPos mostMissing = null;
		BlockPos unloaded = null;
		int mostBlocks = -1;
		for (BlockPos candidate : candidates) {
			BaseCheck check = checkBase(candidate);
			if (check.valid()) {
				if (firstValid == null) firstValid = candidate;
				// Prefer a complete base with a rocket section standing on it.
				if (level.isLoaded(candidate.above()) && level.getBlockEntity(candidate.above())
						instanceof RocketSectionEntity) {
					setBase(candidate);
					return true;
				}
			}
			// Ties keep the earlier candidate, so the reported missing cell comes from the first
			// most-complete base.
			if (check.blocks() > mostBlocks) {
				mostBlocks = check.blocks();
				mostMissing = check.missing();
			}
			if (unloaded == null) unloaded = check.unloaded();
		}
		if (firstValid != null) {
			setBase(firstValid);
			return true;
		}
		setBase(null);
		rocket = null;
		scan = null;
		rocketHeight = 0;
		setShaftHeight(0);
		// An unloaded cell outranks a missing block, because it may hide a block that is really
		// there.
		fail(unloaded != null ? "unloaded" : "base", unloaded != null ? unloaded : mostMissing,
				State.INCOMPLETE);
		return false;
	}

	private void setShaftHeight(int height) {
		if (shaftHeight == height) return;
		shaftHeight = height;
		setChanged();
		sendData();
	}

	/** Revalidates the base, the rocket, its assembly and the shaft, then the
	 *  launch readiness for the rocket's mode. */
	public void validate() {
		dirty = false;
		if (!(level instanceof ServerLevel server)) return;
		// A controller on a ship cannot host a site.
		if (ShipSpace.shipAt(level, worldPosition) != null) {
			fail("static", worldPosition, State.INCOMPLETE);
			return;
		}
		if (!findBase()) return;
		RocketValidator.Result result = RocketValidator.validate(level, floor().above());
		if (!result.valid()) {
			rocket = null;
			rocketHeight = 0;
			fail(result.error(), result.position(),
					result.error().equals("fuel") || result.error().equals("mixed_propellant") ? State.UNPREPARED : State.INCOMPLETE);
			return;
		}
		AssembledRocket validated = result.rocket();
		setShaftHeight(SiloValidator.shaft(level, floor(), worldPosition, validated.height()));
		// A rocket whose launch identity already flew is leftover: consume it.
		if (FlightTracker.get(server).hasLaunched(validated.launchId())) {
			consume(validated);
			rocket = null;
			pendingLaunch = null;
			state = State.LAUNCHED;
			error = "";
			setChanged();
			return;
		}

		// A base or unloaded shaft error outranks an assembly scan failure.
		RocketScan fresh = RocketScan.scan(level, floor(), validated);
		SiloValidator.Result shaft = SiloValidator.validate(level, floor(), worldPosition,
				validated.height(), fresh.valid() ? fresh.captured() : Set.of());
		// A base or unloaded-shaft error means the scan cannot be trusted, so the shaft error is
		// reported in place of the assembly scan failure.
		boolean shaftErrorFirst = !shaft.valid() && (shaft.error().equals("base")
				|| shaft.error().equals("unloaded"));
		if (!shaftErrorFirst && !fresh.valid()) {
			rocket = null;
			scan = null;
			assemblyMessage = fresh.message();
			fail(fresh.error(), fresh.errorPos(), State.INCOMPLETE);
			return;
		}
		if (!shaft.valid()) {
			fail(shaft.error(), shaft.position(), State.INCOMPLETE);
			return;
		}

		boolean sameMass = scan != null && Arrays.equals(scan.extraMass(), fresh.extraMass());
		scan = fresh;
		boolean identicalWalk = validated.equals(rocket);
		rocket = validated;
		// The maximum range only changes with the rocket, the blocks attached to it or the flight config.
		BallisticModel.Params flight = MissileConfig.flightParams();
		if (!identicalWalk || !sameMass || reach <= 0 || !flight.equals(reachFlight)) {
			reach = MissileFlight.maxRange(design(), flight);
			reachFlight = flight;
		}
		rocketHeight = validated.height();

		if (validated.composition().interceptor()) {
			if (!LaunchRules.dimensionAllowed(server.dimension().location().toString(),
					MissileConfig.allowedDimensions)) { fail("dimension", worldPosition, State.UNPREPARED); return; }
			if (!powered()) { failSpeed(); return; }
			error = "";
			// A running countdown survives unless the rocket changed outside
			// a reserved satellite launch.
			if (state != State.COUNTDOWN || !identicalWalk && (pendingOrbit == null
					|| !validated.launchId().equals(pendingLaunch))) {
				countdown = -1;
				state = State.READY;
				pendingTarget = null;
			}
			return;
		}

		if (validated.composition().satellite()) {
			if (!LaunchRules.dimensionAllowed(server.dimension().location().toString(),
					MissileConfig.allowedDimensions)) {
				fail("dimension", worldPosition, State.UNPREPARED);
				return;
			}
			if (!powered()) { failSpeed(); return; }
			error = "";
			if (state != State.COUNTDOWN || !identicalWalk && (pendingOrbit == null
					|| !validated.launchId().equals(pendingLaunch))) {
				countdown = -1;
				state = State.READY;
			}
			return;
		}

		if (target == null) { fail("target", worldPosition, State.UNPREPARED); return; }

		if (!powered()) { failSpeed(); return; }

		LaunchRules.Refusal limit = checkLimits(server);
		if (limit != LaunchRules.Refusal.NONE) {
			fail(limit.name().toLowerCase(Locale.ROOT), worldPosition, State.UNPREPARED);
			return;
		}

		var prediction = MissileFlight.predict(design(), Flight.v3(Vec3.atBottomCenterOf(rocket.base())),
				Flight.v3(designatedAim()), Flight.v3(Vec3.ZERO), MissileConfig.flightParams());
		flightTicks = prediction.ticks();
		if (!prediction.onTarget()) {
			// A rocket with no reach at all gets its own message.
			Vec3 start = Vec3.atBottomCenterOf(rocket.base());
			Vec3 at = designatedAim();
			// A reach below 1 block uses the range_none message. Otherwise the message gives the
			// rounded horizontal distance and the whole-block reach.
			if (reach < 1) failWith("range_none", State.UNPREPARED);
			else failWith("range", State.UNPREPARED, (int) Math.round(Math.hypot(
					at.x - start.x, at.z - start.z)), (int) Math.floor(reach));
			return;
		}
		// An unchanged rocket keeps its arming and countdown.
		error = "";
		// When the rocket differs from the last walk, any arming or countdown is dropped, because
		// the shot was configured against the old rocket.
		if (!identicalWalk || state != State.ARMED && state != State.COUNTDOWN) {
			countdown = -1;
			state = State.READY;
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (!(level instanceof ServerLevel server)) return;
		UUID ordered = pendingTarget;

		boolean signal = level.hasNeighborSignal(worldPosition);
		// A rising edge needs a tick that already recorded the signal. After a load or arm,
		// initializedSignal is false or the baseline is set, so a lever that was already on never
		// counts as an edge.
		boolean rising = initializedSignal && signal && !lastSignal;
		initializedSignal = true;
		lastSignal = signal;
		State before = state;
		// Losing power aborts an armed or counting site.
		if (!powered() && (state == State.ARMED || state == State.COUNTDOWN)) {
			failSpeed();
			dirty = true;
		}
		// Validation runs on the tick after a change, and also once a second (every 20 game ticks)
		// to catch changes that raised no block event.
		if (dirty || level.getGameTime() % 20 == 0) validate();

		if (satelliteMode()) {
			// The satellite countdown is saved, so mark it changed each tick.
			if (state == State.COUNTDOWN) setChanged();
			// Once the countdown reaches zero the rocket is revalidated, and the satellite only
			// flies if the state is still COUNTDOWN afterwards. That way a structure or payload
			// change made during the countdown aborts the launch instead of firing a stale rocket.
			if (state == State.COUNTDOWN && --countdown <= 0) {
				validate();
				if (state == State.COUNTDOWN) launchSatelliteNow(server);
			}
		} else if (interceptorMode()) {
			if (state == State.COUNTDOWN && --countdown <= 0) {
				// Revalidate before committing.
				validate();
				if (state == State.COUNTDOWN) launchInterceptor(server);
			}
		} else if (state == State.ARMED && rising) {
			// A salvo delay lengthens only this countdown. Interceptor orders and satellite
			// launches set their own countdowns without it.
			countdown = MissileConfig.launchCountdownTicks() + launchDelay;
			state = State.COUNTDOWN;
			setChanged();
		} else if (state == State.COUNTDOWN && --countdown <= 0) {
			validate();
			if (state == State.COUNTDOWN) launch(server);
		}
		// An ordered interception that ended without a launch (a failure, a changed rocket, or a
		// threat gone or out of reach) gives back its claim on the board; a launch gave it back.
		if (ordered != null && pendingTarget == null && state != State.LAUNCHED)
			EngagementBoard.release(server, ordered, worldPosition);

		if (before != state) {
			invalidatePorts();
		}
		if (before != state || level.getGameTime() % 20 == 0) sendData();
	}

	/** Starts the missile flight unless its launch identity already flew,
	 *  then removes the rocket from the pad. */
	private void launch(ServerLevel server) {
		AssembledRocket fired = rocket;
		// The identity is reserved and saved before the flight starts. The hasLaunched check then
		// keeps a rocket that already flew from spawning a second flight, while it is still
		// consumed from the pad.
		pendingLaunch = fired.launchId();
		setChanged();
		if (!FlightTracker.get(server).hasLaunched(pendingLaunch)) {
			Vec3 origin = Vec3.atBottomCenterOf(fired.base());
			Vec3 aim = aim();
			MissileDesign design = design();
			// The cargo is captured before consume(), because assembleCargo removes the
			// contraption blocks from the world.
			Cargo cargo = assembleCargo(server, fired);
			FlightTracker.get(server).launchModular(server, pendingLaunch, design, origin, aim, target,
					fired.warhead(), operator, cargo.shape(), cargo.tag(),
					(float) RocketAttitude.heading(aim.x - origin.x, aim.z - origin.z));
			if (operator != null)
				LaunchCooldowns.get(server.getServer()).record(operator, LaunchCooldowns.now(server.getServer()));
			NuclearAdvancements.awardMachine(server, worldPosition,
					operator == null ? null : server.getServer().getPlayerList().getPlayer(operator),
					NuclearEvent.MISSILE_LAUNCHED);
		}
		consume(fired);
		pendingLaunch = null;
		rocket = null;
		rocketHeight = 0;
		countdown = -1;
		// The salvo delay lengthened only this countdown.
		launchDelay = 0;
		state = State.LAUNCHED;
		error = "";
		dirty = false;
		setChanged();
	}

	/** Rocket shape and captured contraption data carried by a flight. */
	private record Cargo(RocketShape shape, @Nullable CompoundTag tag) {
		@Nullable public CompoundTag tag() { return tag; }
	}

	private Cargo assembleCargo(ServerLevel server, AssembledRocket fired) {
		RocketScan scanned = RocketScan.scan(server, floor(), fired);
		RocketContraption contraption = scanned.valid() ? scanned.contraption() : null;
		var shape = scanned.valid() ? scanned.shape(fired)
				: RocketShape.column(fired.height(), fired.composition().stageStarts());
		emptySections(fired);
		CompoundTag tag = null;
		if (contraption != null) {
			contraption.sanitize();
			contraption.removeBlocksFromWorld(server, BlockPos.ZERO);
			tag = contraption.writeNBT(server.registryAccess(), false);
		}
		return new Cargo(shape, tag);
	}

	/** Captures the rocket shape and contraption data, leaving the pad untouched. */
	private Cargo captureCargo(ServerLevel server, AssembledRocket fired) {
		RocketScan scanned = RocketScan.scan(server, floor(), fired);
		RocketContraption contraption = scanned.valid() ? scanned.contraption() : null;
		var shape = scanned.valid() ? scanned.shape(fired)
				: RocketShape.column(fired.height(), fired.composition().stageStarts());
		CompoundTag tag = null;
		if (contraption != null) {
			contraption.sanitize();
			tag = contraption.writeNBT(server.registryAccess(), false);
		}
		return new Cargo(shape, tag);
	}

	private void launchInterceptor(ServerLevel server) {
		Flight flight = pendingTarget == null ? null : FlightTracker.get(server).get(pendingTarget);
		Satellite satellite = flight == null && pendingTarget != null
				? SatelliteTracker.get(server).get(pendingTarget) : null;
		// When the threat has gone, there is no rocket, or defense is disabled, the site returns
		// to READY without firing.
		if ((flight == null && satellite == null) || rocket == null || !DefenseConfig.enabled) {
			state = State.READY;
			countdown = -1;
			pendingTarget = null;
			return;
		}
		var solved = flight != null ? DefenseCommand.solve(server, flight, this, 0)
				: AsatCommand.solve(server, satellite, this, 0);
		if (solved.isEmpty()) {
			state = State.READY;
			countdown = -1;
			pendingTarget = null;
			return;
		}
		AssembledRocket fired = rocket;
		var design = InterceptorDesigns.killVehicle(design(), DefenseConfig.siloKillVehicleMass);
		var cargo = captureCargo(server, fired);
		var fire = flight != null
				? DefenseCommand.launch(server, this, flight, solved.get(), design,
				cargo.shape(), cargo.tag())
				: AsatCommand.launch(server, this, satellite, network(), solved.get(), design,
				cargo.shape(), cargo.tag());
		// A null result means the fire was declined. The rocket stays on the pad for a later
		// order.
		if (fire != null) {
			NuclearAdvancements.awardMachine(server, worldPosition,
					operator == null ? null : server.getServer().getPlayerList().getPlayer(operator),
					NuclearEvent.MISSILE_LAUNCHED);
			consume(fired);
			rocket = null;
			rocketHeight = 0;
			state = State.LAUNCHED;
			error = "";
		} else {
			// The launch was declined: stay ready for the next contact.
			state = State.READY;
		}
		countdown = -1;
		pendingTarget = null;
		setChanged();
	}

	/** Launches the queued satellite if the payload, orbit and code still
	 *  match the request; otherwise returns the site to ready. */
	private void launchSatelliteNow(ServerLevel server) {
		SatelliteKind kind = satelliteKind();
		// Everything confirmed at launchSatellite is checked again: the payload kind, orbit reach
		// and code capacity. Any mismatch drops the request and returns the site to READY without
		// firing.
		if (pendingOrbit == null || kind == null || kind != pendingKind || !OrbitConfig.enabled
				|| !OrbitInsertion.reaches(design(), pendingOrbit.type(),
				OrbitConfig.leoDeltaV, OrbitConfig.geoDeltaV)
				|| SatelliteTracker.get(server).count(pendingCode)
				>= OrbitConfig.maxSatellitesPerCode) {
			disarm();
			state = State.READY;
			notifyUpdate();
			return;
		}
		AssembledRocket fired = rocket;
		pendingLaunch = fired.launchId();
		setChanged();
		// As with missiles, a launch identity that already flew skips the flight but still clears
		// the pad and the queued request.
		if (!FlightTracker.get(server).hasLaunched(pendingLaunch)) {
			Vec3 origin = Vec3.atBottomCenterOf(fired.base());
			MissileDesign design = design();
			Satellite carried = new Satellite(UUID.randomUUID(),
					SatelliteTracker.get(server).designate(kind), pendingCode, kind,
					pendingOrbit, operator, server.getGameTime());
			float heading = (float) (pendingOrbit.type() == OrbitType.LEO
					? pendingOrbit.heading() : RocketAttitude.heading(
					pendingOrbit.anchorX() - origin.x, pendingOrbit.anchorZ() - origin.z));
			Cargo cargo = assembleCargo(server, fired);
			FlightTracker.get(server).launchSatellite(server, pendingLaunch, design,
					origin, heading, carried, operator, cargo.shape(), cargo.tag());
			NuclearAdvancements.awardMachine(server, worldPosition,
					operator == null ? null : server.getServer().getPlayerList().getPlayer(operator),
					NuclearEvent.MISSILE_LAUNCHED);
		}
		consume(fired);
		pendingLaunch = null;
		pendingOrbit = null;
		pendingKind = null;
		pendingCode = "";
		rocket = null;
		rocketHeight = 0;
		countdown = -1;
		state = State.LAUNCHED;
		error = "";
		dirty = false;
		notifyUpdate();
	}

	/** Removes a launched rocket from the pad: empties its sections, then
	 *  removes the scanned contraption or, failing that, each section whose
	 *  identity still matches the validated rocket. */
	private void consume(AssembledRocket fired) {
		// The scan runs before the sections are emptied, so the contraption found is the one that
		// flew.
		RocketScan live = RocketScan.scan(level, floor(), fired);
		emptySections(fired);
		if (live.valid() && live.contraption() != null) {
			live.contraption().removeBlocksFromWorld(level, BlockPos.ZERO);
			return;
		}
		for (int i = 0; i < fired.height(); i++) {
			BlockPos at = fired.base().above(i);
			// Only sections whose identity still matches are removed, so blocks swapped in since
			// validation survive.
			if (level.getBlockEntity(at) instanceof RocketSectionEntity section
					&& section.identity().equals(fired.identities().get(i)))
				level.removeBlock(at, false);
		}
	}

	private void emptySections(AssembledRocket fired) {
		for (int i = 0; i < fired.height(); i++) {
			BlockPos at = fired.base().above(i);
			if (level.getBlockEntity(at) instanceof RocketSectionEntity section
					&& section.identity().equals(fired.identities().get(i)))
				section.consume();
		}
	}

	public double reach() {
		return level != null && level.isClientSide ? syncedReach : rocket == null ? 0 : reach;
	}
	@Nullable public UUID pendingTarget() { return pendingTarget; }

	/** The scan from the currently valid shape; null while invalid or freshly
	 *  restored before the first validation. */
	public RocketScan lastScan() { return scan; }

	/** The rocket's design with the scan's adjustments applied. */
	private MissileDesign design() {
		// This depends on cep(), which calls designatedAim() and therefore needs a target. Without
		// one, cep() returns 0.
		MissileDesign base = rocket.design(cep());
		return scan != null ? scan.apply(base) : base;
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		if (target != null) tag.putLong("Target", target.asLong());
		if (base != null) tag.putLong("Base", base.asLong());
		tag.putInt("Shaft", shaftHeight);
		if (operator != null) tag.putUUID("Operator", operator);
		if (pendingLaunch != null) tag.putUUID("PendingLaunch", pendingLaunch);
		tag.putBoolean("Airburst", airburst);
		if (launchDelay > 0) tag.putInt("LaunchDelay", launchDelay);
		if (!network.isEmpty()) tag.putString("Network", network);
		// A queued satellite launch survives a reload.
		if (pendingOrbit != null && pendingKind != null) {
			tag.put("SatelliteOrbit", pendingOrbit.save());
			tag.putString("SatelliteCode", pendingCode);
			tag.putString("SatelliteKind", pendingKind.name());
			tag.putInt("SatelliteCountdown", countdown);
		}
		// Derived and display values are sent only to clients. On disk they are always recomputed.
		if (clientPacket) {
			tag.putBoolean("SatelliteMode", satelliteMode());
			tag.putBoolean("InterceptorMode", interceptorMode());
			if (pendingTarget != null) tag.putUUID("PendingTarget", pendingTarget);
			tag.putBoolean("GpsGuided", gpsGuided());
			if (orbitReach() != null) tag.putString("OrbitReach", orbitReach().name());
			if (satelliteMode()) {
				tag.putDouble("OrbitDeltaV", orbitDeltaV());
				tag.putDouble("LeoDeltaV", leoDeltaV());
				tag.putDouble("GeoDeltaV", geoDeltaV());
			}
			if (satelliteKind() != null) tag.putString("FairingKind", satelliteKind().name());
			tag.putString("State", state.name());
			tag.putString("Error", error);
			tag.putLong("ErrorPos", errorPos.asLong());
			if (errorArgs != null) tag.putIntArray("ErrorArgs", errorArgs);
			tag.putInt("Countdown", countdown);
			tag.putDouble("FlightTicks", flightTicks);
			tag.putInt("RocketHeight", rocketHeight);
			tag.putInt("Guidance", guidance().ordinal());
			tag.putDouble("Cep", cep());
			tag.putDouble("Reach", reach());
			if (error.equals("assembly") && assemblyMessage != null)
				tag.putString("AssemblyText", Component.Serializer.toJson(assemblyMessage, registries));
		}
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		target = tag.contains("Target") ? BlockPos.of(tag.getLong("Target")) : null;
		BlockPos previousBase = base;
		base = tag.contains("Base") ? BlockPos.of(tag.getLong("Base")) : null;
		// The render box covers the base's clamps, so it is refreshed when a synced base moves.
		if (clientPacket && !Objects.equals(base, previousBase)) invalidateRenderBoundingBox();
		shaftHeight = tag.getInt("Shaft");
		operator = tag.hasUUID("Operator") ? tag.getUUID("Operator") : null;
		pendingLaunch = tag.hasUUID("PendingLaunch") ? tag.getUUID("PendingLaunch") : null;
		airburst = tag.getBoolean("Airburst");
		launchDelay = tag.getInt("LaunchDelay");
		network = LinkCode.sanitize(tag.getString("Network"));
		pendingOrbit = tag.contains("SatelliteOrbit") ? Orbit.load(tag.getCompound("SatelliteOrbit")) : null;
		pendingCode = LinkCode.sanitize(tag.getString("SatelliteCode"));
		pendingKind = pendingOrbit == null ? null
				: SatelliteKind.byName(tag.getString("SatelliteKind").toLowerCase(Locale.ROOT));
		if (clientPacket) {
			syncedSatellite = tag.getBoolean("SatelliteMode");
			syncedInterceptor = tag.getBoolean("InterceptorMode");
			pendingTarget = tag.hasUUID("PendingTarget") ? tag.getUUID("PendingTarget") : null;
			syncedGps = tag.getBoolean("GpsGuided");
			syncedOrbitReach = tag.contains("OrbitReach")
					? OrbitType.byName(tag.getString("OrbitReach")
					.toLowerCase(Locale.ROOT)) : null;
			syncedDeltaV = tag.getDouble("OrbitDeltaV");
			syncedLeoDeltaV = tag.getDouble("LeoDeltaV");
			syncedGeoDeltaV = tag.getDouble("GeoDeltaV");
			syncedSatelliteKind = tag.contains("FairingKind")
					? SatelliteKind.byName(tag.getString("FairingKind")
					.toLowerCase(Locale.ROOT)) : null;
			// An unknown state name falls back to INCOMPLETE instead of failing the whole packet.
			try {
				state = State.valueOf(tag.getString("State"));
			} catch (IllegalArgumentException ignored) {
				state = State.INCOMPLETE;
			}
			error = tag.getString("Error");
			errorPos = BlockPos.of(tag.getLong("ErrorPos"));
			errorArgs = tag.contains("ErrorArgs") ? tag.getIntArray("ErrorArgs") : null;
			countdown = tag.getInt("Countdown");
			flightTicks = tag.getDouble("FlightTicks");
			rocketHeight = tag.getInt("RocketHeight");
			syncedGuidance = GuidanceTier.byOrdinal(tag.getInt("Guidance"));
			syncedCep = tag.getDouble("Cep");
			syncedReach = tag.getDouble("Reach");
			assemblyMessage = tag.contains("AssemblyText")
					? Component.Serializer.fromJson(tag.getString("AssemblyText"), registries)
					: null;
		} else {
			// A saved satellite countdown resumes; anything else must be
			// armed again.
			state = pendingOrbit == null ? State.UNPREPARED : State.COUNTDOWN;
			countdown = pendingOrbit == null ? -1
					: Math.max(0, tag.getInt("SatelliteCountdown"));
			// A signal already present at load is not a rising edge.
			initializedSignal = false;
			// The rocket is found again by the next validation.
			rocket = null;
			dirty = true;
		}
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		super.addToGoggleTooltip(tooltip, isPlayerSneaking);
		tooltip.add(Component.literal("    ")
				.append(Component.translatable("block.create_nuclearindustry.silo_controller"))
				.withStyle(ChatFormatting.GOLD));
		ChatFormatting colour = !error.isEmpty()
				? state == State.INCOMPLETE ? ChatFormatting.RED
				: ChatFormatting.YELLOW
				: state == State.LAUNCHED ? ChatFormatting.GRAY : ChatFormatting.GREEN;
		tooltip.add(Component.literal("     ").append(status()).withStyle(colour));
		if (satelliteMode()) {
			tooltip.add(Component.literal("     ")
					.append(Component.translatable("silo.create_nuclearindustry.satellite.controlled"))
					.withStyle(ChatFormatting.GRAY));
		}
		if (gpsGuided()) {
			tooltip.add(Component.literal("     ")
					.append(Component.translatable("silo.create_nuclearindustry.satellite.gps"))
					.withStyle(ChatFormatting.AQUA));
		}
		if (interceptorMode()) {
			tooltip.add(Component.literal("     ").append(pendingTarget == null
					? Component.translatable("silo.create_nuclearindustry.goggles.interceptor_standby")
					: Component.translatable("silo.create_nuclearindustry.goggles.engaging",
					RadarModel.designation(pendingTarget))).withStyle(ChatFormatting.AQUA));
		} else if (!satelliteMode() && state == State.COUNTDOWN) {
			tooltip.add(Component.literal("     ").append(Component.translatable(
					"silo.create_nuclearindustry.goggles.countdown",
					(countdown + 19) / 20)).withStyle(ChatFormatting.RED));
		}
		if (target != null) {
			tooltip.add(Component.literal("     ").append(Component.translatable(
					"silo.create_nuclearindustry.goggles.target",
					target.getX(), target.getY(), target.getZ()))
					.withStyle(ChatFormatting.GRAY));
		}
		tooltip.add(Component.literal("     ").append(Component.translatable(
				"silo.create_nuclearindustry.goggles.reach",
				Math.round(reach()))).withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("     ").append(Component.translatable(
				"silo.create_nuclearindustry.goggles.salvo_delay",
				(launchDelay + 19) / 20)).withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("     ").append(Component.translatable(
				"silo.create_nuclearindustry.goggles.site",
				Component.translatable(shaftHeight >= rocketHeight
						? "silo.create_nuclearindustry.goggles.silo"
						: "silo.create_nuclearindustry.goggles.open_platform")))
				.withStyle(ChatFormatting.GRAY));
		if (isPlayerSneaking) {
			tooltip.add(Component.literal("     ")
					.append(Component.translatable("silo.create_nuclearindustry.site.instructions"))
					.withStyle(ChatFormatting.GRAY));
		}
		if (rocketHeight > 0)
			tooltip.add(Component.literal("     ").append(guidanceLine())
					.withStyle(ChatFormatting.GRAY));
		return true;
	}
}
