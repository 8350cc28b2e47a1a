// Stand-in for the host: Minecraft's EntityDataSerializer (how a synced entity value is copied).
package net.minecraft.network.syncher;

/**
 * This stub has no codec(); Minecraft's serializer supplies a StreamCodec for sending the value.
 */
public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
