/*
 * Loads a server config that sets a fission warning temperature and a PWR relief close pressure
 * above its opening pressure, then checks what got baked. It reloads an empty config at the end so
 * the defaults come back for later tests.
 */
package org.solbenex.create_nuclearindustry.reactor;

import java.io.IOException;
import java.nio.file.Path;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The fission and PWR sections of the server config bake into their fields; the relief valve always closes below where it opens. */
class ReactorConfigTest {

    @Test
    void fissionAndPwrSectionsBakeAndTheReliefValveClosesBelowItsOpening(@TempDir Path dir) throws IOException {
        // The reload in finally runs even when an assertion fails, so no later test inherits the
        // 30.0 opening pressure or the 1200.0 warning temperature.
        try {
            NuclearTestHost.loadConfig(ModConfig.Type.SERVER, dir, "[fission.safety]\nwarningTemperature = 1200.0\n[pwr]\nreliefOpenPressure = 30.0\nreliefClosePressure = 160.0\n");
            assertEquals(1200.0, FissionConfig.warningTemperature());
            assertEquals(30.0, PwrConfig.reliefOpenPressure);
            // The config asks for 160.0, which is above the 30.0 opening, so the baked close
            // pressure lands at 29.0, one under it.
            assertEquals(29.0, PwrConfig.reliefClosePressure, "a close pressure over the opening one is pulled under it");
        } finally {
            NuclearTestHost.loadConfig(ModConfig.Type.SERVER, dir, "");
        }
        // After the empty reload, both values fall back to their defaults: 1600.0 and 160.0.
        assertEquals(1600.0, FissionConfig.warningTemperature(), "the defaults come back");
        assertEquals(160.0, PwrConfig.reliefClosePressure);
    }
}
