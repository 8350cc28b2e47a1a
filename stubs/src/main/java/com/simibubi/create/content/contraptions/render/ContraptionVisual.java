// Stand-in for the host: Create's Flywheel visual of a contraption entity; drawing does nothing here.
package com.simibubi.create.content.contraptions.render;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractEntityVisual;

public class ContraptionVisual<E extends AbstractContraptionEntity> extends AbstractEntityVisual<E> {

	public ContraptionVisual(VisualizationContext ctx, E entity, float partialTick) {
		super(ctx, entity, partialTick);
	}
}
