// Stand-in for the host: FML's mod discovery; finds classes carrying an annotation in the classpath's folders and mod jars.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import com.google.common.primitives.Bytes;

public final class ModScanner {
    private ModScanner() {
    }

    /**
     * Names of the classes whose class file names the annotation (by its descriptor), found in the folders on the
     * classpath and in jars that carry META-INF/neoforge.mods.toml (mod files), as FML looks at mod files only.
     */
    public static List<String> findAnnotated(Class<?> annotation) {
        return findAnnotated(List.of(annotation)).get(annotation);
    }

    /** As {@link #findAnnotated(Class)} for each of the annotations, reading every class file once. */
    public static Map<Class<?>, List<String>> findAnnotated(List<Class<?>> annotations) {
        Map<Class<?>, byte[]> descriptors = new LinkedHashMap<>();
        Map<Class<?>, List<String>> found = new LinkedHashMap<>();
        for (Class<?> annotation : annotations) {
            descriptors.put(annotation, ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8));
            found.put(annotation, new ArrayList<>());
        }
        forEachFile("", path -> path.endsWith(".class"), (path, data) -> {
            String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
            descriptors.forEach((annotation, descriptor) -> {
                List<String> names = found.get(annotation);
                // This matches the descriptor's bytes anywhere in the class file, so a class that
                // only mentions the annotation type, in a field, a signature or a constant, is
                // listed too. FML's scan reads the annotations themselves with ASM.
                if (Bytes.indexOf(data, descriptor) >= 0 && !names.contains(name)) {
                    names.add(name);
                }
            });
        });
        return found;
    }

    /**
     * The classpath's entries (folders and jars, with the Class-Path of their manifests) and, for runners that keep
     * java.class.path to themselves, the mod files that the class loader finds.
     */
    public static List<Path> classpath() {
        Set<Path> entries = new LinkedHashSet<>();
        for (String part : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!part.isEmpty()) {
                addWithManifest(Path.of(part).toAbsolutePath().normalize(), entries);
            }
        }
        // Runners that load the game through their own class loader (e.g. exec:java) leave java.class.path to
        // themselves: the mod files are then found by their mods.toml through the loader.
        try {
            Enumeration<java.net.URL> tomls = ModScanner.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                java.net.URL url = tomls.nextElement();
                if (url.getProtocol().equals("file")) {
                    entries.add(Path.of(url.toURI()).getParent().getParent().toAbsolutePath().normalize());
                } else if (url.getProtocol().equals("jar")) {
                    String file = url.getPath().substring(0, url.getPath().indexOf("!/"));
                    entries.add(Path.of(java.net.URI.create(file)).toAbsolutePath().normalize());
                }
            }
        } catch (IOException | java.net.URISyntaxException ignored) {
            // No further mod files.
        }
        return new ArrayList<>(entries);
    }

    /** Adds the entry and, for a jar, the Class-Path of its manifest (test runners start through such jars). */
    private static void addWithManifest(Path entry, Set<Path> entries) {
        if (!entries.add(entry) || !Files.isRegularFile(entry) || !entry.toString().endsWith(".jar")) {
            return;
        }
        try (JarFile jar = new JarFile(entry.toFile())) {
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath != null) {
                for (String item : classPath.trim().split("\\s+")) {
                    try {
                        Path resolved = item.startsWith("file:") ? Path.of(java.net.URI.create(item)) : entry.getParent().resolve(item);
                        addWithManifest(resolved.toAbsolutePath().normalize(), entries);
                    } catch (RuntimeException ignored) {
                        // An entry that is no path is skipped, as the JVM skips it.
                    }
                }
            }
        } catch (IOException ignored) {
            // An unreadable jar holds no mod.
        }
    }

    /**
     * The resources under a folder prefix (e.g. "data/") in the classpath's folders and mod jars, by their path,
     * each with its bytes; a path found twice keeps every copy, classpath order.
     */
    public static List<Map.Entry<String, byte[]>> listResources(String prefix) {
        List<Map.Entry<String, byte[]>> found = new ArrayList<>();
        forEachFile(prefix, path -> true, (path, data) -> found.add(Map.entry(path, data)));
        return found;
    }

    /**
     * Hands each file under the folder prefix in the classpath's folders and mod jars that the filter takes (by its
     * '/'-separated path) to the visitor with its bytes, classpath order.
     */
    public static void forEachFile(String prefix, Predicate<String> filter, BiConsumer<String, byte[]> visitor) {
        for (Path entry : classpath()) {
            try {
                if (Files.isDirectory(entry)) {
                    Path start = entry.resolve(prefix);
                    if (Files.isDirectory(start)) {
                        try (Stream<Path> files = Files.walk(start)) {
                            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                                String relative = entry.relativize(file).toString().replace(File.separatorChar, '/');
                                if (filter.test(relative)) {
                                    visitor.accept(relative, Files.readAllBytes(file));
                                }
                            }
                        }
                    }
                } else if (Files.isRegularFile(entry) && entry.toString().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(entry.toFile())) {
                        if (jar.getEntry("META-INF/neoforge.mods.toml") == null) {
                            continue;
                        }
                        for (Enumeration<JarEntry> it = jar.entries(); it.hasMoreElements(); ) {
                            JarEntry jarEntry = it.nextElement();
                            if (!jarEntry.isDirectory() && jarEntry.getName().startsWith(prefix) && filter.test(jarEntry.getName())) {
                                try (InputStream in = jar.getInputStream(jarEntry)) {
                                    visitor.accept(jarEntry.getName(), in.readAllBytes());
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException("Could not read " + entry, e);
            }
        }
    }
}
