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
		return new EntityCollisionContext(entity);
	}

	default boolean isDescending() {
		return false;
	}

	/** The context of an entity. */
	final class EntityCollisionContext implements CollisionContext {
		private final Entity entity;

		EntityCollisionContext(Entity entity) {
			this.entity = entity;
		}

		public Entity getEntity() {
			return entity;
		}

		@Override
		public boolean isDescending() {
			return entity != null && entity.isShiftKeyDown();
		}
	}
}
