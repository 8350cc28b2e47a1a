/*
 * Turns the camera about the Y axis and then idles 20 ticks so each turn ends before the next
 * step; showEast (+90) and backFromEast (-90) undo each other.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import net.createmod.ponder.api.scene.SceneBuilder;

final class PonderCamera {

    private static final int TURN_TICKS = 20;

    private PonderCamera() {
    }

    static void turn(SceneBuilder scene, float degrees) {
        scene.rotateCameraY(degrees);
        scene.idle(TURN_TICKS);
    }

    static void showEast(SceneBuilder scene) {
        turn(scene, 90f);
    }

    static void backFromEast(SceneBuilder scene) {
        turn(scene, -90f);
    }
}
