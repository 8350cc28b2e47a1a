// Stand-in for the host: Create's carriage of a train, present in one or more dimensions.
package com.simibubi.create.content.trains.entity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.simibubi.create.content.contraptions.MountedStorageManager;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Carriage {

	public MountedStorageManager storage;
	private final Map<ResourceKey<Level>, DimensionalCarriageEntity> entities = new HashMap<>();

	public Set<ResourceKey<Level>> getPresentDimensions() {
		return entities.keySet();
	}

	public DimensionalCarriageEntity getDimensional(ResourceKey<Level> dimension) {
		return entities.computeIfAbsent(dimension, d -> new DimensionalCarriageEntity());
	}

	public static class DimensionalCarriageEntity {

		public Vec3 positionAnchor;
		public WeakReference<CarriageContraptionEntity> entity = new WeakReference<>(null);
	}
}
