package org.solbenex.create_nuclearindustry.missile.flight;

import java.util.ArrayList;
import java.util.List;

/**
 * The logical rocket behind a dynamic model: its height and width, its stages with their
 * nozzles, and where the payload starts.
 */
public record RocketShape(
        int height, // in sections
        float radius, // body half-width
        List<Stage> stages, // the booster stages
        int payloadBottom // first section above the stages

) {
    public static final int MAX_HEIGHT = 32;
    public static final int MAX_STAGES = 3;
    public static final int MAX_NOZZLES = 9;

    public enum Propellant { SOLID, LIQUID;

    public static Propellant byId(int id) {
        // Any id other than 1, including unknown or corrupt ones, falls back to SOLID.
        return id == 1 ? LIQUID : SOLID;
    }}

    /** Position in sections. */
    public record Nozzle(float x, float y, float z) {}

    /** Sections bottom to top, both inclusive. */
    public record Stage(int bottom, int top, List<Nozzle> nozzles, Propellant propellant) {

    public Stage {
        // Clamped to the shape's limits.
        bottom = Math.max(0, Math.min(RocketShape.MAX_HEIGHT - 1, bottom));
        // Top is never below bottom, so a stage always spans at least one section.
        top = Math.max(bottom, Math.min(RocketShape.MAX_HEIGHT - 1, top));
        // Keeps at most 9 nozzles and copies them into an immutable list.
        nozzles = List.copyOf(nozzles.subList(0, Math.min(RocketShape.MAX_NOZZLES, nozzles.size())));
        if (propellant == null) propellant = Propellant.SOLID;
    }}

    /** Fallback shape for legacy flights. */
    public static final RocketShape LEGACY = new RocketShape(2, 0.3f,
            List.of(new Stage(0, 1, List.of(new Nozzle(0, 0, 0)), Propellant.SOLID)), 2);

    public RocketShape {
        height = Math.max(1, Math.min(MAX_HEIGHT, height));
        // The radius is held between 0.1 and 1.5 whatever comes in from save or wire.
        radius = Math.max(0.1f, Math.min(1.5f, radius));
        stages = List.copyOf(stages.subList(0, Math.min(MAX_STAGES, stages.size())));
        // Clamped against the already clamped height, so payloadBottom is never above the top.
        payloadBottom = Math.max(0, Math.min(height, payloadBottom));
    }

    /** Layout for a single column of sections, with a stage starting at each of the given sections. */
    public static RocketShape column(int sections, List<Integer> stageStarts) {
        // No sections or no stage starts gives the legacy two-section shape.
        if (sections <= 0 || stageStarts.isEmpty()) return LEGACY;
        // The top two sections are the payload; e.g. 6 sections puts the payload at 4.
        int payloadBottom = Math.max(0, sections - 2);
        List<Stage> stages = new ArrayList<>();
        for (int i = 0; i < stageStarts.size() && i < MAX_STAGES; i++) {
            int bottom = stageStarts.get(i);
            // Each stage runs up to the section below the next start; the last ends just below the
            // payload. With starts [0,2] and 6 sections, this gives stages 0..1 and 2..3.
            int top = (i + 1 < stageStarts.size() ? stageStarts.get(i + 1) : payloadBottom) - 1;
            stages.add(new Stage(bottom, top, List.of(new Nozzle(0, bottom, 0)), Propellant.SOLID));
        }
        return new RocketShape(sections, 0.5f, stages, payloadBottom);
    }

    /** The lowest section still attached with the given stage active. */
    public int attachedBottom(int stage, boolean burnedOut) {
        // Once burned out, or past the last stage, only the payload is still attached.
        if (burnedOut || stage >= stages.size()) return payloadBottom;
        return stages.get(Math.max(0, stage)).bottom();
    }

    /** The given stage, or null if there is none. */
    public Stage stage(int stage) {
        return stage < 0 || stage >= stages.size() ? null : stages.get(stage);
    }
}
