// Stand-in for the host: Minecraft's RegistryOps (a data format that knows the registries).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        // The registries are dropped in this stub, unlike Minecraft, which keeps them.
        return new RegistryOps<>(delegate);
    }

    @Override
    public T fromJava(Object plain) {
        return delegate.fromJava(plain);
    }

    @Override
    public Object toJava(T value) {
        return delegate.toJava(value);
    }
}
