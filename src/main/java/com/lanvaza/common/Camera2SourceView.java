/*
 * Hosts one TextureView inside a ViewGroup and sizes it so that a frame of a given size covers the
 * whole view with its aspect ratio kept, cropping the overflow equally on both sides. Callers use
 * whenReady to learn when the texture's surface exists, and setPreviewSize to give the frame size.
 * Each layout pass and each setPreviewSize call runs layoutPreview. In portrait, layoutPreview
 * swaps the frame's width and height before it compares aspect ratios.
 */
package com.lanvaza.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * サーフェイスビュークラス
 */
public class Camera2SourceView extends ViewGroup {
    @NonNull
    public final Context context;
    @NonNull
    public final TextureView preview;
    /**
     * Frame size before any portrait swap. While it is null, layoutPreview uses the view's own
     * size as the frame size, so the ratios match and the cut comes out as 0.
     */
    @Nullable
    public Size previewSize;
    /**
     * Held only until onSurfaceTextureAvailable fires. It is then cleared, so one whenReady call
     * produces at most one onReady.
     */
    @Nullable
    public PreviewReadyListener readyListener;

    /**
     * コンストラクタ
     *
     * @param context プレビューコンテキスト
     * @param attrs プレビュー属性
     */
    public Camera2SourceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.preview = new TextureView(context);

        addView(preview);
    }

    /**
     * プレビュー開始待機
     *
     * @param readyListener 準備完了リスナ
     */
    public boolean whenReady(PreviewReadyListener readyListener) {
        // When the surface already exists, the listener is called at once and is not stored.
        // Otherwise it waits for surfaceListener. The return value tells the caller which of the
        // two happened.
        if (preview.isAvailable()) {
            readyListener.onReady();
            return true;
        }
        this.readyListener = readyListener;
        preview.setSurfaceTextureListener(surfaceListener);
        return false;
    }

    /**
     * サーフェイステクスチャーリスナ
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // 準備完了を通知
            if (readyListener != null) {
                readyListener.onReady();
                // Cleared after the first notification so a later availability event does not call
                // the same listener again.
                readyListener = null;
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * 準備完了リスナ
     */
    public interface PreviewReadyListener
    {
        void onReady();
    }

    /**
     * ポートレートか否か
     *
     * @return ポートレート時真
     */
    public boolean isPortrait() {
        // Any failure while reading the configuration is logged, and the view is then treated as
        // landscape.
        try {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 表示レイヤ調整
     *
     * @param left 横開始位置
     * @param top 縦開始位置
     * @param right 横終了位置
     * @param bottom 縦終了位置
     */
    public final void layoutPreview(int left, int top, int right, int bottom) {
        // Only the sizes are used. The child is placed relative to this view's own origin, so the
        // left and top offsets themselves do not matter.
        int width = right - left;
        int height = bottom - top;

        int preWidth = width;
        int preHeight = height;

        // In portrait, the stored width and height are swapped before the ratio is taken; for
        // example, 1920x1080 becomes 1080x1920.
        if (previewSize != null) {
            preWidth = previewSize.getWidth();
            preHeight = previewSize.getHeight();

            // ポートレートの場合は幅、高さ入れ替え
            if (isPortrait()) {
                preWidth = previewSize.getHeight();
                preHeight = previewSize.getWidth();
            }
        }

        // Both ratios are width over height. The frame is scaled to cover the whole view, so it
        // overflows on the side where it is relatively longer.
        float previewRate = (float) preWidth / (float) preHeight;
        float surfaceRate = (float) width / (float) height;

        Log.d("Camera2SourceView", String.format("setPreviewLayout Org : %d, %d, %d, %d : %d, %d", preview.getLeft(), preview.getTop(), preview.getRight(), preview.getBottom(), preWidth, preHeight));

        // プレビューの方がサーフェイスより横長でプレビューの方が大きい
        if (previewRate > surfaceRate) {
            // 左右にはみ出した部分をカット
            int cut = (int)((previewRate * (float) height) - (float) width) / 2;
            // The frame is wider than the view, so it takes the view's height and sticks out left
            // and right. For example, with a 1600x1080 view and a 1920x1080 frame, cut =
            // (1.778*1080 - 1600)/2 = 160, giving bounds -160..1760. The cast truncates the
            // difference before the integer halving.
            preview.layout(0 - cut, 0, width + cut, height);
        }
        else {
            // 上下にはみ出した部分をカット
            int cut = (int)(((float) width / previewRate) - (float) height) / 2;
            // The frame is narrower than the view or has the same ratio, so it takes the view's
            // width and sticks out top and bottom. For example, with a 1080x1800 view and a
            // 1080x1920 frame after the swap, cut = (1080/0.5625 - 1800)/2 = 60, giving top -60
            // and bottom 1860. With equal ratios the cut is 0.
            preview.layout(0, 0 - cut, width, height + cut);
        }

        Log.d("Camera2SourceView", String.format("setPreviewLayout : %d, %d, %d, %d", preview.getLeft(), preview.getTop(), preview.getRight(), preview.getBottom()));
    }

    /**
     * プレビューの取得
     *
     * @return プレビュー
     */
    public TextureView getPreview() {
        return preview;
    }

    /**
     * Every layout pass crops the preview again from the bounds this view has just been given.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("Camera2SourceView", String.format("onLayout : %d, %d, %d, %d", left, top, right, bottom));
        layoutPreview(left, top, right, bottom);
    }

    /**
     * プレビューサイズ指定
     *
     * @param size プレビューサイズ
     */
    public void setPreviewSize(@NonNull Size size) {
        previewSize = size;
        // Crops again at once with the current bounds instead of waiting for the next layout pass.
        layoutPreview(getLeft(), getTop(), getRight(), getBottom());
    }
}
