// Stand-in for the host: Minecraft's Connection (a network connection; the loopback host has none).
package net.minecraft.network;

/**
 * Empty here, while the game's Connection wraps a Netty channel.
 */
public class Connection {
}
