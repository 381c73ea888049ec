/*
 * Stand-in for the GL program that draws an editable frame's selected operate (GL shader
 * program). It keeps the selected operate index.
 */
package com.lanrovo.render.engine.program.frame;

import com.lanrovo.render.engine.program.BlendFilter;

public class EditFilter extends BlendFilter {
    private int operateIndex = -1;

    public void setOperate(int operate) {
        operateIndex = operate;
    }

    public int getOperateIndex() {
        return operateIndex;
    }

    public void setOperateIndex(int index) {
        operateIndex = index;
    }
}
