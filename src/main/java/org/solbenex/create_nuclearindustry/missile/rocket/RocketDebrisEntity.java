/*
 * Spawns and flies a tumbling, non-colliding copy of one rocket stage after it separates from a
 * flight. onFlightEvent filters separation events and calls create. create rebuilds only that
 * stage's blocks from the flight's cargo NBT, seeds a spin, and places the entity. Each server
 * tick applies drag and gravity to a base pivot point and sweeps a block ray from the old pivot to
 * the new one. The debris is removed on impact, on leaving loaded terrain, or after LIFETIME
 * ticks. Rotation, rendering and effects all pose the stage as start turned by spinRate times the
 * age, so every side derives the same tumble from the tick count.
 */
package org.solbenex.create_nuclearindustry.missile.rocket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightEvents;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxEvent;
import org.solbenex.create_nuclearindustry.missile.flight.RocketFxSource;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShapeCodec;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

public class RocketDebrisEntity extends AbstractContraptionEntity implements RocketFxSource {

    /**
     * Ticks after which tickContraption discards the debris; 600 ticks is 30 seconds at 20 ticks
     * per second.
     */
    public static final int LIFETIME = 600;

    /**
     * Velocity is multiplied by this every tick, before gravity; with no gravity a speed keeps
     * 0.996^100 ≈ 0.67 of itself after 100 ticks.
     */
    static final double DRAG = 0.996;

    /**
     * World position of the stage's base, the point the attitude turns about; place derives the
     * entity position from it.
     */
    private V3 pivot = V3.ZERO;

    private V3 velocity = V3.ZERO;

    /**
     * Orientation at age zero, built in create from the separation velocity and the flight
     * heading.
     */
    private Quaternionf start = new Quaternionf();

    private Vector3f spinAxis = new Vector3f(1, 0, 0);

    /**
     * Degrees per tick about spinAxis.
     */
    private float spinRate;

    private int stage;

    /**
     * Placeholder until create or readAdditional sets the real band; setPos reads it, so it must
     * not be null.
     */
    private RocketShape.Stage shape = new RocketShape.Stage(
            0,
            0,
            List.of(new RocketShape.Nozzle(0, 0, 0)),
            RocketShape.Propellant.SOLID);

    /**
     * The stage's original bottom row in contraption-local blocks, kept because shape is rebased
     * to start at row 0.
     */
    private int bottom;

    @Nullable
    private Flight flight;

    public RocketDebrisEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Only stage and payload separations spawn debris, and only when the flight has cargo NBT, a
     * player is near, and the point is above the world floor in a chunk with entities loaded.
     */
    static void onFlightEvent(final ServerLevel level, final Flight flight, final FlightFxEvent event, final int stage, final Vec3 pos, final Vec3 vel) {
        if (event != FlightFxEvent.STAGE_SEPARATION && event != FlightFxEvent.PAYLOAD_SEPARATION) {
            return;
        }
        if (flight.cargo() == null || !watched(level, pos)) {
            return;
        }
        if (pos.y < level.getMinBuildHeight() || !level.areEntitiesLoaded(ChunkPos.asLong(BlockPos.containing(pos)))) {
            return;
        }
        RocketDebrisEntity debris = create(level, flight, stage, pos, vel);
        if (debris != null) {
            level.addFreshEntity(debris);
        }
    }

    /**
     * Compares squared horizontal distances, so height is ignored; with range 100, a player 60
     * east and 80 north gives 3600 + 6400 = 10000 and counts as watching.
     */
    private static boolean watched(final ServerLevel level, final Vec3 pos) {
        double range = MissileConfig.showDistance;
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - pos.x;
            double dz = player.getZ() - pos.z;
            if (dx * dx + dz * dz <= range * range) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static RocketDebrisEntity create(
            final ServerLevel level,
            final Flight flight,
            final int stage,
            final Vec3 pos,
            final Vec3 vel
    ) {
        // Returns null when cargo or the stage shape is missing, the NBT throws while being read,
        // it is not a RocketContraption, or the stage has no blocks.
        CompoundTag cargo = flight.cargo();
        RocketShape.Stage original = flight.shape().stage(stage);
        if (cargo == null || original == null) {
            return null;
        }
        Contraption read;
        try {
            read = Contraption.fromNBT(level, cargo, false);
        } catch (RuntimeException ignored) {
            return null;
        }
        if (!(read instanceof RocketContraption full)) {
            return null;
        }
        // Keeps only the blocks assigned to this stage.
        RocketContraption part = full.filtered(s -> s == stage, level.registryAccess(), level);
        if (part.blocks().isEmpty()) {
            return null;
        }
        RocketDebrisEntity debris = new RocketDebrisEntity(RocketRegistry.ROCKET_DEBRIS.get(), level);
        debris.flight = flight;
        debris.stage = stage;
        debris.bottom = original.bottom();
        debris.shape = rebase(original);
        debris.pivot = Flight.v3(pos);
        debris.velocity = Flight.v3(vel);
        debris.start = RocketContraptionEntity.toJoml(RocketAttitude.orientation(debris.velocity, flight.heading()));
        // Same flight and stage always give the same seed, so the same spin; least bits 10 and
        // stage 2 give seed 312.
        long seed = flight.id().getLeastSignificantBits() * 31L + stage;
        Random random = new Random(seed);
        // The Y part is scaled by 0.3 before normalising, so the axis leans toward horizontal.
        debris.spinAxis = new Vector3f(
                        (float)random.nextGaussian(),
                        (float)random.nextGaussian() * 0.3f,
                        (float)random.nextGaussian()
                )
                .normalize();
        // Ranges from 1.5 up to, but not including, 4.0 degrees per tick.
        debris.spinRate = 1.5f + random.nextFloat() * 2.5f;
        // The contraption must be set before place, because setPos only sizes the bounding box
        // once contraption is non-null.
        debris.setContraption(part);
        debris.place(0);
        debris.contraptionInitialize();
        return debris;
    }

    /**
     * Shifts the band and nozzles so the stage bottom becomes row 0; bottom 4, top 9 and nozzle y
     * 4 become Stage(0, 5) with nozzle y 0.
     */
    static RocketShape.Stage rebase(final RocketShape.Stage stage) {
        List<RocketShape.Nozzle> nozzles = stage.nozzles().stream()
                .map(n -> new RocketShape.Nozzle(
                        n.x(),
                        n.y() - stage.bottom(),
                        n.z()
                ))
                .toList();
        return new RocketShape.Stage(
                0,
                stage.top() - stage.bottom(),
                nozzles,
                stage.propellant());
    }

    /**
     * Applies the spin after start, so the tumble turns about a fixed world axis; spinRate 2 at
     * age 45 adds a 90 degree turn.
     */
    Quaternionf attitudeAt(final float age) {
        return new Quaternionf()
                .rotateAxis((float)Math.toRadians(spinRate * age), spinAxis)
                .mul(start);
    }

    /**
     * Uses RocketPose.anchor to put the contraption's base pivot exactly at pivot under the
     * current attitude.
     */
    private void place(final float age) {
        V3 anchor = RocketPose.anchor(pivot, RocketContraptionEntity.fromJoml(attitudeAt(age)));
        setPos(anchor.x(), anchor.y(), anchor.z());
    }

    /**
     * Server only; clients pose the debris from its synced position and age.
     */
    protected void tickContraption() {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        if (tickCount > LIFETIME) {
            discard();
            return;
        }
        V3 from = pivot;
        // v' = v × DRAG − (0, gravity, 0): drag first, then gravity.
        velocity = velocity.scale(DRAG).sub(V3.UP.scale(MissileConfig.gravity));
        pivot = pivot.add(velocity);
        Vec3 a = Flight.vec(from);
        Vec3 b = Flight.vec(pivot);
        // Leaving the world floor or loaded chunks discards the debris instead of simulating it
        // further.
        if (b.y < server.getMinBuildHeight() || !server.hasChunkAt(BlockPos.containing(b))) {
            discard();
            return;
        }
        // The ray tests block colliders and any fluid, so water also stops the debris.
        if (server.hasChunkAt(BlockPos.containing(a))) {
            BlockHitResult hit = server.clip(new ClipContext(
                    a,
                    b,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY,
                    CollisionContext.empty()
            ));
            if (hit.getType() == HitResult.Type.BLOCK) {
                // flight is set only by create, never by readAdditional.
                if (flight != null) {
                    FlightEvents.fireDebris(
                            server,
                            flight,
                            FlightFxEvent.DEBRIS_IMPACT,
                            stage,
                            hit.getLocation(),
                            Flight.vec(velocity)
                    );
                }
                discard();
                return;
            }
        }
        // Posed at whole-tick age; renderers interpolate with age(partial).
        place(tickCount);
    }

    /**
     * Recentres a cube on the stage's middle; bottom 4, top 5 gives local centre height 1 + 4 + 3
     * = 8 and half-size 4.5. It is skipped during construction, when contraption is still null.
     */
    public void setPos(final double x, final double y, final double z) {
        super.setPos(x, y, z);
        if (contraption != null && shape != null) {
            Vec3 centre = toGlobalVector(
                    new Vec3(0.5, 1 + bottom + (shape.top() + 1) / 2.0, 0.5),
                    1
            );
            setBoundingBox(new AABB(centre, centre).inflate(shape.top() / 2.0 + 2));
        }
    }

    /**
     * Partial 0 gives tickCount − 1 and partial 1 gives tickCount.
     */
    private float age(final float partial) {
        return tickCount - 1 + partial;
    }

    public Vec3 applyRotation(final Vec3 localPos, final float partial) {
        Vector3f v = attitudeAt(age(partial)).transform(new Vector3f(
                (float)localPos.x,
                (float)localPos.y,
                (float)localPos.z
        ));
        return new Vec3(v.x, v.y, v.z);
    }

    public Vec3 reverseRotation(final Vec3 globalPos, final float partial) {
        // The conjugate undoes applyRotation while the attitude has unit length.
        Vector3f v = attitudeAt(age(partial)).conjugate().transform(new Vector3f(
                (float)globalPos.x,
                (float)globalPos.y,
                (float)globalPos.z
        ));
        return new Vec3(v.x, v.y, v.z);
    }

    public ContraptionRotationState getRotationState() {
        double[] euler = RocketPose.euler(RocketContraptionEntity.fromJoml(attitudeAt(age(1))));
        ContraptionRotationState state = new ContraptionRotationState();
        state.xRotation = (float)euler[0];
        state.yRotation = (float)euler[1];
        state.zRotation = (float)euler[2];
        return state;
    }

    @OnlyIn(Dist.CLIENT)
    public void applyLocalTransforms(final PoseStack matrices, final float partial) {
        // Turns about the block centre (0.5, 0.5, 0.5), the same point RocketPose.anchor assumes.
        matrices.translate(0.5, 0.5, 0.5);
        matrices.mulPose(attitudeAt(age(partial)));
        matrices.translate(-0.5, -0.5, -0.5);
    }

    public Vec3 fxPosition(final float partial) {
        Vec3 anchor = new Vec3(
                Mth.lerp(partial, xOld, getX()),
                Mth.lerp(partial, yOld, getY()),
                Mth.lerp(partial, zOld, getZ())
        );
        // Rotates the offset from the block centre to the stage base, local height 1 + bottom, so
        // effects start at the base.
        Vector3f tail = attitudeAt(age(partial)).transform(new Vector3f(0, 0.5f + bottom, 0));
        return anchor.add(0.5, 0.5, 0.5).add(tail.x, tail.y, tail.z);
    }

    public Quaternionf fxAttitude(final float partial) {
        return attitudeAt(age(partial));
    }

    public RocketShape.Stage fxStage() {
        return shape;
    }

    public boolean fxBurning() {
        // Spent stages emit no exhaust.
        return false;
    }

    protected StructureTransform makeStructureTransform() {
        return new StructureTransform(blockPosition(), 0, 0, 0);
    }

    /**
     * Debris never turns back into placed blocks.
     */
    public void disassemble() {}

    protected float getStalledAngle() {
        return 0;
    }

    protected void handleStallInformation(double x, double y, double z, float angle) {}

    public boolean canCollideWith(final Entity other) {
        return false;
    }

    public boolean collisionEnabled() {
        return false;
    }

    protected boolean canAddPassenger(final Entity passenger) {
        return false;
    }

    public boolean handlePlayerInteraction(
            final Player player,
            final BlockPos localPos,
            final Direction side,
            final InteractionHand hand
    ) {
        return false;
    }

    /**
     * Debris is never written to disk.
     */
    public boolean shouldBeSaved() {
        return false;
    }

    public boolean shouldRenderAtSqrDistance(final double distance) {
        // 512 blocks, matching the 32-chunk tracking range set in RocketRegistry.
        return distance < 512 * 512;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public int stage() {
        return stage;
    }

    @Override
    protected void writeAdditional(
            final CompoundTag compound,
            final HolderLookup.Provider registries,
            final boolean spawnPacket
    ) {
        // Also feeds the spawn packet, which is how clients get the attitude, spin and stage
        // shape.
        super.writeAdditional(compound, registries, spawnPacket);
        compound.putFloat("QX", start.x);
        compound.putFloat("QY", start.y);
        compound.putFloat("QZ", start.z);
        compound.putFloat("QW", start.w);
        compound.putFloat("AX", spinAxis.x);
        compound.putFloat("AY", spinAxis.y);
        compound.putFloat("AZ", spinAxis.z);
        compound.putFloat("Spin", spinRate);
        compound.putInt("Stage", stage);
        compound.putInt("Bottom", bottom);
        // The tumble is posed from the age, so a client first sent the debris late starts at its age.
        compound.putInt("Age", tickCount);
        // Wraps the band as a one-stage shape so readAdditional can take it back out with
        // stage(0).
        compound.put("Shape", RocketShapeCodec.save(new RocketShape(
                shape.top() + 1,
                0.5f,
                List.of(shape),
                shape.top() + 1
        )));
    }

    @Override
    protected void readAdditional(final CompoundTag compound, final boolean spawnData) {
        super.readAdditional(compound, spawnData);
        // Enough to pose and draw the debris; pivot, velocity and flight are not written.
        start = new Quaternionf(compound.getFloat("QX"),
                compound.getFloat("QY"),
                compound.getFloat("QZ"),
                compound.getFloat("QW"));
        spinAxis = new Vector3f(compound.getFloat("AX"),
                compound.getFloat("AY"),
                compound.getFloat("AZ"));
        spinRate = compound.getFloat("Spin");
        stage = compound.getInt("Stage");
        bottom = compound.getInt("Bottom");
        tickCount = compound.getInt("Age");
        RocketShape stored = RocketShapeCodec.load(compound.getCompound("Shape"));
        // Keeps the placeholder band when the stored shape has no stage 0.
        if (stored.stage(0) != null) {
            shape = stored.stage(0);
        }
    }
}
