/*
 * run first fills Downloads and feeds received files to the listener service, so the launched list
 * shows them, then prints each screen through show. Given a file to open, it searches the decor
 * view for a row whose centre lies on screen, scrolling half a list at a time. It then taps that
 * row and follows each activity started from the current screen until one starts none. Toasts are
 * counted across the whole run, so each show or receive prints only a toast that is new.
 */
package me.rxt.axwearsimplefiler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric, the Android host here:
 * mvn -q test -Dtest=Launch -Dfiles=notes.txt,doc.pdf -Dopen=doc.pdf [-Dreceive=photo.jpg]
 * copies the files into Downloads, hands each -Dreceive file to ListenerService as a data item from
 * the paired device, starts the app as the launcher does and prints what each screen shows; with
 * -Dopen it scrolls the file list to that row, taps it and starts each activity that the app asks
 * for in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Toasts already printed; when several appear between two prints, only the latest text is
     * printed.
     */
    private int toasts = 0;

    @Test
    public void run() throws Exception {
        for (String name : names("files")) {
            Path file = Paths.get(name);
            // Kept under its own file name, replacing any earlier file of that name.
            Files.copy(file, new File(Host.downloads(), file.getFileName().toString()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        for (String name : names("receive")) {
            receive(Paths.get(name));
        }
        Activity screen = Host.launch();
        Host.idle();
        show(screen);
        String open = System.getProperty("open", "");
        if (open.isEmpty()) {
            return;
        }
        // as the user does, the list is scrolled down until the row shows or it can scroll no further
        RecyclerView list = screen.findViewById(R.id.file_list);
        View row;
        // The search comes before the scroll check, so a row already on screen is tapped without
        // scrolling.
        while ((row = find(screen.getWindow().getDecorView(), open)) == null
                && list.canScrollVertically(1)) {
            System.out.println("-- scroll down");
            // Half the list height per step, 200 px for a 400 px list, so a row whose centre was
            // below the bottom edge moves onto the screen.
            list.scrollBy(0, list.getHeight() / 2);
            Host.idle();
        }
        if (row == null) {
            System.out.println("No row shows " + open);
            return;
        }
        System.out.println("-- tap " + open);
        Host.tapCenter(row);
        show(screen);
        // Each activity the screen asked for becomes the next screen; the loop ends when a screen
        // asks for none.
        while ((screen = Host.startNext(screen)) != null) {
            Host.idle();
            show(screen);
        }
    }

    private static String[] names(String property) {
        String value = System.getProperty(property, "");
        // An empty property would split into one empty name, so it gives no names instead.
        return value.isEmpty() ? new String[0] : value.split(",");
    }

    // the paired device puts a data item and the host hands its change to the app's listener
    private void receive(Path file) throws Exception {
        // Finds the service that the manifest declares for the wearable listener action, as the
        // host binds it.
        Intent bind = new Intent("com.google.android.gms.wearable.BIND_LISTENER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0);
        WearableListenerService service = (WearableListenerService) Robolectric.setupService(
                Class.forName(info.serviceInfo.name).asSubclass(WearableListenerService.class));
        // Messages sent before this file are skipped when replies are printed.
        int sent = Wearable.MessageApi.getSentMessages().size();
        DataItem item = Wearable.DataApi.putDataItem("paired-device",
                "/" + RuntimeEnvironment.getApplication().getPackageName() + "/to_mobile",
                Collections.singletonMap("file:" + file.getFileName(), Files.readAllBytes(file)));
        service.onDataChanged(new DataEventBuffer(
                Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
        // Waits up to 500 × 10 ms, five seconds, for the service's first reply.
        for (int i = 0; i < 500 && Wearable.MessageApi.getSentMessages().size() == sent; i++) {
            Thread.sleep(10);
        }
        for (MessageApi.Message message : Wearable.MessageApi.getSentMessages().subList(sent,
                Wearable.MessageApi.getSentMessages().size())) {
            // Newlines are replaced so each message prints on one line.
            System.out.println("== paired device got " + message.path + ": "
                    + new String(message.data).replace('\n', ' '));
        }
        printToasts();
    }

    private void show(Activity screen) {
        System.out.println("== " + screen.getTitle() + (screen.isFinishing() ? " (finishing)" : ""));
        print(screen.getWindow().getDecorView());
        printToasts();
    }

    private void printToasts() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast().replace('\n', ' '));
        }
    }

    private static void print(View view) {
        // Hidden or gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText().toString().trim());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable image = ((ImageView) view).getDrawable();
            // Intrinsic size of the drawable, -1 for one without a size.
            System.out.println("image: " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
        }
        if (view instanceof RecyclerView) {
            // The adapter's count, which can be more rows than are laid out.
            System.out.println("rows: " + ((RecyclerView) view).getAdapter().getItemCount());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // the view that shows the text with its centre, where a tap lands, on the screen
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Only the bottom edge is checked: with a 400 px tall root, a 50 px row at y 380 has
            // its centre at 405 and is not taken.
            if (at[1] + view.getHeight() / 2 < view.getRootView().getHeight()) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
