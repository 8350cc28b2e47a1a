// Stand-in for the host: Create's behaviour of a block while it moves on a contraption, with its per-block table.
package com.simibubi.create.api.behaviour.movement;

import javax.annotation.Nullable;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public interface MovementBehaviour {

	SimpleRegistry<Block, MovementBehaviour> REGISTRY = SimpleRegistry.create();

	default void tick(MovementContext context) {
	}

	default void stopMoving(MovementContext context) {
	}

	default boolean mustTickWhileDisabled() {
		return false;
	}

	/**
	 * Null in this stub; Create's default returns the moving block's own item.
	 */
	@Nullable
	default ItemStack canBeDisabledVia(MovementContext context) {
		return null;
	}
}
