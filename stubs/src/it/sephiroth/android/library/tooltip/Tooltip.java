/*
 * Stand-in for target-tooltip (it.sephiroth.android.library.tooltip, not served): a text bubble
 * shown in a popup beside its anchor view, styled by the given text appearance, closed by a touch
 * when the close policy says so and after the close policy's timeout.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Turns the builder's recorded settings into a plain dark-gray text popup beside the anchor: make
 * builds a PopupWindow, show places it, and a touch or the timeout closes it.
 */
public final class Tooltip {

    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    public interface TooltipView {
        void show();

        void hide();
    }

    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static final class ClosePolicy {
        boolean insideTouch;
        boolean outsideTouch;

        /**
         * The consume flag is ignored in this stub, whereas the library uses it to decide whether
         * the closing touch is consumed.
         */
        public ClosePolicy insidePolicy(boolean touch, boolean consume) {
            insideTouch = touch;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean touch, boolean consume) {
            outsideTouch = touch;
            return this;
        }
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        int styleId;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        CharSequence text;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.showDuration = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * Activation delay, arrow, overlay, fade and floating animation are ignored here, so no
         * arrow or overlay is drawn, unlike the library.
         */
        public Builder activateDelay(long milliseconds) {
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder fadeDuration(long milliseconds) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, final Builder builder) {
        final TextView textView = new TextView(context);
        if (builder.styleId != 0) textView.setTextAppearance(builder.styleId);
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setText(builder.text);
        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.closePolicy.outsideTouch);
        if (builder.closePolicy.insideTouch) textView.setOnClickListener(v -> popup.dismiss());
        return new TooltipView() {
            @Override
            public void show() {
                View anchor = builder.anchor;
                textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int x = 0;
                int y = 0;
                switch (builder.gravity) {
                    case TOP: y = -anchor.getHeight() - textView.getMeasuredHeight(); break;
                    case RIGHT: x = anchor.getWidth(); y = -anchor.getHeight(); break;
                    case LEFT: x = -textView.getMeasuredWidth(); y = -anchor.getHeight(); break;
                    default: break;
                }
                popup.showAsDropDown(anchor, x, y, android.view.Gravity.START);
                if (builder.showDuration > 0) anchor.postDelayed(this::hide, builder.showDuration);
            }

            @Override
            public void hide() {
                if (popup.isShowing()) popup.dismiss();
            }
        };
    }
}
