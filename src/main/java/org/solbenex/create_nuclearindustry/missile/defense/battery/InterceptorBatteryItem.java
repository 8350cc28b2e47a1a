/*
 * Places the 2x2x2 interceptor battery from an item use: place derives the master corner from the
 * clicked block and the horizontal facing, fits checks that all eight cells are inside build
 * height and replaceable, and build then sets the master block and seven part blocks. Only the
 * server builds, records the placing player as owner and uses up the item; the client just reports
 * success.
 */
package org.solbenex.create_nuclearindustry.missile.defense.battery;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;

/**
 * Places the 2x2x2 battery structure: a master block plus part blocks, each
 * needing its own replaceable space.
 */
public class InterceptorBatteryItem extends BlockItem {

    public InterceptorBatteryItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** Master is the min-X / min-Z corner of the footprint spanning the clicked
     *  block, one step forward and one step to the right. */
    public static BlockPos master(BlockPos clicked, Direction facing) {
        // Example: facing north gives side east, so a click at (10,64,10) makes plusOne (11,64,9)
        // and master (10,64,9), a footprint over x 10-11 and z 9-10 that holds the clicked block.
        Direction side = facing.getClockWise();
        BlockPos plusOne = clicked.relative(facing).relative(side);
        return new BlockPos(Math.min(clicked.getX(), plusOne.getX()), clicked.getY(),
                Math.min(clicked.getZ(), plusOne.getZ()));
    }

    public static boolean fits(Level level, BlockPos master, BlockPlaceContext context) {
        for (int dx = 0; dx < 2; dx++)
            for (int dy = 0; dy < 2; dy++)
                for (int dz = 0; dz < 2; dz++) {
                    BlockPos pos = master.offset(dx, dy, dz);
                    // One blocked or out-of-height cell rejects the whole structure, so no partial
                    // battery is ever built.
                    if (level.isOutsideBuildHeight(pos)
                            || !level.getBlockState(pos).canBeReplaced(context)) return false;
                }
        return true;
    }

    public static void build(Level level, BlockPos master, Direction facing) {
        level.setBlock(master, DefenseRegistry.BATTERY.get().defaultBlockState()
                .setValue((Property) InterceptorBatteryBlock.FACING, facing), Block.UPDATE_ALL);
        for (int dx = 0; dx < 2; dx++) {
            for (int dy = 0; dy < 2; dy++) {
                for (int dz = 0; dz < 2; dz++) {
                    // The sum of three non-negative offsets is zero only at the master cell, which
                    // was already set above.
                    if (dx + dy + dz == 0) continue;
                    // OFFSET packs dx into bit 0, dy into bit 1 and dz into bit 2, so each part
                    // gets a value from 1 to 7; dx=1, dy=0, dz=1 gives 5.
                    level.setBlock(master.offset(dx, dy, dz),
                            DefenseRegistry.BATTERY_PART.get()
                                    .defaultBlockState()
                                    .setValue((Property) InterceptorBatteryPartBlock.OFFSET,
                                            dx | (dy << 1) | (dz << 2)),
                            Block.UPDATE_ALL);
                }
            }
        }
        // Rest the barrel pointing out the front.
        if (level.getBlockEntity(master) instanceof InterceptorBatteryEntity battery) {
            battery.restFacing(facing);
        }
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        Direction facing = context.getHorizontalDirection();
        BlockPos master = master(context.getClickedPos(), facing);
        // FAIL is returned on both sides, so neither one consumes the item.
        if (!fits(level, master, context)) return InteractionResult.FAIL;
        if (!level.isClientSide) {
            build(level, master, facing);
            if (context.getPlayer() != null
                    && level.getBlockEntity(master) instanceof InterceptorBatteryEntity battery) {
                // This owner is what the battery compares against a flight's owner to leave its
                // own missiles alone.
                battery.setOwner(context.getPlayer().getUUID());
            }
            // With no player the item is always consumed; a creative player keeps it.
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
