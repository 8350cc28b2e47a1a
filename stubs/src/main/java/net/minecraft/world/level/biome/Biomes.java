// Stand-in for the host: Minecraft's biome keys (only those the mod names).
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
	public static final ResourceKey<Biome> PLAINS = register("plains");
	public static final ResourceKey<Biome> SUNFLOWER_PLAINS = register("sunflower_plains");
	public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains");
	public static final ResourceKey<Biome> DESERT = register("desert");
	public static final ResourceKey<Biome> SAVANNA = register("savanna");
	public static final ResourceKey<Biome> MEADOW = register("meadow");
	public static final ResourceKey<Biome> FOREST = register("forest");
	public static final ResourceKey<Biome> BIRCH_FOREST = register("birch_forest");
	public static final ResourceKey<Biome> TAIGA = register("taiga");
	public static final ResourceKey<Biome> SNOWY_TAIGA = register("snowy_taiga");
	public static final ResourceKey<Biome> CHERRY_GROVE = register("cherry_grove");
	public static final ResourceKey<Biome> DARK_FOREST = register("dark_forest");
	public static final ResourceKey<Biome> OLD_GROWTH_PINE_TAIGA = register("old_growth_pine_taiga");
	public static final ResourceKey<Biome> BADLANDS = register("badlands");
	public static final ResourceKey<Biome> WOODED_BADLANDS = register("wooded_badlands");
	public static final ResourceKey<Biome> ERODED_BADLANDS = register("eroded_badlands");
	public static final ResourceKey<Biome> WINDSWEPT_HILLS = register("windswept_hills");
	public static final ResourceKey<Biome> WINDSWEPT_FOREST = register("windswept_forest");
	public static final ResourceKey<Biome> IS_DESERT = register("is_desert");
	public static final ResourceKey<Biome> IS_MUSHROOM = register("is_mushroom");
	public static final ResourceKey<Biome> IS_PLAINS = register("is_plains");
	public static final ResourceKey<Biome> IS_SAVANNA = register("is_savanna");
	public static final ResourceKey<Biome> IS_SNOWY = register("is_snowy");
	public static final ResourceKey<Biome> IS_SWAMP = register("is_swamp");
	public static final ResourceKey<Biome> SAVANNA_PLATEAU = register("savanna_plateau");
	public static final ResourceKey<Biome> WINDSWEPT_GRAVELLY_HILLS = register("windswept_gravelly_hills");
	public static final ResourceKey<Biome> WINDSWEPT_SAVANNA = register("windswept_savanna");

	private Biomes() {
	}

	private static ResourceKey<Biome> register(String name) {
		return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
	}
}
