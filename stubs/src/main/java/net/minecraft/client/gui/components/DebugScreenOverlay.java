// Stand-in for the host: the debug screen overlay.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
	private boolean shown;

	public boolean showDebugScreen() {
		// Always false in this stub, since nothing sets shown.
		return shown;
	}
}
