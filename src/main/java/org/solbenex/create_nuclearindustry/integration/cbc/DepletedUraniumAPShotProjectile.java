/*
 * Projectile entity for the depleted-uranium armour-piercing shot. It keeps the inherited
 * APShotProjectile behaviour and only changes which block model is drawn for it in flight.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot.APShotProjectile;

public class DepletedUraniumAPShotProjectile extends APShotProjectile {
    public DepletedUraniumAPShotProjectile(EntityType<? extends DepletedUraniumAPShotProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public BlockState getRenderedBlockState() {
        // Draws the registered shot block's default state fixed to face north, so the rendered
        // model always uses one facing.
        return CBCNuclearContent.DEPLETED_URANIUM_AP_SHOT_BLOCK.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH);
    }
}
