// Stand-in for the host: the model baker.
package net.minecraft.client.resources.model;

/**
 * Lacks Minecraft's methods.
 */
public interface ModelBaker {
}
