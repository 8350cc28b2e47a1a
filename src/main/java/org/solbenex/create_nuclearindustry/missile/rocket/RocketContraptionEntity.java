package org.solbenex.create_nuclearindustry.missile.rocket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Entidad del cohete en vuelo. Su posición y orientación siguen al {@link Flight} asociado; la orientación
 * se sincroniza con {@link #ATTITUDE} y se aplica en {@link #applyRotation} y {@link #applyLocalTransforms}.
 * Sin colisiones, pasajeros ni interacción, y nunca se guarda en disco.
 */
public class RocketContraptionEntity extends AbstractContraptionEntity {

    /**
     * The orientation goes to clients through entity data, because position sync alone carries no
     * full quaternion.
     */
    private static final EntityDataAccessor<Quaternionf> ATTITUDE = SynchedEntityData.defineId(
            RocketContraptionEntity.class, EntityDataSerializers.QUATERNION);
    /** Cohetes existentes en este cliente. */
    private static final Set<RocketContraptionEntity> CLIENT = Collections.newSetFromMap(new WeakHashMap<>());

    @Nullable
    private UUID flightId;
    /** Primera etapa todavía mostrada; las anteriores ya se retiraron del cuerpo. */
    private int shownStage;
    /** Última posición recibida del servidor; {@link #placeFromServer} la aplica. */
    @Nullable
    private Vec3 lerpTarget;
    /** Orientación actual, usada por applyRotation, la caja y el render. */
    private Quaternionf attitude = new Quaternionf();

    public RocketContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
        if (level.isClientSide) CLIENT.add(this);
    }

    /**
     * Crea la entidad a partir del cargo del vuelo, conservando solo las etapas aún unidas.
     * {@code null} si no hay cargo o no se puede leer como {@link RocketContraption}.
     */
    @Nullable
    public static RocketContraptionEntity create(ServerLevel level, Flight flight) {
        CompoundTag cargo = flight.cargo();
        if (cargo == null) return null;
        Contraption read;
        // Unreadable cargo makes create return null instead of throwing.
        try {
            read = Contraption.fromNBT(level, cargo, false);
        } catch (RuntimeException ignored) {
            return null;
        }
        if (!(read instanceof RocketContraption full)) return null;
        // las etapas ya soltadas no forman parte del cuerpo
        int attached = attachedStage(flight);
        RocketContraptionEntity entity = new RocketContraptionEntity(RocketRegistry.ROCKET.get(), level);
        entity.flightId = flight.id();
        entity.shownStage = attached;
        // Keeps only stages still attached. Cells with no stage survive because filtered treats
        // them as Integer.MAX_VALUE.
        entity.setContraption(full.filtered(st -> st >= attached, level.registryAccess(), level));
        entity.follow(flight);
        entity.contraptionInitialize();
        return entity;
    }

    /** Primera etapa aún unida al cuerpo (= número de etapas ya soltadas). */
    public static int attachedStage(Flight flight) {
        int stages = flight.flight().design().stages().size();
        // For example, with 3 stages and current stage 1, stage 0 has been dropped and 1 is
        // returned. Once burned out it returns 3, so only the payload (stage index 3) remains. The
        // min keeps a stage counter past the end from exceeding the stage count.
        return flight.flight().burnedOut() ? stages : Math.min(stages, flight.flight().stage());
    }

    @Nullable
    public UUID flightId() {
        return flightId;
    }

    public int shownStage() {
        return shownStage;
    }

    /** Toma la orientación y la posición del vuelo y retira del cuerpo las etapas ya soltadas. */
    public void follow(Flight flight) {
        RocketAttitude.Quat q = RocketAttitude.orientation(Flight.v3(flight.velocity()), flight.heading());
        this.attitude = toJoml(q);
        // Stores a copy so later changes to the attitude field do not alter the synced value in
        // place.
        this.entityData.set(ATTITUDE, new Quaternionf(attitude));
        // The entity is placed at the pose anchor for this orientation, not at the raw flight
        // position.
        V3 anchor = RocketPose.anchor(Flight.v3(flight.position()), q);
        setPos(anchor.x(), anchor.y(), anchor.z());
        int attached = attachedStage(flight);
        // Runs only when more stages have been dropped than are shown. shownStage only grows, so
        // cells are never restored.
        if (attached > shownStage && contraption instanceof RocketContraption rc) {
            // las celdas de etapas soltadas se sustituyen por aire
            List<BlockPos> dropped = new ArrayList<>();
            for (var e : rc.stageOf().entrySet()) if (e.getValue() < attached) dropped.add(e.getKey());
            for (BlockPos p : dropped) {
                StructureTemplate.StructureBlockInfo info = rc.blocks().get(p);
                // Skips cells already cleared or missing, so repeated calls do not reset them.
                if (info == null || info.state().isAir()) continue;
                setBlock(p, new StructureTemplate.StructureBlockInfo(p, Blocks.AIR.defaultBlockState(), null));
            }
            shownStage = attached;
        }
    }

    static Quaternionf toJoml(RocketAttitude.Quat q) {
        return new Quaternionf((float) q.x(), (float) q.y(), (float) q.z(), (float) q.w());
    }

    static RocketAttitude.Quat fromJoml(Quaternionf q) {
        return new RocketAttitude.Quat(q.x, q.y, q.z, q.w);
    }

    /** Copia defensiva de la orientación. */
    public Quaternionf attitude() {
        return new Quaternionf(attitude);
    }

    /** Copia de los cohetes existentes en este cliente. */
    public static List<RocketContraptionEntity> clientRockets() {
        return new ArrayList<>(CLIENT);
    }

    /** Coloca el cohete en el cliente con la orientación y las posiciones anterior y actual dadas. */
    public void placeOnClient(V3 previous, V3 now, Quaternionf attitude) {
        this.attitude = attitude;
        setPos(now.x(), now.y(), now.z());
        // Setting both old-position fields makes render interpolation go from previous to now, not
        // from the last tick position.
        xo = xOld = previous.x();
        yo = yOld = previous.y();
        zo = zOld = previous.z();
    }

    /** Aplica la orientación sincronizada y, si la hay, la última posición recibida del servidor. */
    public void placeFromServer() {
        this.attitude = new Quaternionf(entityData.get(ATTITUDE));
        if (lerpTarget != null) {
            // The current position becomes the old one before the jump, so rendering interpolates
            // over the step to the server target.
            xo = xOld = getX();
            yo = yOld = getY();
            zo = zOld = getZ();
            setPos(lerpTarget.x, lerpTarget.y, lerpTarget.z);
        }
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTITUDE, new Quaternionf());
    }

    @Override
    protected void tickContraption() {
        // Clients never discard the entity themselves. Removal is decided on the server and
        // follows from there.
        if (level().isClientSide) return;
        // en servidor, se elimina si su vuelo ya no existe
        FlightTracker tracker = level() instanceof ServerLevel sl ? FlightTracker.getIfPresent(sl) : null;
        // A rocket with no flight id, no tracker or a finished flight is removed on its next
        // server tick.
        if (flightId == null || tracker == null || tracker.get(flightId) == null) {
            discard();
        }
    }

    /** Además de mover la entidad, rehace la caja alrededor del pivote con un radio según la altura del cohete. */
    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        if (contraption instanceof RocketContraption rc) {
            Vec3 pivot = toGlobalVector(new Vec3(RocketPose.PIVOT.x(), RocketPose.PIVOT.y(), RocketPose.PIVOT.z()), 1f);
            // The radius grows with height and is at least 2. Height 10 gives 11.5 and height 0
            // gives 2, so the box covers any orientation around the pivot.
            double r = Math.max(2.0, rc.height() + 1.5);
            setBoundingBox(new AABB(pivot, pivot).inflate(r));
        }
    }

    @Override
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        return toVec3(attitude.transform(new Vector3f((float) localPos.x, (float) localPos.y, (float) localPos.z)));
    }

    @Override
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        // The conjugate is the inverse rotation for a unit quaternion, so this undoes
        // applyRotation.
        return toVec3(new Quaternionf(attitude).conjugate().transform(new Vector3f((float) localPos.x, (float) localPos.y, (float) localPos.z)));
    }

    private static Vec3 toVec3(Vector3f v) {
        return new Vec3(v.x, v.y, v.z);
    }

    /** Ángulos de Euler derivados de la orientación. */
    @Override
    public ContraptionRotationState getRotationState() {
        double[] e = RocketPose.euler(fromJoml(attitude));
        ContraptionRotationState state = new ContraptionRotationState();
        state.xRotation = (float) e[0];
        state.yRotation = (float) e[1];
        state.zRotation = (float) e[2];
        return state;
    }

    /** Rota el modelo alrededor del centro de la celda. */
    @Override
    @OnlyIn(Dist.CLIENT)
    public void applyLocalTransforms(PoseStack matrixStack, float partialTicks) {
        // Moving to the cell centre and back rotates the model about the centre instead of the
        // block corner.
        matrixStack.translate(0.5, 0.5, 0.5);
        matrixStack.mulPose(new Quaternionf(attitude));
        matrixStack.translate(-0.5, -0.5, -0.5);
    }

    @Override
    protected StructureTransform makeStructureTransform() {
        return new StructureTransform(blockPosition(), 0, 0, 0);
    }

    /** El cohete nunca se desensambla. */
    @Override
    public void disassemble() {
    }

    // sin colisiones, pasajeros ni interacción
    @Override protected float getStalledAngle() { return 0; }
    @Override protected void handleStallInformation(double x, double y, double z, float angle) {}
    @Override public boolean canCollideWith(Entity e) { return false; }
    @Override public boolean collisionEnabled() { return false; }
    @Override protected boolean canAddPassenger(Entity passenger) { return false; }
    @Override public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand hand) { return false; }

    /** Nunca se guarda en disco. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    /** Visible hasta 512 bloques. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so 512 * 512 = 262144 means a 512-block range.
        return distance < 512 * 512;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    /** Solo guarda el destino; {@link #placeFromServer} lo aplica. */
    @Override
    @OnlyIn(Dist.CLIENT)
    public void lerpTo(double x, double y, double z, float pYaw, float pPitch, int pPosRotationIncrements) {
        // No interpolation steps are used here. The target waits until placeFromServer moves the
        // entity in one step.
        lerpTarget = new Vec3(x, y, z);
    }

    /**
     * Teleports are ignored. Position changes only through follow, placeOnClient and
     * placeFromServer.
     */
    @Override public void teleportTo(double x, double y, double z) {}

    @Override protected void writeAdditional(CompoundTag compound, HolderLookup.Provider registries, boolean spawnPacket) {
        super.writeAdditional(compound, registries, spawnPacket);
        if (flightId != null) compound.putUUID("Flight", flightId);
        compound.putInt("ShownStage", shownStage);
    }

    @Override protected void readAdditional(CompoundTag compound, boolean spawnPacket) {
        super.readAdditional(compound, spawnPacket);
        flightId = compound.hasUUID("Flight") ? compound.getUUID("Flight") : null;
        // A missing tag reads as 0, meaning no stage has been dropped.
        shownStage = compound.getInt("ShownStage");
    }

    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        CLIENT.remove(this);
    }
}
