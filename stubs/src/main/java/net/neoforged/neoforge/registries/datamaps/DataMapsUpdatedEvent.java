// Stand-in for the host: NeoForge's game-bus event posted after data maps of a registry were (re)loaded.
package net.neoforged.neoforge.registries.datamaps;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class DataMapsUpdatedEvent extends Event {

    /**
     * The arguments are dropped; NeoForge's event keeps them for getters such as getRegistry.
     */
    public DataMapsUpdatedEvent(RegistryAccess registries, Registry<?> registry, UpdateCause cause) {
    }

    public enum UpdateCause {
        SERVER_RELOAD
    }
}
