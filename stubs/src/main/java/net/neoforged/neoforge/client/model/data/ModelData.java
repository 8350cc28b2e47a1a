// Stand-in for the host: model data (typed properties handed to models).
package net.neoforged.neoforge.client.model.data;

import java.util.Map;

public final class ModelData {
	public static final ModelData EMPTY = new ModelData(Map.of());

	private ModelData(Map<ModelProperty<?>, Object> properties) {
	}
}
