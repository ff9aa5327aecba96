package net.elrenix.ui.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import net.elrenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertMessageViewTest {

    private final Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
    private final FrameLayout parent = new FrameLayout(activity);

    private AlertMessageView inflate(int type, String title, String action) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.alertMessage, "Check the file")
                .addAttribute(R.attr.alertMessageType, String.valueOf(type));
        if (title != null) builder.addAttribute(R.attr.alertTitle, title);
        if (action != null) builder.addAttribute(R.attr.alertAction, action);
        AttributeSet attrs = builder.build();
        AlertMessageView view = new AlertMessageView(activity, attrs);
        parent.addView(view);
        return view;
    }

    private TextView title(View v) {
        return v.findViewById(R.id.action_bar_title);
    }

    private int color(int res) {
        return ContextCompat.getColor(activity, res);
    }

    @Test
    public void showsAttributesAndActionRunsListenerThenRemovesCard() {
        AlertMessageView view = inflate(2, "Careful", "Got it");
        assertEquals("Careful", title(view).getText().toString());
        assertEquals("Check the file", view.getMessageView().getText().toString());
        assertEquals(View.VISIBLE, view.getAction().getVisibility());
        assertEquals("Got it", view.getAction().getText().toString());
        assertEquals(color(R.color.g_yellow_dark), title(view).getCurrentTextColor());
        assertNotNull(((ImageView) view.findViewById(R.id.screen)).getDrawable());
        boolean[] clicked = {false};
        view.setActionClick(v -> clicked[0] = true);
        view.getAction().performClick();
        assertTrue(clicked[0]);
        assertNull(view.getParent());
    }

    @Test
    public void eachTypeGivesItsColoursAndDefaultTitleOnce() {
        AlertMessageView error = inflate(1, null, null);
        assertEquals(activity.getString(R.string.tip1), title(error).getText().toString());
        assertEquals(color(R.color.g_red), title(error).getCurrentTextColor());
        assertEquals(color(R.color.g_pink), error.getMessageView().getCurrentTextColor());
        assertEquals(ColorStateList.valueOf(color(R.color.g_yellow_dark)), error.getCardBackgroundColor());
        assertEquals(color(R.color.g_red), error.getAction().getCurrentTextColor());

        AlertMessageView context = inflate(0, null, null);
        assertEquals(activity.getString(R.string.productive), title(context).getText().toString());
        assertEquals(color(R.color.g_pink), title(context).getCurrentTextColor());
        assertNull(((ImageView) context.findViewById(R.id.screen)).getDrawable());
        assertEquals(0, title(context).getPaddingStart());
        // a later type keeps the earlier default title
        context.setMessageType(2);
        assertEquals(activity.getString(R.string.productive), title(context).getText().toString());
        assertEquals(color(R.color.g_yellow_dark), title(context).getCurrentTextColor());
    }

    @Test
    public void neverShowAgainHidesThisAndLaterCardsOfTheKey() {
        AlertMessageView view = inflate(0, "Hint", null);
        view.setNeverShowAgain("k");
        assertEquals(activity.getString(R.string.stop_remind_title), view.getAction().getText().toString());
        view.getAction().performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertNull(view.getParent());

        AlertMessageView again = inflate(0, "Hint", null);
        again.setNeverShowAgain("k");
        assertEquals(View.GONE, again.getVisibility());
        AlertMessageView other = inflate(0, "Hint", null);
        other.setNeverShowAgain("other");
        assertEquals(View.VISIBLE, other.getVisibility());
    }
}
