/*
 * Runs the vote controls of one essay card: a funny icon and an unfunny icon, a frame animation
 * for each, and a result bar showing the vote split. A click listener locks both icons, posts a
 * frame runnable on the shared WeakHandler and starts an audit task that is given the same
 * handler. handleMsg shows the returned counts as percentages and animated bar widths, then posts
 * ResumeVoteRunnable, which ends the vote through the callback 1500 ms later. bindEssay must run
 * for each new essay to hide the old results, unlock the icons and reset the frame indexes.
 */
package com.ss.android.essay.base.vote.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.auditing.ActionCounts;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.vote.WidthAnimation;

final class VoteItemHolder implements WeakHandler.HandlerCallback {

    /**
     * Handler shared by both frame runnables, the audit tasks and the delayed resume; it passes
     * its messages to handleMsg.
     */
    final WeakHandler handler = new WeakHandler(this);
    Essay essay;
    final Context context;

    /**
     * Next funny frame to show; FunnyFrameRunnable advances it, and it goes back to 0 after the
     * last frame or on bindEssay.
     */
    int funnyFrameIndex = 0;
    Runnable funnyFrameRunnable = new FunnyFrameRunnable(this);
    /**
     * Next unfunny frame to show; TrashFrameRunnable advances it, and it goes back to 0 after the
     * last frame or on bindEssay.
     */
    int trashFrameIndex = 0;
    Runnable trashFrameRunnable = new TrashFrameRunnable(this);

    /**
     * Twelve frames: frames 1 to 5, four more alternations of 4 and 5, then frame 1 again. The
     * night list must keep the same length, because FunnyFrameRunnable stops at this list's
     * length.
     */
    final int[] funnyFrames = {
            R.drawable.ic_digupicon_review_press_1,
            R.drawable.ic_digupicon_review_press_2,
            R.drawable.ic_digupicon_review_press_3,
            R.drawable.ic_digupicon_review_press_4,
            R.drawable.ic_digupicon_review_press_5,
            R.drawable.ic_digupicon_review_press_4,
            R.drawable.ic_digupicon_review_press_5,
            R.drawable.ic_digupicon_review_press_4,
            R.drawable.ic_digupicon_review_press_5,
            R.drawable.ic_digupicon_review_press_4,
            R.drawable.ic_digupicon_review_press_5,
            R.drawable.ic_digupicon_review_press_1,
    };

    final int[] funnyFramesNight = {
            R.drawable.ic_digupicon_review_press_1_night,
            R.drawable.ic_digupicon_review_press_2_night,
            R.drawable.ic_digupicon_review_press_3_night,
            R.drawable.ic_digupicon_review_press_4_night,
            R.drawable.ic_digupicon_review_press_5_night,
            R.drawable.ic_digupicon_review_press_4_night,
            R.drawable.ic_digupicon_review_press_5_night,
            R.drawable.ic_digupicon_review_press_4_night,
            R.drawable.ic_digupicon_review_press_5_night,
            R.drawable.ic_digupicon_review_press_4_night,
            R.drawable.ic_digupicon_review_press_5_night,
            R.drawable.ic_digupicon_review_press_1_night,
    };

    /**
     * Ten frames ending on frame 1; TrashFrameRunnable stops at this list's length, so the night
     * list must keep the same length.
     */
    final int[] trashFrames = {
            R.drawable.ic_digdownicon_review_press_1,
            R.drawable.ic_digdownicon_review_press_2,
            R.drawable.ic_digdownicon_review_press_3,
            R.drawable.ic_digdownicon_review_press_4,
            R.drawable.ic_digdownicon_review_press_5,
            R.drawable.ic_digdownicon_review_press_4,
            R.drawable.ic_digdownicon_review_press_5,
            R.drawable.ic_digdownicon_review_press_4,
            R.drawable.ic_digdownicon_review_press_5,
            R.drawable.ic_digdownicon_review_press_1,
    };

    final int[] trashFramesNight = {
            R.drawable.ic_digdownicon_review_press_1_night,
            R.drawable.ic_digdownicon_review_press_2_night,
            R.drawable.ic_digdownicon_review_press_3_night,
            R.drawable.ic_digdownicon_review_press_4_night,
            R.drawable.ic_digdownicon_review_press_5_night,
            R.drawable.ic_digdownicon_review_press_4_night,
            R.drawable.ic_digdownicon_review_press_5_night,
            R.drawable.ic_digdownicon_review_press_4_night,
            R.drawable.ic_digdownicon_review_press_5_night,
            R.drawable.ic_digdownicon_review_press_1_night,
    };

    /**
     * Both icons become unclickable after a vote tap and stay that way until the next bindEssay.
     */
    final ImageView sexIcon;
    final ImageView trashIcon;

    private final View auditBar;
    private final View funnyBar;
    private final View unfunnyBar;
    private final TextView funnyPercentView;
    private final TextView unfunnyPercentView;
    private final TextView funnyText;
    private final TextView unfunnyText;

    /**
     * Told when voting on this essay is done.
     */
    final VoteEssayAdapter.VoteCallback callback;

    public VoteItemHolder(Context context, View view,
                          VoteEssayAdapter.VoteCallback callback) {
        sexIcon = (ImageView) view.findViewById(R.id.sex_icon);
        trashIcon = (ImageView) view.findViewById(R.id.trash_icon);
        auditBar = view.findViewById(R.id.audit_bar);
        funnyBar = view.findViewById(R.id.bar_funny);
        unfunnyBar = view.findViewById(R.id.bar_unfunny);
        funnyPercentView = (TextView) view.findViewById(R.id.funny_percent);
        unfunnyPercentView = (TextView) view.findViewById(R.id.unfunny_percent);
        funnyText = (TextView) view.findViewById(R.id.funny_text);
        unfunnyText = (TextView) view.findViewById(R.id.unfunny_text);

        this.context = context;
        this.callback = callback;

        sexIcon.setOnClickListener(new FunnyClickListener(this));
        trashIcon.setOnClickListener(new UnfunnyClickListener(this));
    }

    /**
     * Called for every essay newly shown. It hides the previous essay's results, unlocks both
     * icons and restarts both frame animations at frame 0, then fades the controls in.
     */
    public void bindEssay(Essay essay) {
        this.essay = essay;
        funnyPercentView.setVisibility(View.GONE);
        unfunnyPercentView.setVisibility(View.GONE);
        auditBar.setVisibility(View.INVISIBLE);
        funnyBar.setVisibility(View.INVISIBLE);
        unfunnyBar.setVisibility(View.INVISIBLE);
        sexIcon.setClickable(true);
        trashIcon.setClickable(true);

        funnyFrameIndex = 0;
        trashFrameIndex = 0;

        // One Animation instance is shared by all four views, so they fade in together.
        Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.ugc_vote_fade_in);
        sexIcon.startAnimation(fadeInAnim);
        trashIcon.startAnimation(fadeInAnim);
        funnyText.startAnimation(fadeInAnim);
        unfunnyText.startAnimation(fadeInAnim);
    }

    @Override
    public void handleMsg(Message msg) {
        // The context must be an ActivityInterface. Results that arrive while it is not active are
        // dropped without touching any views.
        if (!((ActivityInterface) context).isActive()) {
            // An inactive context drops the message, so the resume runnable is not posted and the
            // callback is not called for this vote.
            return;
        }

        switch (msg.what) {
            // vote counts returned for the essay
            case 10009:
                Object obj = msg.obj;
                // Only an ActionCounts payload is shown. Any other payload is ignored, and no
                // resume is scheduled.
                if (obj != null && obj instanceof ActionCounts) {
                    ActionCounts ac = (ActionCounts) obj;
                    int dc = ac.getDiggCount();
                    int nc = ac.getBuryCount();
                    funnyPercentView.setVisibility(View.VISIBLE);
                    unfunnyPercentView.setVisibility(View.VISIBLE);
                    auditBar.setVisibility(View.VISIBLE);
                    funnyBar.setVisibility(View.VISIBLE);
                    unfunnyBar.setVisibility(View.VISIBLE);

                    Animation zoomInAnim = AnimationUtils.loadAnimation(context, R.anim.ugc_vote_zoom_in);
                    // The bar's current pixel width is split between the two bars in proportion to
                    // the two counts.
                    int w = auditBar.getWidth();
                    if (dc + nc > 0) {
                        // Pixels per vote. Example: w 400, dc 3 and nc 1 give wr 100, so the funny
                        // bar grows to 300 and the unfunny bar to 100.
                        float wr = 1.0f * w / (dc + nc);
                        boolean isNightMode = AppData.initAdSdkIfNeeded().isNightMode();
                        if (isNightMode) {
                            // dc equals the total only when nc is 0, so the funny bar gets the
                            // full-width drawable and the empty unfunny bar is made transparent;
                            // the nc branch does the same when dc is 0.
                            if (dc == dc + nc) {
                                funnyBar.setBackgroundResource(R.drawable.bar_audit_funny_full_night);
                                unfunnyBar.setBackgroundColor(Color.TRANSPARENT);
                            } else if (nc == dc + nc) {
                                unfunnyBar.setBackgroundResource(R.drawable.bar_audit_unfunny_full_night);
                                funnyBar.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                funnyBar.setBackgroundResource(R.drawable.bar_audit_funny_night);
                                unfunnyBar.setBackgroundResource(R.drawable.bar_audit_unfunny_night);
                            }
                        } else {
                            if (dc == dc + nc) {
                                funnyBar.setBackgroundResource(R.drawable.bar_audit_funny_full);
                                unfunnyBar.setBackgroundColor(Color.TRANSPARENT);
                            } else if (nc == dc + nc) {
                                unfunnyBar.setBackgroundResource(R.drawable.bar_audit_unfunny_full);
                                funnyBar.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                funnyBar.setBackgroundResource(R.drawable.bar_audit_funny);
                                unfunnyBar.setBackgroundResource(R.drawable.bar_audit_unfunny);
                            }
                        }
                        // Widths are set to 0 before each animation is built, because
                        // WidthAnimation reads its start width in its constructor; this way both
                        // bars grow from empty.
                        funnyBar.getLayoutParams().width = 0;
                        WidthAnimation anim1 = new WidthAnimation(funnyBar, (int) (wr * dc));
                        anim1.setDuration(500);
                        funnyBar.startAnimation(anim1);

                        unfunnyBar.getLayoutParams().width = 0;
                        // The unfunny target is whatever remains of w, so the two targets always
                        // add up to exactly w despite the cast.
                        WidthAnimation anim2 = new WidthAnimation(unfunnyBar, w - (int) (wr * dc));
                        anim2.setDuration(500);
                        unfunnyBar.startAnimation(anim2);

                        // Integer division rounds down and the unfunny side gets the rest.
                        // Example: dc 2 and nc 1 give 66% and 34%.
                        int percent = 100 * dc / (dc + nc);
                        funnyPercentView.setText(percent + "%");
                        unfunnyPercentView.setText((100 - percent) + "%");
                    } else {
                        // With no votes, both bars animate to half of w from their current widths,
                        // which are not reset here, and both labels read 0%.
                        WidthAnimation anim1 = new WidthAnimation(funnyBar, (int) (w * 0.5));
                        anim1.setDuration(500);
                        funnyBar.startAnimation(anim1);

                        WidthAnimation anim2 = new WidthAnimation(unfunnyBar, (int) (w * 0.5));
                        anim2.setDuration(500);
                        unfunnyBar.startAnimation(anim2);

                        funnyPercentView.setText("0%");
                        unfunnyPercentView.setText("0%");
                    }
                    funnyPercentView.startAnimation(zoomInAnim);
                    unfunnyPercentView.startAnimation(zoomInAnim);

                    // The initialized flag stays false while the result is on screen.
                    // ResumeVoteRunnable sets it back to true 1500 ms later and then finishes the
                    // vote.
                    AppData.initAdSdkIfNeeded().setInitialized(false); // set init to false
                    handler.postDelayed(new ResumeVoteRunnable(this), 1500);
                }
                break;
            default:
                break;
        }
    }

}
