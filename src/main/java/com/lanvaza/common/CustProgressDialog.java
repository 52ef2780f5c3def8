/*
 * Shows a dialog built from a caller-supplied layout, writes a message into one of its text views,
 * and hands the built dialog and this object to a listener. The constructor stores the layout id,
 * text view id, message and tag in a Bundle handed to x0, and F0 reads them from g_2. findListener
 * gets the listener from G() or, failing that, from n(). There are no buttons, so the dialog ends
 * through cancel or through whatever the listener does with the objects it was given.
 */
package com.lanvaza.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import b.m.b.e_2;

/**
 * カスタムプレグレスダイアログ
 */

public class CustProgressDialog extends b.m.b.c_2 {
    /** コンストラクタ */
    public CustProgressDialog() {
    }

    /**
     * コンストラクタ
     *
     * @param tag        処理
     * @param layout     レイアウトID
     * @param msgid      メッセージ表示テキストビューID
     * @param message    メッセージ
     * @param listener   応答リスナ
     */
    public CustProgressDialog(String tag, @LayoutRes int layout, @IdRes int msgid, String message, ProgressListener listener) {
        Bundle args = new Bundle();
        args.putString("tag", tag);
        // Resource ids are stored rather than views, so F0 inflates a fresh view whenever it
        // builds the dialog.
        args.putInt("layout", layout);
        args.putInt("msgid", msgid);
        args.putString("message", message);

        x0(args);
        if (listener instanceof Fragment)
            C0((Fragment) listener, 0);
    }

    @NonNull
    @Override
    public Dialog F0(@Nullable Bundle savedInstanceState) {
        Activity activity = n();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final Bundle args = g_2;
        // Without an activity or args, the dialog is created with no content view.
        if (activity != null && args != null) {
            try {
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated with a null parent, so layout params set on the root of the layout file
                // are not applied.
                View dialogView = inflater.inflate(args.getInt("layout"), null);
                TextView message = dialogView.findViewById(args.getInt("msgid"));
                message.setText(args.getString("message", ""));

                builder.setView(dialogView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        final AlertDialog dialog = builder.create();
        final ProgressListener listener = findListener();
        if (listener != null) {
            // Called inside F0, before the dialog is shown. The tag is null when args are missing
            // or hold no tag; onCancelled, by contrast, is skipped without args.
            listener.onCreated(dialog, args != null ? args.getString("tag") : null, this);
        }

        return dialog;
    }

    /* リスナ検索 */
    public final ProgressListener findListener() {
        // The result of G() is cast unchecked, so it must implement ProgressListener when
        // non-null. Otherwise the object from n() is used only if it implements the interface.
        ProgressListener listener = (ProgressListener) G();
        if (listener == null) {
            e_2 activity = n();
            if (activity instanceof ProgressListener)
                listener = (ProgressListener) activity;
        }
        return listener;
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        final Bundle args = g_2;
        if (args != null) {
            ProgressListener listener = findListener();
            if (listener != null)
                listener.onCancelled(dialog, args.getString("tag", ""));
        }
    }

    /**
     * プログレスリスナ
     */
    public interface ProgressListener {
        /**
         * 生成されました
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         * @param fragment フラグメント
         */
        void onCreated(final Dialog dialog, final String tag, b.m.b.c_2 fragment);

        /**
         * キャンセル
         *
         * @param dialog ダイアログ
         * @param tag    タグ
         */
        void onCancelled(DialogInterface dialog, String tag);
    }
}
