// Stand-in for the host: Minecraft's client (level, player, managers and the screen shown).
package net.minecraft.client;

import java.util.function.Function;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
	private static Minecraft instance;

	public ClientLevel level;
	public LocalPlayer player;
	public Screen screen;
	public HitResult hitResult;
	public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
	public final Font font = new Font();
	public final Options options = new Options();
	public final GameRenderer gameRenderer = new GameRenderer();
	public final ParticleEngine particleEngine = new ParticleEngine();
	private final SoundManager soundManager = new SoundManager();
	private final TextureManager textureManager = new TextureManager();
	private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
	private final RenderBuffers renderBuffers = new RenderBuffers();
	private final Window window = new Window();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
	private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
	private final RenderTarget mainRenderTarget = new RenderTarget() {
	};
	private final ResourceManager resourceManager = new ClasspathResourceManager("assets");
	private ClientPacketListener connection;
	private boolean paused;

	/**
	 * Creates the client lazily on the first call, while Minecraft sets its instance once, in the
	 * client's constructor.
	 */
	public static Minecraft getInstance() {
		if (instance == null)
			instance = new Minecraft();
		return instance;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
		return textureManager.getAtlas(atlas)::getSprite;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public DebugScreenOverlay getDebugOverlay() {
		return debugOverlay;
	}

	public RenderBuffers renderBuffers() {
		return renderBuffers;
	}

	public Window getWindow() {
		return window;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public BlockRenderDispatcher getBlockRenderer() {
		return blockRenderer;
	}

	public DeltaTracker getTimer() {
		return timer;
	}

	public RenderTarget getMainRenderTarget() {
		return mainRenderTarget;
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	/**
	 * Nothing sets paused, so this is always false here, while Minecraft reports whether a local
	 * game is paused.
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * Only swaps screens and calls removed and init, while Minecraft's setScreen also shows the
	 * title screen for null with no level, and a death screen for a dead player.
	 */
	public void setScreen(Screen screen) {
		if (this.screen != null)
			this.screen.removed();
		this.screen = screen;
		if (screen != null)
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}
}
