// Stand-in for the host: Minecraft's ClientGamePacketListener (the client's in-game packet handler).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;

/**
 * This stub has no handlers; Minecraft's declares one per clientbound game packet.
 */
public interface ClientGamePacketListener extends PacketListener {
}
