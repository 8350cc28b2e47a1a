/*
 * Animates the Ponder scene view from its current scale, vertical offset and base plate centre to
 * a target View over a number of ticks, eased with smoothstep. start applies a view in one tick;
 * to adds the instruction and idles the same ticks so later steps wait for it. The reflected
 * fields are looked up once at class load; any that cannot be found is logged and left alone,
 * because reads fall back to the target value and writes to it are skipped.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

import org.slf4j.Logger;

// Eases the scene view by writing PonderScene's private fields through reflection.
final class PonderZoom extends TickingInstruction {

    /**
     * centerX and centerZ are the plate centre in blocks, not its corner offset.
     */
    record View(float scale, float centerX, float centerZ, float yOffset) {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Field SCALE = field("scaleFactor");
    private static final Field Y_OFFSET = field("yOffset");
    private static final Field OFFSET_X = field("basePlateOffsetX");
    private static final Field OFFSET_Z = field("basePlateOffsetZ");
    private static final Field PLATE_SIZE = field("basePlateSize");

    private final View to;
    private float fromScale;
    private float fromY;
    private float fromX;
    private float fromZ;

    private PonderZoom(View to, int ticks) {
        // Math.max keeps totalTicks at least 1, so the division in tick never sees zero; the false
        // argument makes it non-blocking, which is why to() idles itself.
        super(false, Math.max(1, ticks));
        this.to = to;
    }

    static void start(SceneBuilder scene, View view) {
        scene.addInstruction(new PonderZoom(view, 1));
    }

    static void to(SceneBuilder scene, View view, int ticks) {
        scene.addInstruction(new PonderZoom(view, ticks));
        scene.idle(ticks);
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        fromScale = get(SCALE, scene, to.scale());
        fromY = get(Y_OFFSET, scene, to.yOffset());
        // Stored offsets mark the plate corner, so half the size is added to work in centres: a
        // 7-wide plate at offset 0 gives half 3.5 and a start centre of 3.5. The fallback
        // subtracts half first, so a missing field yields exactly the target centre and no
        // movement.
        float half = plateSize(scene) / 2f;
        fromX = get(OFFSET_X, scene, to.centerX() - half) + half;
        fromZ = get(OFFSET_Z, scene, to.centerZ() - half) + half;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        // t climbs toward 1 as remainingTicks counts down; smoothstep then gives 0.15625 at t=0.25
        // and 0.5 at t=0.5, slow at both ends.
        float t = 1f - (float) remainingTicks / totalTicks;
        float eased = t * t * (3f - 2f * t);
        // The plate size is read again each tick and the eased centre turned back into a
        // whole-block corner offset: a centre of 4.2 with half 3.5 gives 0.7, rounded to 1, so the
        // plate moves in one-block steps.
        float half = plateSize(scene) / 2f;
        set(SCALE, scene, lerp(fromScale, to.scale(), eased));
        set(Y_OFFSET, scene, lerp(fromY, to.yOffset(), eased));
        set(OFFSET_X, scene, Math.round(lerp(fromX, to.centerX(), eased) - half));
        set(OFFSET_Z, scene, Math.round(lerp(fromZ, to.centerZ(), eased) - half));
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    private static int plateSize(PonderScene scene) {
        try {
            return PLATE_SIZE == null ? 0 : PLATE_SIZE.getInt(scene);
        } catch (IllegalAccessException ignored) {
            return 0;
        }
    }

    private static float get(Field field, PonderScene scene, float fallback) {
        if (field == null)
            return fallback;
        try {
            return field.getType() == int.class ? field.getInt(scene) : field.getFloat(scene);
        } catch (IllegalAccessException ignored) {
            return fallback;
        }
    }

    private static void set(Field field, PonderScene scene, float value) {
        if (field == null)
            return;
        try {
            if (field.getType() == int.class)
                field.setInt(scene, Math.round(value));
            else
                field.setFloat(scene, value);
        } catch (IllegalAccessException ignored) {
        }
    }

    /**
     * Catching RuntimeException as well covers setAccessible refusing access; a null result
     * switches off only that one property.
     */
    private static Field field(String name) {
        try {
            Field field = PonderScene.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Ponder zoom unavailable: no field {} on PonderScene ({})", name, e.toString());
            return null;
        }
    }
}
