// Stand-in for the host: narratable GUI elements.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
	default boolean isActive() {
		return true;
	}

	void updateNarration(NarrationElementOutput output);
}
