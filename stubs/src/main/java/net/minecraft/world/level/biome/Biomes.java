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
	public static final ResourceKey<Biome> SAVANNA_PLATEAU = register("savanna_plateau");
	public static final ResourceKey<Biome> WINDSWEPT_GRAVELLY_HILLS = register("windswept_gravelly_hills");
	public static final ResourceKey<Biome> WINDSWEPT_SAVANNA = register("windswept_savanna");

	/**
	 * Temperature 0.8 with precipitation, as vanilla plains, though the Biome here drops both
	 * values.
	 */
	private static final Biome PLAINS_BIOME = new Biome(0.8F, true);

	private Biomes() {
	}

	/**
	 * The plains biome from these registries when they have one, else a plain stand-in biome under the plains
	 * key (the stand-in world has no biome data of its own).
	 */
	public static net.minecraft.core.Holder<Biome> plains(net.minecraft.core.HolderLookup.Provider registries) {
		if (registries instanceof net.minecraft.core.RegistryAccess access) {
			var registry = access.<Biome>registry(Registries.BIOME);
			if (registry.isPresent()) {
				var holder = registry.get().getHolder(PLAINS);
				if (holder.isPresent()) return holder.get();
			}
		}
		return PLAINS_HOLDER;
	}

	private static final net.minecraft.core.Holder<Biome> PLAINS_HOLDER = new net.minecraft.core.Holder<>() {
		@Override
		public Biome value() {
			return PLAINS_BIOME;
		}

		@Override
		public java.util.Optional<ResourceKey<Biome>> unwrapKey() {
			return java.util.Optional.of(PLAINS);
		}
	};

	private static ResourceKey<Biome> register(String name) {
		return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
	}
}
