/*
 * Declares the propulsion blocks, their block items, the two engine block entity types and the
 * shared engine display source, all as holders on the mod's shared deferred registers, then wires
 * them in when the mod's events fire. Each static field queues its entry when the class
 * initializes, and the suppliers call get() on earlier block holders only when their own registry
 * runs. register() hooks common setup, which binds both engine blocks to the display source.
 * registerCapabilities exposes the engines' fluid, energy and item handlers, and fillCreativeTab
 * lists the six items only when Sable is loaded.
 */
package org.solbenex.create_nuclearindustry.propulsion;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import java.util.function.Function;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.integration.sable.SableCompat;
import org.solbenex.create_nuclearindustry.propulsion.block.AntimatterEngineBlock;
import org.solbenex.create_nuclearindustry.propulsion.block.EngineSegmentBlock;
import org.solbenex.create_nuclearindustry.propulsion.block.RocketNozzleBlock;
import org.solbenex.create_nuclearindustry.propulsion.block.ThermalEngineBlock;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.AntimatterEngineBlockEntity;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.ThermalEngineBlockEntity;

/**
 * The propulsion slice: the {@linkplain ThermalEngineBlock thermal engine} with its exchanger
 * {@linkplain EngineSegmentBlock segment} and {@linkplain RocketNozzleBlock.Jet#THERMAL thermal
 * nozzle}, and the {@linkplain AntimatterEngineBlock antimatter engine} with its magnetic coil and
 * {@linkplain RocketNozzleBlock.Jet#MAGNETIC magnetic nozzle}, together with their items, block
 * entities, capabilities and display source.
 *
 * <p>The creative tab entries are only listed when Sable is loaded.
 */
public final class PropulsionRegistry implements NuclearFeature {
	/**
	 * Reading INSTANCE initializes the class, which runs every block(...) and item(...) call below
	 * and so queues all of these entries on the shared registers.
	 */
	public static final PropulsionRegistry INSTANCE = new PropulsionRegistry();

	private PropulsionRegistry() {
	}

	/**
	 * Builds a new Properties on each call, so chaining noOcclusion() or lightLevel() for one
	 * block does not leak into the others. The values are hardness 5 and blast resistance 10,
	 * drops only with the correct tool, and PushReaction.BLOCK so pistons cannot move the block.
	 */
	private static BlockBehaviour.Properties heavy(final MapColor mapColor) {
		return BlockBehaviour.Properties.of()
				.mapColor(mapColor)
				.strength(5.0F, 10.0F)
				.requiresCorrectToolForDrops()
				.sound(SoundType.NETHERITE_BLOCK)
				.pushReaction(PushReaction.BLOCK);
	}

	/**
	 * The properties are built eagerly at class initialization, but the factory only runs inside
	 * the supplier when the block registry fires.
	 */
	private static <B extends Block> DeferredHolder<Block, B> block(
			final String name,
			final Function<BlockBehaviour.Properties, B> factory,
			final BlockBehaviour.Properties properties) {
		return AllNuclearBlocks.BLOCKS.register(name, () -> factory.apply(properties));
	}

	/**
	 * The item takes the block's registry path as its name, so "magnetic_nozzle" yields an item
	 * with the same path. block.get() is deferred into the supplier because the block exists only
	 * once its registry has fired.
	 */
	private static DeferredHolder<Item, BlockItem> item(
			final DeferredHolder<Block, ? extends Block> block, final Rarity rarity) {
		return AllNuclearItems.ITEMS.register(
				block.getId().getPath(),
				() -> new BlockItem(block.get(), new Item.Properties().rarity(rarity)));
	}

	public static final DeferredHolder<Block, ThermalEngineBlock> THERMAL_ENGINE = block(
			"nuclear_thermal_engine", ThermalEngineBlock::new, heavy(MapColor.METAL));
	public static final DeferredHolder<Block, EngineSegmentBlock> THERMAL_EXCHANGER = block(
			"thermal_engine_exchanger", EngineSegmentBlock::new, heavy(MapColor.METAL));
	/**
	 * Light depends on the nozzle's LIT state: 12 while lit, 0 otherwise. noOcclusion keeps
	 * neighbouring faces rendered around the nozzle.
	 */
	public static final DeferredHolder<Block, RocketNozzleBlock> THERMAL_NOZZLE = block(
			"thermal_rocket_nozzle",
			properties -> new RocketNozzleBlock(properties, RocketNozzleBlock.Jet.THERMAL),
			heavy(MapColor.COLOR_GRAY).noOcclusion().lightLevel(
					state -> state.getValue(RocketNozzleBlock.LIT) ? 12 : 0));
	/**
	 * Emits a constant light of 4 whatever its state.
	 */
	public static final DeferredHolder<Block, AntimatterEngineBlock> ANTIMATTER_ENGINE = block(
			"antimatter_engine", AntimatterEngineBlock::new,
			heavy(MapColor.COLOR_PURPLE).lightLevel(state -> 4));
	public static final DeferredHolder<Block, EngineSegmentBlock> MAGNETIC_COIL = block(
			"magnetic_coil", EngineSegmentBlock::new, heavy(MapColor.COLOR_ORANGE));
	/**
	 * Glows at 15 while lit and still at 2 while unlit, unlike the thermal nozzle.
	 */
	public static final DeferredHolder<Block, RocketNozzleBlock> MAGNETIC_NOZZLE = block(
			"magnetic_nozzle",
			properties -> new RocketNozzleBlock(properties, RocketNozzleBlock.Jet.MAGNETIC),
			heavy(MapColor.COLOR_PURPLE).noOcclusion().lightLevel(
					state -> state.getValue(RocketNozzleBlock.LIT) ? 15 : 2));

	/**
	 * Rarity only tints the item name: the engines rank highest, with EPIC for antimatter and RARE
	 * for thermal.
	 */
	public static final DeferredHolder<Item, BlockItem> THERMAL_ENGINE_ITEM = item(THERMAL_ENGINE,
			Rarity.RARE);
	public static final DeferredHolder<Item, BlockItem> THERMAL_EXCHANGER_ITEM = item(THERMAL_EXCHANGER,
			Rarity.UNCOMMON);
	public static final DeferredHolder<Item, BlockItem> THERMAL_NOZZLE_ITEM = item(THERMAL_NOZZLE,
			Rarity.UNCOMMON);
	public static final DeferredHolder<Item, BlockItem> ANTIMATTER_ENGINE_ITEM = item(ANTIMATTER_ENGINE,
			Rarity.EPIC);
	public static final DeferredHolder<Item, BlockItem> MAGNETIC_COIL_ITEM = item(MAGNETIC_COIL,
			Rarity.RARE);
	public static final DeferredHolder<Item, BlockItem> MAGNETIC_NOZZLE_ITEM = item(MAGNETIC_NOZZLE,
			Rarity.RARE);

	/**
	 * The type is valid only on the thermal engine block and reuses that block's id. Passing null
	 * to build() supplies no data-fixer type.
	 */
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<ThermalEngineBlockEntity>> THERMAL_ENGINE_ENTITY =
			AllNuclearEntities.ENTITIES.register("nuclear_thermal_engine",
					() -> BlockEntityType.Builder.of(ThermalEngineBlockEntity::new, THERMAL_ENGINE.get()).build(null));
	public static final DeferredHolder<BlockEntityType<?>,
			BlockEntityType<AntimatterEngineBlockEntity>> ANTIMATTER_ENGINE_ENTITY =
			AllNuclearEntities.ENTITIES.register("antimatter_engine",
					() -> BlockEntityType.Builder.of(AntimatterEngineBlockEntity::new, ANTIMATTER_ENGINE.get()).build(null));

	/**
	 * A single source instance serves both engine blocks; commonSetup maps each engine to it.
	 */
	public static final DeferredHolder<DisplaySource, EngineDisplaySource> ENGINE_DISPLAY =
			AllNuclearDisplaySources.DISPLAY_SOURCES.register("rocket_engine", EngineDisplaySource::new);

	@Override
	public void register(final IEventBus modEventBus) {
		// Only subscribes to common setup here; the display-source binding happens when that event
		// fires.
		modEventBus.addListener(PropulsionRegistry::commonSetup);
	}

	private static void commonSetup(final FMLCommonSetupEvent event) {
		// Defers the BY_BLOCK additions to the main thread instead of running them during the
		// event's parallel dispatch.
		event.enqueueWork(() -> {
			DisplaySource.BY_BLOCK.add(THERMAL_ENGINE.get(), ENGINE_DISPLAY.get());
			DisplaySource.BY_BLOCK.add(ANTIMATTER_ENGINE.get(), ENGINE_DISPLAY.get());
		});
	}

	@Override
	public void registerCapabilities(final RegisterCapabilitiesEvent event) {
		// The cast holds because this type only builds ThermalEngineBlockEntity. The side is
		// ignored, so every face exposes the same fluid handler.
		event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, THERMAL_ENGINE_ENTITY.get(),
				(be, side) -> ((ThermalEngineBlockEntity) be).fluids());
		event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ANTIMATTER_ENGINE_ENTITY.get(),
				(be, side) -> ((AntimatterEngineBlockEntity) be).energy());
		// The antimatter engine exposes two capabilities on the same entity: energy above and this
		// item port.
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ANTIMATTER_ENGINE_ENTITY.get(),
				(be, side) -> ((AntimatterEngineBlockEntity) be).port());
	}

	@Override
	public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, final SectionedOutput output) {
		// Returning before output.section(...) means that without Sable neither the propulsion
		// section nor its items appear.
		if (!SableCompat.isLoaded()) {
			return;
		}
		// The section must be set before the accepts so that all six items land under PROPULSION.
		output.section(NuclearTabSection.PROPULSION);
		output.accept(THERMAL_ENGINE_ITEM.get());
		output.accept(THERMAL_EXCHANGER_ITEM.get());
		output.accept(THERMAL_NOZZLE_ITEM.get());
		output.accept(ANTIMATTER_ENGINE_ITEM.get());
		output.accept(MAGNETIC_COIL_ITEM.get());
		output.accept(MAGNETIC_NOZZLE_ITEM.get());
	}
}
