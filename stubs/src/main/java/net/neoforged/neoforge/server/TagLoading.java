// Stand-in for the host: the server's tag loading from data packs; reads data/<ns>/tags/<registry>/<name>.json from
// the mods' resources and fills the built-in registries' tags (nested "#tag" entries are resolved; ids that are not
// registered here are left out).
package net.neoforged.neoforge.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.fml.loading.ModScanner;

public final class TagLoading {
    private TagLoading() {
    }

    public static void loadAll() {
        Map<ResourceLocation, List<JsonObject>> byFile = new LinkedHashMap<>();
        // Only the mods' own resources are read, not world or server data packs as the game does.
        for (Map.Entry<String, byte[]> resource : ModScanner.listResources("data/")) {
            String path = resource.getKey();
            if (!path.endsWith(".json")) {
                continue;
            }
            String[] parts = path.split("/", 4); // data, namespace, "tags", rest
            if (parts.length < 4 || !parts[2].equals("tags")) {
                continue;
            }
            String rest = parts[3].substring(0, parts[3].length() - ".json".length());
            JsonObject json = JsonParser.parseString(new String(resource.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
            byFile.computeIfAbsent(ResourceLocation.fromNamespaceAndPath(parts[1], rest), k -> new ArrayList<>()).add(json);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            load(registry, byFile);
        }
    }

    private static <T> void load(Registry<T> registry, Map<ResourceLocation, List<JsonObject>> byFile) {
        String dir = Registries.elementsDirPath(registry.key()) + "/";
        Map<ResourceLocation, List<JsonObject>> files = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, List<JsonObject>> file : byFile.entrySet()) {
            if (file.getKey().getPath().startsWith(dir)) {
                files.put(ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                        file.getKey().getPath().substring(dir.length())), file.getValue());
            }
        }
        Map<ResourceLocation, Set<ResourceLocation>> resolved = new LinkedHashMap<>();
        for (ResourceLocation tag : files.keySet()) {
            resolve(tag, files, registry, resolved, new HashSet<>());
        }
        for (Map.Entry<ResourceLocation, Set<ResourceLocation>> entry : resolved.entrySet()) {
            registry.bindTag(TagKey.create(registry.key(), entry.getKey()), entry.getValue());
        }
    }

    private static <T> Set<ResourceLocation> resolve(ResourceLocation tag, Map<ResourceLocation, List<JsonObject>> files,
            Registry<T> registry, Map<ResourceLocation, Set<ResourceLocation>> resolved, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> done = resolved.get(tag);
        if (done != null) {
            return done;
        }
        Set<ResourceLocation> contents = new LinkedHashSet<>();
        if (!visiting.add(tag)) {
            return contents;
        }
        for (JsonObject json : files.getOrDefault(tag, List.of())) {
            if (json.has("replace") && json.get("replace").getAsBoolean()) {
                contents.clear();
            }
            // A NeoForge remove list in a tag file is ignored here.
            if (!json.has("values")) {
                continue;
            }
            for (JsonElement value : json.getAsJsonArray("values")) {
                // An object entry's required flag is ignored: ids missing from the registry are
                // simply dropped below, whereas the game rejects a tag whose required entry is
                // missing.
                String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (id.startsWith("#")) {
                    contents.addAll(resolve(ResourceLocation.parse(id.substring(1)), files, registry, resolved, visiting));
                } else {
                    ResourceLocation location = ResourceLocation.parse(id);
                    if (registry.containsKey(location)) {
                        contents.add(location);
                    }
                }
            }
        }
        resolved.put(tag, contents);
        return contents;
    }
}
