// Stand-in for the host: Create's Display Link source that gives one line.
package com.simibubi.create.content.redstone.displayLink.source;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

public abstract class SingleLineDisplaySource extends DisplaySource {

	protected abstract MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats);

	protected abstract boolean allowsLabeling(DisplayLinkContext context);

	@Override
	public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
		// allowsLabeling is never consulted here, while Create's source puts the label set in its
		// config in front of the line when labeling is allowed.
		MutableComponent line = provideLine(context, stats);
		List<MutableComponent> lines = new ArrayList<>();
		lines.add(line == null ? EMPTY_LINE : line);
		return lines;
	}
}
