// Stand-in for the host: the client's connection to a server.
package net.minecraft.client.multiplayer;

/**
 * Has no members here, unlike the game's listener.
 */
public class ClientPacketListener {
}
