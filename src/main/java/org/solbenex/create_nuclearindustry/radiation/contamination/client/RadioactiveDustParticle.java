/*
 * A client particle that gives each mote a random lifetime of 30 to 59 ticks, a random size, a
 * slow drift biased upward, no gravity or collision, and a random peak opacity. It starts
 * invisible, and every tick sets its opacity from how far it is through its life. The provider
 * makes one particle per spawn request.
 */
package org.solbenex.create_nuclearindustry.radiation.contamination.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

/**
 * A dust mote that rises a short way and fades in and out, rendered translucent and at full brightness.
 */
public class RadioactiveDustParticle extends TextureSheetParticle {

    private final float maxAlpha;

    protected RadioactiveDustParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        pickSprite(sprites);
        this.lifetime = 30 + random.nextInt(30);
        this.quadSize = 0.04f + random.nextFloat() * 0.05f;
        this.xd = (random.nextDouble() - 0.5) * 0.01;
        this.yd = 0.004 + random.nextDouble() * 0.01;
        this.zd = (random.nextDouble() - 0.5) * 0.01;
        this.gravity = 0;
        this.hasPhysics = false;
        // Peak opacity varies per mote.
        this.maxAlpha = 0.55f + random.nextFloat() * 0.35f;
        this.alpha = 0;
    }

    @Override
    public void tick() {
        super.tick();
        float age = (float) this.age / this.lifetime;
        // Opacity rises over the first fifth of life and falls over the last half; at 0.1 it is
        // half the peak, at 0.5 full, and at 0.8 it is 0.4 of the peak.
        alpha = maxAlpha * Math.min(1.0f, Math.min(age * 5.0f, (1.0f - age) * 2.0f));
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Block and sky light packed at their maximum, so the mote looks equally bright in
        // darkness.
        return 0xF000F0;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public @Nullable Particle createParticle(SimpleParticleType type, ClientLevel level,
                                                 double x, double y, double z, double xd, double yd, double zd) {
            // The spawn velocities are ignored; the constructor picks its own drift.
            return new RadioactiveDustParticle(level, x, y, z, sprites);
        }
    }
}
