// Stand-in for the host: the host's start (stand-in for NeoForge's loader plus a dedicated server), used by runs and tests.
package net.neoforged.fml;

import com.google.common.hash.HashCode;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.ModScanner;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapLoader;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.TagLoading;

/**
 * The host's start. It does what NeoForge's loader and a dedicated server do, and no more:
 * builds each mod's event bus, finds the {@code @Mod} and {@code @EventBusSubscriber} classes, constructs the mods,
 * loads the configs, posts the registry events, setup, capabilities, payloads and data map types, runs the mods' server
 * datagen in memory as their data pack, then starts a server with an overworld that loads that pack (recipes, loot
 * tables, advancements), posts the command and server lifecycle events, and ticks it posting the tick events.
 *
 * <p>Run: {@code java net.neoforged.fml.HostLauncher [--client] [--datagen DIR [--existing DIR]...] [--gameDir DIR]
 * [--mod CLASS]... [--ticks N] [--gametest]}. {@code --existing} names resource folders whose files datagen may refer to
 * (default src/main/resources); {@code --gameDir} holds config/ and world/serverconfig/ (default: run).
 * Console commands are read from standard input and run through the command dispatcher; "stop" (or end of input)
 * stops the server. Without {@code --mod}, the {@code @Mod} classes are found on the classpath. With {@code --gametest} the
 * server is a game-test server that runs the mods' game tests (those of the {@code @GameTestHolder} classes) instead of
 * the console, prints a line per test and a summary, and exits 0 when every required test passed, else 1.
 *
 * <p>Tests: {@link #start(String...)} loads everything once per JVM and returns the server; {@link #tick(int)}
 * runs game ticks; {@link #runCommand(String)} runs a console command; {@link #stop()} stops the server.
 */
public final class HostLauncher {
    /** NeoForge's registry order as far as the mod depends on it; other registries follow, creative tabs last. */
    private static final List<String> REGISTRY_ORDER = List.of(
            "minecraft:sound_event", "neoforge:attachment_types", "neoforge:fluid_type", "minecraft:fluid",
            "minecraft:mob_effect", "minecraft:block", "minecraft:data_component_type", "minecraft:entity_type",
            "minecraft:armor_material", "minecraft:item", "minecraft:particle_type", "minecraft:block_entity_type",
            "minecraft:menu", "minecraft:recipe_type", "minecraft:recipe_serializer", "neoforge:ingredient_serializer",
            "minecraft:trigger_type", "minecraft:structure_type");
    private static final String LAST_REGISTRY = "minecraft:creative_mode_tab";

    /** The mods' data pack as their server datagen makes it (recipes, loot tables, advancements by id), loaded by each server. */
    private static final List<Map.Entry<ResourceLocation, Object>> DATA_PACK = new ArrayList<>();
    private static MinecraftServer server;
    private static final int SPAWN_CHUNK_RADIUS = 2;
    private static boolean loaded;
    private static Path gameDir = Path.of("run");
    /** The server is a game-test server ({@code --gametest}). */
    private static boolean gameTest;

    private HostLauncher() {
    }

    public static void main(String[] args) throws Exception {
        int ticks = -1;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--ticks")) {
                ticks = Integer.parseInt(args[i + 1]);
            }
        }
        MinecraftServer started = start(args);
        if (started == null) {
            return; // datagen run
        }
        if (started instanceof GameTestServer tests) {
            boolean passed = tests.runTests(System.out);
            stop();
            System.exit(passed ? 0 : 1);
        }
        if (ticks >= 0) {
            tick(ticks);
            stop();
            return;
        }
        runConsole();
    }

    /**
     * Loads the mods and starts the server, once per JVM; a second call hands back the same server.
     * Returns null for a {@code --datagen} run, which writes the generated files and starts no server.
     * Arguments as for {@link #main}.
     */
    public static synchronized MinecraftServer start(String... args) {
        if (server != null) {
            return server;
        }
        if (loaded) {
            // The mods stay loaded in this JVM; only a new server starts.
            return startServer();
        }
        boolean client = false;
        Path datagenDir = null;
        List<String> modClasses = new ArrayList<>();
        List<Path> existingResources = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--client" -> client = true;
                case "--datagen" -> datagenDir = Path.of(args[++i]);
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--existing" -> existingResources.add(Path.of(args[++i]));
                case "--mod" -> modClasses.add(args[++i]);
                case "--ticks" -> i++;
                case "--gametest" -> gameTest = true;
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;

        loadMods(modClasses);
        ConfigTracker.loadConfigs(ModConfig.Type.STARTUP, configDir());
        ConfigTracker.loadConfigs(ModConfig.Type.COMMON, configDir());
        if (client) {
            ConfigTracker.loadConfigs(ModConfig.Type.CLIENT, configDir());
        }
        postRegistryEvents();
        postToModBuses(RegisterDataMapTypesEvent::new);
        postToModBuses(FMLCommonSetupEvent::new);
        net.neoforged.neoforge.capabilities.CapabilityHooks.registerVanillaProviders(new RegisterCapabilitiesEvent());
        postToModBuses(RegisterCapabilitiesEvent::new);
        postToModBuses(RegisterPayloadHandlersEvent::new);
        buildCreativeTabs();
        if (client) {
            postToModBuses(FMLClientSetupEvent::new);
            postClientEvents();
        }
        postToModBuses(FMLLoadCompleteEvent::new);
        loaded = true;

        if (datagenDir != null) {
            runDatagen(datagenDir, existingResources.isEmpty() ? List.of(Path.of("src", "main", "resources")) : existingResources);
            return null;
        }
        gatherDataPack();
        return startServer();
    }

    /** Runs n game ticks of the server. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
        }
    }

    public static ServerLevel overworld() {
        return server.overworld();
    }

    /** Runs a console command through the server's dispatcher; returns the command's result. */
    public static int runCommand(String command) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, server.createCommandSourceStack());
    }

    /** Stops the server as a dedicated server does on "stop". */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        server.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        server = null;
    }

    // --- loading ---

    private static void loadMods(List<String> modClasses) {
        Map<Class<?>, List<String>> annotated = ModScanner.findAnnotated(List.of(Mod.class, EventBusSubscriber.class));
        if (modClasses.isEmpty()) {
            modClasses = annotated.get(Mod.class);
        }
        for (String name : modClasses) {
            Class<?> modClass = load(name);
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null || !Arrays.asList(mod.dist()).contains(FMLEnvironment.dist)) {
                continue;
            }
            ModContainer container = ModList.get().getModContainerById(mod.value()).map(c -> (ModContainer) c).orElse(null);
            if (container == null) {
                container = new ModContainer(mod.value(), BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build());
                ModList.get().addMod(container);
            }
            construct(modClass, container.getEventBus(), container);
            System.out.println("Loaded mod " + mod.value() + " (" + name + ")");
        }
        for (String name : annotated.get(EventBusSubscriber.class)) {
            Class<?> subscriber = load(name);
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (annotation == null || !Arrays.asList(annotation.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            String modId = annotation.modid();
            if (!modId.isEmpty() && ModList.get().getModContainerById(modId).isEmpty()) {
                continue;
            }
            if (annotation.bus() == EventBusSubscriber.Bus.MOD) {
                // With no modid, a MOD-bus subscriber goes to the first mod loaded. NeoForge
                // instead gives it to the mod whose files hold the class.
                ModContainer container = modId.isEmpty() ? ModList.get().containers().iterator().next()
                        : ModList.get().getModContainerById(modId).orElseThrow();
                container.getEventBus().register(subscriber);
            } else {
                NeoForge.EVENT_BUS.register(subscriber);
            }
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, HostLauncher.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mod class not found: " + name, e);
        }
    }

    /** Calls the mod's constructor, handing it the parameters it asks for among bus, container and dist. */
    private static void construct(Class<?> modClass, IEventBus bus, ModContainer container) {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] values = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                if (types[i] == IEventBus.class) {
                    values[i] = bus;
                } else if (types[i] == ModContainer.class) {
                    values[i] = container;
                } else if (types[i] == Dist.class) {
                    values[i] = FMLEnvironment.dist;
                } else {
                    fits = false;
                }
            }
            if (fits) {
                try {
                    constructor.newInstance(values);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Constructing " + modClass.getName() + " failed", e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no public constructor taking IEventBus, ModContainer and/or Dist");
    }

    /** Posts a RegisterEvent for every registry in the root registry (deferred registers add theirs when made). */
    private static void postRegistryEvents() {
        List<Registry<?>> ordered = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(ordered::add);
        ordered.sort(Comparator.<Registry<?>>comparingInt(registry -> orderOf(registry.key()))
                .thenComparing(registry -> registry.key().location().toString()));
        for (Registry<?> registry : ordered) {
            RegisterEvent event = new RegisterEvent(registry.key(), registry);
            ModList.get().containers().forEach(container -> container.getEventBus().post(event));
        }
    }

    private static int orderOf(ResourceKey<? extends Registry<?>> key) {
        String name = key.location().toString();
        if (name.equals(LAST_REGISTRY)) {
            return Integer.MAX_VALUE;
        }
        int index = REGISTRY_ORDER.indexOf(name);
        return index >= 0 ? index : REGISTRY_ORDER.size();
    }

    private static void postToModBuses(Supplier<? extends Event> factory) {
        for (ModContainer container : ModList.get().containers()) {
            Event event = factory.get();
            container.getEventBus().post(event);
            if (event instanceof ParallelDispatchEvent parallel) {
                // Queued work runs right after each mod's post, so mods see it one at a time.
                // NeoForge runs the queued work of a phase only after every mod has handled the
                // event.
                parallel.runEnqueuedWork();
            }
        }
    }

    /** Posts the client-side registration events (the client stand-in's classes) on the mod buses. */
    private static void postClientEvents() {
        postToModBuses(() -> new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
        postToModBuses(RegisterMenuScreensEvent::new);
        postToModBuses(EntityRenderersEvent.RegisterRenderers::new);
        postToModBuses(RegisterColorHandlersEvent.Block::new);
        postToModBuses(RegisterColorHandlersEvent.Item::new);
        postToModBuses(ModelEvent.RegisterGeometryLoaders::new);
        postToModBuses(() -> new RegisterShadersEvent(id -> Optional.ofNullable(HostLauncher.class.getClassLoader()
                .getResource("assets/" + id.getNamespace() + "/" + id.getPath())).map(url -> new Resource("classpath", url::openStream))));
        postToModBuses(RegisterGuiLayersEvent::new);
        postToModBuses(RegisterClientExtensionsEvent::new);
    }

    /** Builds every creative tab's contents: its own generator, then BuildCreativeModeTabContentsEvent on the mod buses. */
    private static void buildCreativeTabs() {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, registries());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
            tab.buildContents(parameters, output -> {
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab, key, parameters, output);
                ModList.get().containers().forEach(container -> container.getEventBus().post(event));
            });
        }
    }

    private static Path configDir() {
        return gameDir.resolve("config");
    }

    /** A fresh snapshot of the built-in registries as a registry access. */
    private static RegistryAccess.Frozen registries() {
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    // --- datagen ---

    private static void runDatagen(Path outputDir, List<Path> existingResources) {
        gatherData(outputDir, new ExistingFileHelper(existingResources, true), true, CachedOutput.NO_CACHE, "Datagen");
    }

    /**
     * Runs the mods' server datagen providers in memory, writing no files: what they would write as recipes, loot
     * tables and advancements is kept as the data pack the server loads.
     */
    private static void gatherDataPack() {
        CachedOutput pack = new CachedOutput() {
            @Override
            public void writeIfNeeded(Path path, byte[] data, HashCode hash) {
                // Files (tags, data maps) come with the mods' resources.
            }

            @Override
            public void keep(ResourceLocation id, Object value) {
                DATA_PACK.add(Map.entry(id, value));
            }
        };
        gatherData(gameDir, new ExistingFileHelper(List.of(), false), false, pack, "Data");
    }

    /** Posts GatherDataEvent on each mod's bus with a generator for the directory, and runs it into the output. */
    private static void gatherData(Path dir, ExistingFileHelper existing, boolean client, CachedOutput output, String what) {
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(registries());
        for (ModContainer container : ModList.get().containers()) {
            DataGenerator generator = new DataGenerator(dir);
            container.getEventBus().post(new GatherDataEvent(container, generator, existing, lookup, true, client));
            try {
                generator.run(output);
            } catch (Exception e) {
                throw new RuntimeException(what + " of " + container.getModId() + " failed", e);
            }
        }
    }

    // --- the server ---

    private static MinecraftServer startServer() {
        MinecraftServer created = gameTest ? new GameTestServer(registries(), GameTestServer.findTestFunctions())
                : new MinecraftServer(registries());
        server = created;
        ServerLifecycleHooks.setCurrentServer(created);
        ServerLevel overworld = created.addLevel(Level.OVERWORLD);
        ConfigTracker.loadConfigs(ModConfig.Type.SERVER, gameDir.resolve("world").resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(created));
        TagLoading.loadAll();
        DataMapLoader.loadAll(created.registryAccess());
        for (Map.Entry<ResourceLocation, Object> entry : DATA_PACK) {
            switch (entry.getValue()) {
                case Recipe<?> recipe -> created.getRecipeManager().add(new RecipeHolder<>(entry.getKey(), recipe));
                case LootTable table -> created.reloadableRegistries().add(ResourceKey.create(Registries.LOOT_TABLE, entry.getKey()), table);
                case AdvancementHolder advancement -> created.getAdvancements().add(advancement);
                default -> throw new IllegalStateException("Unknown data " + entry.getKey() + ": " + entry.getValue());
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(created.getCommands().getDispatcher(),
                Commands.CommandSelection.DEDICATED, CommandBuildContext.simple(created.registryAccess())));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(created));
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        // The spawn chunks, those within the default spawn chunk radius (2) round the world spawn, are loaded at start.
        ChunkPos spawn = new ChunkPos(overworld.getSharedSpawnPos());
        for (int dx = -SPAWN_CHUNK_RADIUS; dx <= SPAWN_CHUNK_RADIUS; dx++) {
            for (int dz = -SPAWN_CHUNK_RADIUS; dz <= SPAWN_CHUNK_RADIUS; dz++) {
                overworld.getChunk(spawn.x + dx, spawn.z + dz);
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(created));
        return created;
    }

    /** A dedicated server's loop: 20 ticks a second, console lines run as commands before the next tick. */
    private static void runConsole() throws InterruptedException {
        java.util.concurrent.BlockingQueue<String> lines = new java.util.concurrent.LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (java.io.IOException ignored) {
                // Console closed.
            }
            lines.add("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Done! For help, type \"help\"");
        while (server != null) {
            long tickStart = System.nanoTime();
            String line;
            while ((line = lines.poll()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equals("stop") || line.equals("/stop")) {
                    stop();
                    return;
                }
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            }
            tick(1);
            // A late tick is not made up: the loop only skips the sleep. Minecraft's server runs
            // late ticks back to back to catch up.
            long sleepMs = 50 - (System.nanoTime() - tickStart) / 1_000_000;
            if (sleepMs > 0) {
                Thread.sleep(sleepMs);
            }
        }
    }
}
