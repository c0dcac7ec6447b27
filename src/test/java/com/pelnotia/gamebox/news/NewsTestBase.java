package com.pelnotia.gamebox.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Helpers of the news area's tests: visible texts, toasts, the next started screen, and what the
 * stand-in answers.
 */
abstract class NewsTestBase extends GameBoxTestBase {

    /** The texts of the visible TextViews under v, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The text of the latest toast (the app's toasts are custom views). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_text);
        return text != null ? ((TextView) text).getText().toString() : String.join("|", texts(toast.getView()));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = nextStarted();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity on its mine tab (tab 4), where most of this area's screens are opened. */
    static Activity mineTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.pelnotia.gamebox.ui.MainActivity.class)
                .putExtra("showTab", 4);
        return Robolectric.buildActivity(com.pelnotia.gamebox.ui.MainActivity.class, intent).setup().get();
    }

    /** The fragment a FragmentHolderActivity hosts. */
    @SuppressWarnings("unchecked")
    static <T> T hosted(Activity holder) {
        return (T) ((android.support.v4.app.FragmentActivity) holder).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Changes a field of an object the stand-in was seeded with (e.g. a newer version in
     * about_us), as the real server's data would change.
     */
    @SuppressWarnings("unchecked")
    static void backendSet(String object, String field, Object value) throws Exception {
        java.lang.reflect.Field store = backend.BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        com.google.gson.JsonObject seeded = (com.google.gson.JsonObject) ((java.util.Map<String, JsonElement>) store.get(null)).get(object);
        seeded.add(field, new com.google.gson.Gson().toJsonTree(value));
    }

    /** The items the stand-in keeps in a collection (what the app sent it). */
    @SuppressWarnings("unchecked")
    static com.google.gson.JsonArray stored(String collection) throws Exception {
        java.lang.reflect.Field store = backend.BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        JsonElement items = ((java.util.Map<String, JsonElement>) store.get(null)).get(collection);
        return items == null ? new com.google.gson.JsonArray() : items.getAsJsonArray();
    }

    /** The data of the stand-in's answer to an app.php path (params form-encoded). */
    static JsonElement backend(String path, String form) throws Exception {
        URL url = new URL(System.getProperty("gamebox.backend") + "/app.php/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = c.getInputStream()) {
            String body = new String(Base64.getDecoder().decode(new String(is.readAllBytes(), StandardCharsets.UTF_8).trim()),
                    StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject().get("data");
        }
    }
}
