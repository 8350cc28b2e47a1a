/*
 * Registers every fluid the mod uses. Each factory call queues a fluid type, a still source and a
 * flowing variant, and for pourable fluids also a liquid block and a bucket item, then records the
 * bundle in a list. liquid, gas and pourable differ only in their FluidType properties and in
 * whether a block and bucket are made. All of them go through fluid(), which creates the holders
 * by id first and lets the suppliers bind them later. Static fields run in text order, so the
 * registers and the list must stay above the fluid fields.
 */
package org.solbenex.create_nuclearindustry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's fluids. Each one has a fluid type, a source and a flowing fluid; the few that can be
 * poured out also have a liquid block (in this class's own block register, not in
 * {@link AllNuclearBlocks#BLOCKS}) and a bucket (in {@link AllNuclearItems#ITEMS}). For a fluid X, X is its source, X_FLUID its {@link NuclearFluid},
 * and X_BLOCK and X_BUCKET its block and bucket where it has them.
 */
public final class AllNuclearFluids {

    /**
     * This namespace is used for every register, holder id and lang key in this class, and the
     * other registry classes spell the same namespace out. The holders created in fluid() bind
     * only if their namespace matches the register's.
     */
    private static final String MOD_ID = "create_nuclearindustry";

    private static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, MOD_ID);
    private static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, MOD_ID);
    /**
     * A block register of its own, under the same namespace, that only pourable fluids add to.
     * register(...) must attach it like the other two.
     */
    private static final DeferredRegister<Block> LIQUID_BLOCKS =
            DeferredRegister.create(Registries.BLOCK, MOD_ID);

    /** Every fluid in declaration order. */
    private static final List<NuclearFluid> ALL = new ArrayList<>();

    /**
     * One registered fluid. The tint is an ARGB colour laid over the water textures.
     */
    public record NuclearFluid(int tint,
                               DeferredHolder<FluidType, FluidType> type,
                               DeferredHolder<Fluid, BaseFlowingFluid.Source> source,
                               DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing,
                               @Nullable DeferredHolder<Block, LiquidBlock> block,
                               @Nullable DeferredHolder<Item, BucketItem> bucket) {
    }

    // Water and the reactor coolants.

    public static final NuclearFluid HOT_WATER_FLUID = liquid("hot_water", 0xFF4F7FE8, 360);
    /**
     * Each short alias is the source holder of the bundle above it, for code that needs only the
     * still fluid. The third argument to liquid, gas and pourable becomes the fluid type's
     * temperature unchanged.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HOT_WATER = HOT_WATER_FLUID.source();

    public static final NuclearFluid HEAVY_WATER_FLUID = liquid("heavy_water", 0xFF2D4FA0, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HEAVY_WATER = HEAVY_WATER_FLUID.source();

    public static final NuclearFluid HOT_HEAVY_WATER_FLUID = liquid("hot_heavy_water", 0xFF4A5FB8, 360);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HOT_HEAVY_WATER = HOT_HEAVY_WATER_FLUID.source();

    /**
     * This fluid is pourable, so its block and bucket holders are non-null. For fluids made by
     * liquid or gas, the record's block() and bucket() are null, which is why only these three
     * fluids get _BLOCK and _BUCKET aliases.
     */
    public static final NuclearFluid PRIMARY_COOLANT_FLUID = pourable("primary_coolant", 0xFF3FA8D8, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> PRIMARY_COOLANT = PRIMARY_COOLANT_FLUID.source();
    public static final DeferredHolder<Block, LiquidBlock> PRIMARY_COOLANT_BLOCK = PRIMARY_COOLANT_FLUID.block();
    public static final DeferredHolder<Item, BucketItem> PRIMARY_COOLANT_BUCKET = PRIMARY_COOLANT_FLUID.bucket();

    public static final NuclearFluid HOT_PRIMARY_COOLANT_FLUID = liquid("hot_primary_coolant", 0xFFE8803F, 570);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HOT_PRIMARY_COOLANT = HOT_PRIMARY_COOLANT_FLUID.source();

    public static final NuclearFluid BORIC_ACID_FLUID = liquid("boric_acid", 0xFFD8E0E8, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> BORIC_ACID = BORIC_ACID_FLUID.source();

    public static final NuclearFluid CONTAMINATED_WATER_FLUID = pourable("contaminated_water", 0xFF6E9A3A, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> CONTAMINATED_WATER = CONTAMINATED_WATER_FLUID.source();
    public static final DeferredHolder<Block, LiquidBlock> CONTAMINATED_WATER_BLOCK = CONTAMINATED_WATER_FLUID.block();
    public static final DeferredHolder<Item, BucketItem> CONTAMINATED_WATER_BUCKET = CONTAMINATED_WATER_FLUID.bucket();

    public static final NuclearFluid BRINE_FLUID = liquid("brine", 0xFFC8D8D0, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> BRINE = BRINE_FLUID.source();

    // Steam.

    public static final NuclearFluid STEAM_FLUID = gas("steam", 0xFFE8E8E8, 500);
    /**
     * Steam is a gas: it has negative density and low viscosity, and gets no block and no bucket,
     * so this class gives it no placed form in the world.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> STEAM = STEAM_FLUID.source();

    public static final NuclearFluid HEAVY_STEAM_FLUID = gas("heavy_steam", 0xFFC8CCE0, 500);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HEAVY_STEAM = HEAVY_STEAM_FLUID.source();

    public static final NuclearFluid EXHAUST_STEAM_FLUID = gas("exhaust_steam", 0xFFD0D0D0, 380);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> EXHAUST_STEAM = EXHAUST_STEAM_FLUID.source();

    public static final NuclearFluid HEAVY_EXHAUST_STEAM_FLUID = gas("heavy_exhaust_steam", 0xFFB0B4C8, 380);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HEAVY_EXHAUST_STEAM = HEAVY_EXHAUST_STEAM_FLUID.source();

    public static final NuclearFluid PLASMA_STEAM_FLUID = gas("plasma_steam", 0xFFF0C8FF, 900);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> PLASMA_STEAM = PLASMA_STEAM_FLUID.source();

    // Acids and the fuel cycle.

    public static final NuclearFluid SULFURIC_ACID_FLUID = pourable("sulfuric_acid", 0xFFE8D848, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SULFURIC_ACID = SULFURIC_ACID_FLUID.source();
    public static final DeferredHolder<Block, LiquidBlock> SULFURIC_ACID_BLOCK = SULFURIC_ACID_FLUID.block();
    public static final DeferredHolder<Item, BucketItem> SULFURIC_ACID_BUCKET = SULFURIC_ACID_FLUID.bucket();

    public static final NuclearFluid HYDROFLUORIC_ACID_FLUID = liquid("hydrofluoric_acid", 0xFFD8F0D0, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HYDROFLUORIC_ACID = HYDROFLUORIC_ACID_FLUID.source();

    public static final NuclearFluid NITRIC_ACID_FLUID = liquid("nitric_acid", 0xFFF0E0A0, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> NITRIC_ACID = NITRIC_ACID_FLUID.source();

    public static final NuclearFluid SPENT_FUEL_SOLUTION_FLUID = liquid("spent_fuel_solution", 0xFF5A6A30, 320);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SPENT_FUEL_SOLUTION = SPENT_FUEL_SOLUTION_FLUID.source();

    public static final NuclearFluid PLUTONIUM_NITRATE_FLUID = liquid("plutonium_nitrate", 0xFF7A4A8A, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> PLUTONIUM_NITRATE = PLUTONIUM_NITRATE_FLUID.source();

    public static final NuclearFluid THORIUM_FUEL_SOLUTION_FLUID = liquid("thorium_fuel_solution", 0xFFB8B8A0, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> THORIUM_FUEL_SOLUTION = THORIUM_FUEL_SOLUTION_FLUID.source();

    public static final NuclearFluid URANIUM_233_NITRATE_FLUID = liquid("uranium_233_nitrate", 0xFFC8D040, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> URANIUM_233_NITRATE = URANIUM_233_NITRATE_FLUID.source();

    // Uranium hexafluoride, by enrichment.

    public static final NuclearFluid URANIUM_HEXAFLUORIDE_FLUID = gas("uranium_hexafluoride", 0xFFD8E890, 340);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> URANIUM_HEXAFLUORIDE = URANIUM_HEXAFLUORIDE_FLUID.source();

    public static final NuclearFluid DEPLETED_URANIUM_HEXAFLUORIDE_FLUID = gas("depleted_uranium_hexafluoride", 0xFF9AA878, 340);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> DEPLETED_URANIUM_HEXAFLUORIDE = DEPLETED_URANIUM_HEXAFLUORIDE_FLUID.source();

    public static final NuclearFluid LOW_ENRICHED_URANIUM_HEXAFLUORIDE_FLUID = gas("low_enriched_uranium_hexafluoride", 0xFFB8E870, 340);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LOW_ENRICHED_URANIUM_HEXAFLUORIDE = LOW_ENRICHED_URANIUM_HEXAFLUORIDE_FLUID.source();

    public static final NuclearFluid HIGH_ENRICHED_URANIUM_HEXAFLUORIDE_FLUID = gas("high_enriched_uranium_hexafluoride", 0xFF90E850, 340);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HIGH_ENRICHED_URANIUM_HEXAFLUORIDE = HIGH_ENRICHED_URANIUM_HEXAFLUORIDE_FLUID.source();

    public static final NuclearFluid WEAPONS_GRADE_URANIUM_HEXAFLUORIDE_FLUID = gas("weapons_grade_uranium_hexafluoride", 0xFF60E830, 340);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> WEAPONS_GRADE_URANIUM_HEXAFLUORIDE = WEAPONS_GRADE_URANIUM_HEXAFLUORIDE_FLUID.source();

    // Gases and cryogenic liquids.

    public static final NuclearFluid HYDROGEN_FLUID = gas("hydrogen", 0xFFE0F0FF, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HYDROGEN = HYDROGEN_FLUID.source();

    public static final NuclearFluid DEUTERIUM_FLUID = gas("deuterium", 0xFFC0D8FF, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> DEUTERIUM = DEUTERIUM_FLUID.source();

    public static final NuclearFluid TRITIUM_FLUID = gas("tritium", 0xFFB0FFC0, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> TRITIUM = TRITIUM_FLUID.source();

    public static final NuclearFluid HELIUM_FLUID = gas("helium", 0xFFFFF0D0, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HELIUM = HELIUM_FLUID.source();

    public static final NuclearFluid LIQUID_HELIUM_FLUID = liquid("liquid_helium", 0xFFD0F8FF, 4);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LIQUID_HELIUM = LIQUID_HELIUM_FLUID.source();

    public static final NuclearFluid LIQUID_AIR_FLUID = liquid("liquid_air", 0xFFC8E0F0, 80);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LIQUID_AIR = LIQUID_AIR_FLUID.source();

    public static final NuclearFluid LIQUID_NITROGEN_FLUID = liquid("liquid_nitrogen", 0xFFE0F0F8, 77);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LIQUID_NITROGEN = LIQUID_NITROGEN_FLUID.source();

    public static final NuclearFluid LIQUID_OXYGEN_FLUID = liquid("liquid_oxygen", 0xFF90C0F8, 90);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LIQUID_OXYGEN = LIQUID_OXYGEN_FLUID.source();

    public static final NuclearFluid ROCKET_FUEL_FLUID = liquid("rocket_fuel", 0xFFD8A860, 300);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ROCKET_FUEL = ROCKET_FUEL_FLUID.source();

    private AllNuclearFluids() {
    }

    /**
     * Calling this static method loads the class first, so every fluid has been queued by the time
     * the registers are attached. Bucket items go to AllNuclearItems.ITEMS, which this method does
     * not attach, so their holders bind only if that register is on the bus too.
     */
    public static void register(IEventBus modEventBus) {
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
        LIQUID_BLOCKS.register(modEventBus);
    }

    /** Every fluid in declaration order; the client gives each one its textures and tint. */
    public static List<NuclearFluid> all() {
        // Returns a read-only view over the live list, not a copy. It lists the fluids in the
        // order their fields are declared, and the list stops growing once the class has finished
        // loading.
        return Collections.unmodifiableList(ALL);
    }

    /** The bucket items of every fluid that has one. */
    public static List<Item> buckets() {
        // Calls get() on each bucket holder, so this must run after item registration, when the
        // holders are bound. The second bucket() call returns the same record field the filter
        // checked, so it is never null. With the fluids above, it returns three items in this
        // order: primary_coolant_bucket, contaminated_water_bucket, sulfuric_acid_bucket.
        return ALL.stream()
                .filter(fluid -> fluid.bucket() != null)
                .<Item>map(fluid -> fluid.bucket().get())
                .toList();
    }

    /**
     * A plain liquid sets only the temperature, so density and viscosity keep FluidType's
     * defaults, and no block or bucket is made.
     */
    private static NuclearFluid liquid(String id, int tint, int temperature) {
        return fluid(id, tint, FluidType.Properties.create().temperature(temperature), false);
    }

    /**
     * Gases rise: a negative density makes them flow upwards, and they are as thin as their low
     * viscosity.
     */
    private static NuclearFluid gas(String id, int tint, int temperature) {
        // Gases also get no block or bucket. The -1000 density and the 200 viscosity are their
        // only differences from liquid().
        return fluid(id, tint, FluidType.Properties.create().temperature(temperature)
                .density(-1000).viscosity(200), false);
    }

    /** A liquid that has a block and a bucket, so it can be poured out into the world. */
    private static NuclearFluid pourable(String id, int tint, int temperature) {
        // Uses the same type properties as liquid(); only the true flag differs, and it adds the
        // block and the bucket.
        return fluid(id, tint, FluidType.Properties.create().temperature(temperature), true);
    }

    /**
     * The properties object is captured and modified only inside the supplier, when the fluid type
     * registers. So descriptionId is set at that point, not when this method runs.
     */
    private static NuclearFluid fluid(String id, int tint, FluidType.Properties typeProperties, boolean pourable) {
        // The lang keys are fluid.<namespace>.<id>, not the default fluid_type.<namespace>.<id>.
        var type = FLUID_TYPES.register(id,
                () -> new FluidType(typeProperties.descriptionId("fluid." + MOD_ID + "." + id)));
        // The holders are made before the properties that name them; none resolves before the
        // fluid registry event.
        DeferredHolder<Fluid, BaseFlowingFluid.Source> source =
                DeferredHolder.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath(MOD_ID, id));
        // The holder ids must equal the names the two fluids are registered under further down.
        // For id steam they are create_nuclearindustry:steam and
        // create_nuclearindustry:flowing_steam. A mismatch leaves the holder unbound and the fluid
        // unusable.
        DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing =
                DeferredHolder.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath(MOD_ID, "flowing_" + id));
        // The source and the flowing fluid share one Properties instance, so both see the same
        // type, block and bucket.
        var properties = new BaseFlowingFluid.Properties(type, source, flowing);

        // These stay null for non-pourable fluids and are stored as null in the record.
        DeferredHolder<Block, LiquidBlock> block = null;
        DeferredHolder<Item, BucketItem> bucket = null;
        if (pourable) {
            // The block is replaceable and has no collision, is destroyed when pushed by a piston,
            // drops no loot and is flagged as a liquid. source.get() runs only when this supplier
            // runs.
            block = LIQUID_BLOCKS.register(id, () -> new LiquidBlock(source.get(),
                    BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollission()
                            .strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
            // The bucket item is named <id>_bucket, for example sulfuric_acid_bucket. It stacks to
            // one and leaves an empty bucket behind when used in crafting.
            bucket = AllNuclearItems.ITEMS.register(id + "_bucket", () -> new BucketItem(source.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
            // The block and bucket are linked here, before the fluid suppliers below are queued,
            // so both fluids are built with them set.
            properties.block(block).bucket(bucket);
        }
        FLUIDS.register(id, () -> new BaseFlowingFluid.Source(properties));
        FLUIDS.register("flowing_" + id, () -> new BaseFlowingFluid.Flowing(properties));

        var fluid = new NuclearFluid(tint, type, source, flowing, block, bucket);
        // The list keeps call order, which is field declaration order, so all() and buckets() list
        // the fluids as declared.
        ALL.add(fluid);
        return fluid;
    }
}
