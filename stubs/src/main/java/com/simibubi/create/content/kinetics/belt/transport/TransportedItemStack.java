// Stand-in for the host: Create's item travelling on a belt.
package com.simibubi.create.content.kinetics.belt.transport;

import net.minecraft.world.item.ItemStack;

public class TransportedItemStack {

	public ItemStack stack;
	public float beltPosition;
	public float sideOffset;
	public int angle;
	public int insertedAt;
	public boolean locked;
	public boolean lockedExternally;
	public float prevBeltPosition;
	public float prevSideOffset;

	/**
	 * Angle stays zero here; Create's constructor gives items that aren't upright a random angle.
	 */
	public TransportedItemStack(ItemStack stack) {
		this.stack = stack;
	}

	public TransportedItemStack copy() {
		TransportedItemStack copy = new TransportedItemStack(stack.copy());
		copy.beltPosition = beltPosition;
		copy.insertedAt = insertedAt;
		copy.sideOffset = sideOffset;
		copy.prevBeltPosition = prevBeltPosition;
		copy.prevSideOffset = prevSideOffset;
		copy.locked = locked;
		copy.lockedExternally = lockedExternally;
		copy.angle = angle;
		return copy;
	}
}
