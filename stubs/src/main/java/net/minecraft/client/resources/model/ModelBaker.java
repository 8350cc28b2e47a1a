// Stand-in for the host: the model baker.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public interface ModelBaker {
	UnbakedModel getModel(ResourceLocation location);

	BakedModel bake(ResourceLocation location, ModelState state);
}
