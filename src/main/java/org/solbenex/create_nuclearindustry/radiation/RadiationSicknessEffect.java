/*
 * A harmful mob effect that deals radiation damage on a schedule set by the entity's own tick
 * count. Its tick hook is asked every tick, and the effect itself works out whether this tick is a
 * damage tick from the amplifier.
 */
package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/** Radiation sickness: a harmful effect that wears the body down with radiation damage. */
public class RadiationSicknessEffect extends MobEffect {

    /** Ticks between two hits at amplifier 0; each amplifier level halves it. */
    private static final int INTERVAL = 20;

    public RadiationSicknessEffect() {
        super(MobEffectCategory.HARMFUL, 0x7FB800);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Timed by the entity's own ticks, not the time left, since the fan current renews the
        // effect every tick. Half a heart per hit, bypassing armour through the damage type's tag.
        // Hits fall halfway between the whole seconds of the entity's ticks on which the
        // dosimeter's plutonium burn and the acid spray land, so the hurt cooldown of one does
        // not swallow the other.
        int interval = INTERVAL >> Math.min(amplifier, 4);
        // Amplifier 0 hits when tickCount % 20 is 10, and amplifier 1 when tickCount % 10 is 5.
        // The amplifier is capped at 4, which gives an interval of 1 and a remainder of 0, so
        // every tick hits.
        if (entity.tickCount % interval == interval / 2)
            entity.hurt(entity.damageSources().source(AllNuclearRadiation.RADIATION_DAMAGE), 1.0F);
        // Returning true keeps the effect active after the tick.
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Always true, so all scheduling happens in applyEffectTick.
        return true;
    }
}
