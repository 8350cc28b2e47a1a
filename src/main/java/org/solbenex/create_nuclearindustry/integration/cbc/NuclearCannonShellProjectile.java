/*
 * Projectile entity for the fission cannon shell. It carries a WarheadLoad, which stays FULL
 * unless setLoad is called, until the fuze fires. It then passes the load's units and enrichment
 * to NuclearDetonation at the shell's position. The load is written to and read from the entity's
 * NBT, so a saved shell keeps it. Every CBC property getter goes through one lookup in the common
 * shell properties handler, keyed on this entity.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import javax.annotation.Nonnull;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.WarheadLoad;

import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonCommonShellProperties;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonFuzePropertiesComponent;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonProjectilePropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.EntityDamagePropertiesComponent;

/**
 * Nuclear Cannon Shell projectile fired from CBC cannons.
 */
public class NuclearCannonShellProjectile extends FuzedBigCannonProjectile {

    /**
     * Nuclear load of this shell, full unless set otherwise.
     */
    private WarheadLoad load = WarheadLoad.FULL;

    public NuclearCannonShellProjectile(EntityType<? extends NuclearCannonShellProjectile> type, Level level) {
        super(type, level);
    }

    public WarheadLoad load() {
        return load;
    }

    /**
     * Replaces the load outright; if nothing calls this, the shell detonates with FULL.
     */
    public void setLoad(WarheadLoad load) {
        this.load = load;
    }

    // Only detonates on the server and when the shell carries fissile units
    protected void detonate(Position pos) {
        // Returns on the client and for any load with zero or fewer units, so an empty shell makes
        // no blast. The pattern variable supplies the ServerLevel that the detonation needs.
        if (!(this.level() instanceof ServerLevel level) || this.load.units() <= 0)
            return;
        NuclearDetonation.detonateShell(level, pos, this.load.units(), this.load.enrichment());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);

        // Load keys go into the same tag after the superclass data, and readAdditionalSaveData
        // reads them back with WarheadLoad.read.
        this.load.write(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);

        // Replaces the FULL default with whatever WarheadLoad.read returns from the saved tag.
        this.load = WarheadLoad.read(tag);
    }

    protected void detonate() {
        // The fuze path without an explicit position blasts at the entity's current position.
        this.detonate(this.position());
    }

    public BlockState getRenderedBlockState() {
        // Block state drawn for the flying shell, fixed to face north.
        return CBCNuclearContent.NUCLEAR_CANNON_SHELL_BLOCK.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH);
    }

    protected @Nonnull BigCannonFuzePropertiesComponent getFuzeProperties() {
        return this.getAllProperties().fuze();
    }

    protected @Nonnull BigCannonProjectilePropertiesComponent getBigCannonProjectileProperties() {
        return this.getAllProperties().bigCannonProperties();
    }

    public @Nonnull EntityDamagePropertiesComponent getDamageProperties() {
        return this.getAllProperties().damage();
    }

    protected @Nonnull BallisticPropertiesComponent getBallisticProperties() {
        return this.getAllProperties().ballistics();
    }

    protected BigCannonCommonShellProperties getAllProperties() {
        // Looked up on every call rather than cached; the four getters above each take one
        // component of this result.
        return CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE.getPropertiesOf(this);
    }
}
