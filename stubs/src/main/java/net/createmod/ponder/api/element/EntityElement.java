// Stand-in for the host: Ponder entity elements.
package net.createmod.ponder.api.element;

public interface EntityElement extends PonderElement {
}
