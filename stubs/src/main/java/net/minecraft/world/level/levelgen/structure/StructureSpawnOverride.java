// Stand-in for the host: Minecraft's StructureSpawnOverride (which mobs a structure spawns; only named by the mod).
package net.minecraft.world.level.levelgen.structure;

public record StructureSpawnOverride() {
}
