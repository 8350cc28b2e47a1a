// Stand-in for the host: Minecraft's SimpleWaterloggedBlock (a block that can hold water).
package net.minecraft.world.level.block;

/**
 * Empty: no default water methods, unlike Minecraft's.
 */
public interface SimpleWaterloggedBlock {
}
