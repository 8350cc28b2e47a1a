// Stand-in for the host: Minecraft's PlacementModifier (one step of where a feature goes; kept as data).
package net.minecraft.world.level.levelgen.placement;

public abstract class PlacementModifier {
}
