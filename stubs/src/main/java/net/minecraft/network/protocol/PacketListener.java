// Stand-in for the host: Minecraft's PacketListener (the side that handles packets).
package net.minecraft.network.protocol;

/**
 * Empty here; Minecraft's PacketListener declares methods such as flow().
 */
public interface PacketListener {
}
