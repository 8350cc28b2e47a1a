package org.solbenex.create_nuclearindustry.missile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.HostLauncher;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The client start (the host with --client, in a JVM of its own) registers every missile screen and block renderer. */
class MissileClientStartTest {

    @Test
    void theClientStartRegistersTheMissileScreensAndRenderers(@TempDir Path dir) throws Exception {
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Probe.class.getName(), dir.resolve("game").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("client.log").toFile()).start();
        assertTrue(run.waitFor(120, TimeUnit.SECONDS), "the client start finishes");
        String log = Files.readString(dir.resolve("client.log"));
        assertEquals(0, run.exitValue(), log);
        assertTrue(log.contains("missile client checked"), log);
    }

    /** Runs in the forked JVM: starts the host as a client and checks what the missile client registered. */
    @EventBusSubscriber(modid = "create_nuclearindustry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Probe {
        static final Set<BlockEntityType<?>> RENDERED = new HashSet<>();

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            RENDERED.addAll(event.getBlockEntityRenderers().keySet());
        }

        public static void main(String[] args) {
            HostLauncher.start("--client", "--gameDir", args[0]);
            for (MenuType<?> menu : List.of(SiloRegistry.MENU.get(), RadarRegistry.MENU.get(), DefenseRegistry.BATTERY_MENU.get(),
                    HoloRegistry.MENU.get(), OrbitRegistry.MENU.get(), MissileRegistry.LAUNCH_PAD_MENU.get()))
                if (MenuScreens.getConstructor(menu) == null) throw new AssertionError("no screen for " + menu);
            for (BlockEntityType<?> type : List.of(SiloRegistry.CONTROLLER_ENTITY.get(), RadarRegistry.ENTITY.get(),
                    RadarRegistry.SCOPE_ENTITY.get(), DefenseRegistry.BATTERY_ENTITY.get(), HoloRegistry.ENTITY.get(),
                    OrbitRegistry.STATION_ENTITY.get(), MissileRegistry.LAUNCH_PAD_ENTITY.get()))
                if (!RENDERED.contains(type)) throw new AssertionError("no renderer for " + type);
            System.out.println("missile client checked");
            System.exit(0);
        }
    }
}
