// Stand-in for the host: Minecraft's PacketFlow (which way a packet goes).
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;
}
