// Stand-in for the host: Mojang's MapCodec (a codec that writes its value into named fields).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Writes the value's fields into the map. */
    public abstract void writeFields(A value, Map<String, Object> into);

    /** Reads the value from the map's fields. */
    public abstract DataResult<A> readFields(Map<?, ?> from);

    /**
     * Values are written to and read from plain Java maps that keep field order, unlike
     * DataFixerUpper, where a map codec encodes and decodes through a DynamicOps.
     */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public Object write(A value) {
                Map<String, Object> map = new LinkedHashMap<>();
                self.writeFields(value, map);
                return map;
            }

            @Override
            public DataResult<A> read(Object plain) {
                return plain instanceof Map<?, ?> m ? self.readFields(m) : DataResult.error(() -> "Not a map: " + plain);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void writeFields(S value, Map<String, Object> into) {
                self.writeFields(from.apply(value), into);
            }

            @Override
            public DataResult<S> readFields(Map<?, ?> map) {
                return self.readFields(map).map(to);
            }
        };
    }

    public static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public void writeFields(A value, Map<String, Object> into) {
                into.put(name, codec.write(value));
            }

            @Override
            public DataResult<A> readFields(Map<?, ?> map) {
                if (!map.containsKey(name)) return DataResult.error(() -> "No key " + name + " in " + map);
                return codec.read(map.get(name));
            }
        };
    }

    public static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public void writeFields(Optional<A> value, Map<String, Object> into) {
                value.ifPresent(v -> into.put(name, codec.write(v)));
            }

            @Override
            public DataResult<Optional<A>> readFields(Map<?, ?> map) {
                if (!map.containsKey(name)) return DataResult.success(Optional.empty());
                return codec.read(map.get(name)).map(Optional::of);
            }
        };
    }
}
