// Stand-in for the host: Create's entity that carries a contraption.
package com.simibubi.create.content.contraptions;

import org.joml.Matrix3d;
import org.joml.Vector3d;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {

	protected Contraption contraption;
	protected boolean initialized;

	public AbstractContraptionEntity(EntityType<?> entityTypeIn, Level worldIn) {
		super(entityTypeIn, worldIn);
	}

	protected void setContraption(Contraption contraption) {
		this.contraption = contraption;
		if (contraption == null)
			return;
		if (level().isClientSide)
			return;
		contraption.onEntityCreated(this);
	}

	public Contraption getContraption() {
		return contraption;
	}

	protected void contraptionInitialize() {
		contraption.onEntityInitialize(level(), this);
		initialized = true;
	}

	/** Replaces one block of the carried contraption. */
	public void setBlock(BlockPos localPos, StructureTemplate.StructureBlockInfo newInfo) {
		contraption.getBlocks().put(localPos, newInfo);
	}

	public boolean collisionEnabled() {
		return true;
	}

	public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand interactionHand) {
		// Always false here, unlike Create, which passes the click to an interaction behaviour
		// registered at that local position.
		return false;
	}

	public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
		return toGlobalVector(localVec, partialTicks, false);
	}

	public Vec3 toGlobalVector(Vec3 localVec, float partialTicks, boolean prevAnchor) {
		// prevAnchor is ignored here, while Create uses the previous anchor when it is set.
		Vec3 anchor = getAnchorVec();
		Vec3 rotationOffset = new Vec3(0.5, 0.5, 0.5);
		localVec = localVec.subtract(rotationOffset);
		localVec = applyRotation(localVec, partialTicks);
		localVec = localVec.add(rotationOffset).add(anchor);
		return localVec;
	}

	public Vec3 toLocalVector(Vec3 localVec, float partialTicks) {
		return toLocalVector(localVec, partialTicks, false);
	}

	public Vec3 toLocalVector(Vec3 globalVec, float partialTicks, boolean prevAnchor) {
		Vec3 anchor = getAnchorVec();
		Vec3 rotationOffset = new Vec3(0.5, 0.5, 0.5);
		globalVec = globalVec.subtract(anchor).subtract(rotationOffset);
		globalVec = reverseRotation(globalVec, partialTicks);
		globalVec = globalVec.add(rotationOffset);
		return globalVec;
	}

	/** Turns a local offset by the entity's rotation state. */
	public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
		// partialTicks is ignored here; in Create this method is abstract and each entity type
		// rotates by its own angles.
		Matrix3d matrix = getRotationState().asMatrix();
		Vector3d v = matrix.transform(new Vector3d(localPos.x, localPos.y, localPos.z));
		return new Vec3(v.x, v.y, v.z);
	}

	public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
		Matrix3d matrix = new Matrix3d(getRotationState().asMatrix()).transpose();
		Vector3d v = matrix.transform(new Vector3d(localPos.x, localPos.y, localPos.z));
		return new Vec3(v.x, v.y, v.z);
	}

	public Vec3 getAnchorVec() {
		return position();
	}

	public ContraptionRotationState getRotationState() {
		// Always a fresh state with every angle zero, so both rotations are the identity; in
		// Create each entity type supplies its own state.
		return new ContraptionRotationState();
	}

	@Override
	public void tick() {
		if (contraption == null) {
			discard();
			return;
		}
		if (!initialized)
			contraptionInitialize();
		tickContraption();
		super.tick();
	}

	protected abstract void tickContraption();

	protected abstract StructureTransform makeStructureTransform();

	protected abstract float getStalledAngle();

	protected abstract void handleStallInformation(double x, double y, double z, float angle);

	public void applyLocalTransforms(PoseStack matrixStack, float partialTicks) {
	}

	/** Places the contraption's blocks back into the world and removes the entity. */
	public void disassemble() {
		if (!isAlive() || contraption == null)
			return;
		StructureTransform transform = makeStructureTransform();
		contraption.addBlocksToWorld(level(), transform);
		discard();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag compound) {
		readAdditional(compound, false);
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag compound) {
		writeAdditional(compound, level().registryAccess(), false);
	}

	protected void readAdditional(CompoundTag compound, boolean spawnPacket) {
		if (compound.isEmpty())
			return;
		initialized = compound.getBoolean("Initialized");
		if (compound.contains("Contraption"))
			contraption = Contraption.fromNBT(level(), compound.getCompound("Contraption"), spawnPacket);
		if (contraption != null)
			contraption.entity = this;
	}

	protected void writeAdditional(CompoundTag compound, HolderLookup.Provider registries, boolean spawnPacket) {
		if (contraption != null)
			compound.put("Contraption", contraption.writeNBT(registries, spawnPacket));
		compound.putBoolean("Initialized", initialized);
	}

	/** Whether the entity carries a contraption that can be drawn. */
	public boolean isReadyForRender() {
		return contraption != null;
	}

	/** The rotation angles of a contraption entity. */
	public static class ContraptionRotationState {

		public float xRotation = 0;
		public float yRotation = 0;
		public float zRotation = 0;
		public float secondYRotation = 0;
		private Matrix3d matrix;

		/** The rotation as a matrix: Z, then X, then Y, then the second Y. */
		public Matrix3d asMatrix() {
			if (matrix != null)
				return matrix;
			matrix = new Matrix3d().identity();
			if (secondYRotation != 0)
				matrix.rotateY(Math.toRadians(secondYRotation));
			if (yRotation != 0)
				matrix.rotateY(Math.toRadians(yRotation));
			if (xRotation != 0)
				matrix.rotateX(Math.toRadians(xRotation));
			if (zRotation != 0)
				matrix.rotateZ(Math.toRadians(zRotation));
			return matrix;
		}
	}
}
