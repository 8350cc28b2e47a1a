// Stand-in for the host: layered GUI drawing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
	private final List<Layer> layers = new ArrayList<>();

	public LayeredDraw add(Layer layer) {
		layers.add(layer);
		return this;
	}

	public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
		for (Layer layer : layers)
			layer.render(graphics, deltaTracker);
	}

	@FunctionalInterface
	public interface Layer {
		void render(GuiGraphics graphics, DeltaTracker deltaTracker);
	}
}
