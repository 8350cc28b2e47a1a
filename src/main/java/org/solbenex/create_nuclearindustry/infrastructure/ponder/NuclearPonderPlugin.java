/*
 * Ponder plugin that reports the mod id and passes the scene and tag registration helpers straight
 * through to AllNuclearPonderScenes.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class NuclearPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        // This id matches the create_nuclearindustry namespace used for the mod's scene and item
        // ids.
        return "create_nuclearindustry";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        AllNuclearPonderScenes.register(helper);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        AllNuclearPonderScenes.registerTags(helper);
    }
}
