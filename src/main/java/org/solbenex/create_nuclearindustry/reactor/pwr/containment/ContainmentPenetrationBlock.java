/*
 * Declares a pillar block that keeps an axis in its state and binds to a
 * ContainmentPenetrationBlockEntity through Create's IBE helper; the block itself adds no
 * behaviour beyond that axis and that binding.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * A containment penetration: a pipe through the containment wall along its axis. It passes fluids
 * from one side to the other and stays wall for the containment.
 */
public class ContainmentPenetrationBlock extends RotatedPillarBlock implements IBE<ContainmentPenetrationBlockEntity> {
    /**
     * Built from the properties constructor and handed back by codec(), the codec the game uses to
     * serialize this block type.
     */
    public static final MapCodec<ContainmentPenetrationBlock> CODEC = simpleCodec(ContainmentPenetrationBlock::new);

    public ContainmentPenetrationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends ContainmentPenetrationBlock> codec() {
        return CODEC;
    }

    @Override
    public Class<ContainmentPenetrationBlockEntity> getBlockEntityClass() {
        return ContainmentPenetrationBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ContainmentPenetrationBlockEntity> getBlockEntityType() {
        // Resolved through PwrRegistry on each call rather than held in a field.
        return PwrRegistry.CONTAINMENT_PENETRATION_ENTITY.get();
    }
}
