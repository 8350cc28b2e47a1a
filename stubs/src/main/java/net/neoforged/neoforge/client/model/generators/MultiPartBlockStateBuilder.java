// Stand-in for the host: datagen multipart block states (model parts shown when their conditions hold).
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class MultiPartBlockStateBuilder implements IGeneratedBlockState {
	private final List<PartBuilder> parts = new ArrayList<>();
	private final Block owner;

	public MultiPartBlockStateBuilder(Block owner) {
		this.owner = owner;
	}

	public ConfiguredModel.Builder<PartBuilder> part() {
		return new ConfiguredModel.Builder<>(models -> {
			PartBuilder part = new PartBuilder(models);
			parts.add(part);
			return part;
		});
	}

	@Override
	public JsonObject toJson() {
		JsonArray variants = new JsonArray();
		for (PartBuilder part : parts)
			variants.add(part.toJson());
		JsonObject main = new JsonObject();
		main.add("multipart", variants);
		return main;
	}

	public class PartBuilder {
		public final ConfiguredModel[] models;
		public final Map<Property<?>, List<Comparable<?>>> conditions = new LinkedHashMap<>();

		PartBuilder(ConfiguredModel[] models) {
			this.models = models;
		}

		/**
		 * Unlike NeoForge, which rejects an empty value list, this stub accepts one and writes an
		 * empty string as the condition.
		 */
		@SafeVarargs
		public final <T extends Comparable<T>> PartBuilder condition(Property<T> prop, T... values) {
			if (!owner.getStateDefinition().getProperties().contains(prop))
				throw new IllegalArgumentException(prop + " is not a property of " + owner);
			if (conditions.containsKey(prop))
				throw new IllegalArgumentException("Condition for " + prop + " already set");
			conditions.put(prop, Arrays.asList(values));
			return this;
		}

		public MultiPartBlockStateBuilder end() {
			return MultiPartBlockStateBuilder.this;
		}

		JsonObject toJson() {
			JsonObject out = new JsonObject();
			if (!conditions.isEmpty()) {
				JsonObject when = new JsonObject();
				conditions.forEach((prop, values) -> when.addProperty(prop.getName(), values.stream()
						.map(prop::getValueName)
						.collect(Collectors.joining("|"))));
				out.add("when", when);
			}
			out.add("apply", ConfiguredModel.toJSON(models));
			return out;
		}
	}
}
