/*
 * Throttles repeated work per identifier with one shared Timer thread. The first submission for an
 * identifier creates a map entry and schedules the runnable after the period. With PERIOD_FIRST,
 * later submissions are dropped while that entry exists. With PERIOD_LAST, each new submission
 * cancels the pending task and schedules its own runnable, which restarts the wait. Once a task
 * has run, it removes the entry only if it is still the one recorded, and all map access happens
 * under the instance's lock.
 */
package cn.rongcloud.rce.lib.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FastOperationsThrottle {
    private static final String TAG = "FastOperationsThrottle";
    private static final boolean isDebug = false;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile FastOperationsThrottle mInstance;

    /**
     * Holds one entry per identifier from its first submission until the currently recorded task
     * has run; a null identifier is allowed as a HashMap key.
     */
    private Map<Object, OperationVO> operationsMap;
    /**
     * A single Timer thread runs every task one after another, so a slow runnable delays all the
     * others.
     */
    private Timer controlTimer;

    private FastOperationsThrottle(Map<Object, OperationVO> operationsMap) {
        this.operationsMap = operationsMap;
        controlTimer = new Timer(TAG);
    }

    public static FastOperationsThrottle getInstance() {
        if(mInstance == null) {
            synchronized (FastOperationsThrottle.class) {
                if(mInstance == null) {
                    mInstance = new FastOperationsThrottle(new HashMap<Object, OperationVO>());
                }
            }
        }
        return mInstance;
    }

    /**
     * Synchronized for submitters; the timer thread removes entries from the HashMap under the same
     * lock.
     */
    public synchronized void submitOperation(final Object objIdentifier, ThrottleType type, long period, final Runnable runnable) {
        final long start = System.currentTimeMillis();
        log("submitOperation start: " + start);

        // Submissions with a null runnable or type are ignored and create no map entry.
        if(runnable == null || type == null) {
            final long end = System.currentTimeMillis();
            log("submitOperation end: " + end);
            log("submitOperation cost: "+  (end - start));
            return;
        }

        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The runnable runs outside the lock, so submitters are not blocked while it
                // executes.
                runnable.run();
                synchronized (FastOperationsThrottle.this) {
                    OperationVO operation = getOperation(objIdentifier);
                    // Comparing identity keeps the entry when a newer PERIOD_LAST task replaced
                    // this one while it was running, so the newer task still runs and then cleans
                    // up.
                    if(operation != null && operation.getTimerTask() == this) {
                        removeOperationFromMap(objIdentifier);
                    }
                }
            }
        };

        if(containsOperation(objIdentifier)) {
            // Branches on the type of this submission, not the one stored at creation, so the
            // types can be mixed for one identifier.
            if(ThrottleType.PERIOD_FIRST.equals(type)) {
                // 已有等待执行的操作，忽略本次提交
            } else if(ThrottleType.PERIOD_LAST.equals(type)) {
                // With a period of 500 ms, submitting at 0 and again at 300 cancels the first
                // task, and only the second runnable runs, at 800.
                OperationVO operation = getOperation(objIdentifier);
                operation.getTimerTask().cancel();
                operation.setTimerTask(timerTask);
                // Timer.schedule throws IllegalArgumentException for a negative period, so the
                // period must be zero or more.
                controlTimer.schedule(timerTask, period);
            }
        } else {
            OperationVO operation = new OperationVO(objIdentifier, timerTask, period, type);
            addOperationToMap(objIdentifier, operation);
            controlTimer.schedule(timerTask, period);
        }

        final long end = System.currentTimeMillis();
        log("submitOperation end: " + end);
        log("submitOperation cost: "+  (end - start));
    }

    private void addOperationToMap(Object objIdentifier, OperationVO operation) {
        operationsMap.put(objIdentifier, operation);
    }

    private void removeOperationFromMap(Object objIdentifier) {
        operationsMap.remove(objIdentifier);
    }

    private boolean containsOperation(Object objIdentifier) {
        return operationsMap.containsKey(objIdentifier);
    }

    private OperationVO getOperation(Object objectIndentifier) {
        return operationsMap.get(objectIndentifier);
    }

    public static enum ThrottleType {
        PERIOD_FIRST,
        PERIOD_LAST
    }

    /**
     * Of these fields, this class reads and replaces only the timer task; the others are recorded
     * at creation.
     */
    public static class OperationVO {
        private Object objectIdentifier;
        private TimerTask timerTask;
        private long periodMs;
        private ThrottleType throttleType;

        public OperationVO(
                Object objectIdentifier,
                TimerTask timerTask,
                long periodMs,
                ThrottleType throttleType
        ) {
            this.objectIdentifier = objectIdentifier;
            this.timerTask = timerTask;
            this.periodMs = periodMs;
            this.throttleType = throttleType;
        }

        public Object getObjectIdentifier() {
            return objectIdentifier;
        }

        public void setObjectIdentifier(Object objectIdentifier) {
            this.objectIdentifier = objectIdentifier;
        }

        public TimerTask getTimerTask() {
            return timerTask;
        }

        public void setTimerTask(TimerTask timerTask) {
            this.timerTask = timerTask;
        }

        public long getPeriodMs() {
            return periodMs;
        }

        public void setPeriodMs(long periodMs) {
            this.periodMs = periodMs;
        }

        public ThrottleType getThrottleType() {
            return throttleType;
        }

        public void setThrottleType(ThrottleType throttleType) {
            this.throttleType = throttleType;
        }
    }

    /**
     * The body is empty, so every log call in this class discards its message.
     */
    private void log(String msg) {
    }
}
