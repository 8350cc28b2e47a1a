/*
 * Loads server config text through the test host and checks that the missile, defence and orbit
 * sections each bake into their static fields. It then reloads an empty file and checks that the
 * defaults return.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.io.IOException;
import java.nio.file.Path;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The missile, defence and orbit settings of the mod's config file bake into the fields the game reads. */
class MissileConfigLoadTest {

    @Test
    void missileDefenceAndOrbitValuesBakeFromTheFile(@TempDir Path dir) throws IOException {
        try {
            // One key per section is enough to show that section is read.
            NuclearTestHost.loadConfig(ModConfig.Type.SERVER, dir, "[missile.flight]\nshowDistance = 64\n[missile.defense]\nenabled = false\n[missile.orbit]\nasatCeiling = 900.0\n");
            assertEquals(64, MissileConfig.showDistance);
            assertFalse(DefenseConfig.enabled, "the defence values bake with the missile ones");
            assertEquals(900.0, OrbitConfig.asatCeiling, "and the orbit values");
        } finally {
            // Loading empty text in finally resets the baked fields even if an assertion fails, so
            // later tests see the defaults.
            NuclearTestHost.loadConfig(ModConfig.Type.SERVER, dir, "");
        }
        // After the empty load, the defaults of 256, true and 4000.0 are back.
        assertEquals(256, MissileConfig.showDistance);
        assertTrue(DefenseConfig.enabled);
        assertEquals(4000.0, OrbitConfig.asatCeiling);
    }
}
