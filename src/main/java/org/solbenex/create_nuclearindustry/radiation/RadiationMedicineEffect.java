package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** A beneficial effect used by the radiation medicines. */
public class RadiationMedicineEffect extends MobEffect {

    /**
     * Always beneficial; only the colour varies between the medicines.
     */
    public RadiationMedicineEffect(int color) {
        super(MobEffectCategory.BENEFICIAL, color);
    }
}
