package org.solbenex.create_nuclearindustry.accelerator.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTerminal;
import org.solbenex.create_nuclearindustry.accelerator.physics.ActivationModel;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * The beam dump: where accelerated beams end up, and where accumulated
 * activation becomes a physical problem.
 *
 * <p>Activation is stored together with the game time it was last updated at;
 * when ticks were missed, the gap is covered by decay before the next tick.
 *
 * <p>Doubles as a {@link RadiationEmitter}, its strength derived from the
 * activity and the incoming beam power.
 *
 * <p>On destroy (unless a ship is moving), the stored activity is converted into
 * low- and intermediate-level waste and a fraction is contaminated onto the
 * surrounding terrain — see {@link #dismantle}.
 */
public class BeamDumpBlockEntity extends SmartBlockEntity implements BeamTerminal, RadiationEmitter, IHaveGoggleInformation {
    /** Terrain contamination deposited on dismantle, as a fraction of stored activity. */
    public static final double CONTAMINATION_PER_ACTIVITY = 0.05;
    /**
     * Lifetime of the dismantle contamination, in ticks; at 20 ticks a second, 6000 is five
     * minutes.
     */
    public static final int CONTAMINATION_TICKS = 6000;

    /** Server→client sync cadence for the goggle readout. */
    private static final int SYNC_INTERVAL = 20;

    private double activity;
    private double incomingPower;
    private double incomingEnergy;
    /**
     * Long.MIN_VALUE marks "no beam yet", so now - lastBeamTick is huge and the first tick treats
     * the input as zero.
     */
    private long lastBeamTick = Long.MIN_VALUE;
    /** Game time the stored activity is exact for; missed ticks are covered by decay. */
    private long lastUpdate = Long.MIN_VALUE;
    /**
     * Values last sent to clients; a sync only happens when the live values drift more than 1%
     * from these.
     */
    private double syncedActivity, syncedPower;

    public BeamDumpBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void initialize() {
        super.initialize();
        // Only the server keeps the emitter registry, and invalidate removes the entry on the same
        // side.
        if (level != null && !level.isClientSide) RadiationEmitters.register(this);
    }

    @Override
    public void invalidate() {
        if (level != null && !level.isClientSide) RadiationEmitters.unregister(this);
        super.invalidate();
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        var now = level.getGameTime();
        var params = AcceleratorConfig.activation();
        // Cover the ticks missed since the last update: with no input only decay applies.
        if (lastUpdate != Long.MIN_VALUE && now - lastUpdate > 1) {
            // The current tick is covered by the ActivationModel.tick call below, so one tick is
            // left out: a gap from 100 to 105 decays over 4 ticks, then ticks once.
            long elapsed = now - lastUpdate - 1;
            activity = ActivationModel.decay(params, activity, elapsed);
        }
        lastUpdate = now;
        // The beam has to be refreshed every tick; if it last arrived two or more ticks ago, power
        // and energy read as zero for this step.
        if (now - lastBeamTick > 1) { incomingPower = 0; incomingEnergy = 0; }
        activity = ActivationModel.tick(params, activity, incomingPower);

        if (now % SYNC_INTERVAL == 0) {
            // The 1% threshold is taken against at least 1, so small values near zero must change
            // by more than 0.01 before a packet is sent.
            if (Math.abs(activity - syncedActivity) > 0.01 * Math.max(1, syncedActivity)
                || Math.abs(incomingPower - syncedPower) > 0.01 * Math.max(1, syncedPower)) {
                syncedActivity = activity;
                syncedPower = incomingPower;
                setChanged();
                sendData();
            }
        }
    }

    @Override
    public void receiveBeam(double energyMev, double current, double powerKw) {
        if (level == null) return;
        // Negative inputs are clamped to zero; the beam is only counted while receiveBeam is
        // called again within a tick.
        this.incomingPower = Math.max(0, powerKw);
        this.incomingEnergy = Math.max(0, energyMev);
        this.lastBeamTick = level.getGameTime();
    }

    @Override
    public double activity() {
        return activity;
    }

    public double incomingPower() {
        return incomingPower;
    }

    /** Sets the activity level, clamped at zero. */
    public void setActivity(double activity) {
        this.activity = Math.max(0, activity);
    }

    @Override
    public Vec3 radiationOrigin() {
        return getBlockPos().getCenter();
    }

    @Override
    public double radiationStrength() {
        return ActivationModel.strength(AcceleratorConfig.activation(), activity, incomingPower);
    }

    /**
     * Converts stored activity into low- and intermediate-level waste stacks and
     * contaminates the area. Called from {@link #destroy} unless a ship is moving.
     */
    public static void dismantle(Level level, BlockPos pos, double activity) {
        var waste = ActivationModel.wasteFor(AcceleratorConfig.activation(), activity);
        if (waste.isEmpty()) return;

        if (waste.lowLevel() > 0)
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get(), waste.lowLevel()));
        if (waste.intermediateLevel() > 0)
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get(), waste.intermediateLevel()));

        FalloutData.contaminate(level, pos, activity * CONTAMINATION_PER_ACTIVITY, CONTAMINATION_TICKS);
    }

    @Override
    public void destroy() {
        // During a moving ship assembly the block is relocated rather than broken, so no waste
        // drops and no contamination happen.
        if (ShipAssembly.isMoving()) { super.destroy(); return; }
        super.destroy();
        // The stored activity is read after super.destroy, so it still holds at this point; the
        // drops only happen on the server.
        if (level != null && !level.isClientSide) dismantle(level, getBlockPos(), activity);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String k = "create_nuclearindustry.accelerator.dump.goggles.";
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("     ").append(Component.translatable(k + "beam", fmt(incomingPower)))
            .withStyle(incomingPower > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        tooltip.add(Component.literal("     ").append(Component.translatable(k + "activity", String.format(Locale.ROOT, "%.2f", activity)))
            .withStyle(activity >= AcceleratorConfig.activation().wasteThreshold() ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
        return true;
    }

    private static String fmt(double value) { return String.format(Locale.ROOT, "%.1f", value); }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("Activity", activity);
        // The update time is saved so that on load the time spent unloaded decays in the first
        // tick.
        tag.putLong("LastUpdate", lastUpdate);
        if (clientPacket) {
            // Incoming power is sent to clients only for the goggle readout; on the server it is
            // always derived again from the live beam.
            tag.putDouble("Incoming", incomingPower);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        activity = tag.getDouble("Activity");
        // Tags without LastUpdate fall back to the sentinel, which skips catch-up decay on the
        // first tick.
        lastUpdate = tag.contains("LastUpdate") ? tag.getLong("LastUpdate") : Long.MIN_VALUE;
        if (clientPacket) {
            incomingPower = tag.getDouble("Incoming");
        }
    }
}
