/*
 * Stand-in for the MaterialShowcaseView library (the one-time tip on the add-note button), which
 * is not served. Only what NotesFragment uses: the Builder shows, after a delay, a full-screen
 * dialog in the mask colour with the content text and a dismiss button. With singleUse(id) the
 * tip is shown once for that id and never again; shown ids are kept in SharedPreferences.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends LinearLayout {
    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final TextView contentView;
    private final Button dismissButton;

    public MaterialShowcaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(24);
        setPadding(padding, padding, padding, padding);

        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentView.setGravity(Gravity.CENTER);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dismissButton = new Button(context);
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(16);
        addView(dismissButton, buttonParams);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private static boolean hasBeenShown(Context context, String id) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("shown_" + id, false);
    }

    private static void markShown(Context context, String id) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("shown_" + id, true).apply();
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private CharSequence dismissText = "";
        private CharSequence contentText = "";
        private int delay = 0;
        private int maskColour = Color.argb(0xCC, 0, 0, 0);
        private String singleUseId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The view the tip is about; the tip is not shown once it has left the window. */
        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            this.dismissText = dismissText;
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            this.contentText = contentText;
            return this;
        }

        /** Milliseconds to wait before showing. */
        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        /** The colour (ARGB) painted over the screen behind the tip. */
        public Builder setMaskColour(int maskColour) {
            this.maskColour = maskColour;
            return this;
        }

        /** Shows the tip only the first time for this id. */
        public Builder singleUse(String id) {
            this.singleUseId = id;
            return this;
        }

        public void show() {
            if (singleUseId != null && hasBeenShown(activity, singleUseId)) {
                return;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again: another builder with the same id may have shown it meanwhile.
                    if (activity.isFinishing() || (singleUseId != null && hasBeenShown(activity, singleUseId))) {
                        return;
                    }
                    if (target != null && !target.isAttachedToWindow()) {
                        return;
                    }
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    MaterialShowcaseView view = new MaterialShowcaseView(activity);
                    view.contentView.setText(contentText);
                    view.dismissButton.setText(dismissText);
                    view.dismissButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(view);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(maskColour));
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    dialog.show();
                    if (singleUseId != null) {
                        markShown(activity, singleUseId);
                    }
                }
            }, delay);
        }
    }
}
