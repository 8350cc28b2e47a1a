/*
 * Registers the interceptor battery's main and part blocks, its item, block entity type and menu
 * type, and the interceptor item with its incomplete sequenced-assembly form. Registration goes
 * through deferred registers owned by other classes. Each holder's supplier is run only when its
 * register fires, so nothing here is built when the class loads. register wires the battery's
 * configure payload onto the mod event bus. registerCapabilities exposes the battery's tubes as an
 * item handler from the main block and every part block. fillCreativeTab adds the battery and the
 * interceptor.
 */
package org.solbenex.create_nuclearindustry.missile.defense;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.missile.defense.battery.BatteryConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryBlock;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryItem;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryMenu;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryPartBlock;

/**
 * What the defence adds to the world: the interceptor battery and its part block, its item, block
 * entity and menu, and the interceptor that goes in the battery with its incomplete assembly form.
 */
public final class DefenseRegistry {

    /**
     * Both blocks call properties(), which builds a new Properties object on each call. That gives
     * them identical settings without sharing one instance.
     */
    public static final DeferredHolder<Block, InterceptorBatteryBlock> BATTERY = AllNuclearBlocks.BLOCKS.register(
            "interceptor_battery", () -> new InterceptorBatteryBlock(properties()));
    public static final DeferredHolder<Block, InterceptorBatteryPartBlock> BATTERY_PART = AllNuclearBlocks.BLOCKS.register(
            "interceptor_battery_part", () -> new InterceptorBatteryPartBlock(properties()));

    /**
     * BATTERY.get() sits inside the supplier. The block is therefore only looked up when items are
     * registered, not while this class initialises.
     */
    public static final DeferredHolder<Item, InterceptorBatteryItem> BATTERY_ITEM = AllNuclearItems.ITEMS.register(
            "interceptor_battery", () -> new InterceptorBatteryItem(BATTERY.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> INTERCEPTOR = AllNuclearItems.ITEMS.register(
            "interceptor", () -> new Item(new Item.Properties().stacksTo(16)));
    /**
     * Stacks to 1, while the finished interceptor stacks to 16.
     */
    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_INTERCEPTOR = AllNuclearItems.ITEMS.register(
            "incomplete_interceptor", () -> new SequencedAssemblyItem(new Item.Properties().stacksTo(1)));

    /**
     * The type is valid only on the main battery block, so part blocks carry no block entity of
     * this type. The null passed to build is the data-fixer type, which is left unset.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InterceptorBatteryEntity>> BATTERY_ENTITY = AllNuclearEntities.ENTITIES.register(
            "interceptor_battery", () -> BlockEntityType.Builder.of(InterceptorBatteryEntity::new, BATTERY.get()).build(null));

    /**
     * The factory runs through InterceptorBatteryMenu::fromNetwork, so the client-side menu is
     * built from the extra data written to the open-menu buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<InterceptorBatteryMenu>> BATTERY_MENU = AllNuclearGUIs.MENUS.register(
            "interceptor_battery", () -> IMenuTypeExtension.create(InterceptorBatteryMenu::fromNetwork));

    private DefenseRegistry() {
    }

    /**
     * Hardness 5 and blast resistance 12. Drops need the correct tool. PushReaction.BLOCK stops
     * pistons from moving the block.
     */
    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(5.0F, 12.0F).noOcclusion().requiresCorrectToolForDrops()
                .pushReaction(PushReaction.BLOCK);
    }

    /**
     * Only the payload is registered here. The blocks, items and types above are registered by the
     * deferred registers they were added to.
     */
    public static void register(IEventBus bus) {
        BatteryConfigurePayload.register(bus);
    }

    /** Exposes each battery's tubes as an item handler, both on the battery and on its part blocks. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face of the main block returns the same tubes
        // handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BATTERY_ENTITY.get(),
                (battery, side) -> battery.tubes());
        // A part block asks InterceptorBatteryPartBlock.master for the main block's position and
        // reads the block entity there. If that is not an InterceptorBatteryEntity, the lookup
        // returns null and the part exposes no item handler. The side and the part's own block
        // entity are not used.
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
                (level, pos, state, entity, side) -> level.getBlockEntity(
                        InterceptorBatteryPartBlock.master(pos, state)) instanceof InterceptorBatteryEntity battery
                        ? battery.tubes() : null,
                BATTERY_PART.get());
    }

    /**
     * Only the battery and the finished interceptor are added, so the incomplete interceptor does
     * not appear in the creative tab.
     */
    public static void fillCreativeTab(SectionedOutput output) {
        output.accept(BATTERY_ITEM.get());
        output.accept(INTERCEPTOR.get());
    }
}
