package org.solbenex.create_nuclearindustry.accelerator.blockentity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.physics.TargetIrradiationModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TargetStationModel;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolder;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolders;
import org.solbenex.create_nuclearindustry.isotope.IsotopeConfig;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.recipe.TargetIrradiationRecipe;

/**
 * The target station: a beam dump that turns a beam above the antimatter
 * threshold into antiprotons.
 *
 * <p>The beam window is the block's horizontal facing; produced antimatter is
 * pushed into accepting antimatter holders on every other side.
 *
 * <p><strong>Targetry</strong>: the same beam also irradiates the item held in
 * the target slot per the {@link AllNuclearRecipeTypes#TARGET_IRRADIATION}
 * recipes, accumulating dose until the recipe's nominal amount is reached; the
 * products go to a separate output buffer.
 */
public class TargetStationBlockEntity extends BeamDumpBlockEntity implements AntimatterHolder {
    /** Local antimatter buffer capacity in nanograms. */
    public static final double COLLECTOR_BUFFER = 1.0;

    /**
     * Kept apart from the dump's interval so this class runs its own sync of production and
     * irradiation state.
     */
    private static final int SYNC_INTERVAL = 20;

    /** Production observed this tick, per tick. */
    private double lastProduction;

    /**
     * The beam is stored again here because the superclass fields are private and it zeroes its
     * own copy after a gap.
     */
    private double syncedProduction, beamEnergy, beamPower;
    private long beamTick = Long.MIN_VALUE;

    /** Antimatter produced but not yet pushed to a neighbour (ng). */
    private double collected;

    /** The held irradiation target (one stack). */
    private final ItemStackHandler target = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            targetChanged = true;
            setChanged();
        }
    };
    /** Accumulated irradiation products. */
    private final ItemStackHandler products = new ItemStackHandler(4) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    /** Slot 0 = target input (insert only); the other slots expose {@code products} (extract only). */
    private final IItemHandler automation = new IItemHandler() {
        @Override
        public int getSlots() {
            // Slot 0 maps to the target and slots 1 to 4 map to products slots 0 to 3.
            return 1 + products.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return slot == 0 ? target.getStackInSlot(0) : products.getStackInSlot(slot - 1);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Product slots refuse insertion by handing the whole stack back.
            return slot == 0 ? target.insertItem(0, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // The target slot cannot be extracted through automation; only the product slots can.
            return slot == 0 ? ItemStack.EMPTY : products.extractItem(slot - 1, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return slot == 0 ? target.getSlotLimit(0) : products.getSlotLimit(slot - 1);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only slot 0 reports as valid for items, which matches insertItem.
            return slot == 0;
        }
    };

    /** The held stack's accumulated beam dose (kJ) toward its recipe's nominal. */
    private double irradiationKj;
    private boolean irradiating;
    private boolean syncedIrradiating;
    /** Dirty flag: the target or its dose changed since the last sync. */
    private boolean targetChanged;

    public TargetStationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void receiveBeam(double energyMev, double current, double powerKw) {
        super.receiveBeam(energyMev, current, powerKw);
        if (level != null) {
            this.beamEnergy = Math.max(0, energyMev);
            this.beamPower = Math.max(0, powerKw);
            this.beamTick = level.getGameTime();
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // The beam counts only if it arrived this tick or the previous one.
        boolean beam = level.getGameTime() - beamTick <= 1;
        // Beam energy arrives in MeV; the models take GeV, so 2500 MeV becomes 2.5.
        double gev = beamEnergy / 1000;
        lastProduction = beam ? TargetStationModel.perTick(AcceleratorConfig.targetStation(), AcceleratorConfig.antimatter(), gev, beamPower) : 0;
        // Production beyond COLLECTOR_BUFFER is thrown away; for example, 0.9 ng collected plus
        // 0.3 produced caps at 1.0. What is collected is saved, so production marks the station
        // changed.
        if (lastProduction > 0) {
            collected = Math.min(COLLECTOR_BUFFER, collected + lastProduction);
            setChanged();
        }
        // The 1e-9 floor keeps float leftovers from starting a push scan every tick.
        if (collected > 1e-9) pushToNeighbours();
        // Irradiation only runs while the beam is live, so the dose stays where it is between
        // beams instead of resetting.
        irradiating = beam && irradiate();

        if (level.getGameTime() % SYNC_INTERVAL == 0
            && (Math.abs(lastProduction - syncedProduction) > 1e-6 || irradiating != syncedIrradiating || targetChanged)) {
            syncedProduction = lastProduction;
            syncedIrradiating = irradiating;
            targetChanged = false;
            sendData();
        }
    }

    /**
     * One tick of the irradiation channel: doses the held item while the beam
     * clears the minimum energy and the products can accept the recipe's output.
     * Returns whether the item was irradiated this tick.
     */
    private boolean irradiate() {
        ItemStack input = target.getStackInSlot(0);
        var recipe = input.isEmpty() ? null : recipeFor(input);
        // Recipes without results are passed over, so get(0) below always has something to return.
        if (recipe == null || recipe.getRollableResults().isEmpty()) return false;
        double gev = beamEnergy / 1000;
        if (!TargetIrradiationModel.irradiates(AcceleratorConfig.antimatter(), gev, IsotopeConfig.targetMinEnergyGev)) return false;
        ItemStack result = recipe.getRollableResults().get(0).getStack();
        // Simulated insert first: when the products are full, the dose stops building and the
        // input is kept, rather than making output that cannot be stored.
        if (!ItemHandlerHelper.insertItemStacked(products, result.copy(), true).isEmpty()) return false;

        var step = TargetIrradiationModel.tick(AcceleratorConfig.antimatter(), irradiationKj, gev,
            beamPower, IsotopeConfig.targetMinEnergyGev, recipe.nominalKj(), 1);
        irradiationKj = step.progress();
        if (step.made() > 0) {
            // Consume one input and store the dated product.
            target.extractItem(0, 1, false);
            ItemHandlerHelper.insertItemStacked(products, dated(result.copy()), false);
            // The leftover dose is thrown away rather than carried over to the next item.
            irradiationKj = 0; // dose restarts for the next item
        }
        // Set even without output, so that a progress-only dose is still saved and sent.
        targetChanged = true;
        setChanged();
        return true;
    }

    /** Stamps a produced item with the current game time. */
    private ItemStack dated(ItemStack product) {
        long now = level.getGameTime();
        // Generators are refreshed and isotope items stamped with the game time; any other product
        // passes through unchanged.
        if (product.getItem() instanceof org.solbenex.create_nuclearindustry.isotope.TechnetiumGeneratorItem)
            org.solbenex.create_nuclearindustry.isotope.TechnetiumGeneratorItem.refresh(product, now);
        else if (org.solbenex.create_nuclearindustry.isotope.Isotopes.isotopeOf(product) != null)
            org.solbenex.create_nuclearindustry.isotope.Isotopes.stamp(product, now, 1.0);
        return product;
    }

    private @Nullable TargetIrradiationRecipe recipeFor(ItemStack input) {
        return level.getRecipeManager()
            .getRecipeFor(AllNuclearRecipeTypes.TARGET_IRRADIATION.<SingleRecipeInput, TargetIrradiationRecipe>getType(), new SingleRecipeInput(input), level)
            .map(RecipeHolder::value).orElse(null);
    }

    /** 0..1 progress toward the held item's pending irradiation. */
    public double irradiationProgress() {
        ItemStack input = target.getStackInSlot(0);
        // Also called on the client for goggles, so level may be null here before the entity is
        // placed.
        var recipe = input.isEmpty() || level == null ? null : recipeFor(input);
        return recipe == null ? 0 : TargetIrradiationModel.fraction(irradiationKj, recipe.nominalKj());
    }

    public IItemHandler targetSlot() {
        return target;
    }

    public IItemHandler automation() {
        return automation;
    }

    /** Irradiation output slots. */
    public IItemHandler products() {
        return products;
    }

    /** Pushes collected antimatter to accepting neighbours on every side except the beam window. */
    private void pushToNeighbours() {
        Direction window = beamWindow();
        for (Direction side : Direction.values()) {
            // The window side is skipped, and the loop stops trying once the buffer is used up.
            if (side == window || collected <= 1e-9) continue;
            BlockPos npos = worldPosition.relative(side);
            AntimatterHolder holder = AntimatterHolders.at(level, npos);
            // Neighbours that are missing, refuse antimatter, or are this same entity are skipped,
            // so the station never feeds itself.
            if (holder == null || holder == this || !holder.acceptsAntimatter()) continue;
            double inserted = holder.insert(collected, false);
            // Clamped at zero in case a holder reports more inserted than it was offered.
            collected = Math.max(0, collected - inserted);
            setChanged();
        }
    }

    /** The facing (beam-window side, not an antimatter output). */
    public Direction beamWindow() {
        BlockState state = getBlockState();
        return state.hasProperty(HorizontalDirectionalBlock.FACING)
            ? state.getValue(HorizontalDirectionalBlock.FACING)
            : Direction.NORTH;
    }

    /** Antimatter produced per minute — goggle display. */
    public double productionPerMinute() {
        // Converts a per-tick amount to per minute at 20 ticks a second: 0.001 ng a tick gives 1.2
        // ng a minute.
        return lastProduction * 20 * 60;
    }

    public double displayedProduction() {
        // On the client lastProduction is never set by ticking, so the synced value is what shows;
        // on the server the live value is used.
        return Math.max(lastProduction, syncedProduction);
    }

    public boolean aboveThreshold() {
        return TargetStationModel.produces(AcceleratorConfig.antimatter(), beamEnergy / 1000) && incomingPower() > 0;
    }

    // --- Antimatter holder ---------------------------------------------------------

    @Override
    public double stored() {
        return collected;
    }

    @Override
    public double capacity() {
        return COLLECTOR_BUFFER;
    }

    @Override
    public double insert(double ng, boolean simulate) {
        // Insertion is always refused, which matches acceptsAntimatter returning false, so
        // neighbours cannot fill this buffer.
        return 0; // produced locally; fed to neighbours, never to the target
    }

    @Override
    public double extract(double ng, boolean simulate) {
        double given = Math.max(0, Math.min(ng, collected));
        if (!simulate && given > 0) {
            collected -= given;
            setChanged();
        }
        return given;
    }

    @Override
    public boolean powered() {
        return true;
    }

    @Override
    public boolean acceptsAntimatter() {
        // Also keeps another station's push loop from sending antimatter here.
        return false;
    }

    // --- Dismantle (same rules as the dump) ----------------------------------------

    @Override
    public void destroy() {
        // A moving ship assembly keeps the held items inside the block entity, so they are not
        // dropped.
        if (org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly.isMoving()) {
            super.destroy();
            return;
        }
        // The superclass destroy then does the waste and contamination dismantle; after that, the
        // target and products are dropped.
        super.destroy();
        if (level != null && !level.isClientSide) {
            net.minecraft.world.Containers.dropItemStack(level, worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, target.getStackInSlot(0));
            for (int i = 0; i < products.getSlots(); i++)
                net.minecraft.world.Containers.dropItemStack(level, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, products.getStackInSlot(i));
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        String k = "create_nuclearindustry.accelerator.target.goggles.";
        var am = AcceleratorConfig.antimatter();
        if (lastProduction > 0 || syncedProduction > 0)
            tooltip.add(line(Component.translatable(k + "antiprotons", fmt3(Math.max(lastProduction, syncedProduction) * 20 * 60)), ChatFormatting.GREEN));
        else
            tooltip.add(line(Component.translatable(k + "threshold", fmt1(am.thresholdGev())), ChatFormatting.GRAY));
        ItemStack input = target.getStackInSlot(0);
        if (!input.isEmpty())
            tooltip.add(line(Component.translatable(irradiating ? k + "irradiating" : k + "target",
                    input.getHoverName(), Math.round(irradiationProgress() * 100)),
                irradiating ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        return true;
    }

    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    private static String fmt1(double value) { return String.format(Locale.ROOT, "%.1f", value); }

    private static String fmt3(double value) { return String.format(Locale.ROOT, "%.3f", value); }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("Collected", collected);
        tag.put("Target", target.serializeNBT(registries));
        tag.put("Products", products.serializeNBT(registries));
        tag.putDouble("IrradiationKj", irradiationKj);
        if (clientPacket) {
            tag.putDouble("Production", lastProduction);
            tag.putBoolean("Irradiating", irradiating);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        collected = tag.getDouble("Collected");
        target.deserializeNBT(registries, tag.getCompound("Target"));
        // Older tags without Products leave the handler as it is instead of resetting it to an
        // empty one.
        if (tag.contains("Products")) products.deserializeNBT(registries, tag.getCompound("Products"));
        irradiationKj = tag.getDouble("IrradiationKj");
        if (clientPacket) {
            // The client keeps the server's production in syncedProduction, because lastProduction
            // is only computed on the server.
            syncedProduction = tag.getDouble("Production");
            irradiating = tag.getBoolean("Irradiating");
        }
    }
}
