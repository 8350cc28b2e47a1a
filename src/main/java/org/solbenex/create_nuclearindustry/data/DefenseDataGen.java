/*
 * Routes each datagen hook of the missile defense area to helper classes. Lang goes to six lang
 * classes in turn, block states, item models and block tags go to both BatteryData and
 * InterceptorSiloData, and item tags go to BatteryData alone. Loot adds an empty table for the
 * battery part before BatteryData adds its own. The class holds no state and is used through
 * INSTANCE.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;

/**
 * The {@code missile.defense} area — the anti-missile systems. Delegates
 * to {@link BatteryData} and {@link InterceptorSiloData} for block states,
 * item models, tags, loot and extra providers, and to the defense lang
 * classes for its strings.
 */
final class DefenseDataGen extends AreaDataGen {

    static final DefenseDataGen INSTANCE = new DefenseDataGen();

    private DefenseDataGen() {}

    /**
     * Each helper adds its own keys. DefenseFxLang.add adds nothing at present, and
     * DefenseCoreLang adds the intercept messages.
     */
    @Override
    void lang() {
        DefenseLang.add();
        DefenseCoreLang.add();
        BatteryLang.add();
        InterceptorSiloLang.add();
        HoloDefenseLang.add();
        DefenseFxLang.add();
    }

    @Override
    void blockStates(NuclearBlockStateProvider provider) {
        BatteryData.blockStates(provider);
        InterceptorSiloData.blockStates(provider);
    }

    @Override
    void itemModels(NuclearItemModelProvider provider) {
        BatteryData.itemModels(provider);
        InterceptorSiloData.itemModels(provider);
    }

    @Override
    void blockTags(NuclearBlockTagsProvider provider, HolderLookup.Provider lookup) {
        BatteryData.blockTags(provider);
        InterceptorSiloData.blockTags(provider);
    }

    /**
     * Only the battery has item tags, so InterceptorSiloData is not called here.
     */
    @Override
    void itemTags(NuclearItemTagsProvider provider, HolderLookup.Provider lookup) {
        BatteryData.itemTags(provider);
    }

    @Override
    void blockLoot(NuclearBlockLoot loot) {
        // Battery parts get an empty loot table: they drop nothing.
        loot.addTable(DefenseRegistry.BATTERY_PART.get(), LootTable.lootTable());
        BatteryData.blockLoot(loot);
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator,
                      PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                      ExistingFileHelper existingFiles) {
        // Both helpers get the same event, generator, output and lookup; the file helper is not
        // passed on.
        BatteryData.addProviders(event, generator, output, lookup);
        InterceptorSiloData.addProviders(event, generator, output, lookup);
    }
}
