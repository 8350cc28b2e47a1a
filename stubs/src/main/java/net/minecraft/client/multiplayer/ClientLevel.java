// Stand-in for the host: the client level. It is a plain level without a server; particles added to it go to the particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	private final List<AbstractClientPlayer> players = new ArrayList<>();
	private final DimensionSpecialEffects effects;
	private final RecipeManager recipeManager;

	public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, RecipeManager recipeManager,
			DimensionSpecialEffects effects) {
		super(dimension, registryAccess, true);
		this.recipeManager = recipeManager;
		this.effects = effects;
	}

	@Override
	public MinecraftServer getServer() {
		return null;
	}

	@Override
	public RecipeManager getRecipeManager() {
		return recipeManager;
	}

	@Override
	public List<AbstractClientPlayer> players() {
		return players;
	}

	public DimensionSpecialEffects effects() {
		return effects;
	}

	public Iterable<Entity> entitiesForRendering() {
		return getAllEntities();
	}

	/** How dark the sky is, from 0 (full daylight) to 1, from the time of day and the weather. */
	public float getSkyDarken(float partialTick) {
		float angle = getTimeOfDay(partialTick);
		float light = 1.0F - ((float) Math.cos(angle * (Math.PI * 2)) * 2.0F + 0.2F);
		light = Math.max(0.0F, Math.min(1.0F, light));
		light = 1.0F - light;
		light *= 1.0F - getRainLevel(partialTick) * 5.0F / 16.0F;
		light *= 1.0F - getThunderLevel(partialTick) * 5.0F / 16.0F;
		return light * 0.8F + 0.2F;
	}

	@Override
	public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
		// Goes straight to the particle engine; the game first passes it through the level
		// renderer, which can drop particles far from the camera or cut by the particle setting.
		Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
	}
}
