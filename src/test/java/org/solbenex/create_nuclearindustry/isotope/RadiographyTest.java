/*
 * Checks the text lines that RadiographyCameraItem.radiograph returns for a spawned reactor, steam
 * generator and turbine, and checks that the camera item, clicked by a player, goes on cooldown.
 * The reactor tests read the first line as a core-damage percentage before and after the damage
 * model is changed. The generator and turbine test forces a failure on each controller and then
 * searches the whole output for that failure's line. Every test runs in the host's one level, so
 * each one spawns in an area slot that no other test here uses.
 */
package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.commands.StructurePreset;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The radiography camera pointed at a plant machine reads its state, not just "sound". */
class RadiographyTest {

    @Test
    void aCameraOnAReactorShowsItsCorePicture() {
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(199), true);
        // radiograph is given a level and a block position, not a block entity, so it finds the
        // machine from the position alone. The assertion fails the same way on a null result and
        // on a single line.
        List<Component> lines = RadiographyCameraItem.radiograph(NuclearTestHost.level(), reactor.getBlockPos());
        assertTrue(lines != null && lines.size() > 1, "core damage, cladding, vessel and stress lines");
        // Only the first line is pinned to exact text, so the order matters: core damage must come
        // before the cladding, vessel and stress lines.
        assertEquals("Core damage: 0%", lines.get(0).getString(), "a fresh core shows no damage");
        // Calling restore(0.25) on a fresh core's damage model makes the first line read 25%, so
        // the damage fraction is shown as a whole percentage.
        reactor.getPhysicsSimulator().core().damageModel().restore(0.25);
        // The camera is read again after the change because the earlier list reflects only the
        // first reading.
        assertEquals("Core damage: 25%", RadiographyCameraItem.radiograph(NuclearTestHost.level(), reactor.getBlockPos())
                .get(0).getString(), "a damaged core shows its damage");
    }

    @Test
    void aCameraClickedOnAReactorWithACobaltSourceTakesItsExposure() {
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(4502), true);
        // The player is placed in the same area slot as the reactor so that the click can reach
        // the reactor's block.
        ServerPlayer player = NuclearTestHost.player(NuclearTestHost.area(4502));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(IsotopeRegistry.RADIOGRAPHY_CAMERA.get()));
        // The cobalt-60 source goes into the inventory and not the off hand, so the camera must be
        // able to find its source there.
        player.getInventory().add(new ItemStack(IsotopeRegistry.COBALT_60.get()));
        assertTrue(NuclearTestHost.click(player, reactor.getBlockPos()), "the camera is used on the reactor");
        // The cooldown on the camera item is the visible sign that an exposure was taken; the
        // click returning true only shows that the use was accepted.
        assertTrue(player.getCooldowns().isOnCooldown(IsotopeRegistry.RADIOGRAPHY_CAMERA.get()), "and takes its exposure");
        // Removes the test player so it does not linger in the shared level.
        player.discard();
    }

    @Test
    void aCameraOnASteamGeneratorOrTurbineShowsItsFailedPart() {
        // The maintenance kit's page: goggles and the camera show the tubes' and blades' state.
        ServerLevel level = NuclearTestHost.level();
        var generator = StructurePreset.STEAM_GENERATOR.spawn(level, NuclearTestHost.area(197), false);
        var turbine = StructurePreset.TURBINE.spawn(level, NuclearTestHost.area(198), false);
        // Five ticks let both structures form before their controllers are cast to the concrete
        // block-entity types.
        NuclearTestHost.tick(5);
        ((SteamGeneratorControllerBlockEntity) level.getBlockEntity(generator.controller())).rupture();
        ((AbstractTurbineControllerBlockEntity) level.getBlockEntity(turbine.controller())).trip();
        // A failure line can sit anywhere in the list, so anyMatch searches all of them. The tube
        // line must start with its text, while the turbine line only has to contain it.
        assertTrue(RadiographyCameraItem.radiograph(level, generator.controller()).stream()
                .anyMatch(line -> line.getString().startsWith("TUBE RUPTURE")), "the burst tube shows");
        assertTrue(RadiographyCameraItem.radiograph(level, turbine.controller()).stream()
                .anyMatch(line -> line.getString().contains("Tripped on vibration")), "the tripped blades show");
    }
}
