/*
 * Checks rocket section blocks through their block entities and capabilities. The warhead bay is
 * checked for what cores and TNT it accepts, the warhead kind and power it reports, its refusal of
 * mixed charges, and a warhead's save round trip. Clicks with cores, an empty hand, a sneak and
 * creative mode are driven through the host's click helper. A silo column's fuel port is checked
 * for which fluids it takes and how it splits fuel between the tanks, bottom tank first.
 */
package org.solbenex.create_nuclearindustry.missile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.minecraft.network.chat.Component;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.WarheadBay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rocket sections: the warhead bay holds a bomb's charge and makes its warhead; the fuel port feeds the column's tanks from the bottom up. */
class RocketSectionTest {

    @Test
    void theWarheadBayTakesTwoCoresASlotAndMakesItsWarhead() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(323);
        level.setBlock(at, SiloRegistry.WARHEAD.get().defaultBlockState(), 3);
        RocketSectionEntity bay = (RocketSectionEntity) level.getBlockEntity(at);
        // CHARGE lists the bay's charge slots; the first and second are used here.
        int slot = WarheadBay.CHARGE[0];
        // Sixteen cores offered to one slot leave 14 over, so the slot holds at most 2.
        ItemStack rest = bay.contents().insertItem(slot, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 16), false);
        assertEquals(14, rest.getCount(), "a bomb's core cap of two");
        assertEquals(Warhead.Kind.FISSION, bay.warhead().kind());
        assertTrue(bay.warhead().nuclear());
        // setStackInSlot bypasses the insert checks, which is how a TNT-beside-cores load can be
        // made at all.
        bay.contents().setStackInSlot(WarheadBay.CHARGE[1], new ItemStack(Items.TNT));
        // validate returns the refusal key, not a boolean. The bay then reports INERT.
        assertEquals("charge_mixed_conventional", WarheadBay.validate(bay.contents()), "TNT beside cores is refused");
        assertEquals(Warhead.INERT, bay.warhead(), "an invalid load makes no warhead");

        level.setBlock(at.east(), SiloRegistry.WARHEAD.get().defaultBlockState(), 3);
        RocketSectionEntity tnt = (RocketSectionEntity) level.getBlockEntity(at.east());
        // Eight TNT in slot 0 give a conventional warhead of power 8.0.
        tnt.contents().insertItem(0, new ItemStack(Items.TNT, 8), false);
        Warhead conventional = tnt.warhead();
        assertEquals(Warhead.Kind.CONVENTIONAL, conventional.kind());
        assertEquals(8.0f, conventional.power(), 1e-6);
        // Saving and loading must give an equal warhead, kind included.
        assertEquals(conventional, Warhead.load(conventional.save()), "the kind survives a save");
    }

    @Test
    void aBareHandOnAnEngineReadsThePartInsteadOfARefusal() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(4601);
        level.setBlock(at, SiloRegistry.ENGINE.get().defaultBlockState(), 3);
        RocketSectionEntity engine = (RocketSectionEntity) level.getBlockEntity(at);
        ServerPlayer player = NuclearTestHost.player(at.above());
        // The engine is clicked with an empty hand. The last chat message must be the engine's own
        // description.
        NuclearTestHost.click(player, at);
        player.discard();
        assertEquals(engine.description().getString(), player.receivedMessages.getLast().getString(),
                "an empty hand is told what the part is, not that nothing fits");
    }

    @Test
    void aClickLoadsOneCoreFromTheHandAndASneakingClickGivesItBack() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(4600);
        level.setBlock(at, SiloRegistry.WARHEAD.get().defaultBlockState(), 3);
        RocketSectionEntity bay = (RocketSectionEntity) level.getBlockEntity(at);
        ServerPlayer player = NuclearTestHost.player(at.above());
        // Three cores in hand; one click moves exactly one into the bay.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 3));
        NuclearTestHost.click(player, at);
        assertEquals(2, player.getMainHandItem().getCount(), "one core leaves the hand");
        assertEquals(Warhead.Kind.FISSION, bay.warhead().kind());
        // The game hands a sneaking click to the block only with both hands empty.
        player.getInventory().setItem(1, player.getMainHandItem());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        NuclearTestHost.click(player, at);
        assertEquals(Warhead.INERT, bay.warhead(), "the bay is empty again");
        // The two cores kept in slot 1 plus the one returned make 3.
        assertEquals(3, player.getInventory().countItem(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get()), "the core is back with the player");
        player.discard();
    }

    @Test
    void aCreativePlayerKeepsTheCoreClickedIntoTheWarheadBay() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(13503);
        level.setBlock(at, SiloRegistry.WARHEAD.get().defaultBlockState(), 3);
        RocketSectionEntity bay = (RocketSectionEntity) level.getBlockEntity(at);
        ServerPlayer player = NuclearTestHost.player(at.above());
        // In creative mode the click still loads a core, but the hand's count of 3 does not
        // change.
        player.setGameMode(GameType.CREATIVE);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get(), 3));
        NuclearTestHost.click(player, at);
        player.discard();
        assertEquals(Warhead.Kind.FISSION, bay.warhead().kind(), "the core goes in");
        assertEquals(3, player.getMainHandItem().getCount(), "a creative player keeps the cores, as at the other ports");
    }

    @Test
    void theFuelPortFillsTheColumnsTanksFromTheBottomUp() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos f = NuclearTestHost.area(324).offset(6, 1, 6);
        SiloData.silo(level, f, false);
        // The port sits 2 east of and 1 above the silo origin. The column's tanks are at
        // f.above(2) and f.above(3).
        BlockPos portPos = f.offset(2, 1, 0);
        level.setBlock(portPos, SiloRegistry.FUEL_PORT.get().defaultBlockState(), 3);
        // Ticks run before the port's fluid capability is asked for.
        NuclearTestHost.tick(25);
        IFluidHandler port = level.getCapability(Capabilities.FluidHandler.BLOCK, portPos, null);
        assertEquals(0, port.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE), "no water");
        // A capacity of 2000 for tank 0 is two column tanks of 1000 each.
        assertEquals(2000, port.getTankCapacity(0), "two tanks' worth of fuel");
        assertEquals(1500, port.fill(new FluidStack(AllNuclearFluids.ROCKET_FUEL.get(), 1500), FluidAction.EXECUTE));
        // 1500 fuel fills the bottom tank to 1000 and puts the remaining 500 in the one above.
        assertEquals(1000, ((RocketSectionEntity) level.getBlockEntity(f.above(2))).fuel().getFluidAmount(), "the bottom tank first");
        assertEquals(500, ((RocketSectionEntity) level.getBlockEntity(f.above(3))).fuel().getFluidAmount());
        // Oxygen has its own 2000; of 5000 offered, 2000 go in, without touching the fuel.
        assertEquals(2000, port.fill(new FluidStack(AllNuclearFluids.LIQUID_OXYGEN.get(), 5000), FluidAction.EXECUTE), "oxygen on its own side");
        // Fuel space is 2000 − 1500 = 500, so only 500 of the 600 offered are taken.
        assertEquals(500, port.fill(new FluidStack(AllNuclearFluids.ROCKET_FUEL.get(), 600), FluidAction.EXECUTE), "fuel only what is left");
    }

    @Test
    void theKillVehicleItemTellsWhereItGoes() {
        NuclearTestHost.level();
        ItemStack stack = new ItemStack(SiloRegistry.KILL_VEHICLE.get());
        List<Component> tooltip = new ArrayList<>();
        // The tooltip is built with an empty context and normal flags. Its last line is the one
        // checked.
        SiloRegistry.KILL_VEHICLE.get().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        String line = tooltip.getLast().getString();
        // An untranslated line would be the raw item key, which starts with the mod's item prefix.
        assertTrue(!line.startsWith("item.create_nuclearindustry."), "a text, not its key: " + line);
    }
}
