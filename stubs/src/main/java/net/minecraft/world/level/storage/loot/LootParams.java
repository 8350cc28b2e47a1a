// Stand-in for the host: Minecraft's LootParams (what a loot roll knows: level and named values).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class LootParams {
	private final ServerLevel level;
	private final Map<Object, Object> params;

	private LootParams(ServerLevel level, Map<Object, Object> params) {
		this.level = level;
		this.params = params;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public Object getParameter(Object key) {
		return params.get(key);
	}

	public static class Builder {
		private final ServerLevel level;
		private final Map<Object, Object> params = new HashMap<>();

		public Builder(ServerLevel level) {
			this.level = level;
		}

		public ServerLevel getLevel() {
			return level;
		}

		public <T> Builder withParameter(Object key, T value) {
			params.put(key, value);
			return this;
		}

		public <T> Builder withOptionalParameter(Object key, T value) {
			if (value != null) params.put(key, value);
			return this;
		}

		public LootParams create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSet paramSet) {
			// Ignores the param set; Minecraft throws when a required parameter is missing.
			return new LootParams(level, new HashMap<>(params));
		}
	}
}
