/*
 * Declares the mod's particle types in a deferred register; they are created and bound only once
 * register(modEventBus) attaches that register to the mod event bus.
 */
package org.solbenex.create_nuclearindustry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's particle entries. Each is a {@link SimpleParticleType}, a bare type id with no extra
 * options.
 */
public final class AllNuclearParticles {
    /**
     * Keyed to the particle-type registry under the create_nuclearindustry namespace; nothing in
     * it exists until the register is attached.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "create_nuclearindustry");

    /**
     * The supplier runs when the registry event fires, not when this class loads, so the holder
     * resolves only after that.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIOACTIVE_DUST =
            PARTICLE_TYPES.register("radioactive_dust", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HYDROGEN_GAS =
            PARTICLE_TYPES.register("hydrogen_gas", () -> new SimpleParticleType(false));

    private AllNuclearParticles() {}

    /**
     * Call during mod construction, before registry events fire; otherwise neither holder above
     * ever binds.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }
}
