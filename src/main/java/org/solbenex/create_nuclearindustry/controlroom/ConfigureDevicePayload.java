/*
 * Carries a device position, a part index and a configuration tag from client to server. The codec
 * fixes the wire layout, register hooks the handler into the server-bound registrar, handle defers
 * to apply, and apply checks reach before passing the tag to the block entity.
 */
package org.solbenex.create_nuclearindustry.controlroom;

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

/** Client-to-server: set the configuration of one part of a device. */
public record ConfigureDevicePayload(BlockPos pos, int part, CompoundTag config) implements CustomPacketPayload {

    public static final Type<ConfigureDevicePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "configure_device"));

    /**
     * Fields are encoded and decoded in this order, so reordering them breaks the wire format
     * without changing the protocol version.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureDevicePayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ConfigureDevicePayload::pos,
                    ByteBufCodecs.VAR_INT, ConfigureDevicePayload::part,
                    ByteBufCodecs.COMPOUND_TAG, ConfigureDevicePayload::config,
                    ConfigureDevicePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event ->
                event.registrar("1").playToServer(TYPE, STREAM_CODEC, ConfigureDevicePayload::handle));
    }

    private static void handle(ConfigureDevicePayload payload, IPayloadContext context) {
        // Work is queued to run on the main game thread, where block entities may be touched;
        // apply's result is discarded.
        context.enqueueWork(() -> apply(context.player(), payload));
    }

    /** Applies the configuration if the player may reach the device; returns whether it was applied. */
    public static boolean apply(Player player, ConfigureDevicePayload payload) {
        // The guard runs before the block entity lookup.
        if (!ServerPayloadGuard.check(player, payload.pos())) return false;
        // False when the block entity is absent, is not configurable, or rejects the part or tag.
        return player.level().getBlockEntity(payload.pos()) instanceof ConfigurableDevice device
                && device.configure(payload.part(), payload.config());
    }
}
