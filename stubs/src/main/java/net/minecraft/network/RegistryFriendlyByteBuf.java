// Stand-in for the host: Minecraft's RegistryFriendlyByteBuf (a byte buffer that knows the registries).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        // registryAccess is dropped; the game keeps it.
        super(source);
    }
}
