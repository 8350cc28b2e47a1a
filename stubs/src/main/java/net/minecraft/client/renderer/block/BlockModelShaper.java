// Stand-in for the host: the block model shaper.
package net.minecraft.client.renderer.block;

import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
	/** The model id of a block state: the block's id with its property values as the variant. */
	public static ModelResourceLocation stateToModelLocation(BlockState state) {
		String variant = state.getValues().entrySet().stream()
				.map(entry -> entry.getKey().getName() + "=" + entry.getKey().getValueName(entry.getValue()))
				.sorted()
				.collect(Collectors.joining(","));
		return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
	}
}
