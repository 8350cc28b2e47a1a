// Stand-in for the host: Create's icon button.
package com.simibubi.create.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllIcons;

import net.createmod.catnip.gui.widget.AbstractSimiWidget;

public class IconButton extends AbstractSimiWidget {

	protected AllIcons icon;
	public boolean green;

	public IconButton(int x, int y, AllIcons icon) {
		this(x, y, 18, 18, icon);
	}

	public IconButton(int x, int y, int w, int h, AllIcons icon) {
		super(x, y, w, h);
		this.icon = icon;
	}

	public void setIcon(AllIcons icon) {
		this.icon = icon;
	}

	public AllIcons getIcon() {
		return icon;
	}
}
