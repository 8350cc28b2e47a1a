/*
 * Projectile entity for the thermonuclear shell. It holds a ThermonuclearLoad, which
 * ThermonuclearCannonShellBlock sets from the item, the block entity or the handloading NBT. On
 * detonation it turns the load into stats under the configured thermonuclear caps and hands them
 * to NuclearDetonation, on the server only. The load is saved and restored with the entity NBT,
 * and all CBC property getters share one lookup in the common shell properties handler.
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

import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;

import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonCommonShellProperties;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonFuzePropertiesComponent;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonProjectilePropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.EntityDamagePropertiesComponent;

/**
 * Thermonuclear Cannon Shell projectile: carries its {@link ThermonuclearLoad} until detonation, where the blast stats are derived from it.
 */
public class ThermonuclearCannonShellProjectile extends FuzedBigCannonProjectile {

    /**
     * Thermonuclear load of this shell; full unless set from the shell item, block entity or handloading data.
     */
    private ThermonuclearLoad load = ThermonuclearLoad.SHELL_FULL;

    public ThermonuclearCannonShellProjectile(EntityType<? extends ThermonuclearCannonShellProjectile> type, Level level) {
        super(type, level);
    }

    public ThermonuclearLoad load() {
        return this.load;
    }

    /**
     * The shell block calls this right after building the projectile; a later call overwrites the
     * load.
     */
    public void setLoad(ThermonuclearLoad load) {
        this.load = load;
    }

    protected void detonate(Position pos) {
        // On the client this returns, and only the server level runs the blast.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        // Stats are derived at detonation from the current config caps and are not stored, so a
        // config change also affects shells already in flight.
        NuclearDetonation.detonateShellThermonuclear(level, pos, this.load.stats(ExplosiveConfig.thermonuclearCaps()));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Uses the same ThermonuclearLoad.write keys as the block entity and the handloading NBT.
        this.load.write(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Replaces SHELL_FULL with the saved load when the entity is read back.
        this.load = ThermonuclearLoad.read(tag);
    }

    protected void detonate() {
        // The fuze path without a position blasts at the entity's current position.
        this.detonate(this.position());
    }

    public BlockState getRenderedBlockState() {
        // Block state drawn for the flying shell, fixed to face north.
        return CBCNuclearContent.THERMONUCLEAR_CANNON_SHELL_BLOCK.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH);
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
        // Fetched on each call from CBC's common shell handler for this entity; the four getters
        // above all go through here.
        return CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE.getPropertiesOf(this);
    }
}
