// Stand-in for the host: Minecraft's ParticleOptions (a particle to spawn, with its settings).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
