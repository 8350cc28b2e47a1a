/*
 * Carries one accelerator control action from the client screen to the server as a block position,
 * an integer action code and a double argument. It is registered for client-to-server play traffic
 * only. On arrival, its handler defers to apply on the server's main thread. apply checks the
 * sender and position, looks up the controller block entity there, and sends the action code to
 * one controller call.
 */
package org.solbenex.create_nuclearindustry.accelerator.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/** GUI to server actions for one accelerator controller. */
public record AcceleratorControlPayload(BlockPos pos, int action, double value) implements CustomPacketPayload {

    public static final int START = 0;
    public static final int STOP = 1;
    /** Sets the energy-ramp setpoint; {@code value} is the fraction 0-1. */
    public static final int ENERGY = 2;
    /** Sets the current-ramp setpoint; {@code value} is the fraction 0-1. */
    public static final int CURRENT = 3;

    /**
     * Channel id under the mod namespace. At registration, this TYPE pairs the payload with its
     * codec and handler.
     */
    public static final Type<AcceleratorControlPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "accelerator_control"));

    /**
     * Fields are written and read in the order pos, action, value. The action code travels as a
     * variable-length int and the value as a full double.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AcceleratorControlPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, AcceleratorControlPayload::pos,
                    ByteBufCodecs.VAR_INT, AcceleratorControlPayload::action,
                    ByteBufCodecs.DOUBLE, AcceleratorControlPayload::value,
                    AcceleratorControlPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(IEventBus modEventBus) {
        // The string passed to registrar is this channel's version.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event ->
                event.registrar("1").playToServer(TYPE, STREAM_CODEC, AcceleratorControlPayload::handle));
    }

    private static void handle(final AcceleratorControlPayload payload, final IPayloadContext context) {
        // Network handlers may run off the main thread, so the block entity work is queued onto it
        // through enqueueWork.
        context.enqueueWork(() -> apply(context.player(), payload));
    }

    /** Applies one verified action from {@code player}; returns whether anything was applied. */
    public static boolean apply(Player player, AcceleratorControlPayload payload) {
        BlockPos pos = payload.pos();
        if (!ServerPayloadGuard.check(player, pos)
                || !(player.level().getBlockEntity(pos) instanceof AcceleratorControllerBlockEntity controller)) {
            return false;
        }
        double value = payload.value();
        // NaN or infinite values are rejected before any state is touched. START and STOP ignore
        // value, but the check applies to them too.
        if (!Double.isFinite(value)) return false;
        // The acting player is handed to the controller before the action runs.
        controller.setOperator(player);
        switch (payload.action()) {
            case START -> controller.requestStart();
            case STOP -> controller.requestStop();
            case ENERGY -> controller.setEnergySetpoint(value);
            case CURRENT -> controller.setCurrentSetpoint(value);
            // Unknown action codes apply nothing and report false.
            default -> { return false; }
        }
        return true;
    }
}
