/*
 * Checks the client-side registrations in three ways. A forked JVM runs Probe.main, which starts
 * the host as a client. Probe's lowest-priority mod-bus handlers copy what the renderer, GUI layer
 * and item colour events hold into static collections. main then checks those along with the menu
 * screens, particle, fluid layer, tooltip, Ponder index and JEI plugin, and prints a marker line
 * only if every check passes. In the tests' own JVM, the mixin config is read from the classpath,
 * and the JEI plugin is driven through proxy registrations that count recipes and catalysts per
 * category, using the shared categories helper.
 */
package org.solbenex.create_nuclearindustry.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;
import org.solbenex.create_nuclearindustry.integration.jei.NuclearJeiPlugin;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.radiation.contamination.client.RadioactiveDustParticle;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

import java.util.HashSet;
import java.util.Set;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client start (the host with --client, in a JVM of its own: the tests' JVM runs a dedicated server) registers
 * the screens, renderers, HUD layers, particles and colours, the ponder scenes and tags, and the JEI plugin's categories.
 */
class ClientStartTest {

    @Test
    void clientStartRegistersTheClientSide(@TempDir Path dir) throws Exception {
        // The fork runs Probe.main with the game directory as its only argument and returns the
        // log it wrote. Any failed check in the probe throws before the marker line is printed, so
        // the marker's absence is the failure, and the whole log is the assertion message.
        String log = NuclearTestHost.fork(dir.resolve("client.log"), Probe.class.getName(), dir.resolve("game").toString());
        assertTrue(log.contains("client start checked"), log);
    }

    @Test
    void mixinConfigNamesBothClientMixins() throws IOException {
        // The config is read as text from the classpath and parsed with Gson. Its "package" value
        // is the prefix that each entry of the "client" array is relative to.
        JsonObject config = JsonParser.parseString(resource("create_nuclearindustry.mixins.json")).getAsJsonObject();
        String pack = config.get("package").getAsString();
        List<String> client = new ArrayList<>();
        config.getAsJsonArray("client").forEach(e -> client.add(e.getAsString()));
        // The names are sorted so their order in the config does not matter, and the list must be
        // exactly these two.
        assertEquals(List.of("client.ItemPickerMenuMixin", "client.PonderUIMixin"), client.stream().sorted().toList());
        for (String mixin : client) {
            // The package and the mixin name, joined and with dots turned to slashes, give the
            // class file's path. For example, "a.b" and "client.PonderUIMixin" become
            // "a/b/client/PonderUIMixin.class".
            String file = (pack + "." + mixin).replace('.', '/') + ".class";
            // A class file names its annotations by type descriptor, so the @Mixin annotation's
            // descriptor appears as plain bytes inside any class that carries it.
            assertTrue(resource(file).contains("Lorg/spongepowered/asm/mixin/Mixin;"), file + " is a mixin");
        }
        // Without this entry in the mod file, the mixin config would never be named to the loader,
        // even though it is on the classpath.
        assertTrue(resource("META-INF/neoforge.mods.toml").contains("config = \"create_nuclearindustry.mixins.json\""),
                "the mod file names the config");
    }

    @Test
    void jeiFillsEveryCategoryWithItsRecipesAndItsMachine() {
        ServerLevel server = NuclearTestHost.level();
        Minecraft minecraft = Minecraft.getInstance();
        // The client's current level is kept so the finally block can put it back, whatever
        // happens in between.
        ClientLevel before = minecraft.level;
        // JEI registers recipes once the client has joined a world, so the plugin reads them from the client's level.
        minecraft.level = new ClientLevel(server.dimension(), server.registryAccess(), server.getRecipeManager(), null);
        try {
            IModPlugin plugin = new NuclearJeiPlugin();
            List<ResourceLocation> categories = categories(plugin);
            Map<ResourceLocation, Integer> recipes = new HashMap<>();
            // The proxy handles only addRecipes and sums the list sizes per recipe type id, so a
            // type fed in several calls counts all of its recipes. Every other method returns
            // null.
            plugin.registerRecipes((IRecipeRegistration) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IRecipeRegistration.class}, (proxy, method, margs) -> {
                        if (method.getName().equals("addRecipes")) {
                            recipes.merge(((RecipeType<?>) margs[0]).getUid(), ((List<?>) margs[1]).size(), Integer::sum);
                        }
                        return null;
                    }));
            Set<ResourceLocation> machines = new HashSet<>();
            // Each catalyst registration adds the ids of the recipe types that the given stack is
            // named for.
            plugin.registerRecipeCatalysts((stack, types) -> {
                for (RecipeType<?> type : types) machines.add(type.getUid());
            });
            // Without this check, an empty category list would pass the loop below without testing
            // anything.
            assertFalse(categories.isEmpty());
            for (ResourceLocation category : categories) {
                // Each category needs at least one recipe. A category absent from the map reads as
                // 0 and fails.
                assertTrue(recipes.getOrDefault(category, 0) > 0, category + " shows recipes " + recipes);
                assertTrue(machines.contains(category), category + " names the machine that runs it");
            }
        } finally {
            minecraft.level = before;
        }
    }

    /**
     * Reads the whole classpath resource into one string and fails with the path if it is missing.
     * ISO_8859_1 maps every byte to exactly one char, so binary class files can be searched for
     * ASCII text without decoding errors.
     */
    private static String resource(String path) throws IOException {
        try (InputStream in = ClientStartTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }


    /** The categories a JEI plugin registers, asked for as JEI asks. */
    static List<ResourceLocation> categories(IModPlugin plugin) {
        // Every call on this gui helper proxy returns null. The helper is only handed to category
        // constructors, and only each category's recipe type is read afterwards.
        IGuiHelper gui = (IGuiHelper) Proxy.newProxyInstance(ClientStartTest.class.getClassLoader(), new Class<?>[] {IGuiHelper.class},
                (proxy, method, margs) -> null);
        List<ResourceLocation> categories = new ArrayList<>();
        // The registration records what the plugin adds and gives back the proxy gui helper when
        // asked for JEI helpers.
        plugin.registerCategories(new IRecipeCategoryRegistration() {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
                // Ids are kept in the order given and duplicates are kept too, so a caller can
                // detect a category registered twice.
                for (IRecipeCategory<?> category : recipeCategories) categories.add(category.getRecipeType().getUid());
            }

            @Override
            public IJeiHelpers getJeiHelpers() {
                // The lambda stands in for IJeiHelpers and supplies only the gui helper.
                return () -> gui;
            }
        });
        return categories;
    }

    /** Runs in the forked JVM: starts the host as a client and checks what the mod registered. */
    @EventBusSubscriber(modid = "create_nuclearindustry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Probe {
        /**
         * The static collections are filled during HostLauncher.start, while the registration
         * events fire, and main reads them only after start returns. LOWEST priority lets these
         * handlers run after the mod's own handlers, so they see everything those handlers
         * registered.
         */
        static final Map<BlockEntityType<?>, Object> RENDERERS = new HashMap<>();
        static final List<ResourceLocation> LAYERS = new ArrayList<>();
        static final Map<Object, Object> ITEM_COLORS = new HashMap<>();

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Copies the block entity type to renderer map that the event holds at this point.
            RENDERERS.putAll(event.getBlockEntityRenderers());
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void layers(RegisterGuiLayersEvent event) {
            // getOrder gives the ids of all registered GUI layers, in drawing order.
            LAYERS.addAll(event.getOrder());
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void colors(RegisterColorHandlersEvent.Item event) {
            // Copies the item colour map, keyed by item, so the bucket's tint can be looked up
            // later.
            ITEM_COLORS.putAll(event.getColors());
        }

        private static void check(boolean ok, String what) {
            // A plain AssertionError is thrown because this runs in the forked JVM outside JUnit.
            // Uncaught, it ends main before the marker line is printed.
            if (!ok) throw new AssertionError(what);
        }

        private static ResourceLocation id(String path) {
            return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
        }

        public static void main(String[] args) throws Exception {
            // Starts the host as a client in the given game directory. The registration events
            // above fire during this call.
            HostLauncher.start("--client", "--gameDir", args[0]);

            for (MenuType<?> menu : List.of(AllNuclearGUIs.CONTROL_MODULE_MENU.get(), AllNuclearGUIs.TOKAMAK_MENU.get(),
                    AllNuclearGUIs.NUCLEAR_BOMB_MENU.get(), AllNuclearGUIs.REACTOR_CONTROL.get(),
                    ExplosiveRegistry.THERMONUCLEAR_BOMB_MENU.get(), ControlRoom2Registry.MONITOR_MENU.get(),
                    ControlRoom2Registry.CHART_RECORDER_MENU.get(), ControlRoom2Registry.ANNUNCIATOR_MENU.get(),
                    AcceleratorRegistry.MENU.get(), SiloRegistry.MENU.get(), RadarRegistry.MENU.get(),
                    DefenseRegistry.BATTERY_MENU.get(), HoloRegistry.MENU.get(), OrbitRegistry.MENU.get(),
                    MissileRegistry.LAUNCH_PAD_MENU.get())) {
                // Each menu type must have a screen constructor registered with MenuScreens, or
                // opening it on the client would have nothing to show.
                check(MenuScreens.getConstructor(menu) != null, "screen of " + menu);
            }
            for (BlockEntityType<?> type : List.of(AllNuclearEntities.CONTROL_MONITOR.get(), AllNuclearEntities.RTG.get(),
                    AllNuclearEntities.ELECTROLYZER.get(), AllNuclearEntities.CENTRIFUGE.get(), AllNuclearEntities.TURBINE_OUTPUT.get(),
                    CivilDefenseRegistry.BLAST_DOOR_CONTROLLER_BE.get(), AllNuclearEntities.FUSION_CONTROLLER.get(),
                    PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR_ENTITY.get(), PlasmaHeatingRegistry.RF_ANTENNA_ENTITY.get(),
                    CryoRegistry.CRYOPLANT_COMPRESSOR_ENTITY.get(), CryoRegistry.FUSION_VACUUM_PUMP_ENTITY.get(),
                    CryoRegistry.HELIUM_WELL_ENTITY.get(), IsotopeRegistry.GAMMA_IRRADIATOR_ENTITY.get(),
                    PwrRegistry.CONTAINMENT_DOOR_ENTITY.get(), AllNuclearEntities.REACTOR_CONTROL_PANEL.get(),
                    ControlRoom2Registry.MODULE_SURFACE_ENTITY.get(), ControlRoom2Registry.CHART_RECORDER_ENTITY.get(),
                    ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), ControlRoom2Registry.ADVANCED_LINK_ENTITY.get(),
                    ControlRoom2Registry.SERVO_GEARBOX_ENTITY.get(), AcceleratorRegistry.CONTROLLER_ENTITY.get(),
                    AcceleratorRegistry.KLYSTRON_ENTITY.get(), AcceleratorRegistry.TARGET_STATION_ENTITY.get(),
                    AntimatterRegistry.PENNING_TRAP_ENTITY.get(), AntimatterRegistry.CONDUIT_ENTITY.get(),
                    AntimatterRegistry.GENERATOR_ENTITY.get(), AntimatterRegistry.INJECTOR_ENTITY.get(),
                    SiloRegistry.CONTROLLER_ENTITY.get(), RadarRegistry.ENTITY.get(), RadarRegistry.SCOPE_ENTITY.get(),
                    DefenseRegistry.BATTERY_ENTITY.get(), HoloRegistry.ENTITY.get(), OrbitRegistry.STATION_ENTITY.get(),
                    MissileRegistry.LAUNCH_PAD_ENTITY.get())) {
                // Every listed block entity type must appear in the renderer map copied from the
                // event.
                check(RENDERERS.containsKey(type), "renderer of " + type);
            }
            // All three of the mod's HUD layers must be among the registered layer ids. The whole
            // list is shown if one is missing.
            check(LAYERS.contains(id("panel")) && LAYERS.contains(id("dose_hud")) && LAYERS.contains(id("nuclear_flash")),
                    "HUD layers " + LAYERS);
            // Spawning the particle at the origin with zero speed goes through whichever provider
            // is registered for the type, so the result's class shows that the mod's provider is
            // the one used.
            check(Minecraft.getInstance().particleEngine.createParticle(AllNuclearParticles.RADIOACTIVE_DUST.get(), 0, 0, 0, 0, 0, 0)
                    instanceof RadioactiveDustParticle, "radioactive dust provider");
            // The contaminated water bucket must have an item colour handler.
            check(ITEM_COLORS.containsKey(AllNuclearFluids.CONTAMINATED_WATER_BUCKET.get()), "bucket tint");
            // A placed fluid drawn with the water textures shows through as water does, not as an opaque sheet.
            check(ItemBlockRenderTypes.getRenderLayer(AllNuclearFluids.CONTAMINATED_WATER_FLUID.flowing().get().defaultFluidState())
                    == RenderType.translucent(), "contaminated water drawn see-through");
            // The tooltip is built with no player and the normal flag. Two lines means the item's
            // name plus exactly one added line.
            List<Component> tooltip = new ItemStack(AllNuclearItems.URANIUM_ORE.get()).getTooltipLines(Item.TooltipContext.EMPTY,
                    null, TooltipFlag.NORMAL);
            check(tooltip.size() == 2, "the tab's section line in an item's tooltip " + tooltip);

            // Ponder, as it does on the client: the plugins added at setup register their scenes and tags.
            check(!PonderIndex.getPlugins().isEmpty(), "ponder plugin added");
            // Ponder scenes and tags exist only after the plugins have been registered, so this
            // call comes before the two lookups below.
            PonderIndex.registerAll();
            // At least one scene must be registered under the mod's namespace.
            check(PonderIndex.getScenes().keySet().stream().anyMatch(k -> k.getNamespace().equals("create_nuclearindustry")), "ponder scenes");
            check(PonderIndex.getTags().containsKey(id("control_room")) && PonderIndex.getTags().containsKey(id("nuclear_power_plant")),
                    "ponder tags " + PonderIndex.getTags().keySet());

            // JEI, as it does: finds the plugin by its annotation and asks for its categories.
            List<String> plugins = ModScanner.findAnnotated(JeiPlugin.class);
            // Exactly one class on the scan must carry the @JeiPlugin annotation.
            check(plugins.size() == 1, "one JEI plugin " + plugins);
            // The plugin is built reflectively through its no-argument constructor.
            IModPlugin plugin = (IModPlugin) Class.forName(plugins.getFirst()).getDeclaredConstructor().newInstance();
            List<ResourceLocation> categories = categories(plugin);
            for (String path : List.of("centrifuging", "electrolysis", "vitrification", "fan_acid_leaching", "fan_irradiation")) {
                check(categories.contains(id(path)), "JEI category " + path + " in " + categories);
            }
            // The count of distinct ids equals the list's size only if no category id appears
            // twice.
            check(categories.size() == categories.stream().distinct().count(), "no category twice " + categories);
            Set<Item> info = new HashSet<>();
            // This proxy records the item of each stack given an info page and ignores every other
            // registration call.
            plugin.registerRecipes((IRecipeRegistration) Proxy.newProxyInstance(Probe.class.getClassLoader(),
                    new Class<?>[] {IRecipeRegistration.class}, (proxy, method, margs) -> {
                        if (method.getName().equals("addItemStackInfo")) info.add(((ItemStack) margs[0]).getItem());
                        return null;
                    }));
            for (Item item : List.of(AcceleratorRegistry.CONTROLLER_ITEM.get(), AcceleratorRegistry.BEAM_INTERLOCK_ITEM.get(),
                    AntimatterRegistry.PENNING_TRAP_ITEM.get(), AntimatterRegistry.ANTIMATTER_VIAL.get())) {
                check(info.contains(item), "JEI info page on " + item);
            }
            for (Item item : List.of(AllNuclearItems.TURBINE_CASING.get(), AllNuclearItems.POTASSIUM_IODIDE.get())) {
                check(info.contains(item), "JEI info page on " + item);
            }
            // The thermal engine item must not get an info page in this run.
            check(!info.contains(PropulsionRegistry.THERMAL_ENGINE_ITEM.get()), "engine pages need Sable");
            // This is the marker line the outer test searches for, followed by the number of JEI
            // categories found.
            System.out.println("client start checked: " + categories.size() + " JEI categories");
            // Ends the forked JVM with status 0 as soon as the checks pass, whatever threads the
            // client started.
            System.exit(0);
        }
    }
}
