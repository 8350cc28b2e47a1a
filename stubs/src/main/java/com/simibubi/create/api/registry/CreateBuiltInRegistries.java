// Stand-in for the host: Create's own registries, added to the registry of registries.
package com.simibubi.create.api.registry;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorageType;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorageType;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public final class CreateBuiltInRegistries {

	public static final Registry<FanProcessingType> FAN_PROCESSING_TYPE = register(CreateRegistries.FAN_PROCESSING_TYPE);
	public static final Registry<ContraptionType> CONTRAPTION_TYPE = register(CreateRegistries.CONTRAPTION_TYPE);
	public static final Registry<MountedItemStorageType<?>> MOUNTED_ITEM_STORAGE_TYPE = register(CreateRegistries.MOUNTED_ITEM_STORAGE_TYPE);
	/**
	 * No registry is made here for the display source key, though Create has one.
	 */
	public static final Registry<MountedFluidStorageType<?>> MOUNTED_FLUID_STORAGE_TYPE = register(CreateRegistries.MOUNTED_FLUID_STORAGE_TYPE);

	private CreateBuiltInRegistries() {
	}

	/** Loading the class adds the registries. */
	static void init() {
	}

	private static <T> Registry<T> register(ResourceKey<? extends Registry<T>> key) {
		MappedRegistry<T> registry = new MappedRegistry<>(key);
		Registry.register(BuiltInRegistries.REGISTRY, key.location(), registry);
		return registry;
	}
}
