/*
 * Describes each multiblock the spawn command can place. For each one it gives a local box
 * anchored at the origin and a routine that places the blocks through a BlockPlacer and returns
 * the controller's local position. spawn moves that box to the requested world origin and clears
 * it. It then builds, shifts the returned controller into world coordinates and asks that
 * controller to form, so clearing, building and forming must happen in that order. formed and
 * problem later read the controller's block entity, matched by its type, to report whether the
 * structure assembled and, if not, a message explaining why.
 */
package org.solbenex.create_nuclearindustry.commands;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.gametest.AcceleratorTestBuilder;
import org.solbenex.create_nuclearindustry.gametest.BlockPlacer;
import org.solbenex.create_nuclearindustry.gametest.ContainmentTestBuilder;
import org.solbenex.create_nuclearindustry.gametest.CoolingTowerTestBuilder;
import org.solbenex.create_nuclearindustry.gametest.CryoplantTestBuilder;
import org.solbenex.create_nuclearindustry.gametest.FissionTestBuilder;
import org.solbenex.create_nuclearindustry.gametest.SteamGeneratorTestBuilder;
import org.solbenex.create_nuclearindustry.gametest.TokamakTestBuilder;
import org.solbenex.create_nuclearindustry.gametest.TurbineTestBuilder;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * The multiblocks the spawn command can build: one per machine, each described once and able to
 * build itself into the world it is handed.
 *
 * <p>The builders are the GameTest ones, placing through a {@link BlockPlacer}.
 */
public enum StructurePreset {

    /* --------------------------------------------------------------------- REACTOR */
    REACTOR("reactor") {
        // BoundingBox corners are inclusive, so 0..4 on each axis clears a 5×5×5 cube.
        @Override BoundingBox bounds() { return box(0, 0, 0, 4, 4, 4); }

        @Override BlockPos build(BlockPlacer placer) {
            // The same anchor is passed to build and to controllerAt, so the returned controller
            // matches the placed blocks; change both together.
            FissionTestBuilder.build(placer, BlockPos.ZERO, true);
            return FissionTestBuilder.controllerAt(BlockPos.ZERO);
        }
    },

    /* --------------------------------------------------------------------- TURBINES  (two of them;
       they differ by tier)                                                                            */
    TURBINE("turbine") {
        // Bounds and build both derive from the same tier-specific probe shape, so the cleared
        // volume and the placed turbine stay aligned.
        @Override BoundingBox bounds() { return turbineBounds(TurbineTier.STEAM); }
        @Override BlockPos build(BlockPlacer placer) { return buildTurbine(placer, TurbineTier.STEAM); }
    },

    FUSION_TURBINE("fusion_turbine") {
        @Override BoundingBox bounds() { return turbineBounds(TurbineTier.PLASMA); }
        @Override BlockPos build(BlockPlacer placer) { return buildTurbine(placer, TurbineTier.PLASMA); }
    },

    /* --------------------------------------------------------------------- COOLING TOWER */
    COOLING_TOWER("cooling_tower") {
        private static final int RADIUS = 4, HEIGHT = 12;

        // These extents are literals, not derived from RADIUS and HEIGHT, so editing either
        // constant means editing this box too; with RADIUS 4 the ring centre (5, 0, 5) is the
        // middle of 0..10 on x and z.
        @Override BoundingBox bounds() { return box(0, 0, 0, 10, 12, 10); }

        @Override BlockPos build(BlockPlacer placer) {
            BlockPos ring = new BlockPos(RADIUS + 1, 0, RADIUS + 1);
            return CoolingTowerTestBuilder.build(placer, ring, RADIUS, HEIGHT).controllerPos();
        }
    },

    /* --------------------------------------------------------------------- TOKAMAK */
    TOKAMAK("tokamak") {
        private static final int RADIUS = 4;

        @Override BoundingBox bounds() {
            // Adding one to the builder's controller-to-axis distance gives the half-width r; x
            // spans 0..2r and z spans 0..2r+1, one block longer.
            int r = TokamakGeometry.controllerToAxis(RADIUS) + 1;
            return box(0, 0, 0, 2 * r, 4, 2 * r + 1);
        }

        @Override BlockPos build(BlockPlacer placer) {
            int r = TokamakGeometry.controllerToAxis(RADIUS) + 1;
            // The controller is placed at (r, 2, r), centred on x and at mid-height of the 0..4
            // vertical range.
            BlockPos controller = new BlockPos(r, 2, r);
            TokamakTestBuilder.build(placer, controller, RADIUS, true, 256);
            // The position passed in serves as the builder's anchor; the real controller block is
            // computed from it and RADIUS, and that result is what spawn forms.
            return TokamakTestBuilder.controller(controller, RADIUS);
        }
    },

    /* --------------------------------------------------------------------- ACCELERATOR */
    ACCELERATOR("accelerator") {
        // A single layer two blocks wide and eighteen long, from z 0 to 17 inclusive.
        @Override BoundingBox bounds() { return box(0, 0, 0, 1, 0, 17); }

        @Override BlockPos build(BlockPlacer placer) {
            AcceleratorTestBuilder.linac(placer, BlockPos.ZERO, 8, true);
            AcceleratorTestBuilder.machines(placer, BlockPos.ZERO);
            // The controller is taken to sit at the local origin, so form, formed and problem all
            // look at the anchor block.
            return BlockPos.ZERO;
        }
    },

    /* --------------------------------------------------------------------- STEAM GENERATOR */
    STEAM_GENERATOR("steam_generator") {
        private static final int HEIGHT = 4;

        // HEIGHT - 1 as the inclusive top gives four layers (y 0..3) over a 3×3 footprint centred
        // on the bottom block at (1, 0, 1).
        @Override BoundingBox bounds() { return box(0, 0, 0, 2, HEIGHT - 1, 2); }

        @Override BlockPos build(BlockPlacer placer) {
            BlockPos bottom = new BlockPos(1, 0, 1);
            SteamGeneratorTestBuilder.build(placer, bottom, HEIGHT);
            return SteamGeneratorTestBuilder.controller(bottom);
        }
    },

    /* --------------------------------------------------------------------- CRYOPLANT */
    CRYOPLANT("cryoplant") {
        private static final int HEIGHT = 4;

        // Same four layers as the steam generator, but z runs 0..3, making the footprint 3×4
        // around a bottom block at (1, 0, 1).
        @Override BoundingBox bounds() { return box(0, 0, 0, 2, HEIGHT - 1, 3); }

        @Override BlockPos build(BlockPlacer placer) {
            BlockPos bottom = new BlockPos(1, 0, 1);
            // Three compressors share the four layers, so each creative motor (16384 SU per RPM) carries its own.
            CryoplantTestBuilder.build(placer, bottom, HEIGHT, 3, 128);
            return CryoplantTestBuilder.controller(bottom);
        }
    },

    /* --------------------------------------------------------------------- CONTAINMENT */
    CONTAINMENT("containment") {
        // Shifts the room so its minimum corner sits at the local origin.
        private static final BlockPos OFFSET = new BlockPos(
                -ContainmentTestBuilder.ROOM_MIN.getX(),
                -ContainmentTestBuilder.ROOM_MIN.getY(),
                -ContainmentTestBuilder.ROOM_MIN.getZ());

        @Override BoundingBox bounds() {
            // Because OFFSET is the negated room minimum, ROOM_MAX + OFFSET equals ROOM_MAX −
            // ROOM_MIN. For example, a room from (−3, 0, −3) to (3, 5, 3) gives a box of 0..6,
            // 0..5, 0..6.
            BlockPos max = ContainmentTestBuilder.ROOM_MAX.offset(OFFSET);
            return box(0, 0, 0, max.getX(), max.getY(), max.getZ());
        }

        @Override BlockPos build(BlockPlacer placer) {
            // Room and monitor are shifted by the same OFFSET; the monitor is returned as the
            // controller, though form never asks it to assemble.
            ContainmentTestBuilder.concreteRoom(placer, OFFSET);
            return ContainmentTestBuilder.MONITOR.offset(OFFSET);
        }
    };

    /**
     * The lowercase key each constant supplies, exposed through id().
     */
    private final String id;

    StructurePreset(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Its extent, anchored at its origin; this is the volume {@link #spawn} clears. */
    abstract BoundingBox bounds();

    /** Builds it with its local origin at {@code placer} zero, and returns the controller, in those
     *  local coordinates. */
    abstract BlockPos build(BlockPlacer placer);

    /** Where {@link #spawn} put the controller and the volume the structure occupies. */
    public record Spawned(BlockPos controller, BoundingBox bounds) {}

    /**
     * Builds it into {@code level} at {@code origin}, clearing its own volume first, then asks the
     * controller to form. With {@code fuelled}, a reactor is also loaded with fuel and filled with water.
     */
    public Spawned spawn(ServerLevel level, BlockPos origin, boolean fuelled) {
        // Translates the local box to world space. For example, the reactor spawned at (100, 64,
        // −20) clears x 100..104, y 64..68 and z −20..−16.
        BoundingBox box = bounds().moved(origin.getX(), origin.getY(), origin.getZ());

        // The corners are inclusive, matching BoundingBox, so every block the structure can occupy
        // is visited.
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
                box.maxX(), box.maxY(), box.maxZ())) {
            // Clear whatever is in the way.
            if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }

        // build reports the controller in local coordinates, so adding origin gives its world
        // position, which must point at the block entity it placed.
        BlockPos controller = origin.offset(build(BlockPlacer.of(level, origin)));

        // Formed only now, once every block has been placed.
        var entity = level.getBlockEntity(controller);
        // A missing block entity or one of no recognised type falls through every branch of form
        // and nothing happens.
        form(entity);

        // Only a reactor controller reacts to fuelled; every other preset ignores the flag.
        if (fuelled && entity instanceof org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity r) {
            // Six fuel assemblies and a full tank of water.
            for (int i = 0; i < 6; i++) r.getPhysicsSimulator().loadFuelAssembly(5.0f);
            // The stack is sized to the tank capacity and EXECUTE performs the fill rather than
            // simulating it, so the tank ends full.
            r.fillCoolant(new net.neoforged.neoforge.fluids.FluidStack(
                    net.minecraft.world.level.material.Fluids.WATER, r.getTankCapacity()),
                    net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        }

        return new Spawned(controller, box);
    }

    /** Asks the controller to assemble itself, where there is anything to ask. */
    private static void form(net.minecraft.world.level.block.entity.BlockEntity be) {
        // Branches are tried in order and the first type match wins; each passes null to
        // attemptFormation.
        if (be instanceof org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity r) {
            r.attemptFormation(null);
        } else if (be instanceof org.solbenex.create_nuclearindustry.turbine
                .AbstractTurbineControllerBlockEntity t) {
            t.attemptFormation(null);
        } else if (be instanceof org.solbenex.create_nuclearindustry.coolingtower
                .blockentity.CoolingTowerControllerBlockEntity ct) {
            ct.attemptFormation(null);
        } else if (be instanceof org.solbenex.create_nuclearindustry.fusion
                .blockentity.FusionReactorBlockEntity tk) {
            tk.attemptFormation(null);
        } else if (be instanceof org.solbenex.create_nuclearindustry.accelerator
                .blockentity.AcceleratorControllerBlockEntity ac) {
            ac.attemptFormation(null);
        } else if (be instanceof org.solbenex.create_nuclearindustry.reactor.pwr
                .steamgen.SteamGeneratorControllerBlockEntity sg) {
            sg.attemptFormation(null);
        } else if (be instanceof org.solbenex.create_nuclearindustry.fusion.cryo
                .plant.CryoplantControllerBlockEntity cp) {
            cp.attemptFormation(null);
        }
        // The containment monitor is not asked to form.
    }

    /** Whether the structure whose controller is at {@code controller} has formed. */
    public static boolean formed(ServerLevel level, BlockPos controller) {
        // A null or unrecognised block entity fails every instanceof test and reports not formed.
        var be = level.getBlockEntity(controller);
        if (be instanceof org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity r) return r.isFormed();
        // Turbines and cooling towers count as formed when their structure Optional is present
        // rather than through an isFormed flag.
        if (be instanceof org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity t)
            return t.getStructure().isPresent();
        if (be instanceof org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity ct)
            return ct.getStructure().isPresent();
        if (be instanceof org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity tk)
            return tk.isFormed();
        if (be instanceof org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity ac)
            return ac.isFormed();
        if (be instanceof org.solbenex.create_nuclearindustry.reactor.pwr.steamgen
                .SteamGeneratorControllerBlockEntity sg) return sg.isFormed();
        if (be instanceof org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlockEntity cp)
            return cp.isFormed();
        // The containment monitor reports sealed() here, since it is never asked to form.
        if (be instanceof org.solbenex.create_nuclearindustry.reactor.pwr.containment
                .ContainmentMonitorBlockEntity m) return m.sealed();
        return false;
    }

    /** Why it has not taken yet — for the command to say, rather than leave the player to guess. */
    public static net.minecraft.network.chat.Component problem(ServerLevel level, BlockPos controller) {
        // Each branch turns the controller's stored validation result into chat text, mostly
        // through MultiblockText.
        var be = level.getBlockEntity(controller);
        if (be instanceof org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity r)
            return org.solbenex.create_nuclearindustry.multiblock.MultiblockText
                    .text(r.getLastValidation().primaryMessage());
        if (be instanceof org.solbenex.create_nuclearindustry.turbine
                .AbstractTurbineControllerBlockEntity t)
            return org.solbenex.create_nuclearindustry.multiblock.MultiblockText
                    .text(t.getValidationMessage());
        if (be instanceof org.solbenex.create_nuclearindustry.coolingtower
                .blockentity.CoolingTowerControllerBlockEntity ct)
            return org.solbenex.create_nuclearindustry.multiblock.MultiblockText
                    .text(ct.getValidationMessage());
        if (be instanceof org.solbenex.create_nuclearindustry.fusion
                .blockentity.FusionReactorBlockEntity tk)
            return org.solbenex.create_nuclearindustry.multiblock.MultiblockText
                    .text(tk.getValidationMessage());
        // The accelerator supplies its own Component rather than a message for MultiblockText.
        if (be instanceof org.solbenex.create_nuclearindustry.accelerator
                .blockentity.AcceleratorControllerBlockEntity ac)
            return ac.validationText();
        if (be instanceof org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlockEntity cp)
            return org.solbenex.create_nuclearindustry.multiblock.MultiblockText
                    .text(cp.getValidationMessage());
        // For the containment monitor there is no validation message, only a fixed translatable
        // line saying it is measuring.
        if (be instanceof org.solbenex.create_nuclearindustry.reactor.pwr.containment
                .ContainmentMonitorBlockEntity)
            return net.minecraft.network.chat.Component.translatable(
                    "commands.create_nuclearindustry.spawn.measuring");
        // Any block entity matched by no branch above, including a null one, yields a literal
        // question mark.
        return net.minecraft.network.chat.Component.literal("?");
    }

    // ────────────────────────────────────────────────────────── shared

    /** The turbine builder's own shape, moved so its minimum corner sits at the origin. */
    private static BoundingBox turbineBounds(TurbineTier tier) {
        // Probes the shape with fixed 5, 5, 8 dimensions at the zero anchor, then shifts it so its
        // minimum corner lands on the origin. For example, a probe minimum of (−2, 0, −3) moves
        // the box by (2, 0, 3).
        BoundingBox probe = TurbineTestBuilder.shape(tier, BlockPos.ZERO, 5, 5, 8).bounds();
        return probe.moved(-probe.minX(), -probe.minY(), -probe.minZ());
    }

    private static BlockPos buildTurbine(BlockPlacer placer, TurbineTier tier) {
        BoundingBox probe = TurbineTestBuilder.shape(tier, BlockPos.ZERO, 5, 5, 8).bounds();
        // Negating the probe's minimum places the anchor so the built turbine fills exactly the
        // box turbineBounds returns; both must keep the same tier and dimensions.
        BlockPos controller = new BlockPos(-probe.minX(), -probe.minY(), -probe.minZ());
        TurbineStructure structure = TurbineTestBuilder.build(placer, tier, controller, 5, 5, 8);
        // The structure's own controller position is returned, not the anchor, since the two may
        // differ.
        return structure.controllerPos;
    }

    private static BoundingBox box(int x0, int y0, int z0, int x1, int y1, int z1) {
        // Arguments are the minimum and then maximum corner, both inclusive, as every preset's
        // bounds assumes.
        return new BoundingBox(x0, y0, z0, x1, y1, z1);
    }
}
