/*
 * Builds the battery's container menu on both sides: the server passes its battery, and the client
 * rebuilds the menu from the position in the opening buffer. Each tube gets a slot backed by the
 * battery's tube handler at BatteryLayout positions, followed by the player inventory. The menu
 * stays open only while both guard checks, on the battery and on the position, pass.
 */
package org.solbenex.create_nuclearindustry.missile.defense.battery;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.gui.BatteryLayout;
import org.solbenex.create_nuclearindustry.missile.gui.MachineSlotsMenu;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * The battery's console: the four interceptor tubes and the player inventory. Settings changes reach
 * the server through {@link BatteryConfigurePayload}, which checks this menu is open on the same
 * battery.
 */
public class InterceptorBatteryMenu extends MachineSlotsMenu {

    public final BlockPos pos;
    @Nullable
    public final InterceptorBatteryEntity battery;

    public InterceptorBatteryMenu(int id, Inventory inventory, @Nullable InterceptorBatteryEntity battery, BlockPos pos) {
        // A missing battery passes zero machine slots to the superclass. The tube loop runs
        // machineSlots() times and reads battery on each pass.
        super(DefenseRegistry.BATTERY_MENU.get(), id, battery != null ? InterceptorBatteryEntity.TUBES : 0);
        this.pos = pos;
        this.battery = battery;
        for (int i = 0; i < machineSlots(); i++) {
            // The tube handler itself only takes interceptors, one per tube.
            addSlot(new SlotItemHandler(battery.tubeInventory(), i, BatteryLayout.SLOT_X[i], BatteryLayout.SLOT_Y[i]) {
                // One a tube. Asking the handler would empty and refill a loaded tube, restarting its reload.
                @Override
                public int getMaxStackSize(ItemStack stack) {
                    // The no-argument form reads the handler's slot limit for this tube, not a
                    // limit worked out for the particular stack.
                    return getMaxStackSize();
                }
            });
        }
        addPlayerSlots(inventory, BatteryLayout.INV_X, BatteryLayout.INV_Y, BatteryLayout.HOTBAR_Y);
    }

    /** The client rebuilds the menu from the battery position written by the opener. */
    public static InterceptorBatteryMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // If the client finds no battery at that position, for example one not yet loaded, the
        // menu holds only player slots.
        return new InterceptorBatteryMenu(id, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof InterceptorBatteryEntity b ? b : null, pos);
    }

    @Override
    public boolean stillValid(Player player) {
        // Both checks must pass; either one failing closes the menu.
        return ServerPayloadGuard.stillValid(battery, player) && ServerPayloadGuard.check(player, pos);
    }
}
