// Stand-in for the host: Minecraft's TerrainAdjustment.
package net.minecraft.world.level.levelgen.structure;

public enum TerrainAdjustment {
	BEARD_THIN, BEARD_BOX;
}
