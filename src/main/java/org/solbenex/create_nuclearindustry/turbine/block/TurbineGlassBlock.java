/*
 * Declares a transparent block type whose codec rebuilds it from its block properties alone.
 */
package org.solbenex.create_nuclearindustry.turbine.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A see-through casing block for turbine shells and windows.
 */
public class TurbineGlassBlock extends TransparentBlock {

    /**
     * simpleCodec encodes only the block properties and rebuilds the block through this
     * constructor, so the block must hold no other state.
     */
    public static final MapCodec<TurbineGlassBlock> CODEC = simpleCodec(TurbineGlassBlock::new);

    public TurbineGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends TurbineGlassBlock> codec() {
        // Returns the one shared static codec instead of building a new one on each call.
        return CODEC;
    }
}
