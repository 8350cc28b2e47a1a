// Stand-in for the host: datagen configured models (a model with its rotation, uv lock and weight).
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonObject;

public final class ConfiguredModel {
	public static final int DEFAULT_WEIGHT = 1;

	public final ModelFile model;
	public final int rotationX;
	public final int rotationY;
	public final boolean uvLock;
	public final int weight;

	public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock, int weight) {
		if (rotationX % 90 != 0 || rotationY % 90 != 0)
			throw new IllegalArgumentException("Model rotation not divisible by 90");
		this.model = model;
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.uvLock = uvLock;
		this.weight = weight;
	}

	public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock) {
		this(model, rotationX, rotationY, uvLock, DEFAULT_WEIGHT);
	}

	public ConfiguredModel(ModelFile model) {
		this(model, 0, 0, false);
	}

	JsonObject toJSON(boolean includeWeight) {
		JsonObject modelJson = new JsonObject();
		modelJson.addProperty("model", model.getLocation().toString());
		if (rotationX != 0)
			modelJson.addProperty("x", rotationX);
		if (rotationY != 0)
			modelJson.addProperty("y", rotationY);
		if (uvLock)
			modelJson.addProperty("uvlock", true);
		if (includeWeight && weight != DEFAULT_WEIGHT)
			modelJson.addProperty("weight", weight);
		return modelJson;
	}

	public static Builder<?> builder() {
		return new Builder<>(models -> null, List.of());
	}

	public static final class Builder<T> {
		private ModelFile model;
		private final Function<ConfiguredModel[], T> callback;
		private final List<ConfiguredModel> otherModels;
		private int rotationX;
		private int rotationY;
		private boolean uvLock;
		private int weight = DEFAULT_WEIGHT;

		Builder(Function<ConfiguredModel[], T> callback, List<ConfiguredModel> otherModels) {
			this.callback = callback;
			this.otherModels = otherModels;
		}

		public Builder<T> modelFile(ModelFile model) {
			this.model = model;
			return this;
		}

		public Builder<T> rotationX(int value) {
			this.rotationX = value;
			return this;
		}

		public Builder<T> rotationY(int value) {
			this.rotationY = value;
			return this;
		}

		public Builder<T> uvLock(boolean value) {
			this.uvLock = value;
			return this;
		}

		public ConfiguredModel buildLast() {
			if (model == null)
				throw new IllegalStateException("A configured model needs a model file");
			return new ConfiguredModel(model, rotationX, rotationY, uvLock, weight);
		}

		public ConfiguredModel[] build() {
			List<ConfiguredModel> all = new ArrayList<>(otherModels);
			all.add(buildLast());
			return all.toArray(ConfiguredModel[]::new);
		}

		public T addModel() {
			return callback.apply(build());
		}
	}
}
