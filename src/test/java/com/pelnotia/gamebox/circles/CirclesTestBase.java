package com.pelnotia.gamebox.circles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers of the circles tests: the next screen the app started, the latest toast, the rows of a
 * list, and what the stand-in answers now.
 */
abstract class CirclesTestBase extends GameBoxTestBase {
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    @org.junit.Before
    public void forgetActivities() {
        started.clear();
    }

    /** Builds and shows an activity; finished ones are destroyed first, as the device would. */
    static <T extends Activity> T build(Class<T> type, Intent intent) {
        for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> it = started.iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ActivityController<?> controller = it.next();
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Builds (created, started, resumed) the activity the app started last, which must be a T. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started: " + intent);
        }
        return build(type, copy(intent));
    }

    /** The intent as the receiving side gets it on a device: a parcelled copy, not the sender's objects. */
    static Intent copy(Intent intent) {
        if (intent == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(CirclesTestBase.class.getClassLoader());
        return copy;
    }

    /** Builds the activity that caller started last for a result, which must be a T. */
    static <T extends Activity> T nextForResult(Activity caller, Class<T> type) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        if (next == null || !type.getName().equals(next.intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " for a result");
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return build(type, copy(next.intent));
    }

    /** Hands the result the finished callee set back to the caller that started it. */
    static void returnResult(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), copy(shadowOf(callee).getResultIntent()));
    }

    /** A small picture file, as the photo picker hands over after cropping. */
    static String pictureFile(String name) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Presses the right button of the tip dialog now shown on the activity. */
    static void confirmTip(FragmentActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TipDialog") != null);
        Fragment tip = activity.getSupportFragmentManager().findFragmentByTag("TipDialog");
        tip.getView().findViewById(R.id.btn_right).performClick();
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        return text.getText().toString();
    }

    static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of a SimpleListFragment-style layout under root, once it shows at least n rows. */
    static RecyclerView list(View root, int n) {
        waitFor(() -> {
            RecyclerView rv = root.findViewById(R.id.recycler_view);
            return rv != null && rv.getAdapter() != null && rows(rv) >= n;
        });
        return root.findViewById(R.id.recycler_view);
    }

    /** Data rows of a list whose adapter is a BaseRecyclerAdapter. */
    static int rows(RecyclerView rv) {
        return ((com.pelnotia.gamebox.base.common.BaseRecyclerAdapter<?>) rv.getAdapter()).getDataCount();
    }

    /** The view of data row i (the header, if any, is skipped). */
    static View row(RecyclerView rv, int i) {
        com.pelnotia.gamebox.base.common.BaseRecyclerAdapter<?> adapter =
                (com.pelnotia.gamebox.base.common.BaseRecyclerAdapter<?>) rv.getAdapter();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(adapter.hasHeader() ? i + 1 : i);
        return holder.itemView;
    }

    /** The view of the first fragment of that type, also among child fragments. */
    static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        waitFor(() -> {
            Fragment f = find(activity.getSupportFragmentManager().getFragments(), type);
            return f != null && f.getView() != null;
        });
        return find(activity.getSupportFragmentManager().getFragments(), type).getView();
    }

    private static Fragment find(java.util.List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** What the stand-in answers now to an app.php path with a query, e.g. "circle/info?id=301". */
    static JSONObject backend(String pathAndQuery) {
        try {
            URL url = new URL(System.getProperty("gamebox.backend") + "/app.php/" + pathAndQuery);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Encoding", "identity");
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String body = out.toString("UTF-8").trim();
            return new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
