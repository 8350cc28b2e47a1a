// Stand-in for the host: Minecraft's StringRepresentable (a value with a serialized name).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** Codec of an enum by its serialized names. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final E[] values;

        public EnumCodec(E[] values) {
            this.values = values;
        }

        public E byName(String name) {
            for (E e : values)
                if (e.getSerializedName().equals(name)) return e;
            return null;
        }

        @Override
        public Object write(E value) {
            return value.getSerializedName();
        }

        @Override
        public DataResult<E> read(Object plain) {
            // Only a name string decodes here, while Minecraft's enum codec also accepts the
            // ordinal in compressed formats.
            E e = plain instanceof String s ? byName(s) : null;
            return e != null ? DataResult.success(e) : DataResult.error(() -> "Unknown element name: " + plain);
        }
    }
}
