package org.solbenex.create_nuclearindustry.explosive.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.explosive.DetonationPayload;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** How long a player's client goes on showing a detonation. */
class NuclearExplosionEffectsTest {

    @Test
    void aBlastSeenInOneLevelIsNotShownInTheNext() {
        ServerLevel level = NuclearTestHost.level();
        Minecraft client = Minecraft.getInstance();
        ClientLevel before = client.level;
        client.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        try {
            NuclearExplosionEffects.add(DetonationPayload.dirty(Vec3.atCenterOf(NuclearTestHost.area(7931)), 10f, 1L));
            // The player goes through a portal at once: the client gets a new level.
            client.level = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
            NuclearExplosionEffects.farMesh(0f, new Camera(), 0.0);
            assertEquals(0, NuclearExplosionEffects.active(), "the old level's blast is gone from the new one");
        } finally {
            client.level = before;
        }
    }
}
