// Stand-in for the host: Flywheel entity visuals.
package dev.engine_room.flywheel.api.visual;

import net.minecraft.world.entity.Entity;

public interface EntityVisual<T extends Entity> extends Visual {
}
