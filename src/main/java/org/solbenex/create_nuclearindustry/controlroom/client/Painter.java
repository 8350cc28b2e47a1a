package org.solbenex.create_nuclearindustry.controlroom.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A facade over the {@link ScreenDraw} primitives for styles that paint rects and text in any order.
 *
 * <p>Rects are drawn immediately; text is buffered and flushed by {@link #finish} after every rect.
 * One painter serves one style's paint and one {@link #finish}.
 */
final class Painter {

    /** Depth of the unsorted rects. */
    private static final float Z = -0.03F;

    /** Depth of the depth-only seal drawn behind the painted area. */
    private static final float SEAL_Z = -0.035F;

    /** First depth of a sorted painter; each rect steps forward from here. */
    private static final float SORTED_FIRST = -0.07F;

    /** Depth step per sorted rect. */
    private static final float SORTED_STEP = 0.00002F;

    /** The frontmost depth a sorted rect may reach. */
    private static final float SORTED_LAST = -0.006F;

    /**
     * Shared with the style that owns this painter, so the style's pushPose and popPose change
     * where later rects and text land.
     */
    final PoseStack ms;
    final MultiBufferSource buffers;
    final Font font;

    /**
     * The depth strategy. A sorted painter draws each {@link #rect} through {@link ScreenDraw#rect}
     * at a depth slightly in front of the previous one, so later rects land in front of earlier ones.
     */
    private final boolean sorted;

    Painter(PoseStack ms, MultiBufferSource buffers, Font font, boolean sorted) {
        this.ms = ms;
        this.buffers = buffers;
        this.font = font;
        this.sorted = sorted;
    }

    /** Sorted when the monitor is not in the client's current level. */
    Painter(MonitorFrame f) {
        // A monitor in another level (for example one shown through a different view) gets sorted
        // depth instead of the sealed flat pass.
        this(f.ms(), f.buffers(), f.font(), f.monitor().getLevel() != Minecraft.getInstance().level);
    }

    /** Bounds of the unsorted rects drawn so far, sealed by {@link #finish}. */
    private float minX = Float.MAX_VALUE;
    /**
     * Start inverted, so the first rect sets the bounds and finish() can tell that nothing was
     * drawn.
     */
    private float minY = Float.MAX_VALUE;
    private float maxX = -Float.MAX_VALUE;
    private float maxY = -Float.MAX_VALUE;

    /** The pose of the first unsorted rect; the bounds are kept in its frame and the seal uses it. */
    private Matrix4f sealPose;
    /** The inverse of {@link #sealPose}, taken once, which brings each rect's corners into its frame. */
    private Matrix4f sealInverse;

    private void grow(Matrix4f local, float x, float y) {
        Vector3f p = local.transformPosition(new Vector3f(x, y, 0F));
        minX = Math.min(minX, p.x);
        minY = Math.min(minY, p.y);
        maxX = Math.max(maxX, p.x);
        maxY = Math.max(maxY, p.y);
    }

    void rect(float x0, float y0, float x1, float y1, int argb) {
        // Empty or inverted rects are dropped here and never widen the seal bounds.
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        if (sorted) {
            // Each rect steps 0.00002 forward from -0.07 and stops at -0.006, so after 3200 rects
            // the rest share one depth and their order is no longer certain.
            sortedZ = Math.min(SORTED_LAST, sortedZ + SORTED_STEP);
            ScreenDraw.rect(ms, buffers, x0, y0, x1, y1, sortedZ, argb);
            return;
        }
        // Only unsorted rects grow the bounds; sorted ones write depth through their own render
        // type and need no seal.
        Matrix4f pose = ms.last().pose();
        if (sealPose == null) {
            sealPose = new Matrix4f(pose);
            sealInverse = new Matrix4f(pose).invert();
        }
        Matrix4f local = sealInverse.mul(pose, new Matrix4f());
        grow(local, x0, y0);
        grow(local, x0, y1);
        grow(local, x1, y1);
        grow(local, x1, y0);
        // FLAT writes colour only, so overlapping rects at the single depth Z layer in call order
        // rather than fighting over depth.
        VertexConsumer vc = buffers.getBuffer(MonitorRenderTypes.FLAT);
        vc.addVertex(pose, x0, y0, Z).setColor(argb).setLight(ScreenDraw.LIGHT);
        vc.addVertex(pose, x0, y1, Z).setColor(argb).setLight(ScreenDraw.LIGHT);
        vc.addVertex(pose, x1, y1, Z).setColor(argb).setLight(ScreenDraw.LIGHT);
        vc.addVertex(pose, x1, y0, Z).setColor(argb).setLight(ScreenDraw.LIGHT);
    }

    /**
     * The side strips run between the top and bottom strips so the corners are not painted twice,
     * which would darken translucent colours.
     */
    void frame(float x0, float y0, float x1, float y1, float t, int argb) {
        rect(x0, y0, x1, y0 + t, argb);
        rect(x0, y1 - t, x1, y1, argb);
        rect(x0, y0 + t, x0 + t, y1 - t, argb);
        rect(x1 - t, y0 + t, x1, y1 - t, argb);
    }

    float width(String s) {
        return font.width(s);
    }

    /** One string with the pose it was captured at. */
    private record Text(Matrix4f pose, String text, int argb) {}

    /**
     * Per-painter depth counter, so a second painter starts again at SORTED_FIRST.
     */
    private float sortedZ = SORTED_FIRST;

    private final List<Text> texts = new ArrayList<>();

    /** Queues {@code s} at the given scale and returns where the pen ends. */
    float text(String s, float x, float y, int argb, float scale) {
        // The pose is copied now, because the style may pop or change the stack before finish()
        // draws the text.
        texts.add(new Text(new Matrix4f(ms.last().pose()).translate(x, y, 0F).scale(scale, scale, 1F),
                s, argb));
        return x + font.width(s) * scale;
    }

    float text(String s, float x, float y, int argb) {
        return text(s, x, y, argb, 1F);
    }

    /**
     * Seals the area the unsorted rects covered with a depth-only quad, then flushes the queued text
     * over the rects.
     */
    void finish() {
        // A painter that drew no unsorted rect has no bounds to seal.
        if (maxX > minX && maxY > minY) {
            // The seal sits just behind the rects (-0.035 against -0.03), so the face gets depth
            // after its colour-only rects are drawn.
            VertexConsumer vc = buffers.getBuffer(MonitorRenderTypes.SEAL);
            Matrix4f pose = sealPose;
            vc.addVertex(pose, minX, minY, SEAL_Z).setColor(0).setLight(ScreenDraw.LIGHT);
            vc.addVertex(pose, minX, maxY, SEAL_Z).setColor(0).setLight(ScreenDraw.LIGHT);
            vc.addVertex(pose, maxX, maxY, SEAL_Z).setColor(0).setLight(ScreenDraw.LIGHT);
            vc.addVertex(pose, maxX, minY, SEAL_Z).setColor(0).setLight(ScreenDraw.LIGHT);
        }
        for (Text t : texts) {
            font.drawInBatch(t.text(), 0F, 0F, t.argb(), false, t.pose(), buffers,
                    Font.DisplayMode.POLYGON_OFFSET, 0, ScreenDraw.LIGHT);
        }
        // Clearing lets a painter be finished again without drawing the same text twice.
        texts.clear();
    }

    /** Right-aligned to a pen {@code right}. */
    void textRight(String s, float right, float y, int argb, float scale) {
        text(s, right - font.width(s) * scale, y, argb, scale);
    }

    /** Centred on {@code cx}. */
    void textCenter(String s, float cx, float y, int argb, float scale) {
        text(s, cx - font.width(s) * scale / 2F, y, argb, scale);
    }

    enum Align { LEFT, RIGHT, CENTER }

    /** The smallest scale {@link #fitted} shrinks text to before truncating it. */
    static final float MIN_SCALE = 0.6F;

    /**
     * Draws {@code s} within {@code room}, shrinking it down to {@link #MIN_SCALE} and then
     * truncating it with "..", and returns the scale actually used.
     */
    float fitted(String s, float x, float y, float room, int argb, float scale, Align align) {
        // With 4 units or less there is no useful room; 0 tells the caller nothing was drawn.
        if (room <= 4) {
            return 0F;
        }
        float sx = scale;
        String shown = s;
        float w = font.width(shown);
        if (w * sx > room) {
            // For example, text 100 wide at scale 1 in room 70 shrinks to 0.7; in room 50 the
            // scale stops at 0.6 (60 wide), so the text is also cut.
            sx = Math.max(MIN_SCALE, room / w);
            if (w * sx > room) {
                String stub = "..";
                // Characters are removed until text plus ".." fits; if none fit, only ".." is
                // drawn, even when it overflows.
                while (!shown.isEmpty() && (font.width(shown) + font.width(stub)) * sx > room) {
                    shown = shown.substring(0, shown.length() - 1);
                }
                shown += stub;
            }
        }
        // Re-anchor so shrunk text stays vertically centred on the original line.
        y += (scale - sx) * 4F;
        w = font.width(shown) * sx;
        float ax = align == Align.RIGHT
                ? x - w
                : align == Align.CENTER ? x - w / 2F : x;
        text(shown, ax, y, argb, sx);
        return sx;
    }

    float fitted(String s, float x, float y, float room, int argb, float scale) {
        return fitted(s, x, y, room, argb, scale, Align.LEFT);
    }
}
