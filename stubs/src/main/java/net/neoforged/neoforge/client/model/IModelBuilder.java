// Stand-in for the host: model builders; they collect baked quads.
package net.neoforged.neoforge.client.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface IModelBuilder<T extends IModelBuilder<T>> {
	static IModelBuilder<?> of(boolean hasAmbientOcclusion, boolean usesBlockLight, boolean isGui3d,
			TextureAtlasSprite particle) {
		return new Simple(hasAmbientOcclusion, usesBlockLight, isGui3d, particle);
	}

	T addCulledFace(Direction facing, BakedQuad quad);

	T addUnculledFace(BakedQuad quad);

	BakedModel build();

	class Simple implements IModelBuilder<Simple> {
		private final boolean hasAmbientOcclusion;
		private final boolean usesBlockLight;
		private final boolean isGui3d;
		private final TextureAtlasSprite particle;
		private final List<BakedQuad> unculled = new ArrayList<>();
		private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

		Simple(boolean hasAmbientOcclusion, boolean usesBlockLight, boolean isGui3d, TextureAtlasSprite particle) {
			this.hasAmbientOcclusion = hasAmbientOcclusion;
			this.usesBlockLight = usesBlockLight;
			this.isGui3d = isGui3d;
			this.particle = particle;
		}

		@Override
		public Simple addCulledFace(Direction facing, BakedQuad quad) {
			culled.computeIfAbsent(facing, f -> new ArrayList<>()).add(quad);
			return this;
		}

		@Override
		public Simple addUnculledFace(BakedQuad quad) {
			unculled.add(quad);
			return this;
		}

		@Override
		public BakedModel build() {
			return new BakedModel() {
				@Override
				public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
					return side == null ? List.copyOf(unculled) : List.copyOf(culled.getOrDefault(side, List.of()));
				}

				@Override
				public boolean useAmbientOcclusion() {
					return hasAmbientOcclusion;
				}

				@Override
				public boolean isGui3d() {
					return isGui3d;
				}

				@Override
				public boolean usesBlockLight() {
					return usesBlockLight;
				}

				@Override
				public boolean isCustomRenderer() {
					return false;
				}

				@Override
				public TextureAtlasSprite getParticleIcon() {
					return particle;
				}
			};
		}
	}
}
