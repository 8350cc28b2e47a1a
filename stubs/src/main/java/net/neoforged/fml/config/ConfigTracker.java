// Stand-in for the host: FML's config tracker; reads each registered config from a small TOML file (writing the
// defaults when the file is missing) and posts ModConfigEvent.Loading on the owning mod's bus.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Unlike FML, whose ConfigTracker is a singleton that reads files through NightConfig and corrects
 * invalid values against the spec, this stub uses static methods and a small hand-written reader.
 */
public final class ConfigTracker {
    private ConfigTracker() {
    }

    /** Loads every config of this type of every mod from configDir, then posts Loading on the mod's bus. */
    public static void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModContainer container : ModList.get().containers()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() == type) {
                    load(config, container, configDir);
                }
            }
        }
    }

    public static void load(ModConfig config, ModContainer container, Path configDir) {
        if (config.getSpec() instanceof ModConfigSpec spec) {
            Path file = configDir.resolve(config.getFileName());
            if (Files.isRegularFile(file)) {
                try {
                    Map<String, Object> values = parse(Files.readAllLines(file, StandardCharsets.UTF_8));
                    for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                        value.reset();
                        Object raw = values.get(String.join(".", value.getPath()));
                        if (raw != null) {
                            value.accept(raw);
                        }
                    }
                } catch (IOException e) {
                    throw new RuntimeException("Could not read config " + file, e);
                }
            } else {
                // When the file is missing, this stub writes the defaults but does not reset or
                // read back the values, and it posts Loading as it would after a read.
                try {
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, write(spec), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new RuntimeException("Could not write config " + file, e);
                }
            }
        }
        container.getEventBus().post(new ModConfigEvent.Loading(config));
    }

    /** Reads "[table.path]" headers and "key = value" lines; values are booleans, numbers, "strings" or [lists]. */
    static Map<String, Object> parse(List<String> lines) {
        Map<String, Object> values = new LinkedHashMap<>();
        String table = "";
        for (String rawLine : lines) {
            String line = stripComment(rawLine).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]") && !line.contains("=")) {
                table = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = unquote(line.substring(0, eq).trim());
            String full = table.isEmpty() ? key : table + "." + key;
            values.put(full, parseValue(line.substring(eq + 1).trim()));
        }
        return values;
    }

    private static String stripComment(String line) {
        boolean inString = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                inString = !inString;
            } else if (c == '#' && !inString) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static Object parseValue(String text) {
        if (text.startsWith("[") && text.endsWith("]")) {
            List<Object> list = new ArrayList<>();
            String inner = text.substring(1, text.length() - 1).trim();
            if (!inner.isEmpty()) {
                for (String part : splitList(inner)) {
                    if (!part.isBlank()) {
                        list.add(parseValue(part.trim()));
                    }
                }
            }
            return list;
        }
        if (text.startsWith("\"") && text.endsWith("\"") && text.length() >= 2) {
            return unquote(text);
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text);
        }
        try {
            if (text.matches("[+-]?\\d+")) {
                long l = Long.parseLong(text);
                return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
            }
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private static List<String> splitList(String inner) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inString = false;
        for (char c : inner.toCharArray()) {
            if (c == '"') {
                inString = !inString;
            }
            if (c == ',' && !inString) {
                parts.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        parts.add(current.toString());
        return parts;
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return text;
    }

    /** The spec's values with their defaults, as a TOML file. */
    static String write(ModConfigSpec spec) {
        Map<String, List<ModConfigSpec.ConfigValue<?>>> byTable = new LinkedHashMap<>();
        // Keys outside any table must come before the first table header.
        byTable.put("", new ArrayList<>());
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            List<String> path = value.getPath();
            String table = String.join(".", path.subList(0, path.size() - 1));
            byTable.computeIfAbsent(table, t -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<ModConfigSpec.ConfigValue<?>>> entry : byTable.entrySet()) {
            if (!entry.getKey().isEmpty()) {
                out.append('[').append(entry.getKey()).append("]\n");
            }
            for (ModConfigSpec.ConfigValue<?> value : entry.getValue()) {
                for (String comment : value.getComment()) {
                    for (String line : comment.split("\n")) {
                        out.append("# ").append(line).append('\n');
                    }
                }
                List<String> path = value.getPath();
                out.append(path.get(path.size() - 1)).append(" = ").append(format(value.getDefault())).append("\n\n");
            }
        }
        return out.toString();
    }

    private static String format(Object value) {
        if (value instanceof Enum<?> e) {
            return "\"" + e.name() + "\"";
        }
        if (value instanceof String) {
            return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object element : list) {
                parts.add(format(element));
            }
            return "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(value);
    }
}
