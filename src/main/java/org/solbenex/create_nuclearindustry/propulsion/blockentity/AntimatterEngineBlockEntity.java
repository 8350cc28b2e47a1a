package org.solbenex.create_nuclearindustry.propulsion.blockentity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.accelerator.energy.FeBuffer;
import org.solbenex.create_nuclearindustry.accelerator.physics.VialBattery;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolder;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;
import org.solbenex.create_nuclearindustry.propulsion.EngineStructure;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionConfig;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;
import org.solbenex.create_nuclearindustry.propulsion.physics.AntimatterRocketModel;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.RadiationRay;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.PlantAlarm;

/**
 * The antimatter drive.
 *
 * <p>A rocket engine built from magnetic coil segments and a magnetic nozzle. Antimatter arrives
 * through a single vial port (or direct insertion) and is held in the chamber while the coils are
 * powered. If confinement is lost while antimatter is stored, a quench countdown starts and the
 * contents annihilate when it runs out.
 */
public class AntimatterEngineBlockEntity extends RocketEngineBlockEntity implements AntimatterHolder {
    private static final String KEY = "create_nuclearindustry.antimatter_engine.";
    private static final int ENERGY = 200_000;

    /** Length of the gamma cone and the minimum cosine to its axis for a target to be inside it. */
    private static final double GAMMA_REACH = 24.0;
    private static final double GAMMA_CONE = 0.9;
    /** Ticks between gamma pulses on the firing cone. */
    private static final int GAMMA_INTERVAL = 10;

    private final FeBuffer energy = new FeBuffer(ENERGY, this::setChanged);

    /** The drive's port: one antimatter vial, fed from anything that can deliver it. */
    private final ItemStackHandler port = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() instanceof AntimatterVialItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // A loaded vial cannot be pulled out by automation.
            return AntimatterVialItem.loaded(getStackInSlot(slot)) ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    /** Antimatter waiting in the chamber. */
    private double stored;
    /** Coil temperature. */
    private double coil = AntimatterRocketModel.AMBIENT;
    /** Overheat wear, 0..1. */
    private double wear;
    /** Antimatter fed into the burn last tick. */
    private double fed;
    /** Gamma output of the current burn, used to scale the gamma pulses. */
    private double gamma;
    /** Did the field hold the exhaust last tick. */
    private boolean confined;
    /** Ticks left until annihilation while quenching, or -1 when not quenching. */
    private int quench = -1;
    /** The catastrophe is already on its way. */
    private boolean annihilating;

    public AntimatterEngineBlockEntity(BlockPos pos, BlockState blockState) {
        super(PropulsionRegistry.ANTIMATTER_ENGINE_ENTITY.get(), pos, blockState);
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public ItemStackHandler port() {
        return port;
    }

    // --- the proportional-nozzle hooks ------------------------------------------------------

    @Override
    protected Block segmentBlock() {
        return PropulsionRegistry.MAGNETIC_COIL.get();
    }

    @Override
    protected Block nozzleBlock() {
        return PropulsionRegistry.MAGNETIC_NOZZLE.get();
    }

    @Override
    protected NuclearEvent flightEvent() {
        return NuclearEvent.ANTIMATTER_THRUST;
    }

    @Override
    protected int maxSegments() {
        return AntimatterRocketModel.MAX_COILS;
    }

    /**
     * Runs one tick of the burn through the rocket model, drains the vial port, emits gamma
     * along the exhaust while fuel is being fed, and returns thrust only while confined.
     */
    @Override
    protected double run(EngineStructure structure) {
        AntimatterRocketModel.Params p = PropulsionConfig.antimatter();
        AntimatterRocketModel.Step s = AntimatterRocketModel.tick(throttle, structure.segments(), stored, energy.getEnergyStored(), coil, wear, p);

        energy.take(s.energy());
        confined = s.confined();
        coil = s.coil();
        wear = s.wear();
        fed = s.fed();
        gamma = s.gamma();
        // Whatever was fed to the burn leaves the chamber.
        stored = Math.max(0.0, stored - s.fed());
        // The port drains after the burn has taken its share, so this tick's vial transfer only
        // reaches the model on the next tick.
        tickPort();

        if (fed > 0.0) {
            releaseActivity(fed * PropulsionConfig.activationPerNg);
            if (level.getGameTime() % GAMMA_INTERVAL == 0) {
                // A pulse fires every GAMMA_INTERVAL ticks, so gamma (a per-second rate) is scaled
                // by the seconds covered: at 10 ticks and 20 ticks per second, each pulse carries
                // half a second of output.
                gammaPulse(gamma * GAMMA_INTERVAL / 20.0);
            }
            if (level.getGameTime() % 40 == 0) {
                Vec3 mouth = worldMouth();
                level.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 1.5f, 1.6f);
            }
        }
        tickQuench();
        // An unconfined burn still consumes fuel, heats the coils and emits gamma above, but
        // yields no thrust.
        return confined ? s.thrust() : 0.0;
    }

    @Override
    protected void idle() {
        confined = false;
        fed = 0.0;
        gamma = 0.0;
        coil += (AntimatterRocketModel.AMBIENT - coil) * PropulsionConfig.antimatter().coilResponse();
        tickPort();
        tickQuench();
    }

    /**
     * While antimatter is stored without confinement, raises the alarm and counts down; when the
     * countdown runs out the chamber annihilates.
     */
    private void tickQuench() {
        // Any of these ends or prevents the countdown and resets it to -1, so regaining the field
        // mid-countdown restarts the full quench time if it is lost again.
        if (confined || stored <= 0.0 || annihilating) {
            quench = -1;
            return;
        }
        // The first unconfined tick only arms the countdown and raises the alarm; the decrement
        // starts on the following tick, so annihilation comes quenchTicks + 1 ticks after
        // confinement was lost.
        if (quench < 0) {
            quench = PropulsionConfig.quenchTicks;
            PlantAlarm.raise(level, worldPosition);
            level.playSound(null, worldPosition, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0f, 0.5f);
        } else if (--quench <= 0) {
            annihilate();
        }
    }

    /** Annihilates the chamber contents together with the vial in the port. */
    private void annihilate() {
        // The annihilating latch makes this run at most once, even though tickQuench, tickPort and
        // destroy can all reach the catastrophe.
        if (!(level instanceof ServerLevel server) || annihilating) {
            return;
        }
        annihilating = true;
        // The vial's content is counted before the port is cleared; clearing first would drop it
        // from the blast mass.
        double mass = stored + AntimatterVialItem.antimatter(port.getStackInSlot(0));
        stored = 0.0;
        port.setStackInSlot(0, ItemStack.EMPTY);
        // Quenching is catastrophic: latch the engine down the failure path.
        fail("confinement");
        AntimatterAnnihilation.schedule(server, Vec3.atCenterOf(worldPosition), mass);
    }

    /**
     * Drains the vial in the port into the chamber while powered, ticks the vial's own charge,
     * and annihilates the vial if it fails.
     */
    private void tickPort() {
        ItemStack vial = port.getStackInSlot(0);
        if (!(vial.getItem() instanceof AntimatterVialItem)) {
            return;
        }
        VialBattery.Params vp = AntimatterConfig.vial();
        double inVial = AntimatterVialItem.antimatter(vial);

        // Without a field the vial is not drained, so antimatter is never moved into a chamber
        // that could not hold it.
        if (powered() && VialBattery.loaded(inVial)) {
            double moved = VialBattery.drainStep(vp, inVial, space());
            inVial -= moved;
            stored += moved;
        }

        // The vial's own charge is ticked every call, powered or not, so a vial left in an
        // unpowered engine can still run down and annihilate.
        int charge = VialBattery.tick(vp, AntimatterVialItem.charge(vial), inVial, powered());
        if (VialBattery.annihilates(charge, inVial)) {
            port.setStackInSlot(0, ItemStack.EMPTY);
            // The cast assumes tickPort only runs on the server, where level is a ServerLevel;
            // unlike annihilate it does not check.
            AntimatterAnnihilation.schedule((ServerLevel) level, Vec3.atCenterOf(worldPosition), inVial);
            return;
        }
        // The copy is written back only when amount or charge actually changed, avoiding a slot
        // update and setChanged on every tick.
        ItemStack updated = vial.copy();
        AntimatterVialItem.set(updated, inVial, charge);
        if (!ItemStack.isSameItemSameComponents(updated, vial)) {
            port.setStackInSlot(0, updated);
        }
    }

    // --- the gamma cone ---------------------------------------------------------------------

    /**
     * Doses living entities inside the cone along the exhaust direction; players take a prompt
     * dose, other mobs get radiation sickness above the threshold, worse at twice it.
     */
    private void gammaPulse(double doseAtOne) {
        if (!Config.radiationEnabled || doseAtOne <= 0.0 || !(level instanceof ServerLevel server)) {
            return;
        }
        Vec3 mouth = worldMouth();
        Vec3 dir = worldExhaust();
        // The box spans the cone's axis and is inflated by half the reach on every side, so it
        // covers the cone's width; the exact test follows per entity.
        AABB reach = new AABB(mouth, mouth.add(dir.scale(GAMMA_REACH))).inflate(GAMMA_REACH / 2.0);
        for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class, reach, e -> e.isAlive() && !e.isSpectator())) {
            Vec3 eyes = living.getEyePosition();
            Vec3 toEyes = eyes.subtract(mouth);
            double d = toEyes.length();
            // Targets beyond the reach, at the mouth itself (where the direction is undefined), or
            // more than roughly 26 degrees off the exhaust axis (cosine below 0.9) are skipped.
            if (d > GAMMA_REACH || d < 0.001 || toEyes.normalize().dot(dir) < GAMMA_CONE) {
                continue;
            }
            // Falls off with distance and is attenuated by blocks along the ray.
            double dose = doseAtOne / (1.0 + d * d / 16.0) * RadiationRay.transmission(server, mouth, eyes);
            if (living instanceof Player player) {
                RadiationHandler.addPromptDose(player, (float) dose);
            } else if (dose >= Config.radiationSicknessThreshold) {
                // Twice the threshold gives the stronger level.
                living.addEffect(new MobEffectInstance(AllNuclearRadiation.RADIATION_SICKNESS, 600,
                        dose >= 2 * Config.radiationSicknessThreshold ? 1 : 0));
            }
        }
    }

    // --- AntimatterHolder -------------------------------------------------------------------

    @Override
    public double stored() {
        return stored;
    }

    @Override
    public double capacity() {
        return PropulsionConfig.chamberCapacity;
    }

    @Override
    public double insert(double ng, boolean simulate) {
        // Negative requests take nothing, and the amount is capped by the free space in the
        // chamber.
        double taken = Math.min(Math.max(0.0, ng), space());
        if (!simulate && taken > 0.0) {
            // On the client nothing is scheduled, so the amount is added to the store as normal.
            if (!powered() && level instanceof ServerLevel server) {
                // An unpowered chamber has no field to hold the fuel: it annihilates on arrival.
                AntimatterAnnihilation.schedule(server, Vec3.atCenterOf(worldPosition), taken);
                // The full amount is reported as taken, so the sender gives it up even though it
                // never reaches the store.
                return taken;
            }
            stored += taken;
            setChanged();
        }
        return taken;
    }

    @Override
    public double extract(double ng, boolean simulate) {
        // Propellant is drawn by the burn, never out of the chamber by hand.
        return 0.0;
    }

    @Override
    public boolean powered() {
        // powered compares the buffer against the field's energy need at zero throttle, the
        // minimum needed to hold antimatter at all.
        return isFormed()
                && !failed()
                && wear < 1.0
                && energy.getEnergyStored() >= AntimatterRocketModel.energyNeed(segments(), 0.0, PropulsionConfig.antimatter());
    }

    @Override
    public boolean givesAntimatter() {
        return false;
    }

    // --- upkeep -----------------------------------------------------------------------------

    /**
     * Repair only happens on an engine that is not burning, has cooled below half its coil
     * limit and holds no antimatter.
     */
    @Override
    public boolean idleForRepair() {
        // Exact zero is meaningful here: idle and read set fed to 0.0, and run copies it from the
        // model each burning tick.
        return fed == 0.0 && coil < PropulsionConfig.antimatter().coilLimit() * 0.5 && stored <= 0.0;
    }

    @Override
    public boolean repair(double amount) {
        if (wear <= 0.0) {
            return false;
        }
        wear = Math.max(0.0, wear - amount);
        // A chamber that has already annihilated keeps its failure latched; repair only lowers
        // wear.
        if (wear < 1.0 && !annihilating) {
            clearFailure();
        }
        // Pushes the new wear to clients; repair runs outside the tick path, which otherwise owns
        // the sync.
        sendData();
        return true;
    }

    /** Test hook: empty the energy buffer. */
    public void drainEnergyForTest() {
        energy.set(0);
    }

    // --- readouts ---------------------------------------------------------------------------

    public double coilTemperature() {
        return coil;
    }

    public double wear() {
        return wear;
    }

    public boolean confined() {
        return confined;
    }

    public int quenchTicks() {
        return quench;
    }

    // --- vials ------------------------------------------------------------------------------

    public void insertVial(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Only one vial fits; a second is refused rather than swapped in.
        if (!port.getStackInSlot(0).isEmpty()) {
            player.displayClientMessage(Component.translatable("create_nuclearindustry.penning_trap.port_full"), true);
            return;
        }
        // The port receives a copy of one item; the held stack is shrunk only outside creative
        // mode, so creative players keep theirs.
        port.setStackInSlot(0, held.copyWithCount(1));
        if (!player.isCreative()) {
            held.shrink(1);
        }
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8f, 1.4f);
    }

    public void takeVial(Player player) {
        ItemStack vial = port.getStackInSlot(0);
        if (vial.isEmpty()) {
            // With no vial to take, the same interaction reports chamber contents, status and
            // thrust instead.
            player.displayClientMessage(Component.translatable(KEY + "status_line", fmt(stored, 3),
                    Component.translatable(statusKey()), fmt(thrust(), 0)), true);
            return;
        }
        port.setStackInSlot(0, ItemStack.EMPTY);
        // When the inventory is full the vial is dropped at the player so it is never lost.
        if (!player.getInventory().add(vial)) {
            player.drop(vial, false);
        }
        level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8f, 1.4f);
    }

    // --- plant boundary ---------------------------------------------------------------------

    @Override
    public org.solbenex.create_nuclearindustry.controlroom.TargetKind plantKind() {
        return org.solbenex.create_nuclearindustry.controlroom.TargetKind.ANTIMATTER_ENGINE;
    }

    @Override
    public boolean plantFormed() {
        return isFormed();
    }

    @Override
    public org.solbenex.create_nuclearindustry.controlroom.MonitorReading plantSample() {
        // thrust, throttle, coil heat, its limit, wear, chamber fill, burn rate, 1 = failed, stored, energy fill
        float[] v = new float[10];
        v[0] = (float) thrust();
        v[1] = (float) throttle();
        v[2] = (float) coil;
        v[3] = (float) PropulsionConfig.antimatter().coilLimit();
        v[4] = (float) wear;
        // The floor on the divisor keeps a zero capacity from yielding a NaN or infinite fill
        // fraction.
        v[5] = (float) (stored / Math.max(1e-9, capacity()));
        // fed is per tick; times 1200 gives the amount per minute at 20 ticks per second.
        v[6] = (float) (fed * 1200.0);
        v[7] = failed() ? 1f : 0f;
        v[8] = (float) stored;
        v[9] = energy.getEnergyStored() / (float) ENERGY;
        return new org.solbenex.create_nuclearindustry.controlroom.MonitorReading(
                org.solbenex.create_nuclearindustry.controlroom.TargetKind.ANTIMATTER_ENGINE, statusKey(), v, v[1], v[5]);
    }

    @Override
    public String statusKey() {
        // Order sets priority: failure outranks quench, which outranks formation and power, so an
        // alarm state is never hidden by a plainer one.
        if (failed()) {
            return KEY + "status.failed";
        }
        if (quench >= 0) {
            return KEY + "status.quench";
        }
        if (!isFormed()) {
            return KEY + "status.not_formed";
        }
        if (!powered()) {
            return KEY + "status.no_field";
        }
        if (thrust() > 0.0) {
            return coil > PropulsionConfig.antimatter().coilLimit() ? KEY + "status.overheating" : KEY + "status.firing";
        }
        return KEY + "status.idle";
    }

    // --- goggles ----------------------------------------------------------------------------

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.antimatter_engine"))
                .withStyle(ChatFormatting.GOLD));
        boolean alarm = failed() || quench >= 0;
        tooltip.add(Component.literal("     ").append(Component.translatable(statusKey()))
                .withStyle(alarm ? ChatFormatting.RED : ChatFormatting.GRAY));
        if (!isFormed()) {
            return true;
        }
        tooltip.add(line("coils", segments(), fmt(AntimatterRocketModel.efficiency(segments()) * 100, 0)));
        tooltip.add(line("thrust", fmt(thrust(), 0)).withStyle(thrust() > 0.0 ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        tooltip.add(line("throttle", fmt(throttle() * 100.0, 0)));
        tooltip.add(line("chamber", fmt(stored, 3), fmt(capacity(), 0))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(line("burn", fmt(fed * 1200.0, 2)));
        tooltip.add(line("energy", energy.getEnergyStored(), ENERGY));
        boolean hot = coil > PropulsionConfig.antimatter().coilLimit();
        tooltip.add(line("coil", fmt(coil, 0), fmt(PropulsionConfig.antimatter().coilLimit(), 0))
                .withStyle(hot ? ChatFormatting.RED : ChatFormatting.GRAY));
        if (wear > 0.0) {
            tooltip.add(line("wear", fmt(wear * 100.0, 0)).withStyle(wear > 0.5 ? ChatFormatting.RED : ChatFormatting.YELLOW));
        }
        if (quench >= 0) {
            tooltip.add(line("quench", fmt(quench / 20.0, 1)).withStyle(ChatFormatting.RED));
        }
        return true;
    }

    private static MutableComponent line(String key, Object... args) {
        return Component.literal("     ")
                .append(Component.translatable(KEY + "goggles." + key, args))
                .withStyle(ChatFormatting.GRAY);
    }

    // --- persistence ------------------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("Stored", stored);
        tag.putDouble("Coil", coil);
        tag.putDouble("Wear", wear);
        tag.putDouble("Fed", fed);
        tag.putBoolean("Confined", confined);
        tag.putInt("Quench", quench);
        tag.putInt("Energy", energy.getEnergyStored());
        tag.put("Port", port.serializeNBT(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        stored = tag.getDouble("Stored");
        // Missing keys fall back to the constructor defaults of 20 degrees and -1 (not quenching);
        // a plain getDouble or getInt would give 0, and a quench of 0 would annihilate on the next
        // tick.
        coil = tag.contains("Coil") ? tag.getDouble("Coil") : AntimatterRocketModel.AMBIENT;
        wear = tag.getDouble("Wear");
        fed = tag.getDouble("Fed");
        confined = tag.getBoolean("Confined");
        quench = tag.contains("Quench") ? tag.getInt("Quench") : -1;
        energy.set(tag.getInt("Energy"));
        port.deserializeNBT(registries, tag.getCompound("Port"));
    }

    /**
     * Breaking the engine annihilates any antimatter in the chamber and the port; with none
     * left, the vial in the port is dropped. Moving with a ship assembly does neither.
     */
    @Override
    public void destroy() {
        // During ship assembly the block is moved, not broken, so the contents travel with it
        // instead of annihilating.
        if (org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly.isMoving()) {
            super.destroy();
            return;
        }
        super.destroy();
        if (!(level instanceof ServerLevel server) || annihilating) {
            return;
        }
        double mass = stored + AntimatterVialItem.antimatter(port.getStackInSlot(0));
        // Any antimatter in chamber or vial means the whole lot annihilates and the vial is
        // consumed; only an empty vial is dropped as an item.
        if (mass > 0.0) {
            annihilating = true;
            AntimatterAnnihilation.schedule(server, Vec3.atCenterOf(worldPosition), mass);
        } else if (!port.getStackInSlot(0).isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5, port.getStackInSlot(0));
        }
    }
}
