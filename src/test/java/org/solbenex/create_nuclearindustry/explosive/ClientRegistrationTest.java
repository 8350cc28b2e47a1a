package org.solbenex.create_nuclearindustry.explosive;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.HostLauncher;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The client start (a JVM of its own) registers the thermonuclear bomb's screen, the flash overlay and the blast door's renderer. */
class ClientRegistrationTest {

    @Test
    void clientStartRegistersTheWeaponsAndBlastDoorClientParts(@TempDir Path dir) throws Exception {
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Probe.class.getName(), dir.resolve("game").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("client.log").toFile()).start();
        assertTrue(run.waitFor(120, TimeUnit.SECONDS), "the client start finishes");
        String log = Files.readString(dir.resolve("client.log"));
        assertEquals(0, run.exitValue(), log);
        assertTrue(log.contains("weapons client checked"), log);
    }

    /** Runs in the forked JVM: starts the host as a client and checks what the mod registered. */
    @EventBusSubscriber(modid = "create_nuclearindustry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Probe {
        static final Map<BlockEntityType<?>, Object> RENDERERS = new HashMap<>();
        static final List<ResourceLocation> LAYERS = new ArrayList<>();

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            RENDERERS.putAll(event.getBlockEntityRenderers());
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void layers(RegisterGuiLayersEvent event) {
            LAYERS.addAll(event.getOrder());
        }

        public static void main(String[] args) {
            HostLauncher.start("--client", "--gameDir", args[0]);
            if (MenuScreens.getConstructor(ExplosiveRegistry.THERMONUCLEAR_BOMB_MENU.get()) == null)
                throw new AssertionError("thermonuclear bomb screen");
            if (!LAYERS.contains(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "nuclear_flash")))
                throw new AssertionError("flash overlay " + LAYERS);
            if (!RENDERERS.containsKey(CivilDefenseRegistry.BLAST_DOOR_CONTROLLER_BE.get()))
                throw new AssertionError("blast door renderer");
            System.out.println("weapons client checked");
            System.exit(0);
        }
    }
}
