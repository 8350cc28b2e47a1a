// Stand-in for the host: Ponder world sections.
package net.createmod.ponder.api.element;

public interface WorldSectionElement extends PonderElement {
}
