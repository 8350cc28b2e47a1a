package org.solbenex.create_nuclearindustry.radiation.scrubber;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.item.ItemHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * Every second, removes up to {@link Config#scrubberRate scrubberRate} severity, scaled by speed, from the loaded
 * contaminated chunks within {@link Config#scrubberRadius scrubberRadius} chunks, hottest first, and turns the removed
 * severity into low-level waste stored in its output slot.
 *
 * <p>The stored waste makes the scrubber itself a radiation emitter.
 */
public class RadiationScrubberBlockEntity extends KineticBlockEntity implements RadiationEmitter {
    /** The speed the scrub sweep is rated for. Below it the sweep shrinks linearly. */
    public static final float RATED_SPEED = 256;

    /** Ticks between sweeps. */
    private static final int INTERVAL = 20;

    /** Radiation strength per stored waste item. */
    private static final double EMISSION_PER_WASTE = 0.1;

    /** The output slot for waste. */
    private final ItemStackHandler output = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(WasteRegistry.LOW_LEVEL_WASTE.get()) || stack.is(AllNuclearItems.RADIOACTIVE_WASTE.get());
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Clients show the waste inside, and whether it is full.
            notifyUpdate();
        }
    };

    /** The handler exposed to automation: extract only. */
    private final IItemHandler automation = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return output.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack; // the machine is fed by contamination, not by automation
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return output.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return output.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };

    /** Severity not yet worth a unit of waste, carried between sweeps so fractions are not rounded away. */
    private float absorbed;

    /** Severity removed during the last sweep, shown in the goggle tooltip. */
    private float lastRemoved;

    private int timer;

    public RadiationScrubberBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.RADIATION_SCRUBBER.get(), pos, state);
    }

    /** Registers the scrubber as a radiation emitter on the server. */
    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !level.isClientSide()) {
            RadiationEmitters.register(this);
        }
    }

    @Override
    public void invalidate() {
        if (level != null && !level.isClientSide()) {
            RadiationEmitters.unregister(this);
        }
        super.invalidate();
    }

    @Override
    public void destroy() {
        super.destroy();
        // During ship assembly the waste moves with the block instead of dropping.
        if (level != null && !ShipAssembly.isMoving()) ItemHelper.dropContents(level, worldPosition, output);
    }

    @Override
    public void tick() {
        super.tick();
        // The timer only advances on the server, so sweeps run once every INTERVAL ticks there;
        // clients only receive synced data.
        if (level == null || level.isClientSide() || ++timer < INTERVAL) {
            return;
        }
        timer = 0;
        float before = lastRemoved;
        scrub();
        // Besides a change of the waste, which the output sends, data is sent to clients only when
        // the removed amount changed, keeping idle scrubbers from syncing every second.
        if (before != lastRemoved) {
            sendData();
        }
    }

    /**
     * Remove this sweep's speed-scaled budget from the contaminated chunks around the scrubber and turn it into
     * waste. Does nothing while the output is full or the budget is not positive.
     *
     * @return severity actually removed
     */
    public float scrub() {
        // Reset first so a skipped sweep, full or unpowered, reports zero removed.
        lastRemoved = 0;
        if (!(level instanceof ServerLevel server) || isFull()) {
            return 0;
        }
        // E.g. a rate of 4 at speed 128 gives a budget of 2 severity this sweep.
        float remaining = (float) (Config.scrubberRate * speedFactor());
        if (remaining <= 0) {
            return 0;
        }

        for (LevelChunk chunk : chunksByContamination(server)) {
            if (remaining <= 0) {
                break;
            }
            float severity = Contamination.read(chunk);
            if (severity <= 0) {
                break; // sorted hottest first, so everything after is clean too
            }
            // A chunk is drained only as far as the remaining budget allows, so the hottest chunk
            // absorbs the budget before cooler ones are touched.
            float taken = Math.min(severity, remaining);
            Contamination.set(chunk, severity - taken);
            remaining -= taken;
            lastRemoved += taken;
        }

        absorbed += lastRemoved;
        // What is absorbed is saved, so a sweep that took some marks the scrubber changed.
        if (lastRemoved > 0) setChanged();
        // Leftover severity below one unit of waste stays in absorbed; if the output fills
        // mid-loop, the rest is also kept rather than lost.
        while (absorbed >= Config.scrubberWastePer && !isFull()) {
            absorbed -= Config.scrubberWastePer;
            output.insertItem(0, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get()), false);
        }
        return lastRemoved;
    }

    /** Fraction of rated speed, capped at 1; zero when overstressed. */
    public double speedFactor() {
        if (isOverStressed()) {
            return 0;
        }
        // Direction of rotation is ignored; e.g. speed -128 gives 0.5, and anything above 256 is
        // capped at 1.
        return Math.min(1, Math.abs(getSpeed()) / RATED_SPEED);
    }

    /** Whether the output has no room for another unit of waste. */
    public boolean isFull() {
        // A simulated insert; true when a single waste item would not fit, whether the stack is at
        // its limit or the slot holds a different item.
        return !output.insertItem(0, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get()), true).isEmpty();
    }

    /** Loaded contaminated chunks within the chunk radius, hottest first. */
    private List<LevelChunk> chunksByContamination(ServerLevel level) {
        ChunkPos center = new ChunkPos(worldPosition);
        int radius = Config.scrubberRadius;
        List<LevelChunk> chunks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                LevelChunk chunk = Contamination.loaded(level, center.x + dx, center.z + dz);
                // Unloaded chunks are skipped rather than loaded, and clean chunks are left out so
                // the sweep can stop at the first clean one.
                if (chunk != null && Contamination.read(chunk) > 0) {
                    chunks.add(chunk);
                }
            }
        }
        // Negating the key sorts by descending severity.
        chunks.sort(Comparator.comparingDouble(chunk -> -Contamination.read(chunk)));
        return chunks;
    }

    public ItemStackHandler getOutput() {
        return output;
    }

    public IItemHandler getAutomationHandler() {
        return automation;
    }

    public float getLastRemoved() {
        return lastRemoved;
    }

    /** Stress impact taken from the config. */
    @Override
    public float calculateStressApplied() {
        float impact = (float) Config.scrubberStress;
        // Stored so Create's stress bookkeeping sees the current config value.
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    public Vec3 radiationOrigin() {
        return Vec3.atCenterOf(worldPosition);
    }

    /** Stored waste emits radiation, growing with the stack. */
    @Override
    public double radiationStrength() {
        // E.g. a stack of 20 waste items gives strength 2.0.
        return output.getStackInSlot(0).getCount() * EMISSION_PER_WASTE;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.literal("Radiation Scrubber").withStyle(ChatFormatting.GREEN));
        int waste = output.getStackInSlot(0).getCount();
        if (isFull()) {
            tooltip.add(Component.literal("  Full: take the waste out").withStyle(ChatFormatting.RED));
        } else if (speedFactor() <= 0) {
            tooltip.add(Component.literal("  Needs rotation").withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.literal(String.format("  Absorbing %.2f rad/s each second", lastRemoved))
                    .withStyle(lastRemoved > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        }
        tooltip.add(Component.literal("  Waste inside: " + waste).withStyle(waste > 0 ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Output", output.serializeNBT(registries));
        tag.putFloat("Absorbed", absorbed);
        tag.putFloat("Removed", lastRemoved);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        output.deserializeNBT(registries, tag.getCompound("Output"));
        absorbed = tag.getFloat("Absorbed");
        lastRemoved = tag.getFloat("Removed");
    }
}
