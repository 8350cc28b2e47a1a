// Stand-in for the host: Minecraft's Containers helper (drops stacks into the world as item entities).
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
	public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
		if (stack.isEmpty()) return;
		// One still entity at the block centre; Minecraft splits the stack into several randomly
		// placed, moving entities.
		ItemEntity entity = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.copyAndClear());
		level.addFreshEntity(entity);
	}
}
