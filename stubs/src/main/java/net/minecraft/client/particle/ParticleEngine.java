// Stand-in for the host: the particle engine; it keeps the providers and the live particles.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	private final List<Particle> particles = new ArrayList<>();

	public <T extends ParticleOptions> ParticleProvider<T> register(ParticleType<T> type,
			SpriteParticleRegistration<T> registration) {
		// Each sprite set gets one placeholder sprite at once; the game fills the set from the
		// particle's description when resources load.
		ParticleProvider<T> provider = registration.create(new MutableSpriteSet());
		providers.put(type, provider);
		return provider;
	}

	public void add(Particle particle) {
		// Added at once; the game queues new particles and adds them on its next tick.
		particles.add(particle);
	}

	@SuppressWarnings("unchecked")
	public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xSpeed,
			double ySpeed, double zSpeed) {
		ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
		if (provider == null)
			return null;
		Particle particle = provider.createParticle(options, net.minecraft.client.Minecraft.getInstance().level, x, y,
				z, xSpeed, ySpeed, zSpeed);
		if (particle != null)
			add(particle);
		return particle;
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}

	/** A sprite set with one sprite per particle texture; the particle atlas is not stitched. */
	static class MutableSpriteSet implements SpriteSet {
		private final List<TextureAtlasSprite> sprites = new ArrayList<>();

		MutableSpriteSet() {
			sprites.add(new TextureAtlasSprite(TextureAtlas.LOCATION_PARTICLES, TextureAtlas.LOCATION_PARTICLES, 0, 0,
					0F, 1F, 0F, 1F));
		}

		@Override
		public TextureAtlasSprite get(RandomSource random) {
			return sprites.get(random.nextInt(sprites.size()));
		}
	}
}
