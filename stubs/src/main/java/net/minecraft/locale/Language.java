// Stand-in for the host: Minecraft's Language (the loaded translations).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.loading.ModScanner;

public abstract class Language {
    public static final String DEFAULT = "en_us";

    private static volatile Language instance;

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                // Loads the table on first use, where Minecraft's Language loads it when the class
                // is initialised and lets inject replace it.
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, s) -> {
            parts.add(FormattedCharSequence.forward(s, style));
            return Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    /** A language of the given translations. */
    public static Language of(Map<String, String> translations) {
        Map<String, String> table = Map.copyOf(translations);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return table.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return table.containsKey(key);
            }
        };
    }

    /** Reads every assets/NAMESPACE/lang/en_us.json found on the class path, as the server does. */
    public static Language loadDefault() {
        Map<String, String> table = new LinkedHashMap<>();
        ModScanner.forEachFile("assets/", path -> path.matches("assets/[^/]+/lang/" + DEFAULT + "\\.json"),
                (path, bytes) -> read(new ByteArrayInputStream(bytes), table));
        return of(table);
    }

    private static void read(InputStream in, Map<String, String> table) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
    }
}
