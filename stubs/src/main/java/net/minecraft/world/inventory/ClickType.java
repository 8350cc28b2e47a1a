// Stand-in for the host: the kinds of click on a menu slot.
package net.minecraft.world.inventory;

/**
 * Only two of Minecraft's seven click kinds.
 */
public enum ClickType {
	QUICK_MOVE,
	SWAP
}
