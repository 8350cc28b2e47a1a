// Stand-in for the host: client extension registration; keeps the extensions of each fluid type, item and block.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Collections;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
	public RegisterClientExtensionsEvent() {
	}

	public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... fluidTypes) {
		for (FluidType type : fluidTypes)
			ClientExtensionsManager.FLUID_TYPE_EXTENSIONS.put(type, extensions);
	}

	public void registerItem(IClientItemExtensions extensions, Item... items) {
		for (Item item : items)
			ClientExtensionsManager.ITEM_EXTENSIONS.put(item, extensions);
	}

	public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
		for (Block block : blocks)
			ClientExtensionsManager.BLOCK_EXTENSIONS.put(block, extensions);
	}

	public boolean isFluidTypeRegistered(FluidType type) {
		return ClientExtensionsManager.FLUID_TYPE_EXTENSIONS.containsKey(type);
	}

	public Map<FluidType, IClientFluidTypeExtensions> getFluidTypes() {
		return Collections.unmodifiableMap(ClientExtensionsManager.FLUID_TYPE_EXTENSIONS);
	}
}
