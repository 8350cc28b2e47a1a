// Stand-in for the host: a data-driven registry (damage types, biomes, enchantments, ...) whose game data is not loaded here.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/**
 * Holds what the mod and the host register. The game's own entries of such a registry come from
 * data packs that this host does not load, so a key it does not hold still gets a reference: the
 * reference resolves once the value is registered, and only fails when its value is read first.
 */
class DataPackRegistry<T> extends MappedRegistry<T> {
    DataPackRegistry(ResourceKey<? extends Registry<T>> key) {
        super(key);
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        // Unlike Minecraft's registry, an unregistered key gives a present but unbound reference
        // here rather than an empty Optional.
        return Optional.of(super.getHolder(entryKey).orElseGet(() -> new Holder.Reference<>(this, entryKey, null)));
    }
}
