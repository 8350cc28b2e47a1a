// Stand-in for the host: NeoForge's own capability providers for vanilla blocks, attached once as the host starts.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class CapabilityHooks {
	private CapabilityHooks() {
	}

	/** A vanilla container block (the barrel) answers the item handler capability with its slots, on every side. */
	public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
		// Only the barrel is wired here; NeoForge also registers chests, furnaces, hoppers and
		// other vanilla containers.
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.BARREL, (barrel, side) -> new InvWrapper(barrel));
	}
}
