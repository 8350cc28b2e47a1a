// Stand-in for the host: narration kinds.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
	TITLE
}
