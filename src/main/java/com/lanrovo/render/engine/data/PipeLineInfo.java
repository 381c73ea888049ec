package com.lanrovo.render.engine.data;

/**
 * One stage of a timed sticker: its folder and filter, and when it starts.
 */
public class PipeLineInfo {
    public String dir;
    public String filter;
    public ConditionBean conditionBean = new ConditionBean();

    /**
     * count: the frame at which the stage starts; repeat 0: the stage plays once.
     */
    public static class ConditionBean {
        public int count;
        public int repeat;
    }
}
