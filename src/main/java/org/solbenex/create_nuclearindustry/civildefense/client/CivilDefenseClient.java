package org.solbenex.create_nuclearindustry.civildefense.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.siren.SoundingSiren;
import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;

/**
 * Client-side wiring for the civil-defense systems: the blast door's leaf
 * renderer and the siren sound.
 */
public final class CivilDefenseClient implements NuclearFeatureClient {

	public static final CivilDefenseClient INSTANCE = new CivilDefenseClient();

	private CivilDefenseClient() {}

	@Override
	public void init(IEventBus modEventBus) {
		// Start and stop siren sounds as sirens tick on the client.
		SoundingSiren.ClientHooks.install(SirenSounds::tick);
	}

	@Override
	public void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The controller entity draws every leaf, so only it needs a renderer.
		event.registerBlockEntityRenderer(CivilDefenseRegistry.BLAST_DOOR_CONTROLLER_BE.get(), BlastDoorRenderer::new);
	}
}
