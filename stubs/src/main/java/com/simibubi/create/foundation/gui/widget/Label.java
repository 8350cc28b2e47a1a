// Stand-in for the host: Create's text label widget.
package com.simibubi.create.foundation.gui.widget;

import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.network.chat.Component;

public class Label extends AbstractSimiWidget {

	public Component text;

	public Label(int x, int y, Component text) {
		super(x, y, 16, 16);
		this.text = text;
	}

	/**
	 * Stores no colour here, unlike Create.
	 */
	public Label colored(int color) {
		return this;
	}

	public Label withShadow() {
		return this;
	}
}
