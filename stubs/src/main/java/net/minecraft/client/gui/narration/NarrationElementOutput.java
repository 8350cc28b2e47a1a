// Stand-in for the host: narration output.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
	void add(NarratedElementType type, Component contents);

	default void add(NarratedElementType type, String contents) {
		add(type, Component.literal(contents));
	}

	default void add(NarratedElementType type, Component... contents) {
		for (Component content : contents)
			add(type, content);
	}

	NarrationElementOutput nest();
}
