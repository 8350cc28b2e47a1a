// Stand-in for the host: NeoForge's listener told when the capabilities of a position may have changed.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityInvalidationListener {
    /** Returns false once the listener is no longer valid, and it is then dropped. */
    boolean onInvalidate();
}
