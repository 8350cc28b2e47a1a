// Stand-in for the host: Minecraft's block-state property (a name and a finite set of values).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/**
 * No equals or hashCode, so properties match by identity; Minecraft's match by name, value class
 * and values.
 */
public abstract class Property<T extends Comparable<T>> {
	private final String name;
	private final Class<T> clazz;

	protected Property(String name, Class<T> clazz) {
		this.name = name;
		this.clazz = clazz;
	}

	public String getName() {
		return name;
	}

	public Class<T> getValueClass() {
		return clazz;
	}

	public abstract Collection<T> getPossibleValues();

	public String getName(T value) {
		if (value instanceof StringRepresentable s) return s.getSerializedName();
		if (value instanceof Enum<?> e) return e.name().toLowerCase(java.util.Locale.ROOT);
		return String.valueOf(value);
	}

	/** The name of a value of this property, given untyped (as a state's value map holds it). */
	@SuppressWarnings("unchecked")
	public String getValueName(Comparable<?> value) {
		return getName((T) value);
	}

	public Optional<T> getValue(String valueName) {
		for (T value : getPossibleValues()) {
			if (getName(value).equals(valueName)) return Optional.of(value);
		}
		return Optional.empty();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz + ", values=" + getPossibleValues() + "}";
	}
}
