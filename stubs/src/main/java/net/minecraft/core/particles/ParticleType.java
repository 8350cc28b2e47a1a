// Stand-in for the host: Minecraft's ParticleType (a kind of particle).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /**
     * The flag is ignored here, while Minecraft keeps it.
     */
    protected ParticleType(boolean overrideLimiter) {
    }
}
