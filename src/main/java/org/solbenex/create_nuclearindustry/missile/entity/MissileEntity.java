/*
 * One entity class that either mirrors a tracked flight or flies an old launch on its own. A
 * puppet carries its flight id, kind and visual sections in synced data. It is moved by follow on
 * the server, posed by placeOnClient on clients, and discards itself once the tracker no longer
 * knows the flight. A legacy missile keeps start, target, warhead and age. Each server tick it
 * steps to trajectoryAt(age), detonates on the first block crossed while falling or at its last
 * flight tick, and drags a forced chunk along.
 */
package org.solbenex.create_nuclearindustry.missile.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * The plain missile body, in two roles.
 *
 * <p>As a <b>puppet</b> it is the visible body of a {@link Flight} without cargo: the
 * {@link FlightTracker} moves it with {@link #follow} while a player is near, and clients pose it
 * from the flight they know ({@link #placeOnClient}). A puppet is never saved and goes away once
 * its flight is gone.</p>
 *
 * <p>As a <b>legacy missile</b> it is a missile from the retired launch pad, kept so that old
 * saves still fly: it follows the ballistic arc from its start to its target, keeps the chunk it
 * is in forced, and detonates its warhead where it comes down. It reports no threat, since only
 * radar-tracked flights do.</p>
 */
public class MissileEntity extends Entity {

    /**
     * An empty id marks a legacy missile; shownFlight and the tick branch on it.
     */
    private static final EntityDataAccessor<Optional<UUID>> FLIGHT = SynchedEntityData.defineId(
            MissileEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Boolean> INTERCEPTOR = SynchedEntityData.defineId(
            MissileEntity.class, EntityDataSerializers.BOOLEAN);
    /** The visual section block ids, joined by spaces (ids never hold one). */
    private static final EntityDataAccessor<String> SECTIONS = SynchedEntityData.defineId(
            MissileEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> FIRST_SECTION = SynchedEntityData.defineId(
            MissileEntity.class, EntityDataSerializers.INT);

    /** Missile bodies existing on this client. */
    private static final Set<MissileEntity> CLIENT = Collections.newSetFromMap(new WeakHashMap<>());

    /** How far from its arc a legacy missile may stand and still count as on its flight. */
    private static final double ON_PATH = 1.0;

    /**
     * Both stay null until configure or a save sets them; tick discards a non-puppet while either
     * is null.
     */
    @Nullable
    private Vec3 start;
    @Nullable
    private Vec3 target;
    /**
     * A fresh entity starts INERT; launch and loading replace it.
     */
    private Warhead warhead = Warhead.INERT;
    /** Ticks flown by a legacy missile. */
    private int age;
    /** The chunk this legacy missile keeps forced, or null while it forces none. */
    @Nullable
    private ChunkPos forcedChunk;
    /** Loaded from a save that predates the forced-chunk keys: whose chunk it is is still unknown. */
    private boolean forcedChunkUnknown;

    public MissileEntity(EntityType<? extends MissileEntity> type, Level level) {
        super(type, level);
        // Client bodies register here and leave in onClientRemoval; the weak set also lets a body
        // that never gets that call be collected.
        if (level.isClientSide) CLIENT.add(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The defaults describe a legacy missile with no sections, which draws the missile item.
        builder.define(FLIGHT, Optional.empty());
        builder.define(INTERCEPTOR, false);
        builder.define(SECTIONS, "");
        builder.define(FIRST_SECTION, 0);
    }

    // ---- Puppet -------------------------------------------------------------

    /** Copy of the missile bodies existing on this client. */
    public static List<MissileEntity> clientPuppets() {
        // Returns a copy, so callers can iterate while bodies join or leave the set.
        return new ArrayList<>(CLIENT);
    }

    /** Takes the flight's position, direction and look; the flight is shown by this body from now on. */
    public void follow(Flight flight) {
        // These values reach clients through synced entity data; position and look are set
        // directly.
        entityData.set(FLIGHT, Optional.of(flight.id()));
        entityData.set(INTERCEPTOR, flight.kind() == Flight.Kind.INTERCEPTOR);
        entityData.set(SECTIONS, String.join(" ", flight.visualSections()));
        entityData.set(FIRST_SECTION, flight.firstVisualSection());
        Vec3 pos = flight.position();
        setPos(pos.x, pos.y, pos.z);
        face(flight.velocity());
    }

    /** The flight this body shows, or null for a legacy missile. */
    @Nullable
    public UUID shownFlight() {
        return entityData.get(FLIGHT).orElse(null);
    }

    /** Places the body on the client between the previous and current flight positions. */
    public void placeOnClient(Vec3 previous, Vec3 now, Vec3 velocity) {
        setPos(now.x, now.y, now.z);
        // Setting both old-position fields makes render interpolation go from previous to now, not
        // from the last tick position.
        xo = xOld = previous.x;
        yo = yOld = previous.y;
        zo = zOld = previous.z;
        face(velocity);
        // Matching the old rotations to the new look keeps the turn from being interpolated across
        // the frame.
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public boolean isInterceptor() {
        return entityData.get(INTERCEPTOR);
    }

    /** Block ids of the sections to draw, base first; empty draws the missile item. */
    public List<String> visualSections() {
        String joined = entityData.get(SECTIONS);
        // Guarded because splitting an empty string yields one empty id, not an empty list.
        return joined.isEmpty() ? List.of() : Arrays.asList(joined.split(" "));
    }

    public int firstVisualSection() {
        return entityData.get(FIRST_SECTION);
    }

    /** Points the nose along {@code velocity}; a standing missile keeps its look. */
    private void face(Vec3 velocity) {
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        // A zero vector would give atan2(0, 0); returning early keeps the previous look.
        if (horizontal < 1.0e-9 && Math.abs(velocity.y) < 1.0e-9) return;
        // Velocity (0, 0, 1) gives yaw 0 and (1, 0, 0) gives atan2(-1, 0) = -90°. Straight up, the
        // horizontal part is 0 and pitch is -atan2(1, 0) = -90°, nose up.
        setYRot((float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z)));
        // Positive pitch is nose down, as for any entity.
        setXRot((float) -Math.toDegrees(Math.atan2(velocity.y, horizontal)));
    }

    // ---- Legacy missile -----------------------------------------------------

    /** Readies a legacy fission missile from {@code start} to {@code target}. */
    public void configure(Vec3 start, Vec3 target, float power, int hRadius, float intensity) {
        launch(start, target, Warhead.fission(power, hRadius, intensity, 0));
    }

    /** Readies a legacy dirty missile from {@code start} to {@code target}. */
    public void configureDirty(Vec3 start, Vec3 target, float salting) {
        launch(start, target, Warhead.dirty(salting));
    }

    private void launch(Vec3 start, Vec3 target, Warhead warhead) {
        this.start = start;
        this.target = target;
        this.warhead = warhead;
        // Launching resets the flight clock and the chunk bookkeeping; clearing forcedChunkUnknown
        // means a fresh launch never adopts a chunk.
        this.age = 0;
        this.forcedChunk = null;
        this.forcedChunkUnknown = false;
        setPos(start.x, start.y, start.z);
        // The body starts pointed along the launch velocity the ballistic model requires.
        face(velocity(start, target));
    }

    /** Ticks a legacy missile takes from {@code start} to {@code target}. */
    public static int legacyFlightTicks(Vec3 start, Vec3 target) {
        // Only horizontal distance enters, and the time is rounded up: a flight time of 40.2 ticks
        // becomes 41.
        double dh = Math.hypot(target.x - start.x, target.z - start.z);
        return Mth.ceil(BallisticModel.timeOfFlight(dh, MissileConfig.flightParams()));
    }

    private static Vec3 velocity(Vec3 start, Vec3 target) {
        return Flight.vec(BallisticModel.requiredVelocity(Flight.v3(start), Flight.v3(target), MissileConfig.flightParams()));
    }

    /** Where the legacy flight puts the missile {@code age} ticks after launch; its position while unconfigured. */
    public Vec3 trajectoryAt(int age) {
        if (start == null || target == null) return position();
        // Velocity is recomputed from start and target on every call, so the arc depends only on
        // them and age. A reloaded missile therefore resumes where its saved age puts it.
        V3 v = BallisticModel.requiredVelocity(Flight.v3(start), Flight.v3(target), MissileConfig.flightParams());
        return Flight.vec(BallisticModel.position(Flight.v3(start), v, age, MissileConfig.flightParams().gravity()));
    }

    /** The chunk this legacy missile keeps forced, or null. */
    @Nullable
    public ChunkPos getForcedChunk() {
        return forcedChunk;
    }

    /**
     * For a missile from a save that names no forced chunk either way: takes the chunk it stands in
     * as its own if that chunk is forced and the missile has flown and stands on its flight path,
     * which is where its own flight forced it. {@code true} if it took the chunk.
     */
    public boolean adoptLegacyForcedChunk(ServerLevel level) {
        // One try only: the flag is cleared before any check, so a missile that fails here never
        // adopts a chunk later.
        if (!forcedChunkUnknown) return false;
        forcedChunkUnknown = false;
        // Age must lie in (0, flight ticks]. A missile that has not flown, or is past its last
        // tick, is not where its flight forced a chunk.
        if (start == null || target == null || age <= 0 || age > legacyFlightTicks(start, target)) return false;
        // Standing more than ON_PATH, 1 block, from trajectoryAt(age) means it is not on its own
        // arc.
        if (position().distanceTo(trajectoryAt(age)) > ON_PATH) return false;
        ChunkPos here = new ChunkPos(BlockPos.containing(position()));
        // Only a chunk that is already forced is adopted, and releaseChunk will later unforce it.
        if (!level.getForcedChunks().contains(here.toLong())) return false;
        forcedChunk = here;
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only pose bodies; all flying and discarding happens on the server.
        if (!(level() instanceof ServerLevel level)) return;
        if (shownFlight() != null) {
            // A puppet goes away on its next server tick once its flight is over.
            FlightTracker tracker = FlightTracker.getIfPresent(level);
            // A missing tracker counts as a finished flight.
            if (tracker == null || tracker.get(shownFlight()) == null) discard();
            return;
        }
        // Neither a puppet nor a configured missile: there is nothing to fly.
        if (start == null || target == null) {
            discard();
            return;
        }
        // Runs before the first move, while the missile still stands where its save left it.
        if (forcedChunkUnknown) adoptLegacyForcedChunk(level);

        Vec3 from = position();
        // Age advances before the position is taken, so the first tick goes to trajectoryAt(1) and
        // the last to trajectoryAt(legacyFlightTicks).
        age++;
        Vec3 to = trajectoryAt(age);
        // Only a descending missile strikes the ground, so it never hits the pad it rose from.
        Vec3 hit = to.y < from.y ? ground(level, from, to) : null;
        // With 41 flight ticks and no block crossed, the missile detonates at trajectoryAt(41) on
        // its 41st tick; a hit before then detonates at the hit point instead.
        if (hit != null || age >= legacyFlightTicks(start, target)) {
            Vec3 at = hit != null ? hit : to;
            setPos(at.x, at.y, at.z);
            warhead.detonate(level, at);
            discard();
            return;
        }
        setPos(to.x, to.y, to.z);
        // The nose follows this tick's step, so it turns down as the arc falls.
        face(to.subtract(from));
        // Reached only after a move that did not end the flight.
        keepChunkForced(level);
    }

    @Nullable
    private static Vec3 ground(ServerLevel level, Vec3 from, Vec3 to) {
        // Uses collider shapes and ignores fluids, so water does not stop the missile; the first
        // block crossed between the two positions gives the hit point.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : null;
    }

    /** Moves the forced chunk along with the missile, so its flight goes on with nobody near. */
    private void keepChunkForced(ServerLevel level) {
        ChunkPos here = new ChunkPos(BlockPos.containing(position()));
        // Nothing to do while the missile is still in the chunk it holds.
        if (here.equals(forcedChunk)) return;
        // The old chunk is released before the new one is checked, so a missile never holds two.
        // If the new chunk is forced by others, forcedChunk stays null and every later tick there
        // repeats this check.
        releaseChunk(level);
        // A chunk someone else already forces is left to them, so it is never released from here.
        if (level.getForcedChunks().contains(here.toLong())) return;
        level.setChunkForced(here.x, here.z, true);
        forcedChunk = here;
    }

    private void releaseChunk(ServerLevel level) {
        // Only a chunk this missile forced itself is ever unforced.
        if (forcedChunk == null) return;
        level.setChunkForced(forcedChunk.x, forcedChunk.z, false);
        forcedChunk = null;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Unloading keeps the chunk, so the flight resumes after a reload; anything else ends it.
        if (reason.shouldDestroy() && level() instanceof ServerLevel level) releaseChunk(level);
        // Withdrawn on every removal, unloading included.
        ThreatRegistry.withdraw(level(), getUUID());
        super.remove(reason);
    }

    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        CLIENT.remove(this);
    }

    /** Drawn as far as it is tracked; a flight shown by its body draws no stand-in of its own. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is squared: 512 * 512 = 262144 allows drawing up to 512 blocks away.
        return distance < 512 * 512;
    }

    /** Puppets are never saved; their flight makes a new one when needed. */
    @Override
    public boolean shouldBeSaved() {
        // Legacy missiles are saved only when the base entity would be.
        return shownFlight() == null && super.shouldBeSaved();
    }

    // ---- Save ---------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Start and target are written only when set, so an unconfigured missile loads with them
        // null and is discarded on its first tick.
        if (start != null) tag.put("Start", newDoubleList(start.x, start.y, start.z));
        if (target != null) tag.put("Target", newDoubleList(target.x, target.y, target.z));
        tag.put("Warhead", warhead.save());
        tag.putInt("Age", age);
        // Three states are kept: a forced chunk, the NoForcedChunk marker for none, or neither
        // while still unknown. An unresolved old save thus stays unresolved across another save.
        if (forcedChunk != null) tag.putLong("ForcedChunk", forcedChunk.toLong());
        else if (!forcedChunkUnknown) tag.putBoolean("NoForcedChunk", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing or malformed list gives null, since vec needs exactly three doubles.
        start = tag.contains("Start", Tag.TAG_LIST) ? vec(tag.getList("Start", Tag.TAG_DOUBLE)) : null;
        target = tag.contains("Target", Tag.TAG_LIST) ? vec(tag.getList("Target", Tag.TAG_DOUBLE)) : null;
        warhead = Warhead.load(tag.getCompound("Warhead"));
        // A missing Age reads as 0, which adoptLegacyForcedChunk rejects.
        age = tag.getInt("Age");
        // Saves from before the chunk was recorded name neither key; such a missile may adopt
        // the chunk its flight forced (adoptLegacyForcedChunk).
        forcedChunk = tag.contains("ForcedChunk", Tag.TAG_LONG) ? new ChunkPos(tag.getLong("ForcedChunk")) : null;
        forcedChunkUnknown = forcedChunk == null && !tag.getBoolean("NoForcedChunk");
    }

    @Nullable
    private static Vec3 vec(ListTag list) {
        // A list of another element type is read as empty and fails this size test as well.
        return list.size() == 3 ? new Vec3(list.getDouble(0), list.getDouble(1), list.getDouble(2)) : null;
    }
}
