// Stand-in for the host: Minecraft's MenuProvider (a titled maker of menus).
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

/**
 * No getDisplayName() here; Minecraft's MenuProvider requires one.
 */
public interface MenuProvider extends MenuConstructor {
}
