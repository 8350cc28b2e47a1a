// Stand-in for the host: Minecraft's ItemTags (the game's own item tags the mod names).
package net.minecraft.tags;

import net.minecraft.world.item.Item;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class ItemTags {
    public static final TagKey<Item> COALS = vanilla("coals");
    public static final TagKey<Item> SAND = vanilla("sand");
    public static final TagKey<Item> WOOL = vanilla("wool");

    private ItemTags() {
    }

    private static TagKey<Item> create(ResourceLocation name) {
        return TagKey.create(Registries.ITEM, name);
    }

    private static TagKey<Item> vanilla(String name) {
        return create(ResourceLocation.withDefaultNamespace(name));
    }
}
