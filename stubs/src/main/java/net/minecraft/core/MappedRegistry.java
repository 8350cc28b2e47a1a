// Stand-in for the host: Minecraft's MappedRegistry (the plain map behind a registry).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> registerValue(ResourceKey<T> entryKey, T value) {
        // With no frozen state, values can be added at any time and only a duplicate id is
        // refused; Minecraft's registry also refuses a duplicate value and any write once frozen.
        if (byLocation.containsKey(entryKey.location()))
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(this, entryKey, value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(value);
        return ref;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        Integer id = toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byLocation.containsKey(entryKey.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Holder.Reference<T> ref : byLocation.values()) out.put(ref.key(), ref.value());
        return Collections.unmodifiableSet(out.entrySet());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byId).iterator();
    }

    @Override
    public synchronized void bindTag(TagKey<T> tag, Collection<ResourceLocation> contents) {
        // Contents are merged into what the tag already holds and never cleared, whereas
        // Minecraft's tag binding replaces the registry's tags as a whole.
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(contents);
    }

    @Override
    public Stream<TagKey<T>> getTagsOf(ResourceLocation id) {
        return tags.entrySet().stream().filter(e -> e.getValue().contains(id)).map(Map.Entry::getKey).toList().stream();
    }

    @Override
    public boolean isInTag(ResourceLocation id, TagKey<T> tag) {
        Set<ResourceLocation> ids = tags.get(tag);
        return ids != null && ids.contains(id);
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        Set<ResourceLocation> ids = tags.get(tag);
        if (ids == null) return Optional.empty();
        List<Holder<T>> contents = new ArrayList<>();
        for (ResourceLocation id : ids) {
            Holder.Reference<T> ref = byLocation.get(id);
            if (ref != null) contents.add(ref);
        }
        return Optional.of(new HolderSet.Named<>(tag, contents));
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
