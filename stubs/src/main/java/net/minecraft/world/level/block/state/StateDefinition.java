// Stand-in for the host: Minecraft's StateDefinition (the properties of a block and every combination of their values).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.common.collect.ImmutableList;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Every state is made once, when the owner is built. A state asks its definition for the state that has a
 * given set of values ({@link #getState}), so that {@code setValue} hands back the shared instance.
 */
public class StateDefinition<O, S> {
	/** Makes one state of the owner from its property values. */
	public interface Factory<O, S> {
		S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
	}

	private final Map<String, Property<?>> propertiesByName;
	private final ImmutableList<S> states;
	private final Map<Map<Property<?>, Comparable<?>>, S> statesByValues = new HashMap<>();

	protected StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
		// Properties keep the order they were added in; Minecraft sorts them by name, so the order
		// of getPossibleStates, and the state any() gives, can differ.
		this.propertiesByName = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
		List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
		combos.add(new LinkedHashMap<>());
		for (Property<?> property : properties.values()) {
			List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
			for (Map<Property<?>, Comparable<?>> combo : combos) {
				for (Comparable<?> value : property.getPossibleValues()) {
					Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
					m.put(property, value);
					next.add(m);
				}
			}
			combos = next;
		}
		ImmutableList.Builder<S> list = ImmutableList.builder();
		for (Map<Property<?>, Comparable<?>> combo : combos) {
			Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
			S state = factory.create(owner, values, this);
			statesByValues.put(values, state);
			list.add(state);
		}
		this.states = list.build();
	}

	public ImmutableList<S> getPossibleStates() {
		return states;
	}

	public S any() {
		return states.get(0);
	}

	public Collection<Property<?>> getProperties() {
		return propertiesByName.values();
	}

	public Property<?> getProperty(String name) {
		return propertiesByName.get(name);
	}

	/** The state with exactly these values, or null when a value is not one of the property's values. */
	public S getState(Map<Property<?>, Comparable<?>> values) {
		return statesByValues.get(values);
	}

	public static class Builder<O, S> {
		private final O owner;
		private final Map<String, Property<?>> properties = new LinkedHashMap<>();

		public Builder(O owner) {
			this.owner = owner;
		}

		public Builder<O, S> add(Property<?>... newProperties) {
			for (Property<?> property : newProperties) {
				// Only duplicate names are refused; Minecraft also rejects a property with fewer
				// than two values or a badly formed name.
				if (properties.containsKey(property.getName())) {
					throw new IllegalArgumentException(owner + " has property " + property.getName() + " twice");
				}
				properties.put(property.getName(), property);
			}
			return this;
		}

		public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
			return new StateDefinition<>(owner, properties, factory);
		}
	}
}
