// Stand-in for the host: NeoForge's payload registrar; records each payload type's handler for the loopback network.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {

    /**
     * The version string is ignored here; NeoForge uses it to check that both sides of a
     * connection speak the same payload version.
     */
    public PayloadRegistrar(String version) {
    }

    /**
     * The reader codec is ignored and only the handler is recorded, so payloads are never encoded
     * or decoded, unlike NeoForge, which uses the codec to send them over the network.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, PacketFlow.SERVERBOUND, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, PacketFlow.CLIENTBOUND, handler);
        return this;
    }
}
