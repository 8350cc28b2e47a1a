// Stand-in for the host: Flywheel entity visualizers; applying one records it for its entity type.
package dev.engine_room.flywheel.lib.visualization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class SimpleEntityVisualizer<T extends Entity> {
	private static final Map<EntityType<?>, SimpleEntityVisualizer<?>> VISUALIZERS = new LinkedHashMap<>();

	/**
	 * Keeps neither the factory nor the predicate, so a recorded visualizer creates no visuals.
	 * Flywheel registers a working one.
	 */
	public SimpleEntityVisualizer(Factory<T> visualFactory, Predicate<T> skipVanillaRender) {
	}

	public static <T extends Entity> Builder<T> builder(EntityType<T> type) {
		return new Builder<>(type);
	}

	@FunctionalInterface
	public interface Factory<T extends Entity> {
		EntityVisual<? super T> create(VisualizationContext ctx, T entity, float partialTick);
	}

	public static final class Builder<T extends Entity> {
		private final EntityType<T> type;
		private Factory<T> visualFactory;
		private Predicate<T> skipVanillaRender = entity -> true;

		public Builder(EntityType<T> type) {
			this.type = type;
		}

		public Builder<T> factory(Factory<T> visualFactory) {
			this.visualFactory = visualFactory;
			return this;
		}

		public Builder<T> skipVanillaRender(Predicate<T> skipVanillaRender) {
			this.skipVanillaRender = skipVanillaRender;
			return this;
		}

		public SimpleEntityVisualizer<T> apply() {
			SimpleEntityVisualizer<T> visualizer = new SimpleEntityVisualizer<>(visualFactory, skipVanillaRender);
			VISUALIZERS.put(type, visualizer);
			return visualizer;
		}
	}
}
