// Stand-in for the host: Minecraft's MinecraftServer (holds the levels and ticks them).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.Vec3;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.event.EventHooks;

/**
 * The host start makes one server with its registries, adds the levels ({@link #addLevel}; an overworld
 * at least) and calls {@link #tickServer} once per game tick.
 *
 * <p>Each tick posts NeoForge's tick events through {@link EventHooks}: the server's Pre, then for every level
 * the level's Pre and its players' Pre, the level's own tick, the players' Post and the level's Post, then the
 * server's Post. Tasks handed to {@link #execute} run at the start of the next tick.
 */
public class MinecraftServer implements CommandSource {
	private final RegistryAccess registryAccess;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final PlayerList playerList = new PlayerList(this);
	private final GameRules gameRules = new GameRules();
	private final Commands commands = new Commands();
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
	private ResourceManager resourceManager = new net.minecraft.server.packs.resources.ClasspathResourceManager("data");
	/** What the server's own command source was told, oldest first (also printed to standard output). */
	public final List<Component> consoleMessages = new CopyOnWriteArrayList<>();
	private RecipeManager recipeManager = new RecipeManager();
	private final StructureTemplateManager structureManager;
	private int tickCount;

	public MinecraftServer(RegistryAccess registryAccess) {
		this.registryAccess = registryAccess;
		this.structureManager = new StructureTemplateManager(this::getResourceManager, registryAccess);
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	// --- levels ---

	/** Makes a level with this dimension key, keeps it and hands it back. */
	public ServerLevel addLevel(ResourceKey<Level> dimension) {
		ServerLevel level = new ServerLevel(this, dimension);
		synchronized (levels) {
			levels.put(dimension, level);
		}
		return level;
	}

	public ServerLevel overworld() {
		return getLevel(Level.OVERWORLD);
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		synchronized (levels) {
			return levels.get(dimension);
		}
	}

	public Iterable<ServerLevel> getAllLevels() {
		synchronized (levels) {
			return new ArrayList<>(levels.values());
		}
	}

	// --- ticking ---

	public void tickServer(BooleanSupplier hasTimeLeft) {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			try {
				task.run();
			} catch (RuntimeException e) {
				// a failing task is reported and the server goes on, as a task queue does
				System.err.println("Error executing task on the server thread");
				e.printStackTrace();
			}
		}
		// Only queued tasks and the levels run each tick here, while Minecraft's tick also ticks
		// the network connection and the player list and autosaves on its interval.
		tickCount++;
		EventHooks.fireServerTickPre(hasTimeLeft, this);
		for (ServerLevel level : getAllLevels()) {
			EventHooks.fireLevelTickPre(level, hasTimeLeft);
			for (ServerPlayer player : List.copyOf(level.players())) EventHooks.firePlayerTickPre(player);
			level.tick(hasTimeLeft);
			for (ServerPlayer player : List.copyOf(level.players())) EventHooks.firePlayerTickPost(player);
			EventHooks.fireLevelTickPost(level, hasTimeLeft);
		}
		EventHooks.fireServerTickPost(hasTimeLeft, this);
	}

	public int getTickCount() {
		return tickCount;
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/**
	 * Does nothing in this stub, unlike Minecraft, where halting stops the server's run loop and,
	 * if asked, waits for its thread to end.
	 */
	public void halt(boolean waitForShutdown) {
	}

	// --- what the server holds ---

	public PlayerList getPlayerList() {
		return playerList;
	}

	public GameRules getGameRules() {
		return gameRules;
	}

	public RecipeManager getRecipeManager() {
		return recipeManager;
	}

	public StructureTemplateManager getStructureManager() {
		return structureManager;
	}

	public Commands getCommands() {
		return commands;
	}

	/** The server console as a command source: level 4, in the overworld at its spawn. */
	public CommandSourceStack createCommandSourceStack() {
		ServerLevel level = overworld();
		Vec3 at = level == null ? Vec3.ZERO : Vec3.atLowerCornerOf(level.getSharedSpawnPos());
		return new CommandSourceStack(this, at, level, 4, "Server", Component.literal("Server"), this, null);
	}

	@Override
	public void sendSystemMessage(Component message) {
		consoleMessages.add(message);
		System.out.println(message.getString());
	}

	@Override
	public boolean acceptsSuccess() {
		return true;
	}

	@Override
	public boolean acceptsFailure() {
		return true;
	}

	public int getProfilePermissions(GameProfile profile) {
		var entry = playerList.getOps().get(profile);
		return entry == null ? 0 : entry.getLevel();
	}

	public ServerAdvancementManager getAdvancements() {
		return advancements;
	}

	public ReloadableServerRegistries.Holder reloadableRegistries() {
		return reloadableRegistries;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}
}
