package org.solbenex.create_nuclearindustry.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.HostLauncher;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.ModScanner;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client start (the host with --client, in a JVM of its own: the tests' JVM runs a dedicated server) registers
 * the screens, renderers, HUD layers and colours, the ponder scenes and tags, and the JEI plugin's categories.
 */
class ClientStartTest {

    @Test
    void clientStartRegistersTheClientSide(@TempDir Path dir) throws Exception {
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Probe.class.getName(), dir.resolve("game").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("client.log").toFile()).start();
        assertTrue(run.waitFor(120, TimeUnit.SECONDS), "the client start finishes");
        String log = Files.readString(dir.resolve("client.log"));
        assertEquals(0, run.exitValue(), log);
        assertTrue(log.contains("client start checked"), log);
    }

    @Test
    void mixinConfigNamesBothClientMixins() throws IOException {
        JsonObject config = JsonParser.parseString(resource("create_nuclearindustry.mixins.json")).getAsJsonObject();
        String pack = config.get("package").getAsString();
        List<String> client = new ArrayList<>();
        config.getAsJsonArray("client").forEach(e -> client.add(e.getAsString()));
        assertEquals(List.of("client.ItemPickerMenuMixin", "client.PonderUIMixin"), client.stream().sorted().toList());
        for (String mixin : client) {
            String file = (pack + "." + mixin).replace('.', '/') + ".class";
            assertTrue(resource(file).contains("Lorg/spongepowered/asm/mixin/Mixin;"), file + " is a mixin");
        }
        assertTrue(resource("META-INF/neoforge.mods.toml").contains("config = \"create_nuclearindustry.mixins.json\""),
                "the mod file names the config");
    }

    private static String resource(String path) throws IOException {
        try (InputStream in = ClientStartTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Runs in the forked JVM: starts the host as a client and checks what the mod registered. */
    @EventBusSubscriber(modid = "create_nuclearindustry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Probe {
        static final Map<BlockEntityType<?>, Object> RENDERERS = new HashMap<>();
        static final List<ResourceLocation> LAYERS = new ArrayList<>();
        static final Map<Object, Object> ITEM_COLORS = new HashMap<>();

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            RENDERERS.putAll(event.getBlockEntityRenderers());
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void layers(RegisterGuiLayersEvent event) {
            LAYERS.addAll(event.getOrder());
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void colors(RegisterColorHandlersEvent.Item event) {
            ITEM_COLORS.putAll(event.getColors());
        }

        private static void check(boolean ok, String what) {
            if (!ok) throw new AssertionError(what);
        }

        private static ResourceLocation id(String path) {
            return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
        }

        public static void main(String[] args) throws Exception {
            HostLauncher.start("--client", "--gameDir", args[0]);

            check(MenuScreens.getConstructor(AllNuclearGUIs.CONTROL_MODULE_MENU.get()) != null, "control module screen");
            check(MenuScreens.getConstructor(AllNuclearGUIs.TOKAMAK_MENU.get()) != null, "tokamak screen");
            check(MenuScreens.getConstructor(AllNuclearGUIs.NUCLEAR_BOMB_MENU.get()) != null, "bomb screen");
            for (BlockEntityType<?> type : List.of(AllNuclearEntities.CONTROL_MONITOR.get(), AllNuclearEntities.RTG.get(),
                    AllNuclearEntities.ELECTROLYZER.get(), AllNuclearEntities.CENTRIFUGE.get(), AllNuclearEntities.TURBINE_OUTPUT.get())) {
                check(RENDERERS.containsKey(type), "renderer of " + type);
            }
            check(LAYERS.contains(id("panel")) && LAYERS.contains(id("dose_hud")), "HUD layers " + LAYERS);
            check(ITEM_COLORS.containsKey(AllNuclearFluids.CONTAMINATED_WATER_BUCKET.get()), "bucket tint");

            // Ponder, as it does on the client: the plugins added at setup register their scenes and tags.
            check(!PonderIndex.getPlugins().isEmpty(), "ponder plugin added");
            PonderIndex.registerAll();
            check(PonderIndex.getScenes().keySet().stream().anyMatch(k -> k.getNamespace().equals("create_nuclearindustry")), "ponder scenes");
            check(PonderIndex.getTags().containsKey(id("control_room")) && PonderIndex.getTags().containsKey(id("nuclear_power_plant")),
                    "ponder tags " + PonderIndex.getTags().keySet());

            // JEI, as it does: finds the plugin by its annotation and asks for its categories.
            List<String> plugins = ModScanner.findAnnotated(JeiPlugin.class);
            check(plugins.size() == 1, "one JEI plugin " + plugins);
            IModPlugin plugin = (IModPlugin) Class.forName(plugins.getFirst()).getDeclaredConstructor().newInstance();
            IGuiHelper gui = (IGuiHelper) Proxy.newProxyInstance(Probe.class.getClassLoader(), new Class<?>[] {IGuiHelper.class},
                    (proxy, method, margs) -> null);
            List<ResourceLocation> categories = new ArrayList<>();
            plugin.registerCategories(new IRecipeCategoryRegistration() {
                @Override
                public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
                    for (IRecipeCategory<?> category : recipeCategories) categories.add(category.getRecipeType().getUid());
                }

                @Override
                public IJeiHelpers getJeiHelpers() {
                    return () -> gui;
                }
            });
            for (String path : List.of("centrifuging", "electrolysis", "vitrification")) {
                check(categories.contains(id(path)), "JEI category " + path + " in " + categories);
            }
            check(categories.size() == categories.stream().distinct().count(), "no category twice " + categories);
            System.out.println("client start checked: " + categories.size() + " JEI categories");
            System.exit(0);
        }
    }
}
