package org.solbenex.create_nuclearindustry.accelerator.blockentity;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorAttachment;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorSupply;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;
import org.solbenex.create_nuclearindustry.accelerator.energy.FeBuffer;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;
import org.solbenex.create_nuclearindustry.accelerator.physics.FeDrive;
import org.solbenex.create_nuclearindustry.fusion.heating.HeatingDrive;

/**
 * The kinetic block entity shared by the accelerator's machine attachments.
 * <p>
 * The block's {@link #role} selects what it needs and what it supplies:
 * <ul>
 *   <li><b>role == null</b> — the ion source: it bids its drive on the source
 *       channel.</li>
 *   <li><b>KLYSTRON</b> — needs a minimum speed; supplies radio-frequency.</li>
 *   <li><b>MAGNET_POWER</b> — supplies magnets.</li>
 *   <li><b>VACUUM_PUMP</b> — supplies pump drive.</li>
 * </ul>
 * <p>
 * Rotation provides the drive; when FE input is enabled, an FE buffer sized
 * from {@link FeDrive#buffer} tops up the rotation shortfall while the block is
 * linked and the beam is not offline.
 */
public class AcceleratorMachineBlockEntity extends KineticBlockEntity implements AcceleratorAttachment {

    /** A linked machine not observed by its controller for this many ticks is
     *  treated as unlinked. */
    static final int OBSERVE_TIMEOUT = 60;

    /** The FE buffer holds this many ticks of rated demand. */
    static final int BUFFER_TICKS = 20;

    /** Minimum ticks between client syncs of a moved drive. */
    static final int SYNC_INTERVAL = 10;

    /** Which service this block supplies, or {@code null} for the ion source.
     *  The accounting ({@link #contribute}, {@link #energyDemand},
     *  {@link #stressPerRpm}) switches on it. */
    @Nullable
    private final AttachmentRole role;

    protected final FeBuffer energy;
    /** The combined drive currently applied (rotation + energy), clamped to 1. */
    private double drive;
    /** The last tick's energy-derived drive. Server-only; not synced. */
    private double energyDrive;
    /** Whether the block is in a formed, linked multiblock. Synced to the
     *  client. */
    private boolean linked;
    /** The beam phase last observed; synced to the client.
     *  {@link BeamPhase#OFFLINE} when unlinked. */
    private BeamPhase phase = BeamPhase.OFFLINE;
    /** The game time this block was last observed by the controller, so a stalled
     *  controller (never reports) is detected as un-observed. */
    private long lastObserved = Long.MIN_VALUE;
    /** The drive and buffered energy last sent to clients, and when. */
    private double syncedDrive;
    private int syncedEnergy;
    private long lastSync;

    public AcceleratorMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                         @Nullable AttachmentRole role) {
        super(type, pos, state);
        this.role = role;
        // The buffer starts sized for 1024 FE/t of demand and is resized on the first server tick
        // to the role's real demand.
        this.energy = new FeBuffer(FeDrive.buffer(1024.0, BUFFER_TICKS), this::setChanged);
    }

    /** The service this block supplies, or {@code null} for the ion source. */
    @Nullable
    public AttachmentRole role() {
        return role;
    }

    /** Rotational stress per RPM for this block's role (the ion source uses the
     *  ion-source figure). */
    public double stressPerRpm() {
        // A null role is the ion source, so it is checked before the switch, which would throw on
        // null.
        if (role == null) return AcceleratorConfig.ionSourceStress;
        return switch (role) {
            case KLYSTRON -> AcceleratorConfig.klystronStress;
            case MAGNET_POWER -> AcceleratorConfig.magnetSupplyStress;
            // CRYO and INTERLOCK share the pump figures so the switch covers every role.
            case VACUUM_PUMP, CRYO, INTERLOCK -> AcceleratorConfig.pumpStress;
        };
    }

    /** Rated RPM for this block's role. */
    public double ratedSpeed() {
        if (role == null) return AcceleratorConfig.ionSourceRatedSpeed;
        return switch (role) {
            case KLYSTRON -> AcceleratorConfig.klystronRatedSpeed;
            case MAGNET_POWER -> AcceleratorConfig.magnetSupplyRatedSpeed;
            case VACUUM_PUMP, CRYO, INTERLOCK -> AcceleratorConfig.pumpRatedSpeed;
        };
    }

    /**
     * The minimum RPM this block needs. Only the KLYSTRON has a floor; the other
     * roles run at any positive speed, contributing proportionally.
     */
    public double minSpeed() {
        // For non-klystron roles the floor is 0, so any nonzero speed gives some drive.
        return role == AttachmentRole.KLYSTRON ? AcceleratorConfig.klystronMinSpeed : 0.0;
    }

    /**
     * The drive provided by rotation, from 0 to 1. The klystron uses
     * {@link HeatingDrive#load}; the other roles scale linearly between the
     * minimum and the rated speed.
     */
    public double rotationDrive() {
        if (role == AttachmentRole.KLYSTRON) {
            return HeatingDrive.load(this.getSpeed(), AcceleratorConfig.klystron());
        }
        // The speed's sign is ignored, so either direction of rotation drives equally.
        double rpm = Math.abs(this.getSpeed());
        double min = minSpeed();
        if (rpm <= min) return 0;
        // The divisor is at least 1, so a rated speed at or below the minimum does not divide by
        // zero. For example, min 0, rated 64, rpm 32 gives 0.5.
        return Math.min(1.0, (rpm - min) / Math.max(1.0, ratedSpeed() - min));
    }

    /** The FE per tick this block needs at full rated drive. */
    public double energyDemand() {
        return FeDrive.demand(stressPerRpm(), ratedSpeed(), AcceleratorConfig.fePerSu);
    }

    /** The drive currently applied. */
    public double drive() {
        return drive;
    }

    /** Whether this block is linked into a formed structure. */
    public boolean linked() {
        return linked;
    }

    /** The observed {@link BeamPhase}, or {@link BeamPhase#OFFLINE} when
     *  unlinked. */
    public BeamPhase phase() {
        return phase;
    }

    /** The FE buffer this block draws from, or {@code null} when FE input is
     *  disabled. */
    @Nullable
    public IEnergyStorage energy() {
        return AcceleratorConfig.feInput ? energy : null;
    }

    @Override
    public void tick() {
        super.tick();
        // Drive and buffer bookkeeping run only on the server; the client gets drive from synced
        // data.
        if (level == null || level.isClientSide) return;
        // A linked block no longer observed by its controller is treated as
        // unlinked, so it doesn't stay latched on.
        if (linked && level.getGameTime() - lastObserved > OBSERVE_TIMEOUT) {
            observe(BeamReadings.NONE);
        }

        double demand = energyDemand();
        // The capacity follows current demand, which depends on config values, so a config change
        // resizes the buffer.
        int cap = FeDrive.buffer(demand, BUFFER_TICKS);
        if (cap != energy.getMaxEnergyStored()) {
            energy.resize(cap);
            sendData();
        }
        double rotational = rotationDrive();

        // This is reset each tick, so energy drive only lasts while the buffer is being drawn.
        energyDrive = 0;
        // Top up the rotation shortfall from the buffer, but only while the block
        // wants to be running (linked and the beam isn't off).
        if (AcceleratorConfig.feInput && wantsPower() && rotational < 1.0 && demand > 0) {
            // Only the shortfall is drawn, rounded up. For example, demand 100 with rotation 0.3
            // takes 70 FE.
            int needed = (int) Math.ceil(demand * (1.0 - rotational));
            energyDrive = FeDrive.fromEnergy(energy.take(needed), demand);
        }
        // Rotation and energy can add to more than 1, so the sum is clamped.
        this.drive = Math.min(1.0, rotational + energyDrive);
        // A drive moved by a percent, or a buffer that took in or gave out energy, is sent at most
        // every SYNC_INTERVAL ticks, as the helium well sends its tank, since a change of speed is
        // sent before the next tick works out its drive.
        if ((Math.abs(drive - syncedDrive) >= 0.01 || energy.getEnergyStored() != syncedEnergy)
                && level.getGameTime() - lastSync >= SYNC_INTERVAL) {
            syncedDrive = drive;
            syncedEnergy = energy.getEnergyStored();
            lastSync = level.getGameTime();
            sendData();
        }
    }

    /** The drive this block can offer. While running this is the tick's drive;
     *  otherwise the rotation drive plus what the stored energy could cover, at
     *  least the last drive, clamped to 1. */
    public double availableDrive() {
        // While running, the tick has already spent the energy, so counting the stored energy
        // again would overstate drive.
        if (wantsPower()) return drive;  // the tick path already blends it
        double demand = energyDemand();
        double energyDrive = (AcceleratorConfig.feInput && demand > 0)
            ? FeDrive.fromEnergy(energy.getEnergyStored(), demand)
            : 0;
        // Idle blocks report what they could offer from rotation plus stored FE, without spending
        // it. The last drive is kept as a floor.
        return Math.min(1.0, Math.max(drive, rotationDrive() + energyDrive));
    }

    /** Whether this block draws from its buffer—i.e. it is linked and the beam
     *  is not offline. */
    protected boolean wantsPower() {
        return linked && phase != BeamPhase.OFFLINE;
    }

    @Override
    public void contribute(AcceleratorSupply.Builder supply) {
        // Each role turns the same 0–1 drive into its own channel.
        double d = availableDrive();
        if (role == null) {
            // The ion source bids its drive on the source channel.
            supply.source(d);
            return;
        }
        switch (role) {
            // Supply scales linearly with drive. For example, half drive gives half the configured
            // klystron power.
            case KLYSTRON -> supply.radioFrequency(AcceleratorConfig.klystronPower * d);
            case MAGNET_POWER -> supply.magnets(AcceleratorConfig.magnetsPerSupply * d);
            case VACUUM_PUMP -> supply.pump(d);
            // These roles supply nothing from here.
            case CRYO -> {}
            case INTERLOCK -> {}
        }
    }

    @Override
    public void observe(BeamReadings readings) {
        if (level == null || level.isClientSide) return;
        boolean nowLinked = readings.formed();
        // Only a formed reading refreshes the timestamp; an unformed one resets it so the timeout
        // can't fire on stale data.
        lastObserved = nowLinked ? level.getGameTime() : Long.MIN_VALUE;
        // An unformed structure always reports OFFLINE, whatever phase the readings carry.
        BeamPhase nowPhase = nowLinked ? readings.phase() : BeamPhase.OFFLINE;
        // Only sync on a change, so we don't spam updates every pulse.
        if (nowLinked != linked || nowPhase != phase) {
            linked = nowLinked;
            phase = nowPhase;
            sendData();
        }
    }

    @Override
    public float calculateStressApplied() {
        // Stress per RPM comes straight from the role's config value, so changing the role's
        // config changes the network load.
        this.lastStressApplied = (float) stressPerRpm();
        return this.lastStressApplied;
    }

    // --- Create goggle tooltip -------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String k = "create_nuclearindustry.accelerator.machine.goggles.";
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()).withStyle(ChatFormatting.GOLD));

        float s = Math.abs(this.getSpeed());
        tooltip.add(line(Component.translatable(k + "speed", fmt(s), fmt(ratedSpeed())),
            s >= ratedSpeed() ? ChatFormatting.GREEN : (s > minSpeed() ? ChatFormatting.YELLOW : ChatFormatting.RED)));

        if (AcceleratorConfig.feInput) {
            tooltip.add(line(Component.translatable(k + "energy", energy.getEnergyStored(), energy.getMaxEnergyStored(), fmt(energyDemand())), ChatFormatting.GRAY));
        }

        // The current drive (rotation + energy) as a percentage.
        tooltip.add(line(Component.translatable(k + "drive", fmt(drive * 100)),
            drive > 0.99 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));

        // What this block supplies at the current drive.
        if (role != null) {
            // A null-role ion source shows no output line; CRYO and INTERLOCK fall under the pump
            // line through default.
            Component output = switch (role) {
                case KLYSTRON -> Component.translatable(k + "klystron",
                    fmt1(AcceleratorConfig.klystronPower * drive), fmt1(AcceleratorConfig.klystronPower));
                case MAGNET_POWER -> Component.translatable(k + "magnets",
                    fmt(AcceleratorConfig.magnetsPerSupply * drive), AcceleratorConfig.magnetsPerSupply);
                default -> Component.translatable(k + "pump", fmt(drive * 100));
            };
            tooltip.add(line(output, ChatFormatting.AQUA));
        }

        tooltip.add(line(Component.translatable(linked ? k + "linked" : k + "not_linked", Component.translatable(phase.langKey())),
            linked ? ChatFormatting.GRAY : ChatFormatting.RED));
        tooltip.add(Component.empty()); // spacing gap before the stress section
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    protected static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    protected static String fmt(double v) {
        // Locale.ROOT keeps the decimal formatting the same on every client locale.
        return String.format(Locale.ROOT, "%.0f", v);
    }

    protected static String fmt1(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    // --- NBT / sync ------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Stored energy and drive are saved both to disk and in client packets.
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putDouble("Drive", drive);
        // Linked and phase go only in client packets; on load they stay unset until the controller
        // observes the block again.
        if (clientPacket) {
            // The buffer is sized on the server's tick; a client's own is never resized.
            tag.putInt("Capacity", energy.getMaxEnergyStored());
            tag.putBoolean("Linked", linked);
            tag.putString("Phase", phase.name());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A load sizes the buffer from the demand first, so a buffer larger than the starting one
        // keeps its energy.
        energy.resize(clientPacket ? tag.getInt("Capacity") : FeDrive.buffer(energyDemand(), BUFFER_TICKS));
        // A save without the key reads back 0 energy.
        energy.set(tag.getInt("Energy"));
        drive = tag.getDouble("Drive");
        if (clientPacket) {
            linked = tag.getBoolean("Linked");
            // The phase is sent by enum name, and BeamReadings.phase turns the name back into a
            // value on read.
            phase = BeamReadings.phase(tag.getString("Phase"));
        }
    }
}
