/*
 * Runs one UsageAgent recording call on its own thread, chosen by an action code fixed at
 * construction. The constructors only store the context, the code and up to two strings, and run()
 * dispatches on the code. Any exception from the call is logged and swallowed, so the thread ends
 * quietly.
 */
package com.talmetec;

import android.content.Context;
import android.util.Log;

/**
 * 统计信息记录工作线程
 */
public final class UsageThread extends Thread {
    private Context context;
    private int action;
    /**
     * No constructor assigns this, so actions 1, 2 and 3 always pass the value initialized here.
     */
    private String eventName = "";
    /**
     * Label and value start as empty strings, so the shorter constructors leave them non-null for
     * the actions that read them.
     */
    private String eventLabel = "";
    private String eventValue = "";

    /**
     * 创建一个工作线程
     * 
     * @param action
     *            动作ID
     */
    UsageThread(Context context, int action) {
        this.context = context;
        this.action = action;
    }

    /**
     * 创建一个工作线程
     * 
     * @param action
     *            动作ID
     * @param eventLabel
     *            事件标记
     */
    UsageThread(Context context, int action, String eventLabel) {
        this.context = context;
        this.action = action;
        this.eventLabel = eventLabel;
    }

    /**
     * 创建一个工作线程
     * 
     * @param action
     *            动作ID
     * @param eventLabel
     *            事件标记
     * @param eventValue
     *            事件数值
     */
    UsageThread(Context context, int action, String eventLabel, String eventValue) {
        this.context = context;
        this.action = action;
        this.eventLabel = eventLabel;
        this.eventValue = eventValue;
    }

    @Override
    public void run() {
        try {
            // Codes 5 and 7 have no case, so like any other unlisted code they fall to default and
            // do nothing.
            switch (action) {
            case 1:
                UsageAgent.recordEvent(context, eventName);
                break;
            case 2:
                UsageAgent.recordLabeledEvent(context, eventName, eventLabel);
                break;
            case 3:
                UsageAgent.recordEventEnd(context, eventName);
                break;
            case 4:
                UsageAgent.submitReport(context, null);
                break;
            case 6:
                UsageAgent.recordLaunch(context);
                break;
            case 8:
                UsageAgent.recordExit(context);
                break;
            case 9:
                UsageAgent.updateConfig(context, eventLabel, eventValue);
                break;
            // Action 10 makes the same config update as action 9 but with both strings null
            // instead of the stored label and value.
            case 10:
                UsageAgent.updateConfig(context, null, null);
                break;
            case 11:
                UsageAgent.recordPairEvent(context, eventLabel, eventValue);
                break;
            case 12:
                UsageAgent.recordKeyEvent(context, eventLabel);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Log.e("MobileAgent", "Exception occurred when recording usage.");
            e.printStackTrace();
        }
    }
}
