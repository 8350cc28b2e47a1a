/*
 * Builds a four-act Ponder scene for the reactor redstone port. First a shell and one control rod
 * column with its drive shaft appear, and the port replaces a casing block in TEMPERATURE mode.
 * Next the rods are raised one block and the port switches to SCRAM. Then a Create redstone link
 * pair and a gearshift are placed. Last, a simulated panel click powers the port, both links and
 * the gearshift, and the shaft turns the other way so the rods drop back. The private helpers
 * build the Create block states by registry id so they can be placed with setBlock.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.transmission.GearshiftBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;

/**
 * Ponder scenes explaining the reactor's redstone integration: the
 * signal-emitting port with its modes, including SCRAM, and the
 * Create redstone link / gearshift wiring that carries a SCRAM signal
 * into running the Control Rods back in.
 */
public class ReactorRedstoneScenes {

    /**
     * Looks up Create's redstone link by id and sets its facing, receiver or transmitter role, and
     * unpowered state; powering happens later through modifyBlock.
     */
    private static BlockState link(Direction facing, boolean receiver) {
        return BuiltInRegistries.BLOCK
                .get(ResourceLocation.fromNamespaceAndPath("create", "redstone_link"))
                .defaultBlockState()
                .setValue(BlockStateProperties.FACING, facing)
                .setValue(RedstoneLinkBlock.RECEIVER, receiver)
                .setValue(RedstoneLinkBlock.POWERED, false);
    }

    /**
     * The gearshift lies on the X axis so it lines up with the shaft row at y=7 running along x;
     * the powered flag selects whether it reverses.
     */
    private static BlockState gearshift(boolean powered) {
        return BuiltInRegistries.BLOCK
                .get(ResourceLocation.fromNamespaceAndPath("create", "gearshift"))
                .defaultBlockState()
                .setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.X)
                .setValue(GearshiftBlock.POWERED, powered);
    }

    public static void redstonePort(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("reactor_redstone_port", "Reactor Redstone Ports and SCRAM");
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.5f);
        scene.setSceneOffsetY(-1f);

        // The port at z=1 is on the shell's north face and its link sits just north of it at z=0.
        // The gearshift and its receiver sit in the y=7 shaft row, and controller is only a point
        // for the click overlay.
        BlockPos port = util.grid().at(4, 3, 1);
        BlockPos portLink = util.grid().at(4, 3, 0);
        BlockPos gearshift = util.grid().at(4, 7, 2);
        BlockPos gearshiftLink = util.grid().at(4, 7, 1);
        BlockPos controller = util.grid().at(3, 5, 3);

        // A single control rod column (2,2,2)-(2,4,2) sits under the
        // shaft (2,5,2)-(2,7,2) that drives it.
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(5);
        // (2,5,2) is left out here so it appears with the shaft column instead; it later moves
        // together with the rods.
        scene.world().showSection(
                util.select().fromTo(1, 1, 1, 5, 5, 5)
                        .substract(util.select().position(2, 5, 2)), Direction.DOWN);
        scene.world().showSection(
                util.select().fromTo(2, 5, 2, 2, 7, 2)
                        .add(util.select().position(3, 7, 2)), Direction.DOWN);
        scene.idle(20);

        // The port takes the place of a shell casing block.
        scene.world().replaceBlocks(util.select().position(port),
                AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().defaultBlockState()
                        .setValue(ReactorRedstonePortBlock.FACING, Direction.NORTH)
                        .setValue(ReactorRedstonePortBlock.MODE, RedstonePortMode.TEMPERATURE), false);
        scene.idle(10);

        scene.overlay().showText(90)
                .text("A Reactor Redstone Port takes the place of a casing block in the shell and puts out a 0-15 signal on its panel side.")
                .pointAt(util.vector().blockSurface(port, Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);

        // The wrench is also looked up by Create registry id, just for the overlay icon.
        scene.overlay().showControls(util.vector().blockSurface(port, Direction.NORTH), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(BuiltInRegistries.ITEM
                        .get(ResourceLocation.fromNamespaceAndPath("create", "wrench"))));
        scene.overlay().showText(90)
                .text("Use a Wrench to pick what it reads: temperature, power, fuel, coolant or steam. Like a comparator, any content gives at least 1.")
                .pointAt(util.vector().blockSurface(port, Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);

        // --- Act 2: the rod column is pulled out, then the port switches to SCRAM ---
        scene.addKeyframe();
        // Rod blocks plus (2,5,2) become one movable section so they can slide as a unit while the
        // rest of the world stays put.
        ElementLink<WorldSectionElement> rods = scene.world().makeSectionIndependent(
                util.select().fromTo(2, 2, 2, 2, 4, 2).add(util.select().position(2, 5, 2)));
        // Speed 32 on the shaft and (3,7,2) shows the drive turning during the pull. Hiding
        // (2,6,2) frees the cell the section moves into, and the move of one block up takes 20
        // ticks.
        scene.world().setKineticSpeed(util.select().fromTo(2, 7, 2, 3, 7, 2), 32f);
        scene.world().hideSection(util.select().position(2, 6, 2), Direction.UP);
        scene.world().moveSection(rods, util.vector().of(0, 1, 0), 20);
        scene.idle(25);
        // Stopping the shaft after the 25-tick idle matches the end of the 20-tick move.
        scene.world().setKineticSpeed(util.select().fromTo(2, 7, 2, 3, 7, 2), 0f);
        // Only MODE changes here; POWER stays at its default until the SCRAM trip in act 4.
        scene.world().modifyBlock(port,
                state -> state.setValue(ReactorRedstonePortBlock.MODE, RedstonePortMode.SCRAM), false);
        scene.idle(10);

        scene.overlay().showText(110)
                .text("Its last mode is SCRAM. It lights up when SCRAM is pressed on the control panel or the automatic SCRAM trips, and stays on until reset.")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(port, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);

        // --- Act 3: carrying the signal to the rods with Create parts ---
        scene.addKeyframe();
        // Each block is set first and shown afterwards, so it is already in place when its section
        // animates in; false skips placement particles.
        scene.world().setBlock(portLink, link(Direction.NORTH, false), false);
        scene.world().showSection(util.select().position(portLink), Direction.SOUTH);
        scene.world().setBlock(gearshift, gearshift(false), false);
        // The receiver faces north like the transmitter, with its back against the gearshift at
        // z=2.
        scene.world().setBlock(gearshiftLink, link(Direction.NORTH, true), false);
        scene.world().showSection(
                util.select().position(gearshift).add(util.select().position(gearshiftLink)),
                Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(110)
                .text("Control Rods only move with pistons. Carry the signal to whatever drives them, here a Redstone Link pair and a Gearshift on the piston's shaft.")
                .pointAt(util.vector().blockSurface(gearshift, Direction.NORTH))
                .placeNearTarget();
        scene.idle(120);

        // --- Act 4: SCRAM runs the rods back in ---
        scene.addKeyframe();
        scene.overlay().showControls(util.vector().topOf(controller), Pointing.DOWN, 40)
                .rightClick();
        scene.idle(10);
        // Port power, both links and the gearshift are switched in signal order, so the chain from
        // port to gearshift reads as one trip.
        scene.world().modifyBlock(port,
                state -> state.setValue(ReactorRedstonePortBlock.POWER, 15), false);
        scene.world().modifyBlock(portLink,
                state -> state.setValue(RedstoneLinkBlock.POWERED, true), false);
        scene.world().modifyBlock(gearshiftLink,
                state -> state.setValue(RedstoneLinkBlock.POWERED, true), false);
        scene.world().modifyBlock(gearshift,
                state -> state.setValue(GearshiftBlock.POWERED, true), false);
        scene.effects().indicateRedstone(portLink);
        // The selection now reaches x=4 to include the gearshift, and -32 is the reverse of act
        // 2's 32.
        scene.world().setKineticSpeed(util.select().fromTo(2, 7, 2, 4, 7, 2), -32f);
        // Moves the rods back down by exactly the one block they rose, undoing act 2.
        scene.world().moveSection(rods, util.vector().of(0, -1, 0), 20);
        scene.idle(22);
        // After the 22-tick idle covers the 20-tick move, (2,6,2) is shown again in the cell the
        // section has left.
        scene.world().showSection(util.select().position(2, 6, 2), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().fromTo(2, 7, 2, 4, 7, 2), 0f);

        scene.overlay().showText(110)
                .text("On SCRAM the Gearshift reverses the piston and the rods go all the way in. Without such wiring, SCRAM only lights the port.")
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().centerOf(util.grid().at(2, 4, 2)))
                .placeNearTarget();
        scene.idle(120);
    }
}
