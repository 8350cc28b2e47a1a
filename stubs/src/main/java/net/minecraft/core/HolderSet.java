// Stand-in for the host: Minecraft's HolderSet (a list of holders, maybe a named tag).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> holders();

    @Override
    default Iterator<Holder<T>> iterator() {
        return holders().iterator();
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    record Direct<T>(List<Holder<T>> holders) implements HolderSet<T> {
    }

    /** The contents of a tag. */
    class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            // The tag key is ignored, so unlike Minecraft's named set this one cannot report its
            // tag.
            this.contents = contents;
        }

        @Override
        public List<Holder<T>> holders() {
            return contents;
        }
    }
}
