/*
 * Runs a memory game on a custom view: circles are added one at a time at random spots, and the
 * player must tap the newest one, which is always the last entry in mCircles. drawNewCircle places
 * a circle, the player taps it, and the touch handler reports the result to the hosting
 * CheeseGameFragment. The fragment's level counter, timer and score are changed directly from
 * here. mStates drives both drawing and touch handling: a tap is only tested in PLAY, and
 * ACTION_UP then acts on whatever state the tap or finishAndShowResult has set. onMeasure must
 * have stored the parent size before the first circle is created.
 */
package com.apps.boobom.mousememory.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.apps.boobom.mousememory.R;
import com.apps.boobom.mousememory.activity.MainActivity;
import com.apps.boobom.mousememory.fragment.CheeseGameFragment;
import com.apps.boobom.mousememory.fragment.OptionsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

public class CirclesDrawingView extends View {
    private static final String TAG = CirclesDrawingView.class.getSimpleName();
    /**
     * Состояние игры
     */
    public final int PLAY = 0;
    public final int TOUCHED_RIGHT_CIRCLE = 1;
    public final int TIME_IS_UP = 2;
    public final int TOUCHED_WRONG_CIRCLE = 3;
    public final int FINISH_GAME = 4;
    /**
     * Public and written only here in the shown code; onDraw and onTouchEvent both switch on it,
     * and a state is not reset to PLAY anywhere in this class.
     */
    public int mStates = PLAY;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private CheeseGameFragment mCheeseGameFragment;
    private MainActivity mMainActivity;
    /**
     * Радиус окружности.
     */
    private static int RADIUS_ADDITIONAL;
    private static int RADIUS_MIN;
    /**
     * поля размеров родительского View для дальнейшено корректного расчета размеров окружности.
     */
    private int mParentWidth;
    private int mParentHeight;
    /**
     * Number of random placements tried before createNewCircle gives up and the round counts as a
     * win.
     */
    private final int mTimesOfSearchingFreePlace = 30;
    /**
     * Ordered by creation; the last element is the circle the player must tap, and all earlier
     * ones are wrong targets.
     */
    private LinkedList<CircleArea> mCircles = new LinkedList<>();
    /**
     * Counts ACTION_UP events while in TOUCHED_WRONG_CIRCLE, so the mouse picture stays on screen
     * for one release before the second release ends the game.
     */
    private int mCountForWrongTouch = 0;

    private Paint mCirclePaint;
    private Paint mCirclePaintForRightTouched;
    private Paint mDarkCirclePaint;
    private Paint mFontPaint;

    private Bitmap mBitmap;

    private Vibrator mVibro;

    public CirclesDrawingView(Context ct) {
        super(ct);
        init(ct);
    }

    public CirclesDrawingView(Context ct, AttributeSet attrs) {
        super(ct, attrs);
        init(ct);
    }

    public CirclesDrawingView(Context ct, AttributeSet attrs, int defStyle) {
        super(ct, attrs, defStyle);
        init(ct);
    }

    /**
     * Инициализация
     */
    public  void init(Context context) {
        // The context must be a MainActivity whose content_fragment slot already holds a
        // CheeseGameFragment; otherwise the casts below throw ClassCastException.
        mContext = context;
        mMainActivity = (MainActivity) mContext;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        Fragment frag = mMainActivity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        mCheeseGameFragment = (CheeseGameFragment) frag;

        mVibro = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        RADIUS_ADDITIONAL = context.getResources().getInteger(R.integer.radius_additional);
        RADIUS_MIN = context.getResources().getInteger(R.integer.radius_min);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.argb(255, 255, 241, 119));
        mCirclePaint.setStrokeWidth(10);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mCirclePaintForRightTouched = new Paint();
        mCirclePaintForRightTouched.setColor(Color.WHITE);
        mCirclePaintForRightTouched.setStrokeWidth(9);
        mCirclePaintForRightTouched.setStyle(Paint.Style.STROKE);
        mCirclePaintForRightTouched.setFlags(Paint.ANTI_ALIAS_FLAG);

        mDarkCirclePaint = new Paint();
        mDarkCirclePaint.setColor(Color.argb(255, 108, 69, 5));
        mDarkCirclePaint.setStrokeWidth(1);
        mDarkCirclePaint.setStyle(Paint.Style.FILL);
        mDarkCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFontPaint.setTextSize(80);
        mFontPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Рисуем View
     */
    @Override
    public void onDraw(Canvas canv) {
        // Paints the whole background first so circles from the previous frame never remain.
        canv.drawARGB(255, 248, 185, 42);
        if (!mCircles.isEmpty()) {
            for (CircleArea circle : mCircles) {
                canv.drawCircle(circle.centerX, circle.centerY, circle.radius, mCirclePaint);
                // The dark fill is shifted by (+4, -3) over the light one, so only a thin light
                // crescent shows at the lower-left edge.
                canv.drawCircle(circle.centerX + 4, circle.centerY - 3, circle.radius, mDarkCirclePaint);

                // The result includes the circle itself, since its distance to itself is zero.
                // Dark copies of every touching circle are then drawn in reverse list order over
                // the light fill just painted.
                ArrayList<CircleArea> bottomCircles = checkUpOnOverlapping(circle);
                if (!bottomCircles.isEmpty()) {
                    Collections.reverse(bottomCircles);
                    for (CircleArea bottomCircle : bottomCircles) {
                        canv.drawCircle(bottomCircle.centerX + 4, bottomCircle.centerY - 3, bottomCircle.radius, mDarkCirclePaint);
                    }
                }
            }
        }

        switch (mStates) {
            case TOUCHED_RIGHT_CIRCLE:
                if (!mCircles.isEmpty()) {
                    CircleArea touched = mCircles.getLast();
                    // Outlines the tapped target using the same (+4, -3) offset as its dark fill.
                    canv.drawCircle(touched.centerX + 4, touched.centerY - 3, touched.radius, mCirclePaintForRightTouched);
                }
                break;
            case TIME_IS_UP:
                drawMickey(canv);
                break;
            case TOUCHED_WRONG_CIRCLE:
                drawMickey(canv);
                break;
            case FINISH_GAME:
                drawText(canv, mFontPaint, mContext.getResources().getString(R.string.you_win_text) + mContext.getResources().getString(R.string.wow_congratulation_text));
                break;
            default:
                break;
        }
    }

    /**
     * Вот здесь надо детектить тач для круга.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int xTouch;
        int yTouch;
        int actionMask = event.getActionMasked();
        switch (actionMask) {
            case MotionEvent.ACTION_DOWN:
                // Taps are tested only while playing; in any end state a press just starts a
                // gesture whose release is handled below.
                if (mStates == PLAY) {
                    xTouch = (int) event.getX(0);
                    yTouch = (int) event.getY(0);
                    checkCircle(xTouch, yTouch);
                }
                // Returning true for ACTION_DOWN makes the view receive the rest of the gesture,
                // including the ACTION_UP handled next.
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                switch (mStates) {
                    case TOUCHED_RIGHT_CIRCLE:
                        mCheeseGameFragment.mLevelCounter++;
                        mCheeseGameFragment.mBigSizeTextView.setText(mCheeseGameFragment.getLevelText());

                        // The level counter is advanced before the circle area is hidden, so the
                        // fragment shows the new level text while the view is hidden.
                        mCheeseGameFragment.setCirclesAreaVisible(false);
                        break;
                    case TIME_IS_UP:
                        gameOver();
                        break;
                    case TOUCHED_WRONG_CIRCLE:
                        mCountForWrongTouch++;
                        // The first release after a wrong tap only counts it; the second ends the
                        // game and resets the counter for the next round.
                        if (mCountForWrongTouch == 2) {
                            gameOver();
                            mCountForWrongTouch = 0;
                        }
                        break;
                    case FINISH_GAME:
                        // Circles are cleared before the fragment restarts, so no old target stays
                        // in the list for the new game.
                        removeAllCircles();
                        mCheeseGameFragment.restartGame();
                        mCheeseGameFragment.setCirclesAreaVisible(false);
                        break;
                }
                result = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                result = true;
                break;
        }

        // The base class result is combined with result, so a gesture handled here is reported as
        // consumed even when the base class does not claim it.
        return super.onTouchEvent(event) || result;
    }

    /**
     * Функция рисует текс от середины Canvas с учетом отступов и размера.
     */
    private void drawText(Canvas canvas, Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The bounds width is halved and subtracted to centre the text horizontally; y is used as
        // the baseline, so the glyphs sit above the vertical middle.
        int x = (canvas.getWidth() / 2) - (bounds.width() / 2);
        int y = (canvas.getHeight() / 2) - (bounds.height() / 2);

        canvas.drawText(text, x, y, paint);
    }

    /**
     * Рисуем мышку после проигрыша там где находилась непройденая окружность.
     */
    private void drawMickey(Canvas canvas) {
        if (!mCircles.isEmpty()) {
            CircleArea untouched = mCircles.getLast();

            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mickey_fail);
            // Integer halving comes first: radius 45 gives 22 * 7 = 154 pixels square. The bitmap
            // is decoded and scaled again on every redraw in a losing state.
            mBitmap = Bitmap.createScaledBitmap(mBitmap, (untouched.radius / 2) * 7, (untouched.radius / 2) * 7, true);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            // Centres the picture on the target's dark circle, which is drawn at the same (+4, -3)
            // offset.
            canvas.drawBitmap(mBitmap, untouched.centerX + 4 - mBitmap.getWidth() / 2, untouched.centerY - 3 - mBitmap.getHeight() / 2, paint);
        }
    }

    /**
     * Создаем новый круг
     */
    public void drawNewCircle() {
        // A null result means the placement attempts ran out.
        CircleArea newCircle = createNewCircle();
        if (newCircle != null) {
            mCircles.add(newCircle);
            invalidate();
        } else {
            // If no free place is found, the round ends as a win.
            finishAndShowResult(FINISH_GAME);
        }
    }

    /**
     * Случайно генерируем окружность.
     * При генерации окружность не должна выходить за пределы родительского Layout
     * и не должно быть пересечений с другими окружностями.
     */
    private CircleArea createNewCircle() {
        CircleArea newCircle;
        int criticalCount = 0;
        do {
            // The radius lies in [RADIUS_MIN, RADIUS_MIN + RADIUS_ADDITIONAL - 1];
            // RADIUS_ADDITIONAL must be positive for nextInt.
            int circleRadius = mRand.nextInt(RADIUS_ADDITIONAL) + RADIUS_MIN;
            // Keeps the whole circle inside the width: width 500 and radius 50 give nextInt(400) +
            // 50, which is 50..449. The width must exceed the diameter or nextInt throws
            // IllegalArgumentException.
            int circleCenterX = mRand.nextInt(mParentWidth - circleRadius * 2) + circleRadius;
            int circleCenterY = mRand.nextInt(mParentHeight - circleRadius * 2) + circleRadius;

            newCircle = new CircleArea(circleCenterX, circleCenterY, circleRadius);
            if (validateCircle(newCircle)) {
                return newCircle;
            }

            // Counts only rejected candidates; after mTimesOfSearchingFreePlace failures the loop
            // stops with null.
            criticalCount++;
            if (criticalCount >= mTimesOfSearchingFreePlace) {
                newCircle = null;
                break;
            }

        } while (true);

        return newCircle;
    }

    /**
     * Проверяем верхнюю окружность на пересечения
     */
    private boolean validateCircle(CircleArea newCircle) {
        // Only circles whose disks touch or intersect the candidate are tested further.
        ArrayList<CircleArea> bottomCircles = checkUpOnOverlapping(newCircle);
        if (!bottomCircles.isEmpty()) {
            for (CircleArea bottomCircle : bottomCircles) {
                int x_diff = newCircle.centerX - bottomCircle.centerX;
                int y_diff = newCircle.centerY - bottomCircle.centerY;

                int r_sum = newCircle.radius + bottomCircle.radius;
                // Rejects the candidate only when the centres are at most half the radius sum
                // apart, so partial overlap is allowed. With radii 40 and 60 the limit is
                // 100*100/4 = 2500: centres 50 apart are rejected, and 51 apart are accepted.
                if (x_diff * x_diff + y_diff * y_diff <= r_sum * r_sum / 4) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Завершаем игру в зависимости от входного параметра
     */
    public void finishAndShowResult(int whatHappened) {
        // Any other value leaves mStates unchanged, but the vibration check, timer stop and redraw
        // below still run.
        switch (whatHappened) {
            case TIME_IS_UP:
                mStates = TIME_IS_UP;
                break;
            case TOUCHED_WRONG_CIRCLE:
                mStates = TOUCHED_WRONG_CIRCLE;
                break;
            case FINISH_GAME:
                mStates = FINISH_GAME;
                break;
        }
        // A loss vibrates here, once, and not on each redraw of the mouse.
        if (mStates != FINISH_GAME && mSharedPreferences.getBoolean(OptionsFragment.IS_VIBRATE_PREFERENCE, true)) {
            mVibro.vibrate(300);
        }
        // Stops the fragment's repeating timer, so a loss by touch cannot later also be reported
        // as TIME_IS_UP.
        mCheeseGameFragment.timerHandler.removeCallbacks(mCheeseGameFragment.timerRunnable);
        invalidate();
    }

    /**
     * Удаляем все окружности
     */
    public void removeAllCircles() {
        // Nothing is redrawn here; callers rely on a later invalidate or on the fragment hiding
        // the view.
        mCircles.clear();
    }

    /**
     * Перерисовываем экран, обновляем хишкорд и показывем его
     */
    private void gameOver() {
        removeAllCircles();
        mCheeseGameFragment.updateAndShowScore();
    }

    private final Random mRand = new Random();

    /**
     * Создаем объект окружности
     */
    private class CircleArea {
        int centerX;
        int centerY;
        int radius;

        CircleArea(int centerX, int centerY, int radius) {
            this.radius = radius;
            this.centerX = centerX;
            this.centerY = centerY;
        }
    }

    /**
     * Собираем окружности, которые пересекаются с заданной
     */
    private ArrayList<CircleArea> checkUpOnOverlapping(CircleArea topCircle) {
        int x_diff;
        int y_diff;
        int r_sum;
        ArrayList<CircleArea> circleArrayList = new ArrayList<>();
        if (!mCircles.isEmpty()) {
            for (CircleArea circle : mCircles) {
                x_diff = topCircle.centerX - circle.centerX;
                y_diff = topCircle.centerY - circle.centerY;
                r_sum = topCircle.radius + circle.radius;
                // Squared distances avoid a square root; a tangent pair counts. Centres 100 apart
                // with radii 40 and 60 give 10000 <= 10000, so that circle is included. Results
                // keep list order.
                if ((x_diff * x_diff + y_diff * y_diff) <= (r_sum * r_sum)) {
                    circleArrayList.add(circle);
                }
            }
        }
        return circleArrayList;
    }

    /**
     * Проверяем попали ли в окружность
     */
    private void checkCircle(int xTouch, int yTouch) {
        if (!mCircles.isEmpty()) {
            // The newest circle is tested first; a hit there wins even when an older circle under
            // it also contains the point.
            CircleArea lastCircle = mCircles.getLast();
            int x_diff = lastCircle.centerX - xTouch;
            int y_diff = lastCircle.centerY - yTouch;
            // The squared distance is compared with the squared radius to avoid a square root. A
            // touch exactly on the edge counts as a hit.
            int r_squared = lastCircle.radius * lastCircle.radius;
            if ((x_diff * x_diff + y_diff * y_diff) <= r_squared) {
                mStates = TOUCHED_RIGHT_CIRCLE;
                invalidate();
            } else {
                // The loop stops before the last index, so only older circles count as wrong taps.
                // A tap inside several of them reports the loss once per circle, and a tap outside
                // every circle changes nothing.
                for (int i = 0; i < mCircles.size() - 1; i++) {
                    CircleArea circle = mCircles.get(i);
                    x_diff = circle.centerX - xTouch;
                    y_diff = circle.centerY - yTouch;
                    r_squared = circle.radius * circle.radius;
                    if ((x_diff * x_diff + y_diff * y_diff) <= r_squared) {
                        finishAndShowResult(TOUCHED_WRONG_CIRCLE);
                    }
                }
            }
        }

    }

    /**
     * Переопределяем что бы при создании CirclesDrawingView мы могли получить размер родителя.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the sizes offered by the parent's measure specs rather than the final measured
        // size; createNewCircle reads them as the bounds for placement.
        mParentWidth = MeasureSpec.getSize(widthMeasureSpec);
        mParentHeight = MeasureSpec.getSize(heightMeasureSpec);
    }


}
