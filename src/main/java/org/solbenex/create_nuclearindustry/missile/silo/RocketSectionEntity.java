package org.solbenex.create_nuclearindustry.missile.silo;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.explosive.FissileMaterial;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.physics.GuidanceTier;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;

/**
 * A rocket section's state: an item bay whose active slots and per-slot rules come from
 * {@link WarheadBay}, plus a fuel and an oxidizer tank used by TANK sections. Any content
 * change re-validates the affected multiblocks. Older saves are migrated on load; items that
 * no longer fit are kept as migration drops and popped into the world.
 */
public class RocketSectionEntity extends BlockEntity implements IHaveGoggleInformation {
    public static final ResourceLocation PRECISION_MECHANISM =
            ResourceLocation.fromNamespaceAndPath("create", "precision_mechanism");

    private java.util.UUID identity = java.util.UUID.randomUUID();
    private final java.util.List<net.minecraft.world.item.ItemStack> migrationDrops = new java.util.ArrayList<>();

    /**
     * Backed by ten slots, but getSlots reports only the section's active count, so loops and
     * hoppers never see the rest; loading still writes all ten.
     */
    private final ItemStackHandler contents = new ItemStackHandler(10) {
        @Override
        public int getSlots() {
            return WarheadBay.activeSlots(section());
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return accepts(slot, stack);
        }

        @Override
        protected int getStackLimit(int slot, ItemStack stack) {
            // The bay limit can depend on the other slots, so the handler itself is passed in; the
            // item's own max stack size still caps it.
            return Math.min(stack.getMaxStackSize(), WarheadBay.limit(section(), slot, stack, this));
        }

        @Override
        protected void onContentsChanged(int slot) {
            changed();
        }
    };

    private final FluidTank fuel = tank(true);
    private final FluidTank oxidizer = tank(false);

    public RocketSectionEntity(BlockPos pos, BlockState state) {
        super(SiloRegistry.SECTION_ENTITY.get(), pos, state);
    }

    private FluidTank tank(boolean isFuel) {
        // Each liquid holds 1000 mB; the tank block's 2000 fill scale is the sum of both.
        return new FluidTank(
                1000,
                stack -> section() == RocketComposition.Section.TANK
                        && contents.getStackInSlot(0).isEmpty()
                        && stack.is(
                        isFuel ? AllNuclearFluids.ROCKET_FUEL.get() : AllNuclearFluids.LIQUID_OXYGEN.get())
        ) {
            @Override
            protected void onContentsChanged() {
                changed();
            }
        };
    }

    /**
     * Marks the entity dirty and, on the server, asks the affected controllers to revalidate,
     * pushes the new data to clients and refreshes the visual block state.
     */
    private void changed() {
        // Runs on both sides; the revalidation, client sync and look refresh below are
        // server-only.
        setChanged();
        if (level != null && !level.isClientSide) {
            // A null argument is passed for every controller covering this position.
            MultiblockRegistry.affecting(level, worldPosition).forEach(c ->
                    c.requestStructureRevalidation(null));
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            refreshLook();
        }
    }

    /**
     * Schedules a block tick when the visual block state no longer matches the contents.
     */
    private void refreshLook() {
        if (level != null && !level.isClientSide
                && getBlockState().getBlock() instanceof RocketSectionBlock block) {
            BlockState look = block.look(getBlockState(), this);
            // Block states are shared instances, so identity comparison finds a changed look; the
            // swap happens a tick later instead of during the content change.
            if (look != getBlockState()) level.scheduleTick(worldPosition, block, 1);
        }
    }

    public java.util.UUID identity() {
        return identity;
    }

    public ItemStackHandler contents() {
        return contents;
    }

    public FluidTank fuel() {
        return fuel;
    }

    public FluidTank oxidizer() {
        return oxidizer;
    }

    public RocketComposition.Section section() {
        // Casts without a check, so this entity must only ever sit on a RocketSectionBlock.
        return ((RocketSectionBlock) getBlockState().getBlock()).section;
    }

    /** Per-slot gate for hoppers and the player alike. The warhead bay ({@link WarheadBay}) owns every
     * slot rule; tanks refuse items while they hold any liquid. */
    private boolean accepts(int slot, ItemStack stack) {
        return WarheadBay.accepts(section(), slot, stack)
                && (section() != RocketComposition.Section.TANK
                || (fuel.isEmpty() && oxidizer.isEmpty()));
    }

    // ---- typed reads ---------------------------------------------------------------------------

    public static GuidanceTier tierOf(ItemStack stack) {
        if (stack.is(SiloRegistry.STAR_TRACKER.get())) return GuidanceTier.STELLAR;
        // Matched by registry key, so this needs no compile-time reference to that item.
        if (!stack.isEmpty() && PRECISION_MECHANISM.equals(BuiltInRegistries.ITEM.getKey(stack.getItem())))
            return GuidanceTier.INERTIAL;
        return GuidanceTier.BASIC;
    }

    public GuidanceTier guidanceTier() {
        return section() == RocketComposition.Section.GUIDANCE
                ? tierOf(contents.getStackInSlot(0)) : GuidanceTier.BASIC;
    }

    public PropellantModel.Tank propellant() {
        if (section() != RocketComposition.Section.TANK) return PropellantModel.Tank.EMPTY;
        return new PropellantModel.Tank(
                contents.getStackInSlot(0).is(SiloRegistry.PROPELLANT.get()),
                fuel.getFluidAmount(), oxidizer.getFluidAmount());
    }

    /** Non-tank sections always count as fueled; a tank needs some propellant aboard. */
    public boolean fueled() {
        // Fill is compared strictly above zero, so any propellant at all counts as fueled.
        return section() != RocketComposition.Section.TANK || propellant().fill() > 0.0;
    }

    /** Standalone charge check of the bay contents. */
    public boolean validCharge() {
        return WarheadBay.validate(contents) == null;
    }

    /** The warhead this part would carry into flight; kill vehicles and satellites are inert. */
    public Warhead warhead() {
        if (section() == RocketComposition.Section.KILL_VEHICLE
                || section() == RocketComposition.Section.SATELLITE) return Warhead.INERT;
        return WarheadBay.warhead(contents);
    }

    /** The payload mass: the configured kill vehicle or satellite mass, otherwise the bay's charge mass. */
    public double payloadMass() {
        return switch (section()) {
            case KILL_VEHICLE -> DefenseConfig.siloKillVehicleMass;
            case SATELLITE -> OrbitConfig.satelliteMass;
            default -> WarheadBay.payloadMass(contents);
        };
    }

    // ---- interaction ---------------------------------------------------------------------------

    /**
     * Inserts one item of the held stack into the first slot that takes it; otherwise tells the
     * player why it was refused.
     */
    public void insert(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Hand insertion runs through the same slot gates as hoppers.
        for (int i = 0; i < contents.getSlots(); i++) {
            // Inserts a single item per slot attempt and shrinks the held stack only when that one
            // item fully went in, and never a creative player's.
            ItemStack rest = contents.insertItem(i, held.copyWithCount(1), false);
            if (rest.isEmpty()) {
                if (!player.getAbilities().instabuild) held.shrink(1);
                player.displayClientMessage(description(), true);
                return;
            }
        }
        // Refusal reason, so a rejected item is never silent.
        boolean fits = false;
        // Checks only whether some slot would take the item, ignoring counts, to tell a full bay
        // from a wrong item.
        for (int i = 0; i < WarheadBay.activeSlots(section()); i++)
            fits |= WarheadBay.accepts(section(), i, held);
        // Priority: liquid in a tank, then a core refused by a thermonuclear bay, then full, then
        // wrong slot.
        String reason = section() == RocketComposition.Section.TANK
                && (!fuel.isEmpty() || !oxidizer.isEmpty()) ? "liquid"
                : fits && FissileMaterial.isWarheadCore(held) && WarheadBay.thermonuclear(contents)
                ? "thermo_primary" : fits ? "full" : "not_for_slot";
        player.displayClientMessage(Component.translatable("silo.create_nuclearindustry.refuse." + reason), true);
    }

    public void unload(Player player) {
        // Empties the last non-empty slot, one slot per call.
        for (int i = contents.getSlots() - 1; i >= 0; i--) {
            if (!contents.getStackInSlot(i).isEmpty()) {
                ItemStack out = contents.extractItem(i, contents.getStackInSlot(i).getCount(), false);
                // Goes to the inventory when possible, otherwise drops at the player.
                if (!player.addItem(out)) player.drop(out, false);
                return;
            }
        }
    }

    public Component description() {
        Object detail = switch (section()) {
            case WARHEAD -> Component.translatable("silo.create_nuclearindustry.warhead."
                    + warhead().kind().name().toLowerCase(java.util.Locale.ROOT));
            case SATELLITE -> org.solbenex.create_nuclearindustry.missile.orbit.SatelliteItem.kindOf(
                    contents.getStackInSlot(0)) == null ? "0"
                    : Component.translatable("satellite.create_nuclearindustry.kind."
                            + org.solbenex.create_nuclearindustry.missile.orbit.SatelliteItem.kindOf(
                                    contents.getStackInSlot(0)).name().toLowerCase(java.util.Locale.ROOT));
            case GUIDANCE -> Component.translatable("silo.create_nuclearindustry.guidance."
                    + guidanceTier().name().toLowerCase(java.util.Locale.ROOT));
            case TANK -> fuel.isEmpty() && oxidizer.isEmpty()
                    ? (fueled() ? "✓" : "0")
                    : Component.translatable("silo.create_nuclearindustry.tank.liquid",
                            fuel.getFluidAmount(), oxidizer.getFluidAmount());
            default -> "✓";
        };
        return Component.translatable("silo.create_nuclearindustry.section",
                Component.translatable("silo.create_nuclearindustry.section."
                        + section().name().toLowerCase(java.util.Locale.ROOT)), detail);
    }

    /** Clears the bay and both tanks without dropping them; pending migration drops still pop. */
    public void consume() {
        // Migration drops are popped first because the clear below would otherwise lose them.
        dropMigrationOverflow();
        for (int i = 0; i < contents.getSlots(); i++) contents.setStackInSlot(i, ItemStack.EMPTY);
        fuel.setFluid(FluidStack.EMPTY);
        oxidizer.setFluid(FluidStack.EMPTY);
        migrationDrops.clear();
    }

    /** Spills the bay contents at the part, then clears it. */
    public void dropContents() {
        // Popping happens only on the server; the clear below runs on both sides.
        if (level != null && !level.isClientSide)
            for (int i = 0; i < contents.getSlots(); i++)
                net.minecraft.world.level.block.Block.popResource(level, worldPosition, contents.getStackInSlot(i));
        // Pops migration overflow before consume, which would also pop it.
        dropMigrationOverflow();
        consume();
    }

    /** Migration overflow drops once the level is available. */
    @Override
    public void onLoad() {
        super.onLoad();
        // Loading cannot pop items before a level exists, so pending drops wait for onLoad.
        dropMigrationOverflow();
        refreshLook();
    }

    private void dropMigrationOverflow() {
        if (level == null || level.isClientSide || migrationDrops.isEmpty()) return;
        for (net.minecraft.world.item.ItemStack stack : migrationDrops)
            net.minecraft.world.level.block.Block.popResource(level, worldPosition, stack);
        migrationDrops.clear();
        setChanged();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
        tooltip.add(Component.literal("    ")
                .append(getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));
        if (section() == RocketComposition.Section.TANK) {
            PropellantModel.Tank p = propellant();
            if (p.cartridge()) {
                tooltip.add(line(Component.translatable("silo.create_nuclearindustry.tank.solid"),
                        ChatFormatting.GREEN));
            } else {
                tooltip.add(line(Component.translatable("silo.create_nuclearindustry.tank.fuel",
                        fuel.getFluidAmount(), fuel.getCapacity()), ChatFormatting.GRAY));
                tooltip.add(line(Component.translatable("silo.create_nuclearindustry.tank.oxidizer",
                        oxidizer.getFluidAmount(), oxidizer.getCapacity()), ChatFormatting.GRAY));
                tooltip.add(line(Component.translatable("silo.create_nuclearindustry.tank.fill",
                        Math.round(p.fill() * 100)),
                        p.fill() >= 1.0 ? ChatFormatting.GREEN
                                : p.fill() > 0.0 ? ChatFormatting.YELLOW : ChatFormatting.RED));
            }
        } else {
            tooltip.add(line(description(), ChatFormatting.GRAY));
        }
        return true;
    }

    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putUUID("Identity", identity);
        tag.put("Contents", contents.serializeNBT(provider));
        // Saves written here carry layout 2, so the next load skips the old warhead remap.
        tag.putInt("Layout", 2); // stamp: this save uses the current slot layout
        // Unpopped overflow is saved so it survives a reload before a level is available.
        if (!migrationDrops.isEmpty()) {
            ItemStackHandler overflow = new ItemStackHandler(migrationDrops.size());
            for (int i = 0; i < migrationDrops.size(); i++) overflow.setStackInSlot(i, migrationDrops.get(i));
            tag.put("MigrationDrops", overflow.serializeNBT(provider));
        }
        // Empty tanks are left out; loading treats a missing key as empty.
        if (!fuel.isEmpty()) tag.put("Fuel", fuel.writeToNBT(provider, new CompoundTag()));
        if (!oxidizer.isEmpty()) tag.put("Oxidizer", oxidizer.writeToNBT(provider, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Saves without an identity get a new random one, which changes the derived rocket id. So
        // does a save loaded into a block already in a server level (a /clone, structure,
        // schematic or pick-block copy, a contraption putting it down), so a copy is not taken
        // for the rocket it was copied from; a chunk loading from disk has no level yet.
        identity = tag.hasUUID("Identity") && (level == null || level.isClientSide)
                ? tag.getUUID("Identity") : java.util.UUID.randomUUID();
        // Read into a handler sized by the save, so slot counts beyond the active ones are still
        // seen.
        ItemStackHandler old = new ItemStackHandler();
        old.deserializeNBT(provider, tag.getCompound("Contents"));
        // Layout below 2 on a WARHEAD section is the old slot layout and gets remapped;
        // everything else loads index for index.
        boolean v1 = tag.getInt("Layout") < 2 && section() == RocketComposition.Section.WARHEAD;
        // Clears every active slot first so slots absent from the save do not keep earlier
        // contents.
        for (int i = 0; i < contents.getSlots(); i++) contents.setStackInSlot(i, ItemStack.EMPTY);
        // Pending drops are rebuilt from the save alone.
        migrationDrops.clear();
        if (tag.contains("MigrationDrops")) {
            ItemStackHandler overflow = new ItemStackHandler();
            overflow.deserializeNBT(provider, tag.getCompound("MigrationDrops"));
            for (int i = 0; i < overflow.getSlots(); i++)
                if (!overflow.getStackInSlot(i).isEmpty()) migrationDrops.add(overflow.getStackInSlot(i).copy());
        }
        for (int i = 0; i < old.getSlots(); i++) {
            // Old layout: slots 0..3 keep their index, slot 4 moves to 7, anything beyond is dropped.
            int slot = v1 ? (i < 3 ? i : i == 3 ? 3 : i == 4 ? 7 : -1) : i;
            net.minecraft.world.item.ItemStack stack = old.getStackInSlot(i).copy();
            // Anything outside the ten backing slots is discarded, not kept as a drop.
            if (slot < 0 || slot >= 10) continue;
            // Lithium deuteride from old slot 3 is spread over the secondary slots up to their
            // limits; whatever does not fit becomes a migration drop.
            if (v1 && i == 3 && stack.is(org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry
                    .LITHIUM_DEUTERIDE.get())) {
                for (int target : WarheadBay.SECONDARY) {
                    // Each secondary slot takes at most its own limit; the rest carries on to the
                    // next slot.
                    int fit = Math.min(stack.getCount(), WarheadBay.limit(section(), target, stack));
                    contents.setStackInSlot(target, stack.copyWithCount(fit));
                    stack.shrink(fit);
                    if (stack.isEmpty()) break;
                }
                if (!stack.isEmpty()) migrationDrops.add(stack);
                continue;
            }
            contents.setStackInSlot(slot, stack);
        }
        // Cleared first so a missing tank key loads as empty rather than keeping the old fluid.
        fuel.setFluid(FluidStack.EMPTY);
        oxidizer.setFluid(FluidStack.EMPTY);
        if (tag.contains("Fuel")) fuel.readFromNBT(provider, tag.getCompound("Fuel"));
        if (tag.contains("Oxidizer")) oxidizer.readFromNBT(provider, tag.getCompound("Oxidizer"));
        // On the first load the level is usually not set yet, so this often waits until onLoad.
        dropMigrationOverflow();
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // The client receives the full saved data, including both tanks and the bay.
        return saveWithoutMetadata(provider);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
