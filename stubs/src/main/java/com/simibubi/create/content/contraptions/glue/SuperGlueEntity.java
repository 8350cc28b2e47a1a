// Stand-in for the host: Create's super glue, an entity whose box glues the blocks inside it together.
package com.simibubi.create.content.contraptions.glue;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

import com.simibubi.create.AllEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SuperGlueEntity extends Entity {

	/** The glued box; it is this entity's bounding box. */
	private AABB glueBox;

	public SuperGlueEntity(EntityType<?> type, Level world) {
		super(type, world);
	}

	public SuperGlueEntity(Level world, AABB boundingBox) {
		this(AllEntityTypes.SUPER_GLUE.get(), world);
		this.glueBox = boundingBox;
		resetPositionToBB();
	}

	public void resetPositionToBB() {
		AABB bb = getBoundingBox();
		setPos(bb.getCenter().x, bb.minY, bb.getCenter().z);
	}

	/** Two neighbouring blocks are glued when one glue box holds both block centres. */
	public static boolean isGlued(LevelAccessor level, BlockPos blockPos, Direction direction,
			@Nullable Set<SuperGlueEntity> cached) {
		BlockPos targetPos = blockPos.relative(direction);
		Vec3 from = Vec3.atCenterOf(blockPos);
		Vec3 to = Vec3.atCenterOf(targetPos);
		// In this stub a given cache is the only place looked in, and it is never added to.
		// Create's check also searches the world when the cache has no match, and adds the glue it
		// finds to the cache.
		Collection<SuperGlueEntity> candidates = cached;
		if (candidates == null) {
			if (!(level instanceof Level world))
				return false;
			candidates = world.getEntitiesOfClass(SuperGlueEntity.class, new AABB(from, to).inflate(0.5));
		}
		for (SuperGlueEntity glue : candidates)
			if (glue.contains(from) && glue.contains(to))
				return true;
		return false;
	}

	@Override
	public AABB getBoundingBox() {
		return glueBox != null ? glueBox : super.getBoundingBox();
	}

	private boolean contains(Vec3 point) {
		return getBoundingBox().contains(point);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag compound) {
		Vec3 position = position();
		AABB box = new AABB(compound.getDouble("MinX"), compound.getDouble("MinY"), compound.getDouble("MinZ"),
				compound.getDouble("MaxX"), compound.getDouble("MaxY"), compound.getDouble("MaxZ"));
		if (box.getXsize() > 0)
			this.glueBox = box;
		setPos(position.x, position.y, position.z);
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag compound) {
		AABB box = getBoundingBox();
		compound.putDouble("MinX", box.minX);
		compound.putDouble("MinY", box.minY);
		compound.putDouble("MinZ", box.minZ);
		compound.putDouble("MaxX", box.maxX);
		compound.putDouble("MaxY", box.maxY);
		compound.putDouble("MaxZ", box.maxZ);
	}
}
