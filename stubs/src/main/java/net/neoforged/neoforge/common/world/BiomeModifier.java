// Stand-in for the host: NeoForge's biome modifier (worldgen data; kept, not applied).
package net.neoforged.neoforge.common.world;

public interface BiomeModifier {
}
