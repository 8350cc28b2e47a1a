/*
 * Drives the client-side detonation effects directly, swapping Minecraft's client level and
 * watching through a spectated entity, to check when a blast is dropped and from where its flash
 * is judged. Each test puts the shared client back in finally, so a failing assertion does not
 * leave a changed level or a lingering blast for the next test.
 */
package org.solbenex.create_nuclearindustry.explosive.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.explosive.DetonationPayload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** How long a player's client goes on showing a detonation. */
class NuclearExplosionEffectsTest {

    @Test
    void aBlastSeenInOneLevelIsNotShownInTheNext() {
        ServerLevel level = NuclearTestHost.level();
        Minecraft client = Minecraft.getInstance();
        ClientLevel before = client.level;
        // A new ClientLevel of the test level's dimension becomes the one the blast is recorded
        // in; the previous level is kept to restore afterwards.
        client.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        try {
            NuclearExplosionEffects.add(DetonationPayload.dirty(Vec3.atCenterOf(NuclearTestHost.area(7931)), 10f, 1L));
            // The player goes through a portal at once: the client gets a new level.
            client.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
            // Rendering the far mesh is the step that drops effects recorded in another level, so
            // active() counts none after it.
            NuclearExplosionEffects.farMesh(0f, new Camera(), 0.0);
            assertEquals(0, NuclearExplosionEffects.active(), "the old level's blast is gone from the new one");
        } finally {
            client.level = before;
        }
    }

    @Test
    void theFlashIsSeenFromTheCameraNotFromWhereTheSpectatorLeftItsBody() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        Minecraft client = Minecraft.getInstance();
        Vec3 blast = Vec3.atCenterOf(NuclearTestHost.area(26600));
        try {
            // A spectator's body stands 10 000 blocks away; it watches through a mob 8 blocks in front of the blast.
            NuclearTestHost.spectating(new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null),
                    blast.add(10000, 0, 0), blast.add(0, 0, 8), () -> {
                NuclearExplosionEffects.add(DetonationPayload.dirty(blast, 10f, 1L));
                List<Integer> fills = new ArrayList<>();
                // The GuiGraphics subclass records each fill colour instead of drawing, so a flash
                // shows up as a non-empty list without a real render.
                NuclearExplosionEffects.renderOverlay(new GuiGraphics(client, client.renderBuffers().bufferSource()) {
                    @Override
                    public void fill(int minX, int minY, int maxX, int maxY, int color) {
                        fills.add(color);
                    }
                }, client.getTimer());
                assertFalse(fills.isEmpty(), "the screen flashes: the blast goes off in front of the camera");
            });
        } finally {
            // The logout handler runs even if the assertion throws, so this blast does not carry
            // into later tests.
            NuclearExplosionEffects.onLoggingOut(null);
        }
    }
}
