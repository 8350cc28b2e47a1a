/*
 * Builds the mod's datapack registry entries for data generation: three overworld ore veins, the
 * ruins registries supplied by RuinsWorldgen, and five damage types. Each Ore record drives three
 * entries keyed by its name. These are a configured ore feature, a placed feature that looks that
 * configured feature up, and a biome modifier that looks up the placed feature and adds it to
 * overworld-tagged biomes. Both lookups use getOrThrow, so the record's keys must match across the
 * three stages or the build fails.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.data.worldgen.features.FeatureUtils;
import net.minecraft.data.worldgen.placement.PlacementUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.fuelcycle.fan.NuclearFanTypes;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;

/**
 * Datapack-registry data: configured/placed ore features, biome modifiers, ruins
 * structures and damage types, emitted via a {@link RegistrySetBuilder}.
 */
public final class NuclearWorldgen {

    private NuclearWorldgen() {}

    /**
     * name is the id path for all three entries, replaces is the block tag the vein may replace,
     * veinSize goes to OreConfiguration, perChunk is the attempts per chunk, and minY and maxY are
     * absolute heights. For example, uranium has size 12, six attempts and Y from -64 to 0, and it
     * replaces deepslate.
     */
    private record Ore(String name, Supplier<Block> block, TagKey<Block> replaces,
                       int veinSize, int perChunk, int minY, int maxY) {
        /**
         * The configured and placed keys share one name, for example
         * create_nuclearindustry:uranium_ore in both registries, which is how placedFeatures finds
         * the configured feature.
         */
        ResourceKey<ConfiguredFeature<?, ?>> configured() { return key(Registries.CONFIGURED_FEATURE, name); }
        ResourceKey<PlacedFeature> placed() { return key(Registries.PLACED_FEATURE, name); }
    }

    /**
     * Overworld ore veins.
     */
    private static final List<Ore> ORES = List.of(
            new Ore("uranium_ore", AllNuclearBlocks.URANIUM_ORE::get, BlockTags.DEEPSLATE_ORE_REPLACEABLES, 12, 6, -64, 0),
            new Ore("borax_ore", AllNuclearBlocks.BORAX_ORE::get, BlockTags.STONE_ORE_REPLACEABLES, 5, 4, 5, 74),
            new Ore("spodumene_ore", AllNuclearBlocks.SPODUMENE_ORE::get, BlockTags.STONE_ORE_REPLACEABLES, 7, 5, 0, 64)
    );

    /** Builds the mod's datapack registry entries. */
    public static RegistrySetBuilder registries() {
        return new RegistrySetBuilder()
                .add(Registries.CONFIGURED_FEATURE, NuclearWorldgen::configuredFeatures)
                .add(Registries.PLACED_FEATURE, NuclearWorldgen::placedFeatures)
                .add(NeoForgeRegistries.Keys.BIOME_MODIFIERS, NuclearWorldgen::biomeModifiers)
                // Ruins: processors, pools, structures and structure sets.
                .add(Registries.PROCESSOR_LIST, RuinsWorldgen::processors)
                .add(Registries.TEMPLATE_POOL, RuinsWorldgen::pools)
                .add(Registries.STRUCTURE, RuinsWorldgen::structures)
                .add(Registries.STRUCTURE_SET, RuinsWorldgen::structureSets)
                // Data-driven damage types.
                .add(Registries.DAMAGE_TYPE, ctx -> {
                    // The float is the hunger exhaustion added when the damage hits: 0 for
                    // radiation and 0.1 for the rest. Types built without a DamageScaling get the
                    // constructor default, which scales with difficulty only when a non-player
                    // living entity causes the damage.
                    ctx.register(AllNuclearRadiation.RADIATION_DAMAGE,
                            new DamageType("create_nuclearindustry.radiation", 0.0F));
                    // BURNING makes a hit play the burning hurt sound instead of the default.
                    ctx.register(AllNuclearRadiation.PLUTONIUM_BURN,
                            new DamageType("create_nuclearindustry.plutonium_burn", 0.1F, DamageEffects.BURNING));
                    // Blast wave damage is never scaled by difficulty.
                    ctx.register(CivilDefenseRegistry.BLAST_WAVE_DAMAGE,
                            new DamageType("create_nuclearindustry.blast_wave",
                                    DamageScaling.NEVER, 0.1F));
                    ctx.register(ExplosiveRegistry.NUCLEAR_FLASH,
                            new DamageType("create_nuclearindustry.nuclear_flash", 0.1F,
                                    DamageEffects.BURNING));
                    // The message id is also the stem of the death-message language keys for this
                    // type.
                    ctx.register(NuclearFanTypes.ACID_DAMAGE,
                            new DamageType("create_nuclearindustry.acid", 0.1F));
                });
    }

    /**
     * Each vein places the ore's default state over blocks matching its replaces tag, and a 0.0
     * discard chance keeps ore blocks even when they touch air.
     */
    private static void configuredFeatures(BootstrapContext<ConfiguredFeature<?, ?>> ctx) {
        for (Ore ore : ORES) {
            FeatureUtils.register(ctx, ore.configured(), Feature.ORE,
                    new OreConfiguration(
                            List.of(OreConfiguration.target(new TagMatchTest(ore.replaces), ore.block.get().defaultBlockState())),
                            ore.veinSize, 0.0F));
        }
    }

    private static void placedFeatures(BootstrapContext<PlacedFeature> ctx) {
        // getOrThrow fails the build if configuredFeatures registered no entry under the ore's
        // configured key.
        HolderGetter<ConfiguredFeature<?, ?>> configured = ctx.lookup(Registries.CONFIGURED_FEATURE);
        for (Ore ore : ORES) {
            // The placement steps run in order. The feature is tried perChunk times, and each try
            // is spread to a random x/z in the chunk and given a uniform Y in range. A try is kept
            // only if the biome at that spot lists this feature; for borax that means 4 tries
            // between Y 5 and 74.
            PlacementUtils.register(ctx, ore.placed(), configured.getOrThrow(ore.configured()),
                    List.of(
                            CountPlacement.of(ore.perChunk),
                            InSquarePlacement.spread(),
                            HeightRangePlacement.uniform(VerticalAnchor.absolute(ore.minY), VerticalAnchor.absolute(ore.maxY)),
                            BiomeFilter.biome()
                    ));
        }
    }

    private static void biomeModifiers(BootstrapContext<BiomeModifier> ctx) {
        HolderGetter<Biome> biomes = ctx.lookup(Registries.BIOME);
        HolderGetter<PlacedFeature> placed = ctx.lookup(Registries.PLACED_FEATURE);
        for (Ore ore : ORES) {
            // One modifier per ore, named after it, adds the placed feature to IS_OVERWORLD biomes
            // at the underground-ores step, which is what lets BiomeFilter pass there.
            ctx.register(key(NeoForgeRegistries.Keys.BIOME_MODIFIERS, ore.name),
                    new BiomeModifiers.AddFeaturesBiomeModifier(
                            biomes.getOrThrow(BiomeTags.IS_OVERWORLD),
                            HolderSet.direct(placed.getOrThrow(ore.placed())),
                            GenerationStep.Decoration.UNDERGROUND_ORES));
        }
    }

    /**
     * Puts the name under the mod namespace in the given registry.
     */
    private static <T> ResourceKey<T> key(ResourceKey<? extends Registry<T>> registry, String name) {
        return ResourceKey.create(registry, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", name));
    }
}
