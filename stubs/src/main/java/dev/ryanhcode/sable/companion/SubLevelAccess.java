// Stand-in for the host: Sable's view of a sub-level.
package dev.ryanhcode.sable.companion;

import java.util.UUID;

public interface SubLevelAccess {
}
