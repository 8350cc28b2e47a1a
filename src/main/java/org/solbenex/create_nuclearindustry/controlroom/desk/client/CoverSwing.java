package org.solbenex.create_nuclearindustry.controlroom.desk.client;

import java.util.Map;
import java.util.WeakHashMap;

import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;

/**
 * The swing of the guarded-button covers: a linear glide toward the wanted angle, stepped by
 * elapsed client time so it looks the same at any frame rate. The state lives in a
 * {@link WeakHashMap}, so a desk that is no longer referenced frees its entry.
 */
final class CoverSwing {
    /** The open swing, in degrees. */
    static final float OPEN = 95;
    /**
     * Degrees per second; at 19 a full 95-degree swing takes 5 seconds.
     */
    private static final float SPEED = 19;
    private static final Map<ControlDeskBlockEntity, float[]> STATE = new WeakHashMap<>();

    private CoverSwing() {}

    static float angle(ControlDeskBlockEntity desk, int mask, boolean wantOpen, float nowSeconds) {
        // Eight floats hold four slots of (angle, last time), so mask must be 0 to 3.
        var s = STATE.computeIfAbsent(desk, d -> new float[8]);
        float to = wantOpen ? OPEN : 0f;
        // A stored time of 0 marks a slot never stepped; a call made at exactly time 0 is also
        // treated as first.
        float last = s[mask * 2 + 1];
        // The first call for a slot snaps straight to the wanted angle.
        float dt = last == 0f ? Float.MAX_VALUE : Math.max(0f, nowSeconds - last);
        s[mask * 2 + 1] = nowSeconds;
        float cur = s[mask * 2];
        // The step never passes the target, so the angle lands exactly on 0 or OPEN and stays
        // there.
        float step = Math.min(Math.abs(to - cur), dt * SPEED);
        cur += Math.signum(to - cur) * step;
        s[mask * 2] = cur;
        return cur;
    }
}
