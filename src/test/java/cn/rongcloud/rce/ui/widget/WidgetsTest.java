/*
 * Exercises the app's custom widgets inside a bare Activity built before each test: a switch row,
 * a prompt dialog, a clearable field, a side letter bar and crumb tabs. Callbacks append to the
 * heard list, which starts empty because JUnit makes a new test instance per method, and
 * assertions read the order and count of its entries. Taps are synthesized as touch down and up
 * with the main looper idled around them, since Android posts the click for a touch instead of
 * running it in place.
 */
package cn.rongcloud.rce.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void switchRowReportsImmediateChangesAndBlocksTapsWhenUnclickable() {
        // A null attribute set builds the row with its defaults.
        final ListItemSwitchButton row = new ListItemSwitchButton(activity, null);
        row.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                heard.add(isChecked);
            }
        });
        row.setSwitchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heard.add("click:" + row.isChecked());
            }
        });
        activity.setContentView(row);
        // setCheckedImmediately reports the change at once: exactly one entry, true.
        row.setCheckedImmediately(true);
        assertEquals(1, heard.size());
        assertEquals(true, heard.get(0));

        View switchButton = row.findViewById(R.id.switch_button);
        // The tap switches the row off and adds two entries, the last being the click listener's
        // view of the already changed state.
        tap(switchButton);
        assertFalse(row.isChecked());
        assertEquals("click:false", heard.get(2));

        // With the row unclickable the same tap leaves the state alone and neither listener fires,
        // so the list keeps three entries.
        row.setClickable(false);
        tap(switchButton);
        assertFalse(row.isChecked());
        assertEquals(3, heard.size());
    }

    @Test
    public void promptButtonsTellTheListenerAndClose() {
        // An empty title leaves the title view hidden, as checked after showing.
        PromptDialog dialog = PromptDialog.newInstance(activity, "", "message")
                .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        heard.add("positive");
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        heard.add("negative");
                    }
                });
        // disableCancel is called before show, and the dialog then shows no negative button.
        dialog.disableCancel();
        dialog.show();
        // Idling runs any work the dialog posted while showing before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_negative).getVisibility());
        assertEquals("message", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // The positive tap both calls the listener and closes the dialog.
        dialog.findViewById(R.id.tv_positive).performClick();
        assertEquals("positive", heard.get(0));
        assertFalse(dialog.isShowing());

        // The fourth argument sets the positive button's label; this dialog has no listener, and
        // its negative tap still closes it.
        PromptDialog titled = PromptDialog.newInstance(activity, "title", "message", "clear");
        titled.show();
        assertEquals("title", ((TextView) titled.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("clear", ((TextView) titled.findViewById(R.id.tv_positive)).getText().toString());
        titled.findViewById(R.id.tv_negative).performClick();
        assertFalse(titled.isShowing());
    }

    @Test
    public void clearControlEmptiesTheFieldAndTellsTheListener() {
        // An empty built attribute set is passed rather than null.
        final ClearWriteEditText field = new ClearWriteEditText(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(field);
        field.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View v) {
                heard.add(v);
            }
        });
        View clear = field.findViewById(R.id.tv_clear_write);
        field.setText("account");
        // Text set while the field is unfocused does not show the clear control.
        assertEquals(View.GONE, clear.getVisibility());

        field.requestFocus();
        // Focus with non-empty text shows the control.
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("account", field.getText());

        clear.performClick();
        // Clearing empties the text and hands the listener the wrapper view itself, not the inner
        // EditText; with the text empty the control hides again.
        assertEquals("", field.getText());
        assertSame(field, heard.get(0));
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void sideBarTellsEachNewLetterUnderTheFinger() {
        SideBar sideBar = new SideBar(activity, null);
        // Laying the bar out 20 by 270 pixels fixes the height that touch positions are measured
        // against.
        sideBar.layout(0, 0, 20, 270);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                heard.add(s);
            }
        });
        // The down at y 5 reports # and the move to 8 adds nothing; 265 reports Z, and 300, below
        // the 270-pixel bar, adds nothing, leaving two entries.
        touch(sideBar, MotionEvent.ACTION_DOWN, 5);
        touch(sideBar, MotionEvent.ACTION_MOVE, 8);
        touch(sideBar, MotionEvent.ACTION_MOVE, 265);
        touch(sideBar, MotionEvent.ACTION_MOVE, 300);
        assertEquals(2, heard.size());
        assertEquals("#", heard.get(0));
        assertEquals("Z", heard.get(1));
    }

    @Test
    public void tabPiecesHoldPointAndTitleAndHandBackTheirTag() {
        TabCrumbView tabs = new TabCrumbView(activity, null);
        TabCrumbView.CrumbNode first = new TabCrumbView.CrumbNode("first", 0);
        TabCrumbView.CrumbNode second = new TabCrumbView.CrumbNode("second", 1);
        // The root piece sits at position 0 and the added piece at position 1.
        tabs.setRootPiece("first", first);
        tabs.addPiece("second", second);
        tabs.setOnPieceClickListener(new TabCrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(Object tag) {
                heard.add(tag);
            }
        });
        ViewGroup piece = (ViewGroup) tabs.getPieceView(1);
        // A piece is a ViewGroup whose second child holds the title text.
        assertEquals("second", ((TextView) piece.getChildAt(1)).getText().toString());
        piece.performClick();
        // The click hands back the very node object given as the piece's tag.
        assertSame(second, heard.get(0));

        // Setting a new root drops the pieces after it, so position 1 no longer exists.
        tabs.setRootPiece("other", first);
        assertNull(tabs.getPieceView(1));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x is fixed at 5 and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    private static void tap(View view) {
        // Idling first flushes pending main-looper work, and idling after runs the click that the
        // view posts on ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
