/*
 * Small stateless static helpers, mostly string building for log messages such as
 * BillingManager's, plus a few arithmetic, Bundle and Parcel utilities.
 */
package app.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import c.c.a.e.e.b_2;

import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;

public class Helpers {

    /**
     * Linear map offset + (value - base) * scale; for example, value 5, base 2, scale 3 and offset
     * 1 give 10.
     */
    public static float scaleOffset(float value, float base, float scale, float offset) {
        return offset + ((value - base) * scale);
    }

    /**
     * Plain int addition, so a large total wraps around instead of failing.
     */
    public static int sumInts(int a, int b, int c, int d) {
        return d + (c + (a + b));
    }

    /**
     * capacity only presizes the builder; it does not limit the result length.
     */
    public static String concatWithCapacity(int capacity, String first, String second, String third) {
        return new StringBuilder(capacity).append(first).append(second).append(third).toString();
    }

    /**
     * Returns the whole builder text, including anything output already held.
     */
    public static String appendViewState(RecyclerView view, StringBuilder output) {
        output.append(view.A());
        return output.toString();
    }

    public static String concatInt(String prefix, int number) {
        return prefix + number;
    }

    /**
     * The fragment is inserted through string conversion, so a null fragment appears as "null".
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Mutates the caller's builder and also returns its full contents.
     */
    public static String appendTwo(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    public static String appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        return builder.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Integer division truncates before d is added: 7, 3, 4, 1 gives 21/4 = 5, then 6; a c of 0
     * throws ArithmeticException.
     */
    public static int multiplyDivideAdd(int a, int b, int c, int d) {
        return d + ((a * b) / c);
    }

    /**
     * The builder is returned open so callers can chain appends, as BillingManager does with
     * response codes.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Logs at debug level, and the caller's builder keeps the appended fragment.
     */
    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    public static String concatIntString(int capacity, String text, int number) {
        return new StringBuilder(capacity).append(text).append(number).toString();
    }

    public static void appendWithChar(StringBuilder builder, String a, char sep, String b) {
        builder.append(a);
        builder.append(sep);
        builder.append(b);
    }

    /**
     * String.valueOf turns a null text into "null", so null counts as length 4; "abc" with 2 gives
     * 5.
     */
    public static int lengthPlus(String text, int b) {
        return String.valueOf(text).length() + b;
    }

    /**
     * Same appends as appendFour, without building the string.
     */
    public static void appendFourTo(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    public static String concatMixed(int capacity, String a, int number, String b, int width) {
        return new StringBuilder(capacity).append(a).append(number).append(b).append(width).toString();
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /**
     * The returned exception carries neither the message nor the cause; only the call to v3
     * receives them.
     */
    public static RemoteException remoteFailure(String message, Throwable cause) {
        c.d.b.a.c.a_2.v3(message, cause);
        return new RemoteException();
    }

    /**
     * Converts value to milliseconds before passing it with tag, so 2 SECONDS becomes 2000.
     */
    public static b_2 timedRequest(TimeUnit unit, long value, String tag) {
        return b_2.d(tag, unit.toMillis(value));
    }

    /**
     * The parcel is recycled after one strong binder is read, so it must not be used afterwards.
     */
    public static c.d.b.a.e.a_2 readBinderInterface(Parcel parcel) {
        c.d.b.a.e.a_2 binder = c.d.b.a.e.a_2.a_3.d0(parcel.readStrongBinder());
        parcel.recycle();
        return binder;
    }
}
