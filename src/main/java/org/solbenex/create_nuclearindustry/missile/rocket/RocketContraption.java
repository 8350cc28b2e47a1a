package org.solbenex.create_nuclearindustry.missile.rocket;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.AssemblyException;
import com.simibubi.create.content.contraptions.Contraption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Un cohete capturado: Create {@link Contraption} que ensambla las celdas situadas encima del suelo
 * de la silo hasta la altura indicada, sin arrastrar bloques de la silo. Cada celda guarda su etapa.
 */
public class RocketContraption extends Contraption {

    /**
     * Only 0 to 32 survives a reload, because readNBT clamps the stored value to that range.
     */
    private int height;
    /** Celda local → índice de etapa (0 = primera que se quema). */
    private final Map<BlockPos, Integer> stageOf = new HashMap<>();

    /** Público sin args para {@link #fromNBT}. */
    public RocketContraption() {}

    public RocketContraption(int height) { this.height = height; }

    @Override
    public ContraptionType getType() {
        return RocketRegistry.ROCKET_CONTRAPTION.get();
    }

    @Override
    public boolean assemble(Level world, BlockPos pos) throws AssemblyException {
        return searchMovedStructure(world, pos, null);
    }

    /** Frontera inicial: las celdas de {@code pos.above(1)} a {@code pos.above(height)}. */
    @Override
    protected boolean addToInitialFrontier(Level world, BlockPos pos, net.minecraft.core.Direction forcedDirection,
                                           Queue<BlockPos> frontier) {
        // Starts at 1 so the floor cell at pos itself is never in the frontier. Only the column
        // directly above pos seeds the search.
        for (int dy = 1; dy <= height; dy++) frontier.add(pos.above(dy));
        return true;
    }

    /** Los bloques de la silo nunca se mueven con el cohete: el BFS frena ahí. */
    @Override
    protected boolean movementAllowed(BlockState state, Level world, BlockPos pos) {
        // Returning false here stops the search at silo blocks, so the rocket never takes walls,
        // structure, controller or launch base with it.
        if (isSilo(state)) return false;
        return super.movementAllowed(state, world, pos);
    }

    /** Bloques propios de la silo que NO deben pertenecer al cohete ensamblado. */
    public static boolean isSilo(BlockState state) {
        return state.is(SiloRegistry.LAUNCH_STRUCTURE) || state.is(SiloRegistry.SILO_WALLS)
                || state.is(SiloRegistry.CONTROLLER.get()) || state.is(SiloRegistry.LAUNCH_BASE.get());
    }

    /** No anclable. */
    @Override
    public boolean canBeStabilized(Direction facing, net.minecraft.core.BlockPos localPos) {
        return false;
    }

    public int height() {
        return height;
    }

    public Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks() {
        return getBlocks();
    }

    public Map<BlockPos, Integer> stageOf() {
        return stageOf;
    }

    public int stageOf(BlockPos local, int fallback) {
        return stageOf.getOrDefault(local, fallback);
    }

    /**
     * Etapa de cada celda según su altura: por debajo de {@code payloadBottom} toma la última etapa cuyo
     * inicio en {@code stageStarts} no supera la altura; la payload va a la {@code stageStarts.size()}.
     */
    public void assignStages(List<Integer> stageStarts, int payloadBottom) {
        stageOf.clear();
        for (BlockPos local : getBlocks().keySet()) {
            // Local y 1 is the first cell above the floor, so it gets height 0. For example, with
            // stageStarts [0, 4] and payloadBottom 8: y 1 gives dy 0 and stage 0; y 6 gives dy 5
            // and stage 1; y 9 gives dy 8 and stage 2, the payload.
            int dy = local.getY() - 1;
            int stage = stageStarts.size();
            if (dy < payloadBottom) {
                // A cell below every start falls back to stage 0. Otherwise it takes the highest
                // index whose start is at most dy.
                stage = 0;
                for (int i = 0; i < stageStarts.size(); i++) if (stageStarts.get(i) <= dy) stage = i;
            }
            // Keys are stored immutable because they must stay stable in the map.
            stageOf.put(local.immutable(), stage);
        }
    }

    /** Vacía contenidos, combustible y oxidante del NBT de los bloques y quita actores, interactores y asientos. */
    public void sanitize() {
        for (var e : getBlocks().entrySet()) {
            StructureTemplate.StructureBlockInfo info = e.getValue();
            if (info.nbt() != null) {
                // Edits a copy and swaps in a new info, so the tag the old info held is left
                // unchanged.
                CompoundTag nbt = info.nbt().copy();
                stripContents(nbt);
                e.setValue(new StructureTemplate.StructureBlockInfo(info.pos(), info.state(), nbt));
            }
            // The update tags are stripped too, so the data sent for rendering does not still
            // carry the removed contents.
            CompoundTag update = updateTags.get(e.getKey());
            if (update != null) stripContents(update);
        }
        getActors().clear();
        getInteractors().clear();
        getSeats().clear();
    }

    private static void stripContents(CompoundTag nbt) {
        nbt.remove("Contents");
        nbt.remove("Fuel");
        nbt.remove("Oxidizer");
    }

    /** Copia del contraption conservando solo las celdas cuya etapa acepta {@code keep}. */
    public RocketContraption filtered(IntPredicate keep, HolderLookup.Provider reg, Level level) {
        // A round trip through NBT gives an independent contraption. writeNBT includes StageOf, so
        // the copy keeps its stages.
        RocketContraption copy = (RocketContraption) Contraption.fromNBT(level, writeNBT(reg, false), false);
        // Cells with no stage entry are tested as Integer.MAX_VALUE, so a predicate like "st >= n"
        // keeps them.
        copy.getBlocks().keySet().removeIf(p -> !keep.test(stageOf(p, Integer.MAX_VALUE)));
        // Drops update tags and stage entries for removed cells, so the maps stay keyed only by
        // cells that still exist.
        copy.updateTags.keySet().removeIf(p -> !copy.getBlocks().containsKey(p));
        copy.stageOf.keySet().removeIf(p -> !copy.getBlocks().containsKey(p));
        copy.getActors().clear();
        copy.getInteractors().clear();
        return copy;
    }

    @Override
    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag tag = super.writeNBT(registries, spawnPacket);
        tag.putInt("Height", height);
        ListTag stages = new ListTag();
        stageOf.forEach((p, st) -> {
            CompoundTag e = new CompoundTag();
            e.putLong("Pos", p.asLong());
            e.putInt("Stage", st);
            stages.add(e);
        });
        tag.put("StageOf", stages);
        return tag;
    }

    @Override
    public void readNBT(Level level, CompoundTag tag, boolean spawnData) {
        super.readNBT(level, tag, spawnData);
        // Clamped to 0..32 so a bad or missing tag cannot give a negative or oversized height,
        // which setPos uses for the box radius.
        this.height = Math.max(0, Math.min(32, tag.getInt("Height")));
        stageOf.clear();
        for (Tag t : tag.getList("StageOf", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            BlockPos p = BlockPos.of(e.getLong("Pos"));
            // Stage entries for positions that are not blocks are dropped, so stageOf never holds
            // cells that do not exist.
            if (getBlocks().containsKey(p)) stageOf.put(p, e.getInt("Stage"));
        }
    }
}
