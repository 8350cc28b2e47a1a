// Stand-in for the host: Minecraft's Entity (a thing in a level with a position, motion and identity).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * Plain state: the level, position, motion, rotation, id and UUID, and whether it was removed. {@link #tick}
 * does nothing here; subclasses add behaviour. The server level calls tick once per game tick.
 */
public abstract class Entity extends AttachmentHolder {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

	private final EntityType<?> type;
	private Level level;
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	private Vec3 position = Vec3.ZERO;
	private Vec3 deltaMovement = Vec3.ZERO;
	private AABB boundingBox;
	private float yRot;
	private float xRot;
	public float yRotO;
	public float xRotO;
	public double xOld;
	public double yOld;
	public double zOld;
	public double xo;
	public double yo;
	public double zo;
	public int tickCount;
	/** Ticks left of the cooldown after a hit, as the game keeps it (see LivingEntity#hurt). */
	public int invulnerableTime;
	private boolean noGravity;
	private boolean shiftKeyDown;
	private boolean invulnerable;
	private int remainingFireTicks;
	private Component customName;
	private RemovalReason removalReason;
	protected final SynchedEntityData entityData;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
		defineSynchedData(builder);
		this.entityData = builder.build();
	}

	protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

	protected abstract void readAdditionalSaveData(CompoundTag tag);

	protected abstract void addAdditionalSaveData(CompoundTag tag);

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	// --- life ---

	public void tick() {
		baseTick();
	}

	public void baseTick() {
		xOld = position.x;
		yOld = position.y;
		zOld = position.z;
		xo = position.x;
		yo = position.y;
		zo = position.z;
		xRotO = xRot;
		yRotO = yRot;
		// Fire only counts down here; Minecraft's baseTick also deals fire damage and puts the
		// fire out in water.
		if (remainingFireTicks > 0) remainingFireTicks--;
	}

	public boolean isRemoved() {
		return removalReason != null;
	}

	public void remove(RemovalReason reason) {
		setRemoved(reason);
	}

	public void setRemoved(RemovalReason reason) {
		// Unlike Minecraft, the level is never notified, so nothing takes the entity out of its
		// level.
		if (removalReason == null) removalReason = reason;
	}

	public void discard() {
		remove(RemovalReason.DISCARDED);
	}

	public void kill() {
		remove(RemovalReason.KILLED);
	}

	public void onClientRemoval() {
	}

	public boolean isAlive() {
		return !isRemoved();
	}

	public boolean shouldBeSaved() {
		return removalReason == null || removalReason.shouldSave();
	}

	public boolean hurt(DamageSource source, float amount) {
		// Minecraft's base Entity.hurt returns false even when the entity is not invulnerable;
		// this stub returns true.
		return !invulnerable;
	}

	public boolean fireImmune() {
		return type.fireImmune();
	}

	public net.minecraft.world.damagesource.DamageSources damageSources() {
		return level.damageSources();
	}

	public boolean isInvulnerable() {
		return invulnerable;
	}

	public void igniteForSeconds(float seconds) {
		igniteForTicks(Math.round(seconds * 20.0F));
	}

	public void igniteForTicks(int ticks) {
		if (remainingFireTicks < ticks) remainingFireTicks = ticks;
	}

	public int getRemainingFireTicks() {
		return remainingFireTicks;
	}

	public boolean isOnFire() {
		// Minecraft also returns false for a fire-immune entity.
		return remainingFireTicks > 0;
	}

	// --- position and motion ---

	public Vec3 position() {
		return position;
	}

	public double getX() {
		return position.x;
	}

	public double getY() {
		return position.y;
	}

	public double getZ() {
		return position.z;
	}

	public int getBlockX() {
		return blockPosition().getX();
	}

	public int getBlockZ() {
		return blockPosition().getZ();
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(position.x, position.y, position.z);
	}

	public void setPos(double x, double y, double z) {
		if (boundingBox != null) boundingBox = boundingBox.move(x - position.x, y - position.y, z - position.z);
		this.position = new Vec3(x, y, z);
	}

	/** Sets the box explicitly; it then moves with the entity instead of following the type's size. */
	public void setBoundingBox(AABB box) {
		this.boundingBox = box;
	}

	public void setPos(Vec3 pos) {
		setPos(pos.x, pos.y, pos.z);
	}

	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z);
		xo = x;
		yo = y;
		zo = z;
		setYRot(yRot);
		setXRot(xRot);
	}

	public void moveTo(double x, double y, double z) {
		moveTo(x, y, z, yRot, xRot);
	}

	public void teleportTo(double x, double y, double z) {
		moveTo(x, y, z);
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 motion) {
		this.deltaMovement = motion;
	}

	public void setDeltaMovement(double x, double y, double z) {
		setDeltaMovement(new Vec3(x, y, z));
	}

	public boolean hurtMarked;

	public void push(double x, double y, double z) {
		setDeltaMovement(deltaMovement.add(x, y, z));
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public void setYHeadRot(float rot) {
	}

	public void setNoGravity(boolean noGravity) {
		this.noGravity = noGravity;
	}

	public boolean isShiftKeyDown() {
		return shiftKeyDown;
	}

	public void setShiftKeyDown(boolean down) {
		this.shiftKeyDown = down;
	}

	public boolean isSpectator() {
		return false;
	}

	// --- size and looks ---

	public float getBbWidth() {
		return type.getWidth();
	}

	public float getBbHeight() {
		return type.getHeight();
	}

	public AABB getBoundingBox() {
		if (boundingBox != null) return boundingBox;
		double w = getBbWidth() / 2.0;
		return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + getBbHeight(), position.z + w);
	}

	public boolean shouldRenderAtSqrDistance(double distance) {
		double size = getBoundingBox().getSize() * 64.0;
		return distance < size * size;
	}

	public AABB getBoundingBoxForCulling() {
		return getBoundingBox();
	}

	public boolean canCollideWith(Entity other) {
		// Always false here; Minecraft checks whether the other entity can be collided with.
		return false;
	}

	protected boolean canAddPassenger(Entity passenger) {
		return true;
	}

	/** Client-side movement target; the stand-in moves the entity there at once. */
	public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
		setPos(x, y, z);
		setYRot(yRot);
		setXRot(xRot);
	}

	public float getEyeHeight() {
		return getBbHeight() * 0.85F;
	}

	public double getEyeY() {
		return position.y + getEyeHeight();
	}

	public Vec3 getEyePosition() {
		return new Vec3(position.x, getEyeY(), position.z);
	}

	public Vec3 getViewVector(float partialTick) {
		// partialTick is ignored; Minecraft blends the previous and current rotation with it.
		return calculateViewVector(xRot, yRot);
	}

	protected final Vec3 calculateViewVector(float xRot, float yRot) {
		float f = xRot * (float) (Math.PI / 180.0);
		float g = -yRot * (float) (Math.PI / 180.0);
		float h = (float) Math.cos(g);
		float i = (float) Math.sin(g);
		float j = (float) Math.cos(f);
		float k = (float) Math.sin(f);
		return new Vec3(i * j, -k, h * j);
	}

	public double distanceToSqr(double x, double y, double z) {
		double dx = position.x - x, dy = position.y - y, dz = position.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(Vec3 pos) {
		return distanceToSqr(pos.x, pos.y, pos.z);
	}

	// --- names and messages ---

	public Component getName() {
		return customName != null ? customName : type.getDescription();
	}

	public Component getDisplayName() {
		// Minecraft also adds team formatting and a hover event; here it is the bare name.
		return getName();
	}

	// --- saving ---

	public CompoundTag saveWithoutId(CompoundTag tag) {
		tag.put("Pos", newDoubleList(position.x, position.y, position.z));
		tag.put("Motion", newDoubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
		// YRot and XRot are keys of this stub only; Minecraft writes both angles as a float list
		// under Rotation.
		tag.putFloat("YRot", yRot);
		tag.putFloat("XRot", xRot);
		tag.putUUID("UUID", uuid);
		tag.putBoolean("NoGravity", noGravity);
		if (hasAttachments() && level != null) tag.put(ATTACHMENTS_NBT_KEY, serializeAttachments(level.registryAccess()));
		addAdditionalSaveData(tag);
		return tag;
	}

	public void load(CompoundTag tag) {
		ListTag pos = tag.getList("Pos", 6);
		if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
		ListTag motion = tag.getList("Motion", 6);
		if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
		yRot = tag.getFloat("YRot");
		xRot = tag.getFloat("XRot");
		if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
		noGravity = tag.getBoolean("NoGravity");
		if (tag.contains(ATTACHMENTS_NBT_KEY) && level != null) deserializeAttachments(level.registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
		readAdditionalSaveData(tag);
	}

	protected ListTag newDoubleList(double... values) {
		ListTag list = new ListTag();
		for (double v : values) list.add(net.minecraft.nbt.DoubleTag.valueOf(v));
		return list;
	}

	public HolderLookup.Provider registryAccess() {
		return level.registryAccess();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + " at " + position + "]";
	}

	/** Why an entity left its level. */
	public enum RemovalReason {
		/**
		 * Minecraft also has UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER and CHANGED_DIMENSION; with
		 * only these two, shouldBeSaved is false after any removal.
		 */
		KILLED(true, false),
		DISCARDED(true, false),
;

		private final boolean destroy;
		private final boolean save;

		RemovalReason(boolean destroy, boolean save) {
			this.destroy = destroy;
			this.save = save;
		}

		public boolean shouldDestroy() {
			return destroy;
		}

		public boolean shouldSave() {
			return save;
		}
	}
}
