// Stand-in for the host: Minecraft's HolderSet (a list of holders, maybe a named tag).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> holders();

    default Stream<Holder<T>> stream() {
        return holders().stream();
    }

    default int size() {
        return holders().size();
    }

    default Holder<T> get(int index) {
        return holders().get(index);
    }

    default boolean contains(Holder<T> holder) {
        for (Holder<T> h : holders())
            if (h.equals(holder) || h.value() == holder.value()) return true;
        return false;
    }

    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return holders().iterator();
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    @SafeVarargs
    static <E, T> HolderSet<T> direct(Function<E, Holder<T>> toHolder, E... values) {
        List<Holder<T>> out = new ArrayList<>();
        for (E e : values) out.add(toHolder.apply(e));
        return new Direct<>(out);
    }

    static <E, T> HolderSet<T> direct(Function<E, Holder<T>> toHolder, java.util.Collection<E> values) {
        List<Holder<T>> out = new ArrayList<>();
        for (E e : values) out.add(toHolder.apply(e));
        return new Direct<>(out);
    }

    record Direct<T>(List<Holder<T>> holders) implements HolderSet<T> {
    }

    /** The contents of a tag. */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = contents;
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public List<Holder<T>> holders() {
            return contents;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
