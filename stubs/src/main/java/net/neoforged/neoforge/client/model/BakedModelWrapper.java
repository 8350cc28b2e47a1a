// Stand-in for the host: baked model wrappers; every call goes to the wrapped model.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.resources.model.BakedModel;

public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {

	/**
	 * The model is dropped and no call is passed on; NeoForge keeps it and passes each call to it.
	 */
	public BakedModelWrapper(T originalModel) {
	}
}
