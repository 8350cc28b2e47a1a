package org.solbenex.create_nuclearindustry.data;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.ApplyBonusCount;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;

/**
 * Loot tables para los bloques propios del mod. Minerales dropean su materia prima
 * con Fortune/Silk Touch; los generadores de área añaden sus tablas vía
 * {@link AreaDataGen#blockLoot} y los bloques sin tabla dropean a sí mismos.
 */
public class NuclearBlockLoot extends BlockLootSubProvider {

    public NuclearBlockLoot(HolderLookup.Provider registries) {
        // An empty explosion-resistant set and all feature flags are passed, so no block is
        // excluded from explosion decay by this list.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        add(AllNuclearBlocks.URANIUM_ORE.get(),
            block -> createOreDrop(block, AllNuclearItems.RAW_URANIUM.get()));
        add(AllNuclearBlocks.SPODUMENE_ORE.get(),
            block -> createOreDrop(block, AllNuclearItems.RAW_SPODUMENE.get()));

        // Borax: 2–3 sales, con bonificación de Fortune y Silk Touch.
        add(AllNuclearBlocks.BORAX_ORE.get(),
            block -> createMultipleOreDrops(block, AllNuclearItems.BORAX_SALT.get(), 2.0f, 3.0f));

        // Area generators add their tables before the fallback loop, so blocks they cover are not
        // overwritten with a self-drop.
        AreaDataGen.ALL.forEach(area -> area.blockLoot(this));

        // Any known block without a table in the map by this point drops itself, so every
        // registered block ends up with a loot table.
        for (Block block : getKnownBlocks()) {
            if (!map.containsKey(block.getLootTable())) {
                this.dropSelf(block);
            }
        }
    }

    /** Mena que suelta {@code min}–{@code max} unidades, con decaimiento por explosión y
     *  bonificación de Fortune; con Silk Touch suelta el propio bloque. */
    private LootTable.Builder createMultipleOreDrops(Block block, Item drop, float min, float max) {
        // Fortune is resolved from the registries lookup; lookupOrThrow and getOrThrow throw if
        // the enchantment registry or entry is absent.
        HolderLookup.RegistryLookup<Enchantment> enchantments = registries.lookupOrThrow(Registries.ENCHANTMENT);
        // With Silk Touch the block drops itself; without it the count is uniform in min to max,
        // then raised by Fortune's ore bonus and reduced by explosion decay. For example, borax
        // gives 2–3 salt before Fortune.
        return this.createSilkTouchDispatchTable(block,
            this.applyExplosionDecay(block,
                LootItem.lootTableItem(drop)
                    .apply(SetItemCountFunction.setCount(UniformGenerator.between(min, max)))
                    .apply(ApplyBonusCount.addOreBonusCount(enchantments.getOrThrow(Enchantments.FORTUNE)))));
    }

    /** Acceso a {@code add(...)} para los generadores de área. */
    public void addTable(Block block, LootTable.Builder table) {
        // Opens the protected add to area generators; what a second add for the same block does is
        // left to the base class.
        add(block, table);
    }

    /** Acceso al helper de bloque puerta para los generadores de área. */
    public void addDoorTable(Block block) {
        add(block, this.createDoorTable(block));
    }

    /** Acceso a {@code dropOther} para los generadores de área. */
    public void addDropOther(Block block, ItemLike drop) {
        dropOther(block, drop);
    }

    /** Acceso al {@link HolderLookup.Provider} del subprovider. */
    public HolderLookup.Provider lookup() {
        return registries;
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Known blocks are exactly the entries of AllNuclearBlocks.BLOCKS, so blocks registered
        // elsewhere get no fallback table here.
        return AllNuclearBlocks.BLOCKS.getEntries().stream().map(Holder::value).map(Block.class::cast).toList();
    }
}
