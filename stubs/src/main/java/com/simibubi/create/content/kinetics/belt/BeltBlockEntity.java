// Stand-in for the host: Create's belt segment; the controller segment holds the carried items.
package com.simibubi.create.content.kinetics.belt;

import javax.annotation.Nullable;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BeltBlockEntity extends KineticBlockEntity {

	protected BlockPos controller;
	protected BeltInventory inventory;

	public BeltBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		controller = BlockPos.ZERO;
	}

	public boolean isController() {
		return controller != null && worldPosition.getX() == controller.getX() && worldPosition.getY() == controller.getY()
				&& worldPosition.getZ() == controller.getZ();
	}

	@Nullable
	public BeltBlockEntity getControllerBE() {
		if (controller == null || !hasLevel())
			return null;
		if (level.getBlockEntity(controller) instanceof BeltBlockEntity belt)
			return belt;
		return null;
	}

	public void setController(BlockPos controller) {
		this.controller = controller;
	}

	public BeltInventory getInventory() {
		if (!isController()) {
			BeltBlockEntity controllerBE = getControllerBE();
			if (controllerBE != null)
				return controllerBE.getInventory();
			return null;
		}
		if (inventory == null)
			inventory = new BeltInventory();
		return inventory;
	}
}
