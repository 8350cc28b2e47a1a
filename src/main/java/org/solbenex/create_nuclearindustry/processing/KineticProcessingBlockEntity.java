/*
 * Runs one processing machine on the server. On each tick it re-matches the input slot and feed
 * tank against the subclass's recipe type when flagged, advances progress in proportion to shaft
 * speed, and on completion moves the results into two output slots and two output tanks. The
 * handler and tank callbacks set the shared flags recipeDirty, outputBlocked and contentsUnsent,
 * which tick consumes, so state changes must go through those handlers to be noticed.
 * Side-dependent views limit what neighbours may insert or extract. write and read carry this
 * state, and client packets also carry the matched recipe id for the goggle tooltip.
 */
package org.solbenex.create_nuclearindustry.processing;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.Clearable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.processing.recipe.NuclearProcessingRecipe;
import org.solbenex.create_nuclearindustry.processing.recipe.ProcessingInput;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualHooks;

/**
 * Shared base for the kinetic processing machines: an input slot and a feed tank go in, two
 * output slots plus a product and a tails tank come out. Subclasses differ only in their recipe
 * type, their minimum speed and the stress they put on the network.
 *
 * <p>Output is all-or-nothing: a cycle only finishes when every product fits, and otherwise
 * stalls with progress intact.
 */
public abstract class KineticProcessingBlockEntity extends KineticBlockEntity implements Clearable {

    /**
     * Slot 0 is the input and slots 1 and 2 are outputs, so the handler has three slots.
     */
    public static final int INPUT_SLOT = 0;
    public static final int FIRST_OUTPUT_SLOT = 1;
    public static final int OUTPUT_SLOTS = 2;
    /**
     * Capacity in millibuckets of each of the three tanks.
     */
    public static final int TANK_CAPACITY = 4000;

    /**
     * Counted in ticks that had a change or unsent contents, not in every tick.
     */
    private static final int SYNC_INTERVAL = 10;

    /**
     * Only the input slot is filtered; output slots accept anything, because insertOutput writes
     * through this same handler.
     */
    protected final ItemStackHandler items = new ItemStackHandler(1 + OUTPUT_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot != INPUT_SLOT || acceptsInputItem(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // An input change may alter the matched recipe, while an output change may free space,
            // so a stalled finish gets retried.
            if (slot == INPUT_SLOT) recipeDirty = true;
            else outputBlocked = false;
            contentsUnsent = true;
            setChanged();
        }
    };

    /**
     * The validator rejects fluids that no recipe of this type accepts, whether they come from a
     * pipe or a held container.
     */
    protected final FluidTank inputTank = new FluidTank(TANK_CAPACITY, this::acceptsInputFluid) {
        @Override
        protected void onContentsChanged() {
            recipeDirty = true;
            contentsUnsent = true;
            setChanged();
        }
    };

    /**
     * Output tanks take any fluid; their callback clears outputBlocked, see tank().
     */
    protected final FluidTank productTank = tank();
    protected final FluidTank tailsTank = tank();

    /**
     * Both views share the same storage: outside access may only insert into slot 0 and only
     * extract from slots 1 and 2.
     */
    private final IItemHandler inputItems = new SlotRangeHandler(items, INPUT_SLOT, 1, true, false);
    private final IItemHandler outputItems = new SlotRangeHandler(items, FIRST_OUTPUT_SLOT, OUTPUT_SLOTS, false, true);

    private final IFluidHandler inputFluids = new TankAccess(inputTank, true, false);
    private final IFluidHandler productFluids = new TankAccess(productTank, false, true);
    private final IFluidHandler tailsFluids = new TankAccess(tailsTank, false, true);

    /**
     * The recipe matched at the last re-scan, or null when nothing matches; on the client it is
     * set only from the Recipe id in a packet.
     */
    @Nullable
    private RecipeHolder<? extends NuclearProcessingRecipe> currentRecipe;

    /**
     * Starts true so the first server tick scans for a recipe.
     */
    private boolean recipeDirty = true;
    /**
     * Set when a finished cycle could not place its outputs; cleared by any output slot or output
     * tank change and by a re-scan, which lets tick retry.
     */
    private boolean outputBlocked;
    /** A change of the slots or tanks, which the goggles list, not yet sent to clients. */
    private boolean contentsUnsent;
    /**
     * Progress counted in ticks at minimum speed, capped at the recipe duration.
     */
    private float progress;
    private int syncTimer;

    protected KineticProcessingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract AllNuclearRecipeTypes recipeType();

    protected abstract float minimumSpeed();

    protected abstract float stressImpact();

    /** Shown in the goggle tooltip — "gui.create_nuclearindustry.machine.status.*" carries the rest. */
    protected abstract Component machineName();

    @Override
    public float calculateStressApplied() {
        // Stress is constant and does not depend on speed; the value is also kept in
        // lastStressApplied.
        float impact = stressImpact();
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null) return;

        if (level.isClientSide) {
            // The client side only reports the machine state to the visual hooks.
            ReactorVisualHooks.machineClientTick.accept(this);
            return;
        }

        // The recipe list is scanned only after an input change, a finish or a load, not on every
        // tick.
        if (recipeDirty) {
            recipeDirty = false;
            RecipeHolder<? extends NuclearProcessingRecipe> found = findRecipe().orElse(null);
            // Progress carries over only while the same recipe stays matched; after a load, the
            // saved progress belongs to the recipe the saved inputs match.
            if (found == null || currentRecipe != null
                    && !found.id().equals(currentRecipe.id())) {
                // Example: after a load currentRecipe is still null, so the saved progress is
                // kept; losing the match, or switching from one recipe to another, resets it to 0.
                progress = 0;
            }
            // Identity comparison, so a re-match of the same holder sends no extra packet.
            boolean recipeChanged = found != currentRecipe;
            currentRecipe = found;
            // A fresh match gets a fresh attempt at finishing, even if the last one was blocked.
            outputBlocked = false;
            // Clients read the recipe: a new one, or none, goes out at once.
            if (recipeChanged) sendData();
        }

        boolean changed = false;

        if (currentRecipe != null && isFastEnough()) {
            NuclearProcessingRecipe recipe = currentRecipe.value();
            // A floor of 1 means a zero or negative duration still finishes after one step.
            int duration = Math.max(1, recipe.getProcessingDuration());

            if (progress < duration) {
                // Each tick adds speed divided by the minimum speed. At 64 RPM with a minimum of
                // 32, progress grows by 2, so a 100-tick recipe takes 50 ticks. The direction of
                // rotation does not matter.
                progress = Math.min(duration, progress + Math.abs(getSpeed()) / minimumSpeed());
                changed = true;
            }

            // While blocked, progress rests at the duration and no finish is tried until an output
            // change clears the flag.
            if (progress >= duration && !outputBlocked) {
                changed |= tryFinish(recipe);
            }
        }

        // Network sync is throttled to every 10 changed ticks, while setChanged still marks the
        // chunk each time. A change of the slots or tanks (a pipe or funnel at an idle machine
        // too) is sent the same way.
        if ((changed || contentsUnsent) && ++syncTimer >= SYNC_INTERVAL) {
            // Example: with progress advancing on every tick, a packet goes out on every tenth
            // tick; the counter is not reset on idle ticks, so it resumes where it stopped.
            syncTimer = 0;
            contentsUnsent = false;
            sendData();
        }
        if (changed) setChanged();
    }

    private boolean tryFinish(NuclearProcessingRecipe recipe) {
        // The inputs may have shrunk since they were matched, for example by a sneaking empty-hand
        // take, so the machine re-scans instead of consuming what is no longer there.
        if (!recipe.matches(currentInput(), level)) {
            recipeDirty = true;
            return false;
        }

        // Results are rolled once, before the fit check, so the stacks checked are exactly the
        // stacks inserted.
        List<ItemStack> rolled = recipe.rollResults(level.random);
        FluidStack product = recipe.productFluid();
        FluidStack tails = recipe.tailsFluid();

        // Nothing is consumed until all three checks pass, so a failure leaves input, feed and
        // progress as they were.
        if (!fitsItems(rolled) || !fits(productTank, product) || !fits(tailsTank, tails)) {
            outputBlocked = true;
            // Sent at once so clients show the output-full status without waiting for the
            // throttle.
            sendData();
            return false;
        }

        // Extracting through items fires its callback, which also marks the recipe dirty.
        items.extractItem(INPUT_SLOT, recipe.itemCost(), false);
        if (recipe.fluidCost() > 0) {
            inputTank.drain(recipe.fluidCost(), IFluidHandler.FluidAction.EXECUTE);
        }

        // Each insert goes through items, so it clears outputBlocked and marks the contents
        // unsent.
        for (ItemStack stack : rolled) insertOutput(stack);
        if (!product.isEmpty()) productTank.fill(product.copy(), IFluidHandler.FluidAction.EXECUTE);
        if (!tails.isEmpty()) tailsTank.fill(tails.copy(), IFluidHandler.FluidAction.EXECUTE);

        // The next tick re-scans, so a continuous feed starts the next cycle with the recipe its
        // remaining input matches.
        progress = 0;
        recipeDirty = true;
        onRecipeFinished(recipe);
        return true;
    }

    /**
     * Hook for subclasses that must react to a completed cycle.
     */
    protected void onRecipeFinished(NuclearProcessingRecipe recipe) {
    }

    /**
     * The first match in the recipe manager's order wins; an empty slot together with an empty
     * tank skips the scan.
     */
    private Optional<RecipeHolder<? extends NuclearProcessingRecipe>> findRecipe() {
        ProcessingInput input = currentInput();
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<? extends NuclearProcessingRecipe> holder : recipeType().all(level)) {
            if (holder.value().matches(input, level)) return Optional.of(holder);
        }
        return Optional.empty();
    }

    /**
     * Passes the live slot stack and tank fluid, not copies.
     */
    private ProcessingInput currentInput() {
        return new ProcessingInput(items.getStackInSlot(INPUT_SLOT), inputTank.getFluid());
    }

    /** Whether an item can start a cycle here. This one decides what a hopper is allowed to deposit. */
    protected boolean acceptsInputItem(ItemStack stack) {
        // Returns false while no level is attached, so nothing is accepted before the block entity
        // is in a world.
        if (level == null) return false;
        for (RecipeHolder<? extends NuclearProcessingRecipe> holder : recipeType().all(level)) {
            if (holder.value().acceptsItem(stack)) return true;
        }
        return false;
    }

    protected boolean acceptsInputFluid(FluidStack stack) {
        // Same rule as for items: the fluid must be accepted by at least one recipe of this type.
        if (level == null) return false;
        for (RecipeHolder<? extends NuclearProcessingRecipe> holder : recipeType().all(level)) {
            if (holder.value().acceptsFluid(stack)) return true;
        }
        return false;
    }

    private boolean isFastEnough() {
        // Checks both the current speed against the minimum and the stress flag.
        return Math.abs(getSpeed()) >= minimumSpeed() && !isOverStressed();
    }

    private boolean fitsItems(List<ItemStack> stacks) {
        // Simulates on copies of the two output slots so that several rolled stacks aimed at one
        // slot are counted together. Example: with 30 of an item in one slot, two rolled stacks of
        // 40 fit (64 and 46), but a third stack of 40 would leave 22 over.
        ItemStackHandler simulated = new ItemStackHandler(OUTPUT_SLOTS);
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            simulated.setStackInSlot(i, items.getStackInSlot(FIRST_OUTPUT_SLOT + i).copy());
        }
        for (ItemStack stack : stacks) {
            if (!ItemHandlerHelper.insertItemStacked(simulated, stack.copy(), false).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void insertOutput(ItemStack stack) {
        // Slots that already hold items are filled first, so a result joins a matching stack
        // before it takes an empty slot, in line with how insertItemStacked places items in
        // fitsItems.
        ItemStack remainder = stack.copy();
        for (int slot = FIRST_OUTPUT_SLOT; slot < FIRST_OUTPUT_SLOT + OUTPUT_SLOTS && !remainder.isEmpty(); slot++) {
            if (!items.getStackInSlot(slot).isEmpty()) remainder = forceInsert(slot, remainder);
        }
        for (int slot = FIRST_OUTPUT_SLOT; slot < FIRST_OUTPUT_SLOT + OUTPUT_SLOTS && !remainder.isEmpty(); slot++) {
            remainder = forceInsert(slot, remainder);
        }
    }

    /**
     * Goes through items and not the restricted output view, which would refuse insertion.
     */
    private ItemStack forceInsert(int slot, ItemStack stack) {
        return items.insertItem(slot, stack, false);
    }

    /**
     * The simulated fill must take the whole amount; a partial fit counts as blocked.
     */
    private static boolean fits(FluidTank tank, FluidStack stack) {
        return stack.isEmpty()
                || tank.fill(stack.copy(), IFluidHandler.FluidAction.SIMULATE) == stack.getAmount();
    }

    /**
     * Shared factory for the product and tails tanks; they have no validator, so they accept any
     * fluid.
     */
    private FluidTank tank() {
        return new FluidTank(TANK_CAPACITY) {
            @Override
            protected void onContentsChanged() {
                outputBlocked = false;
                contentsUnsent = true;
                setChanged();
            }
        };
    }

    protected Direction facing() {
        return getBlockState().getValue(KineticProcessingBlock.FACING);
    }

    @Nullable
    public IItemHandler getItemHandler(@Nullable Direction side) {
        // A null side exposes all three slots, the face opposite the facing exposes nothing, the
        // bottom exposes the outputs and every other face the input slot.
        if (side == null) return items;
        if (side == facing().getOpposite()) return null;
        return side == Direction.DOWN ? outputItems : inputItems;
    }

    @Nullable
    public IFluidHandler getFluidHandler(@Nullable Direction side) {
        // A null side gives the feed tank, the facing side drains product, the bottom drains
        // tails, the opposite face exposes nothing and the other faces fill the feed tank.
        if (side == null) return inputFluids;
        Direction facing = facing();
        if (side == facing.getOpposite()) return null;
        if (side == facing) return productFluids;
        return side == Direction.DOWN ? tailsFluids : inputFluids;
    }

    /**
     * Right-click handling: a fluid container exchanges with the clicked side's tank, any other
     * accepted item goes into the input slot, and an empty hand takes the outputs.
     */
    public ItemInteractionResult use(Player player, InteractionHand hand, ItemStack held, Direction clickedFace) {
        if (level == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // The clicked face picks the tank: an empty bucket on the facing side draws product and on
        // the bottom draws tails.
        IFluidHandler fluidSide = getFluidHandler(clickedFace);
        if (!held.isEmpty() && fluidSide != null
                && net.neoforged.neoforge.fluids.FluidUtil.getFluidHandler(held).isPresent()) {
            if (net.neoforged.neoforge.fluids.FluidUtil.interactWithFluidHandler(player, hand, fluidSide)) {
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // A container that cannot exchange with that side passes on instead of being deposited
            // as an item.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (!held.isEmpty()) {
            if (!acceptsInputItem(held)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            if (!level.isClientSide) {
                // Inserts up to the slot's limit and hands back the rest; in creative the held
                // stack is left unchanged.
                ItemStack remainder = items.insertItem(INPUT_SLOT, held.copy(), false);
                if (!player.getAbilities().instabuild) player.setItemInHand(hand, remainder);
                sendData();
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // The client only simulates the take, so with nothing to take the click passes to the off hand there too.
        ItemStack taken = ItemStack.EMPTY;
        // Takes up to 64 from the first output slot that is not empty; on the client the
        // extraction is only simulated.
        for (int slot = FIRST_OUTPUT_SLOT; slot < FIRST_OUTPUT_SLOT + OUTPUT_SLOTS && taken.isEmpty(); slot++) {
            taken = items.extractItem(slot, 64, level.isClientSide);
        }
        // Sneaking with an empty hand pulls the feed back out, undoing a mistaken deposit
        // without breaking the block.
        if (taken.isEmpty() && player.isShiftKeyDown()) {
            taken = items.extractItem(INPUT_SLOT, 64, level.isClientSide);
        }
        if (taken.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) {
            player.setItemInHand(hand, taken);
            sendData();
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);

        tooltip.add(Component.literal("    ").append(machineName()).withStyle(ChatFormatting.GOLD));
        tooltip.add(status().withStyle(statusColor()));

        // The bar shows only while a recipe is matched and progress is above 0.
        if (progressFraction() > 0) {
            int percent = Math.round(progressFraction() * 100);
            tooltip.add(Component.literal("     " + progressBar(percent) + " " + percent + "%")
                    .withStyle(ChatFormatting.GRAY));
        }

        addStack(tooltip, "gui.create_nuclearindustry.machine.input", items.getStackInSlot(INPUT_SLOT));
        for (int slot = FIRST_OUTPUT_SLOT; slot < FIRST_OUTPUT_SLOT + OUTPUT_SLOTS; slot++) {
            addStack(tooltip, "gui.create_nuclearindustry.machine.output", items.getStackInSlot(slot));
        }
        addTank(tooltip, "gui.create_nuclearindustry.machine.feed", inputTank);
        addTank(tooltip, "gui.create_nuclearindustry.machine.product", productTank);
        addTank(tooltip, "gui.create_nuclearindustry.machine.tails", tailsTank);
        return true;
    }

    private MutableComponent status() {
        // Too slow is reported before overstressed, output full and idle, with the minimum shown
        // as a whole number. The shaft's own speed is read, as an overstressed network reads 0.
        if (Math.abs(getTheoreticalSpeed()) < minimumSpeed()) {
            return Component.translatable("gui.create_nuclearindustry.machine.status.too_slow",
                    (int) minimumSpeed());
        }
        String key;
        if (isOverStressed()) key = "gui.create_nuclearindustry.machine.status.overstressed";
        else if (outputBlocked) key = "gui.create_nuclearindustry.machine.status.output_full";
        else if (currentRecipe == null) key = "gui.create_nuclearindustry.machine.status.idle";
        else key = "gui.create_nuclearindustry.machine.status.working";
        return Component.translatable(key);
    }

    private ChatFormatting statusColor() {
        // Unlike status(), this reads getSpeed; an overstressed machine turns red either way
        // through isOverStressed.
        if (Math.abs(getSpeed()) < minimumSpeed() || isOverStressed() || outputBlocked) {
            return ChatFormatting.RED;
        }
        if (currentRecipe == null) return ChatFormatting.YELLOW;
        return ChatFormatting.GREEN;
    }

    private float progressFraction() {
        if (currentRecipe == null) return 0;
        // Example: progress 30 of a 120-tick duration gives 0.25, shown as 25%.
        return Math.min(1, progress / Math.max(1, currentRecipe.value().getProcessingDuration()));
    }

    private static void addStack(List<Component> tooltip, String key, ItemStack stack) {
        if (stack.isEmpty()) return;
        tooltip.add(Component.literal("     ")
                .append(Component.translatable(key))
                .append(": " + stack.getCount() + "x ")
                .append(stack.getHoverName())
                .withStyle(ChatFormatting.GRAY));
    }

    private static void addTank(List<Component> tooltip, String key, FluidTank tank) {
        if (tank.isEmpty()) return;
        tooltip.add(Component.literal("     ")
                .append(Component.translatable(key))
                .append(": ")
                .append(tank.getFluid().getHoverName())
                .append(" " + tank.getFluidAmount() + "/" + tank.getCapacity() + " mB")
                .withStyle(ChatFormatting.GRAY));
    }

    private static String progressBar(int percent) {
        // Rounds to tenths and clamps to 0 to 10: 47% gives 5 bars, [|||||.....].
        int filled = Math.max(0, Math.min(10, Math.round(percent / 10f)));
        return "[" + "|".repeat(filled) + ".".repeat(10 - filled) + "]";
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Every slot and tank is written for both saves and client packets, because the goggles
        // list them.
        tag.put("Items", items.serializeNBT(registries));
        tag.put("InputTank", inputTank.writeToNBT(registries, new CompoundTag()));
        tag.put("ProductTank", productTank.writeToNBT(registries, new CompoundTag()));
        tag.put("TailsTank", tailsTank.writeToNBT(registries, new CompoundTag()));
        tag.putFloat("Progress", progress);
        tag.putBoolean("OutputBlocked", outputBlocked);
        // The client's goggles read the recipe for the status and the progress.
        if (clientPacket && currentRecipe != null) tag.putString("Recipe", currentRecipe.id().toString());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Without an Items tag the slots are left as they are.
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        inputTank.readFromNBT(registries, tag.getCompound("InputTank"));
        productTank.readFromNBT(registries, tag.getCompound("ProductTank"));
        tailsTank.readFromNBT(registries, tag.getCompound("TailsTank"));
        progress = tag.getFloat("Progress");
        outputBlocked = tag.getBoolean("OutputBlocked");
        // On the client, the id sent by write is looked up among the loaded recipes; with no match
        // currentRecipe becomes null.
        if (clientPacket) currentRecipe = level == null ? null : recipeType().<NuclearProcessingRecipe>all(level).stream()
                .filter(holder -> holder.id().toString().equals(tag.getString("Recipe"))).findFirst().orElse(null);
        // The server re-scans on its next tick, and progress survives only if the inputs still
        // match the recipe it belonged to.
        recipeDirty = true;
    }

    @Override
    public void clearContent() {
        // setStackInSlot fires the slot callback, so the dirty and unsent flags are raised as
        // well.
        for (int i = 0; i < items.getSlots(); i++) items.setStackInSlot(i, ItemStack.EMPTY);
        inputTank.setFluid(FluidStack.EMPTY);
        productTank.setFluid(FluidStack.EMPTY);
        tailsTank.setFluid(FluidStack.EMPTY);
        progress = 0;
    }

    /** Copies of every non-empty item slot. */
    public List<ItemStack> storedItems() {
        java.util.ArrayList<ItemStack> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < items.getSlots(); i++) {
            if (!items.getStackInSlot(i).isEmpty()) stacks.add(items.getStackInSlot(i).copy());
        }
        return stacks;
    }

    /**
     * Returns the live stack, unlike storedItems, which hands out copies.
     */
    public ItemStack getItem(int slot) {
        return items.getStackInSlot(slot);
    }

    public FluidStack getInputFluid() {
        return inputTank.getFluid();
    }

    public FluidStack getProductFluid() {
        return productTank.getFluid();
    }

    public FluidStack getTailsFluid() {
        return tailsTank.getFluid();
    }

    public boolean isOutputBlocked() {
        return outputBlocked;
    }

    /**
     * Whether the machine appears to be working: turning at least at its minimum speed, not
     * overstressed, not blocked on output, and holding something to process.
     */
    public boolean looksBusy() {
        // Unlike tick, this does not check for a matching recipe, only that some input item or
        // feed fluid is present.
        return Math.abs(getSpeed()) >= minimumSpeed() && !isOverStressed()
                && !outputBlocked
                && (!items.getStackInSlot(INPUT_SLOT).isEmpty() || !inputTank.isEmpty());
    }

    /** Exposes a range of slots of the handler, with insertion and extraction each allowed or not. */
    private record SlotRangeHandler(ItemStackHandler items, int first, int count, boolean insert, boolean extract)
            implements IItemHandler {
        @Override
        public int getSlots() {
            return count;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Slot indexes are relative: slot 0 of this view maps to slot first of the handler.
            return items.getStackInSlot(first + slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // A refused insert returns the stack unchanged, meaning nothing was taken.
            return insert ? items.insertItem(first + slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return extract ? items.extractItem(first + slot, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(first + slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return insert && items.isItemValid(first + slot, stack);
        }
    }

    /**
     * One-tank view in which the index argument is ignored; a disabled direction answers 0 or an
     * empty stack, so callers see the action refused.
     */
    private record TankAccess(FluidTank tank, boolean fill, boolean drain) implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return tank.getFluid();
        }

        @Override
        public int getTankCapacity(int index) {
            return tank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            return fill && tank.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return fill ? tank.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return drain ? tank.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return drain ? tank.drain(maxDrain, action) : FluidStack.EMPTY;
        }
    }
}
