// Stand-in for the host: Create's interface of block entities that show information through goggles.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public interface IHaveGoggleInformation {

	default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		return false;
	}

	/** Adds one line per non-empty tank: the fluid's name and its amount in mB out of the capacity. */
	default boolean containedFluidTooltip(List<Component> tooltip, boolean isPlayerSneaking, @Nullable IFluidHandler handler) {
		if (handler == null)
			return false;
		boolean isEmpty = true;
		for (int i = 0; i < handler.getTanks(); i++) {
			FluidStack fluidStack = handler.getFluidInTank(i);
			if (fluidStack.isEmpty())
				continue;
			// The lines here are untranslated literal text, unlike Create, which builds them from
			// translated and styled language entries.
			tooltip.add(Component.literal("    ").append(fluidStack.getHoverName()));
			tooltip.add(Component.literal("    " + fluidStack.getAmount() + "mB / " + handler.getTankCapacity(i) + "mB"));
			isEmpty = false;
		}
		if (handler.getTanks() > 1 || !isEmpty)
			return true;
		tooltip.add(Component.literal("    Capacity: " + handler.getTankCapacity(0) + "mB"));
		return true;
	}
}
