// Stand-in for the host: model data handed to models (only the empty one; no properties are kept).
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
	public static final ModelData EMPTY = new ModelData();

	private ModelData() {
	}
}
