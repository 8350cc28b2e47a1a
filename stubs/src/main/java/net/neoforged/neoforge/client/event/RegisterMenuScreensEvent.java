// Stand-in for the host: menu screen registration; keeps the screen factory of each menu type.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
	private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new LinkedHashMap<>();

	public RegisterMenuScreensEvent() {
	}

	public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType,
			MenuScreens.ScreenConstructor<M, U> factory) {
		screens.put(menuType, factory);
		MenuScreens.register(menuType, factory);
	}
}
