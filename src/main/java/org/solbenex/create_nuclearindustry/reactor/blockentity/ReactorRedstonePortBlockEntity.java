/*
 * Drives a reactor redstone port on the server. Each tick it lets a ControllerLink re-resolve a
 * reactor whose structure lists this port. It recomputes the output level when the link changes,
 * or every REFRESH_INTERVAL ticks otherwise. The level depends on the MODE block-state property
 * and is stored in the POWER property, with neighbours notified. Clients receive only a linked
 * flag through the update tag, and the goggle tooltip shows that flag instead of doing a link
 * lookup.
 */
package org.solbenex.create_nuclearindustry.reactor.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;

/** Redstone interface that translates controller telemetry and states into power. */
public class ReactorRedstonePortBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * Ticks between periodic signal recomputations while the link is unchanged.
     */
    private static final int REFRESH_INTERVAL = 10;
    /**
     * Core temperatures from this value up to MAX_SIGNAL_TEMPERATURE map linearly onto 0..15. For
     * example, 1760 gives 1740/3480 = 0.5, which becomes 7.5 and rounds to 8.
     */
    private static final double MIN_SIGNAL_TEMPERATURE = 20.0d;
    private static final double MAX_SIGNAL_TEMPERATURE = 3500.0d;

    /**
     * A reactor is accepted only if its current structure contains this port's position; a reactor
     * without a structure is rejected.
     */
    private final ControllerLink<ReactorBlockEntity> link = new ControllerLink<>(
        this,
        ReactorBlockEntity.class,
        (reactor, position) -> reactor.getStructure().map(structure -> structure.containsRedstonePort(position)).orElse(false)
    );
    private int refreshCounter;
    /** Clients have no link of their own: whether the server's port has its reactor. */
    private boolean clientLinked;

    public ReactorRedstonePortBlockEntity(BlockPos position, BlockState state) {
        super(AllNuclearEntities.REACTOR_REDSTONE_PORT.get(), position, state);
    }

    public void tick() {
        if (this.level == null || this.level.isClientSide) {
            return;
        }

        // The position is captured before ticking so that a relink back to the same controller
        // does not send a client update.
        Optional<BlockPos> before = this.link.linkedPos();
        boolean relinked = this.link.tick();
        if (relinked && !this.link.linkedPos().equals(before)) this.sync();
        // Because of the short-circuit, the counter is not incremented on a relink tick; it is
        // reset and the signal is refreshed at once.
        if (relinked || ++this.refreshCounter >= REFRESH_INTERVAL) {
            this.refreshCounter = 0;
            this.refreshSignal();
        }
    }

    /**
     * The signal is refreshed first, so the POWER property reflects the new reactor before the
     * linked flag is synced.
     */
    public void setLinkedController(BlockPos controllerPos) {
        this.link.link(controllerPos);
        this.refreshSignal();
        this.sync();
    }

    public void clearLinkedController(BlockPos controllerPos) {
        // Nothing is recomputed unless unlink returns true.
        if (this.link.unlink(controllerPos)) {
            this.refreshSignal();
            this.sync();
        }
    }

    /**
     * Marks the block entity dirty. On the server, sendBlockUpdated with UPDATE_CLIENTS makes
     * clients receive getUpdatePacket, which carries getUpdateTag.
     */
    private void sync() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.getBlockPos(), this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Records whether a reactor actually resolves now, not merely whether a position is
        // stored.
        tag.putBoolean("Linked", this.link.find().isPresent());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        this.handleUpdateTag(packet.getTag(), registries);
    }

    /**
     * super is not called, so only the Linked flag is read on the client; onDataPacket routes
     * through here as well.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        this.clientLinked = tag.getBoolean("Linked");
    }

    public Optional<ReactorBlockEntity> getLinkedReactor() {
        return this.link.find();
    }

    public RedstonePortMode getMode() {
        return this.getBlockState().getValue(ReactorRedstonePortBlock.MODE);
    }

    public void refreshSignal() {
        if (this.level == null || this.level.isClientSide) {
            return;
        }

        BlockState state = this.getBlockState();
        // Returns early if the block state has no POWER property.
        if (!state.hasProperty(ReactorRedstonePortBlock.POWER)) return;
        int signal = this.link.find()
            .map(reactor -> signalFor(state.getValue(ReactorRedstonePortBlock.MODE), reactor))
            .orElse(0);
        // Skipping an unchanged level avoids a block write and neighbour updates on every refresh.
        if (state.getValue(ReactorRedstonePortBlock.POWER) == signal) return;

        BlockState updated = state.setValue(ReactorRedstonePortBlock.POWER, signal);
        // Only UPDATE_CLIENTS is passed, so neighbours are notified explicitly below: those around
        // the port, then those around the block on its FACING side.
        this.level.setBlock(this.getBlockPos(), updated, Block.UPDATE_CLIENTS);
        this.level.updateNeighborsAt(this.getBlockPos(), updated.getBlock());
        this.level.updateNeighborsAt(this.getBlockPos().relative(updated.getValue(ReactorRedstonePortBlock.FACING)), updated.getBlock());
        this.setChanged();
    }

    public static int signalFor(RedstonePortMode mode, ReactorBlockEntity reactor) {
        return switch (mode) {
            case TEMPERATURE -> scaled((reactor.getCoreTemperature() - MIN_SIGNAL_TEMPERATURE)
                / (MAX_SIGNAL_TEMPERATURE - MIN_SIGNAL_TEMPERATURE));
            // A rated power of zero or less yields 0 instead of dividing by it.
            case POWER -> scaled(reactor.getRatedPower() <= 0.0 ? 0.0 : reactor.getPowerOutput() / reactor.getRatedPower());
            case FUEL -> comparator(reactor.getFuelRemaining(), reactor.getFuelCapacity());
            case COOLANT -> comparator(reactor.getCoolantAmount(), reactor.getTankCapacity());
            case STEAM -> comparator(reactor.getSteamAmount(), reactor.getTankCapacity());
            case SCRAM -> reactor.isScramRequested() ? 15 : 0;
            // A positive rod drive lights ROD_INSERT, a negative one lights ROD_WITHDRAW, and zero
            // lights neither.
            case ROD_INSERT -> reactor.rodDrive() > 0 ? 15 : 0;
            case ROD_WITHDRAW -> reactor.rodDrive() < 0 ? 15 : 0;
        };
    }

    private static int scaled(double fraction) {
        // Clamps out-of-range fractions, so a core below 20 degrees gives 0 and one above 3500
        // gives 15.
        return Math.max(0, Math.min(15, (int) Math.round(fraction * 15.0d)));
    }

    private static int comparator(double amount, double capacity) {
        if (amount <= 0.0d || capacity <= 0.0d) return 0;
        // Rounding up with a floor of 1 keeps any nonzero amount visible. For example, 1 of 1000
        // gives 0.015, which rounds up to 1, while a full or overfilled tank gives 15.
        return Math.max(1, Math.min(15, (int) Math.ceil((amount / capacity) * 15.0d)));
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        BlockState state = this.getBlockState();
        tooltip.add(Component.translatable("block.create_nuclearindustry.reactor_redstone_port").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("  ").append(Component.translatable(
            "create_nuclearindustry.redstone_port.mode",
            Component.translatable(ReactorRedstonePortBlock.modeKey(state.getValue(ReactorRedstonePortBlock.MODE)))
        )).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("  Output side: " + state.getValue(ReactorRedstonePortBlock.FACING).getName().toUpperCase())
            .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("  Redstone: " + state.getValue(ReactorRedstonePortBlock.POWER))
            .withStyle(ChatFormatting.RED));
        // On the client the link never resolves a reactor, so the flag synced from the server is
        // used instead.
        boolean linked = this.level != null && this.level.isClientSide ? this.clientLinked : this.link.find().isPresent();
        tooltip.add(Component.literal(linked ? "  Status: Linked" : "  Status: No reactor")
            .withStyle(linked ? ChatFormatting.GREEN : ChatFormatting.RED));
        return true;
    }
}
