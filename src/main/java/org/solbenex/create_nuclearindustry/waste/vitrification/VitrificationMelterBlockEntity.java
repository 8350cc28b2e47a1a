/*
 * Turns the contents of three input slots into a product in a fourth slot. On the server, tick
 * reads the heat from the blaze burner below and gets a cached recipe from currentRecipe. Progress
 * then climbs by one per tick, or two at seething heat, until finish consumes the inputs and
 * inserts the rolled results. Every inventory change marks the recipe cache stale and flags a
 * pending sync, which lazyTick sends at most once per lazy tick. Clients never run recipe logic;
 * they advance their own progress counter from the synced recipe id and duration. On the server
 * the block registers itself as a radiation emitter.
 */
package org.solbenex.create_nuclearindustry.waste.vitrification;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.item.ItemHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualHooks;

/**
 * The vitrification melter: inputs from three slots are melted by a
 * vitrification recipe into the output slot, heated by the blaze burner
 * below. Seething heat doubles the processing speed. The contents emit
 * radiation, reduced by the melter's shielding.
 */
public class VitrificationMelterBlockEntity extends SmartBlockEntity
        implements IHaveGoggleInformation, RadiationEmitter {

    /**
     * Slots 0 to 2 are inputs. The output slot takes index 3, the first index past the inputs,
     * which is why both constants have the value 3.
     */
    public static final int INPUT_SLOTS = 3;
    public static final int OUTPUT_SLOT = 3;

    /**
     * Fraction of the contents' radiation that leaves the melter: with stack rates summing to 8,
     * radiationStrength reports 2.
     */
    private static final double SHIELDING_TRANSMISSION = 0.25;
    /**
     * Lazy tick period in ticks, so buffered content changes reach clients at most once every 10
     * ticks.
     */
    private static final int SYNC_INTERVAL = 10;

    /**
     * Four slots: the three inputs plus the output. Block code and player interactions that bypass
     * the filters use this handler directly; automation goes through the filtered view below.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(INPUT_SLOTS + 1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The output slot takes anything, because finish inserts its results through this
            // handler; input slots defer to acceptsInput.
            return slot == OUTPUT_SLOT || acceptsInput(slot, stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Each content change saves the block, forces the next currentRecipe call to rescan,
            // and queues a client sync instead of sending one at once.
            setChanged();
            recipeStale = true;
            contentsUnsent = true;
        }
    };

    /** Automation view: input slots only take what vitrification rules
     *  allow and give nothing back; the output slot only gives. */
    private final IItemHandler automation = new IItemHandler() {
        @Override public int getSlots() { return inventory.getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return inventory.getStackInSlot(slot); }
        // Insertion into the output slot is refused by handing back the whole stack; inputs go
        // through the real handler, which applies isItemValid and so acceptsInput.
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean sim) {
            return slot == OUTPUT_SLOT ? stack : inventory.insertItem(slot, stack, sim);
        }
        // Only the output slot can be drained this way, so automation never pulls inputs back out.
        @Override public ItemStack extractItem(int slot, int amount, boolean sim) {
            return slot == OUTPUT_SLOT ? inventory.extractItem(slot, amount, sim) : ItemStack.EMPTY;
        }
        @Override public int getSlotLimit(int slot) { return inventory.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return slot != OUTPUT_SLOT && inventory.isItemValid(slot, stack);
        }
    };

    /**
     * Id of the recipe being processed, or null when idle. It is synced to clients, where it gates
     * the client progress counter and isMelting.
     */
    @Nullable private ResourceLocation recipeId;
    /**
     * Work done so far, advanced by 1 or 2 per tick and compared against duration.
     */
    private int progress;
    /**
     * Target for progress: at least 1 while a recipe runs, 0 when idle.
     */
    private int duration;

    // heat/recipe cache: recipes are looked up on change, never per tick
    private boolean recipeStale = true;
    /**
     * Heat level the cached recipe was chosen for. It starts null, so the first lookup always
     * scans.
     */
    @Nullable private BlazeBurnerBlock.HeatLevel cachedHeat;
    /**
     * Result of the last scan, which may be null. A cached null keeps the melter idle without
     * rescanning until heat or contents change.
     */
    @Nullable private RecipeHolder<VitrificationRecipe> cachedRecipe;

    // inventory changes only mark contentsUnsent; the lazy tick sends them.
    // The counters are telemetry for tests/profiling.
    private boolean contentsUnsent;
    /**
     * Counts actual scans in currentRecipe, not calls to it.
     */
    private int recipeLookups;
    /**
     * Counts server-side sendData calls, whether from lazyTick or from a recipe starting,
     * finishing or being dropped.
     */
    private int syncsSent;

    public VitrificationMelterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // pending content changes are synced on the lazy tick
        setLazyTickRate(SYNC_INTERVAL);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // no behaviours
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registration is server-only and is paired with the unregister in invalidate.
        if (level != null && !level.isClientSide) {
            RadiationEmitters.register(this);
        }
    }

    @Override
    public void invalidate() {
        if (level != null && !level.isClientSide) {
            RadiationEmitters.unregister(this);
        }
        super.invalidate();
    }

    /**
     * While ShipAssembly reports a move, the inventory is kept. Otherwise the contents spill at
     * the block's position after the base teardown.
     */
    @Override
    public void destroy() {
        // during ship assembly the items move with the block instead of dropping
        if (ShipAssembly.isMoving()) {
            super.destroy();
            return;
        }
        super.destroy();
        if (level != null) {
            ItemHelper.dropContents(level, worldPosition, inventory);
        }
    }

    // -- items -----------------------------------------------------------

    /** May this stack sit in {@code slot}? Yes when it is not a duplicate of
     *  another input slot and some vitrification recipe uses it. */
    private boolean acceptsInput(int slot, ItemStack stack) {
        // Refuses empty stacks, and refuses everything before the level is set, since the recipe
        // list comes from the level's recipe manager.
        if (level == null || stack.isEmpty()) {
            return false;
        }
        // One item kind per input slot. A stack matching another input slot's item and components
        // is refused: with item X already in slot 0, X cannot go into slot 1, though more X can
        // still be added to slot 0.
        for (int other = 0; other < INPUT_SLOTS; other++) {
            if (other != slot
                    && ItemStack.isSameItemSameComponents(inventory.getStackInSlot(other), stack)) {
                return false;
            }
        }
        // Accepted only if at least one loaded vitrification recipe has an ingredient matching the
        // stack; heat and count are not checked here.
        for (RecipeHolder<VitrificationRecipe> holder : WasteRecipeTypes.vitrification(level)) {
            if (holder.value().uses(stack)) {
                return true;
            }
        }
        return false;
    }

    // -- processing ------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level == null) {
            return;
        }
        // The client applies the server's increment rule so the shown progress keeps moving
        // between syncs, capped at duration; the server's reset arrives through sendData.
        if (level.isClientSide) {
            // visual hooks and a smooth client-side progress counter;
            // no server state involved
            ReactorVisualHooks.machineClientTick.accept(this);
            if (recipeId != null && progress < duration) {
                progress = Math.min(duration, progress + (heatLevel() == BlazeBurnerBlock.HeatLevel.SEETHING ? 2 : 1));
            }
            return;
        }

        // Heat is read on every tick, but the recipe list is only rescanned when heat or contents
        // changed.
        BlazeBurnerBlock.HeatLevel heat = heatLevel();
        RecipeHolder<VitrificationRecipe> recipe = currentRecipe(heat);
        if (recipe == null) {
            // Resets and syncs only if something was in progress, so an idle melter sends nothing
            // on each tick.
            if (recipeId != null || progress != 0) {
                recipeId = null;
                progress = 0;
                duration = 0;
                sendData();
            }
            return;
        }
        // A recipe other than the one in progress restarts from zero, so changing inputs mid-melt
        // to match another recipe discards the earlier progress.
        if (!recipe.id().equals(recipeId)) {
            recipeId = recipe.id();
            progress = 0;
            // Clamped to 1 so a recipe reporting a zero duration still finishes on its first tick.
            duration = Math.max(1, recipe.value().getProcessingDuration());
            sendData();
        }

        // progress is not synced per tick; the client advances its own counter. It is saved,
        // so it is marked changed each tick.
        progress += heat == BlazeBurnerBlock.HeatLevel.SEETHING ? 2 : 1;
        setChanged();
        // Example: with duration 100, seething heat adds 2 per tick and finishes on the 50th tick,
        // while lower heat takes 100 ticks. Using >= lets an increment of 2 step past an odd
        // duration.
        if (progress >= duration) {
            finish(recipe.value());
            // Cleared after finish; the inventory changes made in finish mark the cache stale, so
            // the next tick scans again.
            recipeId = null;
            progress = 0;
            duration = 0;
            sendData();
        }
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        // send pending content changes, at most once per lazy tick
        if (level != null && !level.isClientSide && contentsUnsent) {
            // sendData clears contentsUnsent, so all content changes between two lazy ticks go out
            // in one packet.
            sendData();
        }
    }

    @Override
    public void sendData() {
        // Only the server clears the pending flag and counts the sync; super.sendData is still
        // called on both sides.
        if (level != null && !level.isClientSide) {
            contentsUnsent = false;
            syncsSent++;
        }
        super.sendData();
    }

    /** The blaze burner under the melter, or NONE when nothing (or a cold
     *  burner) is laid down. */
    public BlazeBurnerBlock.HeatLevel heatLevel() {
        // Uses the heat lookup from Create's basin on the block directly below; with no level set
        // it reports NONE.
        return level == null ? BlazeBurnerBlock.HeatLevel.NONE
                : BasinBlockEntity.getHeatLevelOf(level.getBlockState(worldPosition.below()));
    }

    /** Cached lookup: the recipe scan only reruns when the heat level
     *  changed or the inventory did (recipeStale), never per tick. */
    @Nullable
    private RecipeHolder<VitrificationRecipe> currentRecipe(BlazeBurnerBlock.HeatLevel heat) {
        // Scans only when the inventory flagged a change or the heat differs from the last scan;
        // since cachedHeat starts null, the first call always scans.
        if (recipeStale || heat != cachedHeat) {
            recipeStale = false;
            cachedHeat = heat;
            cachedRecipe = findRecipe(heat);
            recipeLookups++;
        }
        return cachedRecipe;
    }

    @Nullable
    private RecipeHolder<VitrificationRecipe> findRecipe(BlazeBurnerBlock.HeatLevel heat) {
        List<ItemStack> inputs = inputs();
        // With all inputs empty, no recipe is checked at all.
        if (inputs.stream().allMatch(ItemStack::isEmpty)) {
            return null;
        }
        // The first recipe in recipe-manager order that meets the heat requirement, can consume
        // from the current inputs, and whose result fits is chosen.
        for (RecipeHolder<VitrificationRecipe> holder : WasteRecipeTypes.vitrification(level)) {
            VitrificationRecipe recipe = holder.value();
            if (recipe.getRequiredHeat().testBlazeBurner(heat)
                    && recipe.consumption(inputs) != null) {
                // only start when the whole result fits
                ItemStack result = recipe.getResultItem(level.registryAccess()).copy();
                // A simulated insert returns the leftover, which must be empty. Example: an output
                // slot holding 63 of the result item, with a result of 2, leaves 1 over. The
                // recipe is then skipped until the output is emptied, which marks the cache stale.
                if (inventory.insertItem(OUTPUT_SLOT, result, true).isEmpty()) {
                    return holder;
                }
            }
        }
        return null;
    }

    private void finish(VitrificationRecipe recipe) {
        // Consumption is recomputed against the current inputs instead of trusting the scan;
        // taken[slot] is how many items that slot gives, one for each ingredient matched there.
        int[] taken = recipe.consumption(inputs());
        if (taken == null) {
            return; // inventory changed between lookups; next scan decides
        }
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            if (taken[slot] > 0) {
                inventory.extractItem(slot, taken[slot], false);
            }
        }

        // Results are rolled with the level's random, so separate finishes may yield different
        // items. They go through the raw handler because the automation view refuses inserts into
        // the output.
        for (ItemStack result : recipe.rollResults(level.random)) {
            inventory.insertItem(OUTPUT_SLOT, result, false);
        }
    }

    /**
     * Kept in slot order so the indices of consumption's per-slot counts match inventory slots.
     */
    private List<ItemStack> inputs() {
        List<ItemStack> inputs = new ArrayList<>(INPUT_SLOTS);
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            inputs.add(inventory.getStackInSlot(slot));
        }
        return inputs;
    }

    // -- accessors -------------------------------------------------------

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public IItemHandler getAutomationHandler() {
        return automation;
    }

    /**
     * Works on both sides once recipeId has been synced; it drives the goggle tooltip's melting or
     * idle line.
     */
    public boolean isMelting() {
        return recipeId != null;
    }

    public int getSyncsSent() {
        return syncsSent;
    }

    public int getRecipeLookups() {
        return recipeLookups;
    }

    /** Progress fraction in [0,1]. */
    public float progress() {
        // Example: progress 30 of duration 100 gives 0.3. The min caps an overshoot past duration,
        // and an idle melter with duration 0 reports 0.
        return duration <= 0 ? 0f : Math.min(1f, progress / (float) duration);
    }

    // -- radiation -------------------------------------------------------

    @Override
    public Vec3 radiationOrigin() {
        return Vec3.atCenterOf(worldPosition);
    }

    @Override
    public double radiationStrength() {
        double rate = 0;
        // Sums every slot including the output, so finished product still adds to the radiation
        // until it is removed.
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            rate += RadiationHandler.stackRate(inventory.getStackInSlot(slot));
        }
        return rate * SHIELDING_TRANSMISSION;
    }

    // -- goggles ---------------------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String key = "create_nuclearindustry.goggles.vitrification_melter.";
        tooltip.add(Component.literal("    ")
                .append(getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));

        BlazeBurnerBlock.HeatLevel heat = heatLevel();
        // Heat below FADING counts as unheated. SEETHING shows as superheated, and every other
        // level from FADING up shows as heated.
        if (!heat.isAtLeast(BlazeBurnerBlock.HeatLevel.FADING)) {
            tooltip.add(Component.literal("     ")
                    .append(Component.translatable(key + "no_heat"))
                    .withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.literal("     ")
                    .append(Component.translatable(key
                            + (heat == BlazeBurnerBlock.HeatLevel.SEETHING ? "superheated" : "heated")))
                    .withStyle(ChatFormatting.GOLD));
        }

        if (isMelting()) {
            // Shows the progress fraction as a rounded percentage, e.g. 0.347 shows as 35.
            tooltip.add(Component.literal("     ")
                    .append(Component.translatable(key + "melting", Math.round(progress() * 100)))
                    .withStyle(ChatFormatting.GREEN));
        } else {
            tooltip.add(Component.literal("     ")
                    .append(Component.translatable(key + "idle"))
                    .withStyle(ChatFormatting.GRAY));
        }

        // Lists each non-empty slot with its count, the output slot in aqua and the inputs in
        // gray.
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                tooltip.add(Component.literal("      " + stack.getCount() + "x ")
                        .append(stack.getHoverName())
                        .withStyle(slot == OUTPUT_SLOT ? ChatFormatting.AQUA : ChatFormatting.GRAY));
            }
        }
        return true;
    }

    // -- persistence -----------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Inventory", inventory.serializeNBT(registries));
        if (recipeId != null) {
            tag.putString("Recipe", recipeId.toString());
        }
        // Progress and duration go into both saves and client packets, which lets the client
        // counter restart from the server's value on each sync.
        tag.putInt("Progress", progress);
        tag.putInt("Duration", duration);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        // Loaded slot contents are new, so the cached recipe is invalidated here.
        recipeStale = true;
        // tryParse yields null for a malformed id, which leaves isMelting false until the next
        // server sync sets it again.
        recipeId = tag.contains("Recipe") ? ResourceLocation.tryParse(tag.getString("Recipe")) : null;
        progress = tag.getInt("Progress");
        duration = tag.getInt("Duration");
    }
}
