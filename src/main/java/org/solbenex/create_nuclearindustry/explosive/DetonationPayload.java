/*
 * Carries one detonation's rendering data from the server to clients. The factory methods build
 * the payload in three ways: from a full detonation profile, as a dirty blast, or as an antimatter
 * blast. Dirty and antimatter blasts have no scale, wave radius or thermal radius, and they size
 * their fireball from a power or a radius. send sends the payload to each player in the level who
 * is within range by squared distance. On the client, the registered handler queues the payload
 * and passes it to NuclearExplosionEffects.add.
 */
package org.solbenex.create_nuclearindustry.explosive;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveModel;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.explosive.client.NuclearExplosionEffects;

/**
 * The blast announcement: sent once per detonation, carrying what clients need to render it —
 * the visual profile (see {@link DetonationProfile}), the wave radius at send time, and the seed.
 *
 * <p>Only players in the same level within {@link ExplosiveConfig#visualRange} receive it.
 */
public record DetonationPayload(Vec3 centre, float scale, float fireball,
                               float burstHeight, boolean airburst, float yieldKg,
                               float waveSpeed, float waveRadius, float thermalRadius, long seed,
                               DetonationStyle style)
        implements CustomPacketPayload {

    /**
     * This id links the payload to the codec and handler registered in register.
     */
    public static final Type<DetonationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "detonation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DetonationPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The reader below rebuilds the fields in exactly this order. Any change
                        // to field order or field types must be made in both the writer and the
                        // reader. The centre is three doubles, the seed is a long and the style is
                        // one byte.
                        buf.writeDouble(p.centre.x);
                        buf.writeDouble(p.centre.y);
                        buf.writeDouble(p.centre.z);
                        buf.writeFloat(p.scale);
                        buf.writeFloat(p.fireball);
                        buf.writeFloat(p.burstHeight);
                        buf.writeBoolean(p.airburst);
                        buf.writeFloat(p.yieldKg);
                        buf.writeFloat(p.waveSpeed);
                        buf.writeFloat(p.waveRadius);
                        buf.writeFloat(p.thermalRadius);
                        buf.writeLong(p.seed);
                        // The style is sent as its byte id and converted back with byId when read.
                        buf.writeByte(p.style.id());
                    },
                    buf -> new DetonationPayload(
                            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(),
                            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                            buf.readLong(), DetonationStyle.byId(buf.readByte())));

    /** True for the dirty and antimatter styles. */
    public boolean dirty() {
        return this.style == DetonationStyle.DIRTY || this.style == DetonationStyle.ANTIMATTER;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event ->
                event.registrar("2")
                        .playToClient(TYPE, STREAM_CODEC, (payload, context) -> context.enqueueWork(() ->
                                NuclearExplosionEffects.add(payload))));
    }

    /** Builds an announcement from a detonation profile. */
    public static DetonationPayload of(Vec3 centre, DetonationProfile profile,
                                       double waveRadius, long seed, DetonationStyle style) {
        // scale takes the profile's horizontal radius. Wave speed comes from the config at build
        // time rather than from the profile.
        return new DetonationPayload(centre, profile.horizontalRadius(),
                (float) profile.fireballRadius(), (float) profile.burstHeight(),
                profile.airburst(), (float) profile.yieldKg(),
                (float) CivilDefenseConfig.blastWaveSpeed, (float) waveRadius,
                (float) profile.thermalRadius(), seed, style);
    }

    /**
     * A dirty detonation: no scale, wave or thermal radius. The fireball and the stored yield
     * scale with the TNT power.
     */
    public static DetonationPayload dirty(Vec3 centre, float power, long seed) {
        // Power 3 gives 1.2, which is raised to the floor of 2. Power 10 gives a fireball of 4.
        float fireball = Math.max(2.0f, power * 0.4f);
        // The stored yield comes from the power and the configured yield-per-power factor, even
        // though the wave and thermal radii are sent as 0.
        double equivalentYield = BlastWaveModel.yieldKgFor(power, CivilDefenseConfig.blastWaveYieldPerPower);
        return new DetonationPayload(centre, 0.0f, fireball, 0.0f, false,
                (float) equivalentYield, (float) CivilDefenseConfig.blastWaveSpeed,
                0.0f, 0.0f, seed, DetonationStyle.DIRTY);
    }

    /** Antimatter annihilation: the fireball and the stored yield scale with the radius. */
    public static DetonationPayload antimatter(Vec3 centre, float radius, long seed) {
        // Radius 2 gives 1.0, which is raised to the floor of 1.5. Radius 8 gives a fireball of 4.
        float fireball = Math.max(1.5f, radius * 0.5f);
        // The blast radius is passed where the dirty case passes TNT power, using the same
        // yield-per-power factor.
        double equivalentYield = BlastWaveModel.yieldKgFor(radius, CivilDefenseConfig.blastWaveYieldPerPower);
        return new DetonationPayload(centre, 0.0f, fireball, 0.0f, false,
                (float) equivalentYield, (float) CivilDefenseConfig.blastWaveSpeed,
                0.0f, 0.0f, seed, DetonationStyle.ANTIMATTER);
    }

    /** Sends to players in this level within the visual range. */
    public void send(ServerLevel level) {
        double range = ExplosiveConfig.visualRange;
        for (ServerPlayer player : level.players()) {
            // Compares squared distances to avoid a square root. With a range of 256, a player 200
            // blocks away passes, since 40000 ≤ 65536. Only level.players() is scanned, so players
            // in other levels never receive the payload.
            if (player.position().distanceToSqr(this.centre) <= range * range) {
                PacketDistributor.sendToPlayer(player, this);
            }
        }
    }
}
