package org.solbenex.create_nuclearindustry.missile.defense.battery;

import com.simibubi.create.api.equipment.goggles.IProxyHoveringInformation;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * A non-origin cell of the 2x2x2 battery. Goggle information, clicks and removal are all
 * routed to the origin block, found through {@link #OFFSET}.
 */
public class InterceptorBatteryPartBlock extends Block implements IProxyHoveringInformation {

    /** Offset back to the origin inside the structure: bit x, bit y, bit z. */
    public static final IntegerProperty OFFSET = IntegerProperty.create("offset", 1, 7);

    public InterceptorBatteryPartBlock(Properties properties) {
        super(properties);
        // Offset 0 would point at the part itself, so the property starts at 1 and the default
        // points one block back along X.
        registerDefaultState(defaultBlockState().setValue(OFFSET, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OFFSET);
    }

    @Override
    public BlockPos getInformationSource(Level level, BlockPos pos, BlockState state) {
        return master(pos, state);
    }

    public static BlockPos master(BlockPos pos, BlockState state) {
        // Bit 0 steps back in X, bit 1 in Y, bit 2 in Z; offset 5 (binary 101) gives the origin at
        // pos - (1, 0, 1).
        int offset = state.getValue(OFFSET);
        return pos.offset(-(offset & 1), -(offset >> 1 & 1), -(offset >> 2 & 1));
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Every cell reads the ready rounds of the whole battery, as the origin does.
        BlockPos master = master(pos, state);
        return level.getBlockState(master).getAnalogOutputSignal(level, master);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Only a real break tears down the structure: piston moves, ship assembly and same-block
        // state changes leave the battery standing.
        if (!moving && !ShipAssembly.isMoving() && state.getBlock() != next.getBlock()) {
            // Removal goes through the origin so the whole 2x2x2 is handled in one place,
            // whichever cell was broken.
            BatteryBlocks.remove(level, master(pos, state), true);
        }
        super.onRemove(state, level, pos, next, moving);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        BlockPos master = master(pos, state);
        // Sneak-click takes a ready round out of the battery.
        if (player.isShiftKeyDown() && level.getBlockEntity(master) instanceof InterceptorBatteryEntity battery) {
            // The round is only taken on the server; the client returns success so the hand swings
            // without changing the inventory.
            if (!level.isClientSide) {
                ItemStack round = battery.takeReady();
                // A round that does not fit in the inventory is dropped at the player instead of
                // being lost.
                if (!round.isEmpty() && !player.getInventory().add(round)) {
                    player.drop(round, false);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Open the same screen as the origin.
        if (!level.isClientSide && level.getBlockEntity(master) instanceof InterceptorBatteryEntity battery
                && ServerPayloadGuard.check(player, master)) {
            // The origin's position is written to the open buffer so the client menu binds to the
            // same block entity as a click on the origin.
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, who) -> new InterceptorBatteryMenu(id, inv, battery, master),
                    Component.translatable(DefenseRegistry.BATTERY.get().getDescriptionId())),
                    b -> b.writeBlockPos(master));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client any interceptor in hand counts as success; the server decides through
        // loadOne, and a refused load falls through to the default interaction. A creative
        // player's round is loaded from a copy, so the hand keeps it.
        if (level.getBlockEntity(master(pos, state)) instanceof InterceptorBatteryEntity battery
                && stack.is(DefenseRegistry.INTERCEPTOR.get())
                && (level.isClientSide || battery.loadOne(player.getAbilities().instabuild ? stack.copy() : stack)))
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        return ControlRoomBlocks.tacticalLinkerFirst(stack);
    }
}
