// Stand-in for the host: NeoForge's base class that keeps data attachments in a map (entities, block entities
// and chunks extend it); attachments with a codec are saved to and read from NBT.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private Map<AttachmentType<?>, Object> attachments;

    protected AttachmentHolder() {
    }

    /** The object passed to default-value factories; the holder itself. */
    IAttachmentHolder getExposedHolder() {
        return this;
    }

    private Map<AttachmentType<?>, Object> getAttachmentMap() {
        if (attachments == null) {
            attachments = new IdentityHashMap<>(4);
        }
        return attachments;
    }

    @Override
    public final boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        T ret = (T) getAttachmentMap().get(type);
        if (ret == null) {
            ret = type.createDefault(getExposedHolder());
            getAttachmentMap().put(type, ret);
        }
        return ret;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) {
            throw new NullPointerException("Attachment data must not be null");
        }
        return (T) getAttachmentMap().put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    /** Host side: the saved form of every attachment with a codec, keyed by its registry id; null when none. */
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) {
            return null;
        }
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            Tag saved = save(entry.getKey(), entry.getValue());
            if (saved != null) {
                ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
                if (id != null) {
                    if (tag == null) {
                        tag = new CompoundTag();
                    }
                    tag.put(id.toString(), saved);
                }
            }
        }
        return tag;
    }

    /** Host side: reads what serializeAttachments wrote. */
    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type != null && type.codec() != null) {
                load(type, tag.get(key));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag save(AttachmentType<T> type, Object value) {
        Codec<T> codec = type.codec();
        if (codec == null) {
            return null;
        }
        // Both saving here and loading below use plain NbtOps and never touch the provider, so
        // codecs that need registry access lack it. NeoForge encodes and decodes attachments with
        // the provider's serialization context.
        return codec.encodeStart(NbtOps.INSTANCE, (T) value).result().orElse(null);
    }

    private <T> void load(AttachmentType<T> type, Tag tag) {
        DataResult<T> read = type.codec().parse(NbtOps.INSTANCE, tag);
        read.result().ifPresent(value -> getAttachmentMap().put(type, value));
    }

    /** Host side: copies the attachments whose type copies on death (or all, when not a death). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    final void copyAttachmentsTo(AttachmentHolder to, boolean isDeath) {
        if (attachments == null) {
            return;
        }
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            if (!isDeath || entry.getKey().copyOnDeath()) {
                to.setData((AttachmentType) entry.getKey(), entry.getValue());
            }
        }
    }
}
