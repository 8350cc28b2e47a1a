// Stand-in for the host: Create's baked model wrapper that applies connected textures.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.client.resources.model.BakedModel;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

public class CTModel extends BakedModelWrapper<BakedModel> {

	/**
	 * The behaviour is ignored, so faces keep the plain model. Create's version uses it to swap in
	 * connected sprites.
	 */
	public CTModel(BakedModel originalModel, ConnectedTextureBehaviour behaviour) {
		super(originalModel);
	}
}
