// Stand-in for the host: Minecraft's StructureSpawnOverride (which mobs a structure spawns; kept as given).
package net.minecraft.world.level.levelgen.structure;

public record StructureSpawnOverride(String boundingBox) {
}
