package org.solbenex.create_nuclearindustry.missile.fx;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.NuclearFeature;

/**
 * Partículas y sonidos propios de la capa de espectáculo.
 *
 * <p>Las partículas se registran para verse aunque estén lejos.
 *
 * <p>Los sonidos son {@link SoundEvent#createVariableRangeEvent variable-range}: su alcance
 * depende del volumen con que se reproducen.
 */
public final class RocketFxRegistry implements NuclearFeature {
    /**
     * Single instance; the constructor is private.
     */
    public static final RocketFxRegistry INSTANCE = new RocketFxRegistry();

    /**
     * Both registers use the same mod namespace as the ResourceLocations in sound(); changing one
     * without the others splits the ids.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "create_nuclearindustry");

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "create_nuclearindustry");

    /** Humo del cohete. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ROCKET_SMOKE =
            PARTICLES.register("rocket_smoke", () -> new SimpleParticleType(true));
    /** Humo denso. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ROCKET_SMOKE_DENSE =
            PARTICLES.register("rocket_smoke_dense", () -> new SimpleParticleType(true));
    /** Chispas. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EMBER =
            PARTICLES.register("ember", () -> new SimpleParticleType(true));

    // ---- Sonidos --------------------------------------------------------------------------

    /** Encendido del motor. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ROCKET_IGNITION = sound("rocket_ignition");
    /** Rugido del motor: capa cercana. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ROCKET_ROAR = sound("rocket_roar");
    /** Rugido del motor: capa lejana. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ROCKET_ROAR_DISTANT = sound("rocket_roar_distant");
    /** Separación de etapa. */
    public static final DeferredHolder<SoundEvent, SoundEvent> STAGE_SEPARATION = sound("stage_separation");
    /**
     * Boom sound for RocketAcoustics.Passage.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SONIC_BOOM = sound("sonic_boom");
    /**
     * Hiss for the reentry heat.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REENTRY_HISS = sound("reentry_hiss");
    /**
     * Impact of falling pieces.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DEBRIS_IMPACT = sound("debris_impact");

    // ---- Sonidos de la capa orbital -------------------------------------------------------

    /** Apertura de la coraza. */
    public static final DeferredHolder<SoundEvent, SoundEvent> FAIRING_SEPARATION = sound("fairing_separation");
    /** Rotura del satélite. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SATELLITE_BREAKUP = sound("satellite_breakup");
    /** Venteo del silo. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SILO_VENT = sound("silo_vent");
    /** Barrido del radar. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RADAR_PING = sound("radar_ping");
    /** Nuevo blanco en el radar. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RADAR_NEW_TRACK = sound("radar_new_track");
    /** Alarma del radar. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RADAR_KLAXON = sound("radar_klaxon");
    /** Confirmación del radar. */
    public static final DeferredHolder<SoundEvent, SoundEvent> RADAR_ACK = sound("radar_ack");
    /** Pitido del holograma. */
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLO_BLIP = sound("holo_blip");

    private RocketFxRegistry() {}

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // Every sound is variable-range, so its reach is set by the volume it is played at, not by
        // a fixed radius.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", name)));
    }

    @Override
    public void register(IEventBus modEventBus) {
        // Both registers must be attached to the mod bus before registration runs, or the holders
        // never resolve.
        PARTICLES.register(modEventBus);
        SOUNDS.register(modEventBus);
    }
}
