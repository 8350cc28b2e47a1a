// Stand-in for the host: item model property functions.
package net.minecraft.client.renderer.item;

/**
 * Lacks Minecraft's call method.
 */
public interface ItemPropertyFunction {
}
