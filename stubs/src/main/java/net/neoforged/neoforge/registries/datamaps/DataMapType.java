// Stand-in for the host: NeoForge's data map type; its values per registry entry are kept in a map.
package net.neoforged.neoforge.registries.datamaps;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DataMapType<R, T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private final Codec<T> codec;
    /**
     * Values are kept on the type itself; NeoForge keeps data map values in the registry they
     * belong to.
     */
    private final Map<ResourceLocation, T> values = new ConcurrentHashMap<>();

    private DataMapType(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id, Codec<T> codec) {
        this.registryKey = registryKey;
        this.id = id;
        this.codec = codec;
    }

    public static <T, R> Builder<T, R> builder(ResourceLocation id, ResourceKey<? extends Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(registry, id, codec);
    }

    public ResourceKey<? extends Registry<R>> registryKey() {
        return registryKey;
    }

    public ResourceLocation id() {
        return id;
    }

    public Codec<T> codec() {
        return codec;
    }

    /** The value attached to the registry entry with this id, or null. Behind {@code Holder.getData(type)}. */
    public T getValue(ResourceLocation entryId) {
        return values.get(entryId);
    }

    /** Host side: attaches a value to a registry entry (e.g. when data maps are loaded); null removes it. */
    public void setValue(ResourceLocation entryId, T value) {
        if (value == null) {
            values.remove(entryId);
        } else {
            values.put(entryId, value);
        }
    }

    public void clearValues() {
        values.clear();
    }

    public static class Builder<T, R> {
        private final ResourceKey<? extends Registry<R>> registryKey;
        private final ResourceLocation id;
        private final Codec<T> codec;

        Builder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id, Codec<T> codec) {
            this.registryKey = registryKey;
            this.id = id;
            this.codec = codec;
        }

        /** No client to sync to here: the values stay on the server side. */
        public Builder<T, R> synced(Codec<T> networkCodec, boolean mandatory) {
            // Both arguments are ignored, so nothing is synced; NeoForge keeps the network codec
            // to send values to clients and, when mandatory, refuses clients that lack the map.
            return this;
        }

        public DataMapType<R, T> build() {
            return new DataMapType<>(registryKey, id, codec);
        }
    }
}
