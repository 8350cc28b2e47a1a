// Stand-in for the host: Create's scroll input over a list of named options.
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class SelectionScrollInput extends ScrollInput {

	protected List<? extends Component> options;

	public SelectionScrollInput(int xIn, int yIn, int widthIn, int heightIn) {
		super(xIn, yIn, widthIn, heightIn);
		options = new ArrayList<>();
		inverted();
	}

	public ScrollInput forOptions(List<? extends Component> options) {
		this.options = options;
		this.max = options.size();
		format(options::get);
		updateTooltip();
		return this;
	}

	@Override
	protected void updateTooltip() {
		toolTip.clear();
		if (title == null)
			return;
		toolTip.add(Component.literal(title.getString()));
		// Lists every option plainly here, while Create marks the selected one.
		for (int i = min; i < max && i < options.size(); i++)
			toolTip.add(Component.literal(options.get(i).getString()));
	}
}
