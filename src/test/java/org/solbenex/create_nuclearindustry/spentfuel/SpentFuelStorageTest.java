/*
 * Tests spent fuel as it ages and is stored. The dated helper builds depleted uranium stacks
 * carrying a discharge day and a cooling grade, and pooledRack builds a waterlogged rack in a
 * one-wide pool. Tests then insert fuel, run ticks and read grades, decay heat, cooling,
 * comparator output, messages and client sync. Grades are worked out from the discharge day
 * against SpentFuel.day(gameTime): fuel dated 30 days back becomes AGED, and fuel 3 days old is
 * WARM. Racks that share one pool split its cooling between them, and surplus heat boils the
 * pool's water layers off from the top.
 */
package org.solbenex.create_nuclearindustry.spentfuel;

import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.spentfuel.block.DryCaskBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.PoolCoolerBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.PoolCoolerBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelStorageBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Spent fuel ages in its rack, a turning pool cooler keeps up with it, and a dry cask takes only cooled fuel, saying why it refuses. */
class SpentFuelStorageTest {

    /** Spent uranium fuel of 5% enrichment, discharged on {@code day} and graded {@code grade}. */
    static ItemStack dated(long day, CoolingGrade grade, int count) {
        // The count lets a test build a stack of several assemblies that all share one date and
        // grade.
        ItemStack stack = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get(), count);
        UraniumItem.setEnrichment(stack, 5f);
        // SpentFuelData pairs the discharge day with the grade. The grade is recomputed from the
        // day once the stack ticks in a rack or in an inventory.
        stack.set(SpentFuelRegistry.SPENT_FUEL.get(), new SpentFuelData(day, grade));
        return stack;
    }

    /** A rack in a one-wide pool, {@code depth} deep. */
    static SpentFuelRackBlockEntity pooledRack(BlockPos rack, int depth) {
        ServerLevel level = NuclearTestHost.level();
        // Binds the water fluid tag to vanilla water and flowing water, so that checks against
        // FluidTags.WATER see the pool water placed here.
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(ResourceLocation.withDefaultNamespace("water"),
                ResourceLocation.withDefaultNamespace("flowing_water")));
        level.setBlock(rack.below(), Blocks.STONE.defaultBlockState(), 3);
        // Builds walls on all four sides from rack level up to depth. For a depth of 2, that means
        // stone at heights 0, 1 and 2 around the rack.
        for (int dy = 0; dy <= depth; dy++)
            for (Direction side : Direction.Plane.HORIZONTAL)
                level.setBlock(rack.above(dy).relative(side), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(rack, SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState().setValue(SpentFuelRackBlock.WATERLOGGED, true), 3);
        // Water source blocks fill heights 1 to depth above the rack, and the waterlogged rack
        // itself is the bottom layer.
        for (int dy = 1; dy <= depth; dy++) level.setBlock(rack.above(dy), Blocks.WATER.defaultBlockState(), 3);
        return (SpentFuelRackBlockEntity) level.getBlockEntity(rack);
    }

    @Test
    void aMonthInTheRackAgesHotFuel() {
        ServerLevel level = NuclearTestHost.level();
        SpentFuelRackBlockEntity rack = pooledRack(NuclearTestHost.area(17), 2);
        // Fuel discharged 30 days before today is inserted still marked HOT. It only becomes AGED
        // if the rack recomputes its grade from the date.
        rack.insert(dated(SpentFuel.day(level.getGameTime()) - 30, CoolingGrade.HOT, 1));
        NuclearTestHost.tick(2);
        assertEquals(CoolingGrade.AGED, SpentFuel.gradeOf(rack.getInventory().getStackInSlot(0)), "a month on, it is aged");
        // getHottest reports the hottest grade among the rack's contents, which here is the single
        // aged assembly.
        assertEquals(CoolingGrade.AGED, rack.getHottest(), "and the rack reports it");
    }

    @Test
    void fuelAPlayerCarriesAgesOnTheirTicks() {
        ServerLevel level = NuclearTestHost.level();
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(500));
        player.getInventory().add(dated(SpentFuel.day(level.getGameTime()) - 30, CoolingGrade.HOT, 1));
        // Runs 100 ticks so the player's inventory ticks the stack and its grade is recomputed
        // from its date.
        NuclearTestHost.tick(100);
        player.discard();
        // The player is discarded before the check, but its inventory object can still be read.
        assertEquals(CoolingGrade.AGED, SpentFuel.gradeOf(player.getInventory().getItem(0)), "a month on, carried fuel is aged too");
    }

    @Test
    void aTurningPoolCoolerKeepsUpWithWarmFuel() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos rackPos = NuclearTestHost.area(18);
        SpentFuelRackBlockEntity rack = pooledRack(rackPos, 1);
        // The cooler stands in the pool beside the rack, in place of its east wall.
        BlockPos coolerPos = rackPos.east();
        level.setBlock(coolerPos.below(), Blocks.STONE.defaultBlockState(), 3);
        for (Direction side : List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST))
            level.setBlock(coolerPos.relative(side), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(coolerPos, SpentFuelRegistry.POOL_COOLER.get().defaultBlockState().setValue(PoolCoolerBlock.WATERLOGGED, true), 3);
        PoolCoolerBlockEntity cooler = (PoolCoolerBlockEntity) level.getBlockEntity(coolerPos);
        cooler.setSpeed(64);
        // The fuel is dated 3 days back and WARM, so its decay heat is low enough for one turning
        // cooler to handle.
        rack.insert(dated(SpentFuel.day(level.getGameTime()) - 3, CoolingGrade.WARM, 1));
        NuclearTestHost.tick(45);
        assertTrue(cooler.coolingCapacity() > 0, "a turning cooler cools");
        // lookUpPool refreshes the rack's survey so the cooler's capacity is counted in getPool.
        rack.lookUpPool();
        assertTrue(rack.getPool().coolerCapacity() > 0, "the rack counts the cooler in its pool");
        assertTrue(rack.getCooling() > rack.getDecayHeat() && !rack.isBoiling(), "the pool keeps up");
        double full = cooler.coolingCapacity();
        cooler.setSpeed(32);
        // Dropping the speed from 64 to 32 halves the capacity, so cooling scales with speed
        // between these two settings.
        assertEquals(full / 2, cooler.coolingCapacity(), 1e-9, "at half its rated speed it cools half as much");
    }

    @Test
    void aDryCaskTakesOnlyCooledSpentFuelFromAHopperOrAHand() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(19);
        level.setBlock(pos, SpentFuelRegistry.DRY_CASK.get().defaultBlockState(), 3);
        DryCaskBlockEntity cask = (DryCaskBlockEntity) level.getBlockEntity(pos);
        IItemHandler hopper = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(hopper, "hoppers reach the cask");
        long today = SpentFuel.day(level.getGameTime());
        // ItemHandlerHelper.insertItem returns the remainder. Getting both hot assemblies back
        // means none were accepted.
        assertEquals(2, net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(hopper, dated(today, CoolingGrade.HOT, 2), false).getCount(),
                "hot fuel is refused");
        assertTrue(net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(hopper, dated(today - 3, CoolingGrade.WARM, 1), false).isEmpty(),
                "warm fuel goes in");
        // Plain uranium has no spent fuel data, so the cask refuses it and returns the whole
        // stack.
        assertEquals(1, net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(hopper, new ItemStack(AllNuclearItems.URANIUM.get()), false).getCount(),
                "only spent fuel");
        // The two ticks let the cask settle its load count before it is read.
        NuclearTestHost.tick(2);
        assertEquals(1, cask.getLoaded());

        // By hand: hot fuel is refused with the reason, and takes nothing out; a full cask says so.
        ServerPlayer player = NuclearTestHost.player(pos.above());
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        ItemStack hot = dated(today, CoolingGrade.HOT, 1);
        // useItemOn returns FAIL for hot fuel, and the player's last message carries the refusal
        // key.
        assertEquals(ItemInteractionResult.FAIL, level.getBlockState(pos).useItemOn(hot, level, player, InteractionHand.MAIN_HAND, hit));
        assertEquals("create_nuclearindustry.spent_fuel.refused", key(player.receivedMessages.get(player.receivedMessages.size() - 1)));
        assertEquals(1, cask.getLoaded());
        // Fills the remaining slots with warm fuel until the cask holds SLOTS assemblies, so the
        // next warm one is refused because the cask is full rather than because of its grade.
        for (int i = 1; i < SpentFuelStorageBlockEntity.SLOTS; i++) cask.insert(dated(today - 3, CoolingGrade.WARM, 1));
        ItemStack warm = dated(today - 3, CoolingGrade.WARM, 1);
        assertEquals(ItemInteractionResult.FAIL, level.getBlockState(pos).useItemOn(warm, level, player, InteractionHand.MAIN_HAND, hit));
        assertEquals("create_nuclearindustry.spent_fuel.full", key(player.receivedMessages.get(player.receivedMessages.size() - 1)));
        // The held stack is left at a count of 1, which shows a refused insert consumes nothing.
        assertEquals(1, warm.getCount(), "the assembly stays in hand");
        player.discard();
    }

    @Test
    void anEmptyHandOnAnEmptyCaskLeavesTheClickToTheOtherHandOnTheClientAsOnTheServer() {
        // The game offers a click to the off hand only when the main hand's is not taken, the player's client deciding
        // first: a cask that took an empty hand's click there left an assembly in the off hand unused.
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(13101);
        level.setBlock(pos, SpentFuelRegistry.DRY_CASK.get().defaultBlockState(), 3);
        BlockState state = level.getBlockState(pos);
        // The client level is built from the server's dimension, registries and recipes, so one
        // block state can be tried on both sides.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        client.setBlock(pos, state, 3);
        ServerPlayer player = NuclearTestHost.player(pos.above());
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        assertEquals(InteractionResult.PASS, state.useWithoutItem(level, player, hit), "the server passes");
        assertEquals(InteractionResult.PASS, state.useWithoutItem(client, player, hit), "and so does the client");
        player.discard();
    }

    @Test
    void aComparatorReadsHowFullARackIs() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(886);
        SpentFuelRackBlockEntity rack = pooledRack(pos, 2);
        long today = SpentFuel.day(level.getGameTime());
        // An empty rack gives a comparator signal of 0. One assembly gives more than 0, and a rack
        // holding SLOTS assemblies gives the full 15.
        assertEquals(0, level.getBlockState(pos).getAnalogOutputSignal(level, pos), "an empty rack reads 0");
        rack.insert(dated(today - 3, CoolingGrade.WARM, 1));
        NuclearTestHost.tick(2);
        assertTrue(level.getBlockState(pos).getAnalogOutputSignal(level, pos) > 0, "one assembly reads above 0");
        for (int i = 1; i < SpentFuelStorageBlockEntity.SLOTS; i++) rack.insert(dated(today - 3, CoolingGrade.WARM, 1));
        NuclearTestHost.tick(2);
        assertEquals(15, level.getBlockState(pos).getAnalogOutputSignal(level, pos), "a full rack reads 15");
    }

    @Test
    void aClientSeesTheDecayHeatOfARackFall() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(2962);
        CompoundTag[] sent = new CompoundTag[1];
        // The anonymous subclass keeps its update tag in sent instead of sending it.
        // setBlockEntity below swaps it into the level so the level ticks it.
        SpentFuelRackBlockEntity rack = new SpentFuelRackBlockEntity(pos, pooledRack(pos, 2).getBlockState()) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        level.setBlockEntity(rack);
        rack.insert(dated(SpentFuel.day(level.getGameTime()), CoolingGrade.HOT, 1));
        // 2400 ticks give the hot fuel time to lose decay heat before the last captured tag is
        // compared.
        NuclearTestHost.tick(2400);
        SpentFuelRackBlockEntity client = NuclearTestHost.onClient(new SpentFuelRackBlockEntity(pos, rack.getBlockState()), sent[0]);
        // The client copy gets its decay heat only from the tag, and it must match the server's to
        // within 0.1.
        assertEquals(rack.getDecayHeat(), client.getDecayHeat(), 0.1, "the client's decay heat follows the server's");
    }

    @Test
    void racksOnThePoolFloorShareThePoolsCooling() {
        ServerLevel level = NuclearTestHost.level();
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(ResourceLocation.withDefaultNamespace("water"),
                ResourceLocation.withDefaultNamespace("flowing_water")));
        // Two racks set on a dry floor, then the pool filled over them: the racks stay dry below it.
        BlockPos west = NuclearTestHost.area(8800);
        BlockPos east = west.east();
        for (BlockPos rack : List.of(west, east)) {
            level.setBlock(rack.below(), Blocks.STONE.defaultBlockState(), 3);
            // These racks are not waterlogged. Water is only placed in the layer above them after
            // the racks are set.
            level.setBlock(rack, SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState(), 3);
        }
        for (BlockPos wall : List.of(west.west(), east.east(), west.north(), west.south(), east.north(), east.south()))
            for (int dy = 0; dy <= 1; dy++) level.setBlock(wall.above(dy), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(west.above(), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(east.above(), Blocks.WATER.defaultBlockState(), 3);
        long today = SpentFuel.day(level.getGameTime());
        SpentFuelRackBlockEntity a = (SpentFuelRackBlockEntity) level.getBlockEntity(west);
        SpentFuelRackBlockEntity b = (SpentFuelRackBlockEntity) level.getBlockEntity(east);
        a.insert(dated(today - 3, CoolingGrade.WARM, 1));
        b.insert(dated(today - 3, CoolingGrade.WARM, 1));
        NuclearTestHost.tick(2);
        // passiveCooling is given the pool's two water blocks. The two racks' cooling values must
        // add up to that total, not each equal it.
        double pool = SpentFuelPool.passiveCooling(2, SpentFuelConfig.poolCoolingPerBlock);
        assertTrue(a.getCooling() > 0 && b.getCooling() > 0, "both racks read the pool above them");
        assertEquals(pool, a.getCooling() + b.getCooling(), 1e-9, "the two racks share the pool's cooling, not each take all of it");
    }

    @Test
    void twoRacksBoilingOnePoolEachBoilOffTheLayersTheirHeatPaysFor() {
        ServerLevel level = NuclearTestHost.level();
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(ResourceLocation.withDefaultNamespace("water"),
                ResourceLocation.withDefaultNamespace("flowing_water")));
        // Two racks in a pool two wide and four deep, each loaded with nine fresh assemblies at once.
        BlockPos west = NuclearTestHost.area(8807);
        BlockPos east = west.east();
        for (BlockPos rack : List.of(west, east)) {
            level.setBlock(rack.below(), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(rack, SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState().setValue(SpentFuelRackBlock.WATERLOGGED, true), 3);
            // Each rack gets four water source blocks above it, at heights 1 to 4.
            for (int dy = 1; dy <= 4; dy++) level.setBlock(rack.above(dy), Blocks.WATER.defaultBlockState(), 3);
        }
        for (BlockPos wall : List.of(west.west(), east.east(), west.north(), west.south(), east.north(), east.south()))
            for (int dy = 0; dy <= 4; dy++) level.setBlock(wall.above(dy), Blocks.STONE.defaultBlockState(), 3);
        SpentFuelRackBlockEntity a = (SpentFuelRackBlockEntity) level.getBlockEntity(west);
        SpentFuelRackBlockEntity b = (SpentFuelRackBlockEntity) level.getBlockEntity(east);
        long today = SpentFuel.day(level.getGameTime());
        for (int i = 0; i < SpentFuelStorageBlockEntity.SLOTS; i++) {
            a.insert(dated(today, CoolingGrade.HOT, 1));
            b.insert(dated(today, CoolingGrade.HOT, 1));
        }
        // Loaded alike, the two racks store a layer's worth of surplus heat on the same update:
        // two layers' worth between them.
        for (int t = 0; t < 2400 && !level.getBlockState(west.above(4)).isAir(); t++) NuclearTestHost.tick(1);
        // Both racks bank heat on the same update, so heights 4 and 3 disappear together and
        // height 2 is left as a water source.
        assertTrue(level.getBlockState(west.above(3)).isAir() && level.getBlockState(east.above(3)).isAir(),
                "two layers boiled off at once, one for each rack's stored heat");
        assertTrue(SpentFuelPoolSurvey.isWaterSource(level, west.above(2)) && SpentFuelPoolSurvey.isWaterSource(level, east.above(2)));
    }

    @Test
    void theSpentFuelInfoPageShowsOnEveryKindOfSpentFuel() {
        // Called only for its side effect of preparing the test host before the item lookups.
        NuclearTestHost.level();
        List<ItemStack> shown = org.solbenex.create_nuclearindustry.integration.jei.PlantJeiInfo.pages().stream()
                .filter(page -> page.id().equals("spent_fuel")).findFirst().orElseThrow().items();
        for (net.minecraft.world.item.Item spent : List.of(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get(),
                AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get(),
                org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get()))
            assertTrue(shown.stream().anyMatch(stack -> stack.is(spent)), "the page on grades, racks and casks shows on " + spent);
    }

    /**
     * Returns the translation key of a message. It throws ClassCastException if the message
     * content is not translatable.
     */
    private static String key(Component message) {
        return ((TranslatableContents) message.getContents()).getKey();
    }
}
