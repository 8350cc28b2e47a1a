/*
 * Game tests for the cryoplant multiblock and for the tokamak's cryogenic shell parts. Each test
 * builds its structure in an empty template through CryoplantTestBuilder, TokamakTestBuilder or
 * KineticTestHelper, then schedules its checks at fixed tick delays with runAfterDelay or polls
 * them with succeedWhen. The tests cover formation and rejection rules, helium liquefaction rates,
 * nitrogen precooling, air mode, splitting liquid air in a centrifuge, the tokamak's cryo ports,
 * and its vacuum pump. The shared helpers fill and handler reach a block's fluid capability
 * through the level at the block's absolute position. Those helpers are how the tests feed and
 * read ports from outside, the way a pipe would.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoConfig;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantCompressorBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantCompressorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortMode;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionVacuumPumpBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionVacuumPumpBlockEntity;

/**
 * With template prefixing turned off, names such as "gametest/empty_13x16x13" are used as given
 * and are not prefixed with the class name.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CryoplantTests {

    /** La planta va centrada en (6,1,6). */
    private static final BlockPos PLANT = new BlockPos(6, 1, 6);
    private static final int RADIUS = 4;

    // ---- Forma ------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13")
    public static void formsThreeHigh(GameTestHelper helper) {
        // Builds a plant three layers high with two compressors. The last argument is the shaft
        // speed, read as 128 RPM by the assertions in this file.
        CryoplantTestBuilder.build(helper, PLANT, 3, 2, 128);
        // The controller is fetched once, before it has validated, so the checks below read the
        // live object as it forms over later ticks.
        CryoplantControllerBlockEntity plant =
                (CryoplantControllerBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.controller(PLANT));

        // succeedWhen reruns the lambda every tick until no assertion throws. The plant can
        // therefore form a few ticks after placement without failing the test.
        helper.succeedWhen(() -> {
            helper.assertTrue(plant.getStructure().isPresent(), "a 3x3x3 plant should form: "
                    + plant.getValidationMessage());
            helper.assertTrue(plant.getStructure().get().height == 3, "it is 3 layers high");
            helper.assertTrue(plant.getStructure().get().compressorPositions().size() == 2,
                    "it counts both compressors");
            // build places helium ports, so the plant stays out of air mode;
            // airIntakeMakesLiquidAir swaps a port to get the opposite.
            helper.assertTrue(!plant.isAirMode(), "with helium ports it liquefies helium");
        });
    }

    /**
     * Checks that one stress load per layer is split evenly among the compressors.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void formsFiveHighAndSharesTheStress(GameTestHelper helper) {
        // cinco capas y cuatro compresores: cada uno carga 5/4 de capa
        CryoplantTestBuilder.build(helper, PLANT, 5, 4, 128);
        CryoplantControllerBlockEntity plant =
                (CryoplantControllerBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.controller(PLANT));

        helper.succeedWhen(() -> {
            helper.assertTrue(plant.getStructure().isPresent(), "a 3x3x5 plant should form: "
                    + plant.getValidationMessage());
            helper.assertTrue(plant.getStructure().get().height == 5, "it is 5 layers high");

            CryoplantCompressorBlockEntity compressor =
                    (CryoplantCompressorBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.compressor(PLANT, 0));
            // Five layers shared by four compressors gives 1.25 layers of stress each. For
            // example, a per-layer stress of 8 would give 10 per compressor. The cast to float
            // matches the type that calculateStressApplied returns.
            float expected = (float) (CryoConfig.compressorStressPerLayer * 5.0 / 4.0);
            // Only the compressor at index 0 is checked, with a tolerance of 1 stress unit to
            // absorb float rounding.
            helper.assertTrue(Math.abs(compressor.calculateStressApplied() - expected) < 1f,
                    "each of 4 compressors carries 5/4 of a layer, got " +
                            compressor.calculateStressApplied());
        });
    }

    // ---- Formas invalidas -------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13")
    public static void rejectsAPlantTooShort(GameTestHelper helper) {
        // con solo dos capas no se forma
        CryoplantTestBuilder.build(helper, PLANT, 3, 2, 0);
        // Clears the 3x3 slice two blocks above the centre. That takes the three-layer build down
        // to two layers, which is below the allowed height.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.setBlock(PLANT.offset(dx, 2, dz), Blocks.AIR);
            }
        }
        // expectUnformed calls succeed itself, so this test schedules nothing more.
        expectUnformed(helper, "height");
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void rejectsAPlantTooTall(GameTestHelper helper) {
        // Six layers is rejected as too tall, while three and five form in the tests above.
        CryoplantTestBuilder.build(helper, PLANT, 6, 2, 0);
        expectUnformed(helper, "height");
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void rejectsAHoleInTheCasing(GameTestHelper helper) {
        CryoplantTestBuilder.build(helper, PLANT, 3, 2, 0);
        // An iron block in the corner of the top slice replaces a casing block, which must produce
        // the casing error and not a height error.
        helper.setBlock(PLANT.offset(1, 2, 1), Blocks.IRON_BLOCK);
        expectUnformed(helper, "casing");
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void rejectsAPortInTheColdBox(GameTestHelper helper) {
        // A four-layer build puts its port one block above the centre, inside the cold box and not
        // in the wall, and that must yield the cold_box error.
        CryoplantTestBuilder.build(helper, PLANT, 4, 2, 0);
        // el puerto va en la pared, no dentro de la caja fria
        CryoplantTestBuilder.port(helper, PLANT.above(), CryoplantPortMode.NITROGEN_IN);
        expectUnformed(helper, "cold_box");
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void needsACompressorAndBothHeliumPorts(GameTestHelper helper) {
        // Built with zero compressors so that the first validation fails on the missing
        // compressor.
        CryoplantTestBuilder.build(helper, PLANT, 3, 0, 0);
        CryoplantControllerBlockEntity plant =
                (CryoplantControllerBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.controller(PLANT));

        // The checks run in stages ten ticks apart. Each stage changes one block and expects the
        // controller to have revalidated by the next stage: no compressor at tick 10, a missing
        // port at tick 20, formed at tick 30.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(plant.getStructure().isEmpty(),
                    "without a compressor it must not form");
            helper.assertTrue(plant.getValidationMessage().contains("no_compressor"),
                    "it says why: " + plant.getValidationMessage());

            // se añade un compresor...
            helper.setBlock(CryoplantTestBuilder.compressor(PLANT, 0),
                    CryoRegistry.CRYOPLANT_COMPRESSOR.get().defaultBlockState()
                            .setValue(CryoplantCompressorBlock.FACING, Direction.SOUTH));
            // ...y se quita la salida de helio liquido
            helper.setBlock(CryoplantTestBuilder.liquidOut(PLANT), CryoRegistry.CRYOPLANT_CASING.get());
        });

        // By now the compressor is present, so the only remaining fault is the liquid outlet that
        // was swapped for plain casing.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(plant.getStructure().isEmpty(),
                    "without a liquid helium outlet it must not form");
            helper.assertTrue(plant.getValidationMessage().contains("missing_port"),
                    "it says why: " + plant.getValidationMessage());

            // Restoring the outlet as a LIQUID_HELIUM_OUT port completes the structure for the
            // tick-30 check.
            CryoplantTestBuilder.port(helper, CryoplantTestBuilder.liquidOut(PLANT),
                    CryoplantPortMode.LIQUID_HELIUM_OUT);
        });

        // Nothing between this stage and the last one changed the compressor, so a formed
        // structure here shows the port was the last blocker.
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(plant.getStructure().isPresent(),
                    "with both ports it forms: " + plant.getValidationMessage());
            helper.succeed();
        });
    }

    /**
     * Expects a formation failure whose validation message contains "cryoplant.error." plus the
     * given suffix. It succeeds the test itself, so callers must not add their own success.
     */
    private static void expectUnformed(GameTestHelper helper, String error) {
        CryoplantControllerBlockEntity plant =
                (CryoplantControllerBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.controller(PLANT));

        // Ten ticks give the controller time to run at least one validation before the message is
        // read.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(plant.getStructure().isEmpty(), "the plant must not form");
            helper.assertTrue(plant.getValidationMessage().contains("cryoplant.error." + error),
                    "expected a " + error + " error, got " + plant.getValidationMessage());
            helper.succeed();
        });
    }

    // ---- Liquefaccion ------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void liquefiesWarmHeliumIntoANeighbouringTank(GameTestHelper helper) {
        // The plant must be formed and spinning at rated speed for the output rate checked at tick
        // 125 to hold.
        CryoplantTestBuilder.build(helper, PLANT, 3, 2, 128);

        // un tanque Create justo al lado del puerto: el output hace el resto
        BlockPos tank = CryoplantTestBuilder.liquidOut(PLANT).east();
        // The tank is looked up by registry id, so this test depends on Create's fluid_tank being
        // registered.
        helper.setBlock(tank, BuiltInRegistries.BLOCK.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create", "fluid_tank")));

        CryoplantControllerBlockEntity plant =
                (CryoplantControllerBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.controller(PLANT));

        // A one-element array lets the lambda at tick 5 store the filled amount for the lambda at
        // tick 125 to read.
        int[] filled = new int[1];
        // The helium goes through the inlet port's capability, as a pipe would push it, and not
        // straight into the controller's tank.
        helper.runAfterDelay(5, () -> filled[0] = fill(helper, CryoplantTestBuilder.heliumIn(PLANT),
                new FluidStack(AllNuclearFluids.HELIUM.get(), 4000)));

        // This runs 120 ticks after the fill. At about 6 mB/t a full window would give 720 mB, so
        // the range of 400 to 750 leaves room for start-up.
        helper.runAfterDelay(125, () -> {
            helper.assertTrue(filled[0] == 4000, "the inlet takes warm helium, took " + filled[0]);
            // getSpeed is compared against 1, so it reads as a fraction of rated speed; two
            // compressors at 128 RPM reach it.
            helper.assertTrue(plant.getSpeed() > 0.99,
                    "two compressors at 128 RPM run at rated speed, got " + plant.getSpeed());

            double made = plant.getTotalHelium();
            helper.assertTrue(made > 400 && made <= 750,
                    "a 3-high plant makes about 6 mB/t, made " + made);

            int warmLeft = plant.getWarmHeliumTank().getFluidAmount();
            double taken = 4000 - warmLeft;
            // One percent of the warm helium taken is lost. For example, 594 mB made means 600 mB
            // taken, because 594 / 0.99 is 600, and the check allows 2 mB of rounding.
            helper.assertTrue(Math.abs(taken - made / 0.99) <= 2,
                    "1% of the helium leaks: took " + taken + " for " + made);

            java.util.Optional<IFluidHandler> outside = handler(helper, tank);
            helper.assertTrue(outside.isPresent(), "the Create tank has a fluid handler");
            // The tank's first slot is read directly, since the outlet pushes liquid helium out on
            // its own and nothing drains it here.
            net.neoforged.neoforge.fluids.FluidStack inTank = outside.get().getFluidInTank(0);
            helper.assertTrue(org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper.isLiquidHelium(inTank)
                            && inTank.getAmount() > 0,
                    "the outlet pushes liquid helium into the tank beside it, got " + inTank.getAmount());
            // The controller's RUNNING block state drives the lamp and must be true while it
            // liquefies.
            helper.assertTrue(helper.getBlockState(CryoplantTestBuilder.controller(PLANT))
                    .getValue(CryoplantControllerBlock.RUNNING), "the lamp is lit");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 150)
    public static void slowCompressorsDoNothing(GameTestHelper helper) {
        // At 16 RPM the compressors turn, but below the 32 RPM threshold named in the assertion.
        CryoplantTestBuilder.build(helper, PLANT, 3, 2, 16);   // por debajo de 32 RPM
        CryoplantControllerBlockEntity plant =
                (CryoplantControllerBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.controller(PLANT));

        // The helium is put straight into the controller's warm tank, which bypasses the inlet
        // port.
        helper.runAfterDelay(5, () -> plant.getWarmHeliumTank().fill(
                new FluidStack(AllNuclearFluids.HELIUM.get(), 1000), IFluidHandler.FluidAction.EXECUTE));

        helper.runAfterDelay(80, () -> {
            helper.assertTrue(plant.getStructure().isPresent(), "the plant formed");
            // Both output and consumption must stay exactly at zero, and the warm tank must still
            // hold the full 1000 mB.
            helper.assertTrue(plant.getTotalHelium() == 0d,
                    "below 32 RPM nothing is liquefied, made " + plant.getTotalHelium());
            helper.assertTrue(plant.getWarmHeliumTank().getFluidAmount() == 1000,
                    "and no helium is used");
            helper.succeed();
        });
    }

    // ---- Prerrefrigeracion -------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void nitrogenPrecoolingRaisesTheOutput(GameTestHelper helper) {
        // Same plant as the base liquefaction test, so the only variable is the nitrogen port.
        CryoplantTestBuilder.build(helper, PLANT, 3, 2, 128);

        // un puerto de nitrogeno en una cara libre
        CryoplantTestBuilder.port(helper, CryoplantTestBuilder.spareWall(PLANT), CryoplantPortMode.NITROGEN_IN);

        CryoplantControllerBlockEntity plant =
                (CryoplantControllerBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.controller(PLANT));

        // before[0] holds the helium total and before[1] the nitrogen level at tick 40. That tick
        // is after start-up, so the rate below measures steady running.
        double[] before = new double[2];

        helper.runAfterDelay(5, () -> {
            // helio suficiente y nitrogeno en el puerto
            plant.getWarmHeliumTank().fill(new FluidStack(AllNuclearFluids.HELIUM.get(), 8000),
                    IFluidHandler.FluidAction.EXECUTE);
            // The nitrogen is fed through the spare-wall port's capability. If no handler were
            // found there, fill would return -1 and fail the check on the next line.
            int nitrogen = fill(helper, CryoplantTestBuilder.spareWall(PLANT),
                    new FluidStack(AllNuclearFluids.LIQUID_NITROGEN.get(), 4000));
            helper.assertTrue(nitrogen == 4000, "the nitrogen port takes liquid nitrogen, took " + nitrogen);
        });

        helper.runAfterDelay(40, () -> {
            before[0] = plant.getTotalHelium();
            before[1] = plant.getNitrogenTank().getFluidAmount();
        });

        helper.runAfterDelay(100, () -> {
            // The window runs from tick 40 to tick 100, which is 60 ticks. At 9 mB/t that is 540
            // mB of liquid helium.
            double rate = (plant.getTotalHelium() - before[0]) / 60.0;
            // produccion pre-enfriada. Sin pre-enfriar serian unos 6 mB/t, fuera de este
            // rango, asi que el test prueba la diferencia entre los dos modos.
            helper.assertTrue(rate > 8.5 && rate < 9.5,
                    "pre-cooled, a 3-high plant makes 9 mB/t, made " + rate);

            // At one mB of nitrogen per mB of liquid helium, a rate of 9 mB/t means about 540 mB
            // of nitrogen used over the window.
            double used = before[1] - plant.getNitrogenTank().getFluidAmount();
            helper.assertTrue(Math.abs(used - rate * 60) <= 2,
                    "1 mB of nitrogen per mB of liquid helium, used " + used);
            helper.succeed();
        });
    }

    // ---- Aire --------------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void airIntakeMakesLiquidAir(GameTestHelper helper) {
        // Built like a helium plant. The next two block changes turn it into an air plant with no
        // helium inlet.
        CryoplantTestBuilder.build(helper, PLANT, 3, 2, 128);

        // sin entrada de helio y con salida de aire liquido
        helper.setBlock(CryoplantTestBuilder.heliumIn(PLANT), CryoRegistry.CRYOPLANT_CASING.get());
        // With the helium inlet replaced by casing, the liquid outlet becomes a LIQUID_AIR_OUT
        // port, and that port alone has to satisfy formation.
        CryoplantTestBuilder.port(helper, CryoplantTestBuilder.liquidOut(PLANT), CryoplantPortMode.LIQUID_AIR_OUT);

        CryoplantControllerBlockEntity plant =
                (CryoplantControllerBlockEntity) helper.getBlockEntity(CryoplantTestBuilder.controller(PLANT));

        helper.runAfterDelay(100, () -> {
            helper.assertTrue(plant.getStructure().isPresent(),
                    "a Liquid Air port is enough to form: " + plant.getValidationMessage());
            helper.assertTrue(plant.isAirMode(), "it liquefies air");
            // About 15 mB/t over at most 100 ticks would give 1500 mB; the floor of 900 allows for
            // forming and spin-up.
            helper.assertTrue(plant.getTotalAir() > 900,
                    "a 3-high plant makes about 15 mB/t of liquid air, made " + plant.getTotalAir());
            helper.assertTrue(plant.getTotalHelium() == 0d, "and no helium");

            java.util.Optional<IFluidHandler> port = handler(helper, CryoplantTestBuilder.liquidOut(PLANT));
            // SIMULATE looks at what the port would hand out without removing it. Only the fluid
            // type is checked, not the amount.
            helper.assertTrue(port.isPresent()
                            && org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper.isLiquidAir(
                            port.get().drain(100, IFluidHandler.FluidAction.SIMULATE)),
                    "liquid air comes out of the port");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void centrifugingLiquidAirGivesNitrogenAndHelium(GameTestHelper helper) {
        // 1 mB de helio cada 100 mB de aire
        BlockPos at = new BlockPos(2, 1, 2);
        // The centrifuge stands on its own, away from the plant, and is given 128 RPM of rotation.
        KineticTestHelper.placePoweredMachine(helper, at, AllNuclearBlocks.CENTRIFUGE.get(), 128);
        var centrifuge = (org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity)
                helper.getBlockEntity(at);

        helper.runAfterDelay(2, () -> {
            // The liquid air is fed through the centrifuge's upward-facing handler.
            int filled = centrifuge.getFluidHandler(Direction.UP).fill(
                    new FluidStack(AllNuclearFluids.LIQUID_AIR.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 1000, "the centrifuge takes liquid air, took " + filled);
        });

        helper.succeedWhen(() -> {
            net.neoforged.neoforge.fluids.FluidStack product = centrifuge.getProductFluid();
            net.neoforged.neoforge.fluids.FluidStack tails = centrifuge.getTailsFluid();
            // From 1000 mB of liquid air, 1 mB of helium per 100 mB of air gives 10 mB of helium
            // in the tails and 990 mB of liquid nitrogen as product.
            helper.assertTrue(org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper.isLiquidNitrogen(product)
                            && product.getAmount() == 990,
                    "expected 990 mB of liquid nitrogen, got " + product.getAmount());
            helper.assertTrue(org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper.isHelium(tails)
                            && tails.getAmount() == 10,
                    "expected 10 mB of helium, got " + tails.getAmount());
        });
    }

    // ---- Puertos del tokamak -----------------------------------------------------

    /** Posicion en la cara norte de la carcasa, dy bloques sobre el centro. */
    private static BlockPos northShell(int dy) {
        // The position is offset toward negative z, which is north. The argument 4 is the same
        // value passed to TokamakTestBuilder.build and tokamak, so the position follows that
        // tokamak.
        return TokamakTestBuilder.CENTER.offset(0, dy, -org.solbenex.create_nuclearindustry.fusion.multiblock
                .TokamakGeometry.controllerToAxis(4));
    }

    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 200)
    public static void cryoPortsReachTheTokamaksHeliumTanks(GameTestHelper helper) {
        // The tokamak is built first so that the cryo ports placed next replace blocks in its
        // north shell.
        TokamakTestBuilder.build(helper, 4, true, 0);
        BlockPos in = northShell(1);
        BlockPos out = northShell(-1);
        // The port one block above the shell centre is the inlet and the one below is the outlet.
        // The assertions check that they are classed as CRYO_IN and CRYO_OUT.
        helper.setBlock(in, CryoRegistry.FUSION_CRYO_PORT.get().defaultBlockState()
                .setValue(org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionCryoPortBlock.MODE,
                        org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode.INPUT));
        helper.setBlock(out, CryoRegistry.FUSION_CRYO_PORT.get().defaultBlockState()
                .setValue(org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionCryoPortBlock.MODE,
                        org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode.OUTPUT));

        // un tanque Create pegado al puerto de salida: el output hace el resto
        BlockPos tank = out.north();
        helper.setBlock(tank, BuiltInRegistries.BLOCK.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create", "fluid_tank")));

        // The controller is fetched now, and its structure is read at tick 20, after the ports
        // have been placed.
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);

        helper.runAfterDelay(20, () -> {
            helper.assertTrue(tokamak.getStructure().isPresent(),
                    "the tokamak forms with cryogenic ports in its shell");
            org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructure structure =
                    tokamak.getStructure().get();
            // parts holds absolute positions, so the relative test position is converted before
            // the lookup.
            helper.assertTrue(structure.parts(org.solbenex.create_nuclearindustry.fusion.multiblock
                            .TokamakShellRole.CRYO_IN).contains(helper.absolutePos(in)),
                    "the inlet counts as CRYO_IN");
            helper.assertTrue(structure.parts(org.solbenex.create_nuclearindustry.fusion.multiblock
                            .TokamakShellRole.CRYO_OUT).contains(helper.absolutePos(out)),
                    "the outlet counts as CRYO_OUT");

            // el puerto de entrada entrega al tanque de helio liquido del controlador
            net.neoforged.neoforge.fluids.capability.templates.FluidTank liquid =
                    tokamak.cryoTanks().liquidHelium();
            // Emptying the tank first lets the check below require exactly 1000 mB after the fill.
            liquid.setFluid(net.neoforged.neoforge.fluids.FluidStack.EMPTY);

            java.util.Optional<IFluidHandler> inlet = handler(helper, in);
            helper.assertTrue(inlet.isPresent(), "the inlet has a fluid handler");
            // helio caliente: lo rechaza
            helper.assertTrue(inlet.get().fill(new FluidStack(AllNuclearFluids.HELIUM.get(), 100),
                    IFluidHandler.FluidAction.EXECUTE) == 0, "the inlet refuses warm helium");
            // The inlet must refuse warm helium but accept liquid helium, passing the whole 1000
            // mB into the controller's liquid tank.
            int filled = inlet.get().fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 1000),
                    IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled == 1000 && liquid.getFluidAmount() == 1000,
                    "liquid helium goes into the controller's tank, filled " + filled +
                            ", tank " + liquid.getFluidAmount());

            // y la otra punta: sale helio caliente de su propio tanque
            net.neoforged.neoforge.fluids.capability.templates.FluidTank warm =
                    tokamak.cryoTanks().warmHelium();
            // The warm tank is set to 500 mB, so draining 200 through the outlet must leave
            // exactly 300, which shows the outlet drains that tank.
            warm.setFluid(new FluidStack(AllNuclearFluids.HELIUM.get(), 500));

            java.util.Optional<IFluidHandler> outlet = handler(helper, out);
            helper.assertTrue(outlet.isPresent(), "the outlet has a fluid handler");
            net.neoforged.neoforge.fluids.FluidStack drained =
                    outlet.get().drain(200, IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper.isHelium(drained)
                            && drained.getAmount() == 200,
                    "warm helium comes out of the outlet, got " + drained.getAmount());
            helper.assertTrue(warm.getFluidAmount() == 300,
                    "it came from the controller's warm tank, left " + warm.getFluidAmount());
        });

        // Forty ticks later, the outlet should have pushed part of the remaining warm helium into
        // the Create tank north of it.
        helper.runAfterDelay(60, () -> {
            // la salida empuja el helio hacia el tanque de al lado
            java.util.Optional<IFluidHandler> outside = handler(helper, tank);
            helper.assertTrue(outside.isPresent(), "the Create tank has a fluid handler");
            net.neoforged.neoforge.fluids.FluidStack pushed = outside.get().getFluidInTank(0);
            helper.assertTrue(org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper.isHelium(pushed)
                            && pushed.getAmount() > 0,
                    "the outlet pushes warm helium into the tank beside it, got " + pushed.getAmount());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_41x9x41", timeoutTicks = 200)
    public static void vacuumPumpOffersPumpingSpeedWhileTurning(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 0);

        // The pump sits on the shell between the two cryo port heights, facing north toward its
        // motor.
        BlockPos pumpPos = northShell(0);
        helper.setBlock(pumpPos, CryoRegistry.FUSION_VACUUM_PUMP.get().defaultBlockState()
                .setValue(FusionVacuumPumpBlock.FACING, Direction.NORTH));
        // el motor, al norte de la bomba, mira hacia ella
        com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity motor =
                CryoplantTestBuilder.motor(helper, pumpPos.north(), Direction.SOUTH, 128);

        // The controller and pump are fetched before the first check so that both stages read the
        // same objects.
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        FusionVacuumPumpBlockEntity pump =
                (FusionVacuumPumpBlockEntity) helper.getBlockEntity(pumpPos);

        // running[0] is the controller's pumping speed and running[1] its pump count, both taken
        // while the motor still turns, so tick 80 can measure the drop.
        double[] running = new double[2];
        helper.runAfterDelay(40, () -> {
            helper.assertTrue(tokamak.getStructure().isPresent(),
                    "the tokamak forms with a vacuum pump in its shell");
            helper.assertTrue(tokamak.getStructure().get().parts(
                            org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole.VACUUM_PUMP)
                    .contains(helper.absolutePos(pumpPos)), "the pump counts as VACUUM_PUMP");

            // At 128 RPM the pump reports a pumping speed of exactly one pump.
            helper.assertTrue(Math.abs(pump.pumpSpeed() - 1.0) < 1e-6,
                    "at 128 RPM it is one full pump, got " + pump.pumpSpeed());
            running[0] = tokamak.getSupply().pumpSpeed();
            running[1] = tokamak.getSupply().pumpCount();

            // se para el motor
            motor.generatedSpeed.setValue(0);
        });

        // Forty ticks after the motor is set to zero, the pump must read 0, and the controller's
        // supply must show one pump's speed and one pump fewer.
        helper.runAfterDelay(80, () -> {
            helper.assertTrue(pump.pumpSpeed() == 0, "a stopped pump does not pump");
            double stopped = tokamak.getSupply().pumpSpeed();
            // The difference between the readings before and after is compared, not absolute
            // values, so any other pumping the tokamak has does not affect the check.
            helper.assertTrue(Math.abs(running[0] - stopped - 1.0) < 1e-6,
                    "the controller's pumping speed drops by one pump, " + running[0] + " -> " + stopped);
            helper.assertTrue(running[1] - tokamak.getSupply().pumpCount() == 1,
                    "and it counts one pump fewer");
            helper.succeed();
        });
    }

    // ---- Utilidades --------------------------------------------------------------

    private static int fill(GameTestHelper helper, BlockPos pos, FluidStack stack) {
        // Returns -1 when no handler exists at the position. That keeps "no port there" apart from
        // a handler that accepted 0 mB.
        java.util.Optional<IFluidHandler> handler = handler(helper, pos);
        return handler.map(h -> h.fill(stack, IFluidHandler.FluidAction.EXECUTE)).orElse(-1);
    }

    private static java.util.Optional<IFluidHandler> handler(GameTestHelper helper, BlockPos pos) {
        // The capability is looked up from the UP side at the absolute world position. ofNullable
        // turns a missing handler into an empty Optional, which callers assert on.
        return java.util.Optional.ofNullable(helper.getLevel().getCapability(
                Capabilities.FluidHandler.BLOCK, helper.absolutePos(pos), Direction.UP));
    }
}
