/*
 * Feeds the nuclear-plant Ponder texts into LangEntries from the PlantPonderText declarations:
 * first the tag title and description, then each scene's header and its lines.
 */
package org.solbenex.create_nuclearindustry.data;

import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;

/** Nuclear-plant Ponder language, generated from the same text declarations as
 * the runtime scripts. */
final class PlantPonderDataGen extends AreaDataGen {
    static final PlantPonderDataGen INSTANCE = new PlantPonderDataGen();

    private PlantPonderDataGen() {}

    @Override
    void lang() {
        LangEntries.add("create_nuclearindustry.ponder.tag.nuclear_power_plant",
                PlantPonderText.TAG_TITLE.english(), PlantPonderText.TAG_TITLE.spanish());
        LangEntries.add("create_nuclearindustry.ponder.tag.nuclear_power_plant.description",
                PlantPonderText.TAG_DESCRIPTION.english(), PlantPonderText.TAG_DESCRIPTION.spanish());
        for (PlantPonderText.Scene scene : PlantPonderText.SCENES) {
            LangEntries.add(scene.headerKey(), scene.title().english(), scene.title().spanish());
            // Line keys are numbered from 1 while the list index starts at 0, so index 0 goes to
            // textKey(1) and index 2 to textKey(3).
            for (int i = 0; i < scene.lines().size(); i++) {
                PlantPonderText.Line line = scene.lines().get(i);
                LangEntries.add(scene.textKey(i + 1), line.english(), line.spanish());
            }
        }
    }
}
