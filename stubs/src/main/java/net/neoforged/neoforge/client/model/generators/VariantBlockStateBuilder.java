// Stand-in for the host: datagen variant block states (one model list per combination of property values).
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder implements IGeneratedBlockState {
	private final Block owner;
	private final Map<PartialBlockstate, ConfiguredModel[]> models = new LinkedHashMap<>();

	VariantBlockStateBuilder(Block owner) {
		this.owner = owner;
	}

	/**
	 * Accepts a state made for another block, unlike NeoForge, which rejects it.
	 */
	public VariantBlockStateBuilder setModels(PartialBlockstate state, ConfiguredModel... model) {
		if (models.containsKey(state))
			throw new IllegalArgumentException("Duplicate models for state " + state);
		models.put(state, model);
		return this;
	}

	public PartialBlockstate partialState() {
		return new PartialBlockstate(owner, this);
	}

	public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
		return forAllStatesExcept(mapper);
	}

	public VariantBlockStateBuilder forAllStatesExcept(Function<BlockState, ConfiguredModel[]> mapper,
			Property<?>... ignored) {
		Set<PartialBlockstate> seen = new java.util.HashSet<>();
		for (BlockState fullState : owner.getStateDefinition().getPossibleStates()) {
			Map<Property<?>, Comparable<?>> propertyValues = new LinkedHashMap<>(fullState.getValues());
			for (Property<?> property : ignored)
				propertyValues.remove(property);
			PartialBlockstate partial = new PartialBlockstate(owner, propertyValues, this);
			if (seen.add(partial))
				setModels(partial, mapper.apply(fullState));
		}
		return this;
	}

	@Override
	public JsonObject toJson() {
		JsonObject variants = new JsonObject();
		for (Map.Entry<PartialBlockstate, ConfiguredModel[]> entry : models.entrySet())
			variants.add(entry.getKey().toString(), ConfiguredModel.toJSON(entry.getValue()));
		JsonObject main = new JsonObject();
		main.add("variants", variants);
		return main;
	}

	/** Some property values of a block; the state of a variant. */
	public static final class PartialBlockstate {
		private final Block owner;
		private final Map<Property<?>, Comparable<?>> setStates;
		private final VariantBlockStateBuilder outerBuilder;

		PartialBlockstate(Block owner, VariantBlockStateBuilder outerBuilder) {
			this(owner, new LinkedHashMap<>(), outerBuilder);
		}

		PartialBlockstate(Block owner, Map<Property<?>, Comparable<?>> setStates, VariantBlockStateBuilder outerBuilder) {
			this.owner = owner;
			this.setStates = new LinkedHashMap<>(setStates);
			this.outerBuilder = outerBuilder;
		}

		/**
		 * Takes any property and value, unlike NeoForge, which rejects a property set twice, a
		 * property the block lacks, or a value the property cannot take.
		 */
		public <T extends Comparable<T>> PartialBlockstate with(Property<T> prop, T value) {
			PartialBlockstate copy = new PartialBlockstate(owner, setStates, outerBuilder);
			copy.setStates.put(prop, value);
			return copy;
		}

		public ConfiguredModel.Builder<PartialBlockstate> modelForState() {
			return new ConfiguredModel.Builder<>(models -> {
				outerBuilder.setModels(this, models);
				return this;
			});
		}

		public PartialBlockstate partialState() {
			return outerBuilder.partialState();
		}

		public VariantBlockStateBuilder setModels(ConfiguredModel... models) {
			return outerBuilder.setModels(this, models);
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof PartialBlockstate partial && owner == partial.owner
					&& setStates.equals(partial.setStates);
		}

		@Override
		public int hashCode() {
			return 31 * owner.hashCode() + setStates.hashCode();
		}

		@Override
		public String toString() {
			List<Map.Entry<Property<?>, Comparable<?>>> entries = new ArrayList<>(setStates.entrySet());
			entries.sort(Comparator.comparing(entry -> entry.getKey().getName()));
			return entries.stream().map(entry -> entry.getKey().getName() + "=" + entry.getKey().getValueName(entry.getValue()))
					.collect(Collectors.joining(","));
		}
	}
}
