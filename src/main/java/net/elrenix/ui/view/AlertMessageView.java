/*
 * Displays an alert card with an icon, title, message and an optional action link, colored by
 * message type. Both constructors inflate the same layout through init, which can also configure
 * the card from XML attributes. A click on the action runs the caller's listener and then removes
 * the card from its parent. setNeverShowAgain builds on that: it keeps a per-key Boolean in
 * LuaApplication shared data so a dismissed card stays hidden.
 */
package net.elrenix.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.androlua.LuaApplication;

import net.elrenix.core.R;

public class AlertMessageView extends CardView {

    public AlertMessageView(Context context) {
        super(context);
        init(context,null);
    }

    private ImageView icon;
    private TextView titleView;
    private TextView messageView;
    private TextView actionView;

    /**
     * PARENT_ID pins the icon's bottom to the parent's bottom, while UNSET drops that constraint.
     * The layout params object is edited in place.
     */
    private void setIconBottomAligned(boolean aligned) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
        if (aligned) {
            layoutParams.bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        }
    }

    public AlertMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.design_navigation_menu_item, this, true);
        this.icon = findViewById(androidx.appcompat.R.id.screen);
        this.titleView = findViewById(R.id.action_bar_title);
        this.messageView = findViewById(R.id.textinput_error);
        this.actionView = findViewById(R.id.baseline);
        // Without attributes, the message type is never applied, so the colors and title come from
        // the inflated layout alone.
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, net.elrenix.R.styleable.AlertMessageView);
            if (attributes == null) {
                return;
            }
            // Attribute indices within the AlertMessageView styleable
            int messageType = attributes.getInt(4, 0);
            String message = attributes.getString(3);
            Drawable drawable = attributes.getDrawable(1);
            String title = attributes.getString(6);
            // The default of 1 leaves the icon unpinned; only a value of 0 bottom-aligns it.
            int aligned = attributes.getInt(2, 1);
            String action = attributes.getString(0);
            if (action != null) {
                setAction(action);
            }
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }

            // The title is set before setMessageType, so the type's default title is only used
            // when no title attribute is given.
            if (title != null) {
                titleView.setText(title);
            }

            setMessageType(messageType);
            if (aligned == 0) {
                setIconBottomAligned(true);
            } else {
                setIconBottomAligned(false);
            }
            if (drawable != null) {
                icon.setImageDrawable(drawable);
            } else if (messageType == 0) {
                titleView.setPadding(0, 0, 0, 0);
            }

            attributes.recycle();
        }
    }

    public TextView getAction() {
        return actionView;
    }

    public void setAction(int action) {
        setAction(getContext().getResources().getString(action));
    }

    public void setAction(String action) {
        actionView.setText(action);
        // The action view may start out GONE; giving it text makes it visible.
        if (actionView.getVisibility() == View.GONE) {
            actionView.setVisibility(View.VISIBLE);
        }
    }

    public TextView getMessageView() {
        return messageView;
    }

    private void onActionClicked(View.OnClickListener c, View v) {
        // The listener runs first, then the card removes itself, so the parent must be a
        // ViewGroup.
        c.onClick(v);
        ((ViewGroup) getParent()).removeView(this);
    }

    public void setActionClick(View.OnClickListener c) {
        actionView.setOnClickListener((a) -> onActionClicked(c, a));
    }

    // messageType: 0 = context, 1 = error, 2 = warning
    public void setMessageType(int messageType) {
        int titleColor;
        int messageColor;
        int cardColor;
        int iconDrawable;
        int titleString;
        // Any value other than 1 or 2 falls through to the type-0 branch. For example, 5 behaves
        // like 0.
        if (messageType == 2) {
            iconDrawable = R.drawable.ic_warning_48px;
            cardColor = ContextCompat.getColor(getContext(), R.color.mtrl_calendar_item_stroke_color);
            titleColor = ContextCompat.getColor(getContext(), R.color.g_yellow_dark);
            messageColor = titleColor;
            titleString = R.string.works;
        } else if (messageType == 1) {
            iconDrawable = androidx.core.R.drawable.notification_bg;
            cardColor = ContextCompat.getColor(getContext(), R.color.g_yellow_dark);
            titleColor = ContextCompat.getColor(getContext(), R.color.g_red);
            messageColor = ContextCompat.getColor(getContext(), R.color.g_pink);
            titleString = R.string.tip1;
        } else {
            iconDrawable = -1;
            titleColor = ContextCompat.getColor(getContext(), R.color.g_pink);
            cardColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
            messageColor = titleColor;
            titleString = R.string.productive;
        }
        // Type 0 leaves the current icon image unchanged.
        if (iconDrawable != -1) {
            icon.setImageResource(iconDrawable);
        }
        titleView.setTextColor(titleColor);
        messageView.setTextColor(messageColor);
        setCardBackgroundColor(cardColor);
        // For type 0, the action text keeps its existing color.
        if (messageType != 0) {
            actionView.setTextColor(titleColor);
        }
        // A default title is only filled in when the title is empty, so a title that was set
        // earlier survives a change of type.
        if (titleView.getText().length() == 0) {
            titleView.setText(titleString);
        }
    }

    public void setNeverShowAgain(String key){
        // The shared flag defaults to FALSE, so a key that has never been dismissed shows the card
        // with the stop-reminding action.
        boolean dismissed = (Boolean) LuaApplication.getInstance().getSharedData(key, Boolean.FALSE);
        if (dismissed){
            setVisibility(GONE);
        }else {
            setAction(R.string.stop_remind_title);
            // Because this click goes through onActionClicked, the card is both hidden here and
            // removed from its parent afterwards.
            setActionClick((v)-> dismissPermanently(key,v));
        }
    }

    private void dismissPermanently(String key,View v){
        // Stores TRUE under the key, so later calls to setNeverShowAgain with the same key hide
        // the card at once.
        LuaApplication.getInstance().setSharedData(key, Boolean.TRUE);
        setVisibility(GONE);
    }

}
