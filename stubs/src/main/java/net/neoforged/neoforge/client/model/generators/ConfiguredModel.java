// Stand-in for the host: datagen configured models (a model with its rotation and uv lock).
package net.neoforged.neoforge.client.model.generators;

import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ConfiguredModel {
	public final ModelFile model;
	public final int rotationX;
	public final int rotationY;
	public final boolean uvLock;

	/**
	 * No weight is taken here; NeoForge's configured model also has a weight, written to the JSON
	 * when it is not 1.
	 */
	public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock) {
		if (rotationX % 90 != 0 || rotationY % 90 != 0)
			throw new IllegalArgumentException("Model rotation not divisible by 90");
		this.model = model;
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.uvLock = uvLock;
	}

	public ConfiguredModel(ModelFile model) {
		this(model, 0, 0, false);
	}

	JsonObject toJSON() {
		JsonObject modelJson = new JsonObject();
		modelJson.addProperty("model", model.getLocation().toString());
		if (rotationX != 0)
			modelJson.addProperty("x", rotationX);
		if (rotationY != 0)
			modelJson.addProperty("y", rotationY);
		if (uvLock)
			modelJson.addProperty("uvlock", true);
		return modelJson;
	}

	/** The models of a variant or part: one model as an object, several as an array. */
	static JsonElement toJSON(ConfiguredModel[] models) {
		if (models.length == 1)
			return models[0].toJSON();
		JsonArray array = new JsonArray();
		for (ConfiguredModel model : models)
			array.add(model.toJSON());
		return array;
	}

	public static Builder<?> builder() {
		return new Builder<>(models -> null);
	}

	public static final class Builder<T> {
		private ModelFile model;
		private final Function<ConfiguredModel[], T> callback;
		private int rotationX;
		private int rotationY;
		private boolean uvLock;

		Builder(Function<ConfiguredModel[], T> callback) {
			this.callback = callback;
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
			return new ConfiguredModel(model, rotationX, rotationY, uvLock);
		}

		/**
		 * Only one model is built; NeoForge's builder also collects the models started with
		 * nextModel and returns them all.
		 */
		public ConfiguredModel[] build() {
			return new ConfiguredModel[] { buildLast() };
		}

		public T addModel() {
			return callback.apply(build());
		}
	}
}
