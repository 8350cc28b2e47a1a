// Stand-in for the host: Minecraft's BuiltInRegistries (the registries filled at start-up).
package net.minecraft.core.registries;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class BuiltInRegistries {
    /** The registry of registries: every built-in registry, and those that mods add. */
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(Registries.ROOT);

    public static final Registry<Block> BLOCK = registerDefaulted(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = registerDefaulted(Registries.ITEM, "air");
    public static final Registry<Fluid> FLUID = registerDefaulted(Registries.FLUID, "empty");
    public static final Registry<EntityType<?>> ENTITY_TYPE = registerDefaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = register(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = register(Registries.RECIPE_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = register(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = register(Registries.PARTICLE_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = register(Registries.MOB_EFFECT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = register(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = register(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPE = register(Registries.TRIGGER_TYPE);

    private BuiltInRegistries() {
    }

    /**
     * The game builds the block, item, fluid and entity type registries with intrusive holders;
     * this stub makes a plain defaulted registry for each, with no bootstrap.
     */
    private static <T> Registry<T> registerDefaulted(ResourceKey<? extends Registry<T>> key, String defaultId) {
        DefaultedMappedRegistry<T> registry = new DefaultedMappedRegistry<>(defaultId, key);
        Registry.register(REGISTRY, key.location(), registry);
        return registry;
    }

    /**
     * No bootstrap is passed here, unlike the game, which gives each built-in registry one that
     * fills it with the game's own entries.
     */
    private static <T> Registry<T> register(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        Registry.register(REGISTRY, key.location(), registry);
        return registry;
    }
}
