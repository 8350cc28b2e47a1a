package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.ArrayList;
import java.util.List;

import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;

/**
 * A vertical rocket column: per stage an engine section then its tanks, followed by one guidance section
 * and the payload. Parse errors carry a machine reason and the section index.
 */
public record RocketComposition(List<Integer> tanksPerStage, Payload payload) {

    public RocketComposition {
        // Copies first so later changes to the caller's list cannot break the checked invariant.
        tanksPerStage = List.copyOf(tanksPerStage);
        if (tanksPerStage.isEmpty() || tanksPerStage.size() > 3
                || tanksPerStage.stream().anyMatch(n -> n < 1 || n > 4)) {
            throw new IllegalArgumentException("One to three stages, each with one to four tanks");
        }
    }

    public enum Section { ENGINE, TANK, GUIDANCE, WARHEAD, KILL_VEHICLE, SATELLITE }

    /** The nose section decides whether the rocket carries a warhead, a kill vehicle or a satellite. */
    public enum Payload { WARHEAD, KILL_VEHICLE, SATELLITE }

    /** A composition carrying a warhead. */
    public RocketComposition(List<Integer> tanksPerStage) {
        this(tanksPerStage, Payload.WARHEAD);
    }

    public boolean interceptor() {
        return payload == Payload.KILL_VEHICLE;
    }

    public boolean satellite() {
        return payload == Payload.SATELLITE;
    }

    public static boolean payload(Section section) {
        return section == Section.WARHEAD || section == Section.KILL_VEHICLE || section == Section.SATELLITE;
    }

    /** Parses the column from the bottom, throwing {@link Invalid} at the first section that breaks the grammar. */
    public static RocketComposition parse(List<Section> sections) {
        // 4 is the smallest rocket (engine, tank, guidance, payload); 17 is the largest, three
        // stages of four tanks plus guidance and payload.
        if (sections.size() < 4 || sections.size() > 17) throw new Invalid(0, "height");
        List<Integer> stages = new ArrayList<>();
        int i = 0;
        while (i < sections.size() && sections.get(i) == Section.ENGINE) {
            // A fourth engine is reported at its own index.
            if (stages.size() == 3) throw new Invalid(i, "stages");
            int engine = i++;
            int tanks = 0;
            while (i < sections.size() && sections.get(i) == Section.TANK) { tanks++; i++; }
            // The tank error points just above the engine, where the first tank should be.
            if (tanks < 1 || tanks > 4) throw new Invalid(engine + 1, "tanks");
            stages.add(tanks);
        }
        if (stages.isEmpty()) throw new Invalid(0, "engine");
        if (i >= sections.size() || sections.get(i) != Section.GUIDANCE)
            throw new Invalid(i, "guidance");
        i++;
        if (i >= sections.size() || !payload(sections.get(i)))
            throw new Invalid(i, "warhead");
        Payload payload = switch (sections.get(i)) {
            case KILL_VEHICLE -> Payload.KILL_VEHICLE;
            case SATELLITE -> Payload.SATELLITE;
            default -> Payload.WARHEAD;
        };
        // Anything above the payload is an error, reported at the first extra section.
        if (i + 1 != sections.size()) throw new Invalid(i + 1, "extra");
        return new RocketComposition(stages, payload);
    }

    public static final class Invalid extends IllegalArgumentException {
        public final int index;
        public final String reason;

        public Invalid(int index, String reason) {
            super(reason + " at section " + index);
            this.index = index;
            this.reason = reason;
        }
    }

    public int height() {
        // Each stage is one engine plus its tanks, plus guidance and payload, e.g. [2,1] gives 3 +
        // 2 + 2 = 7.
        return tanksPerStage.stream().mapToInt(n -> n + 1).sum() + 2;
    }

    /** Section index of each stage's engine, bottom stage first. */
    public List<Integer> stageStarts() {
        List<Integer> starts = new ArrayList<>();
        int offset = 0;
        for (int tanks : tanksPerStage) {
            starts.add(offset);
            // Next engine follows this stage's tanks, e.g. [2,1] gives starts 0 and 3.
            offset += tanks + 1;
        }
        return List.copyOf(starts);
    }

    /** The stage model for {@code payloadMass}, with no CEP. */
    public MissileDesign design(double payloadMass) {
        return design(payloadMass, 0.0);
    }

    public MissileDesign design(double payloadMass, double cep) {
        return new MissileDesign(tanksPerStage.stream().map(n ->
                new MissileDesign.Stage(0.6 + 0.1 * n, 2.0 * n, 0.24, 4.0)).toList(),
                payloadMass, Math.max(0, cep));
    }
}
