// Stand-in for the host: Create's entity of a train carriage.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CarriageContraptionEntity extends AbstractContraptionEntity {

	public CarriageContraptionEntity(EntityType<?> type, Level level) {
		super(type, level);
	}

	/**
	 * This is empty here. Create's carriage entity follows its train each tick.
	 */
	@Override
	protected void tickContraption() {
	}

	@Override
	protected StructureTransform makeStructureTransform() {
		return new StructureTransform(blockPosition(), 0, getYRot(), 0);
	}

	@Override
	protected float getStalledAngle() {
		return getYRot();
	}

	@Override
	protected void handleStallInformation(double x, double y, double z, float angle) {
		setPos(x, y, z);
	}
}
