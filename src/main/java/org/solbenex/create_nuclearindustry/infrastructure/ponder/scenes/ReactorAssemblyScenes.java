/*
 * Builds the reactor assembly Ponder scene by first placing every block of the multiblock into the
 * scene world, still hidden. It then reveals the build in stages, one caption per stage: shell,
 * core columns, ports, lid and controller, then the piston and glue that drive the rods. The
 * stages reuse Selection objects defined at the top, so the blocks placed and the blocks each
 * stage reveals always match. The control rods are shown as an independent section. Its
 * ElementLink is kept until the end, when the scene moves that section up and back down to show
 * withdrawal and insertion.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Ponders assembling a fission reactor and driving its control rods, on the same 5x5x5 reactor
 * the redstone port scene uses: the shell from (1, 1, 1) to (5, 5, 5), the controller at the
 * centre of the lid, a control rod column in each inner corner.
 */
public class ReactorAssemblyScenes {

    /**
     * Every block is placed by the scene itself, so the schematic only has to hold the base plate.
     */
    public static void reactorController(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("reactor_controller", "Assembling a Nuclear Reactor");
        // A 7x7 plate leaves a one-block margin around the reactor footprint, which covers x and z
        // from 1 to 5.
        scene.configureBasePlate(0, 0, 7);
        // Half scale and a lowered offset keep the whole build in view: the shell reaches y = 5
        // and the piston sits at y = 6.
        scene.scaleSceneView(0.5f);
        scene.setSceneOffsetY(-1f);

        // The controller is the centre cell of the lid. The three ports sit at mid-height, y = 3,
        // in the west, east and north walls.
        BlockPos controller = util.grid().at(3, 5, 3);
        BlockPos inputPort = util.grid().at(1, 3, 3);
        BlockPos outputPort = util.grid().at(5, 3, 3);
        BlockPos fuelPort = util.grid().at(3, 3, 1);
        // Directly above the open lid cell (2, 5, 2), which sits over the rod column at x = 2, z =
        // 2.
        BlockPos piston = util.grid().at(2, 6, 2);

        Selection floor = util.select().fromTo(1, 1, 1, 5, 1, 5);
        // A 5x3x5 box minus its 3x3x3 interior leaves the 48 wall blocks of layers 2 to 4 (75 -
        // 27).
        Selection walls = util.select().fromTo(1, 2, 1, 5, 4, 5).substract(util.select().fromTo(2, 2, 2, 4, 4, 4));
        // The single centre column of the interior, x = 3, z = 3.
        Selection exchangers = util.select().fromTo(3, 2, 3, 3, 4, 3);
        // The four corner columns of the interior, at (2, 2), (4, 2), (2, 4) and (4, 4) in x and
        // z.
        Selection rods = util.select().fromTo(2, 2, 2, 2, 4, 2).add(util.select().fromTo(4, 2, 2, 4, 4, 2))
                .add(util.select().fromTo(2, 2, 4, 2, 4, 4)).add(util.select().fromTo(4, 2, 4, 4, 4, 4));
        // The four edge-centre columns. Together with the 4 rod columns and 1 exchanger column
        // they fill all 9 columns of the 3x3x3 core without overlap.
        Selection fuel = util.select().fromTo(3, 2, 2, 3, 4, 2).add(util.select().fromTo(3, 2, 4, 3, 4, 4))
                .add(util.select().fromTo(2, 2, 3, 2, 4, 3)).add(util.select().fromTo(4, 2, 3, 4, 4, 3));
        // The lid leaves the four control rod columns open.
        Selection lid = util.select().fromTo(1, 5, 1, 5, 5, 5)
                .substract(util.select().position(2, 5, 2)).substract(util.select().position(4, 5, 2))
                .substract(util.select().position(2, 5, 4)).substract(util.select().position(4, 5, 4))
                .substract(util.select().position(controller));

        // Everything is placed here before any reveal; each showSection below only makes visible a
        // part already in the world, so each selection must match a placed region.
        var casing = AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState();
        scene.world().setBlocks(floor, casing, false);
        scene.world().setBlocks(walls, casing, false);
        scene.world().setBlocks(exchangers, AllNuclearBlocks.HEAT_EXCHANGER.get().defaultBlockState(), false);
        scene.world().setBlocks(rods, AllNuclearBlocks.CONTROL_ROD.get().defaultBlockState(), false);
        scene.world().setBlocks(fuel, AllNuclearBlocks.URANIUM_ROD.get().defaultBlockState(), false);
        scene.world().setBlocks(lid, casing, false);

        // Layer 0 holds the base plate.
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);

        // --- The shell ---
        scene.world().showSection(floor, Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(walls, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("The reactor is a multiblock: raise a hollow shell of Reactor Casing.")
                .pointAt(util.vector().topOf(1, 4, 3))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        scene.overlay().showOutline(PonderPalette.WHITE, "shell", walls, 80);
        scene.overlay().showText(80)
                .text("The width must be odd (3-9) and the height 4-12.")
                .pointAt(util.vector().topOf(5, 4, 3))
                .placeNearTarget();
        scene.idle(90);

        // --- The core ---
        scene.world().showSection(fuel, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("Inside, raise columns of Fuel Channels: each block holds one fuel assembly.")
                .pointAt(util.vector().topOf(3, 4, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        scene.world().showSection(exchangers, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("A central column of Heat Exchangers carries the heat into the coolant.")
                .pointAt(util.vector().topOf(3, 4, 3))
                .placeNearTarget();
        scene.idle(90);
        // Unlike the other parts, the rods go into an independent section, so the returned link
        // can move them later without carrying the shell along.
        ElementLink<WorldSectionElement> rodColumns = scene.world().showIndependentSection(rods, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("Control Rods on the corners absorb neutrons: they are the reactor's brakes.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(2, 4, 2))
                .placeNearTarget();
        scene.idle(90);

        // --- The ports take the place of wall casing ---
        scene.world().replaceBlocks(util.select().position(inputPort), AllNuclearBlocks.REACTOR_FLUID_PORT.get().defaultBlockState()
                .setValue(ReactorFluidPortBlock.FACING, Direction.WEST)
                .setValue(ReactorFluidPortBlock.MODE, ReactorFluidPortMode.INPUT), true);
        scene.idle(10);
        scene.overlay().showText(80)
                .text("Swap wall casing for a Reactor Fluid Port set to INPUT for coolant...")
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().blockSurface(inputPort, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        scene.world().replaceBlocks(util.select().position(outputPort), AllNuclearBlocks.REACTOR_FLUID_PORT.get().defaultBlockState()
                .setValue(ReactorFluidPortBlock.FACING, Direction.EAST)
                .setValue(ReactorFluidPortBlock.MODE, ReactorFluidPortMode.OUTPUT), true);
        scene.idle(10);
        scene.overlay().showText(80)
                .text("...and another set to OUTPUT for steam.")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(outputPort, Direction.EAST))
                .placeNearTarget();
        scene.idle(90);
        scene.world().replaceBlocks(util.select().position(fuelPort), AllNuclearBlocks.REACTOR_FUEL_PORT.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH), true);
        scene.idle(10);
        scene.overlay().showControls(util.vector().blockSurface(fuelPort, Direction.NORTH), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()));
        scene.overlay().showText(80)
                .text("A Reactor Fuel Port loads fuel assemblies and ejects spent fuel.")
                .pointAt(util.vector().blockSurface(fuelPort, Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);

        // --- The lid and the controller ---
        scene.world().showSection(lid, Direction.DOWN);
        scene.idle(10);
        // The controller is placed only after the lid appears, then revealed on its own as a
        // separate step.
        scene.world().setBlock(controller, AllNuclearBlocks.REACTOR_CONTROLLER.get().defaultBlockState(), false);
        scene.world().showSection(util.select().position(controller), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("Cap the reactor and place the Reactor Controller at the centre of the top face.")
                .pointAt(util.vector().topOf(controller))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        // These are the four holes left in the lid, each directly above a rod column.
        scene.overlay().showOutline(PonderPalette.GREEN, "open", util.select().position(2, 5, 2)
                .add(util.select().position(4, 5, 2)).add(util.select().position(2, 5, 4))
                .add(util.select().position(4, 5, 4)), 80);
        scene.overlay().showText(80)
                .text("Leave the casing OPEN above every Control Rod column: rods are moved from up here.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(2, 4, 2))
                .placeNearTarget();
        scene.idle(90);
        scene.overlay().showControls(util.vector().topOf(controller), Pointing.DOWN, 50)
                .rightClick();
        scene.idle(10);
        scene.effects().indicateSuccess(controller);
        scene.overlay().showText(80)
                .text("Right-click the controller to form the reactor.")
                .pointAt(util.vector().topOf(controller))
                .placeNearTarget();
        scene.idle(90);

        // --- Moving the rods ---
        scene.world().setBlock(piston, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "mechanical_piston"))
                .defaultBlockState().setValue(BlockStateProperties.FACING, Direction.DOWN), false);
        scene.world().showSection(util.select().position(piston), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("A Mechanical Piston above an open channel raises and lowers the Control Rods.")
                .pointAt(util.vector().topOf(piston))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        // Points at the north face of the top block of the rod column at x = 2, z = 2, y = 4.
        scene.overlay().showControls(util.vector().blockSurface(util.grid().at(2, 4, 2), Direction.NORTH), Pointing.RIGHT, 60)
                .rightClick()
                .withItem(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "super_glue"))));
        scene.overlay().showText(80)
                .text("Super Glue the rods to each other and to the piston head so they move as one.")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 4, 2), Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);

        // Withdrawn: the rods rise one block into the open lid.
        scene.world().moveSection(rodColumns, util.vector().of(0, 1, 0), 20);
        scene.idle(25);
        scene.overlay().showText(90)
                .text("Withdrawn rods absorb fewer neutrons: the power rises until the hotter fuel and water hold it at a new level.")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(controller))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);
        // The reverse move returns the rods to layers 2 to 4, the inserted position shown at
        // assembly.
        scene.world().moveSection(rodColumns, util.vector().of(0, -1, 0), 20);
        scene.idle(25);
        scene.overlay().showText(90)
                .text("Inserted rods soak up neutrons: the deeper they sit, the more the reaction is throttled. Fully inserted means shutdown.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(controller))
                .placeNearTarget();
        scene.idle(100);
    }
}
