package org.solbenex.create_nuclearindustry.isotope.channel;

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
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.isotope.IsotopeConfig;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.Isotopes;
import org.solbenex.create_nuclearindustry.isotope.physics.NeutronActivation;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * Irradiation channel: a reactor shell position that holds a batch of cobalt
 * target ingots in the neutron flux and turns them into a Co-60 source once
 * enough fluence has accumulated.
 *
 * <p>Each server tick the channel refreshes its link to the reactor, integrates
 * the fluence from the reactor's neutron level and mirrors its state into the
 * block's {@code STATUS} property.
 *
 * <p>The reactor is found through a {@link ControllerLink}: a
 * {@link ReactorBlockEntity} whose structure includes this position in its shell.
 */
public class IrradiationChannelBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /** Per-slot capacity of each rack. */
    public static final int CAPACITY = 16;

    /**
     * A reactor counts as linked only when its structure is present and lists this position as
     * part of its shell.
     */
    private final ControllerLink<ReactorBlockEntity> link =
        new ControllerLink<>(this, ReactorBlockEntity.class, (reactor, pos) ->
            reactor.getStructure().map(s -> s.isShell(pos)).orElse(false));

    /** Input rack holding the cobalt targets being irradiated. */
    private final ItemStackHandler targets = new ItemStackHandler(1) {
        @Override
        public int getSlotLimit(final int slot) {
            return CAPACITY;
        }

        @Override
        public boolean isItemValid(final int slot, final ItemStack stack) {
            return isTarget(stack);
        }

        @Override
        public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
            // The count is read before insertion so that fluence is diluted only when targets are
            // added to a batch that was already there.
            final int before = getStackInSlot(0).getCount();
            final ItemStack rest = super.insertItem(slot, stack, simulate);
            final int added = stack.getCount() - rest.getCount();
            if (!simulate && added > 0 && before > 0) {
                // Topping up a batch dilutes its accumulated fluence by old/new count.
                fluence *= (double) before / (double) (before + added);
                // The contents changed before the dilution, so comparators are told the lower
                // progress again.
                setChanged();
            }
            return rest;
        }

        @Override
        protected void onContentsChanged(final int slot) {
            // Emptying the rack in any way resets fluence, so the next batch always starts from
            // zero.
            if (getStackInSlot(0).isEmpty()) fluence = 0.0;
            setChanged();
            sendData(); // the goggles show the batch
        }
    };

    /** Output rack the finished sources land in; extraction only. */
    private final ItemStackHandler sources = new ItemStackHandler(1) {
        @Override
        public int getSlotLimit(final int slot) {
            return CAPACITY;
        }

        @Override
        public boolean isItemValid(final int slot, final ItemStack stack) {
            // Nothing can be inserted into the sources rack through this handler; only discharge
            // fills it, by setting the slot directly.
            return false;
        }

        @Override
        protected void onContentsChanged(final int slot) {
            setChanged();
            sendData(); // the goggles show the sources waiting
        }
    };

    /** Automation view: slot 0 accepts targets, slot 1 yields finished sources. */
    private final IItemHandler automation = new IItemHandler() {
        @Override
        public int getSlots() {
            return 2;
        }

        @Override
        public ItemStack getStackInSlot(final int slot) {
            return slot == 0 ? targets.getStackInSlot(0) : sources.getStackInSlot(0);
        }

        @Override
        public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
            // Inserts into slot 1 are always refused and the whole stack is returned.
            return slot == 0 ? targets.insertItem(0, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
            // Slot 0 cannot be extracted by automation, so a loaded batch leaves only through a
            // player unload or when the block's contents are dropped.
            return slot == 1 ? sources.extractItem(0, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(final int slot) {
            return CAPACITY;
        }

        @Override
        public boolean isItemValid(final int slot, final ItemStack stack) {
            return slot == 0 && isTarget(stack);
        }
    };

    /** Fluence accumulated by the current batch. */
    private double fluence;

    /** Neutron level last seen at the linked reactor. */
    private double neutronLevel;

    /** Whether the server's channel is linked to its reactor, as a client was last told. */
    private boolean clientLinked;

    public IrradiationChannelBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    public static boolean isTarget(final ItemStack stack) {
        return stack.is(IsotopeRegistry.COBALT_INGOT.get());
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level == null || this.level.isClientSide) return;

        if (this.link.tick() && this.link.unsent()) {
            this.link.markSent();
            sendData(); // the goggles show the link
        }
        final ReactorBlockEntity reactor = this.link.find().orElse(null);
        // An unlinked reactor, or a negative reading, counts as zero neutrons, which stops
        // activation and shows LOADED.
        this.neutronLevel = reactor == null ? 0.0 : Math.max(0.0, reactor.getNeutronLevel());

        // Activation only advances while the sources rack is empty and the reactor supplies neutrons.
        final ItemStack batch = this.targets.getStackInSlot(0);
        // A finished source still waiting in the sources rack blocks further irradiation, so
        // discharge never overwrites output that has not been taken.
        if (!batch.isEmpty() && this.sources.getStackInSlot(0).isEmpty() && this.neutronLevel > 0.0) {
            final NeutronActivation.Params p = IsotopeConfig.channel();
            // Fluence is advanced by one tick per server tick at the neutron level read this tick.
            this.fluence = NeutronActivation.fluenceAfter(this.fluence, this.neutronLevel, 1L);

            if (NeutronActivation.done(p, this.fluence)) {
                discharge(batch.getCount(), NeutronActivation.outputActivity(p, this.fluence));
            }
            setChanged();
            if (this.level.getGameTime() % 20 == 0) sendData(); // the goggles show the progress and time left
        }

        updateStatus();
    }

    private void discharge(final int count, final double activity) {
        // The targets are cleared first; this triggers onContentsChanged, which also zeroes
        // fluence, so the activity is taken from the value passed in before the clear.
        this.targets.setStackInSlot(0, ItemStack.EMPTY);
        this.fluence = 0.0;
        this.sources.setStackInSlot(0, Isotopes.fresh(IsotopeRegistry.COBALT_60.get(), count,
            this.level.getGameTime(), Math.min(1.0, activity)));

        NuclearAdvancements.awardNearby(this.level, this.worldPosition, 24.0, NuclearEvent.FIRST_ISOTOPE);
        sendData(); // sync the new contents to clients
    }

    private void updateStatus() {
        // Priority order: waiting sources, then no batch, then a batch with neutrons, otherwise a
        // batch without neutrons.
        final ChannelStatus status = !this.sources.getStackInSlot(0).isEmpty() ? ChannelStatus.READY
            : this.targets.getStackInSlot(0).isEmpty() ? ChannelStatus.EMPTY
            : this.neutronLevel > 0.0 ? ChannelStatus.IRRADIATING
            : ChannelStatus.LOADED;

        final BlockState state = getBlockState();
        if (state.hasProperty(IrradiationChannelBlock.STATUS)
            && state.getValue(IrradiationChannelBlock.STATUS) != status) {
            this.level.setBlock(this.worldPosition, state.setValue(IrradiationChannelBlock.STATUS, status), 3);
            sendData(); // the goggles show whether neutrons reach the batch
        }
    }

    /** Right-click with a target ingot: absorb it into the batch. */
    public void load(final Player player, final InteractionHand hand) {
        final ItemStack held = player.getItemInHand(hand);
        // A copy is inserted so the held stack is not changed directly; the leftover replaces it
        // unless the player is in creative mode.
        final ItemStack rest = this.targets.insertItem(0, held.copy(), false);
        if (!player.getAbilities().instabuild) player.setItemInHand(hand, rest);
    }

    /** Takes finished sources; when sneaking and none are ready, takes the batch back. False when there is nothing to take; a client only looks. */
    public boolean unload(final Player player) {
        final boolean client = this.level != null && this.level.isClientSide;
        // Finished sources are taken first; the batch is returned only when the player is sneaking
        // and no source is waiting.
        ItemStack taken = this.sources.extractItem(0, CAPACITY, client);
        if (taken.isEmpty() && player.isShiftKeyDown()) {
            taken = this.targets.extractItem(0, CAPACITY, client);
        }
        if (taken.isEmpty()) return false;
        if (!client && !player.getInventory().add(taken)) player.drop(taken, false);
        return true;
    }

    public void dropContents() {
        if (this.level == null) return;
        final double x = this.worldPosition.getX() + 0.5;
        final double y = this.worldPosition.getY() + 0.5;
        final double z = this.worldPosition.getZ() + 0.5;
        Containers.dropItemStack(this.level, x, y, z, this.targets.getStackInSlot(0));
        Containers.dropItemStack(this.level, x, y, z, this.sources.getStackInSlot(0));
    }

    public IItemHandler automation() {
        return this.automation;
    }

    /** Progress of the current batch toward completion, 0..1. */
    public double progress() {
        return NeutronActivation.progress(IsotopeConfig.channel(), this.fluence);
    }

    public double fluence() {
        return this.fluence;
    }

    public void setFluence(final double fluence) {
        this.fluence = fluence;
    }

    /** 1..14 while a batch is loaded, 15 when a source is waiting, 0 otherwise. */
    public int comparatorSignal() {
        if (!this.sources.getStackInSlot(0).isEmpty()) return 15;
        if (this.targets.getStackInSlot(0).isEmpty()) return 0;
        // The value is clamped to 1..14 so a loaded batch never reads as empty or ready; for
        // example, progress 0.5 gives floor(7) + 1, which is 8.
        return Mth.clamp((int) Math.floor(progress() * 14.0) + 1, 1, 14);
    }

    public @Nullable ReactorBlockEntity reactor() {
        return this.link.find().orElse(null);
    }

    /**
     * Goggles: link state, then either the waiting sources, an empty channel,
     * or the batch progress with the time left (or why nothing is advancing).
     */
    @Override
    public boolean addToGoggleTooltip(final List<Component> tooltip, final boolean isPlayerSneaking) {
        final String k = "create_nuclearindustry.irradiation_channel.goggles.";
        tooltip.add(Component.literal(" ".repeat(4))
            .append(Component.translatable("block.create_nuclearindustry.reactor_irradiation_channel"))
            .withStyle(ChatFormatting.GOLD));

        // A client has no link of its own: it reads what the server sent.
        final boolean linked = this.level != null && this.level.isClientSide ? this.clientLinked : this.link.find().isPresent();
        tooltip.add(line(Component.translatable(linked ? k + "linked" : k + "not_linked"),
            linked ? ChatFormatting.GREEN : ChatFormatting.RED));

        final ItemStack batch = this.targets.getStackInSlot(0);
        final ItemStack ready = this.sources.getStackInSlot(0);

        if (!ready.isEmpty()) {
            tooltip.add(line(Component.translatable(k + "ready", ready.getCount()), ChatFormatting.AQUA));
        } else if (batch.isEmpty()) {
            tooltip.add(line(Component.translatable(k + "empty"), ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(line(Component.translatable(k + "batch", batch.getCount(),
                Math.round(progress() * 100.0)), ChatFormatting.GRAY));

            final long ticks = NeutronActivation.ticksLeft(IsotopeConfig.channel(), this.fluence, this.neutronLevel);
            // Long.MAX_VALUE from ticksLeft is treated as no neutrons reaching the batch and is
            // not converted to seconds.
            tooltip.add(ticks == Long.MAX_VALUE
                ? line(Component.translatable(k + "no_neutrons"), ChatFormatting.YELLOW)
                : line(Component.translatable(k + "time_left",
                    String.format(Locale.ROOT, "%.0f", ticks / 20.0)), ChatFormatting.GREEN));
        }
        return true;
    }

    private static Component line(final Component text, final ChatFormatting style) {
        return Component.literal(" ".repeat(5)).append(text).withStyle(style);
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Targets", this.targets.serializeNBT(registries));
        tag.put("Sources", this.sources.serializeNBT(registries));
        tag.putDouble("Fluence", this.fluence);
        // The neutron level is written too, so clients can show the correct time left and status
        // after a sync.
        tag.putDouble("Neutrons", this.neutronLevel);
        if (clientPacket) tag.putBoolean("Linked", this.link.find().isPresent());
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.targets.deserializeNBT(registries, tag.getCompound("Targets"));
        this.sources.deserializeNBT(registries, tag.getCompound("Sources"));
        this.fluence = tag.getDouble("Fluence");
        this.neutronLevel = tag.getDouble("Neutrons");
        if (clientPacket) this.clientLinked = tag.getBoolean("Linked");
    }
}
