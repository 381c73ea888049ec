package com.lanrovo.render.engine.callback;

/**
 * The saved-path callback of the render surface's captures.
 */
public interface PathCallback extends ResultCallback {
}
