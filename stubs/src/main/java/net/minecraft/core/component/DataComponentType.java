// Stand-in for the host: Minecraft's DataComponentType (a kind of data stored on an item stack).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    Codec<T> codec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** Builds a component type from its codec; the network codec is not kept (nothing is encoded here). */
    class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            return this;
        }

        public DataComponentType<T> build() {
            return new Simple<>(codec);
        }
    }

    /** A component type that holds its codec. */
    final class Simple<T> implements DataComponentType<T> {
        private final Codec<T> codec;

        Simple(Codec<T> codec) {
            this.codec = codec;
        }

        @Override
        public Codec<T> codec() {
            return codec;
        }
    }
}
