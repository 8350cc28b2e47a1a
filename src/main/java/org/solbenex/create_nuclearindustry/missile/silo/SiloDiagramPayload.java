/*
 * Sends a silo's position and its LaunchDiagram from server to client. The codec writes the
 * position and then the diagram, and reads them back in that same order. Received payloads are
 * handled on the game thread and passed to the replaceable client consumer.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Server→client: the launch diagram of a silo, handed to the {@code client} consumer. */
public record SiloDiagramPayload(BlockPos pos, LaunchDiagram diagram) implements CustomPacketPayload {

    public static final Type<SiloDiagramPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "silo_diagram"));

    /**
     * The reader must mirror the writer: a BlockPos first, then LaunchDiagram.read. Changing one
     * side alone would misread the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, SiloDiagramPayload> CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeBlockPos(p.pos); p.diagram.write(buf); },
            buf -> new SiloDiagramPayload(buf.readBlockPos(), LaunchDiagram.read(buf)));

    /**
     * This is a mutable static hook; until something assigns it, received diagrams are discarded.
     */
    public static Consumer<SiloDiagramPayload> client = p -> { };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void register(IEventBus bus) {
        // enqueueWork defers the consumer to the main thread, so it may touch game state. The
        // registrar's protocol version is "1".
        bus.addListener(RegisterPayloadHandlersEvent.class, e -> e.registrar("1").playToClient(TYPE, CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> client.accept(p))));
    }
}
