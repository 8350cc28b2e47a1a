package org.solbenex.create_nuclearindustry.isotope.irradiator;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.belt.behaviour.BeltProcessingBehaviour;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Locale;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.isotope.IsotopeConfig;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.Isotopes;
import org.solbenex.create_nuclearindustry.isotope.SterileFood;
import org.solbenex.create_nuclearindustry.isotope.physics.GammaIrradiation;
import org.solbenex.create_nuclearindustry.isotope.physics.Isotope;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;

/**
 * The gamma irradiator. Food passing on a belt below is held under the cavity for
 * {@link GammaIrradiation#processingTicks} computed from the combined activity of the loaded
 * {@link Isotope#COBALT_60} sources, then converted via {@link SterileFood#sterilise}. When the sources are
 * too weak, food passes through untouched. The shutter opens while an item is held; the machine emits
 * radiation, fully while open and only a small leak while closed.
 */
public class GammaIrradiatorBlockEntity extends SmartBlockEntity
        implements IHaveGoggleInformation, RadiationEmitter {

    /** Number of Cobalt-60 source slots. */
    public static final int SOURCES = 4;

    /** Server activity-refresh cadence, in ticks. */
    private static final int REFRESH_INTERVAL = 20;
    /** Fraction of the emission that leaks from a closed cavity. */
    private static final double CLOSED_LEAK = 0.05;
    /** The loaded sources; only Cobalt-60, one per slot. */
    private final ItemStackHandler sources = new ItemStackHandler(SOURCES) {
        @Override
        public int getSlotLimit(int slot) {
            // One source per slot keeps the per-source strength equal to activity divided by the
            // loaded slot count.
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(IsotopeRegistry.COBALT_60.get());
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Activity is recomputed before syncing so the packet carries the new value, not the
            // value from before the change.
            refreshActivity();
            setChanged();
            sendData();                          // the client needs the fresh sources to render
        }
    };

    /** Belt processing that holds food under the cavity. */
    private BeltProcessingBehaviour processing;

    /** Cached combined activity of all loaded sources; server-authoritative, synced to the client. */
    private double activity;
    /** The activity last sent to clients by the periodic refresh. */
    private double sentActivity;
    /** Per-item irradiation timer. */
    private int timer;
    /** Ticks required for the item currently being held (0 = none). */
    private int required;
    /** Shutter-open state: true while an item is being irradiated. */
    private boolean open;
    /** Game time of the most recently held item (server), for the close watchdog. */
    private long lastHeld = Long.MIN_VALUE;

    /** The shutter aperture, chased client-side from {@link #open} for a smooth slide. */
    public final LerpedFloat shutter = LerpedFloat.linear().startWithValue(0);

    public GammaIrradiatorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ---------------- Belt processing ----------------

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // Both handlers share timer and required, so only one held item is tracked at a time.
        processing = new BeltProcessingBehaviour(this)
                .whenItemEnters(this::onItemEnters)
                .whileItemHeld(this::whileItemHeld);
        behaviours.add(processing);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Only the server decays sources and takes part in the radiation field; the client
        // receives activity through sync.
        if (level != null && !level.isClientSide) {
            refreshActivity();
            // The sources decayed while the chunk was unloaded, so comparators are told the level
            // they read now.
            setChanged();
            RadiationEmitters.register(this);
            // The watchdog counts from here, so a shutter loaded open closes unless an item is held again.
            lastHeld = level.getGameTime();
        } else {
            // A client starts the shutter where it was given, so an irradiator coming into view
            // while it works is not drawn sliding open.
            shutter.startWithValue(open ? 1 : 0);
        }
    }

    @Override
    public void invalidate() {
        // Unregistering happens before super.invalidate so the emitter is removed while its level
        // is still set.
        if (level != null && !level.isClientSide) RadiationEmitters.unregister(this);
        super.invalidate();
    }

    /** Client: chases the shutter animation. Server: refreshes the activity periodically and closes the
     *  shutter once no item has been held for a couple of ticks. */
    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {                // client: chase the visual aperture toward the state
            // A 0.1 linear step means a full slide takes about ten ticks.
            shutter.chase(open ? 1 : 0, 0.1, LerpedFloat.Chaser.LINEAR);
            shutter.tickChaser();
            return;
        }
        // Refreshing every 20 game ticks spaces out the per-source decay work; the client only
        // hears about it on change.
        if (level.getGameTime() % REFRESH_INTERVAL == 0) {
            int signal = comparatorSignal();
            refreshActivity();
            // The sources decay with nothing put in or taken out, so comparators are told when the
            // level they read moves.
            if (comparatorSignal() != signal) setChanged();
            // A drift of 0.005 or less since the last send is not sent, so client activity can lag
            // slightly behind server activity.
            if (Math.abs(sentActivity - activity) > 0.005) { // sync only on a noticeable change
                sentActivity = activity;
                sendData();
            }
        }
        // Watchdog: close the shutter once no item has been held for a while.
        if (open && level.getGameTime() - lastHeld > 2) setOpen(false);
    }

    /** An item reaches the cavity: open it and hold for the duration the live activity dictates. */
    private BeltProcessingBehaviour.ProcessingResult onItemEnters(TransportedItemStack transported,
                                                                  TransportedItemStackHandlerBehaviour handler) {
        if (level == null || !SterileFood.sterilisable(transported.stack)) {
            return BeltProcessingBehaviour.ProcessingResult.PASS; // not food: trundle through untouched
        }
        // The duration is fixed when the item enters; activity decay during the hold does not
        // lengthen it.
        int ticks = GammaIrradiation.processingTicks(IsotopeConfig.irradiator(), activity);
        if (ticks == GammaIrradiation.TOO_WEAK) return BeltProcessingBehaviour.ProcessingResult.PASS; // source too weak
        required = ticks;
        timer = 0;
        // The client also returns HOLD so the item visibly stops, but only the server opens the
        // shutter.
        if (!level.isClientSide) {
            lastHeld = level.getGameTime();
            setOpen(true);
        }
        return BeltProcessingBehaviour.ProcessingResult.HOLD;
    }

    /** Counts down on the held item, then converts it in place. */
    private BeltProcessingBehaviour.ProcessingResult whileItemHeld(TransportedItemStack transported,
                                                                   TransportedItemStackHandlerBehaviour handler) {
        if (level == null || !SterileFood.sterilisable(transported.stack)) {
            return BeltProcessingBehaviour.ProcessingResult.PASS;
        }
        if (level.isClientSide) return BeltProcessingBehaviour.ProcessingResult.HOLD; // visual only
        lastHeld = level.getGameTime(); // keep the shutter open while the item is present
        // After a conversion the shutter is closed, so an item still held here is treated as a
        // fresh run with a newly computed duration.
        if (!open) {                             // shutter closed (e.g. after a finished item): start a new run
            int dur = GammaIrradiation.processingTicks(IsotopeConfig.irradiator(), activity);
            if (dur == GammaIrradiation.TOO_WEAK) return BeltProcessingBehaviour.ProcessingResult.PASS;
            required = dur;
            timer = 0;
            setOpen(true);
        }
        // The pre-increment means conversion happens on the required-th call; required 0 or 1
        // converts on the first call. The timer is saved, so a counting one marks the irradiator
        // changed.
        setChanged();
        if (++timer < required) return BeltProcessingBehaviour.ProcessingResult.HOLD;

        // The copy keeps the belt position of the original while only the stack is replaced.
        TransportedItemStack converted = transported.copy();
        converted.stack = SterileFood.sterilise(transported.stack);
        handler.handleProcessingOnItem(transported,
                TransportedItemStackHandlerBehaviour.TransportedResult.convertTo(converted));
        timer = 0;
        setOpen(false);                          // the item has been exposed: close the shutter
        level.playSound(null, worldPosition, SoundEvents.BEACON_DEACTIVATE,
                SoundSource.BLOCKS, 0.3f, 2f);
        // Players within 24 blocks are credited for the sterilisation.
        NuclearAdvancements.awardNearby(level, worldPosition, 24.0, NuclearEvent.FOOD_STERILISED);
        return BeltProcessingBehaviour.ProcessingResult.PASS;
    }

    /** Opens/closes the shutter and syncs it so the client glow follows the server exactly. */
    private void setOpen(boolean value) {
        // Writing and syncing only on a real change avoids a packet every tick while an item is
        // held.
        if (open != value) {
            open = value;
            setChanged();
            sendData();
        }
    }

    // ---------------- Activity ----------------

    /** Refreshes each loaded source and caches their summed activity. */
    private void refreshActivity() {
        // Each source is refreshed at the same instant so they are summed at a common time.
        long now = Isotopes.time(level);
        double total = 0;
        for (int i = 0; i < SOURCES; i++) {
            ItemStack source = sources.getStackInSlot(i);
            if (!source.isEmpty()) {
                Isotopes.refresh(source, now);
                // Activity is a raw sum, so four fresh sources give about 4, which is why the
                // strength shown is divided per source.
                total += Isotopes.activity(source, now);
            }
        }
        activity = total;
    }

    /** Item-handler view for automation (only Cobalt-60 may be loaded). */
    public IItemHandler sources() {
        return sources;
    }

    // ---------------- Operator panel ----------------

    /** Inserts one of the held items into the first free slot that accepts it. */
    public boolean insertSource(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        for (int i = 0; i < SOURCES; i++) {
            if (sources.getStackInSlot(i).isEmpty()) {
                // Only a copy of one item is offered, so the held stack shrinks only once the slot
                // truly accepts it, and never a creative player's.
                ItemStack remainder = sources.insertItem(i, held.copyWithCount(1), false);
                if (remainder.isEmpty()) {
                    if (!player.getAbilities().instabuild) held.shrink(1);
                    return true;
                }
            }
        }
        return false;
    }

    /** Gives the weakest loaded source to the player, dropping it if the inventory is full. */
    public boolean takeSource(Player player) {
        long now = Isotopes.time(level);
        int index = -1;
        double poorest = Double.MAX_VALUE;
        for (int i = 0; i < SOURCES; i++) {
            ItemStack source = sources.getStackInSlot(i);
            // Ties keep the lowest slot, since only a strictly smaller activity replaces the
            // current pick.
            if (!source.isEmpty() && Isotopes.activity(source, now) < poorest) {
                poorest = Isotopes.activity(source, now);
                index = i;
            }
        }
        if (index < 0) return false;
        ItemStack extracted = sources.extractItem(index, 1, false);
        // An item that does not fit the inventory is dropped at the player, so taking never fails
        // once a source exists.
        if (!player.getInventory().add(extracted)) {
            player.drop(extracted, false);
        }
        return true;
    }

    // ---------------- Observers ----------------

    public int sourceCount() {
        int count = 0;
        for (int i = 0; i < SOURCES; i++) if (!sources.getStackInSlot(i).isEmpty()) count++;
        return count;
    }

    public double activity() {
        return activity;
    }

    /** Mean activity per loaded source, capped at 1; 0 with no source. */
    public double sourceStrength() {
        int sources = sourceCount();
        // The cap at 1 assumes a fresh source's activity is at most 1; stronger ones read as full.
        return sources == 0 ? 0.0 : Math.min(1.0, activity / sources);
    }

    public boolean isOpen() {
        return open;
    }

    /** Estimated ticks to sterilise one item right now ({@code -1} when nothing would come out sterile). */
    public int processingTicks() {
        return GammaIrradiation.processingTicks(IsotopeConfig.irradiator(), activity);
    }

    public int comparatorSignal() {
        return GammaIrradiation.comparator(IsotopeConfig.irradiator(), activity);
    }

    // ---------------- Ponder staging ----------------

    /** Stage setter for ponder scenes: loads {@code sources} fresh sources and sets the shutter state
     *  directly. */
    public void preview(int sources, boolean opened) {
        for (int i = 0; i < SOURCES; i++) {
            this.sources.setStackInSlot(i,
                    i < sources ? new ItemStack(IsotopeRegistry.COBALT_60.get()) : ItemStack.EMPTY);
        }
        // Ponder staging treats each source as activity 1 and does no decay refresh; the count is
        // capped at the slot count.
        this.activity = Math.min(sources, SOURCES);
        this.open = opened;
    }

    /** Drops the loaded sources at the block's centre. */
    public void dropSources() {
        if (level == null) return;
        for (int i = 0; i < SOURCES; i++) {
            // The stacks are dropped without clearing the slots, so callers must only use this
            // while the block is being removed.
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5, sources.getStackInSlot(i));
        }
    }

    // ---------------- Radiation field ----------------

    /** Radiation originates one block below the irradiator's centre, where items are held. */
    @Override
    public Vec3 radiationOrigin() {
        // The origin sits at the held-item position one block below, not at the block itself.
        return Vec3.atCenterOf(worldPosition).subtract(0, 1, 0);
    }

    /**
     * Emission of the cached activity ({@link GammaIrradiation#emission}), full while the shutter is open and
     * reduced to {@link #CLOSED_LEAK} while closed.
     */
    @Override
    public double radiationStrength() {
        // Closed, the emission falls to 5%, so a loaded but idle machine still emits a little.
        return GammaIrradiation.emission(IsotopeConfig.irradiator(), activity) * (open ? 1 : CLOSED_LEAK);
    }

    // ---------------- Goggles ----------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        final String key = "create_nuclearindustry.gamma_irradiator.goggles.";
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.gamma_irradiator"))
                .withStyle(ChatFormatting.GOLD));

        int sources = sourceCount();
        // loaded count, capacity and combined activity as a percentage
        tooltip.add(line(Component.translatable(key + "sources", sources, SOURCES, Math.round(activity * 100)),
                sources > 0 ? ChatFormatting.GRAY : ChatFormatting.RED));

        int ticks = processingTicks();
        if (sources == 0) {
            tooltip.add(line(Component.translatable(key + "empty"), ChatFormatting.DARK_GRAY));
        } else if (ticks == GammaIrradiation.TOO_WEAK) {
            tooltip.add(line(Component.translatable(key + "too_weak"), ChatFormatting.RED));
        } else {
            // Ticks are turned into seconds at 20 ticks per second with one decimal place.
            tooltip.add(line(Component.translatable(key + "time", String.format(Locale.ROOT, "%.1f", ticks / 20.0)),
                    ChatFormatting.GREEN));
            double scaledDays = GammaIrradiation.daysOfService(IsotopeConfig.irradiator(), activity,
                    IsotopeConfig.halfLifeDays(Isotope.COBALT_60));
            // Days of service come back in scaled time and are divided by the time scale to show
            // unscaled days.
            double days = scaledDays / IsotopeConfig.timeScale;
            tooltip.add(line(Component.translatable(key + "service", Math.round(days)), ChatFormatting.DARK_GRAY));
        }
        tooltip.add(line(Component.translatable(open ? key + "open" : key + "closed"),
                open ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
        return true;
    }

    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    // ---------------- NBT ----------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Sources", sources.serializeNBT(registries));
        tag.putInt("Timer", timer);
        tag.putInt("Required", required);
        tag.putBoolean("Open", open);
        // Activity is only written to client packets; the server always recomputes it from the
        // saved sources on initialise.
        if (clientPacket) {
            tag.putDouble("Activity", activity);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        sources.deserializeNBT(registries, tag.getCompound("Sources"));
        timer = tag.getInt("Timer");
        required = tag.getInt("Required");
        // A saved open shutter is closed by the watchdog after load unless an item is held again.
        open = tag.getBoolean("Open");
        if (clientPacket) {
            activity = tag.getDouble("Activity");
        }
    }
}
