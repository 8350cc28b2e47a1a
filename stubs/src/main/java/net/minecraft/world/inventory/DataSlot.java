// Stand-in for the host: Minecraft's DataSlot (one int value shared by a menu).
package net.minecraft.world.inventory;

public abstract class DataSlot {
	public abstract int get();

	public abstract void set(int value);
}
