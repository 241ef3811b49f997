/*
 * The phone's part, for running the app under Robolectric (its host here) against the API
 * stand-in: starts the app as the launcher would, waits for its HTTP calls and its main looper,
 * starts the app's own activities when it asks, records what it hands to other apps and the sounds
 * it plays, reads and draws the screen, and taps, picks dates and goes back as a user would.
 * It holds no app logic.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.calsatia.chinhuaheng.common.Connector;
import com.onesignal.OneSignal;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import shopapi.ShopApiServer;

public class Phone {

    public final ShopApiServer api;
    /** What the app handed to other apps ("opens: ...") and the sounds it started ("plays: ..."). */
    public final List<String> events = new ArrayList<>();

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<MediaPlayer, String> players = new LinkedHashMap<>();
    private int toasts;

    public Phone() throws IOException {
        api = new ShopApiServer();
        Connector.API_URL = api.url();
        // Android's VM name while Retrofit looks for its platform, so that it delivers callbacks
        // on the main thread as it does on a phone.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        // The phone is set to the shop's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        // The device's media info: every sound plays for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(player, null));
        // No browser with a Custom Tabs service is installed: binding to one fails, as it does on
        // such a phone, and links open as plain intents.
        shadowOf(app()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app's launcher activity, as a tap on its icon would. */
    public Activity start() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch(intent);
        settle();
        return top();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (previous != null) {
            previous.stop();
        }
    }

    /**
     * Waits until the app's HTTP calls are answered and its main looper is idle, then does what
     * the app asked of the phone.
     */
    public void settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, round = 0; quiet < 15 && round < 500; round++) {
            main.idleFor(Duration.ofMillis(20));
            OkHttpClient client = Connector.getInstance().getRetrofit() == null ? null
                    : (OkHttpClient) Connector.getInstance().getRetrofit().callFactory();
            boolean busy = api.busy() || (client != null && client.dispatcher().runningCallsCount() > 0);
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 5);
            // Checked each round, as a sound that has ended may be released.
            for (Map.Entry<MediaPlayer, String> player : players.entrySet()) {
                ShadowMediaPlayer.State state = shadowOf(player.getKey()).getState();
                if (player.getValue() == null && (state == ShadowMediaPlayer.State.STARTED
                        || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
                    player.setValue(soundName(player.getKey()));
                    events.add("plays: " + player.getValue());
                }
            }
        }
        Intent intent;
        boolean launched = false;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                launch(intent);
                launched = true;
            } else {
                events.add("opens: " + describe(intent));
            }
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            launched = true;
        }
        if (launched) {
            settle();
        }
    }

    /** The name of the app's raw resource that the player plays. */
    private String soundName(MediaPlayer player) throws Exception {
        DataSource source = shadowOf(player).getDataSource();
        String prefix = "android.resource://" + app().getPackageName() + "/";
        for (Field field : Class.forName(app().getPackageName() + ".R$raw").getFields()) {
            if (DataSource.toDataSource(prefix + field.getInt(null)).equals(source)) {
                return field.getName();
            }
        }
        return String.valueOf(source);
    }

    private static String describe(Intent intent) {
        String text = intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            text += " " + inner.getAction() + " " + inner.getType()
                    + " to=" + Arrays.toString(inner.getStringArrayExtra(Intent.EXTRA_EMAIL))
                    + " cc=" + Arrays.toString(inner.getStringArrayExtra(Intent.EXTRA_CC))
                    + " subject=" + inner.getStringExtra(Intent.EXTRA_SUBJECT);
        }
        return text;
    }

    /** The shown windows, bottom first: the top activity, then its dialogs. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(top().getWindow().getDecorView());
        List<View> decors = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            decors.add(controller.get().getWindow().getDecorView());
        }
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (!decors.contains(root) && root.isShown()) {
                windows.add(root);
            }
        }
        return windows;
    }

    /** The texts that the screen shows, top activity first, then dialogs and a new toast. */
    public List<String> screen() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collect(window, texts, null);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }

    private static View collect(View view, List<String> texts, String wanted) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            if (wanted == null) {
                texts.add(text);
            } else if (text.equals(wanted)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = collect(group.getChildAt(i), texts, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view that shows text, or its clickable parent. When it lies under the open
     * dialogs, each of them first gets a touch outside, which closes one that closes so.
     */
    public void tap(String text) throws Exception {
        View view = null;
        for (List<View> windows = windows(); view == null; windows = windows()) {
            view = collect(windows.get(windows.size() - 1), null, text);
            if (view == null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (windows.size() == 1 || dialog == null || !dialog.isShowing()) {
                    throw new IllegalStateException("nothing on the screen shows \"" + text + "\"");
                }
                dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
                if (dialog.isShowing()) {
                    throw new IllegalStateException("\"" + text + "\" lies under a dialog that stays open");
                }
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** In the open date picker, picks the day (yyyy-MM-dd) and presses OK. */
    public void pickDate(String day) throws Exception {
        DatePickerDialog picker = null;
        for (Fragment fragment : top().getFragmentManager().getFragments()) {
            if (fragment instanceof DatePickerDialog) {
                picker = (DatePickerDialog) fragment;
            }
        }
        if (picker == null) {
            throw new IllegalStateException("no date picker is open");
        }
        String[] parts = day.split("-");
        picker.onDayOfMonthSelected(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        settle();
    }

    /** The back key: closes the open dialog, else goes back in the top activity. */
    public void back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /**
     * A push message while the app is in the foreground. OneSignal's receiver path never reaches
     * the foreground handler here (without its servers its init never completes), so this calls
     * the handler that the app registered with OneSignal.
     */
    public void notifyPush() throws Exception {
        Field field = OneSignal.class.getDeclaredField("notificationWillShowInForegroundHandler");
        field.setAccessible(true);
        ((OneSignal.OSNotificationWillShowInForegroundHandler) field.get(null)).notificationWillShowInForeground(null);
        settle();
    }

    /** Grants android.permission.NAME to the app, as the user would in the phone's settings. */
    public void grant(String name) {
        shadowOf(app()).grantPermissions("android.permission." + name);
    }

    /** Closes the app: destroys its activities, then stops the API stand-in. */
    public void close() {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).destroy();
        }
        api.stop();
    }

    /** Draws the top activity and its dialogs into a PNG. */
    public void snap(String file) throws IOException {
        List<View> windows = windows();
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            canvas.save();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
