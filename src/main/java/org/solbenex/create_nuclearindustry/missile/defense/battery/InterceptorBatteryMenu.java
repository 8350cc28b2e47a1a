package org.solbenex.create_nuclearindustry.missile.defense.battery;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.gui.BatteryLayout;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * The battery's console: the four interceptor tubes and the player inventory. Settings changes reach
 * the server through {@link BatteryConfigurePayload}, which checks this menu is open on the same
 * battery.
 */
public class InterceptorBatteryMenu extends AbstractContainerMenu {

    public final BlockPos pos;
    @Nullable
    public final InterceptorBatteryEntity battery;

    /** Tube slots come first, then the player's; zero tube slots when the battery is missing. */
    private final int tubeSlots;

    public InterceptorBatteryMenu(int id, Inventory inventory, @Nullable InterceptorBatteryEntity battery, BlockPos pos) {
        super(DefenseRegistry.BATTERY_MENU.get(), id);
        this.pos = pos;
        this.battery = battery;
        this.tubeSlots = battery != null ? InterceptorBatteryEntity.TUBES : 0;
        for (int i = 0; i < tubeSlots; i++) {
            // The tube handler itself only takes interceptors, one per tube.
            addSlot(new SlotItemHandler(battery.tubeInventory(), i, BatteryLayout.SLOT_X[i], BatteryLayout.SLOT_Y[i]));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory starts at index 9 because 0-8 are the hotbar, which is added
                // after it.
                addSlot(new Slot(inventory, column + row * 9 + 9,
                        BatteryLayout.INV_X + column * 18, BatteryLayout.INV_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, BatteryLayout.INV_X + column * 18, BatteryLayout.HOTBAR_Y));
        }
    }

    /** The client rebuilds the menu from the battery position written by the opener. */
    public static InterceptorBatteryMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        return new InterceptorBatteryMenu(id, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof InterceptorBatteryEntity b ? b : null, pos);
    }

    @Override
    public boolean stillValid(Player player) {
        return ServerPayloadGuard.stillValid(battery, player) && ServerPayloadGuard.check(player, pos);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < tubeSlots) {
            // Tubes empty into the player slots, trying from the end first.
            if (!moveItemStackTo(stack, tubeSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else if (tubeSlots == 0 || !moveItemStackTo(stack, 0, tubeSlots, false)) {
            return ItemStack.EMPTY;
        }
        // Clears the source slot when fully moved, otherwise marks it changed so the remaining
        // count is saved.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}
