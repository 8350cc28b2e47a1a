// Stand-in for the host: baked models.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
	List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

	default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
			RenderType renderType) {
		return getQuads(state, side, random);
	}

	boolean useAmbientOcclusion();

	boolean isGui3d();

	boolean usesBlockLight();

	boolean isCustomRenderer();

	TextureAtlasSprite getParticleIcon();

	default TextureAtlasSprite getParticleIcon(ModelData data) {
		return getParticleIcon();
	}
}
