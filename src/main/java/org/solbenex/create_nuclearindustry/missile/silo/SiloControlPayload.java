package org.solbenex.create_nuclearindustry.missile.silo;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Client→server requests bound to the open {@link SiloMenu}. A request is only acted on
 * when the player's open menu names this silo, the menu is still valid, and
 * {@link ServerPayloadGuard} accepts the player for this position.
 * <ul>
 *   <li>{@code CONFIGURE} — point the launch at {@code target}; bit 0 of {@code arg} is the
 *       airburst flag.</li>
 *   <li>{@code ARM} — arm the silo.</li>
 *   <li>{@code DISARM} — disarm the silo and sync it to clients.</li>
 *   <li>{@code SELECT} — select silo slot {@code arg} in the menu.</li>
 * </ul>
 */
public record SiloControlPayload(BlockPos pos, int action, BlockPos target, int arg) implements CustomPacketPayload {

    /**
     * These action codes travel as var-ints; changing a value breaks clients and servers that
     * disagree on it.
     */
    public static final int CONFIGURE = 0;
    public static final int ARM = 1;
    public static final int DISARM = 2;
    public static final int SELECT = 3;

    public static final Type<SiloControlPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "silo_control"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SiloControlPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SiloControlPayload::pos,
            ByteBufCodecs.VAR_INT, SiloControlPayload::action,
            BlockPos.STREAM_CODEC, SiloControlPayload::target,
            ByteBufCodecs.VAR_INT, SiloControlPayload::arg,
            SiloControlPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void register(IEventBus bus) {
        // Protocol version "1" must match on both sides, so bump it whenever the codec layout
        // changes.
        bus.addListener(RegisterPayloadHandlersEvent.class, e -> e.registrar("1").playToServer(TYPE, CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    Player player = ctx.player();
                    // Every check must pass before any action runs; a request for a different silo
                    // than the open menu is dropped silently.
                    if (!(player.containerMenu instanceof SiloMenu menu) || !menu.pos.equals(p.pos)
                            || !menu.stillValid(player) || !ServerPayloadGuard.check(player, p.pos)
                            || !(player.level().getBlockEntity(p.pos) instanceof SiloControllerEntity c)) return;
                    switch (p.action) {
                        // Only bit 0 of arg is read for CONFIGURE; higher bits are ignored.
                        case CONFIGURE -> c.configure(player, p.target, (p.arg & 1) != 0);
                        case ARM -> c.arm(player);
                        // DISARM syncs explicitly so clients see the disarmed state at once; the
                        // other actions leave syncing to the entity.
                        case DISARM -> { c.disarm(); c.sendData(); }
                        case SELECT -> menu.select(p.arg);
                        // Unknown action codes are ignored rather than rejected.
                        default -> { }
                    }
                })));
    }
}
