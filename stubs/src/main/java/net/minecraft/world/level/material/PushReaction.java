// Stand-in for the host: Minecraft's PushReaction.
package net.minecraft.world.level.material;

/**
 * Lacks Minecraft's IGNORE and PUSH_ONLY.
 */
public enum PushReaction {
	NORMAL, DESTROY, BLOCK;
}
