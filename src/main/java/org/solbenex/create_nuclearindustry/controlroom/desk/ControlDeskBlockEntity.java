package org.solbenex.create_nuclearindustry.controlroom.desk;

import com.simibubi.create.Create;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Config;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomDevice;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomPanels;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.SharedReadings;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedLinkNetwork;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.panel.PanelSource;

/**
 * One desk block with {@link #SLOTS} module slots.
 *
 * <p>Connected desks form one console (at most {@link #MAX_CONSOLE} blocks).
 * The lowest-positioned member is the console origin and carries the shared
 * target; the other members mirror it. {@link #requestClusterUpdate()} marks
 * the cluster for re-settling on the next tick; the origin also rescans
 * periodically as a fallback.
 */
public class ControlDeskBlockEntity extends SmartBlockEntity implements ControlRoomDevice, PanelSource {
  public static final int SLOTS = 4;
  /** Upper bound on the number of blocks scanned for one console. */
  public static final int MAX_CONSOLE = 64;
  private static final int EVALUATE_INTERVAL = 10;
  public static final int CLUSTER_FALLBACK_INTERVAL = 20 * 30;
  public static final int VIEWER_SYNC_INTERVAL = 20;

  private final ControlModule[] modules = new ControlModule[SLOTS];
  private final ModuleLink[] links = new ModuleLink[SLOTS];
  private final ModuleCodeLink[] codeLinks = new ModuleCodeLink[SLOTS];
  @Nullable
  private GlobalPos target;
  @Nullable
  private BlockPos origin;
  private int consoleSize = 1;
  /** Cluster needs re-settling on the next server tick. Starts dirty so a
   * freshly loaded desk joins its neighbours. */
  private boolean clusterDirty = true;
  private int clusterCheckCounter;
  private int evaluateCounter;
  /** Counts ticks towards the configured PID interval. */
  private int controlCounter;
  private int belowSignal;
  private int clusterScans;
  /** Memoised console sample - one scan per game tick. */
  private MonitorReading sample = MonitorReading.NONE;
  private long sampledAt = Long.MIN_VALUE;
  /** Last desk shape seen; a change re-evaluates the modules. */
  @Nullable
  private DeskShape observedShape;

  /** Number of open screens watching this console. */
  private int viewers;
  /** Counts ticks between viewer resyncs (origin only). */
  private int viewerSyncCounter;
  /** Client-side copy of the console summary and the time ({@link Util#getMillis}) it arrived. */
  @Nullable
  private ConsoleSummary syncedSummary;
  private long syncedAt = Long.MIN_VALUE;

  public ControlDeskBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    super(type, pos, state);
  }

  @Override
  public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
  }

  @Override
  public void initialize() {
    super.initialize();
    refreshLinks();
  }

  @Override
  public void tick() {
    super.tick();
    if (level == null || level.isClientSide()) {
      return;
    }
    DeskShape shape = getBlockState().hasProperty(ControlDeskBlock.SHAPE)
        ? getBlockState().getValue(ControlDeskBlock.SHAPE) : null;
    if (shape != observedShape) {
      observedShape = shape;
      afterChange();
    }
    // Members only re-settle when marked dirty; the origin also rescans every
    // CLUSTER_FALLBACK_INTERVAL ticks (600, about 30 s at 20 ticks per second) so a missed
    // neighbour change is still picked up.
    if (clusterDirty || isOrigin() && ++clusterCheckCounter >= CLUSTER_FALLBACK_INTERVAL) {
      updateCluster();
    }

    boolean pulseEnded = false;
    boolean coverShut = false;
    for (ControlModule module : modules) {
      if (module != null && module.tickPulse()) {
        pulseEnded = true;
      }
      if (module != null && module.tickCover()) {
        coverShut = true;
      }
    }
    // A closing cover forces a full evaluate and a client update even when no module output
    // changed, and restarts the periodic evaluate count.
    if (coverShut) {
      evaluateCounter = 0;
      evaluate(true);
    }
    // The interval is clamped to at least 1, so a zero or negative config value runs the
    // controllers every tick instead of never.
    if (++controlCounter >= Math.max(1, ControlRoom2Config.pidInterval)) {
      controlCounter = 0;
      if (control()) {
        pulseEnded = true;
      }
    }
    // A pulse ending or a controller change re-evaluates at once; otherwise modules are evaluated
    // every EVALUATE_INTERVAL ticks.
    if (pulseEnded || ++evaluateCounter >= EVALUATE_INTERVAL) {
      evaluateCounter = 0;
      evaluate();
    }
    // While a screen is open on the console, resync it periodically.
    if (viewers > 0 && isOrigin() && ++viewerSyncCounter >= VIEWER_SYNC_INTERVAL) {
      viewerSyncCounter = 0;
      sendData();
    }
  }

  /** Runs the controller modules; returns true when any of them changed. */
  private boolean control() {
    LinkedTarget.Resolved resolved = null;
    MonitorReading reading = null;
    boolean changed = false;
    for (int slot = 0; slot < SLOTS; slot++) {
      ControlModule module = modules[slot];
      if (module != null && slotOpen(slot) && module.isController()) {
        // The target and sample are fetched at most once per call, and only when at least one open
        // slot holds a controller.
        if (resolved == null) {
          resolved = consoleTarget();
          reading = consoleSample();
        }
        // Controllers get the step in seconds, for example an interval of 10 ticks gives 0.5. This
        // uses the raw config value, so it is not clamped the way the tick counter is.
        changed |= module.control(resolved, reading, ControlRoom2Config.pidInterval / 20.0,
            ControlRoom2Config.tuningFor(module.function()));
      }
    }
    if (changed) {
      notifyUpdate();
    }
    return changed;
  }

  public Direction facing() {
    BlockState state = getBlockState();
    return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
        ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
  }

  /** Whether the desk's shape has this slot; states without a shape have all four. */
  public boolean slotOpen(int slot) {
    BlockState state = getBlockState();
    return !state.hasProperty(ControlDeskBlock.SHAPE)
        ? slot >= 0 && slot < SLOTS
        : state.getValue(ControlDeskBlock.SHAPE).hasSlot(slot);
  }

  @Nullable
  public ControlModule module(int slot) {
    return slot >= 0 && slot < SLOTS ? modules[slot] : null;
  }

  /** Places a new module into an empty, open slot. */
  public boolean insert(int slot, ModuleType type) {
    if (slot < 0 || slot >= SLOTS || modules[slot] != null || !slotOpen(slot)) {
      return false;
    }
    modules[slot] = new ControlModule(type);
    afterChange();
    return true;
  }

  /** Pull a module out, returning its type so the caller can spawn the item. */
  @Nullable
  public ModuleType remove(int slot) {
    ControlModule module = module(slot);
    if (module == null) {
      return null;
    }
    modules[slot] = null;
    afterChange();
    return module.type();
  }

  public boolean configure(int slot, CompoundTag config) {
    ControlModule module = module(slot);
    if (module == null || level == null) {
      return false;
    }
    module.applyConfig(config, level.registryAccess());
    afterChange();
    return true;
  }

  /** A player pressed this slot; true only when the module acted. */
  public boolean press(int slot, boolean back) {
    ControlModule module = module(slot);
    if (module != null && level != null) {
      boolean acted = module.press(consoleTarget(), back);
      if (acted) {
        evaluate(true);
      }
      return acted;
    }
    return false;
  }

  /** One-shot result text (null = nothing new). */
  @Nullable
  public Component takeFeedback(int slot) {
    ControlModule module = module(slot);
    return module == null ? null : module.takeFeedback();
  }

  /** Whether the modules on the surface's slots form one merged screen. */
  public boolean mergedScreen() {
    ModuleSurface surface = ModuleSurface.of(getBlockState());
    ModuleType[] types = new ModuleType[SLOTS];
    for (int slot = 0; slot < SLOTS; slot++) {
      ControlModule module = modules[slot];
      types[slot] = module != null && surface != null && surface.hasSlot(getBlockState(), slot)
          ? module.type() : null;
    }
    return BlockScreen.merged(types);
  }

  private void afterChange() {
    refreshLinks();
    evaluate();
    notifyUpdate();
  }

  /** This desk is the console origin (or stands alone) and carries the target. */
  public boolean isOrigin() {
    return origin == null || origin.equals(getBlockPos());
  }

  public int consoleSize() {
    return consoleSize;
  }

  /** The console's origin desk, if loaded. */
  public Optional<ControlDeskBlockEntity> origin() {
    if (isOrigin()) {
      return Optional.of(this);
    }
    return level != null && level.getBlockEntity(origin) instanceof ControlDeskBlockEntity desk
        ? Optional.of(desk) : Optional.empty();
  }

  /** Re-settle the cluster on the next tick; repeated calls coalesce. */
  public void requestClusterUpdate() {
    clusterDirty = true;
  }

  private void updateCluster() {
    clusterScans++;
    Set<BlockPos> members = connected();
    // Origin = lowest X, then Z, then Y.
    BlockPos first = members.stream()
        .min(Comparator.comparingInt(Vec3i::getX).thenComparingInt(Vec3i::getZ)
            .thenComparingInt(Vec3i::getY)).orElse(getBlockPos());
    List<ControlDeskBlockEntity> desks = new ArrayList<>(members.size());
    ControlDeskBlockEntity console = null;
    for (BlockPos member : members) {
      ControlDeskBlockEntity desk = member.equals(getBlockPos()) ? this
          : level.getBlockEntity(member) instanceof ControlDeskBlockEntity other ? other : null;
      if (desk != null) {
        desks.add(desk);
        if (member.equals(first)) {
          console = desk;
        }
      }
    }
    // If the new origin has no target, it takes the first target found among the members. This
    // keeps an assignment alive when the old origin leaves the console.
    if (console != null && console.target == null) {
      for (ControlDeskBlockEntity desk : desks) {
        if (desk.target != null) {
          console.target = desk.target; // promote the surviving assignment
          break;
        }
      }
    }
    for (ControlDeskBlockEntity desk : desks) {
      desk.applyCluster(first, members.size(), console);
    }
  }

  private void applyCluster(BlockPos first, int size, @Nullable ControlDeskBlockEntity console) {
    clusterDirty = false;
    clusterCheckCounter = 0;
    // Compares against the effective origin, where null means this desk itself. That way a
    // standalone desk that stays standalone does not trigger an update.
    boolean changed = consoleSize != size || !first.equals(origin == null ? getBlockPos() : origin);
    consoleSize = size;
    // Origin is stored as null when this desk is the origin, which is the form isOrigin() tests
    // for.
    origin = first.equals(getBlockPos()) ? null : first.immutable();
    if (!isOrigin() && console != null) {
      // Joining a console linked elsewhere is a new target too: the loops start afresh.
      if (!Objects.equals(target, console.target)) for (ControlModule module : modules) if (module != null) module.resetLoop();
      target = console.target; // shared target
    }
    if (changed) {
      notifyUpdate();
    }
  }

  /** Diagnostic: number of cluster scans performed. */
  public int clusterScanCount() {
    return clusterScans;
  }

  /** Loaded blocks six-connected to this desk that belong to the same console. */
  private Set<BlockPos> connected() {
    Set<BlockPos> found = new HashSet<>();
    ArrayDeque<BlockPos> open = new ArrayDeque<>();
    found.add(getBlockPos());
    open.add(getBlockPos());
    // The search stops once MAX_CONSOLE positions are found, so a larger group of desks splits
    // into consoles that can overlap. Which blocks end up in one depends on the search order from
    // each desk.
    while (!open.isEmpty() && found.size() < MAX_CONSOLE) {
      BlockPos current = open.poll();
      BlockState currentState = level.getBlockState(current);
      for (Direction direction : Direction.values()) {
        BlockPos next = current.relative(direction);
        // Unloaded neighbours are never visited, so a console that spans unloaded chunks is
        // measured smaller than it really is.
        if (!found.contains(next) && level.isLoaded(next)
            && ModuleSurfaceBlock.sameConsole(currentState, level.getBlockState(next), direction)) {
          found.add(next);
          open.add(next);
        }
      }
    }
    return found;
  }

  @Nullable
  @Override
  public GlobalPos getTarget() {
    // Members report the origin's target. They fall back to their own copy only when the origin is
    // not loaded.
    return origin().map(console -> console.target).orElse(target);
  }

  @Override
  public void setTarget(@Nullable GlobalPos newTarget) {
    Optional<ControlDeskBlockEntity> console = origin();
    if (console.isPresent() && console.get() != this) {
      // A member forwards the change to the origin, which then pushes it to every connected desk.
      console.get().setTarget(newTarget); // member -> console proxies command
      return;
    }
    // A loop's memory belongs to the machine it ran on: a new target starts it afresh, from that
    // machine's own rods, as engaging it does.
    boolean moved = !Objects.equals(target, newTarget);
    target = newTarget;
    // Resetting the timestamp makes the next consoleSample() read fresh data even within the same
    // game tick.
    sampledAt = Long.MIN_VALUE; // force a fresh sample
    if (level != null && !level.isClientSide()) {
      for (BlockPos member : connected()) {
        if (level.getBlockEntity(member) instanceof ControlDeskBlockEntity desk) {
          if (moved) for (ControlModule module : desk.modules) if (module != null) module.resetLoop();
          desk.target = newTarget;
          desk.evaluate();
          desk.setChanged();
        }
      }
    }
    notifyUpdate();
  }

  /** The console's target, resolved from the origin desk. */
  public LinkedTarget.Resolved consoleTarget() {
    ControlDeskBlockEntity console = origin().orElse(this);
    return LinkedTarget.resolve(level, console.getBlockPos(), console.target);
  }

  public MonitorReading consoleSample() {
    ControlDeskBlockEntity console = origin().orElse(this);
    long now = level.getGameTime();
    // The sample is cached on the origin desk and keyed by game time, so all desks in a console
    // share at most one scan per tick.
    if (console.sampledAt != now) {
      console.sample = SharedReadings.sample(level, console.getBlockPos(), console.target);
      console.sampledAt = now;
    }
    return console.sample;
  }

  /** A screen opened this console; restarts the sync interval. */
  public void addViewer() {
    viewers++;
    viewerSyncCounter = 0;
  }

  public void removeViewer() {
    viewers = Math.max(0, viewers - 1);
  }

  public int viewers() {
    return viewers;
  }

  /** The origin's last synced summary if it arrived at or after {@code notBefore}. */
  @Nullable
  public ConsoleSummary syncedSummary(long notBefore) {
    ControlDeskBlockEntity console = origin().orElse(this);
    // Returns null when there is no summary, or when the last one arrived before notBefore.
    return console.syncedSummary != null && console.syncedAt >= notBefore
        ? console.syncedSummary : null;
  }

  private void evaluate() {
    evaluate(false);
  }

  private void evaluate(boolean force) {
    if (level == null || level.isClientSide) {
      return;
    }
    // All slots share one console target and sample.
    LinkedTarget.Resolved resolved = consoleTarget();
    MonitorReading reading = consoleSample();
    boolean changed = false;
    int below = 0;
    boolean merged = mergedScreen();
    long now = level.getGameTime();
    for (int slot = 0; slot < SLOTS; slot++) {
      ControlModule module = modules[slot];
      if (module == null || !slotOpen(slot)) {
        continue;
      }
      module.holdOrders(resolved);
      // When the slots form a merged screen, only slot 0 is told to act as the display.
      changed |= module.evaluate(resolved, reading, now, !merged || slot == 0);
      if (module.output() == OutputMode.BELOW) {
        // The signal sent below is the strongest signal among modules set to BELOW output. It is 0
        // when there are none.
        below = Math.max(below, module.signal());
      }
      ModuleLink link = links[slot];
      if (link != null && link.setStrength(module.signal())) {
        Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, link);
      }
      ModuleCodeLink codeLink = codeLinks[slot];
      if (codeLink != null && codeLink.setStrength(module.signal())) {
        AdvancedLinkNetwork.update(level, codeLink.code());
      }
    }
    // Neighbours are updated only when the signal level changes: at this block, the block below
    // it, and the block behind the facing direction.
    if (below != belowSignal) {
      belowSignal = below;
      level.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
      level.updateNeighborsAt(getBlockPos().below(), getBlockState().getBlock());
      level.updateNeighborsAt(getBlockPos().relative(facing().getOpposite()),
          getBlockState().getBlock());
      changed = true;
    }
    if (changed || force) {
      notifyUpdate();
    }
  }

  public int belowSignal() {
    return belowSignal;
  }

  /**
   * Keeps each slot's redstone link and code link in step with its module:
   * removes stale ones and registers the ones the module's output asks for.
   */
  private void refreshLinks() {
    if (level == null || level.isClientSide) {
      return;
    }
    for (int slot = 0; slot < SLOTS; slot++) {
      ControlModule module = modules[slot];
      boolean wanted = module != null && slotOpen(slot)
          && module.output() == OutputMode.LINK && module.hasFrequency();
      ModuleLink link = links[slot];
      // A link is replaced when it is no longer wanted or its frequency pair has changed. The link
      // is never edited in place.
      if (link != null && (!wanted || !link.sameKey(
          module.frequencyFirst(), module.frequencyLast()))) {
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, link);
        links[slot] = link = null;
      }
      if (wanted && link == null) {
        links[slot] = new ModuleLink(this,
            module.frequencyFirst(), module.frequencyLast(), module.signal());
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, links[slot]);
      }
      // Only a complete link code joins the advanced link network.
      boolean coded = module != null && slotOpen(slot)
          && module.output() == OutputMode.ADVANCED_LINK && LinkCode.complete(module.linkCode());
      ModuleCodeLink codeLink = codeLinks[slot];
      // A code link is rebuilt whenever the module's code differs from the one it was registered
      // with.
      if (codeLink != null && (!coded || !codeLink.code().equals(module.linkCode()))) {
        AdvancedLinkNetwork.remove(level, codeLink);
        codeLinks[slot] = codeLink = null;
      }
      if (coded && codeLink == null) {
        codeLinks[slot] = new ModuleCodeLink(this, module.linkCode(), module.signal());
        AdvancedLinkNetwork.add(level, codeLinks[slot]);
      }
    }
  }

  private void removeLinks() {
    if (level == null || level.isClientSide) {
      return;
    }
    for (int slot = 0; slot < SLOTS; slot++) {
      if (links[slot] != null) {
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, links[slot]);
        links[slot] = null;
      }
      if (codeLinks[slot] != null) {
        AdvancedLinkNetwork.remove(level, codeLinks[slot]);
        codeLinks[slot] = null;
      }
    }
  }

  @Nullable
  public ModuleLink link(int slot) {
    return slot >= 0 && slot < SLOTS ? links[slot] : null;
  }

  @Override
  public PanelCard panelCard(Vec3 hit, boolean detailed) {
    return ControlRoomPanels.surface(this, hit);
  }

  @Override
  public void invalidate() {
    removeLinks();
    super.invalidate();
  }

  public List<ItemStack> drops() {
    List<ItemStack> drops = new ArrayList<>();
    for (ControlModule module : modules) {
      if (module != null) {
        drops.add(ControlModuleItem.stackOf(module.type()));
      }
    }
    return drops;
  }

  @Override
  protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    super.write(tag, registries, clientPacket);
    ControlRoomDevice.writeTarget(tag, target);
    ListTag list = new ListTag();
    for (int slot = 0; slot < SLOTS; slot++) {
      if (modules[slot] != null) {
        CompoundTag entry = modules[slot].write(registries);
        entry.putInt("Slot", slot);
        list.add(entry);
      }
    }
    tag.put("Modules", list);
    // Origin is written only for member desks; if the tag is missing when read, the desk is its
    // own origin.
    if (origin != null) {
      tag.putLong("Origin", origin.asLong());
    }
    tag.putInt("ConsoleSize", consoleSize);
    tag.putInt("BelowSignal", belowSignal);
    // Client packets from a watched origin carry the console summary.
    if (clientPacket && viewers > 0 && isOrigin() && level != null && !level.isClientSide) {
      tag.put("ConsoleSample", ConsoleSummary.of(this).write());
    }
  }

  @Override
  protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    super.read(tag, registries, clientPacket);
    target = ControlRoomDevice.readTarget(tag);
    // Slots are cleared first, so any slot missing from the tag ends up empty rather than keeping
    // stale data.
    Arrays.fill(modules, null);
    if (tag.contains("Modules", Tag.TAG_LIST)) {
      for (Tag element : tag.getList("Modules", Tag.TAG_COMPOUND)) {
        CompoundTag entry = (CompoundTag) element;
        int slot = entry.getInt("Slot");
        // Entries with a slot index outside 0 to SLOTS-1 are dropped.
        if (slot >= 0 && slot < SLOTS) {
          modules[slot] = ControlModule.read(entry, registries);
        }
      }
    } else if (tag.contains("Shown")) {
      migratePanel(); // older data without a module list
    }
    origin = tag.contains("Origin") ? BlockPos.of(tag.getLong("Origin")) : null;
    // A missing or zero size is read as 1.
    consoleSize = Math.max(1, tag.getInt("ConsoleSize"));
    belowSignal = tag.getInt("BelowSignal");
    if (clientPacket && tag.contains("ConsoleSample", Tag.TAG_COMPOUND)) {
      syncedSummary = ConsoleSummary.read(tag.getCompound("ConsoleSample"));
      syncedAt = level != null ? Util.getMillis() : Long.MIN_VALUE;
    }
    // After every load the desk re-settles its cluster on the next server tick, because the stored
    // origin may be stale.
    clusterDirty = true;
    // Only the server registers links; client packets must never touch the link networks.
    if (!clientPacket && level != null && !level.isClientSide) {
      refreshLinks();
    }
  }

  /** Converts old panel data into the default four modules. */
  private void migratePanel() {
    modules[0] = new ControlModule(ModuleType.PUSH_BUTTON).withFunction(ModuleFunction.SCRAM);
    modules[1] = new ControlModule(ModuleType.LEVER).withFunction(ModuleFunction.AUTO_SCRAM);
    modules[2] = new ControlModule(ModuleType.DIAL).withFunction(ModuleFunction.ROD_TARGET);
    modules[3] = new ControlModule(ModuleType.DIAL).withFunction(ModuleFunction.SCRAM_THRESHOLD);
  }

  @Override
  public void setLevel(Level level) {
    super.setLevel(level);
    clusterDirty = true; // re-settle once placed in a level
  }

}
