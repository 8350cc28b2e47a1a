// Stand-in for the host: Minecraft's InteractionHand.
package net.minecraft.world;

/**
 * No OFF_HAND here, unlike Minecraft's enum.
 */
public enum InteractionHand {
	MAIN_HAND
}
