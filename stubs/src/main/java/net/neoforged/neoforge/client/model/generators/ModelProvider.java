// Stand-in for the host: datagen model providers; models built here are written as JSON under models/.
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
	public static final String BLOCK_FOLDER = "block";
	public static final String ITEM_FOLDER = "item";
	static final ExistingFileHelper.ResourceType MODEL = new ExistingFileHelper.ResourceType(true, ".json", "models");

	protected final PackOutput output;
	protected final String modid;
	protected final String folder;
	protected final Function<ResourceLocation, T> factory;
	protected final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();
	protected final ExistingFileHelper existingFileHelper;

	protected ModelProvider(PackOutput output, String modid, String folder, Function<ResourceLocation, T> factory,
			ExistingFileHelper existingFileHelper) {
		this.output = output;
		this.modid = modid;
		this.folder = folder;
		this.factory = factory;
		this.existingFileHelper = existingFileHelper;
	}

	protected abstract void registerModels();

	public T getBuilder(String path) {
		ResourceLocation outputLoc = extendWithFolder(path.contains(":") ? ResourceLocation.parse(path) : modLoc(path));
		existingFileHelper.trackGenerated(outputLoc, MODEL);
		return generatedModels.computeIfAbsent(outputLoc, factory);
	}

	private ResourceLocation extendWithFolder(ResourceLocation rl) {
		if (rl.getPath().contains("/"))
			return rl;
		return ResourceLocation.fromNamespaceAndPath(rl.getNamespace(), folder + "/" + rl.getPath());
	}

	public ResourceLocation modLoc(String name) {
		return ResourceLocation.fromNamespaceAndPath(modid, name);
	}

	public ResourceLocation mcLoc(String name) {
		return ResourceLocation.withDefaultNamespace(name);
	}

	public T withExistingParent(String name, String parent) {
		return withExistingParent(name, parent.contains(":") ? ResourceLocation.parse(parent) : mcLoc(parent));
	}

	public T withExistingParent(String name, ResourceLocation parent) {
		return getBuilder(name).parent(getExistingFile(parent));
	}

	public T cube(String name, ResourceLocation down, ResourceLocation up, ResourceLocation north,
			ResourceLocation south, ResourceLocation east, ResourceLocation west) {
		return withExistingParent(name, "cube").texture("down", down).texture("up", up).texture("north", north)
				.texture("south", south).texture("east", east).texture("west", west);
	}

	public T singleTexture(String name, ResourceLocation parent, String textureKey, ResourceLocation texture) {
		return withExistingParent(name, parent).texture(textureKey, texture);
	}

	public T cubeAll(String name, ResourceLocation texture) {
		return singleTexture(name, mcLoc(BLOCK_FOLDER + "/cube_all"), "all", texture);
	}

	public T cubeBottomTop(String name, ResourceLocation side, ResourceLocation bottom, ResourceLocation top) {
		return withExistingParent(name, BLOCK_FOLDER + "/cube_bottom_top").texture("side", side)
				.texture("bottom", bottom).texture("top", top);
	}

	public T cubeColumn(String name, ResourceLocation side, ResourceLocation end) {
		return withExistingParent(name, BLOCK_FOLDER + "/cube_column").texture("side", side).texture("end", end);
	}

	public T cubeColumnHorizontal(String name, ResourceLocation side, ResourceLocation end) {
		return withExistingParent(name, BLOCK_FOLDER + "/cube_column_horizontal").texture("side", side)
				.texture("end", end);
	}

	public T orientable(String name, ResourceLocation side, ResourceLocation front, ResourceLocation top) {
		return withExistingParent(name, BLOCK_FOLDER + "/orientable").texture("side", side).texture("front", front)
				.texture("top", top);
	}

	public ModelFile.ExistingModelFile getExistingFile(ResourceLocation path) {
		ModelFile.ExistingModelFile ret = new ModelFile.ExistingModelFile(extendWithFolder(path), existingFileHelper);
		ret.assertExistence();
		return ret;
	}

	protected void clear() {
		generatedModels.clear();
	}

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		clear();
		registerModels();
		return generateAll(cache);
	}

	protected CompletableFuture<?> generateAll(CachedOutput cache) {
		List<CompletableFuture<?>> futures = new ArrayList<>();
		PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models");
		for (T model : generatedModels.values())
			futures.add(DataProvider.saveStable(cache, model.toJson(), paths.json(model.getUncheckedLocation())));
		return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
	}

	@Override
	public String getName() {
		return "Models: " + modid;
	}
}
