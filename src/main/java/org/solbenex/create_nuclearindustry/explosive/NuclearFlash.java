package org.solbenex.create_nuclearindustry.explosive;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterRegistry;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.explosive.blast.PromptDose;
import org.solbenex.create_nuclearindustry.explosive.blast.ThermalPulse;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.RadiationRay;

/** Thermal burn and prompt radiation for a detonation, applied to entities on the server. */
public final class NuclearFlash {
    private NuclearFlash() {
    }

    public static void strike(ServerLevel level, Vec3 centre, DetonationProfile profile) {
        // Entities are gathered out to whichever of the thermal and prompt radii is larger; each
        // effect then applies its own falloff.
        double reach = Math.max(profile.thermalRadius(), profile.promptRadius());
        // A profile with zero reach skips the entity search entirely.
        if (reach <= 0.0) return;

        // The fireball's light source sits a little above the centre.
        Vec3 fireball = centre.add(0, profile.fireballRadius() * 0.5, 0);
        DamageSource flash = new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(ExplosiveRegistry.NUCLEAR_FLASH),
                fireball);

        // The box is a cube, so its corners reach beyond the radius; distances are measured from
        // the eye position.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(reach),
                e -> e.isAlive() && !e.isSpectator());

        for (LivingEntity victim : victims) {
            Vec3 eye = victim.getEyePosition();
            double distance = eye.distanceTo(centre);
            burn(level, victim, fireball, eye, distance, profile, flash);
            // Prompt radiation is applied even to entities the burn skipped, such as sheltered,
            // fire-immune or creative ones.
            irradiate(level, victim, centre, distance, profile);
        }
    }

    private static void burn(ServerLevel level, LivingEntity victim, Vec3 fireball, Vec3 eye,
                             double distance, DetonationProfile profile, DamageSource flash) {
        double dose = ThermalPulse.strength(distance, profile.thermalRadius());
        // A dose below 1 causes neither ignition nor damage.
        if (dose < 1.0) return;
        // Fire-immune entities and creative players are not burned.
        if (victim.fireImmune() || (victim instanceof Player p && p.isCreative())) return;
        // Sheltered entities, or those without a line of sight to the fireball, are spared.
        if (ShelterRegistry.isSheltered(level, eye)) return;
        // The shelter check comes before the ray cast, which costs more.
        if (!seesFireball(level, fireball, eye, victim)) return;

        victim.igniteForSeconds(ThermalPulse.fireSeconds(dose));
        float damage = ThermalPulse.damage(dose);
        if (damage > 0f) victim.hurt(flash, damage);
    }

    /** Whether the eye has a visual line of sight to the fireball. */
    private static boolean seesFireball(ServerLevel level, Vec3 fireball, Vec3 eye, LivingEntity ignore) {
        // The ray is cast from the eye toward the fireball and ignores the victim's own hitbox.
        HitResult hit = level.clip(new ClipContext(eye, fireball, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, ignore));
        // A hit within 3 blocks of the fireball still counts as seeing it.
        return hit.getType() == HitResult.Type.MISS
                || hit.getLocation().distanceToSqr(fireball) < 9.0;
    }

    /**
     * Prompt radiation: the open-air dose at this distance, reduced by the transmission along the
     * ray from the burst to the entity's eyes.
     */
    public static void irradiate(ServerLevel level, LivingEntity victim, Vec3 centre,
                                 double metres, DetonationProfile profile) {
        // Prompt radiation is skipped entirely if radiation is disabled or promptEdgeDose is not
        // positive.
        if (!Config.radiationEnabled || ExplosiveConfig.promptEdgeDose <= 0) return;

        double surface = PromptDose.dose(profile, metres, ExplosiveConfig.promptEdgeDose);
        if (surface <= 0) return;

        // The transmission is measured from the burst centre, not from the raised fireball used
        // for burns.
        double delivered = surface * RadiationRay.transmission(level, centre, victim.getEyePosition());
        // Doses below 5 are ignored.
        if (delivered < PromptDose.NEGLIGIBLE) return;

        if (victim instanceof Player player) {
            // Players get the dose recorded; other mobs get sickness only at or above the
            // threshold.
            RadiationHandler.addPromptDose(player, (float) delivered);
        } else if (delivered >= Config.radiationSicknessThreshold) {
            // At twice the threshold the amplifier rises to 1, for example a threshold of 50 needs
            // a dose of 100. The effect lasts 1200 ticks.
            int amplifier = delivered >= 2.0 * Config.radiationSicknessThreshold ? 1 : 0;
            victim.addEffect(new MobEffectInstance(AllNuclearRadiation.RADIATION_SICKNESS, 1200, amplifier));
        }
    }
}
