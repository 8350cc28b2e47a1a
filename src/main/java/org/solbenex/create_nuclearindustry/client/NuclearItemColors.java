/*
 * Gives every bucket from AllNuclearFluids.buckets() one shared DynamicFluidContainerModel.Colors
 * handler, which tints each bucket by its contained fluid.
 */
package org.solbenex.create_nuclearindustry.client;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.model.DynamicFluidContainerModel;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;

/** Tints the mod's fluid bucket items by their fluid. */
public final class NuclearItemColors {
    private NuclearItemColors() {}

    public static void register(RegisterColorHandlersEvent.Item event) {
        // The list is turned into an array because register takes items as varargs.
        event.register(new DynamicFluidContainerModel.Colors(),
                AllNuclearFluids.buckets().toArray(Item[]::new));
    }
}
