/*
 * Client-to-server packet that edits a battery's link code or settings through its open menu. The
 * client sends the position, an action byte, an int argument and a code string. handle queues the
 * work onto the server thread, and apply checks the sender's open menu before changing anything.
 * Settings are replaced, not mutated: each action builds a copy through a with method and passes
 * it to setSettings, so untouched fields keep their values.
 */
package org.solbenex.create_nuclearindustry.missile.defense.battery;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/** {@code SET_CODE} sets the battery's link code; {@code SET_AUTO}, {@code arg} 0/1;
 * {@code SET_DOCTRINE}, {@code arg} the {@link Doctrine} ordinal; {@code SET_ZONE_RADIUS},
 * {@code arg} the radius. Server-side every change re-runs {@link ServerPayloadGuard#check}. */
public record BatteryConfigurePayload(BlockPos pos, byte action, int arg, String code) implements CustomPacketPayload {

    public static final byte SET_CODE = 0;
    public static final byte SET_AUTO = 1;
    public static final byte SET_DOCTRINE = 2;
    public static final byte SET_ZONE_RADIUS = 3;
    public static final byte ZONE_HERE = 4;   // re-center the zone on the battery's own block

    public static final Type<BatteryConfigurePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "battery_configure"));

    /**
     * Wire layout in record order. arg is a VarInt. The codec limits code to 16 characters, so a
     * longer string fails to encode or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BatteryConfigurePayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, BatteryConfigurePayload::pos,
            ByteBufCodecs.BYTE, BatteryConfigurePayload::action,
            ByteBufCodecs.VAR_INT, BatteryConfigurePayload::arg,
            ByteBufCodecs.stringUtf8(16), BatteryConfigurePayload::code,
            BatteryConfigurePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(IEventBus bus) {
        // Registered serverbound only, under protocol version "1".
        bus.addListener(RegisterPayloadHandlersEvent.class, e -> e.registrar("1").playToServer(
                TYPE, CODEC,
                (payload, context) -> handle(payload, context)));
    }

    private static void handle(BatteryConfigurePayload p, IPayloadContext context) {
        // The change is queued to the server's main thread, where block entities can be touched. A
        // non-server player is ignored.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                apply(player, p);
            }
        });
    }

    public static boolean apply(ServerPlayer player, BatteryConfigurePayload p) {
        // Refuses unless all of these hold: the player's open container is a battery menu for this
        // same position, the menu is still valid, the guard passes and the menu holds a battery.
        // On refusal it returns false and changes nothing, so a client can only edit a battery it
        // actually has open.
        if (!(player.containerMenu instanceof InterceptorBatteryMenu menu)
                || !menu.pos.equals(p.pos) || !menu.stillValid(player)
                || !ServerPayloadGuard.check(player, p.pos) || menu.battery == null) {
            return false;
        }
        var battery = menu.battery;
        switch (p.action) {
            // The code string is stored as received, within the codec's 16-character limit.
            case SET_CODE -> battery.setCode(p.code);
            // Any nonzero arg turns auto mode on; 0 turns it off.
            case SET_AUTO -> battery.setSettings(battery.settings().withAuto(p.arg != 0));
            case SET_DOCTRINE -> battery.setSettings(
                    battery.settings().withDoctrine(Doctrine.byOrdinal(p.arg)));
            case SET_ZONE_RADIUS -> battery.setSettings(battery.settings()
                    .withZone(battery.settings().zoneX(), battery.settings().zoneZ(), p.arg));
            case ZONE_HERE -> battery.setSettings(battery.settings()
                    .withZone(battery.getBlockPos().getX(), battery.getBlockPos().getZ(),
                            battery.settings().zoneRadius()));
            // An unknown action byte changes nothing and reports false.
            default -> {
                return false;
            }
        }
        return true;
    }
}
