/*
 * Defines a transparent glass block that has no block entity and is rebuilt from its block
 * properties alone.
 */
package org.solbenex.create_nuclearindustry.reactor.visual;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The reactor viewport — a transparent glass block that carries no block
 * entity.
 */
public class ReactorViewportBlock extends TransparentBlock {
    /**
     * simpleCodec feeds only the block properties into this constructor, so the codec carries no
     * other state.
     */
    public static final MapCodec<ReactorViewportBlock> CODEC = simpleCodec(ReactorViewportBlock::new);

    public ReactorViewportBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ReactorViewportBlock> codec() {
        return CODEC;
    }
}
