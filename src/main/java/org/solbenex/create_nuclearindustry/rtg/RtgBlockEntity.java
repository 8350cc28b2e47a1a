package org.solbenex.create_nuclearindustry.rtg;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualHooks;

/**
 * The *Radioisotope Thermoelectric Generator*. While it holds an
 * {@link RtgPelletItem} it produces a fixed rotational speed ({@link #RPM},
 * direction set by the block facing) and a stress capacity that scales with how
 * much charge remains.
 *
 * <p>Charge decays exponentially on the server with the fuel's half-life. Once
 * it falls below {@link RtgFuel#SPENT_BELOW}, a depleted pellet is put into the
 * output slot and the next pellet is taken from the input slot. While fuelled it
 * acts as a {@link RadiationEmitter} whose strength scales with the charge.
 */
public class RtgBlockEntity extends GeneratingKineticBlockEntity implements RadiationEmitter {

    /**
     * Base speed magnitude; signedRpm picks the sign from the facing, so a negative-axis facing
     * spins at -16.
     */
    public static final float RPM = 16.0F;

    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;

    /**
     * Decay, refuelling and generation refresh run once every 20 server ticks, not every tick.
     */
    private static final int UPDATE_INTERVAL = 20;

    private final ItemStackHandler inventory = new ItemStackHandler(2) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Input takes fuel pellets, output only depleted pellets.
            return slot == INPUT_SLOT
                ? stack.getItem() instanceof RtgPelletItem
                : stack.is(AllNuclearItems.DEPLETED_RTG_PELLET.get());
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    /**
     * View for pipes and hoppers: they may only insert into the input slot and only extract from
     * the output slot.
     */
    private final IItemHandler automation = new IItemHandler() {
        @Override
        public int getSlots() {
            return 2;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return inventory.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Inserts into any other slot are refused by handing the whole stack back unchanged.
            return slot == INPUT_SLOT ? inventory.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot == OUTPUT_SLOT ? inventory.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return inventory.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only the input slot reports anything as valid, so automation never targets the
            // output slot.
            return slot == INPUT_SLOT && inventory.isItemValid(slot, stack);
        }
    };

    @Nullable
    private RtgFuel fuel;
    /**
     * Charge fraction, 1.0 for a fresh pellet; it is only meaningful while fuel is non-null.
     */
    private double charge;
    /** Server game-tick of the last decay stamp (for variable-dt catch-up); -1 = none. */
    private long lastDecayTime = -1L;

    /**
     * Counts ticks up to UPDATE_INTERVAL and then resets to zero.
     */
    private int timer;
    // last values actually pushed to the network (generator hook source)
    private float generatedSpeed;
    private float generatedCapacity;

    public RtgBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.RTG.get(), pos, state);
    }

    @Override
    public void initialize() {
        // Registration is paired with invalidate, so each server-side entity is registered once
        // and removed on unload.
        super.initialize();
        // Radiation is only tracked on the server.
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
        if (level == null) return;
        if (level.isClientSide) { ReactorVisualHooks.machineClientTick.accept(this); return; }

        // Decay uses the real game-time gap rather than the tick count, so a chunk that was
        // unloaded catches up on its next update.
        if (++timer >= UPDATE_INTERVAL) {
            timer = 0;
            long now = level.getGameTime();
            // Catch decay up over the real elapsed time, then resolve fuel,
            // then refresh generation.
            if (fuel != null && lastDecayTime >= 0L) advanceDecay(now - lastDecayTime);
            // The stamp is set even when empty, so a pellet loaded now starts decaying from this
            // moment.
            lastDecayTime = now;
            refuel();
            refreshGeneration();
        }
    }

    /** Applies exponential decay for {@code dtTicks}. */
    public void advanceDecay(long dtTicks) {
        // With no fuel or a non-positive interval the charge is left as it is.
        if (fuel != null && dtTicks > 0) charge = fuel.decay(charge, dtTicks);
    }

    /**
     * Once the current pellet's charge falls below {@link RtgFuel#SPENT_BELOW},
     * puts a depleted pellet into the output slot and drops the fuel; this waits
     * while the output slot cannot take it. With no fuel loaded, takes the next
     * pellet from the input slot along with its stored charge.
     */
    public void refuel() {
        // Spending only happens while a pellet is loaded; loading the next one is tried whenever
        // fuel is null afterwards.
        boolean pelletInserted = fuel != null;
        if (pelletInserted && charge < RtgFuel.SPENT_BELOW) {
            // Simulate first so the pellet is only dropped when the output has room.
            ItemStack spent = new ItemStack(AllNuclearItems.DEPLETED_RTG_PELLET.get());
            // If the output slot is full, the spent fuel stays loaded and keeps generating at its
            // low charge until room frees up.
            if (inventory.insertItem(OUTPUT_SLOT, spent, true).isEmpty()) {
                inventory.insertItem(OUTPUT_SLOT, spent, false);
                fuel = null;
                charge = 0;
            }
        }
        // This also runs right after a pellet is spent in the block above, so the replacement
        // loads on the same update.
        if (fuel == null) {
            // Extracting from an empty input slot returns an empty stack, which fails the pellet
            // check and leaves fuel null.
            ItemStack next = inventory.extractItem(INPUT_SLOT, 1, false);
            if (next.getItem() instanceof RtgPelletItem pellet) {
                fuel = pellet.fuel();
                charge = RtgPelletItem.charge(next);
                // The goggles name the pellet now burning, even one giving what the spent one gave.
                sendData();
            }
        }
    }

    /** Recomputes the generated speed/capacity and pushes them if anything changed. */
    public void refreshGeneration() {
        float speed = fuel != null ? signedRpm() : 0.0F;
        float capacity = fuel != null ? (float) (fuel.capacityPerRpm() * charge) : 0.0F;
        // A change in speed needs a full rotation update; a change in capacity alone only needs
        // the stress notification.
        if (speed != generatedSpeed) {
            generatedSpeed = speed;
            generatedCapacity = capacity;
            updateGeneratedRotation(); // notifies the network + re-evaluates generator hooks
        } else if (Math.abs(capacity - generatedCapacity) > 0.02F * Math.max(1.0F, generatedCapacity)) {
            generatedCapacity = capacity;
            if (hasNetwork()) notifyStressCapacityChange(generatedCapacity);
            // The goggles read the charge the capacity follows.
            sendData();
        }
        // Marked changed on every refresh because the charge keeps moving even when nothing is
        // pushed.
        setChanged();
    }

    private float signedRpm() {
        Direction facing = getBlockState().getValue(BlockStateProperties.FACING);
        return facing.getAxisDirection() == Direction.AxisDirection.NEGATIVE ? -RPM : RPM;
    }

    // ---- generator hooks ----

    @Override
    public float getGeneratedSpeed() {
        return generatedSpeed;
    }

    @Override
    public float calculateAddedStressCapacity() {
        // Keeps the base class's lastCapacityProvided equal to the capacity the network was last
        // given.
        lastCapacityProvided = generatedCapacity;
        return generatedCapacity;
    }

    // ---- accessors ----

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public IItemHandler getAutomationHandler() {
        return automation;
    }

    @Nullable
    public RtgFuel getFuel() {
        return fuel;
    }

    public double getCharge() {
        return charge;
    }

    // ---- radiation emitter ----

    @Override
    public Vec3 radiationOrigin() {
        return Vec3.atCenterOf(getBlockPos());
    }

    @Override
    public double radiationStrength() {
        // Emission scales linearly with charge: plutonium at 0.5 charge gives 0.75.
        return fuel == null ? 0.0 : fuel.emission() * charge;
    }

    // ---- goggle tooltip ----

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ").append(Component.translatable("block.create_nuclearindustry.rtg"))
            .withStyle(ChatFormatting.GOLD));
        if (fuel == null) {
            tooltip.add(Component.literal("     ")
                .append(Component.translatable("create_nuclearindustry.rtg.goggles.no_pellet"))
                .withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.literal("     ")
                .append(Component.translatable("item.create_nuclearindustry." + fuel.id() + "_rtg_pellet"))
                .append(String.format(": %.0f%%", charge * 100.0))
                .withStyle(ChatFormatting.GREEN));
        }
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    // ---- persistence ----

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Inventory", inventory.serializeNBT(registries));
        // Fuel and charge are only written while loaded, so read falls back to no fuel and a
        // charge of 0.
        if (fuel != null) {
            tag.putString("Fuel", fuel.id());
            tag.putDouble("Charge", charge);
        }
        // Stored so that decay resumes from the previous game time after a reload.
        tag.putLong("LastDecay", lastDecayTime);
        tag.putFloat("GenSpeed", generatedSpeed);
        tag.putFloat("Capacity", generatedCapacity);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        // An unknown id makes fromId return null, which reads as an empty generator.
        fuel = tag.contains("Fuel") ? RtgFuel.fromId(tag.getString("Fuel")) : null;
        charge = fuel == null ? 0 : tag.getDouble("Charge");
        // Missing stamp -> "no previous stamp", so the first server tick
        // only sets the stamp instead of decaying.
        lastDecayTime = tag.contains("LastDecay") ? tag.getLong("LastDecay") : -1L;
        // Restores the values last pushed, so getGeneratedSpeed matches on load before the next
        // refresh.
        generatedSpeed = tag.getFloat("GenSpeed");
        generatedCapacity = tag.getFloat("Capacity");
    }
}
