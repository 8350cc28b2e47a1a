// Stand-in for the host: Minecraft's RegistryAccess (all registries of a server or client).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess.Frozen EMPTY = new ImmutableRegistryAccess(Map.of(), false);

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    /**
     * The access of a server: the built-in registries, plus data-driven registries (damage types,
     * biomes, enchantments, ...) that are made empty on first ask and filled by whoever loads them.
     */
    static RegistryAccess.Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> root) {
        Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
        // The root is copied once here, so a registry added to it later is not seen; Minecraft's
        // access reads the root on every lookup.
        for (Registry<?> r : root) map.put(r.key(), r);
        return new ImmutableRegistryAccess(map, true);
    }

    interface Frozen extends RegistryAccess {
    }

    /** Plain map of registries. */
    final class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries;
        private final boolean createMissing;

        public ImmutableRegistryAccess(Map<ResourceKey<?>, Registry<?>> registries, boolean createMissing) {
            this.registries = createMissing ? new LinkedHashMap<>(registries) : Map.copyOf(registries);
            this.createMissing = createMissing;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key);
            // Minecraft's access answers a registry it does not hold with an empty Optional
            // instead.
            if (r == null && createMissing) {
                r = new DataPackRegistry<>((ResourceKey) key);
                registries.put(key, r);
            }
            return Optional.ofNullable((Registry<E>) r);
        }
    }
}
