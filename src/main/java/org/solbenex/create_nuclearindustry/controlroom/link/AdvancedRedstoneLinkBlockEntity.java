package org.solbenex.create_nuclearindustry.controlroom.link;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.controlroom.ConfigurableDevice;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomPanels;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.panel.PanelSource;

/**
 * One transceiver. Its mode is part of the block state:
 * {@code receiver=false} transmits on its 4-character code,
 * {@code receiver=true} listens on it and drives its own output from the
 * strongest transmitter heard.
 *
 * <p>Endpoints live in the level's {@link AdvancedLinkNetwork}, not in a
 * pairing of two positions: any number of transmitters, any number of
 * receivers, all on the same four characters.</p>
 */
public class AdvancedRedstoneLinkBlockEntity extends SmartBlockEntity
        implements CodeLinkable, ConfigurableDevice, PanelSource {

    private String code = "";
    private int transmittedSignal;
    /**
     * Written by the network via setReceivedStrength; the block state follows later, in tick().
     */
    private int receivedSignal;
    // The output block state is written by tick(), never by the network
    private boolean receivedChanged;
    /**
     * Guards leave() so a device never removes itself from a network it never joined.
     */
    private boolean registered;

    public AdvancedRedstoneLinkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The device carries no behaviours.
    }

    @Override
    public void initialize() {
        super.initialize();
        join();
        // A transmitter put beside a signal sends it at once, not only after a neighbour changes.
        if (!level.isClientSide && !isReceiver())
            transmit(AdvancedRedstoneLinkBlock.powerAround(level, worldPosition));
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide)
            return;
        // Registers here as well, in case initialize() did not
        if (!registered)
            join();
        // Block state and neighbour updates happen here, on the tick, never inside a network
        // recompute.
        if (receivedChanged) {
            receivedChanged = false;
            BlockState state = getBlockState();
            boolean powered = receivedSignal > 0;
            // Only the POWERED change is skipped when unchanged; neighbours are still updated
            // because the strength may differ.
            if (state.getValue(AdvancedRedstoneLinkBlock.POWERED) != powered)
                level.setBlock(worldPosition,
                        state.setValue(AdvancedRedstoneLinkBlock.POWERED, powered), Block.UPDATE_CLIENTS);
            updateNeighbours();
            notifyUpdate();
        }
    }

    private void updateNeighbours() {
        BlockState state = getBlockState();
        level.updateNeighborsAt(worldPosition, state.getBlock());
        // The block behind the facing side is updated too, since it is the one driven by the
        // output.
        level.updateNeighborsAt(worldPosition.relative(state.getValue(AdvancedRedstoneLinkBlock.FACING).getOpposite()),
                state.getBlock());
    }

    private void join() {
        if (level == null || level.isClientSide)
            return;
        AdvancedLinkNetwork.add(level, this);
        registered = true;
    }

    private void leave() {
        if (level == null || level.isClientSide || !registered)
            return;
        AdvancedLinkNetwork.remove(level, this);
        registered = false;
    }

    // ── code ───────────────────────────────────────────────────────

    public String getCode() {
        return code;
    }

    /** Moves the device to the network of the sanitized new code. */
    public void setCode(String newCode) {
        String sanitized = LinkCode.sanitize(newCode);
        // Same code after sanitising means no network move and no update packet.
        if (sanitized.equals(code))
            return;
        // Leaving under the old code must come before the code changes, or the wrong set is
        // searched.
        leave();
        code = sanitized;
        join();
        notifyUpdate();
    }

    @Override
    public boolean configure(int part, CompoundTag config) {
        if (!config.contains("Code"))
            return false;
        setCode(config.getString("Code"));
        return true;
    }

    // ── mode ───────────────────────────────────────────────────────

    /**
     * Swaps transmit/receive. Leaving the network and re-entering it
     * under the new mode keeps {@link AdvancedLinkNetwork} bookkeeping
     * exact.
     */
    public void toggleMode() {
        if (level == null)
            return;
        // Leave while still in the old mode so the old network recomputes without this device.
        leave();
        BlockState state = getBlockState();
        boolean receiver = !state.getValue(AdvancedRedstoneLinkBlock.RECEIVER);
        // Both signals are cleared so the new mode starts with no carried-over strength.
        transmittedSignal = 0;
        receivedSignal = 0;
        level.setBlock(worldPosition, state
                .setValue(AdvancedRedstoneLinkBlock.RECEIVER, receiver)
                .setValue(AdvancedRedstoneLinkBlock.POWERED, false), Block.UPDATE_ALL);
        join();
        // A transmitter joining a network may start feeding it now.
        if (!receiver)
            transmit(AdvancedRedstoneLinkBlock.powerAround(level, worldPosition));
        updateNeighbours();
        notifyUpdate();
    }

    public boolean isReceiver() {
        return getBlockState().getValue(AdvancedRedstoneLinkBlock.RECEIVER);
    }

    // ── signals ────────────────────────────────────────────────────

    /** A transmitter's induced signal; retransmits to its network. */
    public void transmit(int signal) {
        if (level == null || isReceiver())
            return;
        boolean powered = signal > 0;
        if (getBlockState().getValue(AdvancedRedstoneLinkBlock.POWERED) != powered)
            level.setBlock(worldPosition,
                    getBlockState().setValue(AdvancedRedstoneLinkBlock.POWERED, powered), Block.UPDATE_CLIENTS);
        if (signal != transmittedSignal) {
            transmittedSignal = signal;
            // Incomplete codes have no network to recompute.
            if (LinkCode.complete(code))
                AdvancedLinkNetwork.update(level, code);
            notifyUpdate();
        }
    }

    /** The strongest transmitter this receiver currently hears. */
    public int receivedSignal() {
        return isReceiver() ? receivedSignal : 0;
    }

    /**
     * The signal this transceiver is moving right now, whichever way:
     * heard, for a receiver, or transmitted, for a transmitter.
     */
    public int signal() {
        return isReceiver() ? receivedSignal : transmittedSignal;
    }

    // ── CodeLinkable ───────────────────────────────────────────────

    @Override
    public int transmittedStrength() {
        return isReceiver() ? 0 : transmittedSignal;
    }

    @Override
    public void setReceivedStrength(int strength) {
        if (strength == receivedSignal)
            return;
        receivedSignal = strength;
        receivedChanged = true;
    }

    @Override
    public boolean isListening() {
        return isReceiver();
    }

    @Override
    public boolean isAlive() {
        return !isRemoved();
    }

    @Override
    public String code() {
        return code;
    }

    @Override
    public BlockPos location() {
        return worldPosition;
    }

    @Override
    public void invalidate() {
        leave();
        super.invalidate();
    }

    // ── PanelSource ────────────────────────────────────────────────

    @Override
    public PanelCard panelCard(Vec3 hit, boolean detailed) {
        return ControlRoomPanels.link(this);
    }

    // ── persistence ────────────────────────────────────────────────

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putString("Code", code);
        tag.putInt("Transmit", transmittedSignal);
        tag.putInt("Receive", receivedSignal);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        String found = LinkCode.sanitize(tag.getString("Code"));
        // Before registration only the field is set; join() later picks up the loaded code.
        if (found.equals(code) || !registered)
            code = found;
        else {
            leave();
            code = found;
            join();
        }
        // Stored signals are clamped to redstone's 0–15, so a bad tag such as 20 reads as 15.
        transmittedSignal = Math.clamp(tag.getInt("Transmit"), 0, 15);
        receivedSignal = Math.clamp(tag.getInt("Receive"), 0, 15);
    }
}
