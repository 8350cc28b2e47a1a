/*
 * Carries one operator command from the tokamak screen to the server as a block position, an
 * action code and a numeric value. register installs a client-to-server handler on the mod event
 * bus. Each received packet goes through handle to the server's main thread, where apply runs the
 * guard check, looks up the reactor block entity and makes the matching control call. Client and
 * server share the action codes and the codec's field order, so both sides must agree on them.
 */
package org.solbenex.create_nuclearindustry.fusion.gui;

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
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Controller button / setpoint packet, applied on the server.
 */
public record TokamakControlPayload(BlockPos pos, int action, double value) implements CustomPacketPayload {
    /**
     * Wire codes for action, matched in apply's switch; START, SHUTDOWN and HEATING_TOGGLE ignore
     * the value field.
     */
    public static final int START = 0;
    public static final int SHUTDOWN = 1;
    public static final int FUEL_RATE = 2;
    public static final int DT_RATIO = 3;
    public static final int HEATING_LEVEL = 4;
    public static final int HEATING_TOGGLE = 5;

    public static final Type<TokamakControlPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "tokamak_control"));

    /**
     * Encodes the position, then the action as a variable-length int, then the value as a double;
     * decoding reads them back in the same order into the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TokamakControlPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TokamakControlPayload::pos,
            ByteBufCodecs.VAR_INT, TokamakControlPayload::action,
            ByteBufCodecs.DOUBLE, TokamakControlPayload::value,
            TokamakControlPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            // Registrar for protocol version "1"; playToServer accepts this payload only in the
            // client-to-server direction.
            PayloadRegistrar registrar = event.registrar("1");
            registrar.playToServer(TYPE, STREAM_CODEC,
                    (payload, context) -> handle(payload, context));
        });
    }

    private static void handle(TokamakControlPayload payload, IPayloadContext context) {
        // enqueueWork defers apply to the server's main thread, so the block entity is read and
        // changed there rather than on the network thread.
        context.enqueueWork(() -> apply(context.player(), payload));
    }

    /**
     * Validates and applies one operator action. Returns false when the guard
     * check fails, no tokamak is at the position, the value is not finite or
     * the action is unknown.
     */
    public static boolean apply(Player player, TokamakControlPayload payload) {
        BlockPos pos = payload.pos();
        // The guard check runs before the block entity lookup; if either fails, nothing is changed
        // and apply returns false.
        if (!ServerPayloadGuard.check(player, pos)
                || !(player.level().getBlockEntity(pos) instanceof FusionReactorBlockEntity tokamak)) return false;

        double value = payload.value();
        // NaN or infinite values are refused for every action, including the ones that never use
        // the value.
        if (!Double.isFinite(value)) return false;

        tokamak.setOperator(player);
        switch (payload.action()) {
            case START -> tokamak.requestStart();
            case SHUTDOWN -> tokamak.requestShutdown();
            case FUEL_RATE -> tokamak.setFuelRate(value);
            case DT_RATIO -> tokamak.setDtRatio(value);
            // Changes only the level and keeps the current on/off state; the toggle below flips
            // the state and keeps the current level.
            case HEATING_LEVEL -> tokamak.setHeating(tokamak.isHeatingEnabled(), value);
            case HEATING_TOGGLE -> tokamak.setHeating(!tokamak.isHeatingEnabled(), tokamak.getHeatingLevel());
            default -> { return false; }
        }
        return true;
    }
}
