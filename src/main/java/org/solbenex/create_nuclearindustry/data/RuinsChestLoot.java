/*
 * Builds the ruins' chest loot tables during data generation. generate gives each RuinsLoot key a
 * table from table(), whose entries come from stack, worn and ration. Each table is one pool
 * rolled a uniform number of times, and each roll picks one entry by weight from that table alone.
 * Items are resolved through mod or create, which both end in item, so every id is checked while
 * generate runs. ration also reads the IRRADIATED component from IsotopeRegistry at that time.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemDamageFunction;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.ruins.RuinsLoot;

/**
 * The ruins' chest pools, written by hand.
 *
 * <p>The items are resolved by id at generation time and a missing one fails the data run,
 * so a misspelled id cannot leave a chest silently empty.
 */
public final class RuinsChestLoot implements LootTableSubProvider {

    public RuinsChestLoot(HolderLookup.Provider registries) {
        // No registry lookups needed: items and components are named by id below.
    }

    /**
     * Writes twelve tables, each with its own weights. In the reactor table the weights add up to
     * 58, so graphite (weight 10) is picked on a roll with chance 10/58, about 17%, and then comes
     * as 2 to 8 pieces.
     */
    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        // The power plant: reactor parts and materials, a little fuel, worn protective gear.
        output.accept(RuinsLoot.PLANT_REACTOR, table(3, 6,
                stack(mod("graphite"), 10, 2, 8),
                stack(mod("boron"), 8, 1, 4),
                stack(mod("beryllium"), 5, 1, 3),
                stack(mod("control_rod"), 4, 1, 2),
                stack(mod("heat_exchanger"), 4, 1, 2),
                stack(mod("dual_fluid_pipe"), 6, 2, 6),
                stack(mod("uranium_concentrate"), 5, 1, 4),
                worn(mod("hazmat_helmet"), 3),
                worn(mod("hazmat_boots"), 3),
                stack(mod("potassium_iodide"), 4, 1, 2),
                stack(create("iron_sheet"), 6, 2, 6)));

        // The turbine weights add up to 45, so the single precision mechanism (weight 1) has about
        // a 2.2% chance on each roll.
        output.accept(RuinsLoot.PLANT_TURBINE, table(3, 6,
                stack(create("iron_sheet"), 10, 2, 8),
                stack(create("copper_sheet"), 8, 2, 6),
                stack(create("andesite_alloy"), 8, 2, 8),
                stack(mod("dual_fluid_pipe"), 6, 2, 6),
                stack(mod("heat_exchanger"), 3, 1, 2),
                worn(mod("maintenance_kit"), 3),
                stack(Items.COPPER_INGOT, 6, 2, 6),
                stack(create("precision_mechanism"), 1, 1, 1)));

        // The control room is one of the three tables capped at 5 rolls, made mostly of
        // control-panel modules.
        output.accept(RuinsLoot.PLANT_CONTROL, table(3, 5,
                stack(mod("gauge_module"), 5, 1, 2),
                stack(mod("dial_module"), 5, 1, 2),
                stack(mod("lamp_module"), 6, 1, 3),
                stack(mod("push_button_module"), 5, 1, 2),
                stack(mod("lever_module"), 5, 1, 2),
                stack(mod("bar_graph_module"), 3, 1, 1),
                stack(mod("chart_roll"), 6, 1, 3),
                stack(mod("geiger_counter"), 2, 1, 1),
                stack(mod("potassium_iodide"), 4, 1, 2),
                stack(Items.PAPER, 6, 2, 8)));

        // The waste tables roll 2 to 4 or 2 to 5 times, fewer than the reactor and turbine tables.
        output.accept(RuinsLoot.PLANT_WASTE, table(2, 5,
                stack(mod("yellowcake"), 8, 1, 4),
                stack(mod("uranium_concentrate"), 6, 1, 3),
                stack(mod("borax_salt"), 6, 2, 6),
                worn(mod("hazmat_chestplate"), 3),
                worn(mod("hazmat_leggings"), 3),
                stack(mod("prussian_blue"), 4, 1, 2),
                stack(mod("potassium_iodide"), 4, 1, 2)));

        // The shelter: irradiated rations, medicine and basic supplies.
        output.accept(RuinsLoot.SHELTER_DORMITORY, table(2, 5,
                ration(Items.BREAD, 8, 1, 4),
                ration(Items.BAKED_POTATO, 6, 1, 4),
                stack(mod("potassium_iodide"), 6, 1, 3),
                stack(mod("prussian_blue"), 3, 1, 2),
                stack(mod("geiger_counter"), 2, 1, 1),
                worn(mod("hazmat_helmet"), 2),
                stack(Items.TORCH, 6, 2, 8),
                stack(Items.CANDLE, 4, 1, 3)));

        // The largest range, 4 to 8 rolls; four of its nine entries are irradiated rations.
        output.accept(RuinsLoot.SHELTER_SUPPLIES, table(4, 8,
                ration(Items.BREAD, 10, 2, 6),
                ration(Items.BAKED_POTATO, 8, 2, 6),
                ration(Items.DRIED_KELP, 8, 3, 10),
                ration(Items.COOKED_BEEF, 5, 1, 4),
                stack(mod("potassium_iodide"), 6, 1, 4),
                stack(mod("prussian_blue"), 4, 1, 2),
                worn(mod("maintenance_kit"), 2),
                stack(create("iron_sheet"), 4, 1, 4),
                stack(Items.GLASS_BOTTLE, 4, 1, 4)));

        // The bunker: guard posts, command, dormitory, armory, lab and waste.
        output.accept(RuinsLoot.BUNKER_GUARD, table(2, 4,
                ration(Items.BREAD, 6, 1, 3),
                stack(mod("potassium_iodide"), 5, 1, 2),
                stack(mod("geiger_counter"), 2, 1, 1),
                stack(Items.ARROW, 5, 4, 12),
                stack(Items.IRON_NUGGET, 5, 3, 9),
                stack(Items.TORCH, 4, 2, 6)));

        output.accept(RuinsLoot.BUNKER_COMMAND, table(3, 5,
                stack(mod("gauge_module"), 5, 1, 2),
                stack(mod("dial_module"), 4, 1, 2),
                stack(mod("lamp_module"), 5, 1, 3),
                stack(mod("push_button_module"), 4, 1, 2),
                stack(mod("chart_roll"), 6, 1, 3),
                stack(mod("geiger_counter"), 3, 1, 1),
                stack(mod("potassium_iodide"), 4, 1, 2),
                stack(Items.PAPER, 6, 2, 8),
                stack(Items.COMPASS, 2, 1, 1)));

        output.accept(RuinsLoot.BUNKER_DORMITORY, table(2, 4,
                ration(Items.BREAD, 8, 1, 4),
                ration(Items.DRIED_KELP, 6, 2, 8),
                stack(mod("potassium_iodide"), 6, 1, 3),
                stack(mod("prussian_blue"), 3, 1, 2),
                stack(Items.CANDLE, 4, 1, 3),
                worn(mod("hazmat_boots"), 2)));

        // The crossbow goes through worn like the armour pieces, so it arrives damaged and alone.
        output.accept(RuinsLoot.BUNKER_ARMORY, table(3, 6,
                worn(mod("depleted_uranium_helmet"), 3),
                worn(mod("depleted_uranium_chestplate"), 2),
                worn(mod("depleted_uranium_leggings"), 2),
                worn(mod("depleted_uranium_boots"), 3),
                worn(Items.CROSSBOW, 3),
                stack(Items.ARROW, 6, 6, 16),
                stack(Items.IRON_INGOT, 6, 2, 6),
                stack(create("iron_sheet"), 5, 2, 6),
                worn(mod("hazmat_chestplate"), 2)));

        // Lab entries mix materials with one weight-1 precision mechanism, as in the turbine
        // table.
        output.accept(RuinsLoot.BUNKER_LAB, table(3, 6,
                stack(mod("cobalt_nugget"), 6, 2, 8),
                stack(mod("cobalt_ingot"), 3, 1, 2),
                stack(mod("lithium"), 6, 1, 4),
                stack(mod("beryllium"), 5, 1, 3),
                stack(mod("boron"), 6, 1, 4),
                stack(mod("lithium_carbonate"), 5, 1, 4),
                stack(mod("geiger_counter"), 2, 1, 1),
                stack(mod("prussian_blue"), 4, 1, 2),
                stack(Items.GLASS_BOTTLE, 5, 1, 4),
                stack(create("precision_mechanism"), 1, 1, 1)));

        output.accept(RuinsLoot.BUNKER_WASTE, table(2, 4,
                stack(mod("yellowcake"), 8, 1, 4),
                stack(mod("uranium_concentrate"), 6, 1, 3),
                worn(mod("hazmat_chestplate"), 3),
                worn(mod("hazmat_leggings"), 3),
                worn(mod("maintenance_kit"), 2),
                stack(mod("prussian_blue"), 5, 1, 2)));
    }

    /** A weighted pool of {@code minRolls..maxRolls} rolls. */
    private static LootTable.Builder table(int minRolls, int maxRolls,
                                           LootPoolSingletonContainer.Builder<?>... entries) {
        // The roll count is drawn once per use and includes both ends, so table(3, 6, ...) gives
        // 3, 4, 5 or 6 rolls.
        LootPool.Builder pool = LootPool.lootPool()
                .setRolls(UniformGenerator.between(minRolls, maxRolls));
        // Entries are added as they are; only their weights, not their order, affect which one a
        // roll picks.
        for (LootPoolSingletonContainer.Builder<?> entry : entries) {
            pool.add(entry);
        }
        // One pool per table, so every roll draws from the same weighted list.
        return LootTable.lootTable().withPool(pool);
    }

    private static LootPoolSingletonContainer.Builder<?> stack(ItemLike item, int weight,
                                                               int min, int max) {
        LootPoolSingletonContainer.Builder<?> entry =
                LootItem.lootTableItem(item).setWeight(weight);
        // A fixed count of 1 is already the item's own count, so no count function is added.
        if (min == max && min == 1) {
            return entry;
        }
        // Any other range gets a uniform count that includes both ends, picked again each time the
        // entry is chosen. For example, stack(Items.ARROW, 5, 4, 12) gives 4 to 12 arrows, and a
        // range like 3..3 always gives 3.
        return entry.apply(SetItemCountFunction.setCount(UniformGenerator.between(min, max)));
    }

    /**
     * A single tool or armour piece, damaged to between 20% and 65% of its durability.
     */
    private static LootPoolSingletonContainer.Builder<?> worn(ItemLike item, int weight) {
        // No count function, so each pick is one item; the damage fraction is drawn again for
        // every pick.
        return LootItem.lootTableItem(item).setWeight(weight)
                .apply(SetItemDamageFunction.setDamage(UniformGenerator.between(0.2F, 0.65F)));
    }

    /**
     * A food stack marked with the irradiated component.
     */
    private static LootPoolSingletonContainer.Builder<?> ration(ItemLike item, int weight,
                                                                int min, int max) {
        // Built through stack so rations get the same weight and count handling, and the component
        // is then set on the whole stack.
        return stack(item, weight, min, max)
                .apply(SetComponentsFunction.setComponent(
                        (DataComponentType) IsotopeRegistry.IRRADIATED.get(), Unit.INSTANCE));
    }

    private static Item mod(String id) {
        // Ids here are paths in the create_nuclearindustry namespace; for example, mod("graphite")
        // resolves create_nuclearindustry:graphite.
        return item(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", id));
    }

    private static Item create(String id) {
        // The same lookup for items in the create namespace, such as create:iron_sheet.
        return item(ResourceLocation.fromNamespaceAndPath("create", id));
    }

    /** A misspelled id must fail here, not leave a chest silently empty in every ruin. */
    private static Item item(ResourceLocation id) {
        // The item registry is a defaulted registry, so an unknown id returns air rather than
        // null.
        Item item = BuiltInRegistries.ITEM.get(id);
        // Comparing with Items.AIR is the only check that catches a missing id.
        if (item == Items.AIR) {
            // Throwing stops generate, so the data run fails and the message names the bad id.
            throw new IllegalStateException("ruin loot names a missing item: " + id);
        }
        return item;
    }
}
