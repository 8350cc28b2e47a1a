/*
 * Models one launched missile, interceptor or satellite as fixed launch data wrapped around a
 * MissileFlight physics state. The fixed data covers kind, target, owner, warhead, visual
 * sections, shape, cargo, heading, an optional engagement and an optional orbital payload.
 * Position, velocity and aim are read from the MissileFlight and converted from V3 to Vec3. A few
 * package-visible mutable fields are changed by other code in the package, and save persists only
 * forcedChunk among them. save flattens the design and vectors into a CompoundTag. load rebuilds
 * the MissileFlight through MissileFlight.restore, then calls the full constructor, defaulting
 * every optional key that is absent.
 */
package org.solbenex.create_nuclearindustry.missile.flight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/** Per-missile simulation instance (position, velocity, stage, warhead). */
public final class Flight {
    private final UUID id;
    private final Kind kind;
    private final MissileFlight flight;
    private final Warhead warhead;
    private final BlockPos target;
    @Nullable
    private final UUID owner;
    private final long launchedAt;
    @Nullable
    private final BlockPos origin;
    private final List<String> visualSections;
    private final List<Integer> visualStageStarts;
    private final RocketShape shape;
    @Nullable
    private final CompoundTag cargo;
    private final float heading;
    @Nullable
    private final Intercept intercept;
    @Nullable
    private final Satellite satellite;

    public enum Kind {
        MISSILE,
        /** Anti-missile interceptor. */
        INTERCEPTOR,
        /** Orbital payload. */
        SATELLITE;

        /**
         * Parses a saved kind case-insensitively, with MISSILE as the fallback: "satellite" gives
         * SATELLITE, while an unknown name such as "rocket" gives MISSILE.
         */
        static Kind byName(String name) {
            try {
                return Kind.valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return MISSILE;
            }
        }
    }

    /**
     * A launched interceptor's engagement: the target's id, the kill
     * probability, the aim point, the arrival tick, the launcher and a seed
     * for the outcome.
     */
    public record Intercept(UUID target, double pk, V3 point, int arrivalTick, @Nullable BlockPos launcher, ShooterType launcherType, long seed) {
        /**
         * The launcher key is written only when a launcher exists, so load can restore null from
         * its absence. The launcher type is stored lowercase and read back through
         * ShooterType.byName.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Target", this.target);
            tag.putDouble("Pk", this.pk);
            Flight.putV3(tag, "Point", this.point);
            tag.putInt("Arrival", this.arrivalTick);
            if (this.launcher != null) {
                tag.putLong("Launcher", this.launcher.asLong());
            }
            tag.putString("LauncherType", this.launcherType.name().toLowerCase(Locale.ROOT));
            tag.putLong("Seed", this.seed);
            return tag;
        }

        @Nullable
        static Intercept load(CompoundTag intercept) {
            // Without a Target UUID the whole engagement is dropped rather than half-built, and
            // the flight then loads with no intercept.
            if (!intercept.hasUUID("Target")) {
                return null;
            }
            return new Intercept(intercept.getUUID("Target"), intercept.getDouble("Pk"), Flight.getV3(intercept, "Point"), intercept.getInt("Arrival"), intercept.contains("Launcher", Tag.TAG_LONG) ? BlockPos.of(intercept.getLong("Launcher")) : null, ShooterType.byName(intercept.getString("LauncherType")), intercept.getLong("Seed"));
        }
    }

    /**
     * Sentinel for "no forced chunk": save omits ForcedChunk while the field holds it, and load
     * restores it when the key is absent.
     */
    public static final long NO_CHUNK = Long.MIN_VALUE;
    long forcedChunk = NO_CHUNK;
    boolean cargoUnreadable;
    /**
     * When set, state packets carry the PUPPET flag; this field is not written by save, so it is
     * null after load.
     */
    @Nullable
    UUID puppet;
    @Nullable
    MissileFlight.Phase lastPhase;
    boolean reentered;

    /**
     * Short form for flights with no origin, visual sections, cargo, engagement or satellite; the
     * heading is derived from the current aim.
     */
    Flight(UUID id, Kind kind, MissileFlight flight, Warhead warhead, BlockPos target, @Nullable UUID owner, long launchedAt) {
        this(id, kind, flight, warhead, target, owner, launchedAt, null, List.of(), List.of(), RocketShape.LEGACY, null, headingOf(flight));
    }

    Flight(UUID id, Kind kind, MissileFlight flight, Warhead warhead, BlockPos target, @Nullable UUID owner, long launchedAt, @Nullable BlockPos origin, List<String> visualSections, List<Integer> visualStageStarts, RocketShape shape, @Nullable CompoundTag cargo, float heading) {
        this(id, kind, flight, warhead, target, owner, launchedAt, origin, visualSections, visualStageStarts, shape, cargo, heading, null);
    }

    Flight(UUID id, Kind kind, MissileFlight flight, Warhead warhead, BlockPos target, @Nullable UUID owner, long launchedAt, @Nullable BlockPos origin, List<String> visualSections, List<Integer> visualStageStarts, RocketShape shape, @Nullable CompoundTag cargo, float heading, @Nullable Intercept intercept) {
        this(id, kind, flight, warhead, target, owner, launchedAt, origin, visualSections, visualStageStarts, shape, cargo, heading, intercept, null);
    }

    /**
     * The origin is stored as an immutable copy. The visual lists are copied with List.copyOf, so
     * later changes to the caller's lists have no effect and null elements are rejected.
     */
    Flight(UUID id, Kind kind, MissileFlight flight, Warhead warhead, BlockPos target, @Nullable UUID owner, long launchedAt, @Nullable BlockPos origin, List<String> visualSections, List<Integer> visualStageStarts, RocketShape shape, @Nullable CompoundTag cargo, float heading, @Nullable Intercept intercept, @Nullable Satellite satellite) {
        this.intercept = intercept;
        this.satellite = satellite;
        this.shape = shape;
        this.cargo = cargo;
        this.heading = heading;
        this.origin = origin == null ? null : origin.immutable();
        this.visualSections = List.copyOf(visualSections);
        this.visualStageStarts = List.copyOf(visualStageStarts);
        this.id = id;
        this.kind = kind;
        this.flight = flight;
        this.warhead = warhead;
        this.target = target;
        this.owner = owner;
        this.launchedAt = launchedAt;
    }

    // ---- Accessors --------------------------------------------------------

    /** The launch position, or null if none was recorded. */
    @Nullable
    public BlockPos origin() {
        return this.origin;
    }

    /** The interceptor's engagement, or null if there is none. */
    @Nullable
    public Intercept intercept() {
        return this.intercept;
    }

    /** The orbital payload, or null if there is none. */
    @Nullable
    public Satellite satellite() {
        return this.satellite;
    }

    public RocketShape shape() {
        return this.shape;
    }

    @Nullable
    public CompoundTag cargo() {
        return this.cargo;
    }

    public float heading() {
        return this.heading;
    }

    /**
     * Heading comes only from the horizontal offset from the current position to the aim point; y
     * is ignored.
     */
    static float headingOf(MissileFlight flight) {
        return (float) RocketAttitude.heading(
                flight.aim().x() - flight.position().x(), flight.aim().z() - flight.position().z());
    }

    public List<String> visualSections() {
        return this.visualSections;
    }

    public List<Integer> visualStageStarts() {
        return this.visualStageStarts;
    }

    /**
     * Picks the first visual section still attached from the number of spent stages. With 6
     * sections and starts [0,2,4], stage 1 gives 2. Stage 3 or more falls past the starts and
     * gives max(0, 6-2) = 4. A negative stage is clamped to index 0, and empty lists give 0.
     */
    public int firstVisualSection() {
        if (this.visualSections.isEmpty() || this.visualStageStarts.isEmpty()) {
            return 0;
        }
        int spent = this.flight.stage();
        return spent >= this.visualStageStarts.size() ? Math.max(0, this.visualSections.size() - 2) : this.visualStageStarts.get(Math.max(0, spent));
    }

    public UUID id() {
        return id;
    }

    public Kind kind() {
        return kind;
    }

    public MissileFlight flight() {
        return flight;
    }

    public Warhead warhead() {
        return warhead;
    }

    public BlockPos target() {
        return target;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public long launchedAt() {
        return launchedAt;
    }

    /**
     * Each call builds a new Vec3 from the current physics state, so the result does not follow
     * later movement.
     */
    public Vec3 position() {
        return vec(flight.position());
    }

    public Vec3 velocity() {
        return vec(flight.velocity());
    }

    public Vec3 aim() {
        return vec(flight.aim());
    }

    public static Vec3 vec(V3 v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    public static V3 v3(Vec3 v) {
        return new V3(v.x, v.y, v.z);
    }

    // ---- Persistence ------------------------------------------------------

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // load below reads no version number; it checks for each optional key instead.
        tag.putInt("FormatVersion", 3);
        if (intercept != null) {
            tag.put("Intercept", intercept.save());
        }
        if (satellite != null) {
            tag.put("Satellite", satellite.save());
        }
        // The arrival tick is stored only for timed flights, and load passes -1 when the key is
        // absent.
        if (flight.timed()) {
            tag.putInt("ArrivalTick", flight.arrivalTick());
        }
        // NaN marks "no rise value", so it is skipped here and restored as NaN by load.
        if (!Double.isNaN(flight.rise())) {
            tag.putDouble("Rise", flight.rise());
        }
        if (origin != null) {
            tag.putLong("Origin", origin.asLong());
        }
        ListTag visuals = new ListTag();
        visualSections.forEach(section -> visuals.add(StringTag.valueOf(section)));
        tag.put("VisualSections", visuals);
        tag.putIntArray("VisualStageStarts", visualStageStarts);
        // The shape is always written; load only builds a fallback for tags that lack it.
        tag.put("Shape", RocketShapeCodec.save(shape));
        if (cargo != null) {
            tag.put("Cargo", cargo);
        }
        tag.putFloat("Heading", heading);
        tag.putUUID("Id", id);
        tag.putString("Kind", kind.name().toLowerCase(Locale.ROOT));
        tag.put("Design", saveDesign(flight.design()));
        putV3(tag, "Aim", flight.aim());
        tag.putDouble("LaunchY", flight.launchY());
        putV3(tag, "Pos", flight.position());
        putV3(tag, "Vel", flight.velocity());
        tag.putInt("Stage", flight.stage());
        tag.putDouble("StagePropellant", flight.stagePropellant());
        tag.putInt("Tick", flight.tick());
        tag.putBoolean("BurnedOut", flight.burnedOut());
        tag.putBoolean("Guided", flight.guidedCutoff());
        tag.putInt("BurnoutTick", flight.burnoutTick());
        // Burnout position and velocity are saved even before burnout, whatever values the physics
        // state holds then.
        putV3(tag, "BurnoutPos", flight.burnoutPosition());
        putV3(tag, "BurnoutVel", flight.burnoutVelocity());
        tag.putDouble("FallTicks", flight.fallTicks());
        tag.putBoolean("Impacted", flight.impacted());
        tag.put("Warhead", warhead.save());
        tag.putLong("Target", target.asLong());
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putLong("LaunchedAt", launchedAt);
        // Only a real chunk is stored, so a missing key means NO_CHUNK on load.
        if (forcedChunk != NO_CHUNK) {
            tag.putLong("ForcedChunk", forcedChunk);
        }
        return tag;
    }

    static Flight load(CompoundTag tag) {
        // Missing numeric keys read as 0 and missing vectors as V3.ZERO, while the two optional
        // values use -1 and NaN as their "absent" markers.
        MissileFlight flight = MissileFlight.restore(
                loadDesign(tag.getCompound("Design")),
                getV3(tag, "Aim"), tag.getDouble("LaunchY"),
                getV3(tag, "Pos"), getV3(tag, "Vel"),
                tag.getInt("Stage"), tag.getDouble("StagePropellant"),
                tag.getInt("Tick"), tag.getBoolean("BurnedOut"),
                tag.getBoolean("Guided"), tag.getInt("BurnoutTick"),
                getV3(tag, "BurnoutPos"), getV3(tag, "BurnoutVel"),
                tag.getDouble("FallTicks"), tag.getBoolean("Impacted"),
                tag.contains("ArrivalTick", Tag.TAG_INT)
                        ? tag.getInt("ArrivalTick") : -1,
                tag.contains("Rise", Tag.TAG_DOUBLE)
                        ? tag.getDouble("Rise") : Double.NaN);
        // At most 17 section names and 3 stage starts are restored, and only starts within [0,17)
        // are kept. For example, [0, 20, -1, 5, 9, 12] becomes [0, 5, 9].
        List<String> sections = tag.getList("VisualSections", Tag.TAG_STRING).stream().map(Tag::getAsString).limit(17L).toList();
        List<Integer> starts = Arrays.stream(tag.getIntArray("VisualStageStarts")).filter(index -> index >= 0 && index < 17).limit(3L).boxed().toList();
        // Tags without a Shape compound get LEGACY when they have no sections; otherwise they get
        // a column built from the section count and the restored starts.
        RocketShape shape = tag.contains("Shape", Tag.TAG_COMPOUND)
                ? RocketShapeCodec.load(tag.getCompound("Shape"))
                : sections.isEmpty() ? RocketShape.LEGACY : RocketShape.column(sections.size(), starts);
        // Absent optional keys leave owner, origin, cargo, intercept and satellite null. The
        // heading is recomputed from the restored aim and position.
        Flight loaded = new Flight(tag.getUUID("Id"), Kind.byName(tag.getString("Kind")), flight, Warhead.load(tag.getCompound("Warhead")),
                BlockPos.of(tag.getLong("Target")), tag.hasUUID("Owner") ? tag.getUUID("Owner") : null, tag.getLong("LaunchedAt"),
                tag.contains("Origin", Tag.TAG_LONG) ? BlockPos.of(tag.getLong("Origin")) : null, sections, starts, shape,
                tag.contains("Cargo", Tag.TAG_COMPOUND) ? tag.getCompound("Cargo") : null,
                tag.contains("Heading", Tag.TAG_FLOAT) ? tag.getFloat("Heading") : headingOf(flight),
                tag.contains("Intercept", Tag.TAG_COMPOUND) ? Intercept.load(tag.getCompound("Intercept")) : null,
                tag.contains("Satellite", Tag.TAG_COMPOUND) ? Satellite.load(tag.getCompound("Satellite")) : null);
        // Any tag type under ForcedChunk counts here, read through getLong.
        loaded.forcedChunk = tag.contains("ForcedChunk") ? tag.getLong("ForcedChunk") : NO_CHUNK;
        return loaded;
    }

    /**
     * Stages are written in design order, and loadDesign rebuilds them in the same list order.
     */
    public static CompoundTag saveDesign(MissileDesign design) {
        CompoundTag tag = new CompoundTag();
        ListTag stages = new ListTag();
        for (MissileDesign.Stage stage : design.stages()) {
            CompoundTag s = new CompoundTag();
            s.putDouble("Dry", stage.dryMass());
            s.putDouble("Propellant", stage.propellant());
            s.putDouble("Thrust", stage.thrust());
            s.putDouble("Exhaust", stage.exhaustVelocity());
            stages.add(s);
        }
        tag.put("Stages", stages);
        tag.putDouble("Payload", design.payloadMass());
        tag.putDouble("Cep", design.cep());
        return tag;
    }

    public static MissileDesign loadDesign(CompoundTag tag) {
        List<MissileDesign.Stage> stages = new ArrayList<>();
        for (Tag t : tag.getList("Stages", Tag.TAG_COMPOUND)) {
            // The cast holds because getList with TAG_COMPOUND yields only compound elements, or
            // an empty list when the key holds another type.
            CompoundTag s = (CompoundTag) t;
            stages.add(new MissileDesign.Stage(s.getDouble("Dry"),
                    s.getDouble("Propellant"), s.getDouble("Thrust"), s.getDouble("Exhaust")));
        }
        // Absent payload or CEP values load as 0.
        return new MissileDesign(stages, tag.getDouble("Payload"), tag.getDouble("Cep"));
    }

    private static void putV3(CompoundTag tag, String key, V3 v) {
        ListTag list = new ListTag();
        list.add(DoubleTag.valueOf(v.x()));
        list.add(DoubleTag.valueOf(v.y()));
        list.add(DoubleTag.valueOf(v.z()));
        tag.put(key, list);
    }

    /**
     * Reads back the three-double list written by putV3. A missing key, a wrong type or fewer than
     * three entries gives V3.ZERO, and entries past the third are ignored.
     */
    private static V3 getV3(CompoundTag tag, String key) {
        ListTag list = tag.getList(key, Tag.TAG_DOUBLE);
        if (list.size() < 3) {
            return V3.ZERO;
        }
        return new V3(list.getDouble(0), list.getDouble(1), list.getDouble(2));
    }
}
