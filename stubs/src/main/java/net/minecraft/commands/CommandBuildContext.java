// Stand-in for the host: Minecraft's CommandBuildContext (the registries that command arguments read).
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
    /**
     * Unlike Minecraft's, this takes no enabled feature set; lookups pass through unfiltered.
     */
    static CommandBuildContext simple(HolderLookup.Provider registries) {
        return new CommandBuildContext() {

            @Override
            public <T> java.util.Optional<HolderLookup.RegistryLookup<T>> lookup(
                    net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> registry) {
                return registries.lookup(registry);
            }
        };
    }
}
