/*
 * Drives an air raid siren block on the server and feeds its state to clients. Every 10 server
 * ticks evaluate picks a cause: a redstone signal first, otherwise an inbound threat from
 * ThreatRegistry within the configured radius, otherwise none. It stores that cause and the
 * threat's impact time, and syncs them only when they change. It switches the block's SOUNDING
 * property only when sounding changes, and awards nearby players an advancement each time the
 * siren starts. On the client, tick only hands off to the installed siren ticker, while pitch and
 * the goggle tooltip read the synced cause and impact time.
 */
package org.solbenex.create_nuclearindustry.civildefense.siren;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.ThreatBoard;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;

/**
 * Air raid siren. Every {@link #CHECK_INTERVAL} ticks it checks for a redstone signal and for an
 * {@link ThreatRegistry inbound threat} within the configured radius, and sounds if either is present.
 */
public class AirRaidSirenBlockEntity extends SmartBlockEntity implements SoundingSiren, IHaveGoggleInformation {
    /**
     * Redstone outranks a threat. NONE is the only cause that leaves the siren silent.
     */
    public enum Cause { NONE, REDSTONE, THREAT }

    /** Ticks between cause checks. */
    private static final int CHECK_INTERVAL = 10;

    /**
     * Set only on the server in evaluate. It reaches clients through write/read, which is how
     * client-side pitch and tooltip follow it.
     */
    private Cause cause = Cause.NONE;
    /**
     * Game time in ticks at which the nearest threat lands, or 0 with no threat; the tooltip
     * subtracts level.getGameTime() from it.
     */
    private long impactAt;
    /**
     * Not written to NBT, so it starts again from 0 after the entity loads.
     */
    private int timer;

    public AirRaidSirenBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        // Clients never evaluate; the ticker does nothing until ClientHooks.install has been
        // called.
        if (level.isClientSide) {
            ClientHooks.tick(this);
            return;
        }
        // Pre-increment makes the check fire on the 10th tick: timer 9 becomes 10, evaluate runs,
        // and timer resets to 0.
        if (++timer >= CHECK_INTERVAL) {
            timer = 0;
            evaluate();
        }
    }

    /** Server: work out the cause, switch the block's sounding state, tell the advancement system. */
    public void evaluate() {
        // Public, so it keeps the server-only guard even when called outside tick.
        if (level == null || level.isClientSide) return;
        // The threat is looked up even when redstone wins, so impactAt still holds the threat's
        // time under a REDSTONE cause.
        ThreatBoard.Threat threat = ThreatRegistry.threatening(level, worldPosition,
                CivilDefenseConfig.sirenThreatRadius);
        // A powered siren with a threat in range gets REDSTONE, and so the slow alert wail rather
        // than the attack warble.
        Cause next = level.hasNeighborSignal(worldPosition) ? Cause.REDSTONE
                : threat != null ? Cause.THREAT : Cause.NONE;
        long nextImpact = threat != null ? threat.impactAt() : 0L;
        // Comparing both fields avoids sending a client update every 10 ticks while nothing
        // changes.
        if (next != cause || nextImpact != impactAt) {
            cause = next;
            impactAt = nextImpact;
            notifyUpdate(); // sync cause + ETA to clients
        }
        boolean sounding = next != Cause.NONE;
        BlockState state = getBlockState();
        // Writing the block only on a real change keeps the advancement to one award per
        // silent-to-sounding switch. Flag 3 updates neighbours and sends the new state to clients.
        if (state.getValue(AirRaidSirenBlock.SOUNDING) != sounding) {
            level.setBlock(worldPosition, state.setValue(AirRaidSirenBlock.SOUNDING, sounding), 3);
            if (sounding) {
                NuclearAdvancements.awardNearby(level, worldPosition, 24.0, NuclearEvent.SIREN_SOUNDED);
            }
        }
    }

    public Cause getCause() {
        return cause;
    }

    // --- SoundingSiren ------------------------------------------------------------------------

    @Override
    public boolean isSounding() {
        // Reads the block state rather than cause, so it matches the state clients receive.
        return getBlockState().getValue(AirRaidSirenBlock.SOUNDING);
    }

    /** Slow wail for a redstone alert, a quicker warble over an inbound threat. */
    @Override
    public float pitch(double ticks) {
        // THREAT gives the 60-tick period, and REDSTONE or NONE the 160-tick one.
        return SirenTone.wail(ticks, cause == Cause.THREAT ? SirenTone.ATTACK_PERIOD : SirenTone.ALERT_PERIOD);
    }

    // --- goggles & NBT ------------------------------------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.air_raid_siren"))
                .withStyle(ChatFormatting.GOLD));
        switch (cause) {
            case NONE ->
                tooltip.add(indent(Component.translatable("create_nuclearindustry.siren.silent")
                        .withStyle(ChatFormatting.GRAY)));
            case REDSTONE ->
                tooltip.add(indent(Component.translatable("create_nuclearindustry.siren.alert")
                        .withStyle(ChatFormatting.YELLOW)));
            case THREAT -> {
                tooltip.add(indent(Component.translatable("create_nuclearindustry.siren.attack")
                        .withStyle(ChatFormatting.RED)));
                // Without a level this yields 0, which falls through to the hazard line.
                long ticks = level == null ? 0 : impactAt - level.getGameTime();
                // (ticks + 19) / 20 rounds up to whole seconds: 21 ticks shows 2, 20 shows 1, 1
                // shows 1. At 0 or below the impact time has passed, so the hazard line shows
                // instead.
                tooltip.add(indent(ticks > 0
                        ? Component.translatable("create_nuclearindustry.siren.impact_in", (ticks + 19) / 20)
                                .withStyle(ChatFormatting.RED)
                        : Component.translatable("create_nuclearindustry.siren.hazard").withStyle(ChatFormatting.RED)));
            }
        }
        // Same radius that evaluate passes to ThreatRegistry.threatening.
        tooltip.add(indent(Component.translatable("create_nuclearindustry.siren.reach",
                CivilDefenseConfig.sirenThreatRadius).withStyle(ChatFormatting.DARK_GRAY)));
        return true;
    }

    /**
     * Five spaces set each detail line under the four-space header. Package-private so the
     * hand-crank siren reuses it.
     */
    static Component indent(Component line) {
        return Component.literal("     ").append(line);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Stored by enum name; read maps it back with valueOf.
        tag.putString("Cause", cause.name());
        tag.putLong("ImpactAt", impactAt);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        try {
            cause = Cause.valueOf(tag.getString("Cause"));
        } catch (IllegalArgumentException ignored) {
            cause = Cause.NONE; // missing or unknown value → start silent
        }
        // A missing key reads as 0, the same value as "no threat".
        impactAt = tag.getLong("ImpactAt");
    }
}
