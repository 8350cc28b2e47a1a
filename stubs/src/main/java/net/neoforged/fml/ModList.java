// Stand-in for the host: FML's list of loaded mods.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class ModList {
    /** Host side: the host's own mods (the game, the loader and the Create stand-in on the classpath). */
    public static final List<String> HOST_MODS = List.of("minecraft", "neoforge", "create");

    /**
     * Unlike FML, which fills the list from discovered mod files, this stub starts with only the
     * three host ids and grows through addMod.
     */
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
        loaded.addAll(HOST_MODS);
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /**
     * This builds a new ModFileInfo on every call, while FML returns the one recorded for that mod
     * file.
     */
    public ModFileInfo getModFileById(String modId) {
        return isLoaded(modId) ? new ModFileInfo(modId) : null;
    }

    /** Host side: records a constructed mod. */
    public void addMod(ModContainer container) {
        loaded.add(container.getModId());
        containers.put(container.getModId(), container);
    }

    public java.util.Collection<ModContainer> containers() {
        return containers.values();
    }
}
