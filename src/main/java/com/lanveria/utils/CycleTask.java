/*
 * Counts down a set number of ticks on a worker thread and reports each one through a Handler, so
 * listener callbacks run on the thread whose Looper was current when this object was created.
 * start restores the count and spawns CountThread unless one is running, and the thread posts a
 * message after each sleep. The thread decrements count and the handler reads its value when the
 * message is handled.
 */
package com.lanveria.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 循环类，循环几次后结束
 * 
 * 
 */
public class CycleTask {

    /**
     * 线程循环次数
     */
    private int count = 0;
    /**
     * 线程休眠时间
     */
    private int sleepTime = 0;
    /**
     * 倒数运行次数
     */
    private int constCount;
    /**
     * 倒数线程
     */
    private Thread countThread;
    /**
     * 是否运行中
     */
    private boolean isRunning = false;

    /**
     * 下一操作
     */
    private static final int MSG_TIME_ON = 1000;

    /**
     * 开始失败
     */
    private static final int MSG_START_FAILED = 1002;

    /** 计时handler */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            boolean ret = true;
            switch (msg.what) {
            case MSG_TIME_ON:
                // With count 3 the listener sees 2, 1, then 0 followed by onFinish; a count of 0
                // or less at start ends the thread at once with no report.
                if (listener != null) {
                    listener.onCount(count);
                    if (count <= 0) {
                        listener.onFinish();
                    }
                }
                break;
            case MSG_START_FAILED:
                if (listener != null) {
                    listener.onFail();
                }
                break;
            default:
                // Returning false lets Handler fall back to its own handleMessage for other codes.
                ret = false;
                break;
            }
            return ret;
        }
    });

    /**
     * 设置循环次数
     * 
     * @param count
     */
    public void setCycleTimes(int sleepTime, int count) {
        this.sleepTime = sleepTime;
        this.count = count;
        // constCount keeps the configured total so every start can restore it through resetCount.
        this.constCount = count;
    }

    /**
     * 重置计数
     */
    private void resetCount() {
        count = constCount;
    }

    /**
     * 设置时间监听
     */
    private OnCountListener listener;

    /**
     * 计次监听
     * 
     * 
     */
    public interface OnCountListener {

        /**
         * 开始时的回调
         */
        public void onStart();

        /**
         * 失败时的回调
         */
        public void onFail();

        /**
         * 间隔的回调
         */
        public void onCount(int count);

        /**
         * 结束时的回调
         */
        public void onFinish();
    }


    /**
     * 设置监听
     * 
     * @param l
     */
    public void setOnCountListener(OnCountListener l) {
        this.listener = l;
    }

    /**
     * 开始倒计时
     */
    public void start() {
        System.out.println(isRunning);
        // A start during a run neither resets the count nor adds a thread, but onStart still
        // fires.
        if (!isRunning) {
            resetCount();
            isRunning = true;
            countThread = new CountThread();
            countThread.start();
        }
        if (listener != null) {
            listener.onStart();
        }
    }

    public class CountThread extends Thread {

        public void run() {
            isRunning = true;
            while (count > 0) {
                count--;
                System.out.println("running count--");
                try {
                    Thread.sleep(sleepTime);
                    handler.sendEmptyMessage(MSG_TIME_ON);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // 发送失败消息
                    handler.sendEmptyMessage(MSG_START_FAILED);
                }
            }
            isRunning = false;
        }
    }

}
