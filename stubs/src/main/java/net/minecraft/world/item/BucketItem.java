// Stand-in for the host: Minecraft's BucketItem (a bucket that holds a fluid).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
	public BucketItem(Fluid content, Item.Properties properties) {
		// The fluid argument is dropped here, while Minecraft's BucketItem keeps it as the
		// bucket's content.
		super(properties);
	}
}
