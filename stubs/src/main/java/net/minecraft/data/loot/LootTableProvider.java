// Stand-in for the host: Minecraft's LootTableProvider (runs loot sub-providers; the tables go to the output, not written).
package net.minecraft.data.loot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    private final Set<ResourceKey<LootTable>> requiredTables;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final Map<ResourceKey<LootTable>, LootTable.Builder> tables = new LinkedHashMap<>();

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables, List<SubProviderEntry> subProviders,
                             CompletableFuture<HolderLookup.Provider> registries) {
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenAccept(provider -> {
            tables.clear();
            for (SubProviderEntry entry : subProviders) {
                // The entry's paramSet is never read in this stub, so tables are not validated
                // against their loot context as in Minecraft's LootTableProvider.
                entry.provider().apply(provider).generate((key, builder) -> {
                    if (tables.put(key, builder) != null) throw new IllegalStateException("Duplicate loot table " + key.location());
                });
            }
            for (ResourceKey<LootTable> required : requiredTables)
                if (!tables.containsKey(required)) throw new IllegalStateException("Missing built-in table: " + required.location());
            tables.forEach((key, builder) -> cache.keep(key.location(), builder.build()));
        });
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    /** A sub-provider and the context its tables are used in. */
    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
