/*
 * Carries a configure request from the radar screen to the server and applies it there. The codec
 * packs position, action, code and zone fields into one message. The handler registered in
 * register moves the work onto the server thread and passes it to apply. apply accepts the packet
 * only for the radar the player has open, then lets the action pick the code, the zone or the
 * acknowledge. Every packet carries every field, and the action decides which ones are read.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Client to server: configure a radar from its screen.
 */
public record RadarConfigurePayload(BlockPos pos, int action, String code, int x, int z, int radius)
        implements CustomPacketPayload {

    /** Set the radar's code. */
    public static final int SET_CODE = 0;
    /** Set the intercept zone (centre + radius). */
    public static final int SET_ZONE = 1;
    /** Stand the alarm down. */
    public static final int ACKNOWLEDGE = 2;

    /** Furthest a zone centre may lie from the radar on each axis; values beyond are clamped. */
    public static final int MAX_ZONE_OFFSET = 100_000;

    public static final Type<RadarConfigurePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "radar_configure"));

    /**
     * Fields are written and read in the listed order. The code string is capped at 16 characters
     * on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RadarConfigurePayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, RadarConfigurePayload::pos,
                    ByteBufCodecs.VAR_INT, RadarConfigurePayload::action,
                    ByteBufCodecs.stringUtf8(16), RadarConfigurePayload::code,
                    ByteBufCodecs.VAR_INT, RadarConfigurePayload::x,
                    ByteBufCodecs.VAR_INT, RadarConfigurePayload::z,
                    ByteBufCodecs.VAR_INT, RadarConfigurePayload::radius,
                    RadarConfigurePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void register(IEventBus bus) {
        bus.addListener(RegisterPayloadHandlersEvent.class, e ->
                e.registrar("1")
                        .playToServer(TYPE, CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                            if (ctx.player() instanceof ServerPlayer player) apply(player, p);
                        })));
    }

    /**
     * Apply a configure packet, authorisation checked against the player's open screen.
     * A packet naming a position other than the open radar is refused.
     */
    public static boolean apply(ServerPlayer player, RadarConfigurePayload p) {
        // The packet is refused unless all of these hold: the open menu is a RadarMenu for this
        // exact position, the menu is still valid, the guard check passes, and the block entity
        // there is a radar.
        if (!(player.containerMenu instanceof RadarMenu menu)
                || !menu.pos.equals(p.pos) || !menu.stillValid(player)
                || !ServerPayloadGuard.check(player, p.pos)
                || !(player.level().getBlockEntity(p.pos) instanceof RadarBlockEntity radar)) return false;
        switch (p.action) {
            case SET_CODE -> radar.setCode(p.code);
            case SET_ZONE -> {
                // Keeps the zone centre within MAX_ZONE_OFFSET of the radar. For example, a radar
                // at x=50 sent x=200000 stores x=100050.
                int x = clamp(p.x, p.pos.getX() - MAX_ZONE_OFFSET, p.pos.getX() + MAX_ZONE_OFFSET);
                int z = clamp(p.z, p.pos.getZ() - MAX_ZONE_OFFSET, p.pos.getZ() + MAX_ZONE_OFFSET);
                // The radius is clamped to 0..20000, so a negative radius becomes 0.
                radar.setZone(x, z, clamp(p.radius, 0, 20000));
            }
            case ACKNOWLEDGE -> radar.acknowledge();
            // An unknown action changes nothing and reports failure.
            default -> { return false; }
        }
        return true;
    }

    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
}
