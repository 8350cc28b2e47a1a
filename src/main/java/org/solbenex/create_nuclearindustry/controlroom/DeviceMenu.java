package org.solbenex.create_nuclearindustry.controlroom;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Container menu for the control-room device configuration screens. It holds no
 * item slots: it only carries the device position and part, and stays valid while
 * the block there is a {@link ConfigurableDevice} the player may still use.
 */
public class DeviceMenu extends AbstractContainerMenu {

    /**
     * The position and part are fixed when the menu is built; the client receives them through the
     * open() buffer.
     */
    private final BlockPos pos;
    private final int part;
    private final Player player;

    public DeviceMenu(MenuType<?> type, int containerId, Inventory inventory, BlockPos pos, int part) {
        super(type, containerId);
        this.pos = pos;
        this.part = part;
        this.player = inventory.player;
    }

    /**
     * Opens the menu for {@code player}, sending the device position and part to the client.
     */
    public static void open(ServerPlayer player, Supplier<? extends MenuType<DeviceMenu>> type,
                            BlockPos pos, int part, Component title) {
        // The server builds the menu itself; the buffer carries the position and then the part, in
        // that order, for the client side to read back.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new DeviceMenu(type.get(), id, inventory, pos, part), title),
                buf -> {
                    buf.writeBlockPos(pos);
                    buf.writeVarInt(part);
                });
    }

    public BlockPos pos() {
        return pos;
    }

    /** The device part the menu was opened for. */
    public int part() {
        return part;
    }

    /** The device at {@link #pos} on the player's own level. */
    @Nullable
    public BlockEntity blockEntity() {
        // May return null or another block entity if the block at pos has changed.
        return player.level().getBlockEntity(pos);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-click has nothing to move, so it always returns empty.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block is no longer a ConfigurableDevice, or once the shared
        // payload guard rejects this player for it.
        BlockEntity device = player.level().getBlockEntity(pos);
        return device instanceof ConfigurableDevice && ServerPayloadGuard.stillValid(device, player);
    }
}
