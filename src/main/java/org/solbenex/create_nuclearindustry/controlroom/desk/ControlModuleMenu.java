package org.solbenex.create_nuclearindustry.controlroom.desk;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * The menu that opens from a module on a control desk. It keeps only the desk's
 * position and the slot, and looks the desk up again whenever the module is
 * asked for.
 *
 * <p>On the server, while the menu is open, it holds a view of the desk's
 * console; that view is released when the menu is removed.
 */
public class ControlModuleMenu extends AbstractContainerMenu {

    /** Where the player's inventory starts. The module has no slots of its own. */
    public static final int INVENTORY_X = 48;
    public static final int INVENTORY_Y = 158;

    private final BlockPos deskPos;
    private final int slot;
    private final Player player;
    private final ConsoleSummary opening;
    private final long openedAt;

    /** The console this menu is holding on screen, or null until it has watched one. */
    @Nullable
    private BlockPos viewedConsole;

    public ControlModuleMenu(int id, Inventory inv, BlockPos deskPos, int slot,
            ConsoleSummary opening) {
        super(AllNuclearGUIs.CONTROL_MODULE_MENU.get(), id);
        this.deskPos = deskPos;
        this.slot = slot;
        this.player = inv.player;
        this.opening = opening;
        // The time at opening is kept so the client can tell a summary synced after this menu
        // opened from one left over from before; not game time, which the server sets back.
        this.openedAt = Util.getMillis();

        // The player's own inventory and hotbar.
        for (int r = 0; r < 3; r++)
            for (int cc = 0; cc < 9; cc++)
                addSlot(new Slot(inv, cc + r * 9 + 9, INVENTORY_X + cc * 18, INVENTORY_Y + r * 18));
        for (int cc = 0; cc < 9; cc++)
            addSlot(new Slot(inv, cc, INVENTORY_X + cc * 18, INVENTORY_Y + 58));
    }

    /** Rebuilds the menu on the client from the opening data. */
    public static ControlModuleMenu fromNetwork(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Reads in the same order writeOpening writes: position, slot, then the summary.
        BlockPos pos = buf.readBlockPos();
        int slot = buf.readVarInt();
        return new ControlModuleMenu(id, inv, pos, slot, ConsoleSummary.read(buf));
    }

    /** Writes what the menu is carrying onto a sync. */
    public static void writeOpening(FriendlyByteBuf buf, BlockPos pos, int slot, ConsoleSummary summary) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(slot);
        summary.write(buf);
    }

    /** Opens the module's menu; does nothing if there is no desk at the position. */
    public static void open(ServerPlayer player, BlockPos pos, int slot) {
        // The summary is taken once here and both handed to the server menu and written for the
        // client, so both sides open from the same values.
        if (!(player.level().getBlockEntity(pos) instanceof ControlDeskBlockEntity desk)) return;
        ConsoleSummary summary = ConsoleSummary.of(desk);
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, p) -> {
                    ControlModuleMenu menu = new ControlModuleMenu(id, inv, pos, slot, summary);
                    // Only the server-side menu watches; a menu built by fromNetwork never takes a
                    // view, so removed has nothing to release there.
                    menu.watch(desk);
                    return menu;
                },
                Component.translatable("create_nuclearindustry.control_module.title")),
                buf -> writeOpening(buf, pos, slot, summary));
    }

    /** Holds the player's view of the console for as long as the menu is up. */
    public void watch(ControlDeskBlockEntity desk) {
        // A desk that belongs to a larger console is counted against the console's origin, so
        // every piece shares one viewer count.
        ControlDeskBlockEntity console = desk.origin().orElse(desk);
        console.addViewer();
        // The console's position is kept rather than the block entity, and looked up again on
        // release.
        viewedConsole = console.getBlockPos();
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // The console's origin moves when a desk joins before it or the origin is broken; the view
        // moves with it, so the console goes on syncing this screen.
        if (viewedConsole != null && player.level().getBlockEntity(deskPos) instanceof ControlDeskBlockEntity desk
                && !desk.origin().orElse(desk).getBlockPos().equals(viewedConsole)) {
            if (player.level().getBlockEntity(viewedConsole) instanceof ControlDeskBlockEntity old) old.removeViewer();
            watch(desk);
        }
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Release the console view taken in watch(); only the server holds one.
        if (viewedConsole != null && !player.level().isClientSide
                && player.level().getBlockEntity(viewedConsole) instanceof ControlDeskBlockEntity console)
            console.removeViewer();
        // Cleared so that a second call to removed cannot release the same view twice.
        viewedConsole = null;
    }

    public BlockPos deskPos() {
        return deskPos;
    }

    public int slot() {
        return slot;
    }

    /** What was true when the menu opened. The server reads nothing else. */
    public ConsoleSummary openingSummary() {
        return opening;
    }

    /**
     * What is true of the console now. On the client this follows the desk's
     * synced summary when there is one; otherwise it is the opening summary.
     */
    public ConsoleSummary consoleSummary() {
        // The server always answers with the opening summary; only the client looks for a newer
        // synced one.
        if (player.level().isClientSide
                && player.level().getBlockEntity(deskPos) instanceof ControlDeskBlockEntity desk) {
            ConsoleSummary synced = desk.syncedSummary(openedAt);
            if (synced != null) return synced;
        }
        return opening;
    }

    public TargetKind consoleKind() {
        return consoleSummary().kind();
    }

    public String consoleStatus() {
        return consoleSummary().status();
    }

    /** What the console reads for itself. */
    public MonitorReading consoleSample() {
        return consoleSummary().sample();
    }

    /** null when the module was pulled out from under the menu. */
    @Nullable
    public ControlModule module() {
        return player.level().getBlockEntity(deskPos) instanceof ControlDeskBlockEntity desk
                ? desk.module(slot) : null;
    }

    // No module slots, so there is nothing here to shift-click either.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes as soon as the desk is gone, the player fails the guard, or the module
        // in this slot is removed.
        return player.level().getBlockEntity(deskPos) instanceof ControlDeskBlockEntity desk
                && ServerPayloadGuard.stillValid(desk, player)
                && desk.module(slot) != null;
    }
}
