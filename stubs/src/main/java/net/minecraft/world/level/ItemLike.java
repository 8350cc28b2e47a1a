// Stand-in for the host: Minecraft's ItemLike (anything that names an item).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

@FunctionalInterface
public interface ItemLike {
	Item asItem();
}
