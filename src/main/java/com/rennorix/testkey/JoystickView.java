/*
 * Draws a green circle that follows the finger while it is down, plus a blue trail through the
 * circle's recent positions. Touch events move the circle, which stays within stickRadius of the
 * finger, and then record its position as a trail point. Lifting or cancelling hides the circle,
 * clears the trail and recentres it. Layout sets the radius and centre, so the view must be sized
 * before touches give sensible positions.
 */
package com.rennorix.testkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class JoystickView extends View {
    private Paint stickPaint;
    private Paint trackPaint;
    private float stickX, stickY;
    private float stickRadius = DEFAULT_STICK_RADIUS;
    private boolean isStickPressed = false;
    private List<PointF> stickPoints = new ArrayList<>();
    private Path stickPath;

    private static final float DEFAULT_STICK_RADIUS = 128f;

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 画摇杆
        stickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stickPaint.setColor(Color.RED);
        stickPaint.setStyle(Paint.Style.FILL);

        // 画轨迹
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.BLUE);
        trackPaint.setStrokeWidth(5);
        trackPaint.setStyle(Paint.Style.STROKE);

        // These calls replace the red fill set above, so the circle is drawn green.
        stickPaint.setColor(Color.GREEN); // 设置填充颜色为绿色
        stickPaint.setStyle(Paint.Style.FILL_AND_STROKE); // 完整填充

        stickRadius = 100f;
        stickPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This always yields 128, but resetStickPosition below lowers it to half the smaller side
        // when that is less, so 128 becomes 100 in a 200x300 view.
        stickRadius = Math.max(
                DEFAULT_STICK_RADIUS,
                100f
        );
        Log.d("JoystickView", "尺寸变更，当前尺寸：" + getWidth() + "x" + getHeight());
        resetStickPosition(w, h);
    }

    private void resetStickPosition(int width, int height) {
        float centerX = width / 2f;
        float centerY = height / 2f;

        // 根据实际视图尺寸计算有效半径
        float maxRadius = Math.min(width, height) / 2f;
        stickRadius = Math.min(maxRadius, DEFAULT_STICK_RADIUS);

        stickX = centerX;
        stickY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("JoystickView", "onDraw called");

        // 绘制轨迹
        drawTrack(stickPath, stickPoints, canvas);

        // 绘制摇杆
        if (isStickPressed) {
            canvas.drawCircle(stickX, stickY, stickRadius, stickPaint);
        }
    }

    /**
     * Rebuilds the path from the point list on every draw. An empty list gives an empty path, and
     * each call drops at most one extra point.
     */
    private void drawTrack(Path path, List<PointF> points, Canvas canvas) {
        // 保持最多200个点
        if (points.size() > 200) {
            points.remove(0);
        }

        path.reset();
        if (!points.isEmpty()) {
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }

        canvas.drawPath(path, trackPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleStickMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetStick();
                break;
        }
        // Returning true claims the gesture, so the view keeps receiving the MOVE and UP events
        // that follow DOWN.
        return true;
    }

    /**
     * The delta is measured from the circle's current place, not the view centre, so a far touch
     * drags the circle until it sits stickRadius behind the finger. With the circle at (100,100),
     * radius 100 and a touch at (400,100), the ratio is 1/3 and the new stickX is 300.
     */
    private void handleStickMove(float touchX, float touchY) {
        float deltaX = touchX - stickX;
        float deltaY = touchY - stickY;
        float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        if (distance > stickRadius) {
            float ratio = stickRadius / distance;
            stickX = touchX - deltaX * ratio;
            stickY = touchY - deltaY * ratio;
        } else {
            stickX = touchX;
            stickY = touchY;
        }

        isStickPressed = true;
        // updateStickTrack takes the offset from the centre over its radius, and maps it back here.
        float trackRadius = getWidth() / 2f - 20;
        updateStickTrack((stickX - getWidth() / 2f) / trackRadius, (stickY - getHeight() / 2f) / trackRadius);
    }

    /**
     * Resetting also restores stickRadius through resetStickPosition, so a value from
     * setStickRadius lasts only until release.
     */
    public void resetStick() {
        isStickPressed = false;
        resetStickPosition(getWidth(), getHeight());
        stickPoints.clear();
        invalidate();
    }

    public float getStickX() {
        return stickX;
    }

    public float getStickY() {
        return stickY;
    }

    public float getStickRadius() {
        return stickRadius;
    }

    public void setStickRadius(float radius) {
        this.stickRadius = radius;
        invalidate();
    }

    /**
     * x and y are fractions of a radius taken from the width for both axes. For a 440x600 view the
     * centre is (220,300) and the radius is 200, so x = 0.5 maps to 320.
     */
    public void updateStickTrack(float x, float y) {
        // 坐标映射参数
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float padding = 20;
        float radius = centerX - padding;

        // 坐标映射：原始坐标 -> 画布坐标
        float xMapped = centerX + x * radius;
        float yMapped = centerY + y * radius;

        // 调试日志
        Log.d("JoystickView", "updateStickTrack X=" + xMapped + " Y=" + yMapped);

        // 创建新点并去重
        PointF point = new PointF(xMapped, yMapped);
        // PointF equality compares exact coordinates, so only a repeat of the same spot is
        // skipped. Each new point redraws the view, and the oldest point is dropped once there are
        // more than 200.
        if (!stickPoints.contains(point)) {
            stickPoints.add(point);
            if (stickPoints.size() > 200) stickPoints.remove(0);
            invalidate();
        }
    }
}
