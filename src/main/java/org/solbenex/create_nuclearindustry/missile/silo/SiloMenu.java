package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.EmptyItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.gui.SiloLayout;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * The controller GUI. {@link ProxySlot}s show the contents of the selected
 * rocket section. The real storage lives in that section's entity; on the
 * client the menu only keeps a sync mirror.
 */
public class SiloMenu extends AbstractContainerMenu {

    /**
     * The first ten menu slots are the section bays; the player inventory follows from index 10.
     */
    public static final int SECTION_SLOTS = 10;
    public static final int INV_START = SECTION_SLOTS;     // 10
    /**
     * Exclusive end: 27 main slots plus 9 hotbar slots give 10 + 36 = 46.
     */
    public static final int INV_END = INV_START + 36;      // 46

    public final BlockPos pos;
    /** Client-only: whether the player inventory tab is shown, so hidden
     *  inventory slots can report {@link Slot#isActive()} false. */
    public boolean inventoryVisible = true;
    private final Player player;
    private final ItemStackHandler mirror = new ItemStackHandler(SECTION_SLOTS);

    private int selected = -1;
    private int selectedKind = -1;
    private boolean locked;
    private UUID identity;

    /** Anti-spam guard for the diagram push. */
    private int diagramHash;
    /**
     * Starts at -5 so the first check, even at game time 0, already passes the 5-tick gap.
     */
    private long lastDiagramCheck = -5;
    private boolean diagramSent;

    public SiloMenu(int id, Inventory inv, BlockPos pos) {
        super(SiloRegistry.MENU.get(), id);
        this.pos = pos.immutable();
        this.player = inv.player;

        // Proxy slots for the selected section's bays.
        for (int slot = 0; slot < SECTION_SLOTS; slot++) {
            // Added before the inventory so that bay n is menu slot n, which quickMoveStack relies
            // on.
            addSlot(new ProxySlot(slot));
        }

        // Player inventory; hidden on the client when its tab is not shown.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main grid; row 0 column 0 is index 9.
                addSlot(inventorySlot(inv, column + row * 9 + 9,
                    135 + column * 18,
                    170 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Indices 0 to 8 are the hotbar, placed one row below the grid.
            addSlot(inventorySlot(inv, column,
                135 + column * 18, 228));
        }

        // Data slots are synced as ints, so the selection and lock state reach the client through
        // them; -1 means nothing is selected.
        addDataSlot(new DataSlot() {
            @Override public int get() {
                return selected;
            }

            @Override public void set(int value) {
                selected = value;
            }
        });
        addDataSlot(new DataSlot() {
            @Override public int get() {
                return selectedKind;
            }

            @Override public void set(int value) {
                selectedKind = value;
            }
        });
        addDataSlot(new DataSlot() {
            @Override public int get() {
                // The server sends the live state through locked(), while the client only stores
                // what it receives.
                return locked() ? 1 : 0;
            }

            @Override public void set(int value) {
                locked = value != 0;
            }
        });
    }

    /** A player-inventory slot that hides itself with the tab it belongs to.
     *  Server-side it is always active so shift-click still works. */
    private Slot inventorySlot(Inventory inv, int index, int x, int y) {
        return new Slot(inv, index, x, y) {
            @Override public boolean isActive() {
                // On the server the check always passes, so a hidden tab on the client never
                // blocks server-side moves.
                return !player.level().isClientSide || inventoryVisible;
            }
        };
    }

    public static SiloMenu read(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        return new SiloMenu(id, inv, buf.readBlockPos());
    }

    private @Nullable SiloControllerEntity controller() {
        return player.level().getBlockEntity(pos) instanceof SiloControllerEntity c ? c : null;
    }

    /**
     * A section in the GUI strip is derived from real state, never mirrored: a
     * section exists only when the column is continuous up to it. An unloaded
     * cell or a non-section block below it means there is no section.
     */
    private @Nullable RocketSectionEntity sectionAt(int slot) {
        SiloControllerEntity controller = controller();
        // A strip index outside 0 to 16 never resolves, and -1 (no selection) also gives null.
        if (controller == null || slot < 0 || slot >= 17) {
            return null;
        }
        RocketSectionEntity result = null;
        // Every level from the bottom up to the requested one must hold a section; the first gap
        // ends the walk, so a section above a gap is never returned.
        for (int level = 0; level <= slot; level++) {
            // Level 0 is the cell directly above the floor.
            BlockPos at = controller.floor().above(level + 1);
            if (!player.level().isLoaded(at)
                || !(player.level().getBlockEntity(at) instanceof RocketSectionEntity part)) {
                return null;
            }
            result = part;
        }
        return result;
    }

    /** Selects a section by strip index, or clears with -1. Server-side only.
     *  Returns whether it resolved. */
    public boolean select(int slot) {
        // Selection is decided on the server and reaches the client only through the data slots.
        if (player.level().isClientSide) {
            return false;
        }
        if (slot == -1) {
            clearSelection();
            return true;
        }
        RocketSectionEntity section = sectionAt(slot);
        if (section == null) {
            return false;
        }
        selected = slot;
        // The section kind is stored as its ordinal so it fits in an int data slot.
        selectedKind = section.section().ordinal();
        // The identity is kept so a column rebuilt at the same height is not taken for the one
        // that was selected.
        identity = section.identity();
        return true;
    }

    private void clearSelection() {
        selected = -1;
        selectedKind = -1;
        identity = null;
    }

    public int selected() {
        return selected;
    }

    public @Nullable RocketComposition.Section selectedSection() {
        // An out-of-range ordinal, including -1, gives null instead of throwing.
        return selectedKind >= 0 && selectedKind < RocketComposition.Section.values().length
            ? RocketComposition.Section.values()[selectedKind] : null;
    }

    /** Server truth on the server, last synced value on the client. */
    public boolean locked() {
        if (player.level().isClientSide) {
            return locked;
        }
        SiloControllerEntity controller = controller();
        if (controller == null) {
            // With no controller the menu counts as locked, so no items move.
            return true;
        }
        return switch (controller.state()) {
            // Once the silo is armed, counting down or launched, the bays cannot be changed.
            case ARMED, COUNTDOWN, LAUNCHED -> true;
            default -> false;
        };
    }

    /** The client uses the mirror so slot sync works; the server reads the
     *  selected section, or nothing if it no longer matches the selection. */
    private IItemHandler handler() {
        if (player.level().isClientSide) {
            return mirror;
        }
        RocketSectionEntity section = sectionAt(selected);
        // When the identity does not match, the empty handler makes every bay read empty and
        // refuse changes.
        return section != null && section.identity().equals(identity) ? section.contents() : EmptyItemHandler.INSTANCE;
    }

    @Override
    public void broadcastChanges() {
        if (!player.level().isClientSide) {
            // A destroyed and re-placed column reuses the same height and section,
            // so only the identity can tell it apart from the one that was open.
            RocketSectionEntity section = sectionAt(selected);
            if (section == null || !section.identity().equals(identity)) {
                clearSelection();
            }
            // The field is refreshed here so the data slot sends the current server value.
            locked = locked();

            // The diagram is checked every 5 ticks and resent only when it changes.
            long now = player.level().getGameTime();
            // When the controller is missing, the diagram is not built and the timer does not
            // advance.
            if (now - lastDiagramCheck >= 5 && controller() != null) {
                lastDiagramCheck = now;
                LaunchDiagram diagram = LaunchDiagrams.build(controller());
                int hash = diagram.hashCode();
                // The first diagram is always sent; after that, only a changed hash triggers a
                // resend.
                if ((!diagramSent || hash != diagramHash) && player instanceof ServerPlayer serverPlayer) {
                    PacketDistributor.sendToPlayer(serverPlayer, new SiloDiagramPayload(pos, diagram),
                        new CustomPacketPayload[0]);
                    diagramHash = hash;
                    diagramSent = true;
                }
            }
        }
        super.broadcastChanges();
    }

    /** A read-through view of the selected section's bay. */
    private class ProxySlot extends Slot {
        private final int bay;

        ProxySlot(int slot) {
            // The row is identical for every section, so the index is the bay.
            super(new SimpleContainer(0), slot, SiloLayout.SLOT_X[slot], SiloLayout.SLOT_Y[slot]);
            this.bay = slot;
        }

        @Override
        public ItemStack getItem() {
            return handler().getStackInSlot(bay);
        }

        @Override
        public void set(ItemStack stack) {
            if (!(handler() instanceof IItemHandlerModifiable modifiable)) {
                return;
            }
            // The client mirror always accepts server sync; on the server, writes are dropped
            // while locked.
            if (player.level().isClientSide || !locked()) {
                modifiable.setStackInSlot(bay, stack);
            }
        }

        @Override
        public ItemStack remove(int amount) {
            // While locked, nothing can be taken out and the bay keeps its stack.
            return locked() ? ItemStack.EMPTY : handler().extractItem(bay, amount, false);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // This checks visibility, lock, bay rules, handler validity and the remaining room,
            // all of which must pass.
            return isActive() && !locked()
                && WarheadBay.accepts(selectedSection(), bay, stack)
                && handler().isItemValid(bay, stack)
                && WarheadBay.limit(selectedSection(), bay, stack, handler()) > 0;
        }

        @Override
        public boolean mayPickup(Player holder) {
            return isActive() && !locked();
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            // A hidden bay reports a limit of 0, so nothing can be placed in it; as in the section's
            // own handler, the item's max stack size caps the bay's limit.
            return isActive() ? Math.min(stack.getMaxStackSize(), WarheadBay.limit(selectedSection(), bay, stack, handler())) : 0;
        }

        @Override
        public void setChanged() {
            if (player.level().isClientSide) {
                return;
            }
            // Re-set the bay so the section's handler registers the change.
            RocketSectionEntity section = sectionAt(selected);
            if (section == null || !section.identity().equals(identity)) {
                return;
            }
            // Setting the same stack back is done only to trigger the section handler's change
            // callback.
            section.contents().setStackInSlot(bay, section.contents().getStackInSlot(bay));
        }

        @Override
        public boolean isActive() {
            // Only the first WarheadBay.activeSlots bays of the selected kind are usable.
            return selected >= 0 && selectedSection() != null
                && bay < WarheadBay.activeSlots(selectedSection());
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking does nothing while locked or for an index outside the menu.
        if (locked() || index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.isActive() || !slot.hasItem() || !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < INV_START) {
            // Moving from a bay to the inventory fills it from the end of the range first.
            if (!moveItemStackTo(stack, INV_START, INV_END, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Each bay has its own rules, so a range move must be offered one
            // bay at a time.
            boolean moved = false;
            // The loop stops as soon as the stack is used up; moved is true if any bay took part
            // of it.
            for (int i = 0; i < SECTION_SLOTS && !stack.isEmpty(); i++) {
                if (slots.get(i).mayPlace(stack)) {
                    moved |= moveItemStackTo(stack, i, i + 1, false);
                }
            }
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }
        // The slot is re-set so a proxy bay writes the remainder to its handler.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockEntity(pos) instanceof SiloControllerEntity c
            && ServerPayloadGuard.stillValid(c, player);
    }
}
