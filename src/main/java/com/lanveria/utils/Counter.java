/*
 * Runs one shared countdown on top of CycleTask, one tick per 1000 ms and 30 ticks by default.
 * getCount installs an adapter on the CycleTask that forwards each tick to the caller's listener,
 * and startCount launches a run. isLimiting goes true when a run starts and false when a tick
 * reports zero or the task finishes, so callers can poll it while a countdown is active.
 */
package com.lanveria.utils;

/**
 * 倒计时
 * 
 */
public class Counter {
    private static final int DEFAULT_COUNT = 30;
    private static Counter instance;

    /**
     * Not decremented here, so startCount only falls back to the default after setCount was given
     * zero or less.
     */
    private int count = 0;
    private OnCountListener listener;
    private boolean isLimiting = false;
    // 计时器工具
    private CycleTask cycleTask = new CycleTask();

    /**
     * 构造函数
     */
    private Counter() {
        setCount(DEFAULT_COUNT);
    }

    /**
     * 单例
     */
    public static Counter getInstance() {
        // Created lazily; later calls return the same instance, sharing its CycleTask and
        // isLimiting state.
        if (instance == null) {
            instance = new Counter();
        }
        return instance;
    }

    /**
     * 设置倒数次数
     * 
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
        // CycleTask also overwrites its live remaining count, so calling this during a run changes
        // the ticks left.
        cycleTask.setCycleTimes(1000, count);
    }

    /**
     * 是否限制中
     */
    public boolean isLimiting() {
        return isLimiting;
    }

    /**
     * 获取倒数
     */
    public void getCount(OnCountListener countListener) {
        this.listener = countListener;
        cycleTask.setOnCountListener(new CycleTask.OnCountListener() {
            @Override
            public void onStart() {
                isLimiting = true;
                System.out.println("getCount onStart");
            }

            @Override
            public void onFinish() {
                isLimiting = false;
                System.out.println("getCount onFinish");
            }

            @Override
            public void onFail() {
                System.out.println("getCount onFail");
            }

            @Override
            public void onCount(int count) {
                if (listener != null) {
                    listener.onCount(count);
                    if (count <= 0) {
                        isLimiting = false;
                    }
                    System.out.println("count = " + count);
                }
            }
        });
    }

    /**
     * 开始计数
     */
    public void startCount() {
        if (count <= 0)
            setCount(DEFAULT_COUNT);
        cycleTask.start();
        // Set after start, so onStart for this call goes to any listener set earlier, not to the
        // SimpleCountListener.
        if (listener == null) {
            cycleTask.setOnCountListener(new SimpleCountListener());
        }
        isLimiting = true;
    }

    /**
     * 计数回调
     * 
     * 
     */
    public interface OnCountListener {
        /**
         * 间隔的回调
         */
        void onCount(int count);
    }

    /**
     * 默认的计数器
     * 
     * 
     */
    public class SimpleCountListener implements CycleTask.OnCountListener {

        @Override
        public void onStart() {
            isLimiting = true;
            System.out.println("getCount onStart");
        }

        @Override
        public void onCount(int count) {
            if (count <= 0) {
                isLimiting = false;
            }
            System.out.println("count = " + count);
        }

        @Override
        public void onFinish() {
            isLimiting = false;
            System.out.println("getCount onFinish");
        }

        @Override
        public void onFail() {
        }
    }
}
