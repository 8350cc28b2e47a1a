// Stand-in for the host: Mojang's Codec (two-way conversion of a value to a data format).
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * A codec writes a value into a plain Java form (see {@link DynamicOps}) and reads it back.
 */
public interface Codec<A> {
    /** Writes the value in the plain Java form. */
    Object write(A value);

    /** Reads the value from the plain Java form. */
    DataResult<A> read(Object plain);

    /**
     * A runtime exception from write becomes an error result holding the exception's toString
     * here, while Mojang's encodeStart lets the exception propagate.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJava(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error(e::toString);
        }
    }

    /**
     * In the same way, an exception while reading becomes an error result here rather than
     * propagating as it would from Mojang's parse.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return read(ops.toJava(input));
        } catch (RuntimeException e) {
            return DataResult.error(e::toString);
        }
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.ofNullable(a));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public Object write(List<A> value) {
                List<Object> out = new ArrayList<>();
                for (A a : value) out.add(self.write(a));
                return out;
            }

            @Override
            public DataResult<List<A>> read(Object plain) {
                if (!(plain instanceof List<?> list)) return DataResult.error(() -> "Not a list: " + plain);
                List<A> out = new ArrayList<>();
                for (Object o : list) {
                    DataResult<A> r = self.read(o);
                    if (r.isError()) return DataResult.error(r::message);
                    out.add(r.getOrThrow());
                }
                return DataResult.success(out);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> write(from.apply(s)), plain -> read(plain).map(to));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return of(s -> write(from.apply(s)), plain -> read(plain).flatMap(a -> cast(to.apply(a))));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        // A failed result from the from function throws in getOrThrow here, so encodeStart reports
        // it with the exception class put in front of the message, whereas Mojang's flatXmap
        // returns that error unchanged.
        return of(s -> write(from.apply(s).getOrThrow()), plain -> read(plain).flatMap(a -> cast(to.apply(a))));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return of(a -> write(check.apply(a).getOrThrow()), plain -> read(plain).flatMap(check));
    }

    @SuppressWarnings("unchecked")
    private static <S> DataResult<S> cast(DataResult<? extends S> r) {
        return (DataResult<S>) r;
    }

    static <A> Codec<A> of(Function<A, Object> writer, Function<Object, DataResult<A>> reader) {
        return new Codec<>() {
            @Override
            public Object write(A value) {
                return writer.apply(value);
            }

            @Override
            public DataResult<A> read(Object plain) {
                return reader.apply(plain);
            }
        };
    }

    private static <A> Codec<A> number(Function<Number, A> convert) {
        return of(a -> a, plain -> plain instanceof Number n ? DataResult.success(convert.apply(n))
                : DataResult.error(() -> "Not a number: " + plain));
    }

    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<Byte> BYTE = number(Number::byteValue);
    Codec<Boolean> BOOL = of(b -> b, plain -> plain instanceof Boolean b ? DataResult.success(b)
            : plain instanceof Number n ? DataResult.success(n.intValue() != 0)
            : DataResult.error(() -> "Not a boolean: " + plain));
    Codec<String> STRING = of(s -> s, plain -> plain instanceof String s ? DataResult.success(s)
            : DataResult.error(() -> "Not a string: " + plain));
    Codec<ByteBuffer> BYTE_BUFFER = of(b -> b, plain -> plain instanceof ByteBuffer b ? DataResult.success(b)
            : DataResult.error(() -> "Not a byte buffer: " + plain));

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static <A> Codec<A> unit(A value) {
        return of(a -> new LinkedHashMap<String, Object>(), plain -> DataResult.success(value));
    }
}
