/*
 * Builds blockstate definitions for the missile silo. blockStates first builds the section
 * multiparts, then a horizontal controller, a fuel port rotated to its facing, and a launch base
 * with one model per part. Every model is looked up as an existing file under block/<path> through
 * model(), so each referenced path must already exist as a model resource. name() turns enum
 * constants into the lower-case path segments used for the tank, warhead and propellant models.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.MultiPartBlockStateBuilder;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.missile.silo.LaunchBaseBlock;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionBlock;
import org.solbenex.create_nuclearindustry.missile.silo.RocketTankBlock;
import org.solbenex.create_nuclearindustry.missile.silo.RocketWarheadBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloFuelPortBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Blockstates for the missile silo blocks: a multipart per rocket section, with caps
 * and joints picked by its top and bottom joints, plus the controller, the fuel port
 * and the launch base.
 */
final class MissileArtData {

    private MissileArtData() {
    }

    static void blockStates(NuclearBlockStateProvider provider) {
        sections(provider);

        provider.horizontalBlock(SiloRegistry.CONTROLLER.get(),
                model(provider, "silo_controller/body"));

        // The port model is turned to the block's facing.
        ModelFile port = model(provider, "silo_fuel_port/body");
        // Sideways facings turn around Y by toYRot + 180, mod 360. NORTH (180) gives 0, SOUTH (0)
        // gives 180, EAST (270) gives 90 and WEST (90) gives 270. UP and DOWN tilt around X
        // instead.
        provider.getVariantBuilder(SiloRegistry.FUEL_PORT.get()).forAllStates(state -> {
            Direction facing = state.getValue(SiloFuelPortBlock.FACING);
            ConfiguredModel.Builder<?> builder = ConfiguredModel.builder().modelFile(port);
            return switch (facing) {
                case UP -> builder.rotationX(270).build();
                case DOWN -> builder.rotationX(90).build();
                default -> builder.rotationY(((int) facing.toYRot() + 180) % 360).build();
            };
        });

        // One model per tile of the formed base, or a single one when unformed.
        provider.getVariantBuilder(SiloRegistry.LAUNCH_BASE.get())
                .forAllStates(state -> {
                    LaunchBaseBlock.Part part = state.getValue(LaunchBaseBlock.PART);
                    // An unformed block (NONE) uses launch_base/single. Every other part maps to
                    // launch_base/formed_ followed by its serialized name, so each part needs a
                    // matching model.
                    String shape = part == LaunchBaseBlock.Part.NONE
                            ? "single" : "formed_" + part.getSerializedName();
                    return ConfiguredModel.builder()
                            .modelFile(model(provider, "launch_base/" + shape)).build();
                });
    }

    /**
     * One multipart per section: a body part, then the cap or joint model of each end
     * picked by its top and bottom joint.
     */
    private static void sections(NuclearBlockStateProvider provider) {
        // Six section blocks are covered. The body branch is chosen by identity for the engine,
        // then by type for tanks and warheads, and otherwise falls to a single body.
        for (DeferredHolder<Block, RocketSectionBlock> holder : List.of(
                SiloRegistry.ENGINE, SiloRegistry.TANK, SiloRegistry.GUIDANCE,
                SiloRegistry.WARHEAD, SiloRegistry.KILL_VEHICLE,
                SiloRegistry.SATELLITE_FAIRING)) {
            RocketSectionBlock block = holder.get();
            String id = holder.getId().getPath();
            MultiPartBlockStateBuilder builder =
                    provider.getMultipartBuilder(block);
            // The engine's body depends on what lies below it: no joint below means the lowest
            // engine and the first body. SAME or OTHER below selects the upper body, since a
            // multipart condition given several values matches any one of them.
            if (block == SiloRegistry.ENGINE.get()) {
                // The lowest engine of a stack has its own body.
                builder.part()
                        .modelFile(model(provider, id + "/body_first")).addModel()
                        .condition(RocketSectionBlock.BOTTOM, RocketSectionBlock.Joint.NONE).end();
                builder.part()
                        .modelFile(model(provider, id + "/body_upper")).addModel()
                        .condition(RocketSectionBlock.BOTTOM, RocketSectionBlock.Joint.SAME,
                                RocketSectionBlock.Joint.OTHER).end();
            } else if (block instanceof RocketTankBlock) {
                // One body part per propellant, each shown only for its own PROPELLANT value. The
                // model path uses the lower-case constant name.
                for (RocketTankBlock.Propellant propellant : RocketTankBlock.Propellant.values()) {
                    builder.part()
                            .modelFile(model(provider, id + "/body_" + name(propellant)))
                            .addModel()
                            .condition(RocketTankBlock.PROPELLANT, propellant).end();
                }
                // Frost on liquid-propellant tanks, one part per fill level.
                for (int level = 1; level <= 4; level++) {
                    builder.part()
                            .modelFile(model(provider, id + "/frost_" + level))
                            .addModel()
                            .condition(RocketTankBlock.PROPELLANT,
                                    RocketTankBlock.Propellant.LIQUID)
                            .condition(RocketTankBlock.FILL, level).end();
                }
            } else if (block instanceof RocketWarheadBlock) {
                // One body per charge.
                for (RocketWarheadBlock.Charge charge : RocketWarheadBlock.Charge.values()) {
                    // One body part per charge, each shown only for its own CHARGE value.
                    builder.part()
                            .modelFile(model(provider, id + "/body_" + name(charge)))
                            .addModel()
                            .condition(RocketWarheadBlock.CHARGE, charge).end();
                }
            } else {
                // No condition, so the body always shows for the remaining sections.
                builder.part().modelFile(model(provider, id + "/body")).addModel().end();
            }
            // Each end gets a cap when its joint is NONE and a joint model when it is OTHER. A
            // SAME end adds neither, so it shows only the body.
            builder.part().modelFile(model(provider, id + "/top_cap")).addModel()
                    .condition(RocketSectionBlock.TOP, RocketSectionBlock.Joint.NONE).end();
            builder.part().modelFile(model(provider, id + "/top_joint")).addModel()
                    .condition(RocketSectionBlock.TOP, RocketSectionBlock.Joint.OTHER).end();
            builder.part().modelFile(model(provider, id + "/bottom_cap")).addModel()
                    .condition(RocketSectionBlock.BOTTOM, RocketSectionBlock.Joint.NONE).end();
            builder.part().modelFile(model(provider, id + "/bottom_joint")).addModel()
                    .condition(RocketSectionBlock.BOTTOM, RocketSectionBlock.Joint.OTHER).end();
        }
    }

    private static String name(Enum<?> value) {
        // Locale.ROOT keeps lower-casing independent of the default locale, so model paths are the
        // same on every machine.
        return value.name().toLowerCase(Locale.ROOT);
    }

    private static ModelFile model(NuclearBlockStateProvider provider, String path) {
        // getExistingFile points to a model that is already present rather than generating one.
        // Every path passed in resolves under the mod's block/ folder.
        return provider.models().getExistingFile(provider.modLoc("block/" + path));
    }
}
