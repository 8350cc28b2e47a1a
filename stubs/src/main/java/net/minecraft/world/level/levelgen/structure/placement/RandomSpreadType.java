// Stand-in for the host: Minecraft's RandomSpreadType (how a spread offset is drawn).
package net.minecraft.world.level.levelgen.structure.placement;

public enum RandomSpreadType {
	LINEAR
}
