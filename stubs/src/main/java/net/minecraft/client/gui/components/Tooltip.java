// Stand-in for the host: widget tooltips.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
	private final Component message;
	private final Component narration;

	private Tooltip(Component message, Component narration) {
		this.message = message;
		this.narration = narration;
	}

	public static Tooltip create(Component message) {
		return new Tooltip(message, message);
	}

	public static Tooltip create(Component message, Component narration) {
		return new Tooltip(message, narration);
	}

	public Component message() {
		return message;
	}

	public Component narration() {
		return narration;
	}
}
