// Stand-in for the host: Create's contraption collision helpers; only the frame conversion is stood in.
package com.simibubi.create.content.contraptions;

import org.joml.Matrix3d;
import org.joml.Vector3d;

import net.minecraft.world.phys.Vec3;

public final class ContraptionCollider {

	private ContraptionCollider() {
	}

	/** A world position in the contraption's frame: relative to its anchor, rotated back, around the block centre. */
	public static Vec3 worldToLocalPos(Vec3 worldPos, AbstractContraptionEntity contraptionEntity) {
		return worldToLocalPos(worldPos, contraptionEntity.getAnchorVec(), contraptionEntity.getRotationState());
	}

	public static Vec3 worldToLocalPos(Vec3 worldPos, Vec3 anchorVec, AbstractContraptionEntity.ContraptionRotationState rotation) {
		Vec3 centerOfBlock = new Vec3(0.5, 0.5, 0.5);
		Vec3 position = worldPos.subtract(anchorVec).subtract(centerOfBlock);
		Matrix3d inverse = new Matrix3d(rotation.asMatrix()).transpose();
		Vector3d rotated = inverse.transform(new Vector3d(position.x, position.y, position.z));
		return new Vec3(rotated.x, rotated.y, rotated.z).add(centerOfBlock);
	}
}
