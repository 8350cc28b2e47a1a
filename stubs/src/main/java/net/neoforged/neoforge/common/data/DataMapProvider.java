// Stand-in for the host: NeoForge's datagen provider writing data maps
// (data/<ns>/data_maps/<registry>/<name>.json: {"values": {"<id>" or "#<tag>": value}}).
package net.neoforged.neoforge.common.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.serialization.JavaOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public abstract class DataMapProvider implements DataProvider {
    private static final Gson GSON = new Gson();

    protected final PackOutput.PathProvider pathProvider;
    private final Map<DataMapType<?, ?>, Builder<?, ?>> builders = new LinkedHashMap<>();

    /**
     * The lookup is ignored here: values later encode with plain JavaOps, where NeoForge encodes
     * with ops built from the registries.
     */
    protected DataMapProvider(PackOutput packOutput, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        this.pathProvider = packOutput.createPathProvider(PackOutput.Target.DATA_PACK, "data_maps");
    }

    protected abstract void gather();

    @SuppressWarnings("unchecked")
    public <T, R> Builder<T, R> builder(DataMapType<R, T> type) {
        return (Builder<T, R>) builders.computeIfAbsent(type, t -> new Builder<>(type));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        builders.clear();
        gather();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        for (Builder<?, ?> builder : builders.values()) {
            writes.add(DataProvider.saveStable(cache, builder.toJson(), path(builder.type)));
        }
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    private java.nio.file.Path path(DataMapType<?, ?> type) {
        String registryPath = Registries.elementsDirPath(type.registryKey());
        return pathProvider.json(ResourceLocation.fromNamespaceAndPath(type.id().getNamespace(), registryPath + "/" + type.id().getPath()));
    }

    @Override
    public String getName() {
        return "Data Maps";
    }

    public static class Builder<T, R> {
        private final DataMapType<R, T> type;
        private final Map<String, T> values = new LinkedHashMap<>();

        public Builder(DataMapType<R, T> type) {
            this.type = type;
        }

        /**
         * The replace flag is ignored in this stub, where NeoForge writes it into the entry.
         */
        public Builder<T, R> add(ResourceKey<R> key, T value, boolean replace) {
            values.put(key.location().toString(), value);
            return this;
        }

        public Builder<T, R> add(Holder<R> object, T value, boolean replace) {
            ResourceKey<R> key = object.unwrapKey().orElseThrow(() -> new IllegalArgumentException("Unregistered holder " + object));
            return add(key, value, replace);
        }

        public Builder<T, R> add(TagKey<R> tag, T value, boolean replace) {
            values.put("#" + tag.location(), value);
            return this;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            JsonObject entries = new JsonObject();
            values.forEach((id, value) -> {
                Object plain = type.codec().encodeStart(JavaOps.INSTANCE, value)
                        .result().orElseThrow(() -> new IllegalStateException("Could not encode data map value for " + id));
                entries.add(id, GSON.toJsonTree(plain));
            });
            json.add("values", entries);
            return json;
        }
    }
}
