// Stand-in for the host: baked models.
package net.minecraft.client.resources.model;

/**
 * Lacks Minecraft's methods.
 */
public interface BakedModel {
}
