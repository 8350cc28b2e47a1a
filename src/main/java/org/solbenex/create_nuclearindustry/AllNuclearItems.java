/*
 * Builds every item of the mod's shared item register as a DeferredHolder. Each factory hands
 * ITEMS a supplier, so NeoForge creates the item object only when it fires the item registry
 * event. Block items take the path of their block's id, and plain materials are bare Item
 * instances. Tools, control modules, armour and medicine get their own subclasses or properties.
 * Static fields initialise top to bottom, so entries go into ITEMS in declaration order. All of
 * them are in place as soon as anything first touches the class, such as the mod constructor
 * reading ITEMS to attach it. Other code reads the finished items through each holder's get().
 */
package org.solbenex.create_nuclearindustry;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomLinkerItem;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleItem;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.DepletedUraniumArmorItem;
import org.solbenex.create_nuclearindustry.radiation.GeigerCounterItem;
import org.solbenex.create_nuclearindustry.rtg.RtgFuel;
import org.solbenex.create_nuclearindustry.rtg.RtgPelletItem;

/**
 * The shared item register, the block items of {@link AllNuclearBlocks}, the materials, the fuel,
 * the tools, the armour and the medicine. Feature modules add their own items to {@link #ITEMS}
 * from their static initialisers.
 */
public final class AllNuclearItems {

    /** Registry ids are the lower-case field names. */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "create_nuclearindustry");

    // Block items.

    public static final DeferredHolder<Item, BlockItem> URANIUM_ORE = blockItem(AllNuclearBlocks.URANIUM_ORE);
    /**
     * Naming an AllNuclearBlocks holder here loads that class first, so each block holder and its
     * id exist before the matching item entry is made. The block object itself is read only later,
     * inside the supplier.
     */
    public static final DeferredHolder<Item, BlockItem> BORAX_ORE = blockItem(AllNuclearBlocks.BORAX_ORE);
    public static final DeferredHolder<Item, BlockItem> SPODUMENE_ORE = blockItem(AllNuclearBlocks.SPODUMENE_ORE);
    public static final DeferredHolder<Item, BlockItem> REACTOR_CASING = blockItem(AllNuclearBlocks.REACTOR_CASING);
    public static final DeferredHolder<Item, BlockItem> REACTOR_CONTROLLER = blockItem(AllNuclearBlocks.REACTOR_CONTROLLER);
    public static final DeferredHolder<Item, BlockItem> REACTOR_FLUID_PORT = blockItem(AllNuclearBlocks.REACTOR_FLUID_PORT);
    public static final DeferredHolder<Item, BlockItem> REACTOR_FUEL_PORT = blockItem(AllNuclearBlocks.REACTOR_FUEL_PORT);
    public static final DeferredHolder<Item, BlockItem> REACTOR_REDSTONE_PORT = blockItem(AllNuclearBlocks.REACTOR_REDSTONE_PORT);
    public static final DeferredHolder<Item, BlockItem> REACTOR_TEMPERATURE_SENSOR = blockItem(AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR);
    public static final DeferredHolder<Item, BlockItem> URANIUM_ROD = blockItem(AllNuclearBlocks.URANIUM_ROD);
    public static final DeferredHolder<Item, BlockItem> CONTROL_ROD = blockItem(AllNuclearBlocks.CONTROL_ROD);
    public static final DeferredHolder<Item, BlockItem> HEAT_EXCHANGER = blockItem(AllNuclearBlocks.HEAT_EXCHANGER);
    public static final DeferredHolder<Item, BlockItem> GRAPHITE_MODERATOR = blockItem(AllNuclearBlocks.GRAPHITE_MODERATOR);
    public static final DeferredHolder<Item, BlockItem> BERYLLIUM_REFLECTOR = blockItem(AllNuclearBlocks.BERYLLIUM_REFLECTOR);
    public static final DeferredHolder<Item, BlockItem> REACTOR_CONTROL_PANEL = blockItem(AllNuclearBlocks.REACTOR_CONTROL_PANEL);
    public static final DeferredHolder<Item, BlockItem> CONTROL_MONITOR = blockItem(AllNuclearBlocks.CONTROL_MONITOR);
    public static final DeferredHolder<Item, BlockItem> NUCLEAR_ALARM = blockItem(AllNuclearBlocks.NUCLEAR_ALARM);
    public static final DeferredHolder<Item, BlockItem> TURBINE_CASING = blockItem(AllNuclearBlocks.TURBINE_CASING);
    public static final DeferredHolder<Item, BlockItem> TURBINE_ROTOR = blockItem(AllNuclearBlocks.TURBINE_ROTOR);
    public static final DeferredHolder<Item, BlockItem> TURBINE_OUTPUT = blockItem(AllNuclearBlocks.TURBINE_OUTPUT);
    public static final DeferredHolder<Item, BlockItem> TURBINE_FLUID_PORT = blockItem(AllNuclearBlocks.TURBINE_FLUID_PORT);
    public static final DeferredHolder<Item, BlockItem> TURBINE_EXHAUST_PORT = blockItem(AllNuclearBlocks.TURBINE_EXHAUST_PORT);
    public static final DeferredHolder<Item, BlockItem> REINFORCED_TURBINE_GLASS = blockItem(AllNuclearBlocks.REINFORCED_TURBINE_GLASS);
    public static final DeferredHolder<Item, BlockItem> FUSION_TURBINE_CASING = blockItem(AllNuclearBlocks.FUSION_TURBINE_CASING);
    public static final DeferredHolder<Item, BlockItem> FUSION_TURBINE_ROTOR = blockItem(AllNuclearBlocks.FUSION_TURBINE_ROTOR);
    public static final DeferredHolder<Item, BlockItem> FUSION_PLASMA_TURBINE = blockItem(AllNuclearBlocks.FUSION_PLASMA_TURBINE);
    public static final DeferredHolder<Item, BlockItem> FUSION_TURBINE_FLUID_PORT = blockItem(AllNuclearBlocks.FUSION_TURBINE_FLUID_PORT);
    public static final DeferredHolder<Item, BlockItem> COOLING_TOWER_CASING = blockItem(AllNuclearBlocks.COOLING_TOWER_CASING);
    public static final DeferredHolder<Item, BlockItem> COOLING_TOWER_CONTROLLER = blockItem(AllNuclearBlocks.COOLING_TOWER_CONTROLLER);
    public static final DeferredHolder<Item, BlockItem> COOLING_TOWER_FAN = blockItem(AllNuclearBlocks.COOLING_TOWER_FAN);
    public static final DeferredHolder<Item, BlockItem> COOLING_TOWER_FLUID_PORT = blockItem(AllNuclearBlocks.COOLING_TOWER_FLUID_PORT);
    public static final DeferredHolder<Item, BlockItem> RTG = blockItem(AllNuclearBlocks.RTG);
    public static final DeferredHolder<Item, BlockItem> FUSION_CONTROLLER = blockItem(AllNuclearBlocks.FUSION_CONTROLLER);
    public static final DeferredHolder<Item, BlockItem> FUSION_MAGNET_INPUT = blockItem(AllNuclearBlocks.FUSION_MAGNET_INPUT);
    public static final DeferredHolder<Item, BlockItem> FUSION_FLUID_PORT = blockItem(AllNuclearBlocks.FUSION_FLUID_PORT);
    public static final DeferredHolder<Item, BlockItem> FUSION_FUEL_INJECTOR = blockItem(AllNuclearBlocks.FUSION_FUEL_INJECTOR);
    public static final DeferredHolder<Item, BlockItem> FUSION_CENTRAL_SOLENOID = blockItem(AllNuclearBlocks.FUSION_CENTRAL_SOLENOID);
    public static final DeferredHolder<Item, BlockItem> FUSION_ELECTROMAGNET = blockItem(AllNuclearBlocks.FUSION_ELECTROMAGNET);
    public static final DeferredHolder<Item, BlockItem> FUSION_BREEDING_BLANKET = blockItem(AllNuclearBlocks.FUSION_BREEDING_BLANKET);
    public static final DeferredHolder<Item, BlockItem> FUSION_ACCELERATOR_SEGMENT = blockItem(AllNuclearBlocks.FUSION_ACCELERATOR_SEGMENT);
    public static final DeferredHolder<Item, BlockItem> FUSION_ACCELERATOR_CORNER = blockItem(AllNuclearBlocks.FUSION_ACCELERATOR_CORNER);
    public static final DeferredHolder<Item, BlockItem> FUSION_CRYOSTAT_CASING = blockItem(AllNuclearBlocks.FUSION_CRYOSTAT_CASING);
    public static final DeferredHolder<Item, BlockItem> CENTRIFUGE = blockItem(AllNuclearBlocks.CENTRIFUGE);
    public static final DeferredHolder<Item, BlockItem> ELECTROLYZER = blockItem(AllNuclearBlocks.ELECTROLYZER);
    public static final DeferredHolder<Item, BlockItem> DUAL_FLUID_PIPE = blockItem(AllNuclearBlocks.DUAL_FLUID_PIPE);
    public static final DeferredHolder<Item, BlockItem> RADIATION_SCRUBBER = blockItem(AllNuclearBlocks.RADIATION_SCRUBBER);
    public static final DeferredHolder<Item, BlockItem> RADIOACTIVE_WASTE_BARREL = blockItem(AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL);
    public static final DeferredHolder<Item, BlockItem> DEPLETED_URANIUM_BLOCK = blockItem(AllNuclearBlocks.DEPLETED_URANIUM_BLOCK);
    public static final DeferredHolder<Item, BlockItem> NUCLEAR_BOMB = blockItem(AllNuclearBlocks.NUCLEAR_BOMB);
    public static final DeferredHolder<Item, BlockItem> DIRTY_BOMB = blockItem(AllNuclearBlocks.DIRTY_BOMB);

    // Uranium, from ore to fuel.

    public static final DeferredHolder<Item, Item> RAW_URANIUM = material("raw_uranium");
    /**
     * Every plain material comes from material(), so the materials differ only by id and share
     * default properties, including the default stack size.
     */
    public static final DeferredHolder<Item, Item> CRUSHED_RAW_URANIUM = material("crushed_raw_uranium");
    public static final DeferredHolder<Item, Item> URANIUM_CONCENTRATE = material("uranium_concentrate");
    public static final DeferredHolder<Item, Item> YELLOWCAKE = material("yellowcake");
    public static final DeferredHolder<Item, Item> URANYL_NITRATE = material("uranyl_nitrate");
    public static final DeferredHolder<Item, Item> URANIUM_DIOXIDE = material("uranium_dioxide");
    /** Carries its enrichment in a data component. */
    public static final DeferredHolder<Item, UraniumItem> URANIUM = ITEMS.register("uranium",
            () -> new UraniumItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> ENRICHED_URANIUM_BLEND = material("enriched_uranium_blend");
    public static final DeferredHolder<Item, Item> URANIUM_FUEL_PELLET = material("uranium_fuel_pellet");
    /**
     * SequencedAssemblyItem is Create's type for an item part way through a sequenced assembly, so
     * it is registered directly rather than through material(). The MOX entry below follows the
     * same pattern.
     */
    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_URANIUM_REACTOR_FUEL = ITEMS.register("incomplete_uranium_reactor_fuel",
            () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> URANIUM_REACTOR_FUEL = material("uranium_reactor_fuel");
    public static final DeferredHolder<Item, Item> DEPLETED_URANIUM_REACTOR_FUEL = material("depleted_uranium_reactor_fuel");
    public static final DeferredHolder<Item, Item> SPENT_FUEL_FRAGMENTS = material("spent_fuel_fragments");
    public static final DeferredHolder<Item, Item> RADIOACTIVE_WASTE = material("radioactive_waste");

    // Plutonium and MOX.

    public static final DeferredHolder<Item, Item> PLUTONIUM = material("plutonium");
    public static final DeferredHolder<Item, Item> PLUTONIUM_DIOXIDE = material("plutonium_dioxide");
    public static final DeferredHolder<Item, Item> MOX_FUEL_PELLET = material("mox_fuel_pellet");
    public static final DeferredHolder<Item, SequencedAssemblyItem> INCOMPLETE_MOX_REACTOR_FUEL = ITEMS.register("incomplete_mox_reactor_fuel",
            () -> new SequencedAssemblyItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> MOX_REACTOR_FUEL = material("mox_reactor_fuel");
    public static final DeferredHolder<Item, Item> DEPLETED_MOX_REACTOR_FUEL = material("depleted_mox_reactor_fuel");
    public static final DeferredHolder<Item, Item> WEAPONS_GRADE_PLUTONIUM_CORE = material("weapons_grade_plutonium_core");
    public static final DeferredHolder<Item, Item> WEAPONS_GRADE_URANIUM_CORE = material("weapons_grade_uranium_core");

    // Radioisotope generator pellets. The depleted pellet is a plain item, so the generator tells
    // it apart from fuel by its class.

    public static final DeferredHolder<Item, RtgPelletItem> PLUTONIUM_RTG_PELLET = ITEMS.register("plutonium_rtg_pellet",
            () -> new RtgPelletItem(RtgFuel.PLUTONIUM, new Item.Properties().stacksTo(16)));
    /**
     * Both fuel pellets stack to 16 and differ only in the RtgFuel constant they are built with.
     * The depleted pellet below uses material() and so keeps the default stack size.
     */
    public static final DeferredHolder<Item, RtgPelletItem> WASTE_RTG_PELLET = ITEMS.register("waste_rtg_pellet",
            () -> new RtgPelletItem(RtgFuel.WASTE, new Item.Properties().stacksTo(16)));
    public static final DeferredHolder<Item, Item> DEPLETED_RTG_PELLET = material("depleted_rtg_pellet");

    // Other materials.

    public static final DeferredHolder<Item, Item> GRAPHITE = material("graphite");
    public static final DeferredHolder<Item, Item> BERYLLIUM = material("beryllium");
    public static final DeferredHolder<Item, Item> FLUORITE = material("fluorite");
    public static final DeferredHolder<Item, Item> BORAX_SALT = material("borax_salt");
    public static final DeferredHolder<Item, Item> BORON = material("boron");
    public static final DeferredHolder<Item, Item> RAW_SPODUMENE = material("raw_spodumene");
    public static final DeferredHolder<Item, Item> CRUSHED_SPODUMENE = material("crushed_spodumene");
    public static final DeferredHolder<Item, Item> SPODUMENE_CONCENTRATE = material("spodumene_concentrate");
    public static final DeferredHolder<Item, Item> LITHIUM_CARBONATE = material("lithium_carbonate");
    public static final DeferredHolder<Item, Item> LITHIUM = material("lithium");
    public static final DeferredHolder<Item, Item> LITHIUM_6 = material("lithium_6");
    public static final DeferredHolder<Item, Item> LITHIUM_6_BREEDER_ASSEMBLY = material("lithium_6_breeder_assembly");
    public static final DeferredHolder<Item, Item> SUPERCONDUCTOR_INGOT = material("superconductor_ingot");

    // Fusion fuel and gas cells.

    public static final DeferredHolder<Item, Item> EMPTY_GAS_CELL = material("empty_gas_cell");
    /**
     * Filled and empty gas cells are separate plain items, not one item with a fill level.
     */
    public static final DeferredHolder<Item, Item> DEUTERIUM_CELL = material("deuterium_cell");
    public static final DeferredHolder<Item, Item> TRITIUM_CELL = material("tritium_cell");
    public static final DeferredHolder<Item, Item> LIQUID_HELIUM_CELL = material("liquid_helium_cell");
    public static final DeferredHolder<Item, Item> DT_FUEL_PELLET = material("dt_fuel_pellet");
    public static final DeferredHolder<Item, Item> SPENT_DT_PELLET = material("spent_dt_pellet");

    // Tools.

    public static final DeferredHolder<Item, GeigerCounterItem> GEIGER_COUNTER = ITEMS.register("geiger_counter",
            () -> new GeigerCounterItem(new Item.Properties().stacksTo(1)));
    /**
     * Both tools stack to 1, so every copy in an inventory is its own stack.
     */
    public static final DeferredHolder<Item, ControlRoomLinkerItem> CONTROL_ROOM_LINKER = ITEMS.register("control_room_linker",
            () -> new ControlRoomLinkerItem(new Item.Properties().stacksTo(1)));

    /** One control module item per module type, registered under the type's item id. */
    public static final Map<ModuleType, DeferredHolder<Item, ControlModuleItem>> CONTROL_MODULES = controlModules();

    // Armour.

    public static final DeferredHolder<Item, ArmorItem> HAZMAT_HELMET = hazmat("hazmat_helmet", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, ArmorItem> HAZMAT_CHESTPLATE = hazmat("hazmat_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, ArmorItem> HAZMAT_LEGGINGS = hazmat("hazmat_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, ArmorItem> HAZMAT_BOOTS = hazmat("hazmat_boots", ArmorItem.Type.BOOTS);

    /**
     * Depleted uranium pieces use their own ArmorItem subclass with the DEPLETED_URANIUM_MATERIAL
     * holder. Hazmat pieces are plain ArmorItems whose material comes from
     * AllNuclearRadiation.hazmat(). Both sets take per-slot item properties from
     * AllNuclearRadiation.
     */
    public static final DeferredHolder<Item, DepletedUraniumArmorItem> DEPLETED_URANIUM_HELMET = depletedUranium("depleted_uranium_helmet", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, DepletedUraniumArmorItem> DEPLETED_URANIUM_CHESTPLATE = depletedUranium("depleted_uranium_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, DepletedUraniumArmorItem> DEPLETED_URANIUM_LEGGINGS = depletedUranium("depleted_uranium_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, DepletedUraniumArmorItem> DEPLETED_URANIUM_BOOTS = depletedUranium("depleted_uranium_boots", ArmorItem.Type.BOOTS);

    // Medicine: 3600 ticks are three minutes, 600 ticks thirty seconds.

    public static final DeferredHolder<Item, Item> POTASSIUM_IODIDE = medicine("potassium_iodide",
            () -> new MobEffectInstance(AllNuclearRadiation.RADIOPROTECTION, 3600));
    /**
     * Prussian blue's effect lasts a sixth as long as potassium iodide's (600 against 3600 ticks).
     * The effect is passed as a supplier and the food is built inside the registration supplier,
     * so no effect holder is read while these fields initialise.
     */
    public static final DeferredHolder<Item, Item> PRUSSIAN_BLUE = medicine("prussian_blue",
            () -> new MobEffectInstance(AllNuclearRadiation.RADIATION_PURGE, 600));

    /**
     * Holder class only; the private constructor keeps it from being instantiated.
     */
    private AllNuclearItems() {
    }

    /**
     * Names the item after the path of the block's id, so a block and its item share a name: a
     * block registered as create_nuclearindustry:uranium_ore gives the item uranium_ore. getId()
     * is available on an unfilled holder. block.get() is called only inside the supplier, when the
     * item registry event fires after blocks have been registered. Two blocks with the same path,
     * or a block path equal to a material id, would be a duplicate registration in ITEMS.
     */
    private static DeferredHolder<Item, BlockItem> blockItem(DeferredHolder<Block, ? extends Block> block) {
        return ITEMS.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Registers a bare Item with default properties under the given id; material("graphite")
     * becomes create_nuclearindustry:graphite.
     */
    private static DeferredHolder<Item, Item> material(String id) {
        return ITEMS.register(id, () -> new Item(new Item.Properties()));
    }

    /**
     * Walks ModuleType.values() in declaration order and registers one holder per constant under
     * the id the constant reports. The holders go into an EnumMap, whose iteration follows that
     * same order. The map is returned wrapped as unmodifiable, so callers can look holders up but
     * not add or remove them. Two types reporting the same item id would be a duplicate
     * registration.
     */
    private static Map<ModuleType, DeferredHolder<Item, ControlModuleItem>> controlModules() {
        var modules = new EnumMap<ModuleType, DeferredHolder<Item, ControlModuleItem>>(ModuleType.class);
        for (ModuleType type : ModuleType.values()) {
            // The loop variable is a fresh effectively final value on each pass, so each supplier
            // builds its ControlModuleItem with its own module type.
            modules.put(type, ITEMS.register(type.itemId(),
                    () -> new ControlModuleItem(new Item.Properties(), type)));
        }
        return Collections.unmodifiableMap(modules);
    }

    /**
     * AllNuclearRadiation.hazmat() and hazmatProperties(type) are called inside the supplier, so
     * they run only at item registration and not while this class initialises. The type picks both
     * the armour slot and that slot's properties.
     */
    private static DeferredHolder<Item, ArmorItem> hazmat(String id, ArmorItem.Type type) {
        return ITEMS.register(id, () -> new ArmorItem(AllNuclearRadiation.hazmat(), type,
                AllNuclearRadiation.hazmatProperties(type)));
    }

    /**
     * Same shape as hazmat(), except the material is read from the DEPLETED_URANIUM_MATERIAL field
     * and the object is the DepletedUraniumArmorItem subclass. The field is read only when the
     * supplier runs.
     */
    private static DeferredHolder<Item, DepletedUraniumArmorItem> depletedUranium(String id, ArmorItem.Type type) {
        return ITEMS.register(id, () -> new DepletedUraniumArmorItem(AllNuclearRadiation.DEPLETED_URANIUM_MATERIAL, type,
                AllNuclearRadiation.depletedUraniumProperties(type)));
    }

    /**
     * An always-edible pill that gives one effect for sure, with a tooltip line from
     * item.create_nuclearindustry.&lt;id&gt;.tooltip.
     */
    private static DeferredHolder<Item, Item> medicine(String id, Supplier<MobEffectInstance> effect) {
        // The item is an anonymous Item subclass built around food properties. alwaysEdible lets
        // it be eaten at full hunger, and the effect supplier is handed on unchanged with a
        // probability of 1.0F.
        return ITEMS.register(id, () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                .alwaysEdible().effect(effect, 1.0F).build())) {
            @Override
            public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
                // getDescriptionId() gives item.create_nuclearindustry.<id>, so for
                // potassium_iodide the key is
                // item.create_nuclearindustry.potassium_iodide.tooltip. Without a translation for
                // that key, the raw key itself is shown, in gray.
                tooltip.add(Component.translatable(getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GRAY));
            }

            // The cooldown is keyed on this item, so each medicine has its own cooldown rather
            // than a shared one. 100 ticks at 20 ticks a second gives the five seconds. Entities
            // that are not players finish eating with no cooldown.
            @Override
            public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
                // After a pill, the next one waits 5 seconds.
                if (entity instanceof Player player) player.getCooldowns().addCooldown(this, 100);
                // The superclass finishes eating, which applies the food and its effect, and
                // returns the stack that is left.
                return super.finishUsingItem(stack, level, entity);
            }
        });
    }
}
