// Stand-in for the host: Minecraft's BlockTags (the game's own block tags the mod names).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class BlockTags {
    public static final TagKey<Block> BASE_STONE_NETHER = vanilla("base_stone_nether");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = vanilla("base_stone_overworld");
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = vanilla("deepslate_ore_replaceables");
    public static final TagKey<Block> DIRT = vanilla("dirt");
    public static final TagKey<Block> IMPERMEABLE = vanilla("impermeable");
    public static final TagKey<Block> LEAVES = vanilla("leaves");
    public static final TagKey<Block> LOGS = vanilla("logs");
    public static final TagKey<Block> MINEABLE_WITH_AXE = vanilla("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = vanilla("mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = vanilla("mineable/shovel");
    public static final TagKey<Block> NEEDS_IRON_TOOL = vanilla("needs_iron_tool");
    public static final TagKey<Block> NYLIUM = vanilla("nylium");
    public static final TagKey<Block> SAND = vanilla("sand");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = vanilla("stone_ore_replaceables");
    public static final TagKey<Block> TERRACOTTA = vanilla("terracotta");

    private BlockTags() {
    }

    /** NeoForge: a block tag of any namespace. */
    public static TagKey<Block> create(ResourceLocation name) {
        return TagKey.create(Registries.BLOCK, name);
    }

    private static TagKey<Block> vanilla(String name) {
        return create(ResourceLocation.withDefaultNamespace(name));
    }
}
