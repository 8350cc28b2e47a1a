/*
 * Draws the nuclear cloud's far mesh on top of Distant Horizons terrain after DH renders each
 * frame. The before-render hook copies DH's model-view and projection matrices into static fields
 * and sets a flag. The after-render hook uses them once, then clears the flag. The draw binds DH's
 * depth texture so the shader can hide the cloud behind distant terrain, describes DH's depth
 * convention through uniforms, draws with blending, and restores the vanilla matrices and render
 * state. A failure during a draw sets a static flag that stops both hooks.
 */
package org.solbenex.create_nuclearindustry.integration.dh;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthDirection;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthRange;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiAfterRenderEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.solbenex.create_nuclearindustry.explosive.client.NuclearExplosionEffects;
import org.slf4j.Logger;

/**
 * The actual Distant Horizons drawing, touching only the public API: the two {@code DhApiMat4f}
 * matrices, the {@code IDhApiRenderProxy} depth texture, and the vanilla {@code MeshData} the shared
 * geometry builds. Everything here is referenced from {@link DistantHorizonsCompat#initClient}
 * only, so nothing links it when DH is absent.
 */
final class DhFarCloudPass {

    private static final Logger LOGGER = LogUtils.getLogger();

    // DH's matrices, captured once per frame; the inverse projection is derived from them below.
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    /**
     * Holds DH's projection, not the vanilla one, so vertices project into DH's extended view
     * distance.
     */
    private static final Matrix4f PROJECTION = new Matrix4f();
    /**
     * Filled on each draw by inverting PROJECTION into it, which leaves PROJECTION itself
     * unchanged.
     */
    private static final Matrix4f INVERSE_PROJECTION = new Matrix4f();

    /**
     * Set by capture and cleared by draw, so each captured pair of matrices is drawn at most once.
     */
    private static boolean captured;
    /**
     * Stays null until the shader load delivers it through the registerShader callback; draw skips
     * every frame until then.
     */
    private static ShaderInstance shader;

    /** A failure switches this whole pass off (a DH API change is not worth a render crash). */
    private static boolean broken;

    private DhFarCloudPass() {
    }

    static void register(IEventBus modEventBus) {
        modEventBus.addListener(DhFarCloudPass::onRegisterShaders);

        // Capture the matrices before DH renders, then draw after it has rendered.
        DhApiEventRegister.on(DhApiBeforeRenderEvent.class, new DhApiBeforeRenderEvent() {
            @Override
            public void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> event) {
                if (!broken) {
                    capture(event.value);
                }
            }
        });
        DhApiEventRegister.on(DhApiAfterRenderEvent.class, new DhApiAfterRenderEvent() {
            @Override
            public void afterRender(DhApiEventParam<Void> event) {
                if (broken) {
                    return;
                }
                try {
                    draw();
                } catch (RuntimeException | LinkageError e) {
                    // Both hooks read this static flag, so after one failure neither captures nor
                    // draws again.
                    broken = true;
                    LOGGER.warn("Drawing the nuclear cloud over Distant Horizons failed; it stays within the vanilla view", e);
                }
            }
        });
    }

    private static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(),
                            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "far_cloud"),
                            DefaultVertexFormat.POSITION_COLOR),
                    loaded -> shader = loaded);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so a missing shader escapes from shader
            // registration instead of being caught here.
            throw new RuntimeException("Could not load the far nuclear cloud shader", e);
        }
    }

    /** A null parameter leaves nothing to draw this frame. */
    private static void capture(DhApiRenderParam param) {
        if (param == null) {
            captured = false;
            return;
        }
        set(MODEL_VIEW, param.mcModelViewMatrix);
        set(PROJECTION, param.dhProjectionMatrix);
        captured = true;
    }

    private static void set(Matrix4f into, DhApiMat4f m) {
        // JOML's set takes values column by column, so DH's fields are walked with the second
        // index fixed: m00, m10, m20 and m30 fill JOML's first column.
        into.set(m.m00, m.m10, m.m20, m.m30, m.m01, m.m11, m.m21, m.m31,
                m.m02, m.m12, m.m22, m.m32, m.m03, m.m13, m.m23, m.m33);
    }

    private static void draw() {
        Minecraft mc = Minecraft.getInstance();
        if (!captured || shader == null || mc.level == null) {
            return;
        }
        // Cleared before the proxy checks, so a frame skipped as deferred or not ready cannot
        // reuse these matrices on a later frame.
        captured = false;
        IDhApiRenderProxy proxy = DhApi.Delayed.renderProxy;
        if (proxy == null || deferred(proxy)) {
            return;
        }

        float partial = mc.getTimer().getGameTimeDeltaPartialTick(false);
        // A null mesh means there is nothing to draw; it returns before any GL state is changed.
        MeshData mesh = NuclearExplosionEffects.farMesh(
                partial, mc.gameRenderer.getMainCamera(), mc.gameRenderer.getRenderDistance());
        if (mesh == null) {
            return;
        }
        // Returns -1 when DH supplies no depth texture.
        int depth = depthTexture(proxy);

        RenderTarget target = mc.getMainRenderTarget();
        // Passing true also sets the viewport to the main target's size.
        target.bindWrite(true);
        // The projection and model-view are swapped for DH's matrices here and restored in reverse
        // order at the end.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(PROJECTION, VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.set(MODEL_VIEW);
        RenderSystem.applyModelViewMatrix();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // The depth test is off and depth writes are disabled, so the cloud never writes depth;
        // the shader hides it behind terrain by reading DH's depth texture instead.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        // Hand the shader DH's depth texture (0 when there is none, with occlusion off).
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        // Math.max turns the -1 sentinel into texture 0, so no stale texture stays bound.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, Math.max(0, depth));
        RenderSystem.setShaderTexture(0, Math.max(0, depth));
        // For example, a depth of -1 binds texture 0 and sets Occlude to 0, so the shader skips
        // the depth comparison.
        shader.safeGetUniform("Occlude").set(depth > 0 ? 1.0F : 0.0F);
        shader.safeGetUniform("InverseProjMat").set(PROJECTION.invert(INVERSE_PROJECTION));
        shader.safeGetUniform("ScreenSize").set(target.width, target.height);
        // With reverse Z, a cleared depth buffer holds 0; otherwise it holds 1.
        shader.safeGetUniform("EmptyDepth").set(proxy.getDepthDirection() == EDhApiDepthDirection.REVERSE_Z ? 0.0F : 1.0F);
        // Set to 1 when DH's depth range is 0 to 1, and 0 for any other range.
        shader.safeGetUniform("DepthZeroToOne").set(proxy.getDepthRange() == EDhApiDepthRange.ZERO_TO_POS_ONE ? 1.0F : 0.0F);

        RenderSystem.setShader(() -> shader);
        // Clears the record of the last bound buffer, so drawWithShader binds this mesh's buffer.
        BufferUploader.invalidate();
        BufferUploader.drawWithShader(mesh);

        // Reverses the state changes above, so the rest of the frame sees the vanilla settings
        // again.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /** DH throws until its renderer exists, then asks whether it draws deferred this frame. */
    private static boolean deferred(IDhApiRenderProxy proxy) {
        try {
            // Called only for its exception; its result is discarded.
            proxy.getDepthDirection();
            return proxy.getDeferTransparentRendering();
        } catch (IllegalStateException notReady) {
            // A renderer that is not ready counts as deferred, so draw skips that frame.
            return true;
        }
    }

    private static int depthTexture(IDhApiRenderProxy proxy) {
        DhApiResult<Integer> id = proxy.getDhDepthTextureGlId();
        // Only a successful result with a non-null payload gives a texture id; every other case
        // gives -1.
        return id.success && id.payload != null ? id.payload : -1;
    }
}
