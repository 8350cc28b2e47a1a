package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;

import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.reactor.FissionReactorTest;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The radiography camera pointed at a reactor reads its core, not just "sound". */
class RadiographyTest {

    @Test
    void aCameraOnAReactorShowsItsCorePicture() {
        ReactorBlockEntity reactor = FissionReactorTest.spawn(NuclearTestHost.area(199), true);
        List<Component> lines = RadiographyCameraItem.radiograph(NuclearTestHost.level(), reactor.getBlockPos());
        assertTrue(lines != null && lines.size() > 1, "core damage, cladding, vessel and stress lines");
        assertTrue(lines.get(0).getString().contains("0"), "a fresh core shows no damage");
    }
}
