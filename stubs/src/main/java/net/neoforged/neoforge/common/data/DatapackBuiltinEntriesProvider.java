// Stand-in for the host: NeoForge's datagen provider of data-driven registry entries (worldgen, damage types...);
// the entries are built into the registries and kept there for the other providers' lookup (writing them as JSON
// would need Minecraft's own codecs).
package net.neoforged.neoforge.common.data;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final CompletableFuture<HolderLookup.Provider> registryProvider;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
            RegistrySetBuilder datapackEntriesBuilder, Set<String> modIds) {
        this.registryProvider = registries.thenApply(lookup -> {
            if (lookup instanceof RegistryAccess registryAccess) {
                // The entries go into the given access's registries only (the host's other registries stay as they are).
                return datapackEntriesBuilder.build(registryAccess);
            }
            for (ResourceKey<? extends Registry<?>> key : datapackEntriesBuilder.getEntryKeys()) {
                NeoForgeRegistries.getOrCreate(cast(key));
            }
            return datapackEntriesBuilder.build(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<? extends Registry<T>> cast(ResourceKey<? extends Registry<?>> key) {
        return (ResourceKey<? extends Registry<T>>) (ResourceKey<?>) key;
    }

    /** The lookup with the built entries, for tag, loot and data map providers. */
    public CompletableFuture<HolderLookup.Provider> getRegistryProvider() {
        return registryProvider;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registryProvider;
    }

    @Override
    public String getName() {
        return "Registries";
    }
}
