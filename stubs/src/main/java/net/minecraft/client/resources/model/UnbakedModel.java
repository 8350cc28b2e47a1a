// Stand-in for the host: unbaked models.
package net.minecraft.client.resources.model;

public interface UnbakedModel {
}
