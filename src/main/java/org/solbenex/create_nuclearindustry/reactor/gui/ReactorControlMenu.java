/*
 * A slotless container menu that ties a player to one reactor controller by position and turns
 * button ids into reactor commands on the server side. It is built from the block entity when
 * opened, or rebuilt from a block position read off the network on the client. Each press and each
 * validity check looks the reactor up again through reactor(), so the menu never holds the block
 * entity itself. clickMenuButton names the pressing player as the operator before it applies the
 * command.
 */
package org.solbenex.create_nuclearindustry.reactor.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

/**
 * The reactor control panel opened from the controller: SCRAM and reset, and the automatic SCRAM
 * threshold and toggle. It has no slots; the screen reads the reactor's synced state.
 *
 * <p>Buttons: 0 SCRAM, or reset when a SCRAM is on; 1 and 2 lower and raise the threshold by 100;
 * 3 and 4 lower and raise it by 500; 5 turns the automatic SCRAM on or off.
 */
public class ReactorControlMenu extends AbstractContainerMenu {
    public static final int BUTTON_SCRAM = 0;
    public static final int BUTTON_LOWER = 1;
    public static final int BUTTON_RAISE = 2;
    public static final int BUTTON_LOWER_MORE = 3;
    public static final int BUTTON_RAISE_MORE = 4;
    public static final int BUTTON_TOGGLE = 5;
    private static final int STEP = 100;
    private static final int BIG_STEP = 500;

    /**
     * Only the position is kept, so a reactor that is broken or replaced is seen at once by
     * reactor().
     */
    private final BlockPos reactorPos;
    private final Player player;

    /**
     * Used where the block entity is at hand; it keeps nothing but the block entity's position.
     */
    public ReactorControlMenu(int id, Inventory inventory, ReactorBlockEntity reactor) {
        this(id, inventory, reactor.getBlockPos());
    }

    private ReactorControlMenu(int id, Inventory inventory, BlockPos reactorPos) {
        super(AllNuclearGUIs.REACTOR_CONTROL.get(), id);
        this.reactorPos = reactorPos;
        this.player = inventory.player;
    }

    /** Rebuilds the menu on the client from the controller position written when it opened. */
    public static ReactorControlMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads exactly one BlockPos, so the data written when the menu opens must be that
        // position alone.
        return new ReactorControlMenu(id, inventory, buf.readBlockPos());
    }

    public static Component title() {
        return Component.translatable("gui.create_nuclearindustry.reactor.title");
    }

    /** The reactor this panel controls, looked up again each time; null once it is gone. */
    @Nullable
    public ReactorBlockEntity reactor() {
        // Returns null when the position holds no ReactorBlockEntity, for example after the
        // controller is mined.
        return player.level().getBlockEntity(reactorPos) instanceof ReactorBlockEntity reactor ? reactor : null;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        ReactorBlockEntity reactor = reactor();
        // Returning false makes a press on a vanished reactor count as not handled.
        if (reactor == null) return false;
        // The player pressing is the operator, so a refused reset is told to them.
        reactor.messenger().setOwner(player);
        switch (id) {
            case BUTTON_SCRAM -> {
                // The same button both engages and clears: a pending SCRAM request is reset,
                // otherwise a manual SCRAM is set.
                if (reactor.isScramRequested()) {
                    reactor.resetScram();
                } else {
                    reactor.setManualScram(true);
                }
            }
            // Threshold changes pass a signed step; what the reactor does with the limits of the
            // threshold is up to adjustAutoScramThreshold.
            case BUTTON_LOWER -> reactor.adjustAutoScramThreshold(-STEP);
            case BUTTON_RAISE -> reactor.adjustAutoScramThreshold(STEP);
            case BUTTON_LOWER_MORE -> reactor.adjustAutoScramThreshold(-BIG_STEP);
            case BUTTON_RAISE_MORE -> reactor.adjustAutoScramThreshold(BIG_STEP);
            case BUTTON_TOGGLE -> reactor.toggleAutoScram();
            default -> {
                // Ids outside 0 to 5 are refused without touching the reactor.
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots there is nothing to move, so shift-clicking always yields an empty stack.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The limit 64.0 is a squared distance, which allows a player within 8 blocks of the
        // controller's centre.
        return reactor() != null && player.distanceToSqr(reactorPos.getX() + 0.5, reactorPos.getY() + 0.5, reactorPos.getZ() + 0.5) <= 64.0;
    }
}
