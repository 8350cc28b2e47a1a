// Stand-in for the host: a resource manager over the data (server) or assets (client) folders found on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.ModScanner;

/**
 * Each root is a folder (or an opened jar) that holds &lt;folder&gt;/&lt;namespace&gt;/&lt;path&gt;; the first root that has a
 * file wins. Roots are the class path entries as the mod scanner finds them.
 */
public class ClasspathResourceManager implements ResourceManager {
	private final String folder;
	private List<Path> roots;

	/** {@code folder} is "data" for the server's data, "assets" for the client's resources. */
	public ClasspathResourceManager(String folder) {
		this.folder = folder;
	}

	/** The folders to look in, found on first use: every class path entry with the folder. */
	private synchronized List<Path> roots() {
		if (roots != null) return roots;
		List<Path> found = new ArrayList<>();
		for (Path path : ModScanner.classpath()) {
			try {
				Path root = null;
				if (Files.isDirectory(path)) {
					root = path;
				} else if (Files.isRegularFile(path) && path.toString().endsWith(".jar")) {
					URI uri = URI.create("jar:" + path.toUri());
					FileSystem fs;
					try {
						fs = FileSystems.newFileSystem(uri, Map.of());
					} catch (java.nio.file.FileSystemAlreadyExistsException e) {
						fs = FileSystems.getFileSystem(uri);
					}
					root = fs.getPath("/");
				}
				if (root != null && Files.isDirectory(root.resolve(folder))) found.add(root);
			} catch (IOException | RuntimeException e) {
				// an unreadable class path entry holds no resources
			}
		}
		roots = found;
		return roots;
	}

	private Path fileOf(Path root, ResourceLocation id) {
		return root.resolve(folder).resolve(id.getNamespace()).resolve(id.getPath());
	}

	@Override
	public Optional<Resource> getResource(ResourceLocation id) {
		for (Path root : roots()) {
			Path file = fileOf(root, id);
			if (Files.isRegularFile(file)) {
				return Optional.of(new Resource(root.toString(), () -> Files.newInputStream(file)));
			}
		}
		return Optional.empty();
	}

	@Override
	public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
		Map<ResourceLocation, Resource> found = new TreeMap<>();
		for (Path root : roots()) {
			Path base = root.resolve(folder);
			if (!Files.isDirectory(base)) continue;
			try (Stream<Path> namespaces = Files.list(base)) {
				for (Path nsDir : namespaces.toList()) {
					String namespace = nsDir.getFileName().toString().replace("/", "");
					Path start = nsDir.resolve(path);
					if (!Files.isDirectory(start)) continue;
					try (Stream<Path> files = Files.walk(start)) {
						for (Path file : files.filter(Files::isRegularFile).toList()) {
							String rel = nsDir.relativize(file).toString().replace('\\', '/');
							ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + rel);
							if (id != null && filter.test(id) && !found.containsKey(id)) {
								found.put(id, new Resource(root.toString(), () -> Files.newInputStream(file)));
							}
						}
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return found;
	}
}
