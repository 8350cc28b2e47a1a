// Stand-in for the host: the codecs of mounted storages, written under their type's registry id.
package com.simibubi.create.api.contraption.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class MountedStorageTypeCodecs {

	private MountedStorageTypeCodecs() {
	}

	/** A codec that writes the value's type id under "type" beside the fields of that type's own codec. */
	@SuppressWarnings("unchecked")
	public static <S, T> Codec<S> dispatch(Registry<T> registry, Function<S, T> typeOf, Function<T, MapCodec<? extends S>> codecOf) {
		return Codec.of(value -> {
			T type = typeOf.apply(value);
			ResourceLocation id = registry.getKey(type);
			if (id == null)
				throw new IllegalStateException("Unregistered storage type " + type);
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("type", id.toString());
			((MapCodec<S>) codecOf.apply(type)).writeFields(value, map);
			return map;
		}, plain -> {
			if (!(plain instanceof Map<?, ?> map) || !(map.get("type") instanceof String id))
				return DataResult.error(() -> "Not a mounted storage: " + plain);
			T type = registry.get(ResourceLocation.parse(id));
			if (type == null)
				return DataResult.error(() -> "Unknown mounted storage type " + id);
			return ((MapCodec<S>) codecOf.apply(type)).readFields(map);
		});
	}
}
