// Stand-in for the host: Minecraft's LiquidSettings.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/**
 * Lacks Minecraft's APPLY_WATERLOGGING constant.
 */
public enum LiquidSettings {
	IGNORE_WATERLOGGING;
}
