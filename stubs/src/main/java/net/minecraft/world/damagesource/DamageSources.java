// Stand-in for the host: Minecraft's DamageSources (damage sources made from the level's damage types).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Looks the damage type up in the level's registries; a type that is not there is made from its key. */
public class DamageSources {
	public static final ResourceKey<DamageType> EXPLOSION = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace("explosion"));

	private final RegistryAccess registries;

	public DamageSources(RegistryAccess registries) {
		this.registries = registries;
	}

	private Holder<DamageType> holder(ResourceKey<DamageType> key) {
		if (registries != null) {
			var registry = registries.registry(Registries.DAMAGE_TYPE);
			if (registry.isPresent()) {
				var holder = registry.get().getHolder(key);
				if (holder.isPresent()) return holder.get();
			}
		}
		// Minecraft throws for a key missing from the registry; this stub makes a type with
		// exhaustion 0.1 whose message id is the key's path.
		String msgId = key.location().getNamespace().equals("minecraft") ? key.location().getPath() : key.location().getNamespace() + "." + key.location().getPath();
		return new Holder<>() {
			private final DamageType type = new DamageType(msgId, 0.1F);

			@Override
			public DamageType value() {
				return type;
			}

			@Override
			public java.util.Optional<ResourceKey<DamageType>> unwrapKey() {
				return java.util.Optional.of(key);
			}
		};
	}

	public DamageSource source(ResourceKey<DamageType> key) {
		return new DamageSource(holder(key));
	}

	public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
		return new DamageSource(holder(key), direct, causing);
	}

	public DamageSource explosion(Entity direct, Entity causing) {
		// This is always explosion here; Minecraft picks player_explosion when both entities are
		// given.
		return source(EXPLOSION, direct, causing);
	}
}
