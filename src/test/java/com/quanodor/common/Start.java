/*
 * Runs the app as one Robolectric test and drives it from standard input. main sends System.out to
 * standard error, so only the out stream reaches standard output, then lets JUnit run run(). run
 * starts the server process and a Phone and prints the first screen. Each input line is echoed and
 * turned into back, a dialog button or a tap with its arguments, and the screen is printed again.
 * A RuntimeException is printed and the phone settled, so the loop goes on. The loop ends at end
 * of input, at "quit", or when the only activity left is finishing, and the server process is
 * destroyed in every case.
 */
package com.quanodor.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.VideoView;

import com.quanodor.word2007.R;

import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start (./start): runs the app in Robolectric and reads taps from standard input, one a line:
 * "Method arg..." (a link's call on the front activity's interface), back, ok, cancel, neutral, quit.
 * After each it prints what the phone shows. What the app itself prints goes to standard error.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Wraps the real standard output descriptor with autoflush, so prints still reach it after
     * main redirects System.out.
     */
    static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    public static void main(String[] args) {
        System.setOut(System.err);
        // The exit code is 0 only when the test passed.
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @org.junit.Test
    public void run() throws Exception {
        Process server = Phone.server();
        try {
            Phone phone = new Phone();
            show(phone);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] words = line.trim().split("\\s+");
                // A blank line splits to one empty word, so it is skipped without being echoed.
                if (words[0].isEmpty()) continue;
                out.println("> " + line.trim());
                try {
                    if (words[0].equals("back")) phone.back();
                    else if (words[0].equals("ok")) phone.click(DialogInterface.BUTTON_POSITIVE);
                    else if (words[0].equals("cancel")) phone.click(DialogInterface.BUTTON_NEGATIVE);
                    else if (words[0].equals("neutral")) phone.click(DialogInterface.BUTTON_NEUTRAL);
                    else phone.tap(words[0], Arrays.copyOfRange(words, 1, words.length));
                } catch (RuntimeException e) {
                    out.println("error: " + e);
                    phone.settle();
                }
                // Checked before show, so a closed app prints "app closed" instead of a screen.
                if (phone.activities.size() == 1 && phone.front().isFinishing()) {
                    out.println("app closed");
                    return;
                }
                show(phone);
            }
        } finally {
            server.destroy();
        }
    }

    static void show(Phone phone) {
        AlertDialog dialog = phone.dialog();
        if (dialog != null) {
            String buttons = "";
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                // Buttons that are missing or have empty text are left out, so OK and Cancel give
                // "OK / Cancel".
                if (dialog.getButton(which) != null && dialog.getButton(which).getText().length() > 0) {
                    buttons += (buttons.isEmpty() ? "" : " / ") + dialog.getButton(which).getText();
                }
            }
            out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage() + " | " + buttons);
        } else if (phone.front() instanceof PlayVideoActivity) {
            out.println("video: " + shadowOf((VideoView) phone.front().findViewById(R.id.videoView)).getVideoURIString());
        } else {
            String html = phone.html();
            // Order matters: checked inputs become "[x] " before the radio/checkbox rule, value
            // inputs before the bare "[____] " rule, and tags are stripped only after block ends
            // become newlines. For example, <input type="text" value="ab"> becomes "[ab____] ".
            String text = html.replaceAll("(?s)<script.*?</script>|<div[^>]*display:none.*?</div>", "")
                    .replaceAll("<input[^>]*\\schecked(?=[\\s>])[^>]*>", "[x] ")
                    .replaceAll("<input[^>]*type=\"(radio|checkbox)\"[^>]*>", "[ ] ")
                    .replaceAll("<input[^>]*value=\"([^\"]*)\"[^>]*>", "[$1____] ")
                    .replaceAll("<input[^>]*>", "[____] ")
                    .replaceAll("<img src=\"[^\"]*/([^\"/]*)\"[^>]*>", "[图 $1]")
                    .replaceAll("</(p|h\\d|li|div)>|<br>", "\n")
                    .replaceAll("<[^>]*>", "")
                    .replaceAll("[ \t]*\n\\s*", "\n").trim();
            out.println("page: " + phone.page());
            out.println(text);
            String taps = "";
            // Each call after "quanodor." is kept up to a semicolon or quote, so
            // onclick="quanodor.open('a');" lists open('a').
            Matcher m = Pattern.compile("quanodor\\.(\\w+\\([^;\"]*)").matcher(html);
            while (m.find()) taps += (taps.isEmpty() ? "" : " | ") + m.group(1);
            out.println("taps: " + taps);
        }
    }
}
