/*
 * Registers, once, a listener that after the weather stage places each synced satellite on a dome
 * around the camera and draws it as two glow discs. Each frame first returns early on the config
 * flag, an empty satellite list, a non-normal sky, a camera in fluid, or a sky too bright. Each
 * satellite's direction, haze and flare then set its position, size and opacity, with moving
 * satellites drawn larger and brighter than geostationary ones.
 */
package org.solbenex.create_nuclearindustry.missile.fx.client;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SkyView;
import org.solbenex.create_nuclearindustry.missile.orbit.client.ClientSatellites;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Draws the synced satellites as small glowing points on a dome around the camera, after the
 * weather stage. Only in a normal sky, when the sky is dark enough and the camera is not inside a
 * fluid ({@code getFluidInCamera() == FogType.NONE}).
 */
public final class SatelliteSkyRender {

    /**
     * Reused every frame in a fixed order: begin, then the discs, then draw.
     */
    private static final FxQuads QUADS = new FxQuads();

    /** The dome radius, as a fraction of the far clip plane the quads are anchored to. */
    private static final double DOME = 0.8;

    /** Point size of moving and geostationary satellites, relative to the dome radius. */
    private static final double LOW_SIZE = 0.0042;

    private static final double HIGH_SIZE = 0.0032;

    private static boolean initialised;

    private SatelliteSkyRender() {}

    public static void init() {
        // Guards against a second registration, which would draw every satellite twice per frame.
        if (initialised) {
            return;
        }
        initialised = true;
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, SatelliteSkyRender::onRenderLevel);
    }

    private static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER || !ClientConfig.rocketSatellites) {
            return;
        }
        List<Satellite> satellites = ClientSatellites.all();
        if (satellites.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || level.effects().skyType() != DimensionSpecialEffects.SkyType.NORMAL) {
            return;
        }
        Camera camera = event.getCamera();
        if (camera.getFluidInCamera() != FogType.NONE) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double dark = SkyView.skyDarkness(level.getStarBrightness(partial), level.getRainLevel(partial));
        // Below this darkness, a daytime or rainy sky, nothing is drawn at all.
        if (dark < 0.02) {
            return;
        }
        Vec3 eye = camera.getPosition();
        double far = mc.gameRenderer.getDepthFar();
        double radius = far * DOME;
        // Read once so that begin and the final render type agree on shaded or plain.
        boolean shaded = RocketRenderTypes.shaded();
        QUADS.begin(eye, far * 0.9, shaded, camera.getLeftVector(), camera.getUpVector());
        // Fractional game ticks keep orbital positions moving smoothly between ticks.
        double time = level.getGameTime() + (double) partial;
        V3 from = new V3(eye.x, eye.y, eye.z);
        for (Satellite satellite : satellites) {
            V3 dir = SkyView.direction(MissileConfig.radarEarthRadius, from,
                    satellite.orbit().position(time));
            if (dir == null) {
                continue;
            }
            // Skip directions too hazy to show anything.
            double haze = SkyView.haze(dir);
            if (haze <= 0.01) {
                continue;
            }
            boolean moving = !satellite.orbit().geostationary();
            // Seeds come from the id, so a satellite's flare pattern stays stable across frames.
            int seed = satellite.id().hashCode();
            double flare = SkyView.flare(time, seed, moving, 2.5);
            // With darkness 1 and haze 0.5, a moving satellite gets 0.45 and a geostationary one
            // gets 0.275.
            double alpha = dark * haze * (moving ? 0.9 : 0.55);
            int colour = satellite.kind() == SatelliteKind.COMMS ? 0xE6EEFF : 0xFFF0D2;
            double x = eye.x + dir.x() * radius;
            double y = eye.y + dir.y() * radius;
            double z = eye.z + dir.z() * radius;
            // With a far plane of 256 the radius is 204.8, so a moving point is about 0.86 times
            // the square root of the flare.
            double size = radius * (moving ? LOW_SIZE : HIGH_SIZE) * Math.sqrt(flare);
            // The core's alpha is capped at 1, and a faint halo of 2.8 times the size and 0.14 of
            // the alpha follows with its own seed.
            QUADS.disc(x, y, z, size, RocketFxRender.argb(Math.min(1.0, alpha * flare), colour), seed);
            QUADS.disc(x, y, z, size * 2.8, RocketFxRender.argb(0.14 * alpha * flare, colour), seed + 1);
        }
        QUADS.draw(RocketRenderTypes.glow(shaded));
    }
}
