// Stand-in for the host: the context handed to Flywheel visuals.
package dev.engine_room.flywheel.api.visualization;

import net.minecraft.core.Vec3i;

public interface VisualizationContext {
	Vec3i renderOrigin();
}
