package org.solbenex.create_nuclearindustry.antimatter.conduit;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.energy.FeBuffer;
import org.solbenex.create_nuclearindustry.accelerator.physics.ConduitTransfer;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;

/**
 * Carries a small FE buffer ({@link #BUFFER_TICKS} times the per-block FE setting),
 * ticks its {@link ConduitNetwork} (rebuilding it when invalid), and publishes its
 * powered/flowing status for the goggle readout.
 */
public class AntimatterConduitBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /** Buffer size as a multiple of the per-block FE setting. */
    public static final int BUFFER_TICKS = 100;

    /**
     * The buffer size is read from config once at construction; tick resizes it if the setting
     * later changes.
     */
    private final FeBuffer energy = new FeBuffer(bufferCapacity(), this::setChanged);

    @Nullable
    private ConduitNetwork network;
    private boolean powered;
    private boolean flowing;
    private int syncedEnergy;
    public AntimatterConduitBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    private static int bufferCapacity() {
        // The max with 1 keeps the buffer non-empty when fePerBlock is 0 or negative, for example
        // 0 × 100 = 0 becomes 1.
        return Math.max(1, AntimatterConfig.conduit().fePerBlock() * BUFFER_TICKS);
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // Track config changes (the fePerBlock setting feeds the buffer size).
        int cap = bufferCapacity();
        if (cap != energy.getMaxEnergyStored()) energy.resize(cap);
        // A network is built lazily by whichever cell ticks first. The build calls joinNetwork on
        // every member cell, so they share that instance.
        if (network == null || !network.valid()) network = ConduitNetwork.build(level, worldPosition);
        // Every member cell calls tick on the shared network, so ConduitNetwork.tick must tolerate
        // being called several times per game tick.
        network.tick(level);
    }

    /** Network construction hook — called for every cell folded into a network. */
    void joinNetwork(ConduitNetwork network) {
        this.network = network;
    }

    public ConduitNetwork network() {
        if (network == null || !network.valid()) {
            // On the client the network is never built, so this can return null there or before
            // the level is set.
            if (level != null && !level.isClientSide) network = ConduitNetwork.build(level, worldPosition);
        }
        return network;
    }

    public void invalidateNetwork() {
        if (network != null) network.invalidate();
        // Invalidating the shared instance forces every other cell holding it to rebuild as well.
        network = null;
    }

    @Override
    public void invalidate() {
        invalidateNetwork();
        super.invalidate();
    }

    // --- status (synced for the goggle tooltip) ---

    void setStatus(boolean powered, boolean flowing) {
        // Data is sent only on a real change, which avoids a packet every tick; a moving buffer
        // is sent at most every 10 ticks.
        if (powered != this.powered || flowing != this.flowing
                || energy.getEnergyStored() != syncedEnergy && level.getGameTime() % 10 == 0) {
            this.powered = powered;
            this.flowing = flowing;
            syncedEnergy = energy.getEnergyStored();
            sendData();
        }
    }

    public boolean powered() {
        return powered;
    }

    public boolean flowing() {
        return flowing;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public FeBuffer buffer() {
        return energy;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String base = "create_nuclearindustry.antimatter_conduit.goggles.";
        ConduitTransfer.Params p = AntimatterConfig.conduit();
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("     ")
                .append(Component.translatable(powered ? base + "powered" : base + "unpowered"))
                .withStyle(powered ? ChatFormatting.GREEN : ChatFormatting.RED));
        tooltip.add(Component.literal("     ")
                .append(Component.translatable(flowing ? base + "flowing" : base + "idle",
                        String.format(Locale.ROOT, "%.2f", p.ratePerTick() * 20)))
                .withStyle(flowing ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        tooltip.add(Component.literal("     ")
                .append(Component.translatable(base + "energy",
                        energy.getEnergyStored(), energy.getMaxEnergyStored(), p.fePerBlock()))
                .withStyle(ChatFormatting.GRAY));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Energy", energy.getEnergyStored());
        // Clients get the buffer's size too, which follows the config on the server.
        if (clientPacket) tag.putInt("EnergyMax", energy.getMaxEnergyStored());
        tag.putBoolean("Powered", powered);
        tag.putBoolean("Flowing", flowing);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // The client's buffer is resized first, so the synced energy is not clamped to the old size.
        if (clientPacket) energy.resize(tag.getInt("EnergyMax"));
        // Powered and flowing are also restored from the client packet, which is how the goggle
        // tooltip sees the server's status.
        energy.set(tag.getInt("Energy"));
        powered = tag.getBoolean("Powered");
        flowing = tag.getBoolean("Flowing");
    }
}
