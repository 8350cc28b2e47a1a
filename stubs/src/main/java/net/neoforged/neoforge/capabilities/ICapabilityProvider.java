// Stand-in for the host: NeoForge's provider of a capability for an object (a block entity, an item stack, an entity).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
