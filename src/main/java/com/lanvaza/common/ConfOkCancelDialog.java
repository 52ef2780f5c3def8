/*
 * A confirmation dialog with a title, a message and up to three buttons. The constructor packs all
 * settings into a Bundle handed to x0, and F0 reads the same keys from g_2 when it builds the
 * AlertDialog. A button appears only if its text was non-empty. Its click handler is replaced once
 * the dialog shows, so the dialog closes only when that button's close flag is set. Presses and
 * cancels are reported with the caller's tag to the listener from findListener: the object from
 * G() first, otherwise the object from n() if it implements OkCancelListener.
 */
package com.lanvaza.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import b.m.b.e_2;

/**
 * OKダイアログ
 */
public class ConfOkCancelDialog extends b.m.b.c_2
{
    /** リクエストコード */
    public static final int REQUEST_CODE = 0;

    /** コンストラクタ(Argument用) */
    public ConfOkCancelDialog() {
    }

    /**
     * コンストラクタ
     *
     * @param tag         処理
     * @param title      タイトル
     * @param message    メッセージ
     * @param positive   肯定ボタンテキスト
     * @param posiClose  肯定押下時クローズ
     * @param negative   否定ボタンテキスト
     * @param negiClose  否定押下時クローズ
     * @param neutral    ニュートラルボタンテキスト
     * @param neutClose  ニュートラル押下時クローズ
     * @param listener   応答リスナ
     */
    public ConfOkCancelDialog(String tag, String title, String message, String positive, boolean posiClose, String negative, boolean negiClose, String neutral, boolean neutClose, OkCancelListener listener)
    {
        // Null or empty texts are left out of the Bundle, and F0 adds a title, message or button
        // only when its key is present. The three close flags are always stored.
        Bundle args = new Bundle();
        args.putString("tag", tag);

        if (title != null && !title.isEmpty())
            args.putString("title", title);

        if (message != null && !message.isEmpty())
            args.putString("message", message);

        if (positive != null && !positive.isEmpty())
            args.putString("positive", positive);
        args.putBoolean("positive_close", posiClose);

        if (negative != null && !negative.isEmpty())
            args.putString("negative", negative);
        args.putBoolean("negative_close", negiClose);

        if (neutral != null && !neutral.isEmpty())
            args.putString("neutral", neutral);
        args.putBoolean("neutral_close", neutClose);

        // The Bundle is the only state kept; the listener is not held in a field. A listener that
        // is not a Fragment is never passed on here, and findListener reaches it only through n().
        x0(args);
        if (listener instanceof Fragment)
            C0((Fragment)listener, REQUEST_CODE);
    }

    @Override
    @NonNull
    public Dialog F0(@Nullable Bundle savedInstanceState)
    {
        // Buttons are given a null listener here because their real handlers are attached once the
        // dialog has been shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(n());
        final Bundle args = g_2;
        if (args != null) {
            if (args.containsKey("title"))
                builder.setTitle(args.getString("title", ""));
            if (args.containsKey("message"))
                builder.setMessage(args.getString("message", ""));

            if (args.containsKey("positive"))
                builder.setPositiveButton(args.getString("positive", ""), null);
            if (args.containsKey("negative"))
                builder.setNegativeButton(args.getString("negative", ""), null);
            if (args.containsKey("neutral"))
                builder.setNeutralButton(args.getString("neutral", ""), null);
        }

        final AlertDialog dialog = builder.create();
        if (args != null) {
            // getButton is used only after show. Setting each button's own View listener replaces
            // AlertDialog's default click handling, which would otherwise dismiss the dialog on
            // every press, so dismissal follows each close flag instead.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    if (args.containsKey("positive")) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looked up on every press, so the callback goes to whatever G()
                                // or n() returns at that moment.
                                OkCancelListener listener = findListener();
                                if (listener != null) {
                                    listener.onPositive(dialog, args.getString("tag", ""));
                                }

                                // With the flag false, the dialog stays open after the callback.
                                // The listener still receives the dialog and can close it itself.
                                if (args.getBoolean("positive_close"))
                                    dialog.dismiss();
                            }
                        });
                    }

                    if (args.containsKey("negative")) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OkCancelListener listener = findListener();
                                if (listener != null) {
                                    listener.onNegative(dialog, args.getString("tag", ""));
                                }

                                if (args.getBoolean("negative_close"))
                                    dialog.dismiss();
                            }
                        });
                    }

                    if (args.containsKey("neutral")) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OkCancelListener listener = findListener();
                                if (listener != null) {
                                    listener.onNeutral(dialog, args.getString("tag", ""));
                                }

                                if (args.getBoolean("neutral_close"))
                                    dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
        return dialog;
    }

    /* リスナ検索 */
    public final OkCancelListener findListener()
    {
        // The result of G() is cast without a type check, so if it is non-null it must implement
        // OkCancelListener. When it is null, the object from n() is used only if it implements the
        // interface. Otherwise null is returned, and every callback is skipped.
        OkCancelListener listener = (OkCancelListener) G();
        if (listener == null) {
            e_2 activity = n();
            if (activity instanceof OkCancelListener)
                listener = (OkCancelListener)activity;
        }
        return listener;
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        // Forwards the cancel with the stored tag. Nothing is reported when args or the listener
        // is missing.
        final Bundle args = g_2;
        if (args != null) {
            OkCancelListener listener = findListener();
            if (listener != null)
                listener.onCancelled(dialog, args.getString("tag", ""));
        }
    }

    /**
     * OKダイアログリスナ
     */
    public interface OkCancelListener
    {
        /**
         * 肯定
         *
         * @param dialog ダイアログ
         * @param tag タグ
         */
        void onPositive(DialogInterface dialog, String tag);
        /**
         * 否定
         *
         * @param dialog ダイアログ
         * @param tag タグ
         */
        void onNegative(DialogInterface dialog, String tag);
        /**
         * ニュートラル
         *
         * @param dialog ダイアログ
         * @param tag タグ
         */
        void onNeutral(DialogInterface dialog, String tag);
        /**
         * キャンセル
         *
         * @param dialog ダイアログ
         * @param tag タグ
         */
        void onCancelled(DialogInterface dialog, String tag);
    }
}
