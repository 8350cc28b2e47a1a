/*
 * Runs a multiblock nuclear thermal rocket engine. `run` passes the throttle, the segment count,
 * the three tank levels and the stored nozzle state to `ThermalRocketModel.tick`, then applies the
 * returned step: it drains propellant and hot primary, fills cold primary, keeps the new state and
 * returns thrust. Nozzle temperature, wear, chamber temperature and flow carry over between calls
 * and feed the model, the repair checks, the monitor reading and the goggle tooltip. A failed step
 * makes the engine explode at its mouth, with fallout scaled by the hot primary still held. An
 * inner handler exposes the tanks, routing fills by fluid and draining only cold primary.
 */
package org.solbenex.create_nuclearindustry.propulsion.blockentity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.advancement.NuclearEvent;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.propulsion.EngineStructure;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionConfig;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;
import org.solbenex.create_nuclearindustry.propulsion.physics.ThermalRocketModel;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

/**
 * The nuclear thermal engine controller. It heats a propellant with hot
 * primary coolant, returning the cooled primary to its cold tank, and
 * produces thrust from the propellant flow. An overheated nozzle fails,
 * exploding and spreading fallout.
 */
public class ThermalEngineBlockEntity extends RocketEngineBlockEntity {
    /**
     * Capacity of each of the three tanks and the size of the simulated cold fill in `run`, so
     * `coldRoom` is simply the free space left in the cold tank.
     */
    public static final int TANK = 8_000;
    private static final String KEY = "create_nuclearindustry.thermal_engine.";

    /**
     * Each tank checks incoming fluid with its predicate, so a fill of the wrong fluid is refused
     * rather than mixed.
     */
    private final FluidTank hotTank = tank(NuclearFluidHelper::isHotPrimary);
    private final FluidTank coldTank = tank(NuclearFluidHelper::isPrimaryCoolant);
    /**
     * Accepts exactly the fluids that `propellantOf` maps to a propellant.
     */
    private final FluidTank propellantTank =
            tank(stack -> propellantOf(stack.getFluid()) != null);
    private final IFluidHandler fluids = new Handler();

    /**
     * Starts at ambient, and `read` falls back to ambient when the saved tag has no nozzle entry.
     */
    private double nozzle = ThermalRocketModel.AMBIENT;
    private double wear;
    private double chamber = ThermalRocketModel.AMBIENT;
    private int flow;                      // propellant used in the last tick

    public ThermalEngineBlockEntity(BlockPos pos, BlockState state) {
        super(PropulsionRegistry.THERMAL_ENGINE_ENTITY.get(), pos, state);
    }

    /**
     * Every tank built here calls `setChanged` whenever its contents change, so fluid moves from
     * the handler or from `run` mark the block entity for saving.
     */
    private FluidTank tank(Predicate<FluidStack> valid) {
        return new FluidTank(TANK, valid) {
            @Override protected void onContentsChanged() { setChanged(); }
        };
    }

    // ------------------------------------------------------------ fluids

    /**
     * Maps a fluid to the propellant it provides, or null if it cannot
     * be used as propellant.
     */
    @Nullable
    public static ThermalRocketModel.Propellant propellantOf(Fluid fluid) {
        // Any fluid other than these three gives null, which both the propellant tank's predicate
        // and the handler's fill routing treat as "not a propellant".
        if (fluid == Fluids.WATER) return ThermalRocketModel.Propellant.WATER;
        if (fluid == AllNuclearFluids.DEUTERIUM.get()) return ThermalRocketModel.Propellant.DEUTERIUM;
        if (fluid == AllNuclearFluids.HYDROGEN.get()) return ThermalRocketModel.Propellant.HYDROGEN;
        return null;
    }

    public IFluidHandler fluids() { return fluids; }

    // -------------------------------------------------------- definition

    @Override protected Block segmentBlock() { return PropulsionRegistry.THERMAL_EXCHANGER.get(); }
    @Override protected Block nozzleBlock() { return PropulsionRegistry.THERMAL_NOZZLE.get(); }
    @Override protected NuclearEvent flightEvent() { return NuclearEvent.NUCLEAR_FLIGHT; }

    @Override protected int maxSegments() { return ThermalRocketModel.MAX_SEGMENTS; }

    // --------------------------------------------------------- the tick

    @Override
    protected double run(EngineStructure structure) {
        ThermalRocketModel.Params params = PropulsionConfig.thermal();
        // An empty propellant tank holds no mapped fluid, so `kind` is null here and the model
        // receives null.
        ThermalRocketModel.Propellant kind = propellantOf(propellantTank.getFluid().getFluid());
        // Free space in the cold tank limits how much primary can be cooled.
        int coldRoom = coldTank.fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(), TANK),
                IFluidHandler.FluidAction.SIMULATE);
        // The model alone decides how much propellant and primary are used, capped by the amounts
        // and the cold room it is given. This method only applies the result.
        ThermalRocketModel.Step step = ThermalRocketModel.tick(throttle,
                structure.segments(), kind, propellantTank.getFluidAmount(),
                hotTank.getFluidAmount(), coldRoom,
                nozzle, wear, params);

        // On a tick that burns nothing, the tanks are left alone, but the state below is still
        // updated.
        if (step.propellantUsed() > 0) {
            propellantTank.drain(step.propellantUsed(), IFluidHandler.FluidAction.EXECUTE);
            // Hot primary drained and cold primary filled by the same amount, so primary is moved
            // rather than created. The fill fits because the model was given `coldRoom` as its
            // limit.
            hotTank.drain(step.primaryCooled(), IFluidHandler.FluidAction.EXECUTE);
            coldTank.fill(new FluidStack(AllNuclearFluids.PRIMARY_COOLANT.get(),
                    step.primaryCooled()), IFluidHandler.FluidAction.EXECUTE);
            releaseActivity(step.contamination());

            // A burn sound every 30 game ticks. Volume is 0.4 + 0.8 × share, so a share of 0.5
            // gives 0.8.
            if (level.getGameTime() % 30 == 0) {
                Vec3 mouth = worldMouth();
                level.playSound(null, mouth.x, mouth.y, mouth.z,
                        SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS,
                        (float) (0.4 + 0.8 * step.share(structure.segments(), params)), 0.5f);
            }
        }

        // Stored even when zero, so a starved tick reads as no flow, which `idleForRepair` relies
        // on.
        flow = step.propellantUsed();
        chamber = step.chamber();
        nozzle = step.nozzle();
        wear = step.wear();

        // State is stored before `blowUp`, so the failing nozzle temperature and wear stay on
        // record while thrust drops to 0.
        if (step.failed()) { blowUp(); return 0; }
        return step.thrust();
    }

    /**
     * Idle and unlit: the nozzle cools back toward ambient at the
     * configured response rate.
     */
    @Override
    protected void idle() {
        flow = 0;
        chamber = ThermalRocketModel.AMBIENT;
        ThermalRocketModel.Params params = PropulsionConfig.thermal();
        // Moves the nozzle a fixed fraction of the way to ambient on each call. With a response of
        // 0.1, a gap of 500 above ambient shrinks to 450.
        nozzle += (ThermalRocketModel.AMBIENT - nozzle) * params.nozzleResponse();
    }

    // ---------------------------------------------------- nozzle failure

    /**
     * The nozzle failed: the engine explodes at its mouth and the hot
     * primary is lost as fallout around it.
     */
    private void blowUp() {
        // Runs only on a server level. On the client the method returns with nothing changed, not
        // even the failure flag.
        if (!(level instanceof ServerLevel serverLevel)) return;
        fail("nozzle");
        Vec3 mouth = worldMouth();
        BlockPos at = BlockPos.containing(mouth);
        // Scales with the hot primary still held: 4000 mB gives 2 + 8 = 10.
        float activity = (float) Math.min(20.0, 2.0 + hotTank.getFluidAmount() / 500.0);
        // Emptied only after `activity` has read the amount. Reversing these steps would always
        // give the minimum of 2.
        hotTank.setFluid(FluidStack.EMPTY);

        serverLevel.explode(null, mouth.x, mouth.y, mouth.z,
                PropulsionConfig.thermalFailurePower, Level.ExplosionInteraction.BLOCK);
        Contamination.fallout(serverLevel, at, 8, activity);
    }

    /**
     * Repair is allowed only with no propellant flowing and the nozzle below half its limit.
     */
    @Override public boolean idleForRepair() {
        return flow == 0
                && nozzle < PropulsionConfig.thermal().nozzleLimit() * 0.5;
    }

    /**
     * Returns false when there is no wear and no failure to repair. The failure clears once wear
     * drops below 1.0: wear 1.3 repaired by 0.5 gives 0.8, which clears it. `sendData` pushes the
     * new state to clients.
     */
    @Override public boolean repair(double amount) {
        if (wear <= 0.0 && !failed()) return false;
        wear = Math.max(0.0, wear - amount);
        if (wear < 1.0) clearFailure();
        sendData();
        return true;
    }

    // --------------------------------------------------- data and reads

    /** Harness seam: wear and the nozzle temperature, straight. */
    public void wearForTest(double wear, double nozzle) {
        this.wear = wear;
        this.nozzle = nozzle;
    }

    public double nozzleTemperature() { return nozzle; }
    public double wear() { return wear; }
    public int flow() { return flow; }
    public FluidTank hotTank() { return hotTank; }
    public FluidTank coldTank() { return coldTank; }
    public FluidTank propellantTank() { return propellantTank; }

    @Override public TargetKind plantKind() { return TargetKind.THERMAL_ENGINE; }
    @Override public boolean plantFormed() { return isFormed(); }

    /**
     * Slots 8 and 9 stay zero. Load is the throttle in slot 1, and the peak is nozzle over limit,
     * with the limit floored at 1 to keep the division bounded. A nozzle of 900 against a limit of
     * 1200 gives 0.75.
     */
    @Override
    public MonitorReading plantSample() {
        // Load is the throttle; the peak reading is the nozzle temperature
        // relative to its limit.
        float[] vector = new float[10];
        vector[0] = (float) thrust();
        vector[1] = (float) throttle();
        vector[2] = (float) nozzle;
        vector[3] = (float) PropulsionConfig.thermal().nozzleLimit();
        vector[4] = (float) wear;
        // Propellant fill as a fraction: 2000 mB gives 0.25.
        vector[5] = propellantTank.getFluidAmount() / (float) TANK;
        vector[6] = flow;
        vector[7] = failed() ? 1 : 0;
        return new MonitorReading(TargetKind.THERMAL_ENGINE, statusKey(),
                vector, vector[1],
                (float) (nozzle / Math.max(1.0, PropulsionConfig.thermal().nozzleLimit())));
    }

    @Override
    public String statusKey() {
        // Checks run in order, so a failure hides "not formed", and overheating is reported only
        // while the engine gives thrust.
        if (failed()) return KEY + "status.failed";
        if (!isFormed()) return KEY + "status.not_formed";
        if (thrust() > 0) {
            return nozzle > PropulsionConfig.thermal().nozzleLimit()
                    ? KEY + "status.overheating" : KEY + "status.firing";
        }
        return KEY + "status.idle";
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.nuclear_thermal_engine"))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("     ")
                .append(Component.translatable(statusKey()))
                .withStyle(failed() ? ChatFormatting.RED : ChatFormatting.GRAY));
        // An unformed engine shows only its name and status.
        if (!isFormed()) return true;

        tooltip.add(line("segments", segments()));
        tooltip.add(line("thrust", fmt(thrust(), 0))
                .withStyle(thrust() > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        // Throttle is held as a fraction and shown as a percentage, so 0.75 shows as 75.
        tooltip.add(line("throttle", fmt(throttle() * 100.0, 0)));
        tooltip.add(line("flow", flow));
        boolean hot = nozzle > PropulsionConfig.thermal().nozzleLimit();
        tooltip.add(line("nozzle", fmt(nozzle, 0), fmt(PropulsionConfig.thermal().nozzleLimit(), 0))
                .withStyle(hot ? ChatFormatting.RED : ChatFormatting.GRAY));
        // Wear appears only once above zero. It turns red above 0.5, which is shown as 50.
        if (wear > 0.0) {
            tooltip.add(line("wear", fmt(wear * 100.0, 0))
                    .withStyle(wear > 0.5 ? ChatFormatting.RED : ChatFormatting.YELLOW));
        }
        tooltip.add(line("hot_primary", hotTank.getFluidAmount(), TANK));
        tooltip.add(line("propellant", propellantTank.isEmpty()
                ? Component.translatable("create_nuclearindustry.thermal_engine.none")
                : propellantTank.getFluid().getHoverName(), propellantTank.getFluidAmount()));
        return true;
    }

    /**
     * Builds an indented gray line from a translation key under the `goggles` prefix, with `args`
     * filling its placeholders.
     */
    private static MutableComponent line(String key, Object... args) {
        return Component.literal("     ")
                .append(Component.translatable("create_nuclearindustry.thermal_engine.goggles." + key, args))
                .withStyle(ChatFormatting.GRAY);
    }

    // --------------------------------------------------------------- NBT

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // The base state is written first, then the three tanks and the four model values under
        // their own keys.
        super.write(tag, registries, clientPacket);
        tag.put("Hot", hotTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Cold", coldTank.writeToNBT(registries, new CompoundTag()));
        tag.put("Propellant", propellantTank.writeToNBT(registries, new CompoundTag()));
        tag.putDouble("Nozzle", nozzle);
        tag.putDouble("Wear", wear);
        tag.putDouble("Chamber", chamber);
        tag.putInt("Flow", flow);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        hotTank.readFromNBT(registries, tag.getCompound("Hot"));
        coldTank.readFromNBT(registries, tag.getCompound("Cold"));
        propellantTank.readFromNBT(registries, tag.getCompound("Propellant"));
        // Only the nozzle falls back to ambient. The other values fall back to 0 when their keys
        // are absent.
        nozzle = tag.contains("Nozzle") ? tag.getDouble("Nozzle") : ThermalRocketModel.AMBIENT;
        wear = tag.getDouble("Wear");
        chamber = tag.getDouble("Chamber");
        flow = tag.getInt("Flow");
    }

    // ----------------------------------------------------- fluid handler

    /**
     * Tank 0: hot primary in · tank 1: cold primary out · tank 2:
     * propellant in. Fills are routed by fluid; drains only take from
     * the cold tank.
     */
    private final class Handler implements IFluidHandler {
        @Override public int getTanks() { return 3; }

        /**
         * Any index other than 0 or 1 maps to the propellant tank.
         */
        private FluidTank tankAt(int tank) {
            return switch (tank) {
                case 0 -> hotTank;
                case 1 -> coldTank;
                default -> propellantTank;
            };
        }

        @Override public FluidStack getFluidInTank(int tank) { return tankAt(tank).getFluid(); }
        /**
         * Every index reports the same capacity.
         */
        @Override public int getTankCapacity(int tank) { return TANK; }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Tank 1 rejects every fluid because it is output only. The other tanks defer to their
            // predicates.
            return tank != 1 && tankAt(tank).isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
            // Fills ignore tank indices: hot primary goes to the hot tank, any mapped propellant
            // goes to the propellant tank, and anything else fills nothing.
            if (NuclearFluidHelper.isHotPrimary(resource)) {
                return hotTank.fill(resource, action);
            }
            return propellantOf(resource.getFluid()) != null
                    ? propellantTank.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) {
            // A drain for a specific fluid gets nothing unless that fluid is primary coolant, so
            // hot primary and propellant cannot be pulled out this way.
            return NuclearFluidHelper.isPrimaryCoolant(resource)
                    ? coldTank.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, IFluidHandler.FluidAction action) {
            // A drain by amount always takes from the cold tank, whatever it holds.
            return coldTank.drain(maxDrain, action);
        }
    }
}
