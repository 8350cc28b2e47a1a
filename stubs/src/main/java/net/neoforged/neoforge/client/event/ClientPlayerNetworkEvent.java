// Stand-in for the host: client connection events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {

	/**
	 * The player is dropped here; NeoForge keeps it for getPlayer.
	 */
	protected ClientPlayerNetworkEvent(LocalPlayer player) {
	}

	public static class LoggingOut extends ClientPlayerNetworkEvent {
		public LoggingOut(LocalPlayer player) {
			super(player);
		}
	}
}
