package org.solbenex.create_nuclearindustry.fuelcycle.fan;

import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;
import com.simibubi.create.foundation.recipe.RecipeApplier;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleConfig;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.Radioactivity;

/**
 * The two fuel-cycle treatment phases, as Create fan processing types.
 *
 * <p><b>Acid Leaching</b> — fan over an acid-leaching catalyst fluid or block.
 *
 * <p><b>Irradiation</b> — fan over a placed radioactive block.
 */
public final class NuclearFanTypes {
    /** Fluids that activate Acid Leaching. */
    public static final TagKey<Fluid> ACID_LEACHING_FLUIDS =
            TagKey.create(Registries.FLUID, id("fan_processing_catalysts/acid_leaching"));
    /** Blocks that activate Acid Leaching in place of a fluid. */
    public static final TagKey<Block> ACID_LEACHING_BLOCKS =
            TagKey.create(Registries.BLOCK, id("fan_processing_catalysts/acid_leaching"));
    /** Blocks that activate Irradiation when in the air column. */
    public static final TagKey<Block> IRRADIATION_BLOCKS =
            TagKey.create(Registries.BLOCK, id("fan_processing_catalysts/irradiation"));

    /** Damage type dealt by the acid-leaching column. */
    public static final ResourceKey<DamageType> ACID_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, id("acid"));

    /**
     * Holders below resolve only after register(modEventBus) has attached this register to the mod
     * bus.
     */
    private static final DeferredRegister<FanProcessingType> TYPES =
            DeferredRegister.create(CreateRegistries.FAN_PROCESSING_TYPE, "create_nuclearindustry");

    public static final DeferredHolder<FanProcessingType, AcidLeachingType> ACID_LEACHING =
            TYPES.register("acid_leaching", AcidLeachingType::new);
    public static final DeferredHolder<FanProcessingType, IrradiationType> IRRADIATION =
            TYPES.register("irradiation", IrradiationType::new);

    /**
     * Ticks between acid damage hits; also doubles as the sound rarity, so a sound plays on
     * average once per 40 calls.
     */
    private static final int ACID_INTERVAL = 20;

    /** Pale-yellow acid mist for the leaching column. */
    private static final DustParticleOptions ACID_MIST =
            new DustParticleOptions(new Vector3f(0.89f, 0.83f, 0.42f), 0.8f);
    /** Faint green glow for the irradiation column. */
    private static final DustParticleOptions RADIATION_GLOW =
            new DustParticleOptions(new Vector3f(0.49f, 1.0f, 0.29f), 0.6f);

    private NuclearFanTypes() {}

    /**
     * Must be called during mod construction, before the registry event fires, or the two fan
     * types never exist.
     */
    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }

    /**
     * Applies the first recipe of this type matching {@code stack}, or returns null if none matches.
     */
    @Nullable
    static List<ItemStack> apply(AllNuclearRecipeTypes type, ItemStack stack, Level level) {
        // A null result, not an empty list, is how "no recipe matched" is reported; an empty list
        // would mean the stack was consumed with no output.
        return find(type, stack, level)
                .map(recipeHolder -> RecipeApplier.applyRecipeOn(level, stack, recipeHolder.value(), true))
                .orElse(null);
    }

    static Optional<RecipeHolder<Recipe<SingleRecipeInput>>> find(
            AllNuclearRecipeTypes type, ItemStack stack, Level level) {
        RecipeType<Recipe<SingleRecipeInput>> recipeType = type.getType();
        return level.getRecipeManager().getRecipeFor(recipeType, new SingleRecipeInput(stack), level);
    }

    /** Whether this block can catalyse Irradiation when placed in the fan's air column. */
    public static boolean isIrradiationCatalyst(BlockState state) {
        // The tag wins outright, so tagged blocks count even with no radioactivity data or below
        // the configured minimum.
        if (state.is(IRRADIATION_BLOCKS)) return true;
        // Air maps to an item with no radioactivity entry, so skip the lookup for the common empty
        // column.
        if (state.isAir()) return false;
        // Any bright-enough radioactive block, per the radioactivity data map.
        net.minecraft.world.item.Item item = state.getBlock().asItem();
        // Blocks without an item form fall through to the air item and so never qualify here.
        Radioactivity radioactivity = item.builtInRegistryHolder().getData(AllNuclearRadiation.RADIOACTIVITY);
        return radioactivity != null
                && radioactivity.perSecond() >= FuelCycleConfig.irradiationMinActivity;
    }

    /** Irradiate a living entity for one tick's worth of the Irradiation fan's column dose, through
     *  the shielding/absorption pipeline. No-op unless radiation is on and the dose rate is set. */
    public static void irradiate(LivingEntity living) {
        // A zero or negative configured rate disables the column dose entirely.
        if (!Config.radiationEnabled || FuelCycleConfig.irradiationDosePerSecond <= 0.0) return;
        // Spreads the per-second rate over 20 ticks; e.g. 2.0 per second with multiplier 1.5 gives
        // 0.15 per tick.
        double perTick = FuelCycleConfig.irradiationDosePerSecond / 20.0 * Config.radiationDoseMultiplier;
        if (living instanceof Player player) {
            // Creative and spectator players are not irradiated.
            if (player.isCreative() || player.isSpectator()) return;
            perTick *= RadiationHandler.absorption(player);
        }
        // Shielding is a fraction removed, worn by any creature, and absorption a factor, e.g.
        // shielding 0.4 and absorption 0.5 leave 0.3 of the dose.
        perTick *= 1.0 - RadiationHandler.shielding(living);
        // Skips writes when shielding fully blocks the dose, so totals never move for zero.
        if (perTick <= 0.0) return;
        float dose = living.getData(AllNuclearRadiation.DOSE) + (float) perTick;
        living.setData(AllNuclearRadiation.DOSE, dose);
        // TOTAL_DOSE only ever grows here while DOSE may be reduced elsewhere; both get the same
        // increment.
        living.setData(AllNuclearRadiation.TOTAL_DOSE, living.getData(AllNuclearRadiation.TOTAL_DOSE) + (float) perTick);
        // Mobs past the sickness threshold get radiation sickness, worse at twice the threshold.
        if (!(living instanceof Player) && dose >= Config.radiationSicknessThreshold) {
            // Three-second effect refreshed every tick while above the threshold, so it lapses
            // soon after the mob leaves the column.
            living.addEffect(new MobEffectInstance(AllNuclearRadiation.RADIATION_SICKNESS, 60,
                    dose >= 2.0F * Config.radiationSicknessThreshold ? 1 : 0, true, true));
        }
    }

    /** Play a fan-processing sound at the given position with a slight pitch variance. */
    private static void playNear(Level level, Vec3 pos, DeferredHolder<SoundEvent, SoundEvent> sound, float volume) {
        // Pitch varies between 0.85 and 1.15; local sound, so it is only heard on the client
        // calling this.
        level.playLocalSound(pos.x, pos.y, pos.z, sound.get(), SoundSource.BLOCKS,
                volume, 0.85f + level.random.nextFloat() * 0.3f, false);
    }

    public static class AcidLeachingType implements FanProcessingType {
        @Override
        public boolean isValidAt(Level level, BlockPos pos) {
            // Either a catalyst fluid or a catalyst block enables leaching.
            return level.getFluidState(pos).is(ACID_LEACHING_FLUIDS)
                    || level.getBlockState(pos).is(ACID_LEACHING_BLOCKS);
        }

        @Override
        public int getPriority() {
            // Higher than Irradiation's 250, so where both catalysts apply, leaching is chosen
            // first.
            return 350;
        }

        @Override
        public boolean canProcess(ItemStack stack, Level level) {
            return NuclearFanTypes.find(AllNuclearRecipeTypes.ACID_LEACHING, stack, level).isPresent();
        }

        @Override
        @Nullable
        public List<ItemStack> process(ItemStack stack, Level level) {
            return apply(AllNuclearRecipeTypes.ACID_LEACHING, stack, level);
        }

        @Override
        public void spawnProcessingParticles(Level level, Vec3 pos) {
            RandomSource r = level.random;
            // Acid mist rising out of the column.
            if (r.nextInt(6) == 0)
                level.addParticle(ACID_MIST, pos.x + (r.nextFloat() - 0.5f) * 0.5f, pos.y + 0.4f,
                        pos.z + (r.nextFloat() - 0.5f) * 0.5f, 0, 0.0625, 0);
            // A wisp of caustic off-gas.
            if (r.nextInt(14) == 0)
                level.addParticle(ParticleTypes.SMOKE, pos.x + (r.nextFloat() - 0.5f) * 0.3f, pos.y + 0.5,
                        pos.z + (r.nextFloat() - 0.5f) * 0.3f, 0, 0.03125, 0);
            // Occasional caustic hiss.
            if (r.nextInt(ACID_INTERVAL * 2) == 0)
                playNear(level, pos, AllNuclearSounds.ACID_SIZZLE, 0.35f);
        }

        @Override
        public void morphAirFlow(FanProcessingType.AirFlowParticleAccess particleAccess, RandomSource random) {
            // Alternates two yellow tones per particle for a flickering stream.
            particleAccess.setColor(random.nextBoolean() ? 0xE3D46A : 0xC9B84A);
            particleAccess.setAlpha(1.0f);
            // About one air-flow particle in 64 also emits a mist puff.
            if (random.nextFloat() < 0.015625f)
                particleAccess.spawnExtraParticle(ACID_MIST, 0.125f);
        }

        @Override
        public void affectEntity(Entity entity, Level level) {
            // Acid mist damages living entities once per interval.
            if (level.isClientSide || !(entity instanceof LivingEntity living)
                    || FuelCycleConfig.acidDamagePerSecond <= 0.0) return;
            // Keys off the entity's own tick count, so each entity is hit once per second, with
            // phases differing between entities.
            if (living.tickCount % ACID_INTERVAL == 0)
                living.hurt(level.damageSources().source(ACID_DAMAGE), (float) FuelCycleConfig.acidDamagePerSecond);
        }
    }

    public static class IrradiationType implements FanProcessingType {
        @Override
        public boolean isValidAt(Level level, BlockPos pos) {
            return isIrradiationCatalyst(level.getBlockState(pos));
        }

        @Override
        public int getPriority() {
            return 250;
        }

        @Override
        public boolean canProcess(ItemStack stack, Level level) {
            return NuclearFanTypes.find(AllNuclearRecipeTypes.IRRADIATION, stack, level).isPresent();
        }

        @Override
        @Nullable
        public List<ItemStack> process(ItemStack stack, Level level) {
            return apply(AllNuclearRecipeTypes.IRRADIATION, stack, level);
        }

        @Override
        public void spawnProcessingParticles(Level level, Vec3 pos) {
            RandomSource r = level.random;
            if (r.nextInt(6) == 0)
                level.addParticle(RADIATION_GLOW, pos.x + (r.nextFloat() - 0.5f) * 0.5f, pos.y + 0.4f,
                        pos.z + (r.nextFloat() - 0.5f) * 0.5f, 0, 0.0625, 0);
            if (r.nextInt(10) == 0)
                level.addParticle(ParticleTypes.ELECTRIC_SPARK, pos.x + (r.nextFloat() - 0.5f) * 0.4f, pos.y + 0.3f,
                        pos.z + (r.nextFloat() - 0.5f) * 0.4f, 0, 0, 0);
            // Faint crackle.
            if (r.nextInt(ACID_INTERVAL * 2) == 0)
                playNear(level, pos, AllNuclearSounds.IRRADIATION_CRACKLE, 0.35f);
        }

        @Override
        public void morphAirFlow(FanProcessingType.AirFlowParticleAccess particleAccess, RandomSource random) {
            particleAccess.setColor(random.nextBoolean() ? 0x7CFF4A : 0x4FD62E);
            particleAccess.setAlpha(1.0f);
            // About one air-flow particle in 48 also emits a spark.
            if (random.nextFloat() < 0.020833334f)
                particleAccess.spawnExtraParticle(ParticleTypes.ELECTRIC_SPARK, 0.125f);
        }

        @Override
        public void affectEntity(Entity entity, Level level) {
            // The column also irradiates living entities standing in it.
            if (!level.isClientSide && entity instanceof LivingEntity living)
                NuclearFanTypes.irradiate(living);
        }
    }
}
