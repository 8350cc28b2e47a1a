/*
 * Rebuilds the stage rows on the client from the diagram's column cells when the server sent none.
 * It turns the section indices into a RocketComposition and builds propellant stages from the tank
 * cells. It then runs StageStats and MissileFlight to fill in each row. One instance keeps the
 * last diagram and its rows, so repeated calls with an equal diagram skip the work.
 */
package org.solbenex.create_nuclearindustry.missile.silo.client;

import java.util.ArrayList;
import java.util.List;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;
import org.solbenex.create_nuclearindustry.missile.physics.StageStats;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchDiagram;
import org.solbenex.create_nuclearindustry.missile.silo.RocketComposition;

/**
 * Reconstruye en el cliente las filas de etapas cuando el diagrama llega sin ellas por un
 * error de carga; el resultado se guarda mientras el diagrama no cambie.
 */
public final class ConsoleStages {
    private LaunchDiagram snapshot;
    private List<LaunchDiagram.StageInfo> rows = List.of();

    public List<LaunchDiagram.StageInfo> rows(LaunchDiagram diagram) {
        // Rows sent by the server are returned as they are and are never cached.
        if (!diagram.stages().isEmpty()) {
            return diagram.stages();
        }
        // The cache also holds empty results, so a diagram that cannot be rebuilt is not retried
        // until it changes.
        if (diagram.equals(snapshot)) {
            return rows;
        }
        snapshot = diagram;
        rows = List.of();
        // Only errors whose key starts with "charge_" are rebuilt; any other error leaves the
        // screen without rows.
        if (!diagram.error().startsWith("charge_")) {
            return rows;
        }
        // A composition or stage model that throws IllegalArgumentException leaves the cached rows
        // empty.
        try {
            var kinds = RocketComposition.Section.values();
            var column = new ArrayList<RocketComposition.Section>();
            for (var cell : diagram.column()) {
                // A ghost cell or a section index outside the enum aborts the rebuild with empty
                // rows.
                if (cell.has(LaunchDiagram.Cell.GHOST) || cell.section() < 0 || cell.section() >= kinds.length) {
                    return rows;
                }
                column.add(kinds[cell.section()]);
            }
            var composition = RocketComposition.parse(column);
            List<PropellantModel.Stage> stages = new ArrayList<>();
            for (int s = 0; s < composition.stageStarts().size(); s++) {
                List<PropellantModel.Tank> tanks = new ArrayList<>();
                for (int t = 0; t < composition.tanksPerStage().get(s); t++) {
                    // A stage's tanks are the cells that directly follow its start cell, at start
                    // + 1 + t.
                    var cell = diagram.column().get(composition.stageStarts().get(s) + 1 + t);
                    // Fill is a percentage turned into liquid units by integer math, for example
                    // 73 becomes 73 * 1000 / 100 = 730.
                    int liquid = Math.clamp(cell.fill(), 0, 100) * 1000 / 100;
                    // A liquid cell gives the tank that amount twice; any other cell passes only
                    // whether its fill is positive, with zero amounts.
                    tanks.add(cell.has(LaunchDiagram.Cell.LIQUID) ? new PropellantModel.Tank(false, liquid, liquid)
                            : new PropellantModel.Tank(cell.fill() > 0, 0, 0));
                }
                stages.add(PropellantModel.stage(tanks));
            }
            var design = new MissileDesign(stages.stream().map(PropellantModel.Stage::design).toList(),
                    diagram.warhead().mass(), diagram.cep());
            var stats = StageStats.of(design, MissileConfig.gravity);
            List<LaunchDiagram.StageInfo> result = new ArrayList<>();
            for (int s = 0; s < stages.size(); s++) {
                var stage = stages.get(s);
                int tanks = composition.tanksPerStage().get(s);
                var stat = stats.get(s);
                // Reach for row s uses only stages 0 to s, so each row shows the range reached
                // with the stages up to that one.
                float reach = (float) MissileFlight.maxRange(new MissileDesign(
                        design.stages().subList(0, s + 1), design.payloadMass(), design.cep()),
                        MissileConfig.flightParams());
                // The fill byte is the stage fill averaged per tank, for example 1.5 over 2 tanks
                // rounds to 75. Burn ticks are divided by 20 to give seconds.
                result.add(new LaunchDiagram.StageInfo((byte) tanks,
                        (byte) (stage.kind() == PropellantModel.Kind.LIQUID ? 1 : 0),
                        (byte) Math.round(stage.fill() * 100.0 / tanks),
                        (float) stat.twr(), (float) stat.deltaV(), (float) (stat.burnTicks() / 20.0), reach));
            }
            rows = List.copyOf(result);
        } catch (IllegalArgumentException ignored) {
            // Composición no válida: la pantalla se queda sin filas.
        }
        return rows;
    }
}
