// Stand-in for the host: Create's icon button.
package com.simibubi.create.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllIcons;

import net.createmod.catnip.gui.widget.AbstractSimiWidget;

public class IconButton extends AbstractSimiWidget {

	public boolean green;

	public IconButton(int x, int y, AllIcons icon) {
		this(x, y, 18, 18, icon);
	}

	public IconButton(int x, int y, int w, int h, AllIcons icon) {
		super(x, y, w, h);
	}

	/**
	 * Ignored here; Create swaps the drawn icon.
	 */
	public void setIcon(AllIcons icon) {
	}
}
