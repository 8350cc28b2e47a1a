// Stand-in for the host: widget tooltips.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {

	private Tooltip(Component message, Component narration) {
	}

	public static Tooltip create(Component message) {
		return new Tooltip(message, message);
	}
}
