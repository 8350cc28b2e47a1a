// Stand-in for the host: a key binding, bound to its default key.
package net.minecraft.client;

public class KeyMapping {
	private final int keyCode;

	public KeyMapping(String name, int keyCode, String category) {
		this.keyCode = keyCode;
	}

	public boolean matches(int keysym, int scancode) {
		// Ignores scancode, which Minecraft compares for scancode-bound keys.
		return keysym == keyCode;
	}
}
