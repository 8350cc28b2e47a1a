// Stand-in for the host: vertex sorting.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexSorting {
	VertexSorting DISTANCE_TO_ORIGIN = byDistance(0F, 0F, 0F);

	int[] sort(Vector3f[] centroids);

	static VertexSorting byDistance(float x, float y, float z) {
		// This stub ignores the point and returns all-zero indices, where Minecraft orders the
		// indices by distance.
		return centroids -> new int[centroids.length];
	}
}
