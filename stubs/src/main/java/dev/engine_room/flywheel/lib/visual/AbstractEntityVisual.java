// Stand-in for the host: Flywheel's base of entity visuals; nothing is drawn.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import net.minecraft.world.entity.Entity;

public abstract class AbstractEntityVisual<T extends Entity> implements EntityVisual<T> {

	/**
	 * Arguments are not stored here, unlike Flywheel.
	 */
	public AbstractEntityVisual(VisualizationContext ctx, T entity, float partialTick) {
	}
}
