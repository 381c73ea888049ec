/*
 * Stand-in for the GL program that draws a frame effect's background (GL shader program).
 */
package com.lanrovo.render.engine.program.frame;

import com.lanrovo.render.engine.program.BlendFilter;

public class BackgroundFilter extends BlendFilter {
}
