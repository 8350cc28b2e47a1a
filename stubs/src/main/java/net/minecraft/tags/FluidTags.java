// Stand-in for the host: Minecraft's FluidTags (the game's own fluid tags the mod names).
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class FluidTags {
    public static final TagKey<Fluid> LAVA = vanilla("lava");
    public static final TagKey<Fluid> WATER = vanilla("water");

    private FluidTags() {
    }

    private static TagKey<Fluid> create(ResourceLocation name) {
        return TagKey.create(Registries.FLUID, name);
    }

    private static TagKey<Fluid> vanilla(String name) {
        return create(ResourceLocation.withDefaultNamespace(name));
    }
}
