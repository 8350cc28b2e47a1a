// Stand-in for the host: block model elements.
package net.minecraft.client.renderer.block.model;

import java.util.Map;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

public class BlockElement {
	public final Vector3f from;
	public final Vector3f to;
	public final Map<Direction, BlockElementFace> faces;
	public final boolean shade;

	/**
	 * Has no rotation, unlike the game's element.
	 */
	public BlockElement(Vector3f from, Vector3f to, Map<Direction, BlockElementFace> faces, boolean shade) {
		this.from = from;
		this.to = to;
		this.faces = faces;
		this.shade = shade;
	}
}
