// Stand-in for the host: Minecraft's CachedOutput (where data providers write their files).
package net.minecraft.data;

import com.google.common.hash.HashCode;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;

public interface CachedOutput {
    /** Writes straight to disk, creating folders. */
    CachedOutput NO_CACHE = (path, data, hash) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data, HashCode hash) throws IOException;

    /**
     * Output that is not written as a file (writing it would need Minecraft's own codecs): a recipe, a loot table
     * or an advancement, by id. Dropped here; the host's start keeps it as the data pack its server loads.
     */
    default void keep(ResourceLocation id, Object value) {
    }
}
