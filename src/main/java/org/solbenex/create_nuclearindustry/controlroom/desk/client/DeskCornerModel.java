/*
 * Bakes the control desk's corner blocks as custom geometry: Loader reads the "corner" kind and
 * the "elements" array into a DeskCornerModel, and addQuads later bakes it. addQuads first bakes
 * every face of the JSON elements under the block's model state, then adds two sloped quads that
 * form the desk surface. slope() turns each quad's corner footprint, given in pixels on the x/z
 * plane, into raised, rotated vertices with texture coordinates from the Slope enum. The two quads
 * of each layout share the diagonal edge from (1,1) to (END,END), where x equals z, so both slopes
 * have the same height there and the seam closes.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.IModelBuilder;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.SimpleUnbakedGeometry;
import net.neoforged.neoforge.client.model.geometry.UnbakedGeometryHelper;
import net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The control desk's corner blocks.
 * <p>
 * The straight faces bake from the JSON elements as usual; on top of them two sloped quads form
 * the desk surface, laid out for either an inner or an outer corner.
 */
public class DeskCornerModel extends SimpleUnbakedGeometry<DeskCornerModel> {
    public static final ResourceLocation LOADER_ID = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "control_desk_corner");

    /**
     * The surface rises TAN pixels for each pixel of horizontal run, which is a 22.5 degree
     * incline.
     */
    private static final float TAN = (float) Math.tan(Math.toRadians(22.5));
    /**
     * COS converts a length measured along the slope into its horizontal run.
     */
    private static final float COS = (float) Math.cos(Math.toRadians(22.5));
    /** Where a sloped run ends: fifteen pixels up the slope from its foot at 1. */
    private static final float END = 1 + 15 * COS;

    private final List<BlockElement> elements;
    private final boolean inner;

    public DeskCornerModel(List<BlockElement> elements, boolean inner) {
        this.elements = elements;
        this.inner = inner;
    }

    /**
     * One sloped run of the desk surface, rising along z ({@code OPERATOR_NORTH}) or along x
     * ({@code OPERATOR_WEST}) from its foot at pixel 1, with its texture mapping.
     */
    private enum Slope {
        OPERATOR_NORTH,
        OPERATOR_WEST;

        /**
         * Horizontal distance from the foot line at pixel 1; depth 0 sits at height 9 pixels.
         */
        float depth(float x, float z) {
            return (this == OPERATOR_NORTH ? z : x) - 1;
        }

        float u(float x, float z) {
            // OPERATOR_NORTH maps x 1..16 to u 15..0, while OPERATOR_WEST uses z directly as u.
            return this == OPERATOR_NORTH ? 16 - x : z;
        }

        float v(float x, float z) {
            // depth / COS is the distance along the slope, so the foot maps to v 15 and END maps
            // to v 0. This spreads fifteen texture pixels over the slope without stretching them.
            return 15 - depth(x, z) / COS;
        }
    }

    @Override
    protected void addQuads(IGeometryBakingContext context, IModelBuilder<?> modelBuilder,
                            ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter,
                            ModelState modelState) {
        // The root transform is merged in only when it is not the identity, and the merged state
        // then serves both the element faces and the sloped quads.
        ModelState state = context.getRootTransform().isIdentity()
                ? modelState
                : UnbakedGeometryHelper.composeRootTransformIntoModelState(modelState, context.getRootTransform());

        // The straight faces come straight from the JSON elements.
        for (BlockElement element : this.elements) {
            for (Direction side : element.faces.keySet()) {
                BlockElementFace face = element.faces.get(side);
                BakedQuad quad = BlockModel.bakeFace(element, face,
                        spriteGetter.apply(context.getMaterial(face.texture())),
                        side, state);
                // Faces with no cull direction are always drawn. For the others, the cull
                // direction is rotated with the model so that culling follows the placed block's
                // facing.
                if (face.cullForDirection() == null) {
                    modelBuilder.addUnculledFace(quad);
                } else {
                    modelBuilder.addCulledFace(state.getRotation().rotateTransform(face.cullForDirection()), quad);
                }
            }
        }

        TextureAtlasSprite sprite = spriteGetter.apply(context.getMaterial("surface"));
        // Positions are built in 0..1 block space, and this matrix applies the block's rotation
        // around the block centre.
        Matrix4f toCorner = state.getRotation().blockCenterToCorner().getMatrix();
        boolean shade = context.useAmbientOcclusion();

        if (this.inner) {
            // Inner corner: the west-rising run covers x from 1 to END, and the north-rising run
            // covers z from 1 to END.
            modelBuilder.addUnculledFace(slope(Slope.OPERATOR_WEST, new float[][]{
                    {1, 0}, {END, 0}, {END, END}, {1, 1}}, sprite, toCorner, shade));
            modelBuilder.addUnculledFace(slope(Slope.OPERATOR_NORTH, new float[][]{
                    {0, 1}, {1, 1}, {END, END}, {0, END}}, sprite, toCorner, shade));
        } else {
            // Outer corner: the north run spans the full width from x 1 to 16, and the west run
            // spans z from 1 to 16.
            modelBuilder.addUnculledFace(slope(Slope.OPERATOR_NORTH, new float[][]{
                    {1, 1}, {16, 1}, {16, END}, {END, END}}, sprite, toCorner, shade));
            modelBuilder.addUnculledFace(slope(Slope.OPERATOR_WEST, new float[][]{
                    {1, 1}, {END, END}, {END, 16}, {1, 16}}, sprite, toCorner, shade));
        }
    }

    private static BakedQuad slope(Slope slope, float[][] foot, TextureAtlasSprite sprite,
                                   Matrix4f toCorner, boolean shade) {
        Vector3f[] pos = new Vector3f[4];
        float[][] uv = new float[4][];
        for (int i = 0; i < 4; i++) {
            float x = foot[i][0];
            float z = foot[i][1];
            float depth = slope.depth(x, z);
            // Height is 9 pixels plus TAN per pixel of depth, and every coordinate is divided by
            // 16 to go from pixels to block units.
            pos[i] = toCorner.transformPosition(new Vector3f(x / 16, (9 + TAN * depth) / 16, z / 16));
            uv[i] = new float[]{sprite.getU(slope.u(x, z) / 16), sprite.getV(slope.v(x, z) / 16)};
        }

        // The cross product of the two diagonals, (p2 - p0) × (p3 - p1), gives the quad's normal
        // for either winding.
        Vector3f normal = new Vector3f(pos[2]).sub(pos[0]).cross(new Vector3f(pos[3]).sub(pos[1])).normalize();
        // Keep the quad facing up: reverse the winding if the normal points down.
        boolean flip = normal.y() < 0;
        if (flip) {
            normal.negate();
        }

        QuadBakingVertexConsumer baker = new QuadBakingVertexConsumer();
        baker.setSprite(sprite);
        // The face direction is the axis nearest the slanted normal.
        baker.setDirection(Direction.getNearest(normal.x(), normal.y(), normal.z()));
        baker.setShade(true);
        baker.setHasAmbientOcclusion(shade);
        for (int i = 0; i < 4; i++) {
            // Reading the vertices in order 3, 2, 1, 0 reverses the winding, and the UVs are
            // indexed the same way so each vertex keeps its texture coordinate.
            int k = flip ? 3 - i : i;
            Vector3f p = pos[k];
            baker.addVertex(p.x(), p.y(), p.z())
                    .setColor(255, 255, 255, 255)
                    .setUv(uv[k][0], uv[k][1])
                    .setUv2(0, 0)
                    .setNormal(normal.x(), normal.y(), normal.z());
        }
        return baker.bakeQuad();
    }

    public static final class Loader implements IGeometryLoader<DeskCornerModel> {
        public static final Loader INSTANCE = new Loader();

        private Loader() {}

        @Override
        public DeskCornerModel read(JsonObject json, JsonDeserializationContext context) throws JsonParseException {
            String corner = GsonHelper.getAsString(json, "corner");
            // Only "inner" and "outer" are accepted, and the model stores just whether the corner
            // is inner.
            if (!corner.equals("inner") && !corner.equals("outer")) {
                throw new JsonParseException("A control desk corner is \"inner\" or \"outer\", not \"" + corner + "\"");
            }
            List<BlockElement> elements = new ArrayList<>();
            // Each element is parsed with the context's BlockElement deserializer, and any failure
            // propagates as a parse error.
            for (JsonElement element : GsonHelper.getAsJsonArray(json, "elements")) {
                elements.add(context.deserialize(element, BlockElement.class));
            }
            return new DeskCornerModel(elements, corner.equals("inner"));
        }
    }
}
