/*
 * Maps a queue flag and a mode string to one of five submit types, or TYPE_INVALID. The raw
 * condition, mode and queue strings are kept for callers to read back.
 */
package com.ixrenix.apaas.engine.bizuiengine.modelactor;

public class SubmitMethod {
    public static final int TYPE_INVALID = -1;
    public static final int LOCAL_ONLY = 0;
    public static final int SERVER_ONLY_IMMEDIATELY = 1;
    public static final int SERVER_ONLY_QUEUE = 2;
    public static final int SERVER_AND_LOCAL_BUT_SERVER_FIRST = 3;
    public static final int SERVER_AND_LOCAL_BUT_LOCAL_FIRST = 4;

    String condition;
    String mode;
    String queue;

    private int type = TYPE_INVALID;//初始化无效

    /**
     * Takes queue before mode, which is the reverse of how the constructor's fields are read
     * elsewhere, and sets condition to an empty string.
     */
    public SubmitMethod(String queue, String mode) {
        condition = "";
        this.queue = queue;
        this.mode = mode;
        constructType(queue,mode);
    }

    /**
     * The argument order is condition, queue, mode.
     */
    public SubmitMethod(String condition, String queue, String mode) {
        this.condition = condition;
        this.queue = queue;
        this.mode = mode;
        constructType(queue,mode);
    }

    /**
     * Null or empty queue or mode gives TYPE_INVALID. Example: queue "1" with mode "2" gives
     * SERVER_AND_LOCAL_BUT_LOCAL_FIRST (4), and queue "0" with mode "1" gives
     * SERVER_ONLY_IMMEDIATELY (1).
     */
    private void constructType(String queue, String mode){
        if (queue == null || queue.equals("") || mode == null || mode.equals("")) {
            type = TYPE_INVALID;
            return;
        }
        // Mode "0" means local only whatever the non-empty queue holds.
        if (mode.equals("0")) {
            type = LOCAL_ONLY;
        } else if (mode.equals("1")) {
            // A queue other than "0" or "1" leaves the type at TYPE_INVALID. So does a mode other
            // than "0", "1" or "2".
            if (queue.equals("0")) {
                type = SERVER_ONLY_IMMEDIATELY;
            } else if (queue.equals("1")) {
                type = SERVER_ONLY_QUEUE;
            }
        } else if (mode.equals("2")) {
            if (queue.equals("0")) {
                type = SERVER_AND_LOCAL_BUT_SERVER_FIRST;
            } else if (queue.equals("1")) {
                type = SERVER_AND_LOCAL_BUT_LOCAL_FIRST;
            }
        }
    }

    public int getType() {
        return type;
    }

    public String getCondition() {
        return condition;
    }

    public String getMode() {
        return mode;
    }

    public boolean isQueue() {
        if (queue == null) {
            return false;
        }
        //只有queue为"1"时才视为队列
        return "1".equals(queue);
    }
}
