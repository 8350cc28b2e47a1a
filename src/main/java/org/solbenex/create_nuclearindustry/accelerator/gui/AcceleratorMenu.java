/*
 * Ties an open accelerator screen to the controller at one block position, with no item slots. The
 * position is the only state, and the controller is looked up again from it whenever asked. On the
 * client, read builds the menu from a block position taken from the opening buffer. On the server,
 * stillValid keeps the screen open only while ServerPayloadGuard accepts the current controller
 * and player.
 */
package org.solbenex.create_nuclearindustry.accelerator.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/** Holds an open accelerator screen to its controller; carries no item slots. */
public class AcceleratorMenu extends AbstractContainerMenu {

    private final BlockPos pos;

    public AcceleratorMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(AcceleratorRegistry.MENU.get(), containerId);
        this.pos = pos;
    }

    public static AcceleratorMenu read(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        return new AcceleratorMenu(containerId, inventory, buf.readBlockPos());
    }

    public BlockPos pos() {
        return pos;
    }

    /** The controller block entity, or null when the block is gone or replaced. */
    @Nullable
    public AcceleratorControllerBlockEntity controller(Level level) {
        // Looked up on every call rather than cached, so a broken or swapped block yields null at
        // once.
        return level.getBlockEntity(pos) instanceof AcceleratorControllerBlockEntity controller
                ? controller : null;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // A null controller is passed through to the guard as-is.
        return ServerPayloadGuard.stillValid(controller(player.level()), player);
    }
}
