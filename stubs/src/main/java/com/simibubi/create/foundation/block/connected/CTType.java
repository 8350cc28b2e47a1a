// Stand-in for the host: Create's kind of connected texture.
package com.simibubi.create.foundation.block.connected;

public interface CTType {
}
