// Stand-in for the host: Minecraft's EntityDataSerializers (the kinds of synced entity values).
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import org.joml.Quaternionf;

public final class EntityDataSerializers {
    /**
     * Unlike Minecraft's serializers, these are not registered with ids for syncing, and only
     * QUATERNION overrides anything.
     */
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Quaternionf> QUATERNION = new EntityDataSerializer<>() {
        @Override
        public Quaternionf copy(Quaternionf value) {
            return new Quaternionf(value);
        }
    };

    private EntityDataSerializers() {
    }
}
