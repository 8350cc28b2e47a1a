package org.solbenex.create_nuclearindustry.missile.fx.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.fx.FxBudget;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;

/**
 * The client particles of the rocket effects: the soft {@code ROCKET_SMOKE} and
 * {@code ROCKET_SMOKE_DENSE} puffs and the warm {@code EMBER} sparks of flight debris. They draw
 * with their own translucent particle sheet and keep a count of the live ones for the
 * {@link FxBudget} quotas.
 */
final class RocketParticles {

    /** Colour, opacity, growth, lifetime, inner glow and buoyancy of a smoke puff. */
    record Puff(float red, float green, float blue, float alpha, float size,
                float grownSize, int life, int glowTicks, float buoyancy) {}

    /**
     * Translucent sheet shared by smoke and embers; depth writes are off so overlapping puffs do
     * not hide each other, and blending uses the default alpha function.
     */
    static final ParticleRenderType SMOKE_SHEET = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            // Not restored here; the particle engine ends the sheet and resets depth mask and
            // blend after drawing it.
            RenderSystem.depthMask(false);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            // The engine groups particles by sheet, and this name is what it shows in debug output
            // for the sheet.
            return "create_nuclearindustry:rocket_smoke_sheet";
        }
    };

    /**
     * Captured when the providers are built; null until then, so the spawn helpers refuse to spawn
     * before registration.
     */
    @Nullable private static SpriteSet smokeSprites;
    @Nullable private static SpriteSet denseSprites;
    @Nullable private static SpriteSet emberSprites;

    /**
     * Particles this class spawned, for the 2000 ceiling and the FxBudget quotas; entries linger
     * until prune() drops the dead ones.
     */
    private static final List<Particle> ALIVE = new ArrayList<>();
    /**
     * The level ALIVE belongs to; a different level means the old particles are gone and the list
     * is stale.
     */
    @Nullable private static ClientLevel aliveIn;
    /**
     * Packed light with block and sky light both at 15 (0xF0 in each half), so the quad ignores
     * world lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private RocketParticles() {}

    /** Binds the three sprite providers. */
    static void registerProviders(RegisterParticleProvidersEvent event) {
        // Each lambda stores its set so the direct spawn helpers can use it outside the engine's
        // provider path.
        event.registerSpriteSet(RocketFxRegistry.ROCKET_SMOKE.get(),
                sprites -> {
                    smokeSprites = sprites;
                    return new Provider(sprites, Kind.SMOKE);
                });
        event.registerSpriteSet(RocketFxRegistry.ROCKET_SMOKE_DENSE.get(),
                sprites -> {
                    denseSprites = sprites;
                    return new Provider(sprites, Kind.DENSE);
                });
        event.registerSpriteSet(RocketFxRegistry.EMBER.get(),
                sprites -> {
                    emberSprites = sprites;
                    return new Provider(sprites, Kind.EMBER);
                });
    }

    /** Live count for the {@link FxBudget} quotas; reset when the client level changes. */
    static int alive() {
        ClientLevel level = Minecraft.getInstance().level;
        // Comparing by identity also catches leaving to the menu, where the level becomes null.
        if (level != aliveIn) {
            ALIVE.clear();
            aliveIn = level;
        }
        return ALIVE.size();
    }

    /** Drops the particles the engine has already removed. */
    static void prune() {
        // Call regularly, or dead particles keep counting against the ceiling and quotas.
        ALIVE.removeIf(particle -> !particle.isAlive());
    }

    static void clear() {
        ALIVE.clear();
        // Null forces the next alive() call to adopt the current level.
        aliveIn = null;
    }

    /** An additive spark of flight debris; false when it was not spawned. */
    static boolean ember(ClientLevel level, double x, double y, double z,
                         double vx, double vy, double vz, float size, int life) {
        // 2000 is a hard ceiling on top of any FxBudget quota the caller applied.
        if (emberSprites == null || alive() >= 2000) {
            return false;
        }
        add(new Ember(level, x, y, z, vx, vy, vz, size, life, emberSprites));
        return true;
    }

    /**
     * A shower of embers born at a moving source, inheriting a little of its velocity. The count
     * is cut down by the {@link FxBudget} quota; the scale only sizes the sparks.
     */
    static void debris(ClientLevel level, Vec3 at, Vec3 inherited, int count, float scale, RandomSource random) {
        // The quota may be below count or zero; ember() can still refuse each spark if the ceiling
        // is hit mid-loop.
        int quota = FxBudget.quota(count, alive(), 1);
        for (int i = 0; i < quota; i++) {
            // Gaussian offsets with a 0.22 spread; the same offsets push the velocity outward so
            // the shower spreads from its centre.
            double x = random.nextGaussian() * 0.22;
            double y = random.nextGaussian() * 0.22;
            double z = random.nextGaussian() * 0.22;
            // Vertical speed always gets +0.25 plus |y|*0.5, so sparks start upward; lifetime is
            // 22 to 36 ticks, size 0.10 to 0.22 times scale.
            ember(level, at.x + x, at.y + y, at.z + z,
                    inherited.x * 0.08 + x * 0.65, inherited.y * 0.08 + 0.25 + Math.abs(y) * 0.5,
                    inherited.z * 0.08 + z * 0.65, (0.10F + random.nextFloat() * 0.12F) * scale,
                    22 + random.nextInt(15));
        }
    }

    /**
     * A plume or trail puff; false when the sprites are not bound yet or the particle ceiling is
     * reached.
     */
    static boolean smoke(ClientLevel level, boolean dense, double x, double y, double z,
                         double vx, double vy, double vz, Puff puff) {
        // Dense and light puffs differ only in sprite set here; their look comes from the Puff.
        SpriteSet sprites = dense ? denseSprites : smokeSprites;
        if (sprites == null || alive() >= 2000) {
            return false;
        }
        add(new Smoke(level, x, y, z, vx, vy, vz, puff, sprites));
        return true;
    }

    private static void add(Particle particle) {
        // The engine ticks and draws it; ALIVE only tracks it for counting.
        Minecraft.getInstance().particleEngine.add(particle);
        ALIVE.add(particle);
    }

    /**
     * Packed light at {@code (x, y, z)}; above the build height or in an unloaded chunk the sky
     * light is taken as full.
     */
    private static int light(ClientLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        // Above the build limit or in an unloaded chunk the position has no usable light data, so
        // the nearest in-range height is sampled and sky light is OR-ed to 15.
        if (y >= level.getMaxBuildHeight() || !level.hasChunkAt(pos)) {
            return LevelRenderer.getLightColor(level,
                    BlockPos.containing(x, Math.min(y, level.getMaxBuildHeight() - 1), z)) | 0x00F00000;
        }
        return LevelRenderer.getLightColor(level, pos);
    }

    /**
     * A soft puff of smoke. Born transparent, it swells fast and fades out while growing.
     * Optionally glows from inside for the first ticks — the hot fresh plume.
     */
    static final class Smoke extends TextureSheetParticle {

        private final Puff puff;
        private final float spin;

        Smoke(ClientLevel level, double x, double y, double z,
              double vx, double vy, double vz, Puff puff, SpriteSet sprites) {
            super(level, x, y, z);
            this.puff = puff;
            this.pickSprite(sprites);
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // At least 4 ticks, so the 3-tick fade-in in tick() can finish before the fade-out.
            this.lifetime = Math.max(4, puff.life());
            // Negative gravity makes the puff rise by its buoyancy each tick.
            this.gravity = -puff.buoyancy();
            this.friction = 0.90F;
            // Without collision, puffs pass through blocks instead of stopping at them.
            this.hasPhysics = false;
            this.quadSize = puff.size();
            // Starts invisible; tick() raises alpha over the first three ticks.
            this.alpha = 0.0F;
            this.setColor(puff.red(), puff.green(), puff.blue());
            this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
            // Spin is a fixed roll step per tick, between -0.015 and 0.015 radians.
            this.spin = (this.random.nextFloat() - 0.5F) * 0.03F;
            // Small collision box, since physics is off.
            this.setSize(0.2F, 0.2F);
        }

        @Override
        public void tick() {
            super.tick();
            // Keeping oRoll one step behind lets the renderer interpolate the roll between ticks.
            this.oRoll = this.roll;
            this.roll += this.spin;
            // Life fraction from 0 at birth to 1 at death; e.g. age 20 of 80 gives t = 0.25.
            float t = (float) this.age / (float) this.lifetime;
            // Quadratic growth: energetic at birth, slowing into a dissipating cloud.
            this.quadSize = this.puff.size()
                    + (this.puff.grownSize() - this.puff.size()) * (1.0F - (1.0F - t) * (1.0F - t));
            // Fade in over the first ticks so newborns never pop in; fade out over the rest.
            this.alpha = this.puff.alpha()
                    * Math.min(1.0F, Math.min(this.age / 3.0F, (1.0F - t) * 2.2F));
            // During the glow ticks the colour moves from a hot orange-white (1, 0.72, 0.38)
            // toward the puff colour, reaching it when glowTicks ends.
            if (this.age < this.puff.glowTicks()) {
                // max(1, ...) keeps the division defined; with glowTicks 0 this branch never runs.
                float g = 1.0F - (float) this.age / Math.max(1, this.puff.glowTicks());
                this.setColor(Mth.lerp(g, this.puff.red(), 1.0F),
                        Mth.lerp(g, this.puff.green(), 0.72F),
                        Mth.lerp(g, this.puff.blue(), 0.38F));
            } else {
                this.setColor(this.puff.red(), this.puff.green(), this.puff.blue());
            }
        }

        @Override
        protected int getLightColor(float partialTick) {
            // Glowing puffs ignore world light so the hot core shows in the dark.
            return this.age < this.puff.glowTicks() ? FULL_BRIGHT : light(this.level, this.x, this.y, this.z);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return SMOKE_SHEET;
        }
    }

    /** A bright, self-lit spark of flight debris: cools toward red, shrinks, fades. */
    static final class Ember extends TextureSheetParticle {

        private final float startSize;

        Ember(ClientLevel level, double x, double y, double z,
              double vx, double vy, double vz, float size, int life, SpriteSet sprites) {
            super(level, x, y, z);
            this.pickSprite(sprites);
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // At least 3 ticks, keeping t meaningful.
            this.lifetime = Math.max(3, life);
            // Positive gravity, so the upward launch from debris() turns into a falling arc.
            this.gravity = 0.6F;
            this.friction = 0.94F;
            this.hasPhysics = false;
            this.startSize = size;
            this.quadSize = size;
            this.setColor(1.0F, 0.90F, 0.55F);
            this.alpha = 1.0F;
        }

        @Override
        public void tick() {
            super.tick();
            float t = (float) this.age / (float) this.lifetime;
            // Cools from yellow-white to deep red over its life.
            this.setColor(1.0F, Mth.lerp(t, 0.90F, 0.30F), Mth.lerp(t, 0.55F, 0.08F));
            // Ends at 40% of its starting size.
            this.quadSize = this.startSize * (1.0F - 0.60F * t);
            // Quadratic fade: still 75% opaque at half life, then drops fast.
            this.alpha = 1.0F - t * t;
        }

        @Override
        protected int getLightColor(float partialTick) {
            // Always self-lit, so sparks glow regardless of surrounding light.
            return FULL_BRIGHT;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return SMOKE_SHEET;
        }
    }

    private enum Kind { SMOKE, DENSE, EMBER }

    /** Factory of every rocket particle type: the {@link Kind} decides the look, not the type. */
    private record Provider(SpriteSet sprites, Kind kind)
            implements ParticleProvider<SimpleParticleType> {

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return switch (this.kind) {
                case SMOKE -> new Smoke(level, x, y, z, vx, vy, vz,
                        new Puff(0.78F, 0.77F, 0.75F, 0.60F, 1.0F, 3.0F, 80, 0, 0.002F), this.sprites);
                case DENSE -> new Smoke(level, x, y, z, vx, vy, vz,
                        new Puff(0.72F, 0.70F, 0.68F, 0.85F, 2.0F, 5.0F, 120, 0, 0.003F), this.sprites);
                // 20-tick spark of size 0.15 for the generic type.
                case EMBER -> new Ember(level, x, y, z, vx, vy, vz, 0.15F, 20, this.sprites);
            };
        }
    }
}
