/*
 * Builds, entirely in code, the overlay drawn over a video ad: mute, branding, skip,
 * click-through, info and 360 buttons, a buffering spinner, a circular progress image with a
 * duration label, incent, skip and idle messages, an empty extra-actions strip and a play button.
 * The constructor runs every add step once, in a fixed order, and the views kept in fields are
 * exposed through public getters. Many of them start GONE or INVISIBLE. Placement uses
 * RelativeLayout rules that point at earlier siblings through fixed numeric ids, and the incent,
 * skip and idle texts share one rounded, translucent background drawable.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalin.sdk.userinterface.view.graphics.TellalinButtonImages;
import com.tellalin.sdk.userinterface.view.graphics.TellalinCircularProgressDrawable;
import com.tellalin.sdk.utils.CampaignUtils;

/**
 * RelativeLayout holding the overlay controls shown over a video ad.
 */
public class TellalinVideoScreenLayout extends RelativeLayout {

    /**
     * Kept because every child view and every dpToPx conversion in the add steps is built from it.
     */
    private final Context context;
    // Rounded, half-transparent black background shared by the overlay texts
    private GradientDrawable backgroundDrawable;
    private TellalinCustomPlayButton playButton;
    private LinearLayout tellalinVideoAction;
    private TextView tellalinIdleText;
    private ImageView tellalinBrandingButton;
    private ImageView tellalinMuteButton;
    private ImageView tellalinClickThroughView;
    private TextView tellalinIncentText;
    private TextView tellalinDurationText;
    private ImageView tellalinVideoProgressBar;
    /**
     * 30 dp box at the bottom right that stacks the circular progress image and the duration text;
     * its id also anchors the extra-actions strip.
     */
    private RelativeLayout tellalinRltvProgressContainer;
    /**
     * Top-right container for the skip button and incent text; the incent text's LEFT_OF rule
     * resolves only because both views are children of this container, since RelativeLayout rules
     * match siblings only.
     */
    private RelativeLayout overlayContainer;
    private TextView tellalinSkipText;
    private ImageView tellalinSkipButton;
    private ProgressBar tellalinVideoBufferProgress;
    private ImageView imgBtnTriggerInfoPopUp;
    private ImageView imgIcon360;
    /**
     * The same instance that tellalinVideoProgressBar draws, so changes made through its getter
     * show up in that image view.
     */
    private TellalinCircularProgressDrawable tellalinProgressDrawable;

    public TellalinVideoScreenLayout(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        // Created before any add step runs because addIncentText, addSkipText and addIdleText all
        // take this one instance as their background.
        backgroundDrawable = new GradientDrawable();
        // The radius is 30 raw pixels rather than dp, so the rounding looks smaller on denser
        // screens; alpha 128 of 255 lets about half of the video show through.
        backgroundDrawable.setCornerRadius(30);
        backgroundDrawable.setColor(Color.BLACK);
        backgroundDrawable.setAlpha(128);

        // The root paints no background of its own, so the video beneath shows wherever no control
        // is drawn.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Order matters: later views reference the ids of earlier ones and are drawn on top
        addMuteButton();
        // Branding must come before the skip container, which sits RIGHT_OF it; the trigger info
        // button, click-through button and 360 icon must keep their relative order. Each anchor is
        // read through a getter, so moving a step ahead of its anchor makes getId() throw
        // NullPointerException.
        addBrandingButton();
        addSkipButtonContainer();
        addSkipText();
        addBufferProgress();
        addTriggerInfoButton();
        addClickThroughButton();
        // Must stay after addMuteButton, whose id it reads for its LEFT_OF rule.
        addProgressContainer();
        addImgIcon360();
        addIdleText();
        addExtraActions();
        addPlayButton();
    }

    /**
     * The 8 dp bottom margin, against 6 dp on the click-through button, puts this 25 dp icon at 8
     * to 33 dp from the bottom next to the 30 dp button's 6 to 36 dp, so the two sit at about the
     * same height.
     */
    private void addImgIcon360() {
        imgIcon360 = new ImageView(context);
        imgIcon360.setVisibility(GONE);
        RelativeLayout.LayoutParams imgIcon360_LP = new RelativeLayout.LayoutParams(
                CampaignUtils.dpToPx(context, 25), CampaignUtils.dpToPx(context, 25));
        imgIcon360_LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imgIcon360_LP.addRule(RelativeLayout.RIGHT_OF, getTellalinClickThroughView().getId());
        imgIcon360_LP.setMargins(CampaignUtils.dpToPx(context, 5), 0, 0, CampaignUtils.dpToPx(context, 8));

        imgIcon360.setImageBitmap(TellalinButtonImages.getIcon360Bitmap());
        imgIcon360.setLayoutParams(imgIcon360_LP);
        addView(imgIcon360);
    }

    /**
     * Centered spinner that is VISIBLE from construction, unlike most controls here; like the
     * other tagged views, it can also be found with findViewWithTag using its string tag.
     */
    private void addBufferProgress() {
        tellalinVideoBufferProgress = new ProgressBar(context);
        tellalinVideoBufferProgress.setTag("tellalin_tag_buffer_progress_bar");
        RelativeLayout.LayoutParams bufferProgress_LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bufferProgress_LP.addRule(RelativeLayout.CENTER_IN_PARENT);
        tellalinVideoBufferProgress.setVisibility(VISIBLE);
        tellalinVideoBufferProgress.setLayoutParams(bufferProgress_LP);
        addView(tellalinVideoBufferProgress);
    }

    /**
     * The incent text is added last because it is positioned LEFT_OF the skip button by id 1008,
     * so the skip button must already be in overlayContainer.
     */
    private void addSkipButtonContainer() {
        overlayContainer = new RelativeLayout(context);
        // Ids 1001 to 1010 are fixed literals and must stay unique within this layout, since
        // RelativeLayout rules look views up by id.
        overlayContainer.setId(1001);
        RelativeLayout.LayoutParams buttonContainer_LP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 80);
        buttonContainer_LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonContainer_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // With both ALIGN_PARENT_RIGHT and RIGHT_OF set, the container is pinned between the
        // branding button and the parent's right edge; branding is INVISIBLE rather than GONE, so
        // its 50 dp keeps reserving room on the left.
        buttonContainer_LP.addRule(RelativeLayout.RIGHT_OF, getTellalinBrandingButton().getId());

        overlayContainer.setLayoutParams(buttonContainer_LP);
        addView(overlayContainer);

        tellalinSkipButton = new ImageView(context);
        tellalinSkipButton.setTag("tellalin_tag_skip_button");
        tellalinSkipButton.setId(1008);
        tellalinSkipButton.setImageBitmap(TellalinButtonImages.getSkipBitmap());
        tellalinSkipButton.setVisibility(GONE);
        RelativeLayout.LayoutParams skipButton_LP = new RelativeLayout.LayoutParams(
                CampaignUtils.dpToPx(context, 30), CampaignUtils.dpToPx(context, 30));
        skipButton_LP.addRule(RelativeLayout.CENTER_VERTICAL);
        skipButton_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipButton_LP.setMargins(CampaignUtils.dpToPx(context, 5), 0, CampaignUtils.dpToPx(context, 5), 0);

        tellalinSkipButton.setLayoutParams(skipButton_LP);
        overlayContainer.addView(tellalinSkipButton);
        addIncentText();
    }

    /**
     * The duration text is added after the progress image in the same centered box, so it draws on
     * top of the image.
     */
    private void addProgressContainer() {
        tellalinRltvProgressContainer = new RelativeLayout(context);
        tellalinRltvProgressContainer.setId(1005);
        RelativeLayout.LayoutParams RltvProgressContainer_LP = new RelativeLayout.LayoutParams(
                CampaignUtils.dpToPx(context, 30), CampaignUtils.dpToPx(context, 30));
        RltvProgressContainer_LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RltvProgressContainer_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RltvProgressContainer_LP.addRule(RelativeLayout.LEFT_OF, getTellalinMuteButton().getId());
        // The 40 dp right margin equals the mute button's footprint at the right edge (5 dp
        // margin, 30 dp width, 5 dp margin), so this box sits just left of the mute button.
        RltvProgressContainer_LP.setMargins(0, 0, CampaignUtils.dpToPx(context, 40), CampaignUtils.dpToPx(context, 5));

        tellalinRltvProgressContainer.setLayoutParams(RltvProgressContainer_LP);
        addView(tellalinRltvProgressContainer);

        tellalinVideoProgressBar = new ImageView(context);
        tellalinVideoProgressBar.setId(1004);
        tellalinVideoProgressBar.setTag("tellalin_tag_video_progress_bar");
        // The cast throws ClassCastException unless createProgressDrawable returns a
        // TellalinCircularProgressDrawable.
        tellalinProgressDrawable = (TellalinCircularProgressDrawable) TellalinButtonImages.createProgressDrawable(context);
        tellalinProgressDrawable.setActive(false);
        tellalinVideoProgressBar.setImageDrawable(tellalinProgressDrawable);
        RelativeLayout.LayoutParams videoProgressBar_LP = new RelativeLayout.LayoutParams(
                CampaignUtils.dpToPx(context, 28), CampaignUtils.dpToPx(context, 28));
        videoProgressBar_LP.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoProgressBar_LP.setMargins(0, CampaignUtils.dpToPx(context, 5), 0, 0);
        tellalinVideoProgressBar.setLayoutParams(videoProgressBar_LP);
        tellalinRltvProgressContainer.addView(tellalinVideoProgressBar);

        tellalinDurationText = new TextView(context);
        tellalinDurationText.setTag("tellalin_tag_tv_total_duration");
        // Starts empty, so nothing shows over the progress image until some text is set.
        tellalinDurationText.setText("");
        tellalinDurationText.setTextColor(Color.parseColor("#ffffff"));
        RelativeLayout.LayoutParams durationText_LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        durationText_LP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        durationText_LP.addRule(RelativeLayout.CENTER_VERTICAL);
        tellalinDurationText.setLayoutParams(durationText_LP);
        tellalinRltvProgressContainer.addView(tellalinDurationText);
    }

    /**
     * Single-line, end-ellipsized and hidden at first; the END ellipsis shortens long messages
     * instead of letting them push into the skip button.
     */
    private void addIncentText() {
        tellalinIncentText = new TextView(context);
        tellalinIncentText.setTag("tellalin_tag_incent_text");
        tellalinIncentText.setId(1009);
        tellalinIncentText.setText("Incent Message");
        tellalinIncentText.setGravity(Gravity.RIGHT);
        tellalinIncentText.setTextColor(Color.parseColor("#ffffffff"));
        tellalinIncentText.setVisibility(GONE);
        tellalinIncentText.setPadding(10, 0, 10, 0);
        tellalinIncentText.setSingleLine();
        tellalinIncentText.setEllipsize(TextUtils.TruncateAt.END);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices need the deprecated
        // setBackgroundDrawable. The same branch recurs in addSkipText and addIdleText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tellalinIncentText.setBackground(backgroundDrawable);
        } else {
            tellalinIncentText.setBackgroundDrawable(backgroundDrawable);
        }
        RelativeLayout.LayoutParams incentText_LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        incentText_LP.addRule(RelativeLayout.CENTER_VERTICAL);
        incentText_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        incentText_LP.addRule(RelativeLayout.LEFT_OF, getTellalinSkipButton().getId());
        // The 35 dp right margin equals the skip button's 30 dp width plus its 5 dp right margin,
        // so the text ends at the button's left edge even when measured from the container's right
        // side.
        incentText_LP.setMargins(0, CampaignUtils.dpToPx(context, 5), CampaignUtils.dpToPx(context, 35), 0);
        tellalinIncentText.setLayoutParams(incentText_LP);
        overlayContainer.addView(tellalinIncentText);
    }

    /**
     * Visible 30 dp button pinned to the bottom-right corner with 5 dp margins; it needs no
     * anchor, so it can be added first.
     */
    private void addMuteButton() {
        tellalinMuteButton = new ImageView(context);
        tellalinMuteButton.setTag("tellalin_tag_mute_button");
        tellalinMuteButton.setId(1003);
        tellalinMuteButton.setImageBitmap(TellalinButtonImages.getMuteBitmap());
        RelativeLayout.LayoutParams muteButton_LP = new RelativeLayout.LayoutParams(
                CampaignUtils.dpToPx(context, 30), CampaignUtils.dpToPx(context, 30));
        muteButton_LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        muteButton_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        muteButton_LP.setMargins(CampaignUtils.dpToPx(context, 5), 0, CampaignUtils.dpToPx(context, 5),
                CampaignUtils.dpToPx(context, 5));
        tellalinMuteButton.setLayoutParams(muteButton_LP);
        addView(tellalinMuteButton);
    }

    /**
     * This 30 dp button is hidden at first and sits in the bottom row to the right of the trigger
     * info button, so addTriggerInfoButton must run first.
     */
    private void addClickThroughButton() {
        tellalinClickThroughView = new ImageView(context);
        tellalinClickThroughView.setTag("tellalin_tag_clickthrough_button");
        tellalinClickThroughView.setId(1007);
        tellalinClickThroughView.setVisibility(GONE);
        tellalinClickThroughView.setImageBitmap(TellalinButtonImages.getClickThroughBitmap());
        RelativeLayout.LayoutParams clickThroughView_LP = new RelativeLayout.LayoutParams(
                CampaignUtils.dpToPx(context, 30), CampaignUtils.dpToPx(context, 30));
        clickThroughView_LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        clickThroughView_LP.addRule(RelativeLayout.RIGHT_OF, getImgBtnTriggerInfoPopUp().getId());
        clickThroughView_LP.setMargins(CampaignUtils.dpToPx(context, 5), 0, 0, CampaignUtils.dpToPx(context, 6));
        tellalinClickThroughView.setLayoutParams(clickThroughView_LP);
        addView(tellalinClickThroughView);
    }

    /**
     * INVISIBLE rather than GONE, so this 50 dp top-left image is still measured and holds its
     * layout space while unseen.
     */
    private void addBrandingButton() {
        tellalinBrandingButton = new ImageView(context);
        tellalinBrandingButton.setTag("tellalin_tag_branding_button");
        tellalinBrandingButton.setId(1002);
        tellalinBrandingButton.setImageBitmap(TellalinButtonImages.getBrandingBitmap());
        tellalinBrandingButton.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams brandingButton_LP = new RelativeLayout.LayoutParams(
                CampaignUtils.dpToPx(context, 50), CampaignUtils.dpToPx(context, 50));
        brandingButton_LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        brandingButton_LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        brandingButton_LP.setMargins(CampaignUtils.dpToPx(context, 5), 0, 0, 0);
        tellalinBrandingButton.setLayoutParams(brandingButton_LP);
        addView(tellalinBrandingButton);
    }

    /**
     * Large (22 sp), single-line pause notice centered over the video, INVISIBLE at first; the 3
     * dp side margins let it span nearly the full width before the END ellipsis cuts it.
     */
    private void addIdleText() {
        tellalinIdleText = new TextView(context);
        tellalinIdleText.setTag("tellalin_tag_device_idle");
        tellalinIdleText.setText("Video is paused as you are not watching it");
        tellalinIdleText.setTextColor(Color.parseColor("#ffffff"));
        tellalinIdleText.setEllipsize(TextUtils.TruncateAt.END);
        tellalinIdleText.setSelected(true);
        tellalinIdleText.setTextSize(22);
        tellalinIdleText.setSingleLine();
        tellalinIdleText.setGravity(Gravity.CENTER);
        tellalinIdleText.setVisibility(INVISIBLE);
        tellalinIdleText.setPadding(10, 0, 10, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tellalinIdleText.setBackground(backgroundDrawable);
        } else {
            tellalinIdleText.setBackgroundDrawable(backgroundDrawable);
        }


        RelativeLayout.LayoutParams tellalinIdleText_LP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tellalinIdleText_LP.addRule(RelativeLayout.CENTER_IN_PARENT);
        tellalinIdleText_LP.setMargins(CampaignUtils.dpToPx(context, 3), 0, CampaignUtils.dpToPx(context, 3), 0);
        tellalinIdleText.setLayoutParams(tellalinIdleText_LP);
        addView(tellalinIdleText);
    }

    /**
     * Adds a transparent horizontal LinearLayout along the bottom. It has no children, and its
     * CENTER_HORIZONTAL gravity centers whatever views it later holds. It starts 50 dp from the
     * left and is bounded on the right by the progress container.
     */
    private void addExtraActions() {
        tellalinVideoAction = new LinearLayout(context);
        tellalinVideoAction.setTag("tellalin_tag_extra_actions");
        tellalinVideoAction.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tellalinVideoAction.setGravity(Gravity.CENTER_HORIZONTAL);
        tellalinVideoAction.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams videoAction_LP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        videoAction_LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoAction_LP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Reads the field directly, not through a getter; if addProgressContainer has not yet run,
        // the field is null and this throws NullPointerException.
        videoAction_LP.addRule(RelativeLayout.LEFT_OF, tellalinRltvProgressContainer.getId());
        videoAction_LP.setMargins(CampaignUtils.dpToPx(context, 50), 0, CampaignUtils.dpToPx(context, 5),
                CampaignUtils.dpToPx(context, 5));
        tellalinVideoAction.setLayoutParams(videoAction_LP);
        addView(tellalinVideoAction);
    }

    /**
     * Hidden 30 dp button at the bottom-left corner that starts the bottom row; the click-through
     * button and then the 360 icon are chained to its right by id.
     */
    private void addTriggerInfoButton() {
        imgBtnTriggerInfoPopUp = new ImageView(context);
        imgBtnTriggerInfoPopUp.setImageBitmap(TellalinButtonImages.getTriggerInfoBitmap());
        imgBtnTriggerInfoPopUp.setId(1006);
        imgBtnTriggerInfoPopUp.setTag("tellalin_tag_trigger_info_button");
        imgBtnTriggerInfoPopUp.setVisibility(GONE);
        RelativeLayout.LayoutParams imgBtnTriggerInfoPopUp_LP = new RelativeLayout.LayoutParams(
                CampaignUtils.dpToPx(context, 30), CampaignUtils.dpToPx(context, 30));
        imgBtnTriggerInfoPopUp_LP.setMargins(CampaignUtils.dpToPx(context, 5), 0, 0, CampaignUtils.dpToPx(context, 5));
        imgBtnTriggerInfoPopUp_LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imgBtnTriggerInfoPopUp_LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgBtnTriggerInfoPopUp.setLayoutParams(imgBtnTriggerInfoPopUp_LP);
        addView(imgBtnTriggerInfoPopUp);
    }

    /**
     * Builds its own 80 px tall top-right container, which is held in no field and given no id, so
     * no other view can anchor to it. The hidden skip message inside is centered vertically with a
     * 5 dp right margin.
     */
    private void addSkipText() {
        RelativeLayout skipTextContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams LP_skipTextContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                80);
        LP_skipTextContainer.addRule(ALIGN_PARENT_TOP);
        LP_skipTextContainer.addRule(ALIGN_PARENT_RIGHT);
        skipTextContainer.setLayoutParams(LP_skipTextContainer);
        addView(skipTextContainer);
        tellalinSkipText = new TextView(context);
        tellalinSkipText.setText("Video Skip Message");
        tellalinSkipText.setTag("tellalin_tag_skip_text");
        tellalinSkipText.setEllipsize(TextUtils.TruncateAt.END);
        tellalinSkipText.setSelected(true);
        tellalinSkipText.setSingleLine(true);
        tellalinSkipText.setGravity(Gravity.RIGHT);
        tellalinSkipText.setVisibility(GONE);
        tellalinSkipText.setTextColor(Color.parseColor("#ffffff"));
        tellalinSkipText.setPadding(10, 0, 10, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tellalinSkipText.setBackground(backgroundDrawable);
        } else {
            tellalinSkipText.setBackgroundDrawable(backgroundDrawable);
        }
        RelativeLayout.LayoutParams LP_skipText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LP_skipText.addRule(RelativeLayout.CENTER_VERTICAL);
        LP_skipText.setMargins(0, 0, CampaignUtils.dpToPx(context, 5), 0);
        tellalinSkipText.setLayoutParams(LP_skipText);
        skipTextContainer.addView(tellalinSkipText);
    }

    /**
     * Added last, so this hidden 35 dp button at the top right draws over the skip button and
     * texts that occupy the same corner.
     */
    private void addPlayButton() {
        playButton = new TellalinCustomPlayButton(context);
        playButton.setId(1010);
        playButton.setTag("tellalin_tag_os_play_image");
        playButton.setVisibility(GONE);
        RelativeLayout.LayoutParams LP_OnScreenPlay = new RelativeLayout.LayoutParams(CampaignUtils.dpToPx(context, 35),
                CampaignUtils.dpToPx(context, 35));
        LP_OnScreenPlay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        LP_OnScreenPlay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LP_OnScreenPlay.setMargins(CampaignUtils.dpToPx(context, 5), CampaignUtils.dpToPx(context, 5),
                CampaignUtils.dpToPx(context, 5), 0);
        playButton.setLayoutParams(LP_OnScreenPlay);
        addView(playButton);
    }

    /*
     Getters
     */

    public ImageView getImgBtnTriggerInfoPopUp() {
        // Several add steps call these getters to read anchor ids. During construction a getter
        // returns null until its matching add step has run; after the constructor, each returns
        // the view built there.
        return imgBtnTriggerInfoPopUp;
    }

    public ImageView getImgIcon360() {
        return imgIcon360;
    }

    public TellalinCustomPlayButton getPlayButton() {
        return playButton;
    }

    public ImageView getTellalinBrandingButton() {
        return tellalinBrandingButton;
    }

    public ImageView getTellalinClickThroughView() {
        return tellalinClickThroughView;
    }

    public TextView getTellalinDurationText() {
        return tellalinDurationText;
    }

    public TextView getTellalinIdleText() {
        return tellalinIdleText;
    }

    public TextView getTellalinIncentText() {
        return tellalinIncentText;
    }

    public ImageView getTellalinMuteButton() {
        return tellalinMuteButton;
    }

    /**
     * Returns the drawable held by tellalinVideoProgressBar itself, so changes made to it appear
     * in that image view.
     */
    public TellalinCircularProgressDrawable getTellalinProgressDrawable() {
        return tellalinProgressDrawable;
    }

    public RelativeLayout getTellalinRltvProgressContainer() {
        return tellalinRltvProgressContainer;
    }

    public ImageView getTellalinSkipButton() {
        return tellalinSkipButton;
    }

    public TextView getTellalinSkipText() {
        return tellalinSkipText;
    }

    public LinearLayout getTellalinVideoAction() {
        return tellalinVideoAction;
    }

    public ProgressBar getTellalinVideoBufferProgress() {
        return tellalinVideoBufferProgress;
    }

    public ImageView getTellalinVideoProgressBar() {
        return tellalinVideoProgressBar;
    }
}
