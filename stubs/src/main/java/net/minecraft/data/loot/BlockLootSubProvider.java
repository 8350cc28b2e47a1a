// Stand-in for the host: Minecraft's BlockLootSubProvider (the loot tables of blocks).
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/**
 * Tables are kept as built. The silk touch branch is kept (a tool with Silk Touch drops the block);
 * other drop conditions of the game's loot rules (explosion survival, door halves) are not added.
 */
public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final HolderLookup.Provider registries;
    protected final Map<ResourceKey<LootTable>, LootTable.Builder> map = new HashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        // Explosion-resistant items and feature flags are ignored here, while Minecraft keeps
        // both.
        this.registries = registries;
    }

    protected abstract void generate();

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        generate();
        // Every entry is passed on with no check, while Minecraft throws when a known block lacks
        // a table or a table has no block.
        map.forEach(output);
    }

    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.BLOCK;
    }

    protected void add(Block block, LootTable.Builder table) {
        map.put(block.getLootTable(), table);
    }

    protected void add(Block block, Function<Block, LootTable.Builder> factory) {
        add(block, factory.apply(block));
    }

    public void dropSelf(Block block) {
        dropOther(block, block);
    }

    public void dropOther(Block block, ItemLike drop) {
        add(block, createSingleItemTable(drop));
    }

    public LootTable.Builder createSingleItemTable(ItemLike item) {
        return LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(item)));
    }

    protected <T> T applyExplosionDecay(ItemLike item, T builder) {
        // Returns the builder unchanged, while Minecraft adds an explosion decay function unless
        // the item is explosion resistant.
        return builder;
    }

    /** Passes when the roll's tool carries Silk Touch. */
    protected LootItemCondition.Builder hasSilkTouch() {
        Holder<Enchantment> silkTouch = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH);
        return () -> params -> params.getParameter(LootContextParams.TOOL) instanceof ItemStack tool
                && tool.getEnchantmentLevel(silkTouch) > 0;
    }

    protected LootItemCondition.Builder doesNotHaveSilkTouch() {
        LootItemCondition silkTouch = hasSilkTouch().build();
        return () -> params -> !silkTouch.test(params);
    }

    /** The block itself with Silk Touch, otherwise the normal drop. */
    protected LootTable.Builder createSilkTouchDispatchTable(Block block, LootPoolSingletonContainer.Builder<?> entry) {
        return LootTable.lootTable()
                .withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).when(hasSilkTouch()).add(LootItem.lootTableItem(block)))
                .withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).when(doesNotHaveSilkTouch()).add(entry));
    }

    protected LootTable.Builder createOreDrop(Block block, Item drop) {
        // No Fortune bonus count is applied here, unlike Minecraft's ore drop.
        return createSilkTouchDispatchTable(block, LootItem.lootTableItem(drop));
    }

    protected LootTable.Builder createDoorTable(Block door) {
        return createSingleItemTable(door);
    }
}
