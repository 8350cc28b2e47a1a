/*
 * Holds the block position of a tokamak controller for an open menu with no item slots. On the
 * server the menu is built from the block entity, and writeInitialData sends its position. read
 * rebuilds the menu on the client from that position, so both must write and read the same fields
 * in the same order. The reactor is looked up again from the level on each call instead of being
 * stored.
 */
package org.solbenex.create_nuclearindustry.fusion.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Tokamak controller menu. It has no item slots, so shift-click quick-move
 * always returns an empty stack.
 */
public class TokamakMenu extends AbstractContainerMenu {
    private final BlockPos pos;

    public TokamakMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(AllNuclearGUIs.TOKAMAK_MENU.get(), containerId);
        this.pos = pos;
    }

    public TokamakMenu(int containerId, Inventory inventory, FusionReactorBlockEntity tokamak) {
        this(containerId, inventory, tokamak.getBlockPos());
    }

    public BlockPos pos() {
        return pos;
    }

    /**
     * Returns null when the position holds no block entity or one that is not a fusion reactor;
     * stillValid passes that null on to the guard.
     */
    @Nullable
    public FusionReactorBlockEntity tokamak(Level level) {
        return level.getBlockEntity(pos) instanceof FusionReactorBlockEntity tokamak ? tokamak : null;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return ServerPayloadGuard.stillValid(tokamak(player.level()), player);
    }

    public static void writeInitialData(RegistryFriendlyByteBuf buf, FusionReactorBlockEntity tokamak) {
        buf.writeBlockPos(tokamak.getBlockPos());
    }

    public static TokamakMenu read(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        return new TokamakMenu(containerId, inventory, buf.readBlockPos());
    }
}
