// Stand-in for the host: Minecraft's MenuType (how to make a menu on the client side).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
	/** Makes the menu from its id and the player's inventory. */
	@FunctionalInterface
	public interface MenuSupplier<T extends AbstractContainerMenu> {
		T create(int containerId, Inventory inventory);
	}

	private final MenuSupplier<T> constructor;

	public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
		this.constructor = constructor;
	}

	/** NeoForge: makes the menu with the extra data the server wrote (when its maker reads any). */
	public T create(int containerId, Inventory inventory, net.minecraft.network.RegistryFriendlyByteBuf extraData) {
		if (constructor instanceof net.neoforged.neoforge.network.IContainerFactory<T> factory) {
			return factory.create(containerId, inventory, extraData);
		}
		return constructor.create(containerId, inventory);
	}
}
