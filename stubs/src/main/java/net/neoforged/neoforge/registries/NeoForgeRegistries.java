// Stand-in for the host: NeoForge's own registries and their keys.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.fluids.FluidType;

public final class NeoForgeRegistries {
    private NeoForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = key("attachment_types");
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("fluid_type");
        public static final ResourceKey<Registry<IngredientType<?>>> INGREDIENT_TYPES = key("ingredient_serializer");
        public static final ResourceKey<Registry<BiomeModifier>> BIOME_MODIFIERS = key("biome_modifier");

        private Keys() {
        }

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
        }
    }

    /**
     * Made on class load as an empty MappedRegistry in the root registry; NeoForge builds this
     * registry with its RegistryBuilder instead.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = getOrCreate(Keys.ATTACHMENT_TYPES);

    /** Finds the registry for a key in the root registry, making (and adding) an empty one when it has none yet. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        synchronized (BuiltInRegistries.REGISTRY) {
            Registry<T> existing = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
            if (existing != null) {
                return existing;
            }
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            Registry.register(BuiltInRegistries.REGISTRY, key.location(), registry);
            return registry;
        }
    }
}
