package org.solbenex.create_nuclearindustry.missile.rocket;

import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;
import org.solbenex.create_nuclearindustry.missile.silo.AssembledRocket;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * What was read out of the block structure standing on the pad when a launch began.
 * <p>
 * One pass over the {@linkplain RocketContraption contraption} gives whether the array is built
 * correctly, the extra mass its off-axis blocks add to each stage, and where its engines sit.
 * <p>
 * If the assembly itself throws, the scan fails with the assembler's reason.
 */
public record RocketScan(
        /**
         * The assembled contraption, or null when the scan failed.
         */
        @Nullable
        RocketContraption contraption,
        /**
         * Absolute positions of every assembled block.
         */
        Set<BlockPos> captured,
        /**
         * Extra mass per stage from off-axis blocks, payload as the last entry.
         */
        double[] extraMass,
        /**
         * Engine nozzles found at each stage's base.
         */
        List<List<RocketShape.Nozzle>> extraNozzles,
        /**
         * Widest extent from the axis, in blocks.
         */
        float radius,
        /**
         * Empty when {@link #valid} is true.
         */
        String error,
        /**
         * Where the scan failed, or the floor when it did not.
         */
        BlockPos errorPos,
        /**
         * The assembler's own reason for an assembly failure, if it gave one.
         */
        @Nullable
        Component message
) {

    public boolean valid() {
        return error.isEmpty();
    }

    private static RocketScan failed(final String error, final BlockPos pos, @Nullable final Component message) {
        // A failed scan has no contraption, empty mass and nozzle lists, and a non-empty error.
        return new RocketScan(null, Set.of(), new double[0], List.of(), 0.5f, error, pos.immutable(), message);
    }

    /**
     * Read one column off the floor block. An {@link AssemblyException} is reported as a failed scan
     * rather than rethrown.
     */
    public static RocketScan scan(final Level level, final BlockPos floor, final AssembledRocket rocket) {
        RocketContraption contraption = new RocketContraption(rocket.height());
        try {
            if (!contraption.assemble(level, floor)) {
                return failed("assembly", floor, null);
            }
        } catch (AssemblyException e) {
            return failed("assembly", e.hasPosition() ? e.getPosition() : floor, e.component);
        }

        // Storage is initialised before the block walk, which reads inventories through the level.
        contraption.getStorage().initialize();

        List<Integer> starts = rocket.composition().stageStarts();
        int stages = starts.size();
        // Payload takes the top two blocks of the column.
        int payloadBottom = rocket.height() - 2;
        contraption.assignStages(starts, payloadBottom);

        Set<BlockPos> captured = new HashSet<>();
        for (BlockPos local : contraption.blocks().keySet()) {
            captured.add(floor.offset(local));
        }

        // One entry per stage plus a final entry for the payload.
        double[] extra = new double[stages + 1];
        List<List<RocketShape.Nozzle>> nozzles = new ArrayList<>();
        for (int s = 0; s < stages; s++) {
            nozzles.add(new ArrayList<>());
        }
        float radius = 0.5f;

        for (Map.Entry<BlockPos, StructureTemplate.StructureBlockInfo> entry : contraption.blocks().entrySet()) {
            BlockPos local = entry.getKey();
            BlockPos world = floor.offset(local);

            // The rocket may be at most 3 by 3 around its axis and must stay between the floor and
            // rocket height.
            if (Math.abs(local.getX()) > 1 || Math.abs(local.getZ()) > 1 || local.getY() < 1 || local.getY() > rocket.height()) {
                return failed("oversize", world, null);
            }

            // A block glued to a silo block outside the contraption fails the scan.
            for (Direction direction : Direction.values()) {
                BlockPos next = world.relative(direction);
                // Neighbours that are part of the rocket are skipped, so glue inside the rocket is
                // allowed.
                if (captured.contains(next)) {
                    continue;
                }
                BlockState neighbour = level.getBlockState(next);
                if (RocketContraption.isSilo(neighbour) && SuperGlueEntity.isGlued(level, world, direction, null)) {
                    return failed("glued_to_silo", next, null);
                }
            }

            // Blocks other than rocket sections must not hold items or fluids.
            if (!(level.getBlockEntity(world) instanceof RocketSectionEntity) && holdsSomething(level, world)) {
                return failed("cargo_not_empty", world, null);
            }

            // Axis blocks add no extra mass, radius or nozzle; only off-axis blocks do.
            if (local.getX() == 0 && local.getZ() == 0) {
                continue;
            }
            int stage = contraption.stageOf(local, stages);
            extra[stage] += MissileConfig.extraBlockMass;
            // Radius reaches to the block's outer face; one block off-axis gives 1.5.
            radius = Math.max(radius, Math.max(Math.abs(local.getX()), Math.abs(local.getZ())) + 0.5f);
            // An engine at the base of its stage adds a nozzle to that stage.
            if (entry.getValue().state().is(SiloRegistry.ENGINE.get()) && stage < stages && local.getY() - 1 == starts.get(stage)) {
                nozzles.get(stage).add(new RocketShape.Nozzle(local.getX(), local.getY() - 1, local.getZ()));
            }
        }
        return new RocketScan(contraption, captured, extra, nozzles, radius, "", floor, null);
    }

    /**
     * Whether a block holds any items or fluids through its {@link Capabilities} item or fluid handler.
     */
    private static boolean holdsSomething(final Level level, final BlockPos pos) {
        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (items != null) {
            for (int i = 0; i < items.getSlots(); i++) {
                if (!items.getStackInSlot(i).isEmpty()) {
                    return true;
                }
            }
        }

        IFluidHandler fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        if (fluids != null) {
            for (int i = 0; i < fluids.getTanks(); i++) {
                if (!fluids.getFluidInTank(i).isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds the scanned extra mass to each stage's dry mass, and the last entry to the payload.
     */
    public MissileDesign apply(final MissileDesign design) {
        // A failed scan leaves the design unchanged.
        if (extraMass.length == 0) {
            return design;
        }
        List<MissileDesign.Stage> stages = new ArrayList<>();
        for (int s = 0; s < design.stages().size(); s++) {
            MissileDesign.Stage stage = design.stages().get(s);
            // Stages beyond the scanned count get no extra; the last array entry is always the
            // payload.
            double extra = s < extraMass.length - 1 ? extraMass[s] : 0;
            stages.add(new MissileDesign.Stage(
                    stage.dryMass() + extra,
                    stage.propellant(),
                    stage.thrust(),
                    stage.exhaustVelocity()
            ));
        }
        return new MissileDesign(stages, design.payloadMass() + extraMass[extraMass.length - 1], design.cep());
    }

    /**
     * Stage bands for the {@link RocketShape}, built from the composition's stage starts with the scanned
     * engine nozzles added.
     * <p>
     * Each stage runs from its start up to just below the next stage's start, or below the payload for the
     * last one.
     */
    public RocketShape shape(final AssembledRocket rocket) {
        List<Integer> starts = rocket.composition().stageStarts();
        int payload = rocket.height() - 2;
        List<RocketShape.Stage> stages = new ArrayList<>();
        for (int s = 0; s < starts.size(); s++) {
            int bottom = starts.get(s);
            // Stage tops end one below the next stage start or below the payload; starts 1, 5 and
            // height 12 give bands 1..4 and 5..9.
            int top = (s + 1 < starts.size() ? starts.get(s + 1) : payload) - 1;
            List<RocketShape.Nozzle> stageNozzles = new ArrayList<>();
            // The centre nozzle is always present.
            stageNozzles.add(new RocketShape.Nozzle(0, bottom, 0));
            if (s < extraNozzles.size()) {
                stageNozzles.addAll(extraNozzles.get(s));
            }
            // Stages with no listed propellant are treated as solid.
            PropellantModel.Kind kind = s < rocket.propellants().size() ? rocket.propellants().get(s) : PropellantModel.Kind.SOLID;
            stages.add(new RocketShape.Stage(
                    bottom,
                    top,
                    stageNozzles,
                    kind == PropellantModel.Kind.LIQUID ? RocketShape.Propellant.LIQUID : RocketShape.Propellant.SOLID
            ));
        }
        return new RocketShape(rocket.height(), radius, stages, payload);
    }

    /**
     * Null when the scan failed.
     */
    @Nullable
    public RocketContraption contraption() {
        return contraption;
    }

    @Nullable
    public Component message() {
        return message;
    }
}
