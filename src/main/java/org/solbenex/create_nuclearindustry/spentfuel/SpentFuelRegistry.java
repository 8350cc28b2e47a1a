/*
 * Declares the deferred registrations of the spent-fuel feature: a data component, an ingredient
 * type, three blocks with their block items and block entity types. It wires them into the game
 * through the NuclearFeature callbacks. Item and block entity suppliers call get() on the block
 * holders, which works because NeoForge fires the block registry before the item and block entity
 * registries. register adds a game-bus tick listener, registerCapabilities exposes the rack and
 * cask inventories, and fillCreativeTab lists the three block items.
 */
package org.solbenex.create_nuclearindustry.spentfuel;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearIngredients;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.spentfuel.block.DryCaskBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.DryCaskBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.PoolCoolerBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.PoolCoolerBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlockEntity;

/**
 * Registrations of the spent-fuel feature: the spent fuel data component,
 * the grade ingredient, the spent fuel rack, pool cooler and dry cask with
 * their items and block entities, their item capabilities and creative tab
 * entries.
 */
public final class SpentFuelRegistry implements NuclearFeature {
	/**
	 * The single instance; the private constructor keeps any other from being made.
	 */
	public static final SpentFuelRegistry INSTANCE = new SpentFuelRegistry();

	/** Spent fuel data carried on an item stack. */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<SpentFuelData>> SPENT_FUEL =
			AllNuclearDataComponents.DATA_COMPONENTS.registerComponentType(
					"spent_fuel",
					builder -> builder
							.persistent(SpentFuelData.CODEC)
							.networkSynchronized(SpentFuelData.STREAM_CODEC)
			);

	/** Ingredient type matching spent fuel by cooling grade. */
	public static final DeferredHolder<IngredientType<?>, IngredientType<SpentFuelGradeIngredient>> GRADE_INGREDIENT =
			AllNuclearIngredients.INGREDIENT_TYPES.register(
					"spent_fuel_grade",
					() -> new IngredientType<>(SpentFuelGradeIngredient.CODEC)
			);

	/**
	 * Hardness 4 and blast resistance 9, dropping only when mined with the correct tool. Its light
	 * level is read per block state through SpentFuelRackBlock::lightLevel, so the glow can change
	 * without a new block.
	 */
	public static final DeferredHolder<Block, SpentFuelRackBlock> SPENT_FUEL_RACK =
			AllNuclearBlocks.BLOCKS.register("spent_fuel_rack", () -> new SpentFuelRackBlock(
					BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
							.strength(4.0f, 9.0f).sound(SoundType.METAL).requiresCorrectToolForDrops()
							.lightLevel(SpentFuelRackBlock::lightLevel)));
	/**
	 * Softer than the rack (hardness 3, resistance 6) and gives no light.
	 */
	public static final DeferredHolder<Block, PoolCoolerBlock> POOL_COOLER =
			AllNuclearBlocks.BLOCKS.register("pool_cooler", () -> new PoolCoolerBlock(
					BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
							.strength(3.0f, 6.0f).sound(SoundType.METAL).requiresCorrectToolForDrops()));
	/**
	 * Stone-like, with blast resistance 1200, far above the rack's 9 and the cooler's 6.
	 */
	public static final DeferredHolder<Block, DryCaskBlock> DRY_CASK =
			AllNuclearBlocks.BLOCKS.register("dry_cask", () -> new DryCaskBlock(
					BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
							.strength(6.0f, 1200.0f).sound(SoundType.STONE).requiresCorrectToolForDrops()));

	/**
	 * The supplier runs only when items register, so SPENT_FUEL_RACK.get() already resolves to the
	 * registered block.
	 */
	public static final DeferredHolder<Item, BlockItem> SPENT_FUEL_RACK_ITEM =
			AllNuclearItems.ITEMS.register("spent_fuel_rack", () -> new BlockItem(SPENT_FUEL_RACK.get(), new Item.Properties()));
	public static final DeferredHolder<Item, BlockItem> POOL_COOLER_ITEM =
			AllNuclearItems.ITEMS.register("pool_cooler", () -> new BlockItem(POOL_COOLER.get(), new Item.Properties()));
	public static final DeferredHolder<Item, BlockItem> DRY_CASK_ITEM =
			AllNuclearItems.ITEMS.register("dry_cask", () -> new BlockItem(DRY_CASK.get(), new Item.Properties()));

	/**
	 * Each block entity type is valid only on its own block; build(null) supplies no data-fixer
	 * type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpentFuelRackBlockEntity>> SPENT_FUEL_RACK_ENTITY =
			AllNuclearEntities.ENTITIES.register("spent_fuel_rack", () -> BlockEntityType.Builder
					.of(SpentFuelRackBlockEntity::new, SPENT_FUEL_RACK.get()).build(null));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PoolCoolerBlockEntity>> POOL_COOLER_ENTITY =
			AllNuclearEntities.ENTITIES.register("pool_cooler", () -> BlockEntityType.Builder
					.of(PoolCoolerBlockEntity::new, POOL_COOLER.get()).build(null));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryCaskBlockEntity>> DRY_CASK_ENTITY =
			AllNuclearEntities.ENTITIES.register("dry_cask", () -> BlockEntityType.Builder
					.of(DryCaskBlockEntity::new, DRY_CASK.get()).build(null));

	private SpentFuelRegistry() {
	}

	/**
	 * The mod event bus argument goes unused here.
	 */
	@Override
	public void register(IEventBus modEventBus) {
		// Player ticks are game events, so the listener goes on NeoForge.EVENT_BUS rather than the
		// mod bus.
		NeoForge.EVENT_BUS.addListener(SpentFuelHooks::onPlayerTick);
	}

	@Override
	public void registerCapabilities(RegisterCapabilitiesEvent event) {
		// The side argument is ignored, so every face, and a null side, reach the same rack
		// inventory.
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, SPENT_FUEL_RACK_ENTITY.get(),
				(rack, side) -> rack.getInventory());
		// The cask exposes its inventory the same way. The pool cooler registers no item handler,
		// so automation cannot insert into or extract from it through this capability.
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DRY_CASK_ENTITY.get(),
				(cask, side) -> cask.getInventory());
	}

	@Override
	public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
		// Opens the spent-fuel section first, then adds the three block items in rack, cooler,
		// cask order.
		output.section(NuclearTabSection.SPENT_FUEL);
		output.accept(SPENT_FUEL_RACK_ITEM.get());
		output.accept(POOL_COOLER_ITEM.get());
		output.accept(DRY_CASK_ITEM.get());
	}
}
