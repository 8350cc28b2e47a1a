// Stand-in for the host: Ponder element links (a handle to an element of a scene).
package net.createmod.ponder.api.element;

import java.util.UUID;

public class ElementLink<T extends PonderElement> {
	private final Class<T> elementClass;
	private final UUID id;

	public ElementLink() {
		this(null, UUID.randomUUID());
	}

	public ElementLink(Class<T> elementClass) {
		this(elementClass, UUID.randomUUID());
	}

	public ElementLink(Class<T> elementClass, UUID id) {
		this.elementClass = elementClass;
		this.id = id;
	}

	public UUID getId() {
		return id;
	}

	public Class<T> getElementClass() {
		return elementClass;
	}
}
