/*
 * Drives a full fission reactor built by the spawn command through forming, its coolant, steam and
 * fuel ports, block breaking and the choice of operator. The public static helpers are the
 * building blocks: spawn runs the command and hands back the controller, pullRods, column and
 * withWallPart change the structure, and run feeds it while ticking. Tests then tick the shared
 * level and read the controller's state. Every helper writes into NuclearTestHost.level(), and
 * each test takes its own area number.
 */
package org.solbenex.create_nuclearindustry.reactor;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.simibubi.create.AllBlocks;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFuelPortBlock;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The fission reactor as {@code /nuclear spawn reactor} builds it: forming, its ports, and power. Its helpers build and
 * run the reactor for the other tests.
 */
public class FissionReactorTest {

    /** Spawns the reactor with its floor corner at {@code origin} through the command, and returns its formed controller. */
    public static ReactorBlockEntity spawn(BlockPos origin, boolean fuelled) {
        ServerLevel level = NuclearTestHost.level();
        // The ground the reactor stands on; writing it loads the area as a player nearby would.
        level.setBlock(origin.offset(2, -1, 2), Blocks.STONE.defaultBlockState(), 3);
        try {
            // The command must report 1, the count for a formed reactor, and the origin is passed
            // through NuclearTestHost.at so the command reads the same position.
            assertEquals(1, NuclearTestHost.command("nuclear spawn reactor " + NuclearTestHost.at(origin) + (fuelled ? " fuelled" : "")),
                    "the spawned reactor forms");
        } catch (CommandSyntaxException e) {
            // A syntax error is turned into an AssertionError, so the helper needs no throws
            // clause and the calling test still fails.
            throw new AssertionError(e);
        }
        // The controller's position follows from origin alone, so no search is needed; the cast
        // yields null if no block entity is there.
        return (ReactorBlockEntity) level.getBlockEntity(FissionTestBuilder.controllerAt(origin));
    }

    /** Opens the lid over the rod column and pulls its rod blocks out. */
    public static void pullRods(BlockPos origin) {
        ServerLevel level = NuclearTestHost.level();
        // Flag 3 updates neighbours and sends the change to clients. The column helper treats y 1
        // to 3 as the interior, so clearing up to y 4 at (1, 3) also removes the lid block above
        // the rods.
        for (int y = 1; y <= 4; y++) level.setBlock(origin.offset(1, y, 3), Blocks.AIR.defaultBlockState(), 3);
    }

    /** Fills the interior column at ({@code x}, {@code z}) of the reactor at {@code origin} with {@code block}. */
    public static void column(BlockPos origin, int x, int z, Block block) {
        // Only y 1 to 3 are filled, so unlike pullRods this never touches the roof layer.
        for (int y = 1; y <= 3; y++) NuclearTestHost.level().setBlock(origin.offset(x, y, z), block.defaultBlockState(), 3);
    }

    /** A spawned reactor with {@code part} in place of the casing in the middle of its north wall. */
    public static ReactorBlockEntity withWallPart(BlockPos origin, Supplier<BlockState> part) {
        ReactorBlockEntity r = spawn(origin, false);
        // (2, 2, 0) is the middle of the wall at z 0, the north wall; the supplier builds a fresh
        // state for each call.
        NuclearTestHost.level().setBlock(origin.offset(2, 2, 0), part.get(), 3);
        // The ticks give the controller time to see the change and re-form before the check below.
        NuclearTestHost.tick(25);
        assertTrue(r.isFormed(), "the wall part joins the shell");
        return r;
    }

    /** Runs with water fed in and steam drawn off, as a plant would. */
    public static void run(int ticks, ReactorBlockEntity... reactors) {
        // Before every tick each reactor gets 400 of water and gives up to 2000 of steam, so the
        // core neither runs dry nor fills its steam tank; all reactors share the same tick.
        for (int t = 0; t < ticks; t++) {
            for (ReactorBlockEntity r : reactors) {
                r.fillCoolant(new FluidStack(Fluids.WATER, 400), IFluidHandler.FluidAction.EXECUTE);
                r.drainSteam(2000, IFluidHandler.FluidAction.EXECUTE);
            }
            NuclearTestHost.tick(1);
        }
    }

    @Test
    void anOutputPortPushesSteamIntoATankBesideIt() {
        BlockPos origin = NuclearTestHost.area(5214);
        ReactorBlockEntity r = spawn(origin, true);
        // The tank sits on the east side of the steam port, where the port can push into it
        // without any draining by the test.
        BlockPos tank = FissionTestBuilder.steamPortAt(origin).east();
        NuclearTestHost.level().setBlock(tank, AllBlocks.FLUID_TANK.get().defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        IFluidHandler in = NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST);
        pullRods(origin);
        // Water counts everything that has reached the core: the starting amount plus every
        // accepted fill, so subtracting what remains later gives what was used.
        int water = r.getCoolantAmount();
        for (int t = 0; t < 300; t++) {
            water += in.fill(new FluidStack(Fluids.WATER, 400), IFluidHandler.FluidAction.EXECUTE);
            NuclearTestHost.tick(1);
        }
        // The tank is asked from its west side, which faces the port; its slot 0 holds only what
        // the port pushed.
        int pushed = NuclearTestHost.fluids(tank, Direction.WEST).getFluidInTank(0).getAmount();
        assertTrue(pushed > 0, "the port pushed steam into the tank");
        // The used water must cover both the steam pushed into the tank and the steam still held
        // in the core.
        assertTrue(water - r.getCoolantAmount() >= pushed + r.getSteamAmount(), "the steam was boiled from the water the core took");
    }

    @Test
    void fuelledReactorWithRodsOutTakesWaterThroughItsPortAndGivesSteam() {
        BlockPos origin = NuclearTestHost.area(1);
        ReactorBlockEntity r = spawn(origin, true);
        NuclearTestHost.tick(25);
        // The coolant port is reached from its west side and the steam port from its east side,
        // the same faces the tank test uses.
        IFluidHandler in = NuclearTestHost.fluids(FissionTestBuilder.coolantPortAt(origin), Direction.WEST);
        IFluidHandler out = NuclearTestHost.fluids(FissionTestBuilder.steamPortAt(origin), Direction.EAST);
        assertNotNull(in, "the input port takes water");
        assertNotNull(out, "the output port gives steam");
        // With rods in place the core stays subcritical; pulling them is what lets power rise in
        // the loop.
        pullRods(origin);
        int steam = 0;
        for (int t = 0; t < 200; t++) {
            in.fill(new FluidStack(Fluids.WATER, 400), IFluidHandler.FluidAction.EXECUTE);
            // Draining through the port each tick collects the steam the core made since the last
            // tick.
            steam += out.drain(2000, IFluidHandler.FluidAction.EXECUTE).getAmount();
            NuclearTestHost.tick(1);
        }
        assertTrue(r.isFormed(), "an open rod channel keeps the reactor formed");
        assertTrue(r.getPhysicsSimulator().getRelativePower() > 0.05, "it reaches power");
        assertTrue(steam > 0, "steam leaves through the output port");
        // The coolant is topped up to full capacity first, and a simulated drain of hot water
        // through the output port must still come back empty while the core runs.
        in.fill(new FluidStack(Fluids.WATER, r.getTankCapacity()), IFluidHandler.FluidAction.EXECUTE);
        assertTrue(out.drain(new FluidStack(AllNuclearFluids.HOT_WATER.get(), 1000), IFluidHandler.FluidAction.SIMULATE).isEmpty(),
                "a running core is not bled");
    }

    @Test
    void fuelPortLoadsAssembliesIntoAColdCore() {
        BlockPos origin = NuclearTestHost.area(3);
        ServerLevel level = NuclearTestHost.level();
        // The fuel port faces north, out of the north wall where withWallPart places it.
        ReactorBlockEntity r = withWallPart(origin, () -> AllNuclearBlocks.REACTOR_FUEL_PORT.get().defaultBlockState()
                .setValue(ReactorFuelPortBlock.FACING, Direction.NORTH));
        BlockPos port = origin.offset(2, 2, 0);
        // The item capability is asked for on the port's outer, north face.
        IItemHandler fuel = level.getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.NORTH);
        assertNotNull(fuel, "the fuel port takes items");
        // insertItem returns what did not fit, so an empty stack means the whole assembly went in.
        ItemStack rest = fuel.insertItem(0, UraniumItem.withEnrichment(
                new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 1), 5f), false);
        assertTrue(rest.isEmpty(), "fresh fuel goes in, left " + rest);
        // And by hand, as the port's page says and the maintenance Ponder shows.
        Player player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "loader"));
        player.setItemInHand(InteractionHand.MAIN_HAND, UraniumItem.withEnrichment(
                new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 1), 5f));
        // A false from click is what these tests read as the port having taken the interaction.
        assertFalse(NuclearTestHost.click(player, port), "the port takes the click");
        assertTrue(player.getMainHandItem().isEmpty(), "the held assembly goes in");
        NuclearTestHost.tick(5);
        // One assembly from the handler and one from the hand make two, and the core takes both
        // because it is cold.
        assertEquals(2, r.getPhysicsSimulator().getLoadedAssemblyCount(), "the cold core loads both assemblies");
    }

    @Test
    void aCreativePlayerKeepsTheAssemblyClickedIntoTheFuelPort() {
        BlockPos origin = NuclearTestHost.area(1260);
        ReactorBlockEntity r = withWallPart(origin, () -> AllNuclearBlocks.REACTOR_FUEL_PORT.get().defaultBlockState()
                .setValue(ReactorFuelPortBlock.FACING, Direction.NORTH));
        ServerPlayer player = NuclearTestHost.player(origin.offset(2, 2, -2));
        // In creative mode, using an item leaves the held stack whole.
        player.setGameMode(GameType.CREATIVE);
        player.setItemInHand(InteractionHand.MAIN_HAND, UraniumItem.withEnrichment(
                new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 1), 5f));
        assertFalse(NuclearTestHost.click(player, origin.offset(2, 2, 0)), "the port takes the click");
        // The cold core then loads the assembly that went in, and not the one still in the hand.
        NuclearTestHost.tick(5);
        // The player is removed before the asserts, so a failing assert still leaves no player in
        // the shared level.
        player.discard();
        assertEquals(1, r.getPhysicsSimulator().getLoadedAssemblyCount(), "the core loads the assembly");
        // A count of 1 shows the hand was not drained even though one assembly went into the core.
        assertEquals(1, player.getMainHandItem().getCount(), "a creative player keeps the assembly, as at the other ports");
    }

    @Test
    void aFuelPortTakesTheClickOfAFreshAssemblyOnTheClientAsOnTheServer() {
        // The client goes on to the item's own use and the other hand when the port passes: a port whose client passed
        // on an assembly the server put in also used what the off hand held, a block in it placed on the port.
        BlockPos origin = NuclearTestHost.area(12101);
        ServerLevel level = NuclearTestHost.level();
        withWallPart(origin, () -> AllNuclearBlocks.REACTOR_FUEL_PORT.get().defaultBlockState()
                .setValue(ReactorFuelPortBlock.FACING, Direction.NORTH));
        BlockPos port = origin.offset(2, 2, 0);
        BlockState state = level.getBlockState(port);
        // A bare ClientLevel built from the server's dimension, registries and recipes lets the
        // same block state be tried on the client side.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        // The port block is copied into the client level at the same position, so both calls see
        // the same block.
        client.setBlock(port, state, 3);
        ServerPlayer player = NuclearTestHost.player(port.north(2));
        ItemStack held = UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get(), 1), 5f);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(port), Direction.NORTH, port, false);
        // SUCCESS on the client and CONSUME on the server both end the interaction here, so
        // neither side moves on to the item's own use.
        assertEquals(ItemInteractionResult.SUCCESS, state.useItemOn(held, client, player, InteractionHand.MAIN_HAND, hit),
                "the client takes the click");
        assertEquals(ItemInteractionResult.CONSUME, state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit),
                "as the server does");
        player.discard();
    }

    @Test
    void breakingTheControllerDropsTheFuelInItsSlots() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(971);
        // A lone controller, outside any shell, so the drops can only come from its own inventory.
        level.setBlock(pos, AllNuclearBlocks.REACTOR_CONTROLLER.get().defaultBlockState(), 3);
        ((ReactorBlockEntity) level.getBlockEntity(pos)).getFuelInventory().setStackInSlot(ReactorBlockEntity.OUTPUT_FIRST,
                new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get(), 2));
        // Passing false keeps the controller's own item from dropping, so only the inventory's
        // contents are counted.
        level.destroyBlock(pos, false);
        // Item entities within two blocks are gathered and their stack sizes summed, since the
        // contents may land as one or several entities.
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .filter(e -> e.getItem().is(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get())).mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(2, dropped, "the spent fuel waiting in it comes out");
    }

    @Test
    void breakingTheControllerDropsTheSpentFuelWaitingForRoom() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = spawn(NuclearTestHost.area(8801), false);
        // Fresh fuel goes into slot 0, and the unfuelled spawn leaves the core empty, so this is
        // the only assembly.
        r.getFuelInventory().insertItem(0, new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()), false);
        NuclearTestHost.tick(3);
        assertEquals(1, r.getPhysicsSimulator().getLoadedAssemblyCount(), "the assembly loads");
        // Both output slots are full, so the assembly that burns out has to wait in the core.
        ItemStack full = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get());
        // Every output slot from OUTPUT_FIRST up to SLOTS gets a full stack, leaving no room for
        // spent fuel.
        full.setCount(full.getMaxStackSize());
        for (int slot = ReactorBlockEntity.OUTPUT_FIRST; slot < ReactorBlockEntity.SLOTS; slot++)
            r.getFuelInventory().setStackInSlot(slot, full.copy());
        // 1.0e9 is far beyond one assembly's fuel, so it is spent at once and must wait in the
        // core for room.
        r.getPhysicsSimulator().burnFuel(1.0e9);
        NuclearTestHost.tick(2);
        assertEquals(0, r.getPhysicsSimulator().getLoadedAssemblyCount(), "it burns out");
        BlockPos pos = r.getBlockPos();
        level.destroyBlock(pos, false);
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .filter(e -> e.getItem().is(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get())).mapToInt(e -> e.getItem().getCount()).sum();
        // Two full output stacks plus the one waiting assembly; with a stack size of 16 that would
        // be 33.
        assertEquals(2 * full.getMaxStackSize() + 1, dropped, "the full slots and the assembly waiting for room all come out");
    }

    @Test
    void aPlayerBreakingTheShellBecomesTheReactorsOperator() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(35200);
        ReactorBlockEntity r = spawn(origin, false);
        ServerPlayer player = NuclearTestHost.player(origin.offset(2, 0, -2));
        // Breaking through the player's own game mode ties the break to this player, which
        // setBlock would not; it returns true when the block broke.
        assertTrue(player.gameMode.destroyBlock(origin.offset(2, 2, 0)), "the casing breaks");
        NuclearTestHost.tick(2);
        assertFalse(r.isFormed(), "the shell is open");
        assertSame(player, r.messenger().owner(level), "the breaker is the one its alerts go to");
        player.discard();
    }

    @Test
    void aPlayerPlacingTheLastCasingBecomesTheReactorsOperator() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos origin = NuclearTestHost.area(35500);
        ReactorBlockEntity r = spawn(origin, false);
        // Removing the casing with setBlock involves no player, so the placer below is the only
        // player tied to this shell.
        level.setBlock(origin.offset(2, 2, 0), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(25);
        assertFalse(r.isFormed(), "the shell is open");
        ServerPlayer player = NuclearTestHost.player(origin.offset(2, 0, -2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.REACTOR_CASING.get()));
        // The click aims at the casing at y 1 just under the gap; the check below needs the placed
        // casing to fill the gap at (2, 2, 0).
        NuclearTestHost.click(player, origin.offset(2, 1, 0));
        NuclearTestHost.tick(25);
        // Forming again after the placement is what gives the placer the role of operator.
        assertTrue(r.isFormed(), "the casing closes the shell");
        assertSame(player, r.messenger().owner(level), "the placer is the one its alerts go to");
        player.discard();
    }
}
