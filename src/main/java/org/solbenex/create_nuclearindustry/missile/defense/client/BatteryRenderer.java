package org.solbenex.create_nuclearindustry.missile.defense.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.missile.defense.battery.BatteryGeometry;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;

/**
 * Draws a battery's turntable, canister and loaded tubes. The turntable turns by the yaw
 * about {@link BatteryGeometry#TURRET_PIVOT}; the canister and tubes turn by yaw and pitch
 * about {@link BatteryGeometry#CANISTER_PIVOT} and slide back briefly after a shot.
 */
public class BatteryRenderer implements BlockEntityRenderer<InterceptorBatteryEntity> {

    /** How long the recoil animation lasts, in ticks. */
    private static final float RECOIL_TICKS = 6f;
    /** The canister's kick, in block units. */
    private static final float RECOIL = 0.16f;

    public BatteryRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(InterceptorBatteryEntity be, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null) return;
        float yaw = be.yaw(partialTick);
        float pitch = be.pitch(partialTick);
        // Ticks since the last shot, including the partial tick so the slide stays smooth between
        // ticks.
        float fired = be.getLevel().getGameTime() - be.lastFired() + partialTick;
        // Recoil falls linearly from 0.16 to 0 over 6 ticks; 3 ticks after firing it is 0.08.
        // Negative or older values give none.
        float recoil = fired >= 0 && fired < RECOIL_TICKS ? (1 - fired / RECOIL_TICKS) * RECOIL : 0;

        float[] t = BatteryGeometry.TURRET_PIVOT;
        partial(DefensePartials.TURRET, be)
                .translate(t[0], t[1], t[2])
                .rotateYDegrees(-yaw)
                .translate(-t[0], -t[1], -t[2])
                .light(light)
                .renderInto(pose, buffers.getBuffer(RenderType.solid()));

        canister(partial(DefensePartials.CANISTER, be), yaw, pitch, recoil, 0, 0)
                .light(light)
                .renderInto(pose, buffers.getBuffer(RenderType.solid()));

        for (int i = 0; i < 4; i++) {
            if (be.tubeInventory().getStackInSlot(i).isEmpty()) continue;
            float[] o = BatteryGeometry.TUBE_OFFSETS[i];
            // The round shows once the tube is ready, a cover while it is still loading.
            PartialModel model = be.loadingTicks(i) == 0 ? DefensePartials.TUBE_ROUND : DefensePartials.TUBE_COVER;
            canister(partial(model, be), yaw, pitch, recoil, o[0], o[1])
                    .light(light)
                    .renderInto(pose, buffers.getBuffer(RenderType.solid()));
        }
    }

    private static SuperByteBuffer partial(PartialModel model, InterceptorBatteryEntity be) {
        return CachedBuffers.partial(model, be.getBlockState());
    }

    private static SuperByteBuffer canister(SuperByteBuffer buffer, float yaw, float pitch,
                                            float recoil, float extraX, float extraY) {
        float[] p = BatteryGeometry.CANISTER_PIVOT;
        return buffer
                .translate(p[0], p[1], p[2])
                .rotateYDegrees(-yaw)
                .rotateXDegrees(pitch)
                .translate(extraX, extraY, recoil)
                .translate(-p[0], -p[1], -p[2]);
    }

    @Override
    public AABB getRenderBoundingBox(InterceptorBatteryEntity be) {
        // Cover the whole structure plus the canister's swing.
        return new AABB(be.getBlockPos()).expandTowards(1, 2, 1).inflate(0.25, 0, 0.25);
    }
}
