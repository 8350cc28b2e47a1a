// Stand-in for the host: Sable's event when a level's sub-level container is ready.
package dev.ryanhcode.sable.neoforge.event;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.neoforged.bus.api.Event;

public class ForgeSableSubLevelContainerReadyEvent extends Event {

	private final SubLevelContainer container;

	public ForgeSableSubLevelContainerReadyEvent(SubLevelContainer container) {
		this.container = container;
	}

	public SubLevelContainer getContainer() {
		return container;
	}
}
