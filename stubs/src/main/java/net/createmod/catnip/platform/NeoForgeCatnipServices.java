// Stand-in for the host: catnip's platform services; the fluid renderer draws nothing here.
package net.createmod.catnip.platform;

import net.createmod.catnip.render.FluidRenderHelper;

public final class NeoForgeCatnipServices {

	public static final FluidRenderHelper FLUID_RENDERER = new FluidRenderHelper();

	private NeoForgeCatnipServices() {
	}
}
