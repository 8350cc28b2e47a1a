// Stand-in for the host: frame render events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {

	/**
	 * The partial tick is dropped here; NeoForge keeps it for getPartialTick.
	 */
	protected RenderFrameEvent(DeltaTracker partialTick) {
	}

	public static class Pre extends RenderFrameEvent {
		public Pre(DeltaTracker partialTick) {
			super(partialTick);
		}
	}
}
