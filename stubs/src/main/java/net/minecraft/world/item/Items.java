// Stand-in for the host: Minecraft's built-in items (only those the mod names), registered under minecraft ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
	public static final Item AIR = register("air", new Item(new Item.Properties()));
	public static final Item BRICKS = registerBlock(Blocks.BRICKS);
	public static final Item CLAY = registerBlock(Blocks.CLAY);
	public static final Item COBBLED_DEEPSLATE = registerBlock(Blocks.COBBLED_DEEPSLATE);
	public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
	public static final Item DEEPSLATE = registerBlock(Blocks.DEEPSLATE);
	public static final Item DIRT = registerBlock(Blocks.DIRT);
	public static final Item GLASS = registerBlock(Blocks.GLASS);
	public static final Item GLASS_PANE = registerBlock(Blocks.GLASS_PANE);
	public static final Item GRAVEL = registerBlock(Blocks.GRAVEL);
	public static final Item GRAY_CONCRETE = registerBlock(Blocks.GRAY_CONCRETE);
	public static final Item IRON_BARS = registerBlock(Blocks.IRON_BARS);
	public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
	public static final Item LEVER = registerBlock(Blocks.LEVER);
	public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
	public static final Item PACKED_ICE = registerBlock(Blocks.PACKED_ICE);
	public static final Item REDSTONE_LAMP = registerBlock(Blocks.REDSTONE_LAMP);
	public static final Item SAND = registerBlock(Blocks.SAND);
	public static final Item SMOOTH_STONE = registerBlock(Blocks.SMOOTH_STONE);
	public static final Item SMOOTH_STONE_SLAB = registerBlock(Blocks.SMOOTH_STONE_SLAB);
	public static final Item STONE = registerBlock(Blocks.STONE);
	/**
	 * This is a plain block item, so it never places a wall torch. Minecraft's torch item uses the
	 * wall form when placed against a side.
	 */
	public static final Item TORCH = registerBlock(Blocks.TORCH);
	public static final Item TUFF = registerBlock(Blocks.TUFF);
	public static final Item COMPARATOR = registerBlock(Blocks.COMPARATOR);
	public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
	public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
	/**
	 * Foods here, except rotten flesh, carry no food component, so they cannot be eaten. Minecraft
	 * gives them food properties.
	 */
	public static final Item BAKED_POTATO = register("baked_potato", new Item(new Item.Properties()));
	/**
	 * This is a plain item that places nothing, like the copper block, granite, iron door, note
	 * block, redstone, TNT and wool below. Minecraft makes these block items.
	 */
	public static final Item BLAST_FURNACE = register("blast_furnace", new Item(new Item.Properties()));
	public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
	public static final Item BLUE_DYE = register("blue_dye", new Item(new Item.Properties()));
	public static final Item BONE_MEAL = register("bone_meal", new Item(new Item.Properties()));
	public static final Item BREAD = register("bread", new Item(new Item.Properties()));
	/**
	 * This is a plain item, not a BucketItem, so it scoops no fluid and ItemStack.useOn still
	 * captures block snapshots for it.
	 */
	public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
	public static final Item CANDLE = register("candle", new Item(new Item.Properties()));
	public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
	public static final Item CHICKEN = register("chicken", new Item(new Item.Properties()));
	public static final Item CLAY_BALL = register("clay_ball", new Item(new Item.Properties()));
	public static final Item CLOCK = register("clock", new Item(new Item.Properties().stacksTo(1)));
	public static final Item COAL = register("coal", new Item(new Item.Properties()));
	public static final Item COMPASS = register("compass", new Item(new Item.Properties().stacksTo(1)));
	public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties()));
	public static final Item COPPER_BLOCK = register("copper_block", new Item(new Item.Properties()));
	public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
	public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().stacksTo(1)));
	public static final Item DEAD_BUSH = register("dead_bush", new Item(new Item.Properties()));
	/**
	 * No durability is set on the pickaxes or crossbow here, so they never wear. Minecraft gives
	 * them durability.
	 */
	public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().stacksTo(1)));
	public static final Item DRIED_KELP = register("dried_kelp", new Item(new Item.Properties()));
	public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
	public static final Item FLINT = register("flint", new Item(new Item.Properties()));
	public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
	public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
	public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
	public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
	public static final Item GRANITE = register("granite", new Item(new Item.Properties()));
	public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
	public static final Item IRON_DOOR = register("iron_door", new Item(new Item.Properties()));
	public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
	public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
	public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().stacksTo(1)));
	public static final Item IRON_TRAPDOOR = register("iron_trapdoor", new Item(new Item.Properties()));
	public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
	public static final Item LIGHTNING_ROD = register("lightning_rod", new Item(new Item.Properties()));
	public static final Item LIME_DYE = register("lime_dye", new Item(new Item.Properties()));
	public static final Item MAP = register("map", new Item(new Item.Properties()));
	public static final Item NOTE_BLOCK = register("note_block", new Item(new Item.Properties()));
	public static final Item PAPER = register("paper", new Item(new Item.Properties()));
	public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
	public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
	public static final Item REDSTONE_TORCH = register("redstone_torch", new Item(new Item.Properties()));
	public static final Item RED_DYE = register("red_dye", new Item(new Item.Properties()));
	public static final Item RED_SAND = register("red_sand", new Item(new Item.Properties()));
	public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties(
			4, 0.8F, false, 1.6F, java.util.Optional.empty(), java.util.List.of(new net.minecraft.world.food.FoodProperties.PossibleEffect(
					new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.HUNGER, 600, 0), 0.8F))))));
	public static final Item SPIDER_EYE = register("spider_eye", new Item(new Item.Properties()));
	public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
	public static final Item STONE_BUTTON = register("stone_button", new Item(new Item.Properties()));
	public static final Item STRING = register("string", new Item(new Item.Properties()));
	public static final Item TNT = register("tnt", new Item(new Item.Properties()));
	public static final Item TRIPWIRE_HOOK = register("tripwire_hook", new Item(new Item.Properties()));
	public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1)));
	public static final Item YELLOW_DYE = register("yellow_dye", new Item(new Item.Properties()));
	public static final Item YELLOW_WOOL = register("yellow_wool", new Item(new Item.Properties()));

	private static Item registerBlock(Block block) {
		return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
	}

	private static Item register(String id, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
	}
}
