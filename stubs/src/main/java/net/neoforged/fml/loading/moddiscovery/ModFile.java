// Stand-in for the host: FML's mod file; its resources are those on the run's classpath.
package net.neoforged.fml.loading.moddiscovery;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;

public class ModFile {
    private final String modId;

    public ModFile(String modId) {
        this.modId = modId;
    }

    /** Resolves a path of the mod's resources; a missing resource gives a path that does not exist. */
    public Path findResource(String... pathParts) {
        String name = String.join("/", pathParts);
        // The class loader's first match anywhere on the classpath wins, whatever the mod; FML
        // searches only that mod's file.
        URL url = ModFile.class.getClassLoader().getResource(name);
        if (url == null) {
            return Path.of("resources-of-" + modId, pathParts);
        }
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.getFileSystem(uri);
                } catch (FileSystemNotFoundException e) {
                    FileSystems.newFileSystem(uri, Map.of());
                }
            }
            return Path.of(uri);
        } catch (Exception e) {
            return Path.of("resources-of-" + modId, pathParts);
        }
    }
}
