// Stand-in for the host: the context handed to Flywheel visuals.
package dev.engine_room.flywheel.api.visualization;

public interface VisualizationContext {
}
