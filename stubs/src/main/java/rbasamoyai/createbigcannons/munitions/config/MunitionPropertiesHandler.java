// Stand-in for the host: Create Big Cannons' table of munition properties per entity type.
package rbasamoyai.createbigcannons.munitions.config;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class MunitionPropertiesHandler<P> {

	private final Map<EntityType<?>, P> properties = new HashMap<>();

	public P getPropertiesOf(EntityType<?> type) {
		P value = properties.get(type);
		// No code here ever adds to the map, so every lookup in this stub throws, whereas the real
		// handler is filled from loaded munition data.
		if (value == null)
			throw new IllegalStateException("No munition properties for " + type);
		return value;
	}

	public P getPropertiesOf(Entity entity) {
		return getPropertiesOf(entity.getType());
	}
}
