/*
 * Turns a linked reactor's temperature into a redstone level on the server and mirrors it to
 * clients. tick() keeps the ControllerLink current. Right after a relink, or every
 * REFRESH_INTERVAL ticks, it recomputes the level through ReactorRedstonePortBlockEntity.signalFor
 * in TEMPERATURE mode. Only a changed level is stored, synced and announced to neighbours. The
 * level is saved with the block and sent in the update tag along with the controller position,
 * which clients use to find the reactor for the tooltip.
 */
package org.solbenex.create_nuclearindustry.reactor.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorTemperatureSensorBlock;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;

/**
 * A temperature sensor in a reactor's shell: a redstone signal out of its face, rising from 0 at
 * 20 °C to 15 at 3500 °C, and a Display Link source for the reactor's readings.
 */
public class ReactorTemperatureSensorBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * Ticks between recomputes when nothing relinked: at 20 ticks a second, a temperature change
     * reaches redstone up to half a second late.
     */
    private static final int REFRESH_INTERVAL = 10;

    /**
     * A reactor counts as controller only while its current structure contains this sensor's
     * position; a reactor with no structure never matches.
     */
    private final ControllerLink<ReactorBlockEntity> link = new ControllerLink<>(this, ReactorBlockEntity.class,
            (reactor, pos) -> reactor.getStructure().map(s -> s.containsSensor(pos)).orElse(false));
    /**
     * Last computed level; it is restored from saved data, so neighbours read the old value until
     * the first recompute.
     */
    private int signal;
    /**
     * Ticks since the last recompute; not saved, so it restarts at 0 after loading.
     */
    private int refreshCounter;
    @Nullable
    private BlockPos clientController;

    public ReactorTemperatureSensorBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.REACTOR_TEMPERATURE_SENSOR.get(), pos, state);
    }

    public void tick() {
        if (level == null || level.isClientSide) return;
        // A true result forces a recompute below without waiting for the counter.
        boolean relinked = link.tick();
        if (relinked && link.unsent()) {
            // markSent comes before sync so this change is not resent. If the level also changes
            // below, sync runs a second time in the same tick.
            link.markSent();
            sync();
        }
        // Because || short-circuits, the counter only advances on ticks without a relink. Without
        // a relink it recomputes on the tenth tick after each reset.
        if (relinked || ++refreshCounter >= REFRESH_INTERVAL) {
            refreshCounter = 0;
            // On the server this is link.find(), which does not check isFormed, so an unformed
            // reactor still drives the level; no reactor gives 0.
            int next = getLinkedReactor()
                    .map(reactor -> ReactorRedstonePortBlockEntity.signalFor(RedstonePortMode.TEMPERATURE, reactor))
                    .orElse(0);
            if (next != signal) {
                signal = next;
                sync();
                BlockState state = getBlockState();
                // Updates both the sensor's neighbours and those of the block its face points at,
                // so blocks reading the signal through that block also refresh.
                level.updateNeighborsAt(worldPosition, state.getBlock());
                if (state.hasProperty(ReactorTemperatureSensorBlock.FACING)) {
                    level.updateNeighborsAt(worldPosition.relative(state.getValue(ReactorTemperatureSensorBlock.FACING)),
                            state.getBlock());
                }
            }
        }
    }

    /** The redstone signal the sensor gives out of its face. */
    public int getSignal() {
        return signal;
    }

    public Optional<ReactorBlockEntity> getLinkedReactor() {
        // A client has no link of its own: it finds the reactor the server named.
        if (level != null && level.isClientSide) {
            // The reactor is found only if that position is loaded on the client and holds a
            // ReactorBlockEntity.
            return clientController != null && level.getBlockEntity(clientController) instanceof ReactorBlockEntity reactor
                    ? Optional.of(reactor) : Optional.empty();
        }
        return link.find();
    }

    private void sync() {
        // Called only from tick() after its level check. sendBlockUpdated sends clients
        // getUpdateTag's Signal and Controller.
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The level is sent so the client's tooltip shows the same value as the server.
        tag.putInt("Signal", signal);
        link.find().ifPresent(reactor -> tag.putLong("Controller", reactor.getBlockPos().asLong()));
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        signal = tag.getInt("Signal");
        // A tag without Controller clears the client's copy, so clients also learn when the server
        // has no reactor.
        clientController = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the level is saved; the controller position is not stored in saved data.
        tag.putInt("Signal", signal);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        signal = tag.getInt("Signal");
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("block.create_nuclearindustry.reactor_temperature_sensor").withStyle(ChatFormatting.GOLD));
        Optional<ReactorBlockEntity> reactor = getLinkedReactor();
        if (reactor.isEmpty()) {
            tooltip.add(Component.translatable("create_nuclearindustry.reactor.port.status",
                    Component.translatable("create_nuclearindustry.reactor.port.no_reactor")).withStyle(ChatFormatting.RED));
            return true;
        }
        // Shows the core temperature rounded to a whole number; on a client it is read from the
        // client's copy of the reactor.
        tooltip.add(Component.translatable("create_nuclearindustry.reactor.display.sensor.temperature",
                Math.round(reactor.get().getCoreTemperature())).withStyle(ChatFormatting.YELLOW));
        // This is the synced level, not one recomputed from the temperature above, so it can lag
        // that temperature by up to REFRESH_INTERVAL ticks.
        tooltip.add(Component.literal("  Redstone: " + signal).withStyle(ChatFormatting.RED));
        return true;
    }
}
