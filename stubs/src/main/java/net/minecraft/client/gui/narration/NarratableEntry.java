// Stand-in for the host: narratable GUI elements.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
