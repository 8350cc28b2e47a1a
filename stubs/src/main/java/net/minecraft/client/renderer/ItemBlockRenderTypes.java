// Stand-in for the host: the layer the game draws each fluid in the world with; water and flowing water are
// translucent, any other fluid is drawn solid unless its layer is set.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class ItemBlockRenderTypes {
	private static final Map<Fluid, RenderType> TYPE_BY_FLUID = new HashMap<>(Map.of(
			Fluids.WATER, RenderType.translucent(), Fluids.FLOWING_WATER, RenderType.translucent()));

	public static RenderType getRenderLayer(FluidState state) {
		return TYPE_BY_FLUID.getOrDefault(state.getType(), RenderType.solid());
	}

	public static void setRenderLayer(Fluid fluid, RenderType type) {
		TYPE_BY_FLUID.put(fluid, type);
	}
}
