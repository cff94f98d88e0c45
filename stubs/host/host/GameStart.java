package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.lorsatix.vertigoracing_iap.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The start program, standing in for Android's launcher and for the Unity scripts: launches
 * MainActivity on the TV, prints what is sent to Unity and each toast, and reads one command a
 * line: pay ITEM PRICE, exit, ok, cancel, resume, gift TYPE CONTENT, wait SECONDS, quit.
 */
public class GameStart {

    /** Long enough for the SDK's own delays (binding, init, pay) to run out. */
    private static final long SETTLE_MILLIS = 6000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private TvDevice tv;
        private int unitySeen;
        private int toastsSeen;

        @Test
        public void play() throws Exception {
            tv = TvDevice.withMiddleware();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity game = controller.get();
            settle(SETTLE_MILLIS);
            System.out.println("ready: pay ITEM PRICE | exit | ok | cancel | resume | gift TYPE CONTENT | wait SECONDS | quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                long millis = SETTLE_MILLIS;
                switch (words[0]) {
                    case "pay":
                        game.fromUnity_startPay(words[1], Float.parseFloat(words[2]));
                        break;
                    case "exit":
                        game.fromUnity_showExitDlg();
                        millis = 100;
                        break;
                    case "ok":
                        press(DialogInterface.BUTTON_NEGATIVE);
                        break;
                    case "cancel":
                        press(DialogInterface.BUTTON_POSITIVE);
                        break;
                    case "resume":
                        // Only onPause and onResume run here; on Android, leaving for another
                        // full-screen app and coming back also runs onStop, onRestart and onStart.
                        controller.pause().resume();
                        break;
                    case "gift":
                        tv.middleware().giveGift(words[1], words[2]);
                        break;
                    case "wait":
                        millis = (long) (Double.parseDouble(words[1]) * 1000);
                        break;
                    case "quit":
                        return;
                    case "":
                        continue;
                    default:
                        System.out.println("unknown command: " + words[0]);
                        continue;
                }
                settle(millis);
            }
        }

        /** The exit dialog's OK is its negative button, its Cancel the positive one. */
        private void press(int which) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null || !dialog.isShowing()) {
                System.out.println("no dialog is showing");
                return;
            }
            Button button = dialog.getButton(which);
            System.out.println("[dialog] pressed " + button.getText());
            button.performClick();
        }

        private void settle(long millis) {
            for (long passed = 0; passed < millis; passed += 100) {
                tv.run(Math.min(100, millis - passed));
                print();
            }
        }

        private void print() {
            List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (; unitySeen < unity.size(); unitySeen++) {
                System.out.println("[unity] " + unity.get(unitySeen).msg);
            }
            if (toastsSeen < ShadowToast.shownToastCount()) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                shownDialog = dialog;
                System.out.println("[dialog] " + shadowOf(dialog).getMessage() + "  ["
                        + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "] ["
                        + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
            }
        }

        private AlertDialog shownDialog;
    }
}
