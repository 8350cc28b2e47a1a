// Stand-in for the host: Create's entity types that the mod's runs spawn, registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllEntityTypes {

	private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, Create.ID);

	public static final DeferredHolder<EntityType<?>, EntityType<SuperGlueEntity>> SUPER_GLUE = TYPES.register("super_glue",
			() -> EntityType.Builder.<SuperGlueEntity>of(SuperGlueEntity::new, MobCategory.MISC).sized(1, 1).build("super_glue"));

	public static void register(IEventBus modEventBus) {
		TYPES.register(modEventBus);
	}
}
