// Stand-in for the host: model builders; they collect baked quads.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

public interface IModelBuilder<T extends IModelBuilder<T>> {

	T addCulledFace(Direction facing, BakedQuad quad);

	T addUnculledFace(BakedQuad quad);
}
