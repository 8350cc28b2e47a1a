// Stand-in for the host: vertex formats.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
	public static final VertexFormat BLOCK = new VertexFormat("block");
	public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
	public static final VertexFormat PARTICLE = new VertexFormat("particle");
	public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
	public static final VertexFormat POSITION_COLOR_LIGHTMAP = new VertexFormat("position_color_lightmap");
	public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
}
