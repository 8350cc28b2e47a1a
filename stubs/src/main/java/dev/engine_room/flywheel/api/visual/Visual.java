// Stand-in for the host: Flywheel visuals.
package dev.engine_room.flywheel.api.visual;

public interface Visual {
}
