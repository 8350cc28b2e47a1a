// Stand-in for the host: the client extensions registered for fluid types, items and blocks.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidType;

public final class ClientExtensionsManager {
	static final Map<FluidType, IClientFluidTypeExtensions> FLUID_TYPE_EXTENSIONS = new HashMap<>();
	static final Map<Item, IClientItemExtensions> ITEM_EXTENSIONS = new HashMap<>();
	static final Map<Block, IClientBlockExtensions> BLOCK_EXTENSIONS = new HashMap<>();

	private ClientExtensionsManager() {
	}
}
