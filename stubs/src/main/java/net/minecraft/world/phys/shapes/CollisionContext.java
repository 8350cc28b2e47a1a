// Stand-in for the host: Minecraft's CollisionContext (who asks for a block's shape).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
	CollisionContext EMPTY = new CollisionContext() {
	};

	static CollisionContext empty() {
		return EMPTY;
	}

	static CollisionContext of(Entity entity) {
		// Ignores the entity, which Minecraft's context keeps.
		return new EntityCollisionContext();
	}

	/** The context of an entity. */
	final class EntityCollisionContext implements CollisionContext {
		EntityCollisionContext() {
		}
	}
}
