/*
 * Carries one control desk slot's configuration from the client to the server and applies it
 * there. The stream codec reads and writes the position, the slot and the configuration compound.
 * register installs a play-to-server handler, and that handler defers apply to the game's main
 * thread. apply first passes the sending player and the position to ServerPayloadGuard. Only if
 * that passes and a ControlDeskBlockEntity stands at the position does the slot and configuration
 * go to configure, and its result becomes the return value.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * A module configuration for one slot of a control desk, sent from the client to the server.
 */

public record ConfigureModulePayload(BlockPos pos, int slot, CompoundTag config) implements CustomPacketPayload {
    public static final Type<ConfigureModulePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "configure_module"));

    /**
     * The order of the three field pairs is the wire order: position, then the slot as a var-int,
     * then the compound. Both ends decode with this same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureModulePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ConfigureModulePayload::pos,
            ByteBufCodecs.VAR_INT, ConfigureModulePayload::slot,
            ByteBufCodecs.COMPOUND_TAG, ConfigureModulePayload::config,
            ConfigureModulePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(IEventBus modEventBus) {
        // The registrar's version string must match between client and server for the payload to
        // be accepted. The handler runs on the network thread, so it only forwards to handle.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event ->
                event.registrar("1").playToServer(TYPE, STREAM_CODEC, (payload, context) ->
                        handle(payload, context)));
    }

    private static void handle(ConfigureModulePayload payload, IPayloadContext context) {
        // enqueueWork moves apply onto the main game thread, where block entities are read and
        // changed.
        context.enqueueWork(() -> apply(context.player(), payload));
    }

    /**
     * Checks the player against the desk position and hands the configuration to the desk at that position. Returns whether it was applied.
     */
    public static boolean apply(Player player, ConfigureModulePayload payload) {
        // The guard runs before any block entity lookup, so a rejected payload never reaches the
        // desk.
        if (!ServerPayloadGuard.check(player, payload.pos())) {
            return false;
        }
        // The pattern match yields false when the position holds no block entity or one of another
        // type. Otherwise the result is whatever configure reports for the slot.
        return player.level().getBlockEntity(payload.pos()) instanceof ControlDeskBlockEntity desk
                && desk.configure(payload.slot(), payload.config());
    }
}
