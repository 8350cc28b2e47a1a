// Stand-in for the host: catnip's fluid renderer; drawing does nothing here.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.neoforge.fluids.FluidStack;

public class FluidRenderHelper {

	public void renderFluidBox(FluidStack fluidStack, float xMin, float yMin, float zMin, float xMax, float yMax, float zMax,
			MultiBufferSource buffer, PoseStack ms, int light, boolean renderBottom, boolean invertGasses) {
	}
}
