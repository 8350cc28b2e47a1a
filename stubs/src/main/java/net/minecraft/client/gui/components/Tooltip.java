// Stand-in for the host: widget tooltips.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {

	private Tooltip() {
	}

	public static Tooltip create(Component message) {
		// This stub drops the message, while the real tooltip keeps it for display.
		return new Tooltip();
	}
}
