/*
 * Stand-in for the wearable support library's DismissOverlayView (not served here): hidden at
 * first; showIntroIfNecessary() shows the intro text the first time only (remembered across
 * starts), and show() shows a control whose tap finishes the activity.
 */
package android.support.wearable.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class DismissOverlayView extends FrameLayout {
    private static final String PREF_INTRO_SHOWN = "dismiss_overlay_intro_shown";

    private final TextView mIntroView;
    private final ImageButton mDismissButton;

    public DismissOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        setClickable(true);

        mIntroView = new TextView(context);
        mIntroView.setGravity(Gravity.CENTER);
        addView(mIntroView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDismissButton = new ImageButton(context);
        mDismissButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mDismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        addView(mDismissButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // A tap beside the control hides the overlay.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    public void setIntroText(int textResId) {
        mIntroView.setText(textResId);
    }

    public void showIntroIfNecessary() {
        SharedPreferences prefs = getContext().getSharedPreferences(
                DismissOverlayView.class.getName(), Context.MODE_PRIVATE);
        if (!prefs.getBoolean(PREF_INTRO_SHOWN, false)) {
            prefs.edit().putBoolean(PREF_INTRO_SHOWN, true).apply();
            mIntroView.setVisibility(View.VISIBLE);
            mDismissButton.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        mIntroView.setVisibility(View.GONE);
        mDismissButton.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
}
