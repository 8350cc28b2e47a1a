// Stand-in for the host: Minecraft's DimensionDataStorage (named SavedData of a level, kept in memory).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();

	@SuppressWarnings("unchecked")
	public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		SavedData data = cache.get(name);
		if (data == null) {
			// Never loads saved data through the deserializer; Minecraft reads the level's saved
			// file first.
			data = factory.constructor().get();
			cache.put(name, data);
		}
		return (T) data;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
		return (T) cache.get(name);
	}
}
