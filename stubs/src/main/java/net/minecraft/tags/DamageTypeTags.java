// Stand-in for the host: Minecraft's DamageTypeTags (the game's own damagetype tags the mod names).
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = vanilla("bypasses_armor");
    public static final TagKey<DamageType> IS_EXPLOSION = vanilla("is_explosion");
    public static final TagKey<DamageType> IS_FIRE = vanilla("is_fire");
    public static final TagKey<DamageType> NO_KNOCKBACK = vanilla("no_knockback");

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(ResourceLocation name) {
        return TagKey.create(Registries.DAMAGE_TYPE, name);
    }

    private static TagKey<DamageType> vanilla(String name) {
        return create(ResourceLocation.withDefaultNamespace(name));
    }
}
