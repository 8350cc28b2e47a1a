/*
 * Writes the ruin biome tags under the create_nuclearindustry namespace during data generation.
 * addTags fills three tags, one for each ruin kind named in RuinsTags, and each tag starts from
 * the shared FLAT list. The power plant gets only those ten biomes. The civil shelter adds three
 * wooded biomes, and the military bunker adds badlands, windswept and savanna-plateau biomes.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.BiomeTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.solbenex.create_nuclearindustry.ruins.RuinsTags;

/**
 * The ruin biome tags: which biomes each kind of ruin may generate in.
 */
final class RuinsBiomeTagsProvider extends BiomeTagsProvider {

    /** Open, buildable ground shared by every ruin. */
    private static final List<ResourceKey<Biome>> FLAT = List.of(
            Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.SNOWY_PLAINS, Biomes.DESERT,
            Biomes.SAVANNA, Biomes.MEADOW, Biomes.FOREST, Biomes.BIRCH_FOREST,
            Biomes.TAIGA, Biomes.SNOWY_TAIGA);

    RuinsBiomeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                           ExistingFileHelper existingFiles) {
        // The namespace string sets which mod id the generated tag files belong to.
        super(output, lookup, "create_nuclearindustry", existingFiles);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // tag returns an appender for the key, and the ten FLAT biomes go in before any extras.
        TagsProvider.TagAppender<Biome> plant = tag(RuinsTags.HAS_ABANDONED_POWER_PLANT);
        FLAT.forEach(plant::add);

        TagsProvider.TagAppender<Biome> shelter = tag(RuinsTags.HAS_CIVIL_SHELTER);
        FLAT.forEach(shelter::add);
        // The shelter tag ends with 13 biomes: the ten FLAT ones plus these three.
        shelter.add(Biomes.CHERRY_GROVE, Biomes.DARK_FOREST, Biomes.OLD_GROWTH_PINE_TAIGA);

        TagsProvider.TagAppender<Biome> bunker = tag(RuinsTags.HAS_MILITARY_BUNKER);
        FLAT.forEach(bunker::add);
        // The bunker tag ends with 18 biomes: the ten FLAT ones plus these eight rougher ones.
        bunker.add(Biomes.BADLANDS, Biomes.WOODED_BADLANDS, Biomes.ERODED_BADLANDS,
                Biomes.WINDSWEPT_HILLS, Biomes.WINDSWEPT_FOREST,
                Biomes.WINDSWEPT_GRAVELLY_HILLS, Biomes.WINDSWEPT_SAVANNA,
                Biomes.SAVANNA_PLATEAU);
    }

    @Override
    public String getName() {
        // The label the data generator shows for this provider in its run output.
        return "Ruins biome tags";
    }
}
