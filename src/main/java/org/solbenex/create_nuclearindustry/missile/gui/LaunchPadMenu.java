/*
 * Builds the container for a retired pad on both sides: one SlotItemHandler per pad slot, placed
 * by slotX along one row, with the player inventory below. The slots take their rules from the
 * pad's own handler, so the menu adds no checks of its own. The client finds the pad by the
 * position read from the opening buffer.
 */
package org.solbenex.create_nuclearindustry.missile.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Container of the retired launch pad: its missile, designator and warhead slots over the player
 * inventory, so what an old pad holds can be taken out.
 */
public class LaunchPadMenu extends MachineSlotsMenu {

    /**
     * Pixel positions within the screen: every pad slot shares SLOT_Y, the inventory rows start at
     * INVENTORY_Y and the hotbar sits at HOTBAR_Y.
     */
    public static final int SLOT_Y = 100;
    public static final int MISSILE_X = 14;
    public static final int DESIGNATOR_X = 36;
    public static final int WARHEAD_X = 84;
    public static final int INVENTORY_Y = 128;
    public static final int HOTBAR_Y = 186;

    @Nullable
    private final LaunchPadBlockEntity pad;
    private final BlockPos padPos;

    public LaunchPadMenu(int id, Inventory inventory, @Nullable LaunchPadBlockEntity pad, BlockPos padPos) {
        // A missing pad passes zero machine slots. The slot loop runs machineSlots() times and
        // reads the pad on each pass.
        super(MissileRegistry.LAUNCH_PAD_MENU.get(), id, pad != null ? LaunchPadBlockEntity.SLOTS : 0);
        this.pad = pad;
        this.padPos = padPos;
        for (int i = 0; i < machineSlots(); i++) {
            // The pad's handler decides what each slot takes.
            addSlot(new SlotItemHandler(pad.getInventory(), i, slotX(i), SLOT_Y));
        }
        // Player slots start 8 pixels from the left.
        addPlayerSlots(inventory, 8, INVENTORY_Y, HOTBAR_Y);
    }

    /** The client rebuilds the menu from the pad position written by the server. */
    public static LaunchPadMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // If the client finds no pad at that position, the menu holds only player slots.
        BlockPos pos = buf.readBlockPos();
        return new LaunchPadMenu(id, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof LaunchPadBlockEntity pad ? pad : null, pos);
    }

    /** The missile at 14, the designator at 36, the warhead slots at 84, 106 and 128. */
    public static int slotX(int index) {
        return switch (index) {
            case LaunchPadBlockEntity.MISSILE_SLOT -> MISSILE_X;
            case LaunchPadBlockEntity.DESIGNATOR_SLOT -> DESIGNATOR_X;
            // Warhead slots sit 22 pixels apart starting at WARHEAD_X: index 2 has offset 0, and
            // index 4 gives 84 + (4 - 2) * 22.
            default -> WARHEAD_X + (index - LaunchPadBlockEntity.WARHEAD_FIRST) * 22;
        };
    }

    @Nullable
    public LaunchPadBlockEntity getPad() {
        return pad;
    }

    public BlockPos getPadPos() {
        return padPos;
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity rests on ServerPayloadGuard's check of the pad, which is null when the client
        // found none.
        return ServerPayloadGuard.stillValid(pad, player);
    }
}
