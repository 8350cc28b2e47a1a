// Stand-in for the host: NeoForge's named tool action (e.g. "axe_strip").
package net.neoforged.neoforge.common;

/**
 * Has no name or lookup, unlike NeoForge's ItemAbility.
 */
public final class ItemAbility {
}
