/*
 * Stand-in for the GL program that draws a texture to the screen (GL shader program).
 */
package com.lanrovo.render.engine.renderer;

import com.lanrovo.render.engine.program.BlendFilter;

public class TextureRenderer extends BlendFilter {
}
