/*
 * Declares the silo's blocks, items, block entity types, menu type and tags as deferred
 * registrations. Each supplier runs only when its registry fires, so it may call get() on holders
 * declared earlier. Java runs the static field initializers and the static block in text order, so
 * the block-item loop sees every listed block holder already assigned. register adds the two silo
 * payload types to the mod bus. fillCreativeTab lists the blocks and three items, and
 * registerCapabilities exposes item and fluid handlers on two blocks.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLinkerItem;

/** Blocks and entities for the rocket silo. */
public final class SiloRegistry {

    // Rocket column sections.
    public static final DeferredHolder<Block, RocketSectionBlock> ENGINE =
        section("rocket_engine", RocketComposition.Section.ENGINE);
    /**
     * Tank and warhead are built from their own block classes instead of section(), and these must
     * be RocketSectionBlock subtypes to fit the declared holder type.
     */
    public static final DeferredHolder<Block, RocketSectionBlock> TANK =
        AllNuclearBlocks.BLOCKS.register("rocket_tank", () -> new RocketTankBlock(properties()));
    public static final DeferredHolder<Block, RocketSectionBlock> GUIDANCE =
        section("rocket_guidance", RocketComposition.Section.GUIDANCE);
    public static final DeferredHolder<Block, RocketSectionBlock> WARHEAD =
        AllNuclearBlocks.BLOCKS.register("rocket_warhead", () -> new RocketWarheadBlock(properties()));
    public static final DeferredHolder<Block, RocketSectionBlock> KILL_VEHICLE =
        section("rocket_kill_vehicle", RocketComposition.Section.KILL_VEHICLE);
    public static final DeferredHolder<Block, RocketSectionBlock> SATELLITE_FAIRING =
        section("rocket_satellite_fairing", RocketComposition.Section.SATELLITE);

    /** The enclosure that must surround the column. */
    public static final DeferredHolder<Block, Block> WALL =
        AllNuclearBlocks.BLOCKS.register("silo_wall", () -> new Block(wallProperties()));

    /** Hard, blast-resistant casing shared by the wall, fuel port and launch base. */
    private static BlockBehaviour.Properties wallProperties() {
        // Hardness 5 with blast resistance 600. Because of requiresCorrectToolForDrops, breaking
        // the block without a suitable tool drops nothing.
        return BlockBehaviour.Properties.of().strength(5.0f, 600.0f).requiresCorrectToolForDrops();
    }

    /**
     * The fuel port takes the casing properties, not the weaker section properties(), so it is as
     * hard as the wall.
     */
    public static final DeferredHolder<Block, SiloFuelPortBlock> FUEL_PORT =
        AllNuclearBlocks.BLOCKS.register("silo_fuel_port", () -> new SiloFuelPortBlock(wallProperties()));

    /** Blocks that count as the silo enclosure ring. A datapack may extend it. */
    public static final TagKey<Block> SILO_WALLS = TagKey.create(
        Registries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "silo_walls"));

    public static final DeferredHolder<Block, LaunchBaseBlock> LAUNCH_BASE =
        AllNuclearBlocks.BLOCKS.register("launch_base", () -> new LaunchBaseBlock(wallProperties()));

    /** Blocks the 3x3 floor under the column must be made of. A datapack may extend it. */
    public static final TagKey<Block> LAUNCH_BASES = TagKey.create(
        Registries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "launch_bases"));

    /**
     * Extra silo structure the rocket never takes along (RocketContraption.isSilo); it may be
     * extended by a datapack like the other tags.
     */
    public static final TagKey<Block> LAUNCH_STRUCTURE = TagKey.create(
        Registries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "launch_structure"));

    public static final TagKey<Item> CONVENTIONAL_EXPLOSIVES = TagKey.create(
        Registries.ITEM,
        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "conventional_explosives"));

    public static final DeferredHolder<Block, SiloControllerBlock> CONTROLLER =
        AllNuclearBlocks.BLOCKS.register("silo_controller", () -> new SiloControllerBlock(properties()));

    public static final DeferredHolder<Item, Item> PROPELLANT =
        AllNuclearItems.ITEMS.register("propellant_cartridge", () -> new Item(new Item.Properties()));

    /**
     * The star tracker stacks to 16, while the propellant cartridge keeps the default stack size.
     */
    public static final DeferredHolder<Item, Item> STAR_TRACKER =
        AllNuclearItems.ITEMS.register("star_tracker", () -> new Item(new Item.Properties().stacksTo(16)));

    /**
     * The linker stacks to 1, so each linker is a separate stack.
     */
    public static final DeferredHolder<Item, TacticalLinkerItem> TACTICAL_LINKER =
        AllNuclearItems.ITEMS.register("tactical_linker", () -> new TacticalLinkerItem(new Item.Properties().stacksTo(1)));

    static {
        // Block items for every silo block.
        for (DeferredHolder<Block, ? extends Block> hatch : List.of(ENGINE, TANK, GUIDANCE, WARHEAD,
                WALL, FUEL_PORT, CONTROLLER, LAUNCH_BASE, KILL_VEHICLE, SATELLITE_FAIRING)) {
            // Each block item reuses its block's registry path as its own id. hatch.get() stays
            // inside the supplier because the blocks do not exist yet when this loop runs.
            AllNuclearItems.ITEMS.register(hatch.getId().getPath(),
                () -> new BlockItem(hatch.get(), new Item.Properties()));
        }
    }

    private static BlockBehaviour.Properties properties() {
        // Hardness 4, blast resistance 12. noOcclusion stops the block from hiding its neighbours'
        // faces, so non-full models render correctly.
        return BlockBehaviour.Properties.of().strength(4.0f, 12.0f).noOcclusion();
    }

    /**
     * Registers a plain section block under id. Each call builds fresh properties and binds the
     * given Section value to the block.
     */
    private static DeferredHolder<Block, RocketSectionBlock> section(String id, RocketComposition.Section section) {
        return AllNuclearBlocks.BLOCKS.register(id, () -> new RocketSectionBlock(properties(), section));
    }

    /**
     * One entity type serves all six rocket section blocks, so every section stores its contents
     * and identity the same way. build(null) passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RocketSectionEntity>> SECTION_ENTITY =
        AllNuclearEntities.ENTITIES.register("rocket_section", () -> BlockEntityType.Builder.of(
            RocketSectionEntity::new, ENGINE.get(), TANK.get(), GUIDANCE.get(), WARHEAD.get(),
            KILL_VEHICLE.get(), SATELLITE_FAIRING.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SiloControllerEntity>> CONTROLLER_ENTITY =
        AllNuclearEntities.ENTITIES.register("silo_controller", () -> BlockEntityType.Builder.of(
            SiloControllerEntity::new, CONTROLLER.get()).build(null));

    /**
     * SiloMenu.read rebuilds the menu on the client from the block position written into the
     * open-menu buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SiloMenu>> MENU =
        AllNuclearGUIs.MENUS.register("silo_controller", () -> IMenuTypeExtension.create(SiloMenu::read));

    /**
     * SiloMenu sends SiloDiagramPayload to the player from broadcastChanges, so that payload type
     * is registered here along with the control payload.
     */
    public static void register(IEventBus modBus) {
        SiloControlPayload.register(modBus);
        SiloDiagramPayload.register(modBus);
    }

    /** Adds the silo blocks and items to the creative tab. */
    public static void fillCreativeTab(SectionedOutput out) {
        // This list sets the creative tab order: the controller and structure blocks come first,
        // then the sections. It differs from the block-item loop's order.
        for (DeferredHolder<Block, ? extends Block> part : List.of(
                CONTROLLER, LAUNCH_BASE, FUEL_PORT, WALL, ENGINE, TANK, GUIDANCE, WARHEAD,
                KILL_VEHICLE, SATELLITE_FAIRING)) {
            out.accept(part.get());
        }
        out.accept(TACTICAL_LINKER.get());
        out.accept(PROPELLANT.get());
        out.accept(STAR_TRACKER.get());
    }

    /** Exposes the satellite fairing's contents as an item handler. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Only the satellite fairing exposes its section contents as an item handler. The other
        // section blocks share the entity type but get no item capability here. The provider
        // returns null when the block entity is missing or is not a RocketSectionEntity.
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
            (level, pos, state, blockEntity, side) -> blockEntity instanceof RocketSectionEntity section
                ? section.contents() : null,
            SATELLITE_FAIRING.get());
        // The fuel port is an ordinary fluid container for bulk transfer.
        event.registerBlock(Capabilities.FluidHandler.BLOCK,
            (level, pos, state, blockEntity, side) -> SiloFuelPort.at(level, pos),
            FUEL_PORT.get());
    }
}
