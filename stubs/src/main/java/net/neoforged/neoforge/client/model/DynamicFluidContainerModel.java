// Stand-in for the host: fluid container models (bucket tinting).
package net.neoforged.neoforge.client.model;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidUtil;

public class DynamicFluidContainerModel {
	/** Tints layer 1 of a fluid container with the tint of the fluid it holds. */
	public static class Colors implements ItemColor {
		@Override
		public int getColor(ItemStack stack, int tintIndex) {
			if (tintIndex != 1)
				return 0xFFFFFFFF;
			return FluidUtil.getFluidHandler(stack)
					.map(handler -> handler.getFluidInTank(0))
					.filter(fluidStack -> !fluidStack.isEmpty())
					.map(fluidStack -> IClientFluidTypeExtensions.of(fluidStack.getFluid()).getTintColor(fluidStack))
					.orElse(0xFFFFFFFF);
		}
	}
}
