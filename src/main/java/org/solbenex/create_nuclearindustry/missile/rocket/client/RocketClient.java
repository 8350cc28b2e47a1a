/*
 * Keeps client-side rocket contraptions and missile puppets posed each client tick from the flight
 * the client shows, and registers how the rocket and debris entities are drawn. init adds a
 * lowest-priority end-of-tick listener that drives placeRockets, and queues Flywheel visual
 * registration during client setup. placeRockets poses missiles first, then poses each rocket
 * either from its ClientFlight, with the tick's start and end positions sharing one attitude, or
 * from server sync when no flight is found. registerRenderers is separate from init and has to be
 * called from the renderer registration event.
 */
package org.solbenex.create_nuclearindustry.missile.rocket.client;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.render.ContraptionEntityRenderer;
import com.simibubi.create.content.contraptions.render.ContraptionVisual;

import dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;
import org.solbenex.create_nuclearindustry.missile.entity.MissileEntity;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlight;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlights;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketContraptionEntity;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketPose;
import org.solbenex.create_nuclearindustry.missile.rocket.RocketRegistry;

/** Client wiring for the rocket contraption entity. */
public final class RocketClient {
    private RocketClient() {}

    public static void init(IEventBus modEventBus) {
        // Placement runs at the end of each client tick, after the other listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ClientTickEvent.Post.class, event -> placeRockets());
        // Setup events may run off the main thread, so enqueueWork defers the visualizer
        // registration until it can run there safely.
        modEventBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(RocketClient::registerVisuals));
    }

    /** Registers the contraption entity renderer for the rocket and its debris. */
    public static void registerRenderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
        // Rocket and debris both use Create's stock contraption renderer, so they draw like any
        // other contraption.
        event.registerEntityRenderer(RocketRegistry.ROCKET.get(), ContraptionEntityRenderer::new);
        event.registerEntityRenderer(RocketRegistry.ROCKET_DEBRIS.get(), ContraptionEntityRenderer::new);
    }

    @SuppressWarnings("unchecked")
    private static void registerVisuals() {
        // The unchecked cast, allowed by the annotation above, lets the registered type be passed
        // to a builder that expects a contraption entity type.
        SimpleEntityVisualizer.builder((EntityType<? extends AbstractContraptionEntity>) RocketRegistry.ROCKET.get())
                .factory((context, entity, partialTick) -> new ContraptionVisual(context, entity, partialTick))
                .skipVanillaRender(entity -> false)
                .apply();
        // skipVanillaRender returns false, so the renderer registered in registerRenderers still
        // runs alongside this visual.
        SimpleEntityVisualizer.builder((EntityType<? extends AbstractContraptionEntity>) RocketRegistry.ROCKET_DEBRIS.get())
                .factory((context, entity, partialTick) -> new ContraptionVisual(context, entity, partialTick))
                .skipVanillaRender(entity -> false)
                .apply();
    }

    /**
     * Poses every client rocket from its shown flight, or from the server sync when
     * no flight is known for it.
     */
    private static void placeRockets() {
        // With no client level, such as on the title screen, there is nothing to place.
        if (Minecraft.getInstance().level == null) return;
        // Missiles are posed before rockets within the same tick.
        placeMissiles();
        for (RocketContraptionEntity rocket : RocketContraptionEntity.clientRockets()) {
            // Skips rockets that were removed or that belong to a level other than the one
            // currently loaded.
            if (rocket.isRemoved() || rocket.level() != Minecraft.getInstance().level) continue;
            // A rocket with no flight id is treated the same as one whose flight the client does
            // not know.
            ClientFlight flight = rocket.flightId() == null ? null : ClientFlights.get(rocket.flightId());
            if (flight == null) {
                // No shown flight: the pose comes from the entity's own sync.
                rocket.placeFromServer();
                continue;
            }
            // The end-of-tick attitude is used for both bounds.
            Quaternionf q = flight.attitude(1);
            // Copies the JOML quaternion component by component (x, y, z, w) into the physics type
            // that RocketPose expects.
            RocketAttitude.Quat attitude = new RocketAttitude.Quat(q.x, q.y, q.z, q.w);
            // position(0) and position(1) are the tick's two bounds, and both become anchors under
            // the same attitude; the JOML quaternion is passed along as well.
            rocket.placeOnClient(
                    RocketPose.anchor(v3(flight.position(0)), attitude),
                    RocketPose.anchor(v3(flight.position(1)), attitude),
                    q);
        }
    }

    /** Poses every client missile puppet from the flight it shows, when that flight is known. */
    private static void placeMissiles() {
        for (MissileEntity missile : MissileEntity.clientPuppets()) {
            if (missile.isRemoved() || missile.level() != Minecraft.getInstance().level
                    || missile.shownFlight() == null) continue;
            ClientFlight flight = ClientFlights.get(missile.shownFlight());
            if (flight == null) continue;
            // Missiles take the two positions and the velocity directly, with no anchor and no
            // attitude.
            missile.placeOnClient(flight.position(0), flight.position(1), flight.velocity());
        }
    }

    /**
     * Converts component by component from Minecraft's vector to the physics vector.
     */
    private static V3 v3(Vec3 v) {
        return new V3(v.x, v.y, v.z);
    }
}
