// Stand-in for the host: Ponder element links (a handle to an element of a scene).
package net.createmod.ponder.api.element;

import java.util.UUID;

public class ElementLink<T extends PonderElement> {

	public ElementLink() {
		this(null, UUID.randomUUID());
	}

	/**
	 * Ignores both arguments, while Ponder's stores them.
	 */
	public ElementLink(Class<T> elementClass, UUID id) {
	}
}
