// Stand-in for the host: datagen model builders; they keep what is set and write it as model JSON.
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
	protected ModelFile parent;
	protected final Map<String, String> textures = new LinkedHashMap<>();
	protected final ExistingFileHelper existingFileHelper;
	protected String renderType;
	protected final List<ElementBuilder> elements = new ArrayList<>();
	protected CustomLoaderBuilder<?> customLoader;

	protected ModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper) {
		super(outputLocation);
		this.existingFileHelper = existingFileHelper;
	}

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	@Override
	protected boolean exists() {
		return true;
	}

	public T parent(ModelFile parent) {
		parent.assertExistence();
		this.parent = parent;
		return self();
	}

	public T texture(String key, ResourceLocation texture) {
		// Stores any texture id without checking existingFileHelper, unlike NeoForge, which throws
		// when the texture is in no known resource pack.
		textures.put(key, texture.toString());
		return self();
	}

	public T renderType(String renderType) {
		return renderType(ResourceLocation.parse(renderType));
	}

	public T renderType(ResourceLocation renderType) {
		this.renderType = renderType.toString();
		return self();
	}

	public ElementBuilder element() {
		ElementBuilder builder = new ElementBuilder();
		elements.add(builder);
		return builder;
	}

	public <L extends CustomLoaderBuilder<T>> L customLoader(BiFunction<T, ExistingFileHelper, L> customLoaderFactory) {
		L loader = customLoaderFactory.apply(self(), existingFileHelper);
		this.customLoader = loader;
		return loader;
	}

	public JsonObject toJson() {
		JsonObject root = new JsonObject();
		if (parent != null)
			root.addProperty("parent", parent.getUncheckedLocation().toString());
		if (renderType != null)
			root.addProperty("render_type", renderType);
		if (!textures.isEmpty()) {
			JsonObject textureObj = new JsonObject();
			textures.forEach(textureObj::addProperty);
			root.add("textures", textureObj);
		}
		if (!elements.isEmpty()) {
			JsonArray elementsArray = new JsonArray();
			elements.forEach(element -> elementsArray.add(element.toJson()));
			root.add("elements", elementsArray);
		}
		if (customLoader != null)
			return customLoader.toJson(root);
		return root;
	}

	public class ElementBuilder {
		private float[] from = {0, 0, 0};
		private float[] to = {16, 16, 16};
		private final Map<Direction, FaceBuilder> faces = new EnumMap<>(Direction.class);

		public ElementBuilder from(float x, float y, float z) {
			this.from = new float[] {x, y, z};
			return this;
		}

		public ElementBuilder to(float x, float y, float z) {
			this.to = new float[] {x, y, z};
			return this;
		}

		public FaceBuilder face(Direction dir) {
			return faces.computeIfAbsent(dir, d -> new FaceBuilder());
		}

		public ElementBuilder allFaces(BiConsumer<Direction, FaceBuilder> action) {
			for (Direction dir : Direction.values())
				action.accept(dir, face(dir));
			return this;
		}

		JsonObject toJson() {
			JsonObject json = new JsonObject();
			json.add("from", array(from));
			json.add("to", array(to));
			JsonObject facesJson = new JsonObject();
			faces.forEach((dir, face) -> facesJson.add(dir.getSerializedName(), face.toJson()));
			json.add("faces", facesJson);
			return json;
		}

		private JsonArray array(float[] values) {
			JsonArray array = new JsonArray();
			for (float value : values)
				array.add(value);
			return array;
		}

		public class FaceBuilder {
			private Direction cullface;
			private String texture = "#missing";

			public FaceBuilder cullface(Direction dir) {
				this.cullface = dir;
				return this;
			}

			public FaceBuilder texture(String texture) {
				this.texture = texture;
				return this;
			}

			JsonObject toJson() {
				JsonObject json = new JsonObject();
				json.addProperty("texture", texture);
				if (cullface != null)
					json.addProperty("cullface", cullface.getSerializedName());
				return json;
			}
		}
	}
}
