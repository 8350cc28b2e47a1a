package org.solbenex.create_nuclearindustry.missile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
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

    private static void load(Path dir, String toml) throws IOException {
        NuclearTestHost.level();
        ModContainer mod = ModList.get().getModContainerById("create_nuclearindustry").orElseThrow();
        ModConfig config = mod.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER).findFirst().orElseThrow();
        Files.writeString(dir.resolve(config.getFileName()), toml);
        ConfigTracker.load(config, mod, dir);
    }

    @Test
    void missileDefenceAndOrbitValuesBakeFromTheFile(@TempDir Path dir) throws IOException {
        try {
            load(dir, "[missile.flight]\nshowDistance = 64\n[missile.defense]\nenabled = false\n[missile.orbit]\nasatCeiling = 900.0\n");
            assertEquals(64, MissileConfig.showDistance);
            assertFalse(DefenseConfig.enabled, "the defence values bake with the missile ones");
            assertEquals(900.0, OrbitConfig.asatCeiling, "and the orbit values");
        } finally {
            load(dir, "");
        }
        assertEquals(256, MissileConfig.showDistance);
        assertTrue(DefenseConfig.enabled);
        assertEquals(4000.0, OrbitConfig.asatCeiling);
    }
}
