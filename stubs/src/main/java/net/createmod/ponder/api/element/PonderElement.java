// Stand-in for the host: Ponder scene elements.
package net.createmod.ponder.api.element;

public interface PonderElement {
}
