// Stand-in for the host: NeoForge's event on the mod bus where mods register their data map types.
package net.neoforged.neoforge.registries.datamaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    /**
     * Static and never cleared, so one list holds every type from every event instance; NeoForge
     * attaches each type to its registry instead.
     */
    private static final List<DataMapType<?, ?>> REGISTERED = Collections.synchronizedList(new ArrayList<>());

    public <T, R> void register(DataMapType<R, T> type) {
        for (DataMapType<?, ?> known : REGISTERED) {
            if (known.id().equals(type.id()) && known.registryKey().equals(type.registryKey())) {
                throw new IllegalArgumentException("Tried to register data map type " + type.id() + " twice");
            }
        }
        REGISTERED.add(type);
    }

    /** Host side: every data map type registered so far. */
    public static List<DataMapType<?, ?>> registeredTypes() {
        synchronized (REGISTERED) {
            return List.copyOf(REGISTERED);
        }
    }
}
