// Stand-in for the host: Minecraft's SynchedEntityData (an entity's values shared with clients).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /** Gives the next id for the class, after those its superclasses took. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            int parent = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    parent = ID_COUNTS.get(c) + 1;
                    break;
                }
            }
            id = parent;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        // This stub only stores the value; Minecraft's set also calls the entity's
        // onSyncedDataUpdated and marks the value dirty for sending.
        if (force || !Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = accessor.serializer().copy(value);
        }
    }

    /** Collects the defaults of an entity's values. */
    public static class Builder {
        private final Map<Integer, Object> defaults = new HashMap<>();
        private int maxId = -1;

        /** The owner (the entity) is not needed to hold the values. */
        public Builder(Object owner) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defaults.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            defaults.put(accessor.id(), value);
            maxId = Math.max(maxId, accessor.id());
            return this;
        }

        public SynchedEntityData build() {
            // Ids that were never defined stay null here; Minecraft's build throws when any id up
            // to the highest is missing.
            Object[] values = new Object[maxId + 1];
            defaults.forEach((id, v) -> values[id] = v);
            return new SynchedEntityData(values);
        }
    }
}
