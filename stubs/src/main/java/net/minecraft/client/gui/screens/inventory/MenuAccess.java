// Stand-in for the host: screens showing a menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Declares no getMenu, unlike the game's interface, which returns the screen's menu.
 */
public interface MenuAccess<T extends AbstractContainerMenu> {
}
