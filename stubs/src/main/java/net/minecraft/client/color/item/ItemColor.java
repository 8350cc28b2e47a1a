// Stand-in for the host: item colour handlers.
package net.minecraft.client.color.item;

/**
 * Declares no method in this stub, unlike the real interface, which asks for a colour for a stack
 * and tint layer.
 */
public interface ItemColor {
}
