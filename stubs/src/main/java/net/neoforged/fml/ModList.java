// Stand-in for the host: FML's list of loaded mods.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
        // The host itself: the game, the loader and the Create stand-in on the classpath.
        loaded.add("minecraft");
        loaded.add("neoforge");
        loaded.add("create");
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
