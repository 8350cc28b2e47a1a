// Stand-in for the host: NeoForge's internal helpers for copying attachments between entities.
package net.neoforged.neoforge.attachment;

import net.minecraft.world.entity.Entity;

public final class AttachmentInternals {
    private AttachmentInternals() {
    }

    /** Copies the attachments of one entity to another; on a death only those marked copyOnDeath. */
    public static void copyEntityAttachments(Entity from, Entity to, boolean isDeath) {
        if ((Object) from instanceof AttachmentHolder source && (Object) to instanceof AttachmentHolder target) {
            source.copyAttachmentsTo(target, isDeath);
        }
    }
}
