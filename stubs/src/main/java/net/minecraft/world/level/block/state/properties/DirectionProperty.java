// Stand-in for the host: Minecraft's Direction-valued block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
	protected DirectionProperty(String name, Collection<Direction> values) {
		super(name, Direction.class, values);
	}

	public static DirectionProperty create(String name) {
		return new DirectionProperty(name, Arrays.asList(Direction.values()));
	}

	public static DirectionProperty create(String name, Predicate<Direction> filter) {
		List<Direction> list = new ArrayList<>();
		for (Direction d : Direction.values()) if (filter.test(d)) list.add(d);
		return new DirectionProperty(name, list);
	}
}
