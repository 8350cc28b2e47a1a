package org.solbenex.create_nuclearindustry.explosive.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.explosive.blockentity.ThermonuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.gui.ThermonuclearBombMenu;

/**
 * A thermonuclear bomb. Its slots, inside out:
 *
 * • slot 0 — the fission primary (a warhead core)
 * • slots 1-4 — lithium deuteride, 4 per slot
 * • slots 5-6 — the tamper, 2 per slot
 *
 * See `ThermonuclearStats` for what each stage contributes to the final yield.
 */
public class ThermonuclearBombBlock extends NuclearBombBlock {
    /**
     * The codec rebuilds the block from its properties alone. This class keeps no other state.
     */
    public static final MapCodec<ThermonuclearBombBlock> CODEC = simpleCodec(ThermonuclearBombBlock::new);

    public ThermonuclearBombBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected MenuConstructor menu(BlockPos pos) {
        // If no bomb entity sits at pos, the menu is built with a null entity instead of failing
        // the cast.
        return (id, inventory, player) -> new ThermonuclearBombMenu(id, inventory,
                player.level().getBlockEntity(pos) instanceof ThermonuclearBombBlockEntity bomb ? bomb : null, pos);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ThermonuclearBombBlockEntity(pos, state);
    }
}
