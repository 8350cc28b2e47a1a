// Stand-in for the host: the geometry baking context.
package net.neoforged.neoforge.client.model.geometry;

import com.mojang.math.Transformation;

import net.minecraft.client.resources.model.Material;

public interface IGeometryBakingContext {
	String getModelName();

	boolean hasMaterial(String name);

	Material getMaterial(String name);

	boolean isGui3d();

	boolean useBlockLight();

	boolean useAmbientOcclusion();

	Transformation getRootTransform();
}
