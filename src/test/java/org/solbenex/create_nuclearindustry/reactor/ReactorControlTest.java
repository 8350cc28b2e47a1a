/*
 * Builds small reactors whose north wall holds a redstone port or a temperature sensor, then
 * drives them through manual and automatic SCRAM, wrenching, breaking, the control menu and its
 * screen. Every signal check goes through outside(), which reads the block in front of that wall
 * part. Each test asks NuclearTestHost.area for its own number, builds there, and ticks the shared
 * test level. The tests that add players discard them at the end.
 */
package org.solbenex.create_nuclearindustry.reactor;

import com.mojang.authlib.GameProfile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockMessenger;
import org.solbenex.create_nuclearindustry.panel.PanelText;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorTemperatureSensorBlock;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.gui.ReactorControlMenu;
import org.solbenex.create_nuclearindustry.reactor.gui.ReactorControlScreen;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The reactor's operator side: redstone port, temperature sensor, automatic SCRAM and the control menu. */
class ReactorControlTest {

    /**
     * The port sits at origin.offset(2, 2, 0), so offset(2, 2, -1) is the block one step north, in
     * front of the port's face. getBestNeighborSignal returns the strongest signal reaching that
     * block from any side, from 0 to 15.
     */
    private static int outside(BlockPos origin) {
        return NuclearTestHost.level().getBestNeighborSignal(origin.offset(2, 2, -1));
    }

    /** A reactor with a redstone port in {@code mode} in its north wall, facing out. */
    private static ReactorBlockEntity port(BlockPos origin, RedstonePortMode mode) {
        // FACING is set to NORTH so the port's face points at the block that outside() reads.
        return FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().defaultBlockState()
                .setValue(ReactorRedstonePortBlock.FACING, Direction.NORTH)
                .setValue(ReactorRedstonePortBlock.MODE, mode));
    }

    @Test
    void aManualScramIsAnAlertAndLightsTheScramPortUntilReleased() {
        BlockPos origin = NuclearTestHost.area(4);
        ReactorBlockEntity r = port(origin, RedstonePortMode.SCRAM);
        // The port starts out dark, since no SCRAM is requested yet.
        assertEquals(0, outside(origin));
        r.setManualScram(true);
        // No tick runs between setManualScram and this check, so the port's output must change
        // within that call.
        assertEquals(15, outside(origin), "the SCRAM port powers the block in front of it");
        assertEquals(MultiblockMessenger.Kind.ALERT, r.messenger().lastKind(), "a SCRAM is raised as an alert");
        r.setManualScram(false);
        assertEquals(0, outside(origin));
        // The release only has to be something other than an alert; no particular kind is
        // required.
        assertNotEquals(MultiblockMessenger.Kind.ALERT, r.messenger().lastKind(), "releasing it is not");
    }

    @Test
    void overheatTripsTheAutomaticScramWhichLatchesUntilCooled() {
        BlockPos origin = NuclearTestHost.area(5);
        ReactorBlockEntity r = port(origin, RedstonePortMode.SCRAM);
        // The default threshold of 1400 has to lie below the cladding failure temperature, or the
        // trip would come too late.
        assertTrue(r.getAutoScram().isEnabled() && r.getAutoScram().getThreshold() == 1400
                && 1400 < FissionConfig.claddingFailureTemperature, "on by default, tripping before the cladding fails");
        // 1400 − 800 leaves a threshold of 600, which the external heat applied next pushes the
        // core past within three ticks.
        r.adjustAutoScramThreshold(-800);
        r.getPhysicsSimulator().applyExternalHeat(700.0);
        NuclearTestHost.tick(3);
        assertTrue(r.getAutoScram().isTripped(), "a core over its threshold trips");
        assertEquals(15, outside(origin), "the trip lights the SCRAM port");
        // resetScram returns false and leaves the trip in place while the core is hot; the refusal
        // message in a later test puts the limit at 400 °C.
        assertFalse(r.resetScram(), "no reset while hot");
        r.getPhysicsSimulator().applyExternalCooling(1000.0, 0.0);
        NuclearTestHost.tick(2);
        // Cooling alone never clears the trip; it stays latched until resetScram is called on a
        // core that is cool enough.
        assertTrue(r.getAutoScram().isTripped(), "the trip stays latched after cooling");
        assertTrue(r.resetScram(), "a cooled core resets");
        assertEquals(0, outside(origin));
    }

    @Test
    void temperatureSensorPowersItsFrontWhenTheCoreIsHot() {
        BlockPos origin = NuclearTestHost.area(6);
        ReactorBlockEntity r = FissionReactorTest.withWallPart(origin, () -> AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get().defaultBlockState()
                .setValue(ReactorTemperatureSensorBlock.FACING, Direction.NORTH));
        assertEquals(0, outside(origin), "a cold core gives no signal");
        // The lamp is placed before the heat goes in, so it has to light from the sensor's own
        // signal change.
        NuclearTestHost.level().setBlock(origin.offset(2, 2, -1), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        r.getPhysicsSimulator().applyExternalHeat(1000.0);
        // Twenty-five ticks give the core time to heat up and the sensor time to update.
        NuclearTestHost.tick(25);
        assertTrue(outside(origin) > 0, "a hot core powers the sensor's front");
        assertTrue(NuclearTestHost.level().getBlockState(origin.offset(2, 2, -1)).getValue(RedstoneLampBlock.LIT), "and lights the lamp on it");
        // With NORTH as the direction, this reads what the sensor gives the block south of it, on
        // the core side, which must stay at 0.
        assertEquals(0, NuclearTestHost.level().getSignal(origin.offset(2, 2, 0), Direction.NORTH), "and only its front, not the core behind it");
    }

    @Test
    void aLitPortTurnedAwayLetsTheLampBehindTheBlockItPoweredGoDark() {
        BlockPos origin = NuclearTestHost.area(2080);
        BlockPos port = litLampBehindScramPort(origin);
        ServerLevel level = NuclearTestHost.level();
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "wrencher"));
        // A sneak-wrench on the lit port; the lamp behind the stone must go dark, so the change
        // has to reach past the stone it was strongly powering.
        AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().onSneakWrenched(level.getBlockState(port), new UseOnContext(player,
                InteractionHand.MAIN_HAND, new BlockHitResult(port.getCenter(), Direction.NORTH, port, false)));
        // port.north(2) is the lamp, one block beyond the stone in front of the port.
        assertFalse(level.getBlockState(port.north(2)).getValue(RedstoneLampBlock.LIT), "the port's face left the stone");
    }

    @Test
    void wrenchingAPortMovesItToTheNextModeAndItsSignalAtOnce() {
        BlockPos origin = NuclearTestHost.area(4402);
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity r = port(origin, RedstonePortMode.STEAM);
        // Half a tank of plain water gives the core coolant but no steam, so STEAM mode reads 0.
        r.fillCoolant(new FluidStack(Fluids.WATER, r.getTankCapacity() / 2), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(11);
        assertEquals(0, outside(origin), "water in the core is no steam");
        // The SCRAM is set before the wrench, so the port's next mode already has an active state
        // to show.
        r.setManualScram(true);
        BlockPos port = origin.offset(2, 2, 0);
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "wrencher"));
        AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().onWrenched(level.getBlockState(port), new UseOnContext(player,
                InteractionHand.MAIN_HAND, new BlockHitResult(port.getCenter(), Direction.NORTH, port, false)));
        assertEquals(RedstonePortMode.SCRAM, level.getBlockState(port).getValue(ReactorRedstonePortBlock.MODE), "steam is followed by SCRAM");
        // No tick follows onWrenched, so the new mode's signal must be written during the wrench
        // itself.
        assertEquals(15, outside(origin), "and the port gives the SCRAM at once");
    }

    @Test
    void aLitPortBrokenLetsTheLampBehindTheBlockItPoweredGoDark() {
        BlockPos origin = NuclearTestHost.area(2081);
        BlockPos port = litLampBehindScramPort(origin);
        ServerLevel level = NuclearTestHost.level();
        // destroyBlock with false drops no item; the lamp must still go dark once the port is
        // gone.
        level.destroyBlock(port, false);
        assertFalse(level.getBlockState(port.north(2)).getValue(RedstoneLampBlock.LIT), "the port is gone");
    }

    /** A SCRAM port held lit, strongly powering the stone in front of it and so the lamp behind that; the port's position. */
    private static BlockPos litLampBehindScramPort(BlockPos origin) {
        ReactorBlockEntity r = port(origin, RedstonePortMode.SCRAM);
        ServerLevel level = NuclearTestHost.level();
        BlockPos port = origin.offset(2, 2, 0);
        // Stone is a solid block, so strong power from the port passes through it to the lamp
        // behind, and that is the lamp's only source.
        level.setBlock(port.north(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(port.north(2), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        r.setManualScram(true);
        // This assertion checks the setup that both callers rely on before they remove the port.
        assertTrue(level.getBlockState(port.north(2)).getValue(RedstoneLampBlock.LIT), "strong power through the stone lights it");
        return port;
    }

    @Test
    void controlMenuButtonsMoveTheThresholdAndScram() {
        BlockPos origin = NuclearTestHost.area(7);
        ReactorBlockEntity r = port(origin, RedstonePortMode.SCRAM);
        ServerLevel level = NuclearTestHost.level();
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "operator"));
        BlockPos controller = r.getBlockPos();
        // The player is placed on top of the controller before clicking it.
        player.setPos(controller.getX() + 0.5, controller.getY() + 1, controller.getZ() + 0.5);
        // A use with an empty hand on the controller block opens the control menu for this player.
        level.getBlockState(controller).useWithoutItem(level, player, new BlockHitResult(controller.getCenter(), Direction.UP, controller, false));
        ReactorControlMenu menu = assertInstanceOf(ReactorControlMenu.class, player.containerMenu, "a click on the controller opens it");
        menu.clickMenuButton(player, 2);
        // Button 2 adds 100 to the default: 1400 → 1500.
        assertEquals(1500, r.getAutoScram().getThreshold(), "+ adds 100");
        menu.clickMenuButton(player, 1);
        menu.clickMenuButton(player, 3);
        // Buttons 1 and 3 together take 600 off: 1500 → 900.
        assertEquals(900, r.getAutoScram().getThreshold(), "- takes 100 off and -- more");
        for (int i = 0; i < 20; i++) menu.clickMenuButton(player, 4);
        // Twenty presses of button 4 starting from 900 stop at 3900, the upper clamp.
        assertEquals(3900, r.getAutoScram().getThreshold(), "the threshold clamps");
        menu.clickMenuButton(player, 5);
        assertFalse(r.getAutoScram().isEnabled(), "the toggle turns it off");
        // A fresh block entity loaded from the update tag stands in for the copy a client would
        // hold. It proves the tag carries both the threshold and the enabled flag.
        ReactorBlockEntity copy = new ReactorBlockEntity(controller, r.getBlockState());
        copy.handleUpdateTag(r.getUpdateTag(level.registryAccess()), level.registryAccess());
        assertTrue(copy.getAutoScram().getThreshold() == 3900 && !copy.getAutoScram().isEnabled(), "the screen's client copy sees them");
        // Button 0 toggles: the first press requests a SCRAM and lights the port. The second press
        // resets it, because this core was never heated.
        menu.clickMenuButton(player, 0);
        assertTrue(r.isScramRequested(), "SCRAM from the menu");
        assertEquals(15, outside(origin));
        menu.clickMenuButton(player, 0);
        assertFalse(r.isScramRequested(), "pressing again resets a cold core");
    }

    @Test
    void aResetRefusedOnThePanelIsToldToThePlayerWhoPressedIt() {
        ReactorBlockEntity r = port(NuclearTestHost.area(4100), RedstonePortMode.SCRAM);
        BlockPos controller = r.getBlockPos();
        ServerPlayer first = NuclearTestHost.player(controller.above());
        ServerPlayer second = NuclearTestHost.player(controller.above().east());
        // Both players open the same controller's panel, so both have it open when the reset is
        // refused.
        NuclearTestHost.click(first, controller);
        NuclearTestHost.click(second, controller);
        // This is the same trip as in the overheat test: a threshold of 600 and enough heat to
        // pass it in three ticks.
        r.adjustAutoScramThreshold(-800);
        r.getPhysicsSimulator().applyExternalHeat(700.0);
        NuclearTestHost.tick(3);
        // Messages from the trip itself are cleared, so whatever the second player holds
        // afterwards could only come from the button press.
        second.receivedMessages.clear();
        ((ReactorControlMenu) first.containerMenu).clickMenuButton(first, ReactorControlMenu.BUTTON_SCRAM);
        assertTrue(r.getAutoScram().isTripped(), "a hot core is not reset");
        assertEquals("Automatic SCRAM can only be reset below 400 °C", first.receivedMessages.getLast().getString());
        assertTrue(second.receivedMessages.isEmpty(), "the other player at the panel pressed nothing");
        // The players are discarded so they do not stay in the shared level for later tests.
        first.discard();
        second.discard();
    }

    @Test
    void aPlayerWhoMayNotUseTheControllerGetsNoPanelToScramWith() {
        ReactorBlockEntity r = port(NuclearTestHost.area(5640), RedstonePortMode.SCRAM);
        ServerPlayer player = NuclearTestHost.player(r.getBlockPos().above());
        // In adventure mode, clicking the controller must leave the player without a
        // ReactorControlMenu.
        player.setGameMode(GameType.ADVENTURE);
        NuclearTestHost.click(player, r.getBlockPos());
        assertFalse(player.containerMenu instanceof ReactorControlMenu, "a player in adventure mode is refused the panel, as at a silo");
        player.discard();
    }

    @Test
    void coolantModeReadsLikeAComparator() {
        BlockPos origin = NuclearTestHost.area(8);
        ReactorBlockEntity r = port(origin, RedstonePortMode.COOLANT);
        // The empty tank reads 0. Any water at all lifts the reading to at least 1, as a
        // comparator does.
        assertEquals(0, outside(origin), "an empty tank gives 0");
        r.fillCoolant(new FluidStack(Fluids.WATER, 1), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(11);
        assertEquals(1, outside(origin), "any water gives at least 1");
        // Half the capacity minus the 1 already added brings the tank to exactly half. That gives
        // 1 + floor(14 × 0.5) = 8, the comparator rule.
        r.fillCoolant(new FluidStack(Fluids.WATER, r.getTankCapacity() / 2 - 1), IFluidHandler.FluidAction.EXECUTE);
        NuclearTestHost.tick(11);
        assertEquals(8, outside(origin), "a half-full tank gives 8");
    }

    @Test
    void powerModeLightsForACoreAtPower() {
        BlockPos origin = NuclearTestHost.area(34200);
        ReactorBlockEntity r = port(origin, RedstonePortMode.POWER);
        assertEquals(0, outside(origin), "a core at rest gives 0");
        // Six assemblies fill the channels. pullRods and 200 steps of run then bring the core up
        // to power.
        for (int i = 0; i < 6; i++) r.getPhysicsSimulator().loadFuelAssembly(5f);
        FissionReactorTest.pullRods(origin);
        FissionReactorTest.run(200, r);
        assertTrue(r.getPowerOutput() > 0 && outside(origin) > 0, "a core at power lights the port");
    }

    @Test
    void fuelModeReportsTheLoadedAssemblies() {
        BlockPos origin = NuclearTestHost.area(9);
        ReactorBlockEntity r = port(origin, RedstonePortMode.FUEL);
        assertEquals(0, outside(origin), "no fuel, no signal");
        r.getPhysicsSimulator().loadFuelAssembly(5f);
        NuclearTestHost.tick(11);
        // One assembly in six channels matches the same comparator rule: 1 + floor(14 × 1/6) = 3.
        assertEquals(3, outside(origin), "one assembly in six channels gives 3");
    }

    @Test
    void theControlScreenNeverReadsADamagedCoreAsNoDamage() throws Exception {
        BlockPos origin = NuclearTestHost.area(33300);
        ReactorBlockEntity r = FissionReactorTest.spawn(origin, false);
        // A core that overheated briefly: a third of a percent of damage, which stays for good.
        r.getPhysicsSimulator().core().damageModel().restore(0.003);
        // Fuel in its dry core: the missing water takes reactivity back as voids, and no boron is in it.
        for (int i = 0; i < 6; i++) r.getPhysicsSimulator().loadFuelAssembly(5f);
        NuclearTestHost.tick(1);
        // The client copy is built from the server entity's update tag, so the screen only sees
        // what that tag carries.
        ReactorBlockEntity client = NuclearTestHost.onClient(new ReactorBlockEntity(r.getBlockPos(), r.getBlockState()),
                r.getUpdateTag(NuclearTestHost.level().registryAccess()));
        // The block and its entity are placed in the client level, so the menu and screen find the
        // copy there.
        client.getLevel().setBlock(r.getBlockPos(), r.getBlockState(), 3);
        client.getLevel().setBlockEntity(client);
        LocalPlayer viewer = new LocalPlayer((ClientLevel) client.getLevel(), new GameProfile(UUID.randomUUID(), "viewer"));
        ReactorControlScreen screen = new ReactorControlScreen(new ReactorControlMenu(1, viewer.getInventory(), client),
                viewer.getInventory(), Component.empty());
        screen.init(Minecraft.getInstance(), 600, 400);
        List<String> drawn = new ArrayList<>();
        // This GuiGraphics override records each string instead of drawing it, which lets the test
        // read the labels as text.
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), null) {
            @Override
            public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
                drawn.add(text.getString());
                return 0;
            }
        };
        // renderLabels is called by reflection because it is protected in the container screen
        // class.
        Method labels = ReactorControlScreen.class.getDeclaredMethod("renderLabels", GuiGraphics.class, int.class, int.class);
        labels.setAccessible(true);
        labels.invoke(screen, graphics, 0, 0);
        // A damage of 0.3% must round up to 1% rather than show 0%, which would read as an
        // undamaged core.
        assertTrue(drawn.stream().anyMatch(line -> line.endsWith("Damage: 1%")),
                "the damage, red on the screen, reads at least 1%, as the reactor's panel does: " + drawn);
        // The expected text comes from the server's voids term, formatted by PanelText.signed as
        // the screen formats it. The label may be either "V" or "Steam".
        String voids = PanelText.signed(r.getReactivityParts().voids());
        assertTrue(drawn.stream().anyMatch(line -> line.endsWith("V " + voids) || line.endsWith("Steam " + voids)),
                "the reactivity row ends on the steam term, " + voids + ", not the boron's: " + drawn);
    }
}
