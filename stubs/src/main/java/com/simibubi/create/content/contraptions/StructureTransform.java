// Stand-in for the host: Create's move and rotation applied to blocks when a contraption is placed back.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

public class StructureTransform {

	public BlockPos offset;
	public int angle;
	public Direction.Axis rotationAxis;
	public Rotation rotation;

	public StructureTransform(BlockPos offset, float xRotation, float yRotation, float zRotation) {
		this.offset = offset;
		if (xRotation != 0) {
			rotationAxis = Direction.Axis.X;
			angle = Math.round(xRotation / 90) * 90;
		}
		if (yRotation != 0) {
			rotationAxis = Direction.Axis.Y;
			angle = Math.round(yRotation / 90) * 90;
		}
		if (zRotation != 0) {
			rotationAxis = Direction.Axis.Z;
			angle = Math.round(zRotation / 90) * 90;
		}
		angle %= 360;
		if (angle < -90)
			angle += 360;
		this.rotation = Rotation.NONE;
		if (angle == -90 || angle == 270)
			this.rotation = Rotation.CLOCKWISE_90;
		if (angle == 90)
			this.rotation = Rotation.COUNTERCLOCKWISE_90;
		if (angle == 180)
			this.rotation = Rotation.CLOCKWISE_180;
	}

	/** Places a local position into the world: rotation about the Y axis, then the offset. */
	public BlockPos apply(BlockPos localPos) {
		BlockPos rotated = localPos;
		// Only a rotation about Y moves the position in this stub, and an X or Z rotation leaves
		// it unrotated before the offset is added. Create's transform also rotates about those
		// axes.
		if (rotationAxis == Direction.Axis.Y) {
			rotated = switch (rotation) {
				case CLOCKWISE_90 -> new BlockPos(-localPos.getZ(), localPos.getY(), localPos.getX());
				case CLOCKWISE_180 -> new BlockPos(-localPos.getX(), localPos.getY(), -localPos.getZ());
				case COUNTERCLOCKWISE_90 -> new BlockPos(localPos.getZ(), localPos.getY(), -localPos.getX());
				default -> localPos;
			};
		}
		return rotated.offset(offset);
	}
}
