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
import org.robolectric.shadows.ShadowDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the app as its users start it, with the backend stand-in answering on loopback. */
@RunWith(AppRunner.class)
public abstract class AppTest {

    protected MainActivity activity;
    protected org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @org.junit.Before public void logToStdoutWhenAsked() {
        // Setting the app.log system property sends Robolectric's log output to stdout.
        if (System.getProperty("app.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    protected MainActivity startApp() {
        // free space on the storage, from which ImageMan sizes Picasso's disk cache (none by default)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // no Play services: Facebook's SDK can't bind the advertising-id service (Robolectric would hand it a null binder)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // granted at install on a device; Facebook's dialogs check it
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // setup() drives create, start, resume and makes the window visible, so views are measured
        // and laid out. settle() then lets startup requests answer.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the main looper until the condition holds: network replies arrive on other threads. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        // Gives up after 15 s of real time. Each round runs 50 ms of main-looper time, then sleeps
        // 20 ms so the backend's threads can reply.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // A null from the condition counts as not yet.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test at once instead of being
            // retried.
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what + "; screen shows " + texts());
    }

    /** Lets pending requests and posted work finish. */
    protected void settle() {
        // 40 rounds of 50 ms looper time plus a 25 ms real sleep each: 2 s of simulated time and
        // at least 1 s of real time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever is due now without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's window and every dialog shown over it, topmost last. */
    protected List<View> roots() {
        List<View> roots = new ArrayList<View>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list also keeps dismissed dialogs, so only those still showing
            // count.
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
        // The last root is searched first, so a dialog's text wins over the same text behind it.
        // Within one root, the first match in depth-first order wins.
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
        // Climbs to the nearest clickable ancestor. A row inside an AdapterView is clicked through
        // its list instead, which fires the item listener. If nothing is clickable, the root view
        // gets the click.
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof android.widget.AdapterView) {
                clickRow(target);
                return;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    /** Clicks the list row that holds this view: the list reports the click to its item listener. */
    protected void clickRow(View view) {
        View row = view;
        // Precondition: the view lies inside an AdapterView; otherwise the walk reaches the root
        // and the cast fails.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    protected void click(int id) {
        View view = view(id);
        view.performClick();
        settle();
    }

    /** Clicks an action bar icon: view.ActionBar tags each icon with its drawable. */
    protected void clickIcon(int drawable) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            // Tags are the drawable ids as Integer. findViewWithTag compares with equals, so the
            // boxed int matches. Icons that aren't shown, such as those on covered screens, are
            // skipped.
            View icon = roots.get(i).findViewWithTag(drawable);
            if (icon != null && icon.isShown()) {
                icon.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no shown icon " + activity.getResources().getResourceEntryName(drawable));
    }

    protected <T extends View> T view(int id) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            // The topmost shown match wins; hidden views with the same id on lower screens are
            // skipped.
            if (view != null && view.isShown()) {
                @SuppressWarnings("unchecked") T t = (T) view;
                return t;
            }
        }
        throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
    }

    /** The view with the given id in the nearest enclosing group of the shown text (e.g. a list row's button). */
    protected <T extends View> T near(String text, int id) {
        View view = find(text);
        assertNotNull("no \"" + text + "\" on screen " + texts(), view);
        // Climbs one ancestor at a time, so the first group holding the id is the closest one,
        // such as the row rather than the whole list.
        while (view.getParent() instanceof View) {
            view = (View) view.getParent();
            View found = view.findViewById(id);
            if (found != null) {
                @SuppressWarnings("unchecked") T t = (T) found;
                return t;
            }
        }
        throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " near " + text);
    }

    /** The view with this id on the experience details screen, which lies over the list it was opened from. */
    protected <T extends View> T details(int id) {
        // Precondition: a details screen is open. It is found through the parent of comments_list,
        // and findViewById returns the first match.
        @SuppressWarnings("unchecked") T view = (T) ((View) activity.findViewById(R.id.comments_list).getParent()).findViewById(id);
        return view;
    }

    /** The screen on top of the current tab (pushed screens lie over the ones below). */
    protected View top() {
        View tab = null;
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_tab_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The last shown child wins. Precondition: at least one tab is shown.
            tab = tabs.getChildAt(i).isShown() ? tabs.getChildAt(i) : tab;
        }
        ViewGroup screens = (ViewGroup) tab.findViewById(R.id.container_child);
        // The last child of container_child is the most recently pushed screen.
        return screens.getChildAt(screens.getChildCount() - 1);
    }

    /** Clicks the view with this id on top(). */
    protected void tap(int id) {
        top().findViewById(id).performClick();
        settle();
    }

    /** The on-screen texts of top(). */
    protected List<String> topTexts() {
        List<String> texts = new ArrayList<String>();
        collectOnScreen(top(), texts);
        return texts;
    }

    private static void collectOnScreen(View view, List<String> texts) {
        // Unlike collect, this also skips views clipped entirely off screen, such as the
        // neighbouring pages of a pager.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectOnScreen(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    protected void type(int id, String text) {
        EditText edit = view(id);
        // setText sends no key events; only text watchers see the change.
        edit.setText(text);
    }

    /** Calls the backend stand-in as the app's requests do: form pairs in the body, the token in the header. */
    protected static JsonNode api(String method, String path, String token, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs alternate name and value. Only values are URL-encoded, so ("a", "x y") gives
            // "a=x+y" and names must already be form-safe. An odd count throws, which fails the
            // test.
            for (int i = 0; i < pairs.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            String url = System.getProperty("heyletsapp.api.url") + "/EN/100/SYD/" + path;
            // GET and DELETE carry the pairs in the query; POST and PUT carry them in the body.
            boolean hasBody = method.equals("POST") || method.equals("PUT");
            HttpURLConnection connection = (HttpURLConnection) new URL(hasBody ? url : url + "?" + form).openConnection();
            connection.setRequestMethod(method);
            // A null token is sent as an empty header.
            connection.setRequestProperty("userToken", token == null ? "" : token);
            if (hasBody) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // For HTTP error statuses getInputStream throws, which fails the test with the cause.
            InputStream in = connection.getInputStream();
            JsonNode reply = new ObjectMapper().readTree(in);
            in.close();
            return reply;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a member up on the backend; returns the reply with userToken and memberId. */
    protected static JsonNode member(String firstName, String email, String password) {
        // Only name, email and password vary; the surname, birth date, gender and location are
        // fixed.
        return api("POST", "members", null, "firstName", firstName, "surname", "Tester", "email", email,
                "password", password, "birthDate", "1990-01-01", "gender", "1", "lat", "37.7749", "lon", "-122.4194");
    }

    /** Posts an experience at a new place on the backend as the app's uploader does; returns its id. */
    protected static long experience(String token, String placeName, long categoryId, String description) {
        // description and placeName go into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        String json = "{\"experience\":{\"category\":" + categoryId + ",\"description\":\"" + description
                + "\",\"placeName\":\"" + placeName + "\",\"placeLat\":37.7749,\"placeLon\":-122.4194}}";
        try {
            // The token is sent both in the query and in the header. A reply without eid gives 0.
            return api("POST", "experiences?userToken=" + token, token, "experience", json).path("eid").asLong();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the welcome screen's sign-in dialog, as a member does. */
    protected void logInAs(String email, String password) {
        click("Already a member? Sign in");
        type(R.id.email, email);
        type(R.id.password, password);
        clickIcon(R.drawable.submit);
        waitUntil("the tabs", new Callable<Boolean>() {
            @Override public Boolean call() {
                // Waits for both the visible tab bar and a stored logged-in user.
                return activity.findViewById(R.id.main_tab_bar).getVisibility() == View.VISIBLE
                        && com.ralvotec.heyletsapp.managers.UserProfileMan.getInstance().getLoggedInUser() != null;
            }
        });
        settle();
    }

    private static void collect(View view, List<String> texts, String wanted, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            CharSequence hint = textView.getHint();
            // Only non-blank texts are listed.
            if (texts != null && text.trim().length() > 0) {
                texts.add(text);
            }
            // A hint matches only while the field is empty, the only time it is shown.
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
