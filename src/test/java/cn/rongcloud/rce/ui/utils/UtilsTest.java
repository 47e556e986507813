/*
 * Checks DownTimer's once-a-second countdown on Robolectric's paused main looper through a
 * listener that records what it hears, and RceDateUtils' conversation-list labels for today,
 * yesterday and older days.
 */
package cn.rongcloud.rce.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.rongcloud.rce.ui.utils.downtime.DownTimer;
import cn.rongcloud.rce.ui.utils.downtime.DownTimerListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final List<String> heard = new ArrayList<>();
    private final DownTimerListener listener = new DownTimerListener() {
        @Override
        public void onTick(long millisUntilFinished) {
            // Adding 500 before integer division rounds to the nearest second: 2999 ms gives 3 and
            // 2001 ms gives 2, so small timer drift does not change the label.
            heard.add("tick " + (millisUntilFinished + 500) / 1000);
        }

        @Override
        public void onFinish() {
            heard.add("finish");
        }
    };

    @Test
    public void downTimerTicksEachSecondAndFinishesUnlessStopped() {
        DownTimer timer = new DownTimer();
        timer.setListener(listener);
        timer.startDown(3000);
        // idleFor advances the fake clock 3500 ms and runs each main-looper task due by then,
        // enough for ticks at 3, 2 and 1 seconds left and the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("[tick 3, tick 2, tick 1, finish]", heard.toString());

        heard.clear();
        timer.startDown(3000);
        // Stopping right after starting must cancel every pending callback; the empty list also
        // shows startDown reports nothing synchronously.
        timer.stopDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("[]", heard.toString());
    }

    @Test
    public void conversationListDateNamesTodayYesterdayAndOlderDays() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 5);
        // A time today reads as zero-padded 24-hour hours and minutes, even when 09:05 is later
        // than now.
        assertEquals("09:05", RceDateUtils.getConversationListFormatDate(time.getTimeInMillis(), context));

        time.add(Calendar.DAY_OF_YEAR, -1);
        // One day back gives a fixed word instead of a time.
        assertEquals("昨天", RceDateUtils.getConversationListFormatDate(time.getTimeInMillis(), context));

        // Only year, month and day change, keeping 09:05; Calendar months count from 0, so
        // FEBRUARY shows as 02.
        time.set(2001, Calendar.FEBRUARY, 3);
        assertEquals("2001/02/03", RceDateUtils.getConversationListFormatDate(time.getTimeInMillis(), context));
    }
}
