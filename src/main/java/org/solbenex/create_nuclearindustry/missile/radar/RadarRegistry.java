/*
 * Declares deferred registrations for the missile radar and the radar scope: each gets a block, a
 * block item and a block entity type, and the radar also gets a menu type. Suppliers run only when
 * the registries fire, which is why the items and entity types can call RADAR.get() and
 * SCOPE.get(). register adds the two payload types to the mod bus, and fillCreativeTab lists both
 * items.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

public final class RadarRegistry {
    /**
     * Destroy time 4 and explosion resistance 12; noOcclusion keeps the block from hiding the
     * faces of its neighbours.
     */
    public static final DeferredHolder<Block, RadarBlock> RADAR =
            AllNuclearBlocks.BLOCKS.register(
                    "missile_radar",
                    () -> new RadarBlock(BlockBehaviour.Properties.of()
                            .strength(4.0F, 12.0F)
                            .noOcclusion()));
    public static final DeferredHolder<Item, BlockItem> ITEM =
            AllNuclearItems.ITEMS.register(
                    "missile_radar",
                    () -> new BlockItem(RADAR.get(),
                            new Item.Properties()));
    /**
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<RadarBlockEntity>> ENTITY =
            AllNuclearEntities.ENTITIES.register(
                    "missile_radar",
                    () -> BlockEntityType.Builder.of(
                            RadarBlockEntity::new,
                            RADAR.get()).build(null));
    public static final DeferredHolder<Block, RadarScopeBlock> SCOPE =
            AllNuclearBlocks.BLOCKS.register(
                    "radar_scope",
                    () -> new RadarScopeBlock(BlockBehaviour.Properties.of()
                            .strength(3.0F, 6.0F)
                            .lightLevel(state -> 3)));
    public static final DeferredHolder<Item, BlockItem> SCOPE_ITEM =
            AllNuclearItems.ITEMS.register(
                    "radar_scope",
                    () -> new BlockItem(SCOPE.get(),
                            new Item.Properties()));
    /**
     * The factory looks up SCOPE_ENTITY itself, which works because the lambda runs only when an
     * entity is created, after registration.
     */
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<RadarScopeBlockEntity>> SCOPE_ENTITY =
            AllNuclearEntities.ENTITIES.register(
                    "radar_scope",
                    () -> BlockEntityType.Builder.of(
                            (pos, state)
                                    -> new RadarScopeBlockEntity(
                                    RadarRegistry.SCOPE_ENTITY.get(),
                                    pos, state),
                            SCOPE.get()).build(null));
    /**
     * On the client the menu is built by RadarMenu.fromNetwork from the extra data sent when it
     * opens.
     */
    public static final DeferredHolder<MenuType<?>,
            MenuType<RadarMenu>> MENU =
            AllNuclearGUIs.MENUS.register(
                    "missile_radar",
                    () -> IMenuTypeExtension.create(
                            RadarMenu::fromNetwork));

    /**
     * Needs the mod event bus so that payload registration runs.
     */
    public static void register(IEventBus bus) {
        RadarPayload.register(bus);
        RadarConfigurePayload.register(bus);
    }

    public static void fillCreativeTab(SectionedOutput output) {
        output.accept(ITEM.get());
        output.accept(SCOPE_ITEM.get());
    }

    private RadarRegistry() {
    }
}
