// Stand-in for the host: Minecraft's built-in blocks (only those the mod names), registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
	public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().air().replaceable()));
	public static final Block VOID_AIR = register("void_air", new Block(BlockBehaviour.Properties.of().noCollission().air().replaceable()));
	public static final Block STONE = register("stone", plain(1.5F, 6.0F));
	public static final Block ANDESITE = register("andesite", plain(1.5F, 6.0F));
	public static final Block POLISHED_ANDESITE = register("polished_andesite", plain(1.5F, 6.0F));
	public static final Block BASALT = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(1.25F, 4.2F)));
	public static final Block POLISHED_BASALT = register("polished_basalt", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(1.25F, 4.2F)));
	public static final Block SMOOTH_BASALT = register("smooth_basalt", plain(1.25F, 4.2F));
	public static final Block BEDROCK = register("bedrock", plain(-1.0F, 3600000.0F));
	/**
	 * No friction is set, so both ices are as grippy as stone here; in Minecraft blue ice has
	 * friction 0.989 and packed ice 0.98.
	 */
	public static final Block BLUE_ICE = register("blue_ice", plain(2.8F, 2.8F));
	public static final Block PACKED_ICE = register("packed_ice", plain(0.5F, 0.5F));
	public static final Block BRICKS = register("bricks", plain(2.0F, 6.0F));
	public static final Block CHAIN = register("chain", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion()));
	public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", plain(3.5F, 6.0F));
	public static final Block CHISELED_TUFF = register("chiseled_tuff", plain(1.5F, 6.0F));
	public static final Block CHISELED_TUFF_BRICKS = register("chiseled_tuff_bricks", plain(1.5F, 6.0F));
	public static final Block CLAY = register("clay", plain(0.6F, 0.6F));
	public static final Block COARSE_DIRT = register("coarse_dirt", plain(0.5F, 0.5F));
	public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", plain(3.5F, 6.0F));
	public static final Block COBBLESTONE = register("cobblestone", plain(2.0F, 6.0F));
	public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of().noCollission().strength(4.0F)));
	public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", plain(3.5F, 6.0F));
	public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", plain(3.5F, 6.0F));
	public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", plain(1.5F, 6.0F));
	/**
	 * No light here; Minecraft's crying obsidian gives light level 10.
	 */
	public static final Block CRYING_OBSIDIAN = register("crying_obsidian", plain(50.0F, 1200.0F));
	public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
	public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", plain(3.5F, 6.0F));
	public static final Block DEEPSLATE_TILES = register("deepslate_tiles", plain(3.5F, 6.0F));
	public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", plain(3.5F, 6.0F));
	public static final Block DIRT = register("dirt", plain(0.5F, 0.5F));
	public static final Block DIRT_PATH = register("dirt_path", plain(0.65F, 0.65F));
	public static final Block GRASS_BLOCK = register("grass_block", plain(0.6F, 0.6F));
	public static final Block MYCELIUM = register("mycelium", plain(0.6F, 0.6F));
	public static final Block PODZOL = register("podzol", plain(0.5F, 0.5F));
	public static final Block MUD = register("mud", plain(0.5F, 0.5F));
	/**
	 * Gravel and sand are plain blocks here and never fall, unlike Minecraft's falling blocks.
	 */
	public static final Block GRAVEL = register("gravel", plain(0.6F, 0.6F));
	public static final Block SAND = register("sand", plain(0.5F, 0.5F));
	public static final Block END_PORTAL_FRAME = register("end_portal_frame", plain(-1.0F, 3600000.0F));
	public static final Block END_STONE = register("end_stone", plain(3.0F, 9.0F));
	public static final Block FURNACE = register("furnace", new FurnaceBlock(BlockBehaviour.Properties.of().strength(3.5F).lightLevel(s -> s.getValue(FurnaceBlock.LIT) ? 13 : 0)));
	public static final Block BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of().strength(2.5F)));
	public static final Block GLASS = register("glass", new TransparentBlock(BlockBehaviour.Properties.of().strength(0.3F).noOcclusion()));
	/**
	 * Glass pane and iron bars are plain full blocks here; Minecraft's connect to neighbours as
	 * thin panes.
	 */
	public static final Block GLASS_PANE = register("glass_pane", new Block(BlockBehaviour.Properties.of().strength(0.3F).noOcclusion()));
	public static final Block IRON_BARS = register("iron_bars", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion()));
	public static final Block GRAY_CONCRETE = register("gray_concrete", plain(1.8F, 1.8F));
	public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", plain(1.8F, 1.8F));
	public static final Block WHITE_CONCRETE = register("white_concrete", plain(1.8F, 1.8F));
	public static final Block YELLOW_CONCRETE = register("yellow_concrete", plain(1.8F, 1.8F));
	public static final Block IRON_BLOCK = register("iron_block", plain(5.0F, 6.0F));
	public static final Block STRUCTURE_VOID = register("structure_void", new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
	public static final Block JIGSAW = register("jigsaw", plain(-1.0F, 3600000.0F));
	public static final Block LEVER = register("lever", new LeverBlock(BlockBehaviour.Properties.of().noCollission().strength(0.5F)));
	/**
	 * No light or damage here; Minecraft's magma block gives light 3 and burns entities standing
	 * on it.
	 */
	public static final Block MAGMA_BLOCK = register("magma_block", plain(0.5F, 0.5F));
	public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, BlockBehaviour.Properties.of().strength(3.0F).noOcclusion()));
	public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(WoodType.OAK, BlockBehaviour.Properties.of().strength(2.0F, 3.0F)));
	public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of().strength(0.2F).randomTicks().noOcclusion()));
	public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
	public static final Block OAK_PLANKS = register("oak_planks", plain(2.0F, 3.0F));
	public static final Block SPRUCE_PLANKS = register("spruce_planks", plain(2.0F, 3.0F));
	/**
	 * The slabs here are plain full blocks with no slab type property, unlike Minecraft's
	 * SlabBlock.
	 */
	public static final Block SPRUCE_SLAB = register("spruce_slab", plain(2.0F, 3.0F));
	public static final Block OBSIDIAN = register("obsidian", plain(50.0F, 1200.0F));
	public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).isRedstoneConductor((s, l, p) -> false)));
	public static final Block REDSTONE_LAMP = register("redstone_lamp", new RedstoneLampBlock(BlockBehaviour.Properties.of().strength(0.3F).lightLevel(s -> s.getValue(RedstoneLampBlock.LIT) ? 15 : 0)));
	public static final Block COMPARATOR = register("comparator", new ComparatorBlock(BlockBehaviour.Properties.of().instabreak()));
	public static final Block COMPOSTER = register("composter", new ComposterBlock(BlockBehaviour.Properties.of().strength(0.6F)));
	/**
	 * No light level is given, so the campfire is dark here; Minecraft's campfire gives 15 when
	 * lit.
	 */
	public static final Block CAMPFIRE = register("campfire", new CampfireBlock(true, 1, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion()));
	public static final Block SMOOTH_STONE = register("smooth_stone", plain(2.0F, 6.0F));
	public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", plain(2.0F, 6.0F));
	public static final Block SNOW_BLOCK = register("snow_block", plain(0.2F, 0.2F));
	public static final Block STONE_BRICKS = register("stone_bricks", plain(1.5F, 6.0F));
	public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", plain(2.0F, 6.0F));
	public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().noCollission().instabreak().lightLevel(s -> 14)));
	public static final Block TUFF = register("tuff", plain(1.5F, 6.0F));
	public static final Block POLISHED_TUFF = register("polished_tuff", plain(1.5F, 6.0F));
	public static final Block TUFF_BRICKS = register("tuff_bricks", plain(1.5F, 6.0F));
	public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of().noCollission().instabreak().replaceable().lightLevel(s -> 15)));
	public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().noCollission().strength(100.0F).replaceable().liquid()));
	public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().noCollission().strength(100.0F).replaceable().liquid().lightLevel(s -> 15)));

	private static Block plain(float destroyTime, float explosionResistance) {
		return new Block(BlockBehaviour.Properties.of().strength(destroyTime, explosionResistance));
	}

	private static Block register(String id, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
	}
}
