package org.solbenex.create_nuclearindustry.missile.orbit.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * The ground station turns its dish to the nearest covering satellite on its code.
 *
 * <p>The target is worked out in the station's own local frame (so it also
 * works on ships), with the earth's curvature taken into account.</p>
 *
 * <p>When nothing on the code is up, the head sweeps slowly at a shallow
 * elevation instead of freezing in the last direction it was asked for.</p>
 */
public class GroundStationRenderer extends KineticBlockEntityRenderer<GroundStationBlockEntity> {

    /** Rest pose: straight up. */
    private static final float PARK_ELEVATION = 90f;

    /** Elevation of the slow search sweep. */
    private static final float SCAN_ELEVATION = 35f;

    /**
     * Lowest elevation the dish is aimed at, in degrees; targets nearer the horizon are raised to
     * this.
     */
    private static final float MIN_ELEVATION = 10f;

    /** Slew rate in degrees per tick per unit of kinetic speed. */
    private static final float SLEW_PER_RPM = 0.05f;

    /** Cap on the slew rate, in degrees per tick. */
    private static final float MAX_SLEW = 6f;

    /** How slowly it wanders when there is nothing to track. */
    private static final float SCAN_FRACTION = 0.15f;

    /**
     * Time constant of the eased approach, in ticks, so the head does not snap
     * the instant it has slew to spare.
     */
    private static final float EASE_TICKS = 4f;

    /** The head's aim, smoothed across frames so it slews instead of teleporting. */
    private static final Map<GroundStationBlockEntity, Aim> AIMS = new WeakHashMap<>();

    private static final class Aim {
        float azimuth;
        float elevation = PARK_ELEVATION;
        /** Game time of the last frame. */
        double time = Double.NaN;
    }

    public GroundStationRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(GroundStationBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;
        BlockState state = be.getBlockState();

        standardKineticRotationTransform(CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, Direction.DOWN), be, light)
                .renderInto(ms, buffer.getBuffer(RenderType.solid()));

        Aim aim = aim(be, level, level.getGameTime() + (double) partialTicks);

        // The mount turns about the station axis; the dish additionally tilts about its pivot.
        float[] axis = OrbitPartials.STATION_AXIS;
        float[] pivot = OrbitPartials.DISH_PIVOT;

        CachedBuffers.partial(OrbitPartials.STATION_MOUNT, state)
                .translate(axis[0], axis[1], axis[2]).rotateYDegrees(-aim.azimuth).translate(-axis[0], -axis[1], -axis[2])
                .light(light).renderInto(ms, buffer.getBuffer(RenderType.solid()));

        CachedBuffers.partial(OrbitPartials.STATION_DISH, state)
                .translate(axis[0], axis[1], axis[2]).rotateYDegrees(-aim.azimuth).translate(-axis[0], -axis[1], -axis[2])
                .translate(pivot[0], pivot[1], pivot[2]).rotateXDegrees(aim.elevation).translate(-pivot[0], -pivot[1], -pivot[2])
                .light(light).renderInto(ms, buffer.getBuffer(RenderType.solid()));
    }

    /**
     * The current head aim, after slewing this frame's distance towards the
     * current target. Azimuth 0 looks −Z; positive turns towards +X.
     */
    private static Aim aim(GroundStationBlockEntity be, Level level, double time) {
        Aim aim = AIMS.computeIfAbsent(be, b -> new Aim());

        // The first frame moves nothing, and a gap of more than 20 ticks, such as after a pause,
        // is capped so the dish cannot jump across the sky.
        boolean first = Double.isNaN(aim.time);
        double dt = first ? 0 : Mth.clamp(time - aim.time, 0, 20);
        aim.time = time;

        float rpm = Math.abs(be.getSpeed());
        // A turning station first seen (its chunk loaded, a player arriving) is drawn where it
        // already points, on its satellite or at its search elevation, not slewing from park.
        if (first && rpm != 0) {
            float[] target = target(be, level, time);
            aim.azimuth = target == null ? aim.azimuth : target[0];
            aim.elevation = target == null ? SCAN_ELEVATION : target[1];
        }
        // A stopped shaft freezes the dish but still updates the timestamp, so it does not jump
        // forward when power returns.
        if (rpm == 0 || dt <= 0) return aim;

        // Per-tick rate times elapsed ticks: 64 RPM gives 3.2 degrees per tick, and any speed of
        // 120 RPM or more is held at the 6 degree cap.
        float slew = (float) (Math.min(MAX_SLEW, rpm * SLEW_PER_RPM) * dt);
        float[] target = target(be, level, time);

        if (target == null) {
            // Nothing up there: wander slowly at a shallow fixed elevation.
            aim.azimuth = Mth.wrapDegrees(aim.azimuth + slew * SCAN_FRACTION);
            aim.elevation = approach(aim.elevation, SCAN_ELEVATION, slew, dt);
        } else {
            // The gap is wrapped to -180..180 so the dish turns the short way round.
            aim.azimuth = Mth.wrapDegrees(aim.azimuth + step(Mth.wrapDegrees(target[0] - aim.azimuth), slew, dt));
            aim.elevation = approach(aim.elevation, target[1], slew, dt);
        }
        return aim;
    }

    /** Move towards a target elevation, the same eased way as the azimuth. */
    private static float approach(float from, float to, float slew, double dt) {
        return from + step(to - from, slew, dt);
    }

    /**
     * This frame's move towards a gap: exponential ease, capped by {@code slew}
     * so a sudden new target cannot make the dish exceed its turn rate.
     */
    private static float step(float delta, float slew, double dt) {
        // Exponential ease: over one tick with EASE_TICKS 4 the dish covers about 22% of the
        // remaining gap, before the slew cap applies.
        float eased = (float) (delta * (1 - Math.exp(-dt / EASE_TICKS)));
        return Mth.clamp(eased, -slew, slew);
    }

    /**
     * Azimuth and elevation of the station's code's satellite nearest its mast,
     * in the station's own view frame — or null if nothing on the code is up.
     */
    private static float @Nullable [] target(GroundStationBlockEntity be, Level level, double time) {
        String code = be.code();
        // A station with no code never tracks and goes straight to the search sweep.
        if (code.isEmpty()) return null;

        BlockPos pos = be.getBlockPos();
        Vec3 world = ShipSpace.toWorld(level, pos);
        double radius = MissileConfig.radarEarthRadius;

        Satellite best = null;
        V3 bestAt = null;
        double bestDistance = Double.MAX_VALUE;

        for (Satellite satellite : ClientSatellites.all()) {
            // Only bodies on this station's code whose coverage includes the station's world
            // position are candidates; the nearest of them by straight-line distance is picked.
            if (!code.equals(satellite.code()) || !satellite.orbit().covers(world.x, world.z, time, radius)) continue;

            V3 at = satellite.orbit().position(time);
            double dx = at.x() - world.x, dy = at.y() - world.y, dz = at.z() - world.z;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bestDistance) {
                best = satellite;
                bestAt = at;
                bestDistance = d;
            }
        }
        if (best == null) return null;

        Vec3 local = ShipSpace.localView(level, pos, new Vec3(bestAt.x(), bestAt.y(), bestAt.z()))
                .subtract(Vec3.atCenterOf(pos).add(0, 0.5, 0)); // from the top of the block

        double ground = Math.sqrt(local.x * local.x + local.z * local.z);
        // Same d²/(2R) curvature drop as in SkyView, so distant satellites sit lower than plain
        // geometry would place them.
        double drop = radius > 0 ? ground * ground / (2.0 * radius) : 0;

        // atan2(x, -z) makes −Z azimuth 0 and +X 90, as documented on aim().
        float azimuth = (float) Math.toDegrees(Math.atan2(local.x, -local.z));
        float elevation = (float) Math.toDegrees(Math.atan2(local.y - drop, ground));
        return new float[] { azimuth, Mth.clamp(elevation, MIN_ELEVATION, 90f) };
    }

    @Override
    public AABB getRenderBoundingBox(GroundStationBlockEntity be) {
        return new AABB(be.getBlockPos()).inflate(0.3, 0, 0.3).expandTowards(0, 0.85, 0);
    }
}
