package org.solbenex.create_nuclearindustry.spentfuel.block;

import net.minecraft.util.StringRepresentable;

/**
 * Visual load state of a spent-fuel rack: empty, loaded, or glowing when hot fuel sits
 * under water.
 */
public enum RackLoad implements StringRepresentable {
    /**
     * The serialized names are stored in block states and model files; renaming one breaks saved
     * worlds and resources.
     */
    EMPTY("empty"),
    LOADED("loaded"),
    GLOWING("glowing");

    private final String name;

    RackLoad(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
