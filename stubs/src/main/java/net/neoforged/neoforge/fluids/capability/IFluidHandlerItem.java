// Stand-in for the host: NeoForge's fluid handler of an item stack (a bucket, a tank item).
package net.neoforged.neoforge.fluids.capability;

/**
 * Lacks getContainer, which NeoForge's interface declares.
 */
public interface IFluidHandlerItem extends IFluidHandler {
}
