// Stand-in for the host: FML's container of one loaded mod (its id, its event bus, its configs).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/**
 * Unlike FML, whose ModContainer is abstract and built from mod metadata, this stub is concrete
 * and takes only an id and a bus.
 */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    /**
     * FML hands the config to its ConfigTracker at this point, while this stub only appends it to
     * the list that getConfigs returns.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    /** The configs this mod registered, in order; the host loads them. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
