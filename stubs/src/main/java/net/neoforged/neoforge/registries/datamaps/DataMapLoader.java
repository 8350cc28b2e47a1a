// Stand-in for the host: NeoForge's data map loading; reads data/<ns>/data_maps/<registry>/<name>.json from the
// classpath for every registered data map type and attaches the values to the registry entries.
package net.neoforged.neoforge.registries.datamaps;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JavaOps;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.NeoForge;

public final class DataMapLoader {
    /** JSON to the plain Java form codecs read: maps, lists, strings, numbers (as parsed) and booleans. */
    private static final Gson JSON_TO_JAVA = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

    private DataMapLoader() {
    }

    /** Loads every registered data map type, then posts DataMapsUpdatedEvent per registry on the game bus. */
    public static void loadAll(RegistryAccess registries) {
        Map<ResourceLocation, Registry<?>> touched = new LinkedHashMap<>();
        for (DataMapType<?, ?> type : RegisterDataMapTypesEvent.registeredTypes()) {
            load(type);
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(type.registryKey().location());
            if (registry != null) {
                touched.put(type.registryKey().location(), registry);
            }
        }
        for (Registry<?> registry : touched.values()) {
            // The cause is always SERVER_RELOAD; NeoForge also posts this event with a client sync
            // cause when values arrive from a server.
            NeoForge.EVENT_BUS.post(new DataMapsUpdatedEvent(registries, registry, DataMapsUpdatedEvent.UpdateCause.SERVER_RELOAD));
        }
    }

    @SuppressWarnings("unchecked")
    public static <R, T> void load(DataMapType<R, T> type) {
        type.clearValues();
        ResourceLocation registryId = type.registryKey().location();
        String registryPath = Registries.elementsDirPath(type.registryKey());
        String path = "data/" + type.id().getNamespace() + "/data_maps/" + registryPath + "/" + type.id().getPath() + ".json";
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(registryId);
        try {
            // Files are read only from the classpath through this class's loader, not from data
            // packs, so world or server packs never add, replace or remove values here, unlike
            // NeoForge.
            Enumeration<URL> files = DataMapLoader.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    apply(type, registry, json, url.toString());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read data map " + path, e);
        }
    }

    private static <R, T> void apply(DataMapType<R, T> type, Registry<R> registry, JsonObject json, String source) {
        if (json.has("replace") && json.get("replace").getAsBoolean()) {
            type.clearValues();
        }
        JsonObject values = json.has("values") ? json.getAsJsonObject("values") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            JsonElement valueJson = entry.getValue();
            if (valueJson.isJsonObject() && valueJson.getAsJsonObject().has("value")
                    && valueJson.getAsJsonObject().keySet().stream().allMatch(k -> k.equals("value") || k.equals("replace"))) {
                // An entry object is unwrapped to its value and its own replace flag has no effect
                // here; NeoForge reads that flag per entry.
                valueJson = valueJson.getAsJsonObject().get("value");
            }
            DataResult<T> parsed = type.codec().parse(JavaOps.INSTANCE, JSON_TO_JAVA.fromJson(valueJson, Object.class));
            T value = parsed.result().orElseThrow(() -> new IllegalStateException(
                    "Bad value for " + entry.getKey() + " in data map " + type.id() + " (" + source + ")"));
            for (ResourceLocation id : targets(registry, entry.getKey())) {
                type.setValue(id, value);
            }
        }
        if (json.has("remove")) {
            for (JsonElement removed : json.getAsJsonArray("remove")) {
                for (ResourceLocation id : targets(registry, removed.getAsString())) {
                    type.setValue(id, null);
                }
            }
        }
    }

    private static <R> List<ResourceLocation> targets(Registry<R> registry, String key) {
        List<ResourceLocation> ids = new ArrayList<>();
        if (key.startsWith("#")) {
            if (registry != null) {
                TagKey<R> tag = TagKey.create(registry.key(), ResourceLocation.parse(key.substring(1)));
                for (Holder<R> holder : registry.getTagOrEmpty(tag)) {
                    holder.unwrapKey().ifPresent(k -> ids.add(k.location()));
                }
            }
        } else {
            ids.add(ResourceLocation.parse(key));
        }
        return ids;
    }
}
