package org.solbenex.create_nuclearindustry.spentfuel.block;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelConfig;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelPool;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelPoolSurvey;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

/**
 * The spent-fuel pool rack: nine fuel slots whose decay heat is weighed against the
 * cooling of the pool the rack stands in.
 *
 * <p>The rack surveys the pool (see {@link SpentFuelPoolSurvey}) and takes its share of
 * the pool's passive cooling and cooler capacity. The water above it shields radiation.
 *
 * <p>In a sealed pool, excess decay heat accumulates ({@code boilStored}); once it is
 * enough for a whole surface layer (see {@link SpentFuelPool#boilsLayer}), that layer
 * boils away.
 */
public class SpentFuelRackBlockEntity extends SpentFuelStorageBlockEntity {

    /** Updates between pool surveys. */
    private static final int SCAN_EVERY = 5;
    /** Deepest water column counted above the rack. */
    private static final int MAX_DEPTH = 16;
    /** Longest time step, in seconds, applied in one update. */
    private static final double MAX_CATCH_UP = 5.0;

    private int waterDepth;
    private double decayHeat;
    private double cooling;
    /** Decay heat and cooling as last sent to clients. */
    private double sentHeat, sentCooling;
    private boolean boiling;
    /** Boil energy accumulated and not yet spent on a layer. */
    private double boilStored;
    /** Game time of the last accounting step; -1 until the first tick. */
    private long lastHeatTime = -1;
    private int scanCountdown;

    /** The pool this rack stands in, as last surveyed. */
    private Pool pool = Pool.NONE;

    /**
     * What a survey found. {@code coolerCapacity} and {@code racks} are the whole pool's;
     * {@link #poolCooling} divides the cooling among the racks.
     */
    public record Pool(int volume, boolean sealed, int racks, double coolerCapacity, int topY,
                       List<BlockPos> surface) {
        /**
         * Sets racks to 1 so a division by it is never zero, and puts topY at the minimum so no
         * rack counts as under water.
         */
        static final Pool NONE = new Pool(0, false, 1, 0.0, Integer.MIN_VALUE, List.of());
    }

    public SpentFuelRackBlockEntity(BlockPos pos, BlockState state) {
        super(SpentFuelRegistry.SPENT_FUEL_RACK_ENTITY.get(), pos, state);
    }

    @Override
    protected void onUpdate(long gameTime) {
        if (this.level == null) {
            return;
        }

        int depthBefore = waterDepth;
        boolean boilingBefore = boiling;

        waterDepth = countWaterAbove();

        double heat = 0.0;
        // Sums all nine slots every update, so the heat follows each stack's age as the game time
        // advances.
        for (int slot = 0; slot < 9; slot++) {
            heat += SpentFuel.decayHeat(inventory.getStackInSlot(slot), gameTime);
        }
        decayHeat = heat;

        // The countdown is reset inside surveyPool, so a survey forced from outside also delays
        // the next periodic one.
        if (--scanCountdown <= 0) {
            surveyPool(false);
        }
        // The first update counts as one second; later steps are capped.
        double seconds = lastHeatTime < 0 ? 1.0
                : Mth.clamp((gameTime - lastHeatTime) / 20.0, 0.0, MAX_CATCH_UP);
        lastHeatTime = gameTime;
        applyHeat(seconds);

        updateBlockState();

        // Syncs only on visible changes. Heat and cooling drift below 0.05 since the last send is
        // not sent, which keeps packets down while the decay slowly falls.
        if (waterDepth != depthBefore || boiling != boilingBefore
                || Math.abs(decayHeat - sentHeat) > 0.05
                || Math.abs(cooling - sentCooling) > 0.05) {
            sentHeat = decayHeat;
            sentCooling = cooling;
            setChanged();
            sendData();
        }
    }

    /**
     * Weighs the decay heat against this rack's share of the pool cooling over the given
     * number of seconds, and boils off a surface layer once enough energy has built up.
     */
    public void applyHeat(double seconds) {
        cooling = poolCooling();
        if (!pool.sealed()) {
            // An unsealed pool does not boil.
            boilStored = 0.0;
            boiling = false;
            return;
        }

        boilStored = SpentFuelPool.accumulateBoil(boilStored, decayHeat, cooling, seconds);
        // Only racks at or below the pool's top layer boil, so a rack whose survey gives topY
        // below it stays quiet.
        boiling = decayHeat > cooling && pool.topY() >= worldPosition.getY();
        if (boiling) {
            steam(2, 0.02);
        }

        // Enough energy for the whole surface: that layer boils away. Another rack of the pool may
        // have boiled a layer since this one last surveyed it, so the pool is looked up again first.
        if (SpentFuelPool.boilsLayer(boilStored, pool.surface().size(), SpentFuelConfig.boilEnergyPerBlock)) {
            lookUpPool();
        }
        if (pool.sealed() && SpentFuelPool.boilsLayer(boilStored, pool.surface().size(), SpentFuelConfig.boilEnergyPerBlock)
                && pool.topY() >= worldPosition.getY()) {
            // Subtracts the cost of the layer instead of resetting to zero, so any surplus carries
            // over to the next layer.
            boilStored -= pool.surface().size() * SpentFuelConfig.boilEnergyPerBlock;
            boilOffSurface();
            // The surface changed, so a fresh scan bypasses the now stale survey cache before the
            // depth is recounted.
            scanPool();
            waterDepth = countWaterAbove();
        }
    }

    /** This rack's share of the pool's cooling: the passive exchange and the coolers'
     *  capacity, split across the pool's racks. */
    private double poolCooling() {
        if (pool.volume() == 0) {
            return 0;
        }
        // Caps the water by the scan limit, so a volume over the limit cools no more than one at
        // the limit.
        int water = Math.min(pool.volume(), SpentFuelConfig.poolScanLimit);
        double passive = SpentFuelPool.passiveCooling(water, SpentFuelConfig.poolCoolingPerBlock);
        // The whole pool's cooling is shared by every rack. For example, passive 40 plus coolers
        // 20 across 3 racks gives each rack 20.
        return (passive + pool.coolerCapacity()) / Math.max(1, pool.racks());
    }

    /** Survey the pool around this rack with a fresh scan. */
    public void scanPool() {
        surveyPool(true);
    }

    /** As {@link #scanPool} but through the survey's cache. */
    public void lookUpPool() {
        surveyPool(false);
    }

    private void surveyPool(boolean fresh) {
        scanCountdown = SCAN_EVERY;
        if (this.level == null) {
            return;
        }
        // A rack inside the water or directly below it reads that pool; otherwise it has none.
        boolean inWater = isWaterSource(worldPosition);
        // Prefers the rack's own block when it is water, and then the block right above; any other
        // spot leaves the rack with no pool.
        BlockPos start = inWater ? worldPosition
                : isWaterSource(worldPosition.above()) ? worldPosition.above() : null;
        if (start == null) {
            pool = Pool.NONE;
            return;
        }
        SpentFuelPoolSurvey.Survey found = fresh ? SpentFuelPoolSurvey.refresh(this.level, start)
                : SpentFuelPoolSurvey.of(this.level, start);
        pool = new Pool(found.volume().volume(), found.sealed(), Math.max(1, found.racks()),
                found.coolerCapacity(), found.topY(), found.surface());
    }

    private boolean isWaterSource(BlockPos pos) {
        return SpentFuelPoolSurvey.isWaterSource(this.level, pos);
    }

    private int countWaterAbove() {
        BlockPos.MutableBlockPos cursor = worldPosition.mutable();
        int depth = 0;
        // Moves the cursor before each test, so the rack's own block is never counted; the count
        // stops at the first non-source block or at 16.
        while (depth < MAX_DEPTH && isWaterSource(cursor.move(0, 1, 0))) {
            depth++;
        }
        return depth;
    }

    /** One layer boiled away: every surface block of the pool stops being water. */
    private void boilOffSurface() {
        for (BlockPos pos : pool.surface()) {
            BlockState state = this.level.getBlockState(pos);
            if (state.hasProperty(BlockStateProperties.WATERLOGGED)
                    && state.getValue(BlockStateProperties.WATERLOGGED)) {
                // Waterlogged blocks are drained in place rather than destroyed; other
                // non-replaceable solids on the surface are left untouched.
                this.level.setBlock(pos, state.setValue(BlockStateProperties.WATERLOGGED, false), 3);
            } else if (state.getBlock() instanceof LiquidBlock || state.canBeReplaced()) {
                this.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // Plays at least one block above the rack, at the pool top when it is higher.
        this.level.playSound(null, worldPosition.above(Math.max(1, pool.topY() - worldPosition.getY())),
                SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0f, 0.6f);
        steam(12, 0.08);
    }

    private void steam(int puffs, double speed) {
        // Particles are sent only from the server, and an empty surface would make nextInt throw
        // on a bound of zero.
        if (!(this.level instanceof ServerLevel server) || pool.surface().isEmpty()) {
            return;
        }
        for (int i = 0; i < puffs; i++) {
            BlockPos at = pool.surface().get(server.random.nextInt(pool.surface().size()));
            server.sendParticles(ParticleTypes.CLOUD,
                    at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5,
                    1, 0.3, 0.1, 0.3, speed);
        }
    }

    private void updateBlockState() {
        BlockState state = getBlockState();
        if (!state.hasProperty(SpentFuelRackBlock.LOAD)) {
            return;
        }
        CoolingGrade hottest = getHottest();
        // Glowing needs fuel hotter than COOLED and at least one water block above; a null hottest
        // grade shows as plainly LOADED.
        RackLoad load = getLoaded() == 0 ? RackLoad.EMPTY
                : (waterDepth > 0 && hottest != null && hottest.isHotterThan(CoolingGrade.COOLED))
                ? RackLoad.GLOWING
                : RackLoad.LOADED;
        if (state.getValue(SpentFuelRackBlock.LOAD) != load) {
            this.level.setBlock(worldPosition, state.setValue(SpentFuelRackBlock.LOAD, load), 3);
        }
    }

    @Override
    protected double containment() {
        return SpentFuelPool.waterShielding(waterDepth, SpentFuelConfig.waterTransmission);
    }

    public int getWaterDepth() {
        return waterDepth;
    }

    public double getDecayHeat() {
        return decayHeat;
    }

    public double getCooling() {
        return cooling;
    }

    public boolean isBoiling() {
        return boiling;
    }

    public Pool getPool() {
        return pool;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addContentsTooltip(tooltip);
        String namespace = "create_nuclearindustry.spent_fuel.goggles.";
        if (waterDepth > 0) {
            tooltip.add(Component.literal("     ").append(Component.translatable(namespace + "water_above", waterDepth))
                    .withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.literal("     ").append(Component.translatable(namespace + "uncovered"))
                    .withStyle(ChatFormatting.RED));
        }
        tooltip.add(Component.literal("     ").append(Component.translatable(namespace + "radiation_out",
                String.format("%.1f", containment() * 100))).withStyle(ChatFormatting.GRAY));
        if (getLoaded() > 0) {
            tooltip.add(Component.literal("     ").append(Component.translatable(namespace + "decay_heat",
                    String.format("%.1f", decayHeat))).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("     ").append(Component.translatable(namespace + "pool_cooling",
                    String.format("%.1f", cooling))).withStyle(cooling >= decayHeat ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        if (boiling) {
            tooltip.add(Component.literal("     ").append(Component.translatable(namespace + "boiling"))
                    .withStyle(ChatFormatting.RED));
        }
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Client packets carry only display values, while disk saves keep only the boil energy and
        // time; neither reads the other's keys.
        if (clientPacket) {
            tag.putInt("WaterDepth", waterDepth);
            tag.putDouble("DecayHeat", decayHeat);
            tag.putDouble("Cooling", cooling);
            tag.putBoolean("Boiling", boiling);
        } else {
            tag.putDouble("BoilStored", boilStored);
            tag.putLong("LastHeat", lastHeatTime);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (clientPacket) {
            waterDepth = tag.getInt("WaterDepth");
            decayHeat = tag.getDouble("DecayHeat");
            cooling = tag.getDouble("Cooling");
            boiling = tag.getBoolean("Boiling");
        } else {
            boilStored = tag.getDouble("BoilStored");
            // Older saves lack the key, and -1 makes the first update count as one second instead
            // of a huge gap.
            lastHeatTime = tag.contains("LastHeat") ? tag.getLong("LastHeat") : -1;
        }
    }
}
