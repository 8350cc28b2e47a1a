package org.solbenex.create_nuclearindustry.data;

import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.DeskShape;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;

/** Datagen de blockstates + modelos. */
public class NuclearBlockStateProvider extends BlockStateProvider {

    public NuclearBlockStateProvider(PackOutput output, ExistingFileHelper exFileHelper) {
        super(output, "create_nuclearindustry", exFileHelper);
    }

    /** Bloque pilar (eje X/Z/Y) con un modelo y final Y-up; las variantes X/Z giran. */
    private void rotorStates(Block block, String model) {
        // getExistingFile requires block/<model> to exist already among the mod's resources; the
        // ExistingFileHelper check fails datagen if the file is absent.
        ModelFile mfile = models().getExistingFile(modLoc("block/" + model));
        getVariantBuilder(block).forAllStates(state -> {
            // AXIS=Y keeps the model upright. Z tips it 90 on X so it lies north-south, and X adds
            // a 90 Y turn so it lies east-west.
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            return ConfiguredModel.builder()
                    .modelFile(mfile)
                    .rotationX(axis == Direction.Axis.Y ? 0 : 90)
                    .rotationY(axis == Direction.Axis.X ? 90 : 0)
                    .build();
        });
    }

    /** Bloque direccional: el frente mira a FACING; rota modelo Y-up (UP/DOWN/HORIZONTAL). */
    private void facingStates(Block block, String model) {
        facingStates(block, models().getExistingFile(modLoc("block/" + model)));
    }

    /** The same turn for a model built here, such as an orientable cube whose front is its north face. */
    void facingStates(Block block, ModelFile mfile) {
        getVariantBuilder(block).forAllStates(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            // UP needs rotX 270 and DOWN needs rotX 90 because the model's front sits on its north
            // face. Horizontal facings keep rotX 0 and are turned by rotY only.
            int rotX = facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0;
            // Rotating the Y-up model by 90 on X puts its top face toward north (Y-up is the
            // model's own up). A further Y turn of the facing angle plus 180 turns it to FACING.
            // Worked numbers: SOUTH has toYRot 0, giving 180; WEST gives 270; NORTH gives 0; EAST
            // gives 90.
            int rotY = facing.getAxis().isHorizontal() ? ((int) facing.toYRot() + 180) % 360 : 0;
            return ConfiguredModel.builder().modelFile(mfile).rotationX(rotX).rotationY(rotY).build();
        });
    }

    /** Port de redstone con frente mirando FACING y textura SCRAM cuando modo==SCRAM. */
    private void redstonePortStates() {
        ModelFile normal = models().orientable("reactor_redstone_port",
                modLoc("block/reactor_casing"),
                modLoc("block/reactor_redstone_port"),
                modLoc("block/reactor_casing"));
        ModelFile scram = models().orientable("reactor_redstone_port_scram",
                modLoc("block/reactor_casing"),
                modLoc("block/reactor_redstone_port_scram"),
                modLoc("block/reactor_casing"));
        // POWER is left out so the generated variants key only on FACING and MODE. Every power
        // level then shares the same model instead of multiplying the variant count.
        getVariantBuilder(AllNuclearBlocks.REACTOR_REDSTONE_PORT.get()).forAllStatesExcept(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            int rotX = facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0;
            int rotY = facing.getAxis().isHorizontal() ? ((int) facing.toYRot() + 180) % 360 : 0;
            // Only SCRAM selects the scram texture; every other RedstonePortMode value falls back
            // to the normal model.
            ModelFile mfile = state.getValue(ReactorRedstonePortBlock.MODE) == RedstonePortMode.SCRAM ? scram : normal;
            return ConfiguredModel.builder().modelFile(mfile).rotationX(rotX).rotationY(rotY).build();
        }, BlockStateProperties.POWER);
        // The item uses the normal model, so it never shows the SCRAM face.
        simpleBlockItem(AllNuclearBlocks.REACTOR_REDSTONE_PORT.get(), normal);
    }

    /** Sala de control — monitor, escritorio con variantes de forma, alarma con LIT. */
    private void controlRoomStates() {
        // Monitor / Terminal: horizontal orientation; front face del model handles the
        // display panel contents, side shows a uniform "monitor housing" texture.
        ResourceLocation monitorSide = modLoc("block/control_monitor_side");
        ModelFile terminal = models().orientable("control_monitor",
                monitorSide,
                modLoc("block/control_monitor_front"),
                monitorSide);
        horizontalBlock(AllNuclearBlocks.CONTROL_MONITOR.get(), terminal);
        simpleBlockItem(AllNuclearBlocks.CONTROL_MONITOR.get(), terminal);

        // Escritorio con forma (straight/inner/outer) y tapas laterales.
        controlDeskStates();

        // Nuclear Alarm: cube_bottom_top, dos modelos según LIT.
        ModelFile alarm = models().cubeBottomTop("nuclear_alarm",
                modLoc("block/nuclear_alarm_side"),
                monitorSide,
                modLoc("block/nuclear_alarm_top"));
        // The alarm bottom reuses the monitor housing texture, just as the unlit model does; only
        // the side and top change with LIT.
        ModelFile alarmLit = models().cubeBottomTop("nuclear_alarm_lit",
                modLoc("block/nuclear_alarm_side_lit"),
                monitorSide,
                modLoc("block/nuclear_alarm_top_lit"));
        getVariantBuilder(AllNuclearBlocks.NUCLEAR_ALARM.get()).forAllStates(state ->
                ConfiguredModel.builder()
                        .modelFile(state.getValue(BlockStateProperties.LIT) ? alarmLit : alarm)
                        .build());
        // The item uses the unlit alarm model.
        simpleBlockItem(AllNuclearBlocks.NUCLEAR_ALARM.get(), alarm);
    }

    /**
     * Escritorio de control. Usa multipart por condición para ensamblar la
     * pieza correcta por FORMA: una pieza de cuerpo por (facing, forma) con su rotación
     * compuesta (orientación horizontal + giro de forma), y una tapa por cada lado
     * sin vecino (LEFT/RIGHT en false).
     */
    private void controlDeskStates() {
        Block desk = AllNuclearBlocks.REACTOR_CONTROL_PANEL.get();
        // All five desk models must already exist as resources, because they are referenced rather
        // than generated.
        ModelFile straight = models().getExistingFile(modLoc("block/control_desk/straight"));
        ModelFile inner = models().getExistingFile(modLoc("block/control_desk/inner"));
        ModelFile outer = models().getExistingFile(modLoc("block/control_desk/outer"));
        ModelFile capL = models().getExistingFile(modLoc("block/control_desk/cap_left"));
        ModelFile capR = models().getExistingFile(modLoc("block/control_desk/cap_right"));

        var builder = getMultipartBuilder(desk);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // The base horizontal turn is computed as in facingStates, so a desk facing SOUTH has
            // rotH 180. Each shape then adds its own offset, taken mod 360 so the sum stays within
            // 0 to 270.
            int rotH = ((int) facing.toYRot() + 180) % 360;
            for (DeskShape shape : DeskShape.values()) {
                ModelFile body;
                // STRAIGHT is checked first; any remaining shape is inner when isInner() holds and
                // outer otherwise. Adding a DeskShape value therefore needs no change here unless
                // it needs a new model.
                if (shape == DeskShape.STRAIGHT) body = straight;
                else if (shape.isInner()) body = inner;
                else body = outer;

                // A body part is emitted for every (facing, shape) pair. Each pair's conditions
                // match exactly one state combination, so exactly one body renders per state.
                builder.part().modelFile(body).rotationY((rotH + shape.bodyExtraRotation()) % 360).addModel()
                        .condition(BlockStateProperties.HORIZONTAL_FACING, facing)
                        .condition(ControlDeskBlock.SHAPE, shape)
                        .end();

                // The left cap renders only while LEFT is false, meaning no neighbour on that
                // side. Its rotation comes from the shape's own offset, not from the body's.
                builder.part().modelFile(capL).rotationY((rotH + shape.leftCapRotation()) % 360).addModel()
                        .condition(BlockStateProperties.HORIZONTAL_FACING, facing)
                        .condition(ControlDeskBlock.SHAPE, shape)
                        .condition(ControlDeskBlock.LEFT, false)
                        .end();

                // The right cap works like the left cap, gated on RIGHT being false. When both are
                // false, the body gets two caps on top of it.
                builder.part().modelFile(capR).rotationY((rotH + shape.rightCapRotation()) % 360).addModel()
                        .condition(BlockStateProperties.HORIZONTAL_FACING, facing)
                        .condition(ControlDeskBlock.SHAPE, shape)
                        .condition(ControlDeskBlock.RIGHT, false)
                        .end();
            }
        }
    }

    /** Torre de refrigeración — casing, controller, fan, fluid port + item bases. */
    private void coolingTowerStates() {
        ResourceLocation casingTex = modLoc("block/cooling_tower_casing");

        // Casing: cube_all + item.
        simpleBlockWithItem(AllNuclearBlocks.COOLING_TOWER_CASING.get(),
                cubeAll(AllNuclearBlocks.COOLING_TOWER_CASING.get()));

        // Controller: horizontal-orientable, side/back use casing texture.
        ModelFile controller = models().orientable("cooling_tower_controller",
                casingTex,
                modLoc("block/cooling_tower_controller"),
                casingTex);
        horizontalBlock(AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get(), controller);
        simpleBlockItem(AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get(), controller);

        // Fan: same horizontal-orientable pattern.
        ModelFile fan = models().orientable("cooling_tower_fan",
                casingTex,
                modLoc("block/cooling_tower_fan"),
                casingTex);
        horizontalBlock(AllNuclearBlocks.COOLING_TOWER_FAN.get(), fan);
        simpleBlockItem(AllNuclearBlocks.COOLING_TOWER_FAN.get(), fan);

        // Fluid Port: 6-facing, texture flips by MODE (input/output).
        ModelFile input = models().orientable("cooling_tower_fluid_port_input",
                casingTex,
                modLoc("block/cooling_tower_fluid_port_input"),
                casingTex);
        ModelFile output = models().orientable("cooling_tower_fluid_port_output",
                casingTex,
                modLoc("block/cooling_tower_fluid_port_output"),
                casingTex);
        getVariantBuilder(AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get()).forAllStates(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            int rotX = facing == Direction.UP ? 270 : facing == Direction.DOWN ? 90 : 0;
            int rotY = facing.getAxis().isHorizontal() ? ((int) facing.toYRot() + 180) % 360 : 0;
            // Only INPUT selects the input texture; any other mode renders the output model. The
            // block reads its MODE from CoolingTowerFluidPortBlock but with the reactor port's
            // mode enum.
            ModelFile mfile = state.getValue(CoolingTowerFluidPortBlock.MODE) == ReactorFluidPortMode.INPUT ? input : output;
            return ConfiguredModel.builder().modelFile(mfile).rotationX(rotX).rotationY(rotY).build();
        });
        // The item always shows the input variant.
        simpleBlockItem(AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get(), input);
    }

    @Override
    protected void registerStatesAndModels() {
        // Fluid block agua contaminada — solo partícula con la textura vanilla de agua.
        simpleBlock(AllNuclearFluids.CONTAMINATED_WATER_BLOCK.get(),
                models().getBuilder("contaminated_water")
                        .texture("particle", mcLoc("block/water_still")));

        // Mena de spodumena: cube_all con item.
        simpleBlockWithItem(AllNuclearBlocks.SPODUMENE_ORE.get(),
                cubeAll(AllNuclearBlocks.SPODUMENE_ORE.get()));

        // Bloques de fusión.

        // Solenoide central: pilar por ejes.
        axisBlock(AllNuclearBlocks.FUSION_CENTRAL_SOLENOID.get(),
                modLoc("block/fusion_central_solenoid_side"),
                modLoc("block/fusion_central_solenoid_top"));
        // The axisBlock call above generates block/fusion_central_solenoid, and the item refers to
        // that model by its location.
        simpleBlockItem(AllNuclearBlocks.FUSION_CENTRAL_SOLENOID.get(),
                models().getExistingFile(modLoc("block/fusion_central_solenoid")));

        // Manta de cría de tritio: cube_all.
        simpleBlockWithItem(AllNuclearBlocks.FUSION_BREEDING_BLANKET.get(),
                cubeAll(AllNuclearBlocks.FUSION_BREEDING_BLANKET.get()));

        // Vidrio de turbina reforzado: cube_all con render type cutout.
        simpleBlockWithItem(AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get(),
                models().cubeAll("reinforced_turbine_glass", modLoc("block/reinforced_turbine_glass"))
                        .renderType("cutout"));

        // Rotores (pilar) y salida de turbina direccional.
        rotorStates(AllNuclearBlocks.TURBINE_ROTOR.get(), "turbine_rotor");
        rotorStates(AllNuclearBlocks.FUSION_TURBINE_ROTOR.get(), "fusion_turbine_rotor");
        facingStates(AllNuclearBlocks.TURBINE_OUTPUT.get(), "turbine_output");

        // Power-Generation: bases cube_all.
        simpleBlockWithItem(AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get(),
                cubeAll(AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get()));
        simpleBlockWithItem(AllNuclearBlocks.GRAPHITE_MODERATOR.get(),
                cubeAll(AllNuclearBlocks.GRAPHITE_MODERATOR.get()));
        simpleBlockWithItem(AllNuclearBlocks.BERYLLIUM_REFLECTOR.get(),
                cubeAll(AllNuclearBlocks.BERYLLIUM_REFLECTOR.get()));
        redstonePortStates();

        // Bloques de la sala de control.
        controlRoomStates();

        // Bomba sucia — reusa el modelo nuclear_bomb como padre y sustituye
        // sus texturas (body/top/particle).
        ModelFile dirtyBomb = models().withExistingParent("dirty_bomb",
                modLoc("block/nuclear_bomb"))
                .texture("body", modLoc("block/dirty_bomb_body"))
                .texture("top", modLoc("block/dirty_bomb_top"))
                .texture("particle", modLoc("block/dirty_bomb_body"));
        // Every state of the dirty bomb maps to the same model, whatever properties the block has.
        getVariantBuilder(AllNuclearBlocks.DIRTY_BOMB.get())
                .forAllStates(state -> ConfiguredModel.builder().modelFile(dirtyBomb).build());
        simpleBlockItem(AllNuclearBlocks.DIRTY_BOMB.get(), dirtyBomb);

        // Limpiador de radiación — cube_bottom_top con side/bottom/top.
        simpleBlockWithItem(AllNuclearBlocks.RADIATION_SCRUBBER.get(),
                models().cubeBottomTop("radiation_scrubber",
                        modLoc("block/radiation_scrubber_side"),
                        modLoc("block/radiation_scrubber_bottom"),
                        modLoc("block/radiation_scrubber_top")));

        // RTG — bloque de cara frontal direccional (modelo Direction-aware).
        ModelFile rtg = models().getExistingFile(modLoc("block/rtg"));
        // directionalBlock rotates the model across all six FACING values, unlike the
        // horizontalBlock calls used for the monitor and the cooling tower controller and fan.
        directionalBlock(AllNuclearBlocks.RTG.get(), rtg);
        simpleBlockItem(AllNuclearBlocks.RTG.get(), rtg);

        // Componentes de torre de refrigeración.
        coolingTowerStates();

        // Puerto de Escape de Turbina — orientable como el resto de puertos.
        ModelFile exhaust = models().orientable("turbine_exhaust_port",
                modLoc("block/turbine_casing"),
                modLoc("block/turbine_exhaust_port"),
                modLoc("block/turbine_casing"));
        // The orientable model's front sits on its north face, so it turns as the redstone port does.
        facingStates(AllNuclearBlocks.TURBINE_EXHAUST_PORT.get(), exhaust);
        simpleBlockItem(AllNuclearBlocks.TURBINE_EXHAUST_PORT.get(), exhaust);

        // Barriles de residuos radioactivos.
        simpleBlockWithItem(AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get(),
                models().cubeBottomTop("radioactive_waste_barrel",
                        modLoc("block/radioactive_waste_barrel_side"),
                        modLoc("block/radioactive_waste_barrel_top"),
                        modLoc("block/radioactive_waste_barrel_top")));

        // Each area adds its own blockstates after the fixed entries, so an area must not
        // re-register a block already handled above.
        AreaDataGen.ALL.forEach(area -> area.blockStates(this));
    }
}
