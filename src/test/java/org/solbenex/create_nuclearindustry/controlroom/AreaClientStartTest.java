package org.solbenex.create_nuclearindustry.controlroom;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.HostLauncher;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.ModScanner;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The client start (the host with --client, in a JVM of its own) registers the screens and block-entity
 * renderers of the control room, the accelerator and the antimatter machines; JEI shows their info pages (the
 * engines' only with Sable).
 */
class AreaClientStartTest {

    @Test
    void clientStartRegistersTheScreensRenderersAndJeiPagesOfTheControlRoomAcceleratorAndAntimatter(@TempDir Path dir) throws Exception {
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Probe.class.getName(), dir.resolve("game").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("client.log").toFile()).start();
        assertTrue(run.waitFor(120, TimeUnit.SECONDS), "the client start finishes");
        String log = Files.readString(dir.resolve("client.log"));
        assertEquals(0, run.exitValue(), log);
        assertTrue(log.contains("area client start checked"), log);
    }

    /** Runs in the forked JVM: starts the host as a client and checks what the mod registered. */
    @EventBusSubscriber(modid = "create_nuclearindustry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Probe {
        static final Map<BlockEntityType<?>, Object> RENDERERS = new HashMap<>();

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            RENDERERS.putAll(event.getBlockEntityRenderers());
        }

        public static void main(String[] args) throws Exception {
            HostLauncher.start("--client", "--gameDir", args[0]);
            for (MenuType<?> menu : List.of(ControlRoom2Registry.MONITOR_MENU.get(), ControlRoom2Registry.CHART_RECORDER_MENU.get(),
                    ControlRoom2Registry.ANNUNCIATOR_MENU.get(), AcceleratorRegistry.MENU.get()))
                if (MenuScreens.getConstructor(menu) == null) throw new AssertionError("no screen for " + menu);
            for (BlockEntityType<?> type : List.of(AllNuclearEntities.REACTOR_CONTROL_PANEL.get(),
                    ControlRoom2Registry.MODULE_SURFACE_ENTITY.get(), ControlRoom2Registry.CHART_RECORDER_ENTITY.get(),
                    ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), ControlRoom2Registry.ADVANCED_LINK_ENTITY.get(),
                    ControlRoom2Registry.SERVO_GEARBOX_ENTITY.get(), AcceleratorRegistry.CONTROLLER_ENTITY.get(),
                    AcceleratorRegistry.KLYSTRON_ENTITY.get(), AcceleratorRegistry.TARGET_STATION_ENTITY.get(),
                    AntimatterRegistry.PENNING_TRAP_ENTITY.get(), AntimatterRegistry.CONDUIT_ENTITY.get(),
                    AntimatterRegistry.GENERATOR_ENTITY.get(), AntimatterRegistry.INJECTOR_ENTITY.get()))
                if (!RENDERERS.containsKey(type)) throw new AssertionError("no renderer for " + type);

            // JEI, as it does: finds the plugin by its annotation and asks for its recipes and info pages.
            List<String> plugins = ModScanner.findAnnotated(JeiPlugin.class);
            IModPlugin plugin = (IModPlugin) Class.forName(plugins.getFirst()).getDeclaredConstructor().newInstance();
            Set<Item> info = new HashSet<>();
            plugin.registerRecipes((IRecipeRegistration) Proxy.newProxyInstance(Probe.class.getClassLoader(),
                    new Class<?>[] {IRecipeRegistration.class}, (proxy, method, margs) -> {
                        if (method.getName().equals("addItemStackInfo")) info.add(((ItemStack) margs[0]).getItem());
                        return null;
                    }));
            for (Item item : List.of(AcceleratorRegistry.CONTROLLER_ITEM.get(), AcceleratorRegistry.BEAM_INTERLOCK_ITEM.get(),
                    AntimatterRegistry.PENNING_TRAP_ITEM.get(), AntimatterRegistry.ANTIMATTER_VIAL.get()))
                if (!info.contains(item)) throw new AssertionError("no JEI info page on " + item);
            if (info.contains(PropulsionRegistry.THERMAL_ENGINE_ITEM.get())) throw new AssertionError("engine pages need Sable");
            System.out.println("area client start checked");
            System.exit(0);
        }
    }
}
