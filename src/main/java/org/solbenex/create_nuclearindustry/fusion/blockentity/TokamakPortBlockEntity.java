package org.solbenex.create_nuclearindustry.fusion.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructure;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.multiblock.NeighbourFluidHandlers;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Shared behaviour of the tokamak's fluid ports: a {@link FusionReactorBlockEntity.TokamakPart}
 * linked to the controller whose {@link TokamakStructure} owns it, whose current mode — INPUT or
 * OUTPUT — decides which controller handler it exposes.
 *
 * Each concrete port only says which handler belongs to which mode
 * ({@link #inputHandler()}/{@link #outputHandler()}). While linked, every port also relays fluid
 * with its six neighbours in the mode's direction — INPUT drains neighbours into the controller,
 * OUTPUT fills neighbours from the controller.
 */
public abstract class TokamakPortBlockEntity extends BlockEntity implements IHaveGoggleInformation,
        FusionReactorBlockEntity.TokamakPart {

    /** Relay budget per neighbour per tick. */
    private static final int ADJACENT_TRANSFER_PER_TICK = 400;

    /**
     * Holds the controller position; a controller is accepted only if its structure's ownsPort
     * test passes for this port's position.
     */
    private final ControllerLink<FusionReactorBlockEntity> link;
    /** Client-side echo of the linked state, fed by the update packet. */
    private boolean clientLinked;

    /** Six-side fluid views for the relay. */
    private final NeighbourFluidHandlers neighbours =
            new NeighbourFluidHandlers(this, be -> be instanceof TokamakPortBlockEntity);

    /** Exposed on every face; forwards to the current mode's handler. */
    private final IFluidHandler handler = new ModeHandler();

    protected TokamakPortBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                     BiPredicate<TokamakStructure, BlockPos> ownsPort) {
        super(type, pos, state);
        // A controller with no structure yet never owns the port, so such a link fails.
        this.link = new ControllerLink<>(this, FusionReactorBlockEntity.class,
                (controller, partPos) -> controller.getStructure()
                        .map(s -> ownsPort.test(s, partPos)).orElse(false));
    }

    /** The mode blockstate property of this port. */
    protected abstract ReactorFluidPortMode getMode();

    /** Handler used while in INPUT mode. */
    protected abstract IFluidHandler inputHandler();

    /** Handler used while in OUTPUT mode. */
    protected abstract IFluidHandler outputHandler();

    /** This port's device name, for the goggle tooltip. */
    protected abstract Component portName();

    /** Port-specific mode line for the goggle tooltip. */
    protected abstract Component modeDescription(ReactorFluidPortMode mode);

    public void tick() {
        // The link and the relay run only on the server; the client learns the link state only
        // through the update packet.
        if (level == null || level.isClientSide) return;

        Optional<BlockPos> before = link.linkedPos();
        // A sync is sent only when the linked position really changed, which avoids a block update
        // every tick.
        if (link.tick() && !link.linkedPos().equals(before)) {
            syncLinkState();
        }
        // While unlinked the relay is skipped entirely; the handlers would move nothing anyway.
        if (link.linkedPos().isPresent()) {
            exchangeWithNeighbours();
        }
    }

    /**
     * Relay: INPUT pulls from each neighbouring handler into the input handler; OUTPUT pushes
     * from the output handler into each neighbouring handler.
     */
    private void exchangeWithNeighbours() {
        // The mode is read once per tick, so all six sides move fluid the same way within a tick.
        boolean input = getMode() == ReactorFluidPortMode.INPUT;
        for (Direction side : Direction.values()) {
            IFluidHandler neighbour = neighbours.get(side);
            // Neighbours that are themselves tokamak ports are filtered out, so ports never pump
            // into each other in a loop.
            if (neighbour == null) continue;
            if (input) {
                // Up to 400 mB per side per tick, so six neighbours can move up to 2400 mB per
                // tick.
                FluidUtil.tryFluidTransfer(inputHandler(), neighbour, ADJACENT_TRANSFER_PER_TICK, true);
            } else {
                FluidUtil.tryFluidTransfer(neighbour, outputHandler(), ADJACENT_TRANSFER_PER_TICK, true);
            }
        }
    }

    /**
     * The side is ignored; every face shows the same mode-following handler.
     */
    public IFluidHandler getFluidHandler(Direction direction) {
        return handler;
    }

    /** Handler of the port's current mode. */
    private IFluidHandler current() {
        // Resolved on every call, so a mode change applies at once without rebuilding any handler.
        return getMode() == ReactorFluidPortMode.INPUT ? inputHandler() : outputHandler();
    }

    protected Optional<FusionReactorBlockEntity> controller() {
        return link.find();
    }

    /** Server = authoritative link source; client = the echo the update packet handed over. */
    public boolean hasLinkedReactor() {
        // On the client, controller() has no server link data, so the echoed flag stands in for
        // it.
        return level != null && level.isClientSide ? clientLinked : controller().isPresent();
    }

    /**
     * Asks the previously linked controller and the freshly found one to revalidate their
     * structure, then pushes the link state to clients.
     */
    public void notifyLinkedReactorChanged(Player player) {
        // The old controller is looked up before refresh() replaces the link; read afterwards, it
        // would already be gone.
        link.linkedPos()
                .map(pos -> level.getBlockEntity(pos) instanceof FusionReactorBlockEntity c ? c : null)
                .ifPresent(c -> c.requestStructureRevalidation(player));
        // The newly found controller is asked to revalidate too, so both structures notice the
        // port's change.
        link.refresh().ifPresent(c -> c.requestStructureRevalidation(player));
        syncLinkState();
    }

    @Override
    public void link(BlockPos controllerPos) {
        if (link.link(controllerPos)) {
            syncLinkState();
        }
    }

    @Override
    public void unlink(BlockPos controllerPos) {
        if (link.unlink(controllerPos)) {
            syncLinkState();
        }
    }

    /** Marks the port dirty and pushes the new linked state to clients. */
    private void syncLinkState() {
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            // Flag 2 sends the change to clients without a neighbour update; old and new state are
            // the same because only block-entity data changed.
            level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        ReactorFluidPortMode mode = getMode();
        tooltip.add(Component.literal("    ").append(portName()).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("  ").append(modeDescription(mode))
                .withStyle(mode == ReactorFluidPortMode.INPUT ? ChatFormatting.AQUA : ChatFormatting.GOLD));
        tooltip.add(Component.literal("  ")
                .append(Component.translatable("create_nuclearindustry.tokamak.port.hint"))
                .withStyle(ChatFormatting.GRAY));

        boolean linked = hasLinkedReactor();
        tooltip.add(Component.literal("  ")
                .append(Component.translatable(linked ? "create_nuclearindustry.tokamak.port.linked"
                        : "create_nuclearindustry.tokamak.port.unlinked"))
                .withStyle(linked ? ChatFormatting.GREEN : ChatFormatting.RED));
        return true;
    }

    // Link-state echo to clients.
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = super.getUpdateTag(provider);
        // Only the linked flag is sent; clients need nothing else for the tooltip.
        tag.putBoolean("linked", link.linkedPos().isPresent());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void onDataPacket(Connection connection,
                             ClientboundBlockEntityDataPacket pkt,
                             HolderLookup.Provider provider) {
        // Passes the packet tag through the same path as the chunk-load update tag.
        handleUpdateTag(pkt.getTag(), provider);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        // Replaces the default handling, so only the linked flag is read from the tag.
        clientLinked = tag.getBoolean("linked");
    }

    /** Delegates every call to the current mode's handler. */
    private final class ModeHandler implements IFluidHandler {
        /**
         * Every call is re-dispatched, so a mode flip between a simulate and an execute call can
         * reach a different handler.
         */
        @Override public int getTanks() { return current().getTanks(); }
        @Override public FluidStack getFluidInTank(int tank) { return current().getFluidInTank(tank); }
        @Override public int getTankCapacity(int tank) { return current().getTankCapacity(tank); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return current().isFluidValid(tank, stack); }
        @Override public int fill(FluidStack resource, FluidAction action) { return current().fill(resource, action); }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return current().drain(resource, action); }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return current().drain(maxDrain, action); }
    }

    /**
     * Base for handlers exposing the controller's tanks; subclasses override the parts of the
     * IFluidHandler surface they support (the fuel injector widens it to two tanks).
     */
    protected abstract class ControllerFluidHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public int getTankCapacity(int tank) {
            // The default capacity is 16000 while linked and 0 when unlinked; the injector
            // overrides it with 8000.
            return controller().map(c -> 16000).orElse(0);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Drains by matching type and components against tank 0 only, then falls back to the
            // amount-based drain.
            FluidStack stored = getFluidInTank(0);
            return stored.isEmpty() || !FluidStack.isSameFluidSameComponents(stored, resource)
                    ? FluidStack.EMPTY : drain(resource.getAmount(), action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // The default is drain-nothing; only output handlers override it.
            return FluidStack.EMPTY;
        }
    }
}
