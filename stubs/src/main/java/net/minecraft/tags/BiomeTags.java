// Stand-in for the host: Minecraft's BiomeTags (the game's own biome tags the mod names).
package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class BiomeTags {
    public static final TagKey<Biome> IS_BADLANDS = vanilla("is_badlands");
    public static final TagKey<Biome> IS_BEACH = vanilla("is_beach");
    public static final TagKey<Biome> IS_DEEP_OCEAN = vanilla("is_deep_ocean");
    public static final TagKey<Biome> IS_FOREST = vanilla("is_forest");
    public static final TagKey<Biome> IS_JUNGLE = vanilla("is_jungle");
    public static final TagKey<Biome> IS_MOUNTAIN = vanilla("is_mountain");
    public static final TagKey<Biome> IS_OCEAN = vanilla("is_ocean");
    public static final TagKey<Biome> IS_OVERWORLD = vanilla("is_overworld");
    public static final TagKey<Biome> IS_RIVER = vanilla("is_river");
    public static final TagKey<Biome> IS_TAIGA = vanilla("is_taiga");

    private BiomeTags() {
    }

    private static TagKey<Biome> create(ResourceLocation name) {
        return TagKey.create(Registries.BIOME, name);
    }

    private static TagKey<Biome> vanilla(String name) {
        return create(ResourceLocation.withDefaultNamespace(name));
    }
}
