/*
 * Adds a hidden FrameLayout beside the activity's content wrapper in the window's root view and
 * fills it with SliderFragment as a side menu. Opening moves the content right by the panel width,
 * using margins (or padding on very old versions), and slides the panel in from the left. Closing
 * moves the content back and slides the panel out, hiding it only when that animation ends. The
 * panel's visibility is the only open or closed state.
 */
package ro.priderix.boditrax.activities;

import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.fragments.SliderFragment;
import ro.boditrax.fitnessfirst.R;

public class SliderPanel {

    private final FrameLayout sliderView;
    private final View contentView;
    private final FragmentActivity activity;

    /**
     * Must be built after setContentView, since it takes the parent of android.R.id.content. The
     * new container gets the sliderContainer id so that showMenuFragment can target it, and it
     * starts GONE.
     */
    public SliderPanel(FragmentActivity activity) {
        this.activity = activity;
        contentView = (View) activity.findViewById(android.R.id.content).getParent();
        ViewGroup rootView = (ViewGroup) contentView.getParent();
        sliderView = new FrameLayout(this.activity);
        sliderView.setId(R.id.sliderContainer);
        sliderView.setVisibility(FrameLayout.GONE);
        rootView.addView(sliderView);
    }

    /**
     * Reads the current horizontal offset from wherever applyOffset put it: the left margin, or
     * the left padding on versions before Honeycomb.
     */
    public int getContentLeft() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            return params.leftMargin;
        } else {
            return contentView.getPaddingLeft();
        }
    }

    public int getContentTop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            return params.topMargin;
        } else {
            return contentView.getPaddingTop();
        }
    }

    /**
     * Valid only after the constructor has added the sliderContainer view to the window.
     */
    public void showMenuFragment() {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager()
                .beginTransaction();
        SliderFragment fragment = new SliderFragment();
        fragmentTransaction.replace(R.id.sliderContainer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The content is shifted even if the panel is already open; the slide-in animation and
     * disabling home on the current fragment happen only on the first open.
     */
    public void openSlider(int dpValue) {
        int widthPx = MyApplication.dpToPx(activity, dpValue);
        shiftContent(widthPx, 0);
        Rect rc = new Rect();
        Window win = activity.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rc);
        final int top = rc.top;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        sliderView.setLayoutParams(params);
        if (!isSliderOpen()) {
            MainActivity.setHomeEnabled(false, activity.getFragmentManager().findFragmentById(R.id.container));
            sliderView.setVisibility(FrameLayout.VISIBLE);
            // Starts the panel one full width to the left, so it slides in flush with the content
            // it pushed aside.
            TranslateAnimation animation = new TranslateAnimation(-widthPx, 0, 0, 0);
            animation.setDuration(500);
            sliderView.startAnimation(animation);
        }
    }

    /**
     * The new offset is applied at once, and the animation starts from the old position. For
     * example, going from left 0 to 540 gives a start X of -540, so the content appears to glide
     * from where it was.
     */
    public void shiftContent(int newLeft, int newTop) {
        int oldLeft = this.getContentLeft();
        int oldTop = this.getContentTop();
        applyOffset(newLeft, newTop);
        TranslateAnimation animation = new TranslateAnimation(oldLeft - newLeft, 0, oldTop - newTop, 0);
        animation.setDuration(500);
        contentView.startAnimation(animation);
    }

    /**
     * A negative right margin equal to the left margin keeps the content's width, so it is shifted
     * rather than squeezed; an offset of 540 gives margins of 540, 0, -540, 0.
     */
    public void applyOffset(int leftOffset, int topOffset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            params.setMargins(leftOffset, topOffset, -leftOffset, -topOffset);
            contentView.setLayoutParams(params);
        } else {
            contentView.setPadding(leftOffset, topOffset, -leftOffset, -topOffset);
        }
    }

    public boolean isSliderOpen() {
        return (sliderView.getVisibility() == FrameLayout.VISIBLE);
    }

    /**
     * isSliderOpen stays true until the slide-out finishes, because the panel is set to GONE in
     * onAnimationEnd; its width is read while it is still laid out.
     */
    public void closeSlider() {
        if (isSliderOpen()) {
            MainActivity.setHomeEnabled(true, activity.getFragmentManager().findFragmentById(R.id.container));
            shiftContent(0, 0);
            int width = sliderView.getWidth();
            TranslateAnimation animation = new TranslateAnimation(0, -width, 0, 0);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sliderView.setVisibility(FrameLayout.GONE);
                }
            });
            sliderView.startAnimation(animation);
        }
    }
}
