// Stand-in for the host: Minecraft's Packet (a network message to a listener).
package net.minecraft.network.protocol;

/**
 * Declares nothing in this stub; Minecraft's Packet requires type() and handle(listener).
 */
public interface Packet<T extends PacketListener> {
}
