package org.solbenex.create_nuclearindustry.ruins;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/** Tag keys of the ruins feature. */
public final class RuinsTags {

    /** Biomes where an abandoned nuclear power plant may appear. */
    public static final TagKey<Biome> HAS_ABANDONED_POWER_PLANT = biome("has_structure/abandoned_power_plant");

    /** Biomes where a civil fallout shelter may appear. */
    public static final TagKey<Biome> HAS_CIVIL_SHELTER = biome("has_structure/civil_shelter");

    /** Biomes where a military bunker may appear. */
    public static final TagKey<Biome> HAS_MILITARY_BUNKER = biome("has_structure/military_bunker");

    /** Blocks forbidden in ruins. */
    public static final TagKey<Block> RUIN_FORBIDDEN = block("ruin_forbidden");

    /** Blocks that may rot in ruins. */
    public static final TagKey<Block> RUIN_ROTTABLE = block("ruin_rottable");

    private RuinsTags() {
    }

    /**
     * Every tag lives in the create_nuclearindustry namespace; for example, the power plant tag
     * becomes create_nuclearindustry:has_structure/abandoned_power_plant.
     */
    private static TagKey<Biome> biome(String path) {
        return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
    }

    private static TagKey<Block> block(String path) {
        // Block tags use the same namespace, so RUIN_FORBIDDEN resolves to
        // create_nuclearindustry:ruin_forbidden.
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
    }
}
