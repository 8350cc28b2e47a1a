// Stand-in for the host: Create's items that the mod names by id (and the items of its blocks), registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllItems {

	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, Create.ID);

	public static final DeferredHolder<Item, Item> IRON_SHEET = item("iron_sheet");
	public static final DeferredHolder<Item, Item> COPPER_SHEET = item("copper_sheet");
	public static final DeferredHolder<Item, Item> BRASS_SHEET = item("brass_sheet");
	public static final DeferredHolder<Item, Item> GOLDEN_SHEET = item("golden_sheet");
	public static final DeferredHolder<Item, Item> STURDY_SHEET = item("sturdy_sheet");
	public static final DeferredHolder<Item, Item> ELECTRON_TUBE = item("electron_tube");
	public static final DeferredHolder<Item, Item> PRECISION_MECHANISM = item("precision_mechanism");
	public static final DeferredHolder<Item, Item> ANDESITE_ALLOY = item("andesite_alloy");
	public static final DeferredHolder<Item, Item> PROPELLER = item("propeller");
	public static final DeferredHolder<Item, Item> EXP_NUGGET = item("experience_nugget");
	public static final DeferredHolder<Item, Item> COPPER_NUGGET = item("copper_nugget");
	public static final DeferredHolder<Item, Item> ZINC_NUGGET = item("zinc_nugget");
	public static final DeferredHolder<Item, Item> BRASS_INGOT = item("brass_ingot");
	public static final DeferredHolder<Item, Item> CRUSHED_IRON = item("crushed_raw_iron");
	public static final DeferredHolder<Item, Item> CRUSHED_COPPER = item("crushed_raw_copper");
	public static final DeferredHolder<Item, Item> BLAZE_CAKE = item("blaze_cake");
	/**
	 * Filter and goggles are plain items here, without the behaviour of Create's own filter and
	 * goggles item classes.
	 */
	public static final DeferredHolder<Item, Item> FILTER = item("filter");
	public static final DeferredHolder<Item, Item> GOGGLES = item("goggles");
	public static final DeferredHolder<Item, WrenchItem> WRENCH = ITEMS.register("wrench",
			() -> new WrenchItem(new Item.Properties().stacksTo(1)));

	static {
		for (DeferredHolder<Block, ? extends Block> block : AllBlocks.BLOCKS.getEntries())
			if (block != AllBlocks.BELT && block != AllBlocks.MECHANICAL_PISTON_HEAD)
				ITEMS.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
	}

	private static DeferredHolder<Item, Item> item(String name) {
		return ITEMS.register(name, () -> new Item(new Item.Properties()));
	}

	public static void register(IEventBus modEventBus) {
		ITEMS.register(modEventBus);
	}
}
