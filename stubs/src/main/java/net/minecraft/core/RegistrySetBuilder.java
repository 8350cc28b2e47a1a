// Stand-in for the host: Minecraft's RegistrySetBuilder (data-driven registry entries, by registry).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;

public class RegistrySetBuilder {
    private final List<Entry<?>> entries = new ArrayList<>();

    private record Entry<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
    }

    /** Fills one registry. */
    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        entries.add(new Entry<>(key, bootstrap));
        return this;
    }

    public Set<ResourceKey<? extends Registry<?>>> getEntryKeys() {
        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>();
        for (Entry<?> e : entries) keys.add(e.key());
        return keys;
    }

    /**
     * Runs the bootstraps in order into the access's registries (one entry may look up those
     * registered before it) and gives the access back as the lookup.
     */
    public HolderLookup.Provider build(RegistryAccess registryAccess) {
        for (Entry<?> e : entries) run(e, registryAccess);
        return registryAccess;
    }

    private static <T> void run(Entry<T> entry, RegistryAccess access) {
        Registry<T> registry = access.registryOrThrow(entry.key());
        entry.bootstrap().run(new BootstrapContext<>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                return registry.registerValue(key, value);
            }

            @Override
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key) {
                Optional<HolderLookup.RegistryLookup<S>> lookup = access.lookup(key);
                return lookup.orElseThrow(() -> new IllegalStateException("Registry " + key.location() + " not found"));
            }
        });
    }
}
