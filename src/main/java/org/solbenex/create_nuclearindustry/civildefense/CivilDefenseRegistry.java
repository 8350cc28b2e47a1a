/*
 * Declares the civil-defense content to the mod's shared deferred registers: eight blocks, a
 * matching block item for each, and block entity types for five of them. Every block, item and
 * block entity type is built inside a supplier that the registers invoke later, so the static
 * fields here are only holders until registration has run. The blast door frame, the controller
 * and both door leaves get their properties from one blast-proof helper. At setup, register hooks
 * seismic and blast-wave handlers onto the game event bus, and fillCreativeTab lists the items
 * from items().
 */
package org.solbenex.create_nuclearindustry.civildefense;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveManager;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorControllerBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicDetectorBlock;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicDetectorBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicNetwork;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterFiltrationUnitBlock;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterFiltrationUnitBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlock;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.siren.HandCrankSirenBlock;
import org.solbenex.create_nuclearindustry.civildefense.siren.HandCrankSirenBlockEntity;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * The civil-defense feature: sirens, the seismic detector, blast doors and the shelter filtration
 * unit, with their items and block entities, plus the blast-wave damage type and the
 * {@code blast_fragile} block tag.
 */
public final class CivilDefenseRegistry implements NuclearFeature {

	/**
	 * The only instance, since the constructor is private; it is created before any other static
	 * field is initialized.
	 */
	public static final CivilDefenseRegistry INSTANCE = new CivilDefenseRegistry();

	/** Explosion resistance of the blast-proof blocks. */
	public static final float BLAST_RESISTANCE = 1500f;

	/** The blast-wave damage type. */
	public static final ResourceKey<DamageType> BLAST_WAVE_DAMAGE = ResourceKey.create(
		Registries.DAMAGE_TYPE,
		ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "blast_wave"));

	/** Block tag naming what the blast wave may destroy. */
	public static final TagKey<Block> BLAST_FRAGILE = TagKey.create(Registries.BLOCK,
		ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "blast_fragile"));

	// ----- warning & detection -------------------------------------------------------------

	public static final DeferredHolder<Block, AirRaidSirenBlock> AIR_RAID_SIREN = AllNuclearBlocks.BLOCKS.register(
		"air_raid_siren", () -> new AirRaidSirenBlock(BlockBehaviour.Properties.of()
			.mapColor(MapColor.COLOR_RED)
			.strength(3.0f, 6.0f)
			.sound(SoundType.METAL)
			.requiresCorrectToolForDrops()
			.noOcclusion()));

	/**
	 * Uses the same properties as the air raid siren: hardness 3, explosion resistance 6, metal
	 * sounds, no occlusion.
	 */
	public static final DeferredHolder<Block, HandCrankSirenBlock> HAND_CRANK_SIREN =
		AllNuclearBlocks.BLOCKS.register("hand_crank_siren", () -> new HandCrankSirenBlock(BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.COLOR_RED)
			.strength(3.0f, 6.0f)
			.sound(SoundType.METAL)
			.requiresCorrectToolForDrops()
			.noOcclusion()));

	/**
	 * Unlike the two sirens, this block does not call noOcclusion.
	 */
	public static final DeferredHolder<Block, SeismicDetectorBlock> SEISMIC_DETECTOR =
		AllNuclearBlocks.BLOCKS.register("seismic_detector", () -> new SeismicDetectorBlock(BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(3.0f, 6.0f)
			.sound(SoundType.METAL)
			.requiresCorrectToolForDrops()));

	// ----- blast doors ---------------------------------------------------------------------

	public static final DeferredHolder<Block, Block> BLAST_DOOR_FRAME =
		AllNuclearBlocks.BLOCKS.register("blast_door_frame",
			() -> new Block(blastProof(MapColor.COLOR_GRAY)));

	/**
	 * The steel and lead leaves share one class and one property helper; they differ only in map
	 * color.
	 */
	public static final DeferredHolder<Block, BlastDoorBlock> STEEL_BLAST_DOOR = AllNuclearBlocks.BLOCKS.register(
		"steel_blast_door", () -> new BlastDoorBlock(leaf(MapColor.COLOR_YELLOW)));

	public static final DeferredHolder<Block, BlastDoorBlock> LEAD_BLAST_DOOR = AllNuclearBlocks.BLOCKS.register(
		"lead_blast_door", () -> new BlastDoorBlock(leaf(MapColor.COLOR_BLUE)));

	/**
	 * Blast-proof like the frame but without forceSolidOn, and it is the only blast-proof block
	 * here that has a block entity.
	 */
	public static final DeferredHolder<Block, BlastDoorControllerBlock> BLAST_DOOR_CONTROLLER =
		AllNuclearBlocks.BLOCKS.register("blast_door_controller",
			() -> new BlastDoorControllerBlock(blastProof(MapColor.COLOR_GRAY)));

	// ----- shelter internals ---------------------------------------------------------------

	public static final DeferredHolder<Block, ShelterFiltrationUnitBlock> SHELTER_FILTRATION_UNIT =
		AllNuclearBlocks.BLOCKS.register("shelter_filtration_unit",
			() -> new ShelterFiltrationUnitBlock(BlockBehaviour.Properties.of()
				.mapColor(MapColor.COLOR_GREEN)
				.strength(3.5f, 6.0f)
				.sound(SoundType.METAL)
				.requiresCorrectToolForDrops()));

	// ----- helpers -------------------------------------------------------------------------

	private static BlockBehaviour.Properties blastProof(MapColor color) {
		// Hardness 12 with resistance BLAST_RESISTANCE (1500), so an explosion's resistance check
		// counts these blocks as far tougher than the 6 given to the sirens and the detector.
		return BlockBehaviour.Properties.of()
			.mapColor(color)
			.strength(12.0f, BLAST_RESISTANCE)
			.sound(SoundType.NETHERITE_BLOCK)
			.requiresCorrectToolForDrops()
			.pushReaction(PushReaction.BLOCK); // pistons cannot move it
	}

	/** Blast-proof properties for the door leaves, which are forced to count as solid. */
	private static BlockBehaviour.Properties leaf(MapColor color) {
		// Adds forceSolidOn on top of every blastProof property, so the leaves keep the frame's
		// hardness, resistance and push reaction.
		return blastProof(color).forceSolidOn();
	}

	/**
	 * Accepts the block holder as a Supplier, so the block is not resolved when this class loads,
	 * only when the item register runs the factory.
	 */
	private static DeferredHolder<Item, BlockItem> blockItem(String id, Supplier<? extends Block> block) {
		// The item is registered under the same id as its block and uses default item properties.
		return AllNuclearItems.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
	}

	// ----- registered block entity types ---------------------------------------------------

	@SuppressWarnings("DataFlowIssue")
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AirRaidSirenBlockEntity>>
		AIR_RAID_SIREN_BE = AllNuclearEntities.ENTITIES.register("air_raid_siren",
			() -> BlockEntityType.Builder.of(
					(pos, state) -> new AirRaidSirenBlockEntity(CivilDefenseRegistry.AIR_RAID_SIREN_BE.get(), pos, state),
					AIR_RAID_SIREN.get())
				.build(null));

	/**
	 * Same pattern as the air raid siren type: the factory reads its own holder, which is only
	 * dereferenced when a block entity is created, after the type has been registered.
	 */
	@SuppressWarnings("DataFlowIssue")
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HandCrankSirenBlockEntity>>
		HAND_CRANK_SIREN_BE = AllNuclearEntities.ENTITIES.register("hand_crank_siren",
			() -> BlockEntityType.Builder.of(
					(pos, state) -> new HandCrankSirenBlockEntity(CivilDefenseRegistry.HAND_CRANK_SIREN_BE.get(), pos, state),
					HAND_CRANK_SIREN.get())
				.build(null));

	/**
	 * Binds the detector block entity to SEISMIC_DETECTOR alone; no other block here can host it.
	 */
	@SuppressWarnings("DataFlowIssue")
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SeismicDetectorBlockEntity>>
		SEISMIC_DETECTOR_BE = AllNuclearEntities.ENTITIES.register("seismic_detector",
			() -> BlockEntityType.Builder.of(
					(pos, state) -> new SeismicDetectorBlockEntity(CivilDefenseRegistry.SEISMIC_DETECTOR_BE.get(), pos, state),
					SEISMIC_DETECTOR.get())
				.build(null));

	/**
	 * Only the controller block carries a block entity; the frame and the door leaves do not.
	 */
	@SuppressWarnings("DataFlowIssue")
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlastDoorControllerBlockEntity>>
		BLAST_DOOR_CONTROLLER_BE = AllNuclearEntities.ENTITIES.register("blast_door_controller",
			() -> BlockEntityType.Builder.of(
					(pos, state) -> new BlastDoorControllerBlockEntity(CivilDefenseRegistry.BLAST_DOOR_CONTROLLER_BE.get(), pos, state),
					BLAST_DOOR_CONTROLLER.get())
				.build(null));

	/**
	 * The filtration unit block entity is valid only on SHELTER_FILTRATION_UNIT.
	 */
	@SuppressWarnings("DataFlowIssue")
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShelterFiltrationUnitBlockEntity>>
		SHELTER_FILTRATION_UNIT_BE = AllNuclearEntities.ENTITIES.register("shelter_filtration_unit",
			() -> BlockEntityType.Builder.of(
					(pos, state) -> new ShelterFiltrationUnitBlockEntity(CivilDefenseRegistry.SHELTER_FILTRATION_UNIT_BE.get(), pos, state),
					SHELTER_FILTRATION_UNIT.get())
				.build(null));

	private CivilDefenseRegistry() {
	}

	/**
	 * The item holders are declared after the block holders they read, because static fields are
	 * initialized in textual order and each holder must exist before blockItem takes it.
	 */
	public static final DeferredHolder<Item, BlockItem> AIR_RAID_SIREN_ITEM = blockItem("air_raid_siren", AIR_RAID_SIREN);
	public static final DeferredHolder<Item, BlockItem> HAND_CRANK_SIREN_ITEM = blockItem("hand_crank_siren", HAND_CRANK_SIREN);
	public static final DeferredHolder<Item, BlockItem> SEISMIC_DETECTOR_ITEM = blockItem("seismic_detector", SEISMIC_DETECTOR);
	/**
	 * The frame is a plain Block, yet it still gets an item so it can be placed.
	 */
	public static final DeferredHolder<Item, BlockItem> BLAST_DOOR_FRAME_ITEM = blockItem("blast_door_frame", BLAST_DOOR_FRAME);
	public static final DeferredHolder<Item, BlockItem> STEEL_BLAST_DOOR_ITEM = blockItem("steel_blast_door", STEEL_BLAST_DOOR);
	public static final DeferredHolder<Item, BlockItem> LEAD_BLAST_DOOR_ITEM = blockItem("lead_blast_door", LEAD_BLAST_DOOR);
	public static final DeferredHolder<Item, BlockItem> BLAST_DOOR_CONTROLLER_ITEM = blockItem("blast_door_controller", BLAST_DOOR_CONTROLLER);
	public static final DeferredHolder<Item, BlockItem> SHELTER_FILTRATION_UNIT_ITEM = blockItem("shelter_filtration_unit", SHELTER_FILTRATION_UNIT);

	/** Every registered block item, for {@link #fillCreativeTab}. */
	public static List<DeferredHolder<Item, BlockItem>> items() {
		// Returns an immutable list whose order is the order in which the items reach the creative
		// tab; a new block item must be added here to be shown there.
		return List.of(
			AIR_RAID_SIREN_ITEM, HAND_CRANK_SIREN_ITEM, SEISMIC_DETECTOR_ITEM,
			BLAST_DOOR_FRAME_ITEM, STEEL_BLAST_DOOR_ITEM, LEAD_BLAST_DOOR_ITEM,
			BLAST_DOOR_CONTROLLER_ITEM, SHELTER_FILTRATION_UNIT_ITEM);
	}

	/**
	 * Ignores the mod bus it is handed and attaches all three listeners to NeoForge.EVENT_BUS
	 * instead.
	 */
	@Override
	public void register(IEventBus modEventBus) {
		// Detonation events go to SeismicNetwork.
		NeoForge.EVENT_BUS.addListener(SeismicNetwork::onDetonation);
		// BlastWaveManager gets both a per-level tick hook and a server-stopping hook.
		NeoForge.EVENT_BUS.addListener(BlastWaveManager::onLevelTick);
		NeoForge.EVENT_BUS.addListener(BlastWaveManager::onServerStopping);
	}

	/**
	 * Calls section with CIVIL_DEFENSE before accepting any item.
	 */
	@Override
	public void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
		output.section(NuclearTabSection.CIVIL_DEFENSE);
		// Calls get on each holder, so this must run only after the item register has filled them.
		items().forEach(item -> output.accept(item.get()));
	}
}
