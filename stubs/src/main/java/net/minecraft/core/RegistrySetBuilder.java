// Stand-in for the host: Minecraft's RegistrySetBuilder (data-driven registry entries, by registry).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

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
        // The values go straight into the access's own registries here, so a second build fails on
        // duplicate keys; Minecraft's builder leaves the access untouched and returns a new
        // provider.
        for (Entry<?> e : entries) run(e, registryAccess);
        return registryAccess;
    }

    /**
     * While bootstrapping, an entry may name one that is registered later (or by the game itself):
     * such a key gets a reference that resolves once the value is there, and a tag a set that reads
     * the registry's tag when used.
     */
    private static <S> HolderGetter<S> bootstrapGetter(Registry<S> registry) {
        return new HolderGetter<>() {
            @Override
            public Optional<Holder.Reference<S>> get(ResourceKey<S> key) {
                // No check follows the bootstraps here, so a key never registered leaves a
                // reference that fails only when read; Minecraft's builder fails the build on
                // unbound references.
                return Optional.of(registry.getHolder(key).orElseGet(() -> new Holder.Reference<>(registry, key, null)));
            }

            @Override
            public Optional<HolderSet.Named<S>> get(TagKey<S> tag) {
                return Optional.of(new HolderSet.Named<>(tag, new AbstractList<>() {
                    private List<Holder<S>> contents() {
                        return registry.getTag(tag).map(HolderSet.Named::holders).orElse(List.of());
                    }

                    @Override
                    public Holder<S> get(int index) {
                        return contents().get(index);
                    }

                    @Override
                    public int size() {
                        return contents().size();
                    }
                }));
            }
        };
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
                return bootstrapGetter(access.<S>registryOrThrow(key));
            }
        });
    }
}
