package org.solbenex.create_nuclearindustry.reactor.pwr.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

/**
 * A wisp of containment-building hydrogen: a faint translucent billboard that drifts
 * upwards and is kept away from full blocks, so the gas gathers under ceilings.
 */
public class HydrogenGasParticle extends TextureSheetParticle {
    /** Upward acceleration added each tick. */
    private static final double BUOYANCY = 0.0012;
    /** Random horizontal jitter added each tick. */
    private static final double WANDER = 0.0012;
    /** Light floor for the whole wisp, as a block-light level. */
    private static final int MIN_BLOCK_LIGHT = 11;

    /**
     * Translucent particle sheet that does not write depth, so overlapping wisps
     * do not cut each other out.
     */
    public static final ParticleRenderType GAS_SHEET = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            RenderSystem.depthMask(false);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            return "create_nuclearindustry:hydrogen_gas_sheet";
        }
    };

    private final float maxAlpha;

    protected HydrogenGasParticle(ClientLevel level, double x, double y, double z, double strength,
                                  SpriteSet sprites) {
        super(level, x, y, z);
        pickSprite(sprites);
        // Lives 70 to 139 ticks, with a size of 0.9 to 1.5 blocks.
        lifetime = 70 + random.nextInt(70);
        quadSize = 0.9f + random.nextFloat() * 0.6f;
        setSize(0.3f, 0.3f);
        xd = (random.nextDouble() - 0.5) * 0.01;
        yd = 0.004 + random.nextDouble() * 0.008;
        zd = (random.nextDouble() - 0.5) * 0.01;
        gravity = 0f;
        friction = 0.92f;
        // Physics is off, so the block checks in tick are what keep the wisp out of full blocks.
        hasPhysics = false;

        // Near-white with a faint blue tint.
        float hue = random.nextFloat() * 0.04f;
        setColor(0.84f + hue, 0.92f + hue, 1f);
        // Low peak opacity, scaled up a little by the gas strength.
        maxAlpha = (0.16f + random.nextFloat() * 0.1f)
                * (float) (0.6 + 0.4 * Math.max(0, Math.min(1, strength)));
        // Alpha starts at zero and tick fades it in, so a new wisp never appears at full opacity.
        alpha = 0f;

        // Randomize roll.
        roll = oRoll = random.nextFloat() * (float) (Math.PI * 2);
    }

    @Override
    public void tick() {
        yd += BUOYANCY;
        xd += (random.nextDouble() - 0.5) * WANDER;
        zd += (random.nextDouble() - 0.5) * WANDER;

        oRoll = roll;
        roll += 0.004f;

        /*
         * Look ahead by roughly the sprite's size: a full block overhead pushes the
         * wisp down, a full block to the side reverses that horizontal velocity.
         */
        double reach = quadSize * 1.2;
        // The ceiling check uses the next vertical step plus the reach, so the wisp turns before
        // its sprite enters the block. Any upward speed is dropped, then a small downward push is
        // added.
        if (solid(x, y + yd + reach, z)) {
            yd = Math.min(yd, 0);
            yd -= 0.004;
        }
        // Math.signum points the look-ahead the way the wisp is moving. When xd is zero, only the
        // cell the wisp is in is tested.
        if (solid(x + xd + Math.signum(xd) * reach, y, z)) {
            xd = -xd;
        }
        if (solid(x, y, z + zd + Math.signum(zd) * reach)) {
            zd = -zd;
        }
        // Velocities are adjusted before super.tick so the movement it applies already includes
        // the turn-backs.
        super.tick();

        // Fade in over the first quarter of life and out over the last third.
        float phase = (float) age / (float) lifetime;
        // Example: with lifetime 100, the wisp reaches full alpha at age 25 and starts fading at
        // about age 67. Zero is reached only when age equals lifetime.
        alpha = maxAlpha * Math.min(1f, Math.min(phase * 4f, (1f - phase) * 3f));
    }

    private boolean solid(double px, double py, double pz) {
        BlockPos pos = BlockPos.containing(px, py, pz);
        return level.getBlockState(pos).isCollisionShapeFullBlock(level, pos);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return GAS_SHEET;
    }

    @Override
    protected int getLightColor(float partialTick) {
        int light = super.getLightColor(partialTick);
        // The low 16 bits carry block light in steps of 16, so 11 << 4 = 176 sets a floor at level
        // 11. Sky light in the high bits is kept unchanged.
        int block = Math.max(MIN_BLOCK_LIGHT << 4, light & 0xFFFF);
        return (light & 0xFFFF0000) | block;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public @Nullable Particle createParticle(SimpleParticleType type, ClientLevel level, double x,
                                                 double y, double z, double xd, double yd, double zd) {
            // The x speed argument carries the gas strength.
            return new HydrogenGasParticle(level, x, y, z, xd, sprites);
        }
    }
}
