// Stand-in for the host: NeoForge's datagen check that referenced resources (textures, models) exist, in the given
// resource folders, on the classpath, or among the files generated in this run.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

public class ExistingFileHelper {
    private final List<Path> roots;
    private final boolean enable;
    private final Set<String> generated = new HashSet<>();

    /** Checks against these resource folders (each holding assets/ and data/) and the classpath. */
    public ExistingFileHelper(Collection<Path> resourceRoots, boolean enable) {
        this.roots = List.copyOf(resourceRoots);
        this.enable = enable;
    }

    private static String path(ResourceLocation loc, IResourceType type) {
        String prefix = type.getPrefix() == null || type.getPrefix().isEmpty() ? "" : type.getPrefix() + "/";
        return type.getFolder() + "/" + loc.getNamespace() + "/" + prefix + loc.getPath() + (type.getSuffix() == null ? "" : type.getSuffix());
    }

    public boolean exists(ResourceLocation loc, IResourceType type) {
        // The host's own resources (Minecraft's, NeoForge's, Create's) come with the host's jars, which are not here.
        if (!enable || ModList.HOST_MODS.contains(loc.getNamespace())) {
            return true;
        }
        String path = path(loc, type);
        if (generated.contains(path)) {
            return true;
        }
        for (Path root : roots) {
            if (Files.exists(root.resolve(path))) {
                return true;
            }
        }
        return ExistingFileHelper.class.getClassLoader().getResource(path) != null;
    }

    public void trackGenerated(ResourceLocation loc, IResourceType type) {
        generated.add(path(loc, type));
    }

    public interface IResourceType {
        /** "assets" for client resources, "data" for server data. */
        String getFolder();

        String getSuffix();

        String getPrefix();
    }

    public static class ResourceType implements IResourceType {
        final boolean clientResources;
        final String suffix;
        final String prefix;

        /** A resource kind: client resources (assets) or server data, with its file suffix and folder prefix. */
        public ResourceType(boolean clientResources, String suffix, String prefix) {
            this.clientResources = clientResources;
            this.suffix = suffix;
            this.prefix = prefix;
        }

        @Override
        public String getFolder() {
            return clientResources ? "assets" : "data";
        }

        @Override
        public String getSuffix() {
            return suffix;
        }

        @Override
        public String getPrefix() {
            return prefix;
        }
    }
}
