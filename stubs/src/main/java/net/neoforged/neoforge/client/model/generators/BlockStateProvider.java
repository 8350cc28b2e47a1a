// Stand-in for the host: datagen block state provider; block states and the models built for them are written as JSON under blockstates/ and models/.
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class BlockStateProvider implements DataProvider {
	protected final Map<Block, IGeneratedBlockState> registeredBlocks = new LinkedHashMap<>();

	private final PackOutput output;
	private final String modid;
	private final BlockModelProvider blockModels;
	private final ItemModelProvider itemModels;

	public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper exFileHelper) {
		this.output = output;
		this.modid = modid;
		this.blockModels = new BlockModelProvider(output, modid, exFileHelper) {
			@Override
			protected void registerModels() {
			}
		};
		this.itemModels = new ItemModelProvider(output, modid, exFileHelper) {
			@Override
			protected void registerModels() {
			}
		};
	}

	protected abstract void registerStatesAndModels();

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		models().clear();
		itemModels().clear();
		registeredBlocks.clear();
		registerStatesAndModels();
		List<CompletableFuture<?>> futures = new ArrayList<>();
		futures.add(models().generateAll(cache));
		futures.add(itemModels().generateAll(cache));
		PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "blockstates");
		for (Map.Entry<Block, IGeneratedBlockState> entry : registeredBlocks.entrySet())
			futures.add(DataProvider.saveStable(cache, entry.getValue().toJson(), paths.json(key(entry.getKey()))));
		return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
	}

	public BlockModelProvider models() {
		return blockModels;
	}

	public ItemModelProvider itemModels() {
		return itemModels;
	}

	public ResourceLocation modLoc(String name) {
		return ResourceLocation.fromNamespaceAndPath(modid, name);
	}

	public ResourceLocation mcLoc(String name) {
		return ResourceLocation.withDefaultNamespace(name);
	}

	private static ResourceLocation key(Block block) {
		return BuiltInRegistries.BLOCK.getKey(block);
	}

	private String name(Block block) {
		return key(block).getPath();
	}

	public ResourceLocation blockTexture(Block block) {
		ResourceLocation name = key(block);
		return ResourceLocation.fromNamespaceAndPath(name.getNamespace(), ModelProvider.BLOCK_FOLDER + "/" + name.getPath());
	}

	public VariantBlockStateBuilder getVariantBuilder(Block block) {
		if (registeredBlocks.containsKey(block)) {
			IGeneratedBlockState old = registeredBlocks.get(block);
			if (old instanceof VariantBlockStateBuilder variant)
				return variant;
			throw new IllegalStateException("Block " + block + " already has a multipart block state");
		}
		VariantBlockStateBuilder builder = new VariantBlockStateBuilder(block);
		registeredBlocks.put(block, builder);
		return builder;
	}

	public MultiPartBlockStateBuilder getMultipartBuilder(Block block) {
		if (registeredBlocks.containsKey(block)) {
			IGeneratedBlockState old = registeredBlocks.get(block);
			if (old instanceof MultiPartBlockStateBuilder multipart)
				return multipart;
			throw new IllegalStateException("Block " + block + " already has a variant block state");
		}
		MultiPartBlockStateBuilder builder = new MultiPartBlockStateBuilder(block);
		registeredBlocks.put(block, builder);
		return builder;
	}

	public ModelFile cubeAll(Block block) {
		return models().cubeAll(name(block), blockTexture(block));
	}

	public void simpleBlock(Block block, ModelFile model) {
		simpleBlock(block, new ConfiguredModel(model));
	}

	public void simpleBlock(Block block, ConfiguredModel... models) {
		getVariantBuilder(block).partialState().setModels(models);
	}

	public void simpleBlockItem(Block block, ModelFile model) {
		itemModels().getBuilder(key(block).toString()).parent(model);
	}

	public void simpleBlockWithItem(Block block, ModelFile model) {
		simpleBlock(block, model);
		simpleBlockItem(block, model);
	}

	public void axisBlock(RotatedPillarBlock block, ResourceLocation side, ResourceLocation end) {
		axisBlock(block, models().cubeColumn(name(block), side, end),
				models().cubeColumnHorizontal(name(block) + "_horizontal", side, end));
	}

	public void axisBlock(RotatedPillarBlock block, ModelFile vertical, ModelFile horizontal) {
		getVariantBuilder(block)
				.partialState().with(BlockStateProperties.AXIS, Direction.Axis.Y)
				.modelForState().modelFile(vertical).addModel()
				.partialState().with(BlockStateProperties.AXIS, Direction.Axis.Z)
				.modelForState().modelFile(horizontal).rotationX(90).addModel()
				.partialState().with(BlockStateProperties.AXIS, Direction.Axis.X)
				.modelForState().modelFile(horizontal).rotationX(90).rotationY(90).addModel();
	}

	private static final int DEFAULT_ANGLE_OFFSET = 180;

	public void horizontalBlock(Block block, ModelFile model) {
		horizontalBlock(block, model, DEFAULT_ANGLE_OFFSET);
	}

	public void horizontalBlock(Block block, ModelFile model, int angleOffset) {
		horizontalBlock(block, state -> model, angleOffset);
	}

	public void horizontalBlock(Block block, Function<BlockState, ModelFile> modelFunc) {
		horizontalBlock(block, modelFunc, DEFAULT_ANGLE_OFFSET);
	}

	public void horizontalBlock(Block block, Function<BlockState, ModelFile> modelFunc, int angleOffset) {
		getVariantBuilder(block).forAllStates(state -> ConfiguredModel.builder()
				.modelFile(modelFunc.apply(state))
				.rotationY(((int) state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot() + angleOffset) % 360)
				.build());
	}

	public void directionalBlock(Block block, ModelFile model) {
		directionalBlock(block, model, DEFAULT_ANGLE_OFFSET);
	}

	public void directionalBlock(Block block, ModelFile model, int angleOffset) {
		directionalBlock(block, state -> model, angleOffset);
	}

	public void directionalBlock(Block block, Function<BlockState, ModelFile> modelFunc) {
		directionalBlock(block, modelFunc, DEFAULT_ANGLE_OFFSET);
	}

	public void directionalBlock(Block block, Function<BlockState, ModelFile> modelFunc, int angleOffset) {
		getVariantBuilder(block).forAllStates(state -> {
			Direction dir = state.getValue(BlockStateProperties.FACING);
			return ConfiguredModel.builder()
					.modelFile(modelFunc.apply(state))
					.rotationX(dir == Direction.DOWN ? 180 : dir.getAxis().isHorizontal() ? 90 : 0)
					.rotationY(dir.getAxis().isVertical() ? 0 : ((int) dir.toYRot() + angleOffset) % 360)
					.build();
		});
	}

	@Override
	public String getName() {
		return "Block States: " + modid;
	}
}
