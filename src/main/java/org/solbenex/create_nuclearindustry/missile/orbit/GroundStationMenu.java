/*
 * Holds the station position and block entity for the ground station's code-entry screen. The
 * server builds it directly from the block, the client through fromNetwork from the position in
 * the open packet. It stays valid only while ServerPayloadGuard accepts the player for both the
 * station and the position.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * Code-entry menu for a ground station; changes reach the server through
 * {@link GroundStationConfigurePayload}.
 */
public class GroundStationMenu extends AbstractContainerMenu {

    /**
     * Compared against incoming configure payloads to tie them to this menu.
     */
    public final BlockPos pos;
    public final GroundStationBlockEntity station;

    public GroundStationMenu(int id, Inventory inventory, GroundStationBlockEntity station, BlockPos pos) {
        super((MenuType<?>) OrbitRegistry.MENU.get(), id);
        this.pos = pos;
        this.station = station;
    }

    public static GroundStationMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // On the client the station is null when no ground station block entity is at the received
        // position.
        return new GroundStationMenu(id, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof GroundStationBlockEntity s ? s : null, pos);
    }

    @Override
    public boolean stillValid(Player player) {
        return ServerPayloadGuard.stillValid(station, player) && ServerPayloadGuard.check(player, pos);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The constructor adds no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

}
