package org.solbenex.create_nuclearindustry.integration.cbc;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonProjectileBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot.APShotBlock;

/** La Armour Piercing Shot de CBC, pero de uranio empobrecido. Reutiliza el
 *  APShotBlock de CBC con su propio par de tipos de entidad (block entity /
 *  entidad de proyectil). */
public class DepletedUraniumAPShotBlock extends APShotBlock {
    /**
     * The codec builds the block from its Properties alone, so this block must keep no other
     * constructor state.
     */
    public static final MapCodec<DepletedUraniumAPShotBlock> CODEC = simpleCodec(DepletedUraniumAPShotBlock::new);

    public DepletedUraniumAPShotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Returning this subclass's codec rather than the inherited one keeps block serialization tied
     * to this block type.
     */
    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    /**
     * These two overrides are what separate this shot from the stock AP shot: firing spawns this
     * entity type.
     */
    @Override
    public EntityType<? extends AbstractBigCannonProjectile> getAssociatedEntityType() {
        return CBCNuclearContent.DEPLETED_URANIUM_AP_SHOT_PROJECTILE.get();
    }

    @Override
    public BlockEntityType<? extends BigCannonProjectileBlockEntity> getBlockEntityType() {
        return CBCNuclearContent.DEPLETED_URANIUM_AP_SHOT_BLOCK_ENTITY.get();
    }
}
