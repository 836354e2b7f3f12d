package com.ralvotec.heyletsapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the app as its users start it, with the backend stand-in answering on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        standin.BackendServer.start();
    }

    protected MainActivity activity;

    protected MainActivity startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the condition holds: network replies arrive on other threads. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what + "; screen shows " + texts());
    }

    /** Lets pending requests and posted work finish. */
    protected void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's window and every dialog shown over it, topmost last. */
    protected List<View> roots() {
        List<View> roots = new ArrayList<View>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    protected List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (View root : roots()) {
            collect(root, texts, null, null);
        }
        return texts;
    }

    protected boolean shows(final String text) {
        return find(text) != null;
    }

    protected void waitFor(final String text) {
        waitUntil("\"" + text + "\"", new Callable<Boolean>() {
            @Override public Boolean call() {
                return shows(text);
            }
        });
    }

    /** The topmost shown view whose text or hint equals the given text. */
    protected TextView find(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<TextView> found = new ArrayList<TextView>();
            collect(roots.get(i), null, text, found);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    protected void click(String text) {
        TextView view = find(text);
        assertNotNull("no \"" + text + "\" on screen " + texts(), view);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    protected void click(int id) {
        View view = view(id);
        view.performClick();
        settle();
    }

    protected <T extends View> T view(int id) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                @SuppressWarnings("unchecked") T t = (T) view;
                return t;
            }
        }
        throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
    }

    protected void type(int id, String text) {
        EditText edit = view(id);
        edit.setText(text);
    }

    private static void collect(View view, List<String> texts, String wanted, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            CharSequence hint = textView.getHint();
            if (texts != null && text.trim().length() > 0) {
                texts.add(text);
            }
            if (wanted != null && (wanted.equals(text) || (text.isEmpty() && hint != null && wanted.equals(hint.toString())))) {
                found.add(textView);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, wanted, found);
            }
        }
    }
}
