/*
 * Builds and arranges the full-screen video ad view: a black root holding a player container, with
 * a SurfaceView for playback, an overlay of player controls, an optional web-built action bar, and
 * a hidden info popup. Orientation is read from the current configuration and chooses between a
 * portrait arrangement (video at the top, action bar filling the space below) and a landscape
 * arrangement (video fills the screen, a 60dp action bar strip sits at the bottom). setScale turns
 * the screen size and a scale factor into media dimensions that resize the surface. showActionBar
 * must run before updateLayout, which attaches the bar and animates it in. The remaining methods
 * run slide and fade animations, pause or resume the hosting AdFragment, and hand out the
 * overlay's child views.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.graphics.TellalinCircularProgressDrawable;
import com.tellalin.sdk.userinterface.view.fragment.AdFragment;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.ScreenDimensions;
import com.tellalin.sdk.utils.ViewIds;

public class TellalinVideoLayout extends RelativeLayout
{
    protected final Context context;
    private TellalinVideoWebController actionBarBuilder;
    private View actionBar = null;
    private Animation pendingAnimation = null;
    private RelativeLayout playerContainer;
    private InfoPopupView infoPopupView;
    private TellalinVideoScreenLayout screenLayout;
    private Animation slideOutToRightAnimation = null;
    private Animation slideInFromRightAnimation = null;
    private Animation fadeInAnimation = null;

    /**
     * Surface height used by the portrait branches of updateOrientationLayout; it stays 10 until
     * setScale or setMediaDimensionsWxH replaces it.
     */
    private int mediaHeight = 10;
    private int mediaWidth;
    private Orientation orientation;
    private SurfaceHolder surfaceHolder;
    protected SurfaceView surfaceView;
    /**
     * Width-to-height factor used by applyScale, where surface width becomes its current height
     * times this value.
     */
    protected float scale = 1.0f;

    private enum Orientation
    {
        Portrait, Landscape;
    };

    public TellalinVideoLayout(Context context)
    {
        super(context);
        this.context = context;
        // Orientation is read before setupViews because setupPlayerContainer picks the surface
        // layout from it.
        updateOrientation(getResources().getConfiguration().orientation);
        setupViews();
    }

    /**
     * Any value other than landscape or portrait, such as ORIENTATION_UNDEFINED, leaves the field
     * unchanged, so on the constructor's first call it would stay null and neither layout branch
     * would match.
     */
    private void updateOrientation(int orientation)
    {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            this.orientation = Orientation.Landscape;
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            this.orientation = Orientation.Portrait;
        }
    }

    private void setupViews()
    {
        setBackgroundColor(getResources().getColor(android.R.color.black));
        // Order matters: the player container must exist before setupScreenLayout adds the overlay
        // to it, and the info popup is added last to this view so it draws above the player
        // container.
        setupPlayerContainer();
        setupScreenLayout();
        setupInfoPopup();
    }

    private void setupPlayerContainer()
    {
        updateOrientation(getResources().getConfiguration().orientation);
        playerContainer = new RelativeLayout(context);
        // Tags let other code find these views with findViewWithTag without holding references.
        playerContainer.setTag("tellalin_tag_player_container_ad");
        LayoutParams teaserLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerContainer.setLayoutParams(teaserLayoutParams);
        LayoutParams surfaceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Portrait centers a wrap-content surface vertically; landscape lets the surface fill the
        // container.
        if (orientation == Orientation.Portrait)
        {
            surfaceParams.addRule(CENTER_IN_PARENT);
            surfaceParams.width = LayoutParams.MATCH_PARENT;
            surfaceParams.height = LayoutParams.WRAP_CONTENT;
        }
        else if (orientation == Orientation.Landscape)
        {
            surfaceParams.width = LayoutParams.MATCH_PARENT;
            surfaceParams.height = LayoutParams.MATCH_PARENT;
        }
        surfaceView = getSurfaceView();
        surfaceHolder = surfaceView.getHolder();
        surfaceView.setLayoutParams(surfaceParams);
        // The surface is added before the overlay in setupScreenLayout, so the overlay draws on
        // top of the video.
        playerContainer.addView(surfaceView);
        addView(playerContainer);
    }

    private void setupInfoPopup()
    {
        infoPopupView = new InfoPopupView(context);
        infoPopupView.setTag("tellalin_tag_info_pop_up");
        infoPopupView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams infoPopupParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Pinned bottom-center and GONE until some caller makes it visible.
        infoPopupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        infoPopupParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoPopupView.setLayoutParams(infoPopupParams);
        addView(infoPopupView);
    }

    private void setupScreenLayout()
    {
        screenLayout = new TellalinVideoScreenLayout(context);
        RelativeLayout.LayoutParams screenParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        playerContainer.addView(screenLayout, screenParams);
    }

    private void applyScale()
    {
        // getHeight reports the last laid-out height, so before the first layout pass it is 0 and
        // the resulting width is 0 as well. Example: height 600 and scale 1.5 give width 900,
        // centered in the container.
        float height = surfaceView.getHeight();
        float width = height * scale;
        int newWidth = (int) width;
        RelativeLayout.LayoutParams surfaceViewLayoutParams = (LayoutParams) surfaceView.getLayoutParams();
        surfaceViewLayoutParams.width = newWidth;
        surfaceViewLayoutParams.height = surfaceView.getHeight();
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(surfaceViewLayoutParams);
    }

    /**
     * Requires showActionBar to have run first, since actionBar is dereferenced unguarded here. In
     * portrait the bar fills everything below the top-aligned surface; in landscape it is a 60dp
     * strip at the bottom over the video.
     */
    public void updateLayout()
    {
        updateOrientation(getResources().getConfiguration().orientation);
        RelativeLayout.LayoutParams surfaceViewLayoutParams = (LayoutParams) surfaceView.getLayoutParams();
        RelativeLayout.LayoutParams screenLayoutParams = (LayoutParams) screenLayout.getLayoutParams();
        RelativeLayout.LayoutParams actionBarParams = null;
        if (orientation == Orientation.Portrait)
        {
            actionBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // addRule with 0 removes that rule, which is how a previous centering is cleared
            // before aligning to the top.
            surfaceViewLayoutParams.addRule(CENTER_IN_PARENT, 0);
            surfaceViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The BELOW and ABOVE rules resolve by id, which is why the surface and action bar are
            // given ids from ViewIds.
            actionBarParams.addRule(RelativeLayout.BELOW, surfaceView.getId());
        }
        else if (orientation == Orientation.Landscape)
        {
            actionBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CampaignUtils.dpToPx(context, 60));
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        screenLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, surfaceView.getId());
        actionBar.setLayoutParams(actionBarParams);
        // Only attached when it has no parent, so repeated calls don't add the same view twice;
        // adding a view that already has a parent throws IllegalStateException.
        if (actionBar.getParent() == null)
        {
            playerContainer.addView(actionBar);
        }
        slideInView(actionBar);
        // The overlay's final anchoring depends on orientation: in portrait it ends at the video's
        // bottom edge; in landscape it ends above the action bar, with the ALIGN_BOTTOM set
        // earlier removed.
        if (orientation == Orientation.Portrait)
        {
            slideInView(surfaceView);
            screenLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            screenLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, surfaceView.getId());
        }
        else
        {
            screenLayoutParams.addRule(RelativeLayout.ABOVE, actionBar.getId());
            screenLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        }
    }

    /**
     * The screen size string must be two integers separated by an uppercase X, or the split or
     * Integer.valueOf fails.
     */
    public void setScale(float scaleValue, boolean animate)
    {
        this.scale = scaleValue;
        String[] wxh = ScreenDimensions.getScreenWxH().split("X");
        int w = Integer.valueOf(wxh[0]);
        int h = Integer.valueOf(wxh[1]);
        // media height follows the smaller screen side divided by the scale
        if (w < h)
        {
            // Example: a 1080X1920 portrait screen with scale 1.5 gives h = 1080 / 1.5 = 720, so
            // the media becomes 1080X720. A 1920X1080 landscape screen with scale 2 gives
            // 1920X540. Width stays the full screen width in both cases. The division is in float,
            // so a scale of 0 yields infinity, which the int cast turns into Integer.MAX_VALUE.
            h = (int) (w / scaleValue);
        }
        else
        {
            h = (int) (h / scaleValue);
        }
        String videoWxH = w + "X" + h;
        setMediaDimensionsWxH(videoWxH);
        if (animate)
            applyScale();
    }

    /**
     * Updates the layout params in place, without calling setLayoutParams.
     */
    public void updateOrientationLayout(int _orientation, boolean scaleAnimation)
    {
        updateOrientation(_orientation);
        RelativeLayout.LayoutParams surfaceViewLayoutParams = (LayoutParams) surfaceView.getLayoutParams();
        RelativeLayout.LayoutParams screenLayoutParams = (LayoutParams) screenLayout.getLayoutParams();
        // The container holds the surface and the overlay from setup; a third child exists only
        // once updateLayout has attached the action bar.
        if (playerContainer.getChildCount() > 2)
        {
            RelativeLayout.LayoutParams actionBarParams = (LayoutParams) actionBar.getLayoutParams();
            if (orientation == Orientation.Portrait)
            {
                if (actionBarParams != null)
                {
                    actionBarParams.width = LayoutParams.MATCH_PARENT;
                    actionBarParams.height = LayoutParams.MATCH_PARENT;
                    actionBarParams.addRule(RelativeLayout.BELOW, surfaceView.getId());
                    actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    screenLayoutParams.addRule(RelativeLayout.ABOVE, actionBar.getId());
                    screenLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                }
                // Portrait keeps the surface at mediaHeight pixels, top-aligned. The ABOVE and
                // ALIGN_BOTTOM rules set here override the ones set just above, so the overlay
                // ends at the video's bottom edge.
                surfaceViewLayoutParams.height = mediaHeight;
                surfaceViewLayoutParams.width = LayoutParams.MATCH_PARENT;
                surfaceViewLayoutParams.addRule(CENTER_IN_PARENT, 0);
                surfaceViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                screenLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                screenLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, surfaceView.getId());
            }
            else if (orientation == Orientation.Landscape)
            {
                if (actionBarParams != null)
                {
                    actionBarParams.width = LayoutParams.MATCH_PARENT;
                    actionBarParams.height = CampaignUtils.dpToPx(context, 60);
                    actionBarParams.addRule(RelativeLayout.BELOW, 0);
                    actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    screenLayoutParams.addRule(RelativeLayout.ABOVE, actionBar.getId());
                    screenLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                }
                surfaceViewLayoutParams.height = LayoutParams.MATCH_PARENT;
                surfaceViewLayoutParams.width = LayoutParams.MATCH_PARENT;
                surfaceViewLayoutParams.addRule(CENTER_IN_PARENT, 0);
                surfaceViewLayoutParams.addRule(ALIGN_PARENT_TOP, 0);
            }
        }
        else
        {
            // Without an action bar, the portrait video is centered vertically at mediaHeight
            // instead of top-aligned.
            if (orientation == Orientation.Portrait)
            {
                surfaceViewLayoutParams.height = mediaHeight;
                surfaceViewLayoutParams.width = LayoutParams.MATCH_PARENT;
                surfaceViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                surfaceViewLayoutParams.addRule(CENTER_IN_PARENT);
            }
            else if (orientation == Orientation.Landscape)
            {
                surfaceViewLayoutParams.height = LayoutParams.MATCH_PARENT;
                surfaceViewLayoutParams.width = LayoutParams.MATCH_PARENT;
                surfaceViewLayoutParams.addRule(CENTER_IN_PARENT, 0);
                surfaceViewLayoutParams.addRule(ALIGN_PARENT_TOP, 0);
            }
        }
        if (scaleAnimation)
            applyScale();
    }

    public void slideInView(final View v)
    {
        // In portrait the view starts displaced by the surface's current top offset; other
        // orientations use a fixed 200 pixels. Both slide to rest over half a second.
        Animation slideViewFromBottom = new TranslateAnimation(0, 0, surfaceView.getY(), 0);
        if (orientation != Orientation.Portrait)
            slideViewFromBottom = new TranslateAnimation(0, 0, 200, 0);
        slideViewFromBottom.setDuration(500);
        // fillAfter keeps the view at the animation's end position once it finishes.
        slideViewFromBottom.setFillAfter(true);
        v.startAnimation(slideViewFromBottom);
        v.setVisibility(View.VISIBLE);
    }

    public void fadeIn(final View v, int delay)
    {
        // The new animation replaces the field on each call, so only the latest fade is held.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        // The delay is in milliseconds. Because visibility is set in onAnimationStart, the view
        // keeps its current visibility until the delay has passed.
        fadeInAnimation.setStartOffset(delay);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }
        });
        v.startAnimation(fadeInAnimation);
    }

    // Slides fromView out to the right, then slides toView in; only runs while the slide-out animation is not yet created
    public void hideWithSlide(final View fromView, final View toView)
    {
        if (slideOutToRightAnimation == null)
        {
            slideOutToRightAnimation = new TranslateAnimation(0, 300, 0, 0);

            // toView is hidden as the slide-out begins, and is brought back only by
            // slideInFromRight after fromView finishes and is set to GONE.
            slideOutToRightAnimation.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                    toView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    fromView.setVisibility(View.GONE);
                    slideInFromRight(toView);
                }
            });
            // slideOutToRight reuses the animation just created and gives it its 1000 ms duration.
            slideOutToRight(fromView);
        }
    }

    public void showActionBar(String themeColor, String iconColor)
    {
        // The HTML and bar are built only on the first call; later calls ignore new colors. The
        // colors are inserted verbatim into the inline CSS.
        if (actionBarBuilder == null)
        {
            actionBarBuilder = new TellalinVideoWebController();
            String html = "<html><body style='margin:0;background-color:" + themeColor + ";color:" + iconColor
                    + "'><div style='padding:12px;font:16px sans-serif'>&#9654; Learn more</div></body></html>";
            actionBar = actionBarBuilder.loadView(this, context, html, null);
            // The id lets updateLayout and updateOrientationLayout position the overlay relative
            // to the bar.
            actionBar.setId(ViewIds.ACTION_BAR_ID);
        }
    }

    public void resumeFragment()
    {
        // Context must be a TellalinAdActivity, or the cast throws ClassCastException.
        Fragment foundFragment = ((TellalinAdActivity) context).getFragment(android.R.id.content);
        if (foundFragment instanceof AdFragment)
        {
            ((AdFragment) foundFragment).resume();
        }
    }

    public void slideInFromRight(final View v)
    {
        // Created once and reused, sliding in 300 pixels from the right over one second.
        if (slideInFromRightAnimation == null)
            slideInFromRightAnimation = new TranslateAnimation(300, 0, 0, 0);
        slideInFromRightAnimation.setDuration(1000);
        slideInFromRightAnimation.setFillAfter(true);
        v.startAnimation(slideInFromRightAnimation);
        v.setVisibility(View.VISIBLE);
    }

    public void pauseFragment()
    {
        // Counterpart of resumeFragment with the same cast on context; a fragment of any other
        // type in the content container is left alone.
        Fragment foundFragment = ((TellalinAdActivity) context).getFragment(android.R.id.content);
        if (foundFragment instanceof AdFragment)
        {
            ((AdFragment) foundFragment).pause();
        }
    }

    public void slideOutToRight(final View v)
    {
        // Also sets the listener-bearing animation's timing when hideWithSlide created it. Once
        // this field exists, hideWithSlide does nothing.
        if (slideOutToRightAnimation == null)
            slideOutToRightAnimation = new TranslateAnimation(0, 300, 0, 0);
        slideOutToRightAnimation.setDuration(1000);
        slideOutToRightAnimation.setFillAfter(true);
        v.startAnimation(slideOutToRightAnimation);
        v.setVisibility(View.VISIBLE);
    }

    public void dismissActionBar()
    {
        // Does nothing before showActionBar. It leaves actionBarBuilder set, so a later
        // showActionBar call will not build a new bar.
        if (actionBarBuilder != null)
            actionBarBuilder.releaseAdView();
    }

    /**
     * This and the getters below, except those for the info popup, player container, surface
     * holder and surface, delegate to the overlay built in setupScreenLayout.
     */
    public ImageView getImgBtnTriggerInfoPopUp()
    {
        return screenLayout.getImgBtnTriggerInfoPopUp();
    }

    public ImageView getImgIcon360()
    {
        return screenLayout.getImgIcon360();
    }

    public TellalinCustomPlayButton getOSPlayButton()
    {
        return screenLayout.getPlayButton();
    }

    public ImageView getTellalinBrandingButton()
    {
        return screenLayout.getTellalinBrandingButton();
    }

    public ImageView getTellalinClickThroughView()
    {

        return screenLayout.getTellalinClickThroughView();
    }

    public TextView getTellalinDurationText()
    {
        return screenLayout.getTellalinDurationText();
    }

    public TextView getTellalinIdleText()
    {
        return screenLayout.getTellalinIdleText();
    }

    public TextView getTellalinIncentText()
    {

        return screenLayout.getTellalinIncentText();
    }

    public InfoPopupView getTellalinInfoPopupView()
    {
        return infoPopupView;
    }

    public ImageView getTellalinMuteButton()
    {
        return screenLayout.getTellalinMuteButton();
    }

    public RelativeLayout getTellalinPlayerContainer()
    {
        return playerContainer;
    }

    public TellalinCircularProgressDrawable getTellalinProgressDrawable()
    {
        return screenLayout.getTellalinProgressDrawable();
    }

    public RelativeLayout getTellalinRltvProgressContainer()
    {

        return screenLayout.getTellalinRltvProgressContainer();
    }

    public ImageView getTellalinSkipButton()
    {
        return screenLayout.getTellalinSkipButton();
    }

    public TextView getTellalinSkipText()
    {
        return screenLayout.getTellalinSkipText();
    }

    /**
     * Holder of the surface created during setup, for attaching a media player's output.
     */
    public SurfaceHolder getTellalinSurfaceholder()
    {
        return surfaceHolder;
    }

    public LinearLayout getTellalinVideoAction()
    {
        return screenLayout.getTellalinVideoAction();
    }

    public ProgressBar getTellalinVideoBufferProgress()
    {
        return screenLayout.getTellalinVideoBufferProgress();
    }

    public ImageView getTellalinVideoProgressBar()
    {
        return screenLayout.getTellalinVideoProgressBar();
    }

    public SurfaceView getTellalinVideoView()
    {
        return surfaceView;
    }

    public TellalinVideoScreenLayout getScreenLayout()
    {
        return screenLayout;
    }

    /**
     * Each call builds a new SurfaceView and overwrites the field, so calling it after setup
     * detaches the field from the surface actually in the layout; getTellalinVideoView returns the
     * existing one.
     */
    public SurfaceView getSurfaceView()
    {
        surfaceView = new SurfaceView(context);
        surfaceView.setId(ViewIds.SURFACE_VIEW_ID);
        return surfaceView;
    }

    /**
     * Expects the same W X H string format as setScale. Width is always applied to the surface,
     * while height is applied only in portrait, since landscape keeps the surface at MATCH_PARENT
     * height.
     */
    protected void setMediaDimensionsWxH(String videoWxH)
    {
        this.mediaWidth = Integer.valueOf(videoWxH.split("X")[0]);
        this.mediaHeight = Integer.valueOf(videoWxH.split("X")[1]);
        LayoutParams videoLayoutParams = (LayoutParams) surfaceView.getLayoutParams();
        if (orientation == Orientation.Portrait)
            videoLayoutParams.height = mediaHeight;
        videoLayoutParams.width = mediaWidth;
    }

}
