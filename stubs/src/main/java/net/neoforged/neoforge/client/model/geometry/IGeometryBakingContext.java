// Stand-in for the host: the geometry baking context.
package net.neoforged.neoforge.client.model.geometry;

import com.mojang.math.Transformation;

import net.minecraft.client.resources.model.Material;

public interface IGeometryBakingContext {

	Material getMaterial(String name);

	boolean useAmbientOcclusion();

	Transformation getRootTransform();
}
