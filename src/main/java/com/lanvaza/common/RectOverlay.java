/*
 * Draws a rectangle outline centred in the view. Its size is the view's size divided by the
 * magnification, and its line width is given in dp and turned into pixels by the display density.
 * The setters change the width, colour or magnification while holding the lock shared with onDraw,
 * then request a redraw.
 */
package com.lanvaza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * レクトオーバーレイ(重畳表示する枠線)
 */
public class RectOverlay extends View
{
    /**
     * Guards the three drawing parameters so onDraw reads one consistent set. Each setter writes
     * its value while holding it.
     */
    public final Object lock = new Object(); // パラメータロック・オブジェクト
    public int lineWidth = 1;    // 線幅(dp)
    public int lineColor = Color.GREEN;  // 線色
    /**
     * Divisor for the rectangle's size: 2.0 draws a rectangle half the view's width and height,
     * and 1.0 traces the view's edges.
     */
    public float magnification = 1.0f;  // 拡大・縮小

    public final Paint paint = new Paint();   // 描画ペイント

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs アトリビュート
     */
    public RectOverlay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 線色の取得
     *
     * @return 線色
     */
    public int getLineColor() {
        return this.lineColor;
    }

    /**
     * 線幅の取得
     *
     * @return 線幅
     */
    public int getLineWidth() {
        return this.lineWidth;
    }

    /**
     * 拡大・縮小率の取得
     *
     * @return 拡大・縮小率
     */
    public float getMag() {
        return magnification;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            synchronized (lock) {
                final float scale = getResources().getDisplayMetrics().density;
                // For example, lineWidth 2 on a density of 3.0 gives a 6-pixel stroke.
                paint.setStrokeWidth(lineWidth * scale);
                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.STROKE);

                // For a 1000x600 view with magnification 2, w = 500 and h = 300, and px = 250, py
                // = 150 centre the rectangle.
                float w = getWidth() / magnification;
                float h = getHeight() / magnification;
                float px = (getWidth() / 2f) - w / 2;
                float py = (getHeight() / 2f) - h / 2;

                canvas.drawRect(px, py, px + w, py + h, paint);
            }
        } catch (Exception ex) {
            // Any exception while drawing is logged, and no rectangle is drawn in that pass.
            ex.printStackTrace();
        }
    }

    /**
     * 線色のセット
     *
     * @param color 線色
     */
    public void setLineColor(final int color) {
        synchronized (lock) {
            this.lineColor = color;
        }
        // The redraw is requested only after the lock is released, so onDraw can take it.
        invalidate();
    }

    /**
     * 線幅のセット
     *
     * @param width 線幅
     */
    public void setLineWidth(final int width) {
        synchronized (lock) {
            this.lineWidth = width;
        }
        invalidate();
    }

    /**
     * 拡大・縮小率のセット
     *
     * @param mag 拡大・縮小率
     */
    public void setMag(final float mag) {
        synchronized (lock) {
            this.magnification = mag;
        }
        invalidate();
    }
}
