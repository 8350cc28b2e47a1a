/*
 * Builds an immutable LaunchDiagram snapshot of a silo from world state. build scans the rocket
 * sections stacked on the pad and maps the controller's error string to a site area or a pinned
 * cell. It then parses the section kinds and derives one Cell per section. When an assembled
 * rocket exists, or a validator preview after a charge error, and the stack parses, it adds
 * per-stage fill, twr, delta-v, burn time and range. Ranges are memoised in a small shared cache.
 * It also summarises the topmost payload's warhead, checks the base under the pad, and takes
 * advice from either a charge hint or RocketAdvisor.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;
import org.solbenex.create_nuclearindustry.missile.physics.StageStats;

/** Reads the rocket column above a silo and turns it into a presentational snapshot. */
public final class LaunchDiagrams {

    /** Per-stage reach, cached by design and flight parameters. */
    private record ReachKey(MissileDesign design, BallisticModel.Params params) {}
    /**
     * Access-ordered LinkedHashMap used as an LRU cache: each get moves the key to the end, and
     * removeEldestEntry drops the least recently used entry once a put takes the size past 32.
     */
    private static final Map<ReachKey, List<Double>> REACH =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<ReachKey, List<Double>> eldest) {
                    return size() > 32;
                }
            };
    private LaunchDiagrams() {}

    public static LaunchDiagram build(SiloControllerEntity controller) {
        Level level = controller.getLevel();
        if (level == null) return LaunchDiagram.EMPTY;

        // Cells are counted from the block directly above the controller's floor, so index 0 is
        // the bottom section.
        BlockPos base = controller.floor().above();
        List<RocketSectionEntity> parts = new ArrayList<>();
        List<RocketComposition.Section> kinds = new ArrayList<>();
        // Scanning stops at the first unloaded position or non-section block, so the cells are
        // only the contiguous stack from the pad, capped at 18; a full 18 is one more than parse
        // accepts and fails with a height error.
        for (int i = 0; i < 18; i++) {
            BlockPos at = base.above(i);
            if (!level.isLoaded(at) || !(level.getBlockEntity(at) instanceof RocketSectionEntity part)) break;
            parts.add(part);
            kinds.add(part.section());
        }

        String error = controller.error();
        BlockPos errorPos = controller.errorPos();
        int errorCell = -1;
        byte where = LaunchDiagram.WHERE_NONE;
        if (!error.isEmpty()) {
            // Vertical offset of the error from the pad, e.g. an error at base Y+4 gives 4; a
            // position below the pad gives a negative index that is never pinned.
            int index = errorPos.getY() - base.getY();
            where = switch (error) {
                // Known site errors map to fixed areas; any other reason starts as
                // WHERE_CONTROLLER and may be pinned below.
                case "base", "wall" -> LaunchDiagram.WHERE_BASE;
                case "interior" -> LaunchDiagram.WHERE_CLEARANCE;
                case "exit" -> LaunchDiagram.WHERE_EXIT;
                default -> LaunchDiagram.WHERE_CONTROLLER;
            };
            // A column error at the rocket axis is pinned to its cell.
            if (where == LaunchDiagram.WHERE_CONTROLLER
                    && errorPos.getX() == base.getX() && errorPos.getZ() == base.getZ()
                    && index >= 0 && index < 18) {
                errorCell = index;
                where = LaunchDiagram.WHERE_CELL;
            }
        }

        RocketComposition composition = null;
        try {
            composition = RocketComposition.parse(kinds);
        } catch (RocketComposition.Invalid ignored) {
            // An invalid stack yields cells and highlights only, no stage data.
        }
        // starts holds each stage's engine index; that stage's tanks are read from starts+1
        // onward.
        List<Integer> starts = composition == null ? List.of() : composition.stageStarts();
        List<LaunchDiagram.Cell> cells = new ArrayList<>();
        LaunchDiagram.WarheadInfo warhead = LaunchDiagram.WarheadInfo.NONE;
        // stage counts engines seen so far, starting at -1 so the first engine is stage 0;
        // sections below the first engine keep stage -1.
        int stage = -1;
        for (int i = 0; i < parts.size(); i++) {
            RocketSectionEntity part = parts.get(i);
            if (part.section() == RocketComposition.Section.ENGINE) stage++;
            // Guidance and payload cells are tagged stage 3; engines and tanks take their stage
            // capped at 2, so a fourth engine in an invalid stack still shows as stage 2.
            int cellStage = part.section() == RocketComposition.Section.GUIDANCE
                    || RocketComposition.payload(part.section())
                    ? 3 : Math.min(stage, 2);
            byte flags = i == errorCell ? LaunchDiagram.Cell.ERROR : 0;
            int fill = 0;
            if (part.section() == RocketComposition.Section.TANK) {
                // Fill fraction as a rounded percent, e.g. 0.456 becomes 46.
                fill = (int) Math.round(part.propellant().fill() * 100.0);
                if (part.propellant().liquid()) flags |= LaunchDiagram.Cell.LIQUID;
                if (fill > 0) flags |= LaunchDiagram.Cell.LOADED;
            } else {
                // Non-tank sections have no percentage; they are only loaded or not loaded.
                for (int slot = 0; slot < part.contents().getSlots(); slot++)
                    if (!part.contents().getStackInSlot(slot).isEmpty()) flags |= LaunchDiagram.Cell.LOADED;
                if ((flags & LaunchDiagram.Cell.LOADED) != 0) fill = 100;
            }
            cells.add(new LaunchDiagram.Cell((byte) part.section().ordinal(), (byte) cellStage, (byte) fill, flags));
            // Each payload section overwrites warhead, so with several payloads the topmost one is
            // reported; with none it stays NONE.
            if (RocketComposition.payload(part.section())) warhead = warhead(part);
        }

        AssembledRocket rocket = controller.rocket();
        MissileDesign design = controller.currentDesign();
        if (rocket == null && composition != null && error.startsWith("charge")) {
            // A charge error leaves no assembled rocket, so a preview supplies the per-stage stats.
            RocketValidator.Result preview = RocketValidator.preview(level, base);
            rocket = preview.rocket();
            design = rocket == null ? null : rocket.design(0.0);
        }
        List<LaunchDiagram.StageInfo> stages = new ArrayList<>();
        // Stage rows need a rocket, a design and a parsed composition; if any is missing, stages
        // stays empty.
        if (rocket != null && design != null && composition != null) {
            List<StageStats> stats = StageStats.of(design, MissileConfig.gravity);
            List<Double> ranges = ranges(rocket, design);
            // Runs to the shorter of the parsed stage list and the computed stats.
            for (int s = 0; s < Math.min(starts.size(), stats.size()); s++) {
                int tanks = composition.tanksPerStage().get(s);
                double fill = 0;
                boolean liquid = false;
                for (int t = 0; t < tanks; t++) {
                    PropellantModel.Tank tank = parts.get(starts.get(s) + 1 + t).propellant();
                    fill += tank.fill();
                    liquid |= tank.liquid();
                }
                StageStats stat = stats.get(s);
                // Stage fill is the mean of its tank fractions as a percent: tanks at 0.5 and 1.0
                // give 1.5 * 100 / 2 = 75, and tanks is at least one by the composition's
                // invariant. Burn ticks are divided by 20 to give seconds, and liquid is 1 if any
                // tank is liquid.
                stages.add(new LaunchDiagram.StageInfo((byte) tanks, (byte) (liquid ? 1 : 0),
                        (byte) Math.round(fill * 100 / tanks), (float) stat.twr(),
                        (float) stat.deltaV(), (float) (stat.burnTicks() / 20.0), ranges.get(s).floatValue()));
            }
        }

        // hasBase needs all nine blocks of the 3x3 around the controller's floor to be loaded and
        // to match LAUNCH_BASES; a single failure clears it.
        boolean hasBase = true;
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            BlockPos at = controller.floor().offset(x, 0, z);
            hasBase &= level.isLoaded(at) && level.getBlockState(at).is(SiloRegistry.LAUNCH_BASES);
        }
        // Without a base the site is SITE_NONE; an empty column or a shaft shorter than the stack
        // gives SITE_PLATFORM; otherwise SITE_SILO.
        byte site = !hasBase ? LaunchDiagram.SITE_NONE
                : parts.isEmpty() || controller.shaftHeight() < parts.size()
                ? LaunchDiagram.SITE_PLATFORM : LaunchDiagram.SITE_SILO;
        return new LaunchDiagram(List.copyOf(cells), List.copyOf(stages), warhead, errorCell,
                where, error, advice(kinds, parts, error, errorCell), (float) controller.reach(),
                (float) controller.cep(), (byte) controller.guidance().ordinal(), site,
                controller.launchDelay());
    }

    /** Charge errors advise loading cores into the warhead; structural errors use the advisor. */
    private static List<LaunchDiagram.Advice> advice(List<RocketComposition.Section> kinds,
                                                     List<RocketSectionEntity> parts,
                                                     String error, int errorCell) {
        // The charge hint applies only when the error was pinned to a cell within the scanned
        // parts. Its mask is the WARHEAD section bit, and the last field is the core count from
        // that cell's contents.
        if (error.startsWith("charge") && errorCell >= 0 && errorCell < parts.size())
            return List.of(new LaunchDiagram.Advice((byte) errorCell, LaunchDiagram.Advice.INFO,
                    (byte) (1 << RocketComposition.Section.WARHEAD.ordinal()), error,
                    WarheadBay.cores(parts.get(errorCell).contents())));
        // Otherwise the grammar walk decides, whether or not an error is set.
        return RocketAdvisor.advise(kinds);
    }

    /** Maximum range for each stage prefix, cached by design and flight parameters. */
    private static List<Double> ranges(AssembledRocket rocket, MissileDesign design) {
        // Ranges are cached per pair of design and the current flight parameters.
        ReachKey key = new ReachKey(design, MissileConfig.flightParams());
        List<Double> cached = REACH.get(key);
        if (cached != null) return cached;
        List<Double> ranges = new ArrayList<>();
        // Entry k is the max range of the first k stages with the full payload mass and CEP, e.g.
        // a three-stage design gives ranges for stages 1, 1-2 and 1-3; build reads entry s for
        // stage s.
        for (int k = 1; k <= design.stages().size(); k++)
            ranges.add(MissileFlight.maxRange(new MissileDesign(
                    design.stages().subList(0, k), design.payloadMass(), design.cep()),
                    key.params));
        // The cached list is immutable, so callers that share it through the cache cannot alter
        // it.
        List<Double> result = List.copyOf(ranges);
        REACH.put(key, result);
        return result;
    }

    /**
     * Derives power, destruction radius, fallout radius and payload mass by warhead kind; a kind
     * without a case keeps the warhead's own power and radius with zero fallout.
     */
    private static LaunchDiagram.WarheadInfo warhead(RocketSectionEntity part) {
        Warhead warhead = part.warhead();
        float power = warhead.power();
        int radius = warhead.destructionRadius();
        int fallout = 0;
        switch (warhead.kind()) {
            // Fission fallout is the larger of the radius-based fallout and, only when salted, the
            // salting's dirty fallout radius.
            case FISSION -> fallout = Math.max(NuclearDetonation.falloutRadius(radius),
                    warhead.salting() > 0
                            ? DirtyWarheadStats.falloutRadius(warhead.salting()) : 0);
            // The warhead carries no power of its own; its burst is the load's dirty blast.
            case DIRTY -> {
                power = DirtyWarheadStats.blastPower(warhead.salting());
                fallout = warhead.threatRadius();
            }
            case THERMONUCLEAR -> {
                // Thermonuclear power and fallout both come from its stats under the configured
                // caps, replacing the warhead's own power.
                ThermonuclearStats.Result stats =
                        warhead.thermo().stats(ExplosiveConfig.thermonuclearCaps());
                power = stats.power();
                fallout = stats.falloutRadius();
            }
            // Conventional charges report their threat radius as the radius, with no fallout.
            case CONVENTIONAL -> radius = warhead.threatRadius();
            default -> {}
        }
        return new LaunchDiagram.WarheadInfo((byte) warhead.kind().ordinal(), power, radius,
                fallout, (float) part.payloadMass());
    }
}
