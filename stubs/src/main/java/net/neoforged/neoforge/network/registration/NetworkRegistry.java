// Stand-in for the host: the loopback network's table of payload handlers, and its delivery.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, IPayloadHandler<?>> TO_SERVER = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, IPayloadHandler<?>> TO_CLIENT = new ConcurrentHashMap<>();

    /** The player who plays the client in this process (set by the host or a test); the sender of server-bound payloads. */
    private static volatile Player localPlayer;

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, PacketFlow flow, IPayloadHandler<?> handler) {
        if (handler != null) {
            (flow == PacketFlow.SERVERBOUND ? TO_SERVER : TO_CLIENT).put(type.id(), handler);
        }
    }

    public static void setLocalPlayer(Player player) {
        localPlayer = player;
    }

    public static Player getLocalPlayer() {
        return localPlayer;
    }

    /** Hands a server-bound payload to its handler, with the local player as sender. */
    public static void deliverToServer(CustomPacketPayload payload) {
        deliver(payload, TO_SERVER, localPlayer);
    }

    /** Hands a client-bound payload to its handler, with the given player as the receiving client's player. */
    public static void deliverToClient(Player player, CustomPacketPayload payload) {
        deliver(payload, TO_CLIENT, player);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, Map<ResourceLocation, IPayloadHandler<?>> table, Player player) {
        // Passes the sender's own payload object to the handler, so no stream codec ever encodes
        // or decodes it, unlike NeoForge's real network path.
        ResourceLocation id = payload.type().id();
        if (!TO_SERVER.containsKey(id) && !TO_CLIENT.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " was sent but never registered");
        }
        IPayloadHandler handler = table.get(id);
        if (handler != null) {
            handler.handle(payload, new LoopbackContext(player));
        }
    }

    /**
     * Runs queued work at once on the calling thread and wraps a thrown RuntimeException in a
     * failed future, whereas NeoForge's context schedules the work on the main game thread.
     */
    private record LoopbackContext(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
