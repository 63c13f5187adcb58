/*
 * Keeps a stack of activity controllers and a parallel list of the intents that started them. run
 * reads commands; after each one, settle advances the main looper while system plays the
 * framework's part, and show prints the top activity and its dialog. find, click and back all act
 * on what the top activity shows, and a live dialog takes precedence over the activity's own
 * views.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.mover.TestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.device.DeviceProviders;

/**
 * Runs Mover under Robolectric as a device would: MoverApplication is created from the manifest,
 * the launcher activity is started, and the system's part is done here: started services are
 * created and started, activities the app starts are launched and their results handed back.
 * After each step the screen's texts are printed and a screenshot is saved to
 * target/screen.png. Commands are read from standard input, one a line:
 * click TEXT-OR-ID, type ID TEXT, back, wait SECONDS, quit; contact NAME PHONE and event TITLE add
 * a contact or an event to the device's (stand-in) providers, under the device account TestKit.DEVICE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoverStart {
    /**
     * Bottom to top; the last entry is the foreground activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Same length as stack: the intent that launched each activity, used to route its result back,
     * or null for the launcher activity.
     */
    private final List<Intent> callers = new ArrayList<>();
    private Application app;
    private Toast lastToast;
    /**
     * Supplies the startId for each service's startCommand, counting from 1 across all services.
     */
    private int serviceStarts;

    @Test
    public void run() throws Exception {
        DeviceProviders.register();
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launched with a null caller, so no result is delivered anywhere when this activity
        // finishes.
        launch(launch, null);
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // End of input ends the run like quit; an exception from a command is printed and the loop
        // goes on, so a mistyped id does not end the session.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            try {
                perform(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    private void perform(String line) {
        // Split into at most three parts so the text after a type id keeps its spaces: "type name
        // John Smith" gives parts[2] = "John Smith".
        String[] parts = line.split(" ", 3);
        switch (parts[0]) {
            case "click":
                // substring(6) skips "click ", so a target containing spaces is kept whole.
                click(line.substring(6).trim());
                break;
            case "type":
                // A user taps the field first, so focus moves to it before the text changes.
                EditText field = (EditText) find(parts[1]);
                field.requestFocus();
                field.setText(parts.length > 2 ? parts[2] : "");
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "contact":
                // The phone is the last word and the name is everything between "contact " and it:
                // "contact Ann Lee 12345" gives name "Ann Lee" and phone "12345".
                addContact(line.substring(8, line.lastIndexOf(' ')).trim(), line.substring(line.lastIndexOf(' ') + 1));
                break;
            case "event":
                addEvent(line.substring(6).trim());
                break;
            case "wait":
                // Seconds may be fractional: "wait 1.5" advances the looper clock by 1500 ms
                // without sleeping in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(parts[1]) * 1000)));
                break;
            default:
                System.out.println("! commands: click TEXT-OR-ID, type ID TEXT, back, wait SECONDS, contact NAME PHONE, event TITLE, quit");
        }
    }

    private void addContact(String name, String phone) {
        TestKit.addContact(name, phone);
        System.out.println("(contact added: " + name + " " + phone + ")");
    }

    /** An event an hour from now in the device account's calendar, made on first use. */
    private void addEvent(String title) {
        long calendar;
        try (Cursor c = app.getContentResolver().query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                new String[]{TestKit.DEVICE.name, TestKit.DEVICE.type}, null)) {
            // Uses the first calendar of the device account, or adds one named Personal when that
            // account has none.
            calendar = c.moveToFirst() ? c.getLong(0) : TestKit.addCalendar("Personal");
        }
        // Rounds now down to a whole minute, then adds an hour, so the event starts exactly on a
        // minute.
        TestKit.addEvent(calendar, title, System.currentTimeMillis() / 60000 * 60000 + 3600000);
        System.out.println("(event added: " + title + ")");
    }

    private void click(String target) {
        View view = find(target);
        // Views with a listener of their own are clicked directly; otherwise a list row is clicked
        // through its AdapterView so the item listener runs, and failing that the nearest
        // clickable ancestor is clicked.
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        View child = view;
        // Walks up while keeping child as the direct child of parent, so when an AdapterView is
        // found, child is the row view whose position is looked up.
        for (View parent = parentOf(view); parent != null; child = parent, parent = parentOf(parent)) {
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // A CompoundButton stops the climb even when it is not clickable, so a switch toggles
        // itself rather than its container; with no clickable ancestor, the root is clicked.
        while (!view.isClickable() && parentOf(view) != null && !(view instanceof CompoundButton)) {
            view = parentOf(view);
        }
        view.performClick();
    }

    private static View parentOf(View view) {
        // Returns null at the root, whose parent is a ViewParent that is not a View.
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    /** A shown view whose id name is target, or else whose text equals, then contains, target. */
    private View find(String target) {
        // When a dialog is up only the dialog's views are searched, so views behind it can't be
        // hit; in every pass the first view in tree order wins, and text matching ignores case.
        List<View> views = new ArrayList<>();
        Dialog dialog = dialog();
        collect(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), views);
        for (View v : views) {
            if (target.equals(idName(v))) {
                return v;
            }
        }
        for (int pass = 0; pass < 2; pass++) {
            for (View v : views) {
                if (v instanceof TextView) {
                    // label falls back to the hint for empty fields, so an empty input can be
                    // found by its placeholder.
                    String text = label((TextView) v).toLowerCase();
                    if (pass == 0 ? text.equals(target.toLowerCase()) : text.contains(target.toLowerCase())) {
                        return v;
                    }
                }
            }
        }
        throw new IllegalArgumentException("nothing shown matches \"" + target + "\"");
    }

    private static void collect(View view, List<View> out) {
        // A hidden view is skipped along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String label(TextView view) {
        String text = view.getText().toString();
        return text.isEmpty() && view.getHint() != null ? view.getHint().toString() : text;
    }

    private static String idName(View view) {
        try {
            // NO_ID (-1) and other non-positive ids give null without a lookup; an id with no
            // resource entry makes the lookup throw, which also gives null.
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The top activity's latest dialog still showing (one shown later may already be closed). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            // Unwraps context wrappers such as a dialog's theme wrapper until the activity is
            // reached, so dialogs belonging to other activities are skipped.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && context == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void launch(Intent intent, Intent caller) {
        ActivityController<? extends Activity> controller;
        try {
            // Needs an explicit component; system() only passes in intents whose component lies in
            // the app's package.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            // The covered activity goes to stopped; system() starts and resumes it again once this
            // one finishes.
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(controller);
        callers.add(caller);
        // setup runs create, start, postCreate, resume and visible, so the new activity ends up in
        // the foreground.
        controller.setup();
    }

    /** Lets the main looper's clock follow real time until the app's threads are done. */
    private void settle() throws InterruptedException {
        // Stops after 15 quiet rounds in a row (about 1.5 s of real sleep, 1.5 s of looper time)
        // or after 30 s in all; any change or busy app thread resets the count.
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = system();
            // The real sleep gives the app's background threads time to run and post back before
            // the next idle.
            Thread.sleep(100);
            quiet = changed || TestKit.appThreadsBusy() ? 0 : quiet + 1;
        }
    }

    /** The system's part: services, activities and results. Returns whether anything happened. */
    private boolean system() {
        boolean changed = false;
        // Each started intent builds and creates a fresh service object before its startCommand
        // runs.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; changed = true) {
            try {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, ++serviceStarts);
                System.out.println("(service started: " + type.getSimpleName() + ")");
            } catch (ClassNotFoundException e) {
                System.out.println("(service not found: " + service + ")");
            }
        }
        ShadowActivity shadow = shadowOf(top());
        // launch makes an in-app activity the new top, so the shadow is refreshed to read that
        // activity's own starts next; the started intent is kept as its caller so receiveResult
        // can later match the result to the request.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; changed = true) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(started, started);
            } else {
                System.out.println("(intent sent: " + started + " " + started.getExtras() + ")");
            }
            shadow = shadowOf(top());
        }
        // Only the top is checked, so one finished activity is handled per call; settle keeps
        // calling while this reports a change, so a chain of finishes unwinds one per round.
        if (top().isFinishing()) {
            changed = true;
            ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
            Intent caller = callers.remove(callers.size() - 1);
            int resultCode = shadowOf(finished.get()).getResultCode();
            Intent result = shadowOf(finished.get()).getResultIntent();
            finished.pause().stop().destroy();
            if (stack.isEmpty()) {
                System.out.println("(the app closed)");
                // Ends the whole JVM, so no later command is read.
                System.exit(0);
            }
            if (caller != null) {
                // The result reaches the new top before it is started and resumed again.
                shadowOf(top()).receiveResult(caller, resultCode, result);
            }
            stack.get(stack.size() - 1).start().resume();
        }
        return changed;
    }

    private void show() throws Exception {
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        screenshot(activity, dialog);
    }

    private static void print(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            String id = idName(v);
            if (v instanceof TextView && !label((TextView) v).isEmpty()) {
                String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [on]" : " [off]") : "";
                // Enabled clickable text views are listed as buttons; views without text are
                // listed only as compound buttons or as clickable non-group views with an id, so
                // bare layouts are left out.
                String kind = v instanceof EditText ? "input" : v.isClickable() && v.isEnabled() ? "button" : "text";
                System.out.println("  " + kind + (id != null ? " #" + id : "") + ": " + label((TextView) v) + state);
            } else if (v instanceof CompoundButton || (v.isClickable() && id != null && !(v instanceof ViewGroup))) {
                String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [on]" : " [off]") : "";
                System.out.println("  button #" + id + state);
            }
        }
    }

    private static void screenshot(Activity activity, Dialog dialog) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Width zero means no layout pass has happened yet, so no image is written.
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Dims the activity with black at alpha 96 of 255 before the dialog is drawn over it.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.save();
            // Centers the dialog: a 1080x1920 screen and a 900x600 dialog give an offset of (90,
            // 660).
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file.getPath() + ")");
    }
}
