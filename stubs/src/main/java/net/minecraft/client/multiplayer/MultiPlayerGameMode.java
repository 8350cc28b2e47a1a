// Stand-in for the host: the client's game mode; a menu button click goes over the loopback to the local player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class MultiPlayerGameMode {
	/** What the server does with the click: the button goes to the sender's menu when it is the one open. */
	public void handleInventoryButtonClick(int containerId, int buttonId) {
		// Runs the server's handling at once on the caller's thread; the game instead sends a
		// packet to the server.
		Player player = NetworkRegistry.getLocalPlayer();
		if (player == null || player.isSpectator() || player.containerMenu.containerId != containerId)
			return;
		if (player.containerMenu.stillValid(player) && player.containerMenu.clickMenuButton(player, buttonId))
			player.containerMenu.broadcastChanges();
	}
}
