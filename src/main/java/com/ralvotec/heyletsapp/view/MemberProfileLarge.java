/*
 * Shows a member's picture inside a donut ring and animates the ring as a like counter.
 * Construction inflates and binds the views, then posts animateProgress 500 ms later; setup is
 * expected to have run by the first step, 1 s after that, since it supplies the colours, the
 * 1000-point scale, the stop value in mMaxLikeCount and the callback. The timer counts progress up
 * to PEAK_LIKE_COUNT, then, with the ring's selected flag marking the descent, back down to
 * mMaxLikeCount, reporting every value and finally the raw like count before it cancels itself.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.interfaces.LikeCountAnimationChange;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * This view displays member icon and circle with appropriate member like count.
 *
 * The like count depends on likes added to current member by other users.
 * The animation counts up to the peak value after the layout is displayed
 * and then counts back down to the calculated value.
 *
 */
public class MemberProfileLarge extends RelativeLayout
{
    /**
     * Both views are bound by the injector during init.
     */
    @InjectView(R.id.progress) DonutProgress mProgress;
    @InjectView(R.id.member_profile) RoundedImageView mMemberProfile;

    /**
     * Raw like count, reported as the last callback value once the animation stops.
     */
    private int mMemberLikeCount = 0;
    /**
     * Where the descent stops; set by calculateMax and always within 0..1000.
     */
    private int mMaxLikeCount = 0;

    /**
     * progress first rises to the PEAK value
     * and then falls back to the calculated
     * progress value.
     */
    private final int PEAK_LIKE_COUNT = 1000;

    // tell progress to not reset again
    private boolean wasAnimationRunOnce = false;

    /** Callbacks triggered on like count changes */
    private LikeCountAnimationChange mLikeCountAnimationChange;

    /**
     * Every constructor ends in init, so the view behaves the same whether built in code or
     * inflated from a layout.
     */
    public MemberProfileLarge(Context context)
    {
        super(context);
        init(context);
    }

    public MemberProfileLarge(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MemberProfileLarge(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Binding has to follow inflation because the injector looks the views up among the children
     * just added.
     */
    private void init(Context context)
    {
        inflate(getContext(), R.layout.view_member_profile_large, this);
        ButterKnife.inject(this);

        // The first animation step therefore comes about 1.5 s after construction: 500 ms here
        // plus the timer's 1 s start delay.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                animateProgress();
            }
        },500);
    }

    /**
     * Can be called again; colours, image, count and callback are replaced each time, and a
     * descent still running picks up the new stop value because the timer reads the field on every
     * step.
     */
    public void setup(int mainColor, int secondaryColor, long memberImageId, int memberLikeCount, LikeCountAnimationChange likeCountAnimationChange)
    {
        mProgress.setFinishedStrokeColor(mainColor);
        mProgress.setUnfinishedStrokeColor(secondaryColor);

        mProgress.setMax(PEAK_LIKE_COUNT);

        // The ring is reset to 0 only before the first finished animation; afterwards a repeated
        // setup keeps the shown value, and no new animation is started.
        if(!wasAnimationRunOnce)
            mProgress.setProgress(0);

        ImageMan.displayImage(memberImageId, ImageMan.ImageSize.LARGE, mMemberProfile, R.drawable.no_profile_picture);

        mMemberLikeCount = memberLikeCount;

        calculateMax(memberLikeCount);

        // Set last; the timer reads it on every step and drops it when done.
        mLikeCountAnimationChange = likeCountAnimationChange;
    }

    /**
     * Maps a like count onto the 1000-point ring as 10·x^(2/3), which lifts small counts: 8 gives
     * curve 10/2 = 5 and 8/1000·5·1000 = 40, 125 gives 250, 1000 and above give 1000. For 0,
     * 0^(1/3) is 0, the curve is infinite and 0 times infinity is NaN, which the int cast turns
     * into 0; a negative count also ends at 0 through NaN.
     */
    private void calculateMax(int currentLikeCount)
    {
        double currentProgress = Math.min(currentLikeCount, PEAK_LIKE_COUNT);
        double curve = currentProgress == PEAK_LIKE_COUNT ? 1 : 10 / Math.pow(currentProgress, 1.0/3);
        mMaxLikeCount = (int)((currentProgress/ PEAK_LIKE_COUNT) * curve * PEAK_LIKE_COUNT);

    }

    /**
     * Runs a timer thread that schedules each step on the UI thread, with a start delay of 1
     * second. The timer thread waits on the lock until the UI step has run, so steps never queue
     * up faster than the UI handles them. The lock keeps a release that comes before the wait.
     */
    private void animateProgress()
    {
        final Semaphore lock = new Semaphore(0);
        final Timer timer = new Timer();
        // The 1 ms period only sets how soon the next tick may come; the wait on the lock below
        // paces the ticks to the UI steps.
        timer.schedule(new TimerTask()
        {
            // Time of the previous UI step, kept across ticks so each step moves the ring by real
            // elapsed time rather than by tick count.
            long prevTime = -1;

            @Override
            public void run()
            {
                // Without an activity instance the tick returns before posting and before waiting,
                // so the timer simply tries again on the next tick.
                if (MainActivity.getInstance()
                        == null)
                    return;

                MainActivity.getInstance()
                        .runOnUiThread(new Runnable()
                        {
                            // Ring speed: 600 points a second, so a full rise to 1000 takes about
                            // 1.7 s.
                            int pointsPerSecond = 600;

                            @Override
                            public void run()
                            {
                                // On the first step difMs is therefore 0, so nothing moves yet.
                                if (prevTime == -1)
                                    prevTime = System.currentTimeMillis();

                                long difMs = System.currentTimeMillis() - prevTime;
                                prevTime = System.currentTimeMillis();

                                // Example: 16 ms since the last step gives 16/1000·600 = 9.6,
                                // truncated to 9.
                                int toChange = (int) ((float) difMs / 1000 * pointsPerSecond);

                                // The selected flag is set at the peak and marks the descent
                                // phase.
                                if (mProgress.isSelected())
                                {
                                    // Clamps the last step onto the stop value: progress 45, stop
                                    // 40 and step 9 would give 36, so the step becomes 5 and lands
                                    // on 40, which the equality check below needs.
                                    toChange = mProgress.getProgress() - toChange < mMaxLikeCount ?
                                            mProgress.getProgress() - mMaxLikeCount : toChange;
                                    mProgress.setProgress(mProgress.getProgress() - toChange);

                                    if (mLikeCountAnimationChange != null)
                                        mLikeCountAnimationChange.onChange(mProgress.getProgress());

                                    // On reaching the stop value the raw count is reported, the
                                    // callback dropped so nothing more is reported, and the timer
                                    // cancelled.
                                    if (mProgress.getProgress() == mMaxLikeCount)
                                    {
                                        if (mLikeCountAnimationChange != null)
                                            mLikeCountAnimationChange.onChange(mMemberLikeCount);

                                        mLikeCountAnimationChange = null;

                                        timer.cancel();

                                        wasAnimationRunOnce = true;
                                    }
                                }
                                else if (mProgress.getProgress() < PEAK_LIKE_COUNT)
                                {
                                    // Clamps the rise to land exactly on 1000 so the peak checks
                                    // below can match.
                                    toChange = mProgress.getProgress() + toChange > PEAK_LIKE_COUNT ?
                                            PEAK_LIKE_COUNT - mProgress.getProgress() : toChange;

                                    mProgress.setProgress(mProgress.getProgress() + toChange);

                                    if (mLikeCountAnimationChange != null)
                                        mLikeCountAnimationChange.onChange(mProgress.getProgress());

                                    // Descends only if the stop value is below the peak; a stop
                                    // value of 1000 ends the animation in the block below instead.
                                    if (mProgress.getProgress() == PEAK_LIKE_COUNT)
                                        mProgress.setSelected(mMaxLikeCount < PEAK_LIKE_COUNT);

                                    if (mMaxLikeCount == PEAK_LIKE_COUNT && mProgress.getProgress() == mMaxLikeCount)
                                    {
                                        if (mLikeCountAnimationChange != null)
                                            mLikeCountAnimationChange.onChange(mMemberLikeCount);

                                        mLikeCountAnimationChange = null;

                                        timer.cancel();

                                        wasAnimationRunOnce = true;
                                    }

                                }

                                // Frees the timer thread waiting below, on the final step after
                                // cancel as well.
                                lock.release();

                            }
                        });


                // Blocks this timer thread until the posted step has run; an interrupt just ends
                // the wait.
                try
                {
                    lock.acquire();
                }
                catch (InterruptedException ignored)
                {
                }
            }
        }, 1000, 1);

    }

}
