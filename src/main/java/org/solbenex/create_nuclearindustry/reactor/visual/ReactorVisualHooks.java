package org.solbenex.create_nuclearindustry.reactor.visual;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * Client-only hooks that common code fires without referencing client-only
 * classes. Each is a no-op until the client replaces it, so dedicated servers
 * pay nothing.
 */
public final class ReactorVisualHooks {
    /** Per-client tick of a reactor block entity. */
    public static Consumer<ReactorBlockEntity> reactorClientTick = reactor -> { };

    /** Per-client tick of a machine block entity. */
    public static Consumer<BlockEntity> machineClientTick = machine -> { };

    private ReactorVisualHooks() {
    }
}
