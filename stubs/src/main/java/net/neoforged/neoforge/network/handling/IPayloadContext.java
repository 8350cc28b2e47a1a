// Stand-in for the host: NeoForge's context handed to a payload handler (the player and the work queue).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on this side: the sender for a server-bound payload, the receiver for a client-bound one. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);
}
