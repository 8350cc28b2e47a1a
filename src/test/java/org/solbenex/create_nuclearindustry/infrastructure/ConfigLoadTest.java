/*
 * Writes config text into the host through NuclearTestHost.loadConfig, or edits a spec value and
 * posts a reload event, and then reads the static fields that the bake fills: Config,
 * PerformanceConfig and NuclearTab.bannersEnabled. These fields are static and shared by every
 * test in the same host. So each test puts the defaults back in a finally block, either by loading
 * an empty file or by restoring the value and reloading. The later assertions on default values
 * depend on that reset.
 */
package org.solbenex.create_nuclearindustry.infrastructure;

import java.io.IOException;
import java.nio.file.Path;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.PerformanceConfig;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTab;

import static org.junit.jupiter.api.Assertions.*;

/** The configs, loaded from their files by the host, bake into the static fields the game reads. */
class ConfigLoadTest {

    /**
     * NuclearTestHost.level() is called only for its side effect, before the ModList lookup.
     * orElseThrow fails the test if no container with this id is loaded.
     */
    private static ModContainer mod() {
        NuclearTestHost.level();
        return ModList.get().getModContainerById("create_nuclearindustry").orElseThrow();
    }

    @Test
    void commonConfigFileBakesIntoTheStaticFields(@TempDir Path dir) throws IOException {
        try {
            // The text holds two TOML tables: a root value under [turbines] and a sub-config value
            // under [performance]. Any key it leaves out should take its spec default.
            NuclearTestHost.loadConfig(ModConfig.Type.SERVER, dir, "[turbines]\nsteamCapacityPerPort = 1000.0\n[performance]\nforcedSyncTicks = 40\n");
            assertEquals(1000.0, Config.steamCapacityPerPort, "a root value");
            assertEquals(40, PerformanceConfig.forcedSyncTicks, "a sub-config's value, baked with the root");
            assertEquals(65536.0, Config.plasmaCapacityPerPort, "a value absent from the file keeps its default");

            // The client config's load event must not bake the common config again.
            Config.steamCapacityPerPort = -1;
            // If this client load baked the server config again, the field would jump back from -1
            // to the 1000.0 loaded above, and the next assertion would fail.
            NuclearTestHost.loadConfig(ModConfig.Type.CLIENT, dir, "");
            assertEquals(-1, Config.steamCapacityPerPort);
        } finally {
            // Loading an empty server file in finally returns every field to its default even if
            // an assertion above threw, so later tests start from the defaults.
            NuclearTestHost.loadConfig(ModConfig.Type.SERVER, dir, "");
        }
        // These are the defaults the empty file restores: 32768.0 steam per port and 100
        // forced-sync ticks.
        assertEquals(32768.0, Config.steamCapacityPerPort, "an empty file gives the defaults back");
        assertEquals(100, PerformanceConfig.forcedSyncTicks);
    }

    @Test
    void clientConfigSwitchesTheTabBanners(@TempDir Path dir) throws IOException {
        try {
            // Only the creativeTab.sections key is given; switching it off should clear
            // bannersEnabled.
            NuclearTestHost.loadConfig(ModConfig.Type.CLIENT, dir, "[creativeTab]\nsections = false\n");
            assertFalse(NuclearTab.bannersEnabled);
        } finally {
            NuclearTestHost.loadConfig(ModConfig.Type.CLIENT, dir, "");
        }
        assertTrue(NuclearTab.bannersEnabled);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aReloadedConfigBakesAgain() {
        ModContainer mod = mod();
        // Takes the first SERVER config the mod registers; orElseThrow fails the test if there is
        // none.
        ModConfig config = mod.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER).findFirst().orElseThrow();
        // Finds the spec entry whose path segments, joined with dots, spell
        // "turbines.steamCapacityPerPort". The cast to Double is unchecked and holds only if that
        // entry is a double value.
        var value = (ModConfigSpec.ConfigValue<Double>) ((ModConfigSpec) config.getSpec()).getValues().stream()
                .filter(v -> String.join(".", v.getPath()).equals("turbines.steamCapacityPerPort")).findFirst().orElseThrow();
        double before = value.get();
        try {
            value.set(2048.0);
            assertEquals(before, Config.steamCapacityPerPort, "the field keeps its copy until the config is reloaded");
            // Posting Reloading straight onto the mod's own event bus starts the bake with no file
            // on disk involved.
            mod.getEventBus().post(new ModConfigEvent.Reloading(config));
            assertEquals(2048.0, Config.steamCapacityPerPort);
        } finally {
            // The value is put back and the event posted again, so the static field returns to its
            // earlier value as well as the spec.
            value.set(before);
            mod.getEventBus().post(new ModConfigEvent.Reloading(config));
        }
    }

    @Test
    void aReloadedClientConfigBakesAgain() {
        // The function ignores the current value and returns false. The assertion runs while that
        // edit is in place, and the check after the call expects withConfig to have restored the
        // value.
        NuclearTestHost.<Boolean, RuntimeException>withConfig("creativeTab.sections", sections -> false,
                () -> assertFalse(NuclearTab.bannersEnabled, "an edited client config file is baked again"));
        assertTrue(NuclearTab.bannersEnabled);
    }
}
