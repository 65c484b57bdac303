/*
 * Drives MainActivity under Robolectric through its user flows: the launch guards, picking a
 * video, the output-folder, codec, bitrate and tag dialogs, the promo links, the exit dialog and
 * real conversions. Each test calls launch() for a fresh activity. pick() then answers the
 * activity's pick intent with a content URI served by VideoProvider, whose static path decides
 * what the query returns. The dialog helpers always act on ShadowDialog's latest dialog, so steps
 * must follow the order in which the dialogs open. The conversion tests need ffmpeg and ffprobe on
 * the PATH: video() builds one shared sample clip, and convert() polls the shared Prefs flag until
 * the background run has ended.
 */
package valdelor.converter.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netcompss.ffmpeg4android_client.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setUp registers VideoProvider under this authority, and pick() returns a URI with it, so the
     * activity's query on the picked URI reaches VideoProvider.
     */
    static final String AUTHORITY = "valdelor.converter.videotomp3.test";

    /** Answers the pick with the video's path and a duration of 3725000 ms: no row for "", no cursor for null. */
    public static class VideoProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; pick() sets this value
         * before the click so the next query sees it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor and an empty cursor are two different failures for the activity;
            // pickShowsPathDurationAndOutput uses both and expects the shown file to stay
            // unchanged.
            if (path == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data", "duration"});
            if (!path.isEmpty()) {
                // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, so the activity shows
                // "Duration : 1:2:5".
                cursor.addRow(new Object[] {path, "3725000"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    MainActivity activity;
    String outputDir;

    @Before
    public void setUp() {
        // The flag is static and launchWhileTranscodingClosesWithMessage sets it to true, so it is
        // cleared before every test, or MainActivity would close at launch.
        Prefs.transcodingIsRunning = false;
        // MainActivity finishes at launch unless external storage reads as mounted, so every test
        // except the removed-storage case depends on this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(VideoProvider.class, AUTHORITY);
        // The default output folder that the activity stores under the "outputDir" preference on
        // launch.
        outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mp3cutter";
    }

    void launch() {
        // setup() runs create, start and resume; each call replaces the field with a new activity,
        // and the helpers below read only that field.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    String text(int id) {
        return view(id).getText().toString();
    }

    void pick(String path) {
        // Must be set before the click, because the result delivered below makes the activity
        // query the provider at once.
        VideoProvider.path = path;
        view(R.id.btn_input).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // receiveResult sends the result to the activity's onActivityResult as if the pick had
        // returned, with the data URI pointing at VideoProvider.
        shadow.receiveResult(pick, MainActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AUTHORITY + "/video/1")));
    }

    /** Clicks a view of the latest dialog: by id, or the button that shows the given text. */
    void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Depth-first search in child order that returns the first match, or null. isInstance also
     * matches subclasses, so with TextView.class a Button carrying the text can match too; type
     * must be TextView or a subclass, or the cast fails.
     */
    static TextView find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void clickInDialog(String text) {
        // Throws NullPointerException when the latest dialog has no button with that exact text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, text).performClick();
    }

    @Test
    public void launchSetsOutputFolderOrClosesWithoutStorage() {
        launch();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.select_video), text(R.id.tv_input_file_info));
        assertEquals(outputDir, PreferenceManager.getDefaultSharedPreferences(activity).getString("outputDir", ""));

        // The second launch builds a new activity that now sees removed storage; the first one
        // stays as it was.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launch();
        assertEquals("Sorry, Sdcard unmount.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWhileTranscodingClosesWithMessage() {
        Prefs.transcodingIsRunning = true;
        launch();
        assertEquals(activity.getString(R.string.trascoding_running_background_message),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickShowsPathDurationAndOutput() {
        launch();
        pick("/videos/clip.one.mp4");
        assertEquals("/videos/clip.one.mp4", text(R.id.tv_input_file_info));
        assertEquals("Duration : 1:2:5\n", text(R.id.tv_input_file_detail));
        // Only the last extension is replaced: "clip.one.mp4" gives "clip.one.m4a", and .m4a is
        // the default before any codec is chosen.
        assertEquals(outputDir + "/clip.one.m4a", text(R.id.tv_output_file_info));

        // An empty cursor and then a null cursor must each leave the previously picked file in
        // place.
        pick("");
        pick(null);
        assertEquals("/videos/clip.one.mp4", text(R.id.tv_input_file_info));
    }

    @Test
    public void outputFolderDialogOkSavesAndCancelKeeps() {
        launch();
        pick("/videos/clip.mp4");
        view(R.id.btn_output).performClick();
        EditText path = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editPath);
        assertEquals(outputDir, path.getText().toString());
        path.setText("/sdcard/Music");
        clickInDialog(R.id.dialog_positive);
        // OK both rebuilds the output path from the new folder and saves the folder to the
        // preferences.
        assertEquals("/sdcard/Music/clip.m4a", text(R.id.tv_output_file_info));
        assertEquals("/sdcard/Music", PreferenceManager.getDefaultSharedPreferences(activity).getString("outputDir", ""));

        view(R.id.btn_output).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editPath)).setText("/elsewhere");
        // Cancel closes the dialog and discards the edited text, so both the output path and the
        // preference keep "/sdcard/Music".
        clickInDialog(R.id.dialog_negative);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("/sdcard/Music/clip.m4a", text(R.id.tv_output_file_info));
        assertEquals("/sdcard/Music", PreferenceManager.getDefaultSharedPreferences(activity).getString("outputDir", ""));
    }

    @Test
    public void codecDialogSetsExtensionAndBitrateButton() {
        launch();
        pick("/videos/clip.mp4");
        view(R.id.btn_codec).performClick();
        clickInDialog(R.id.mp3);
        assertEquals(outputDir + "/clip.mp3", text(R.id.tv_output_file_info));
        assertEquals("MP3", text(R.id.btn_codec));
        // The bitrate button only takes effect for MP3; choosing acc below disables it again.
        assertTrue(view(R.id.btn_bitrate).isEnabled());

        view(R.id.btn_codec).performClick();
        clickInDialog(R.id.acc);
        assertEquals(outputDir + "/clip.m4a", text(R.id.tv_output_file_info));
        assertFalse(view(R.id.btn_bitrate).isEnabled());
    }

    @Test
    public void bitrateAndTagsReachTheCommand() {
        launch();
        pick("/videos/clip.mp4");
        view(R.id.btn_codec).performClick();
        clickInDialog(R.id.mp3);
        view(R.id.btn_bitrate).performClick();
        clickInDialog(R.id.q192cbr);
        assertEquals("192kb/s (CBR)", text(R.id.btn_bitrate));

        view(R.id.btn_info).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.edtAlbum)).setText("Album");
        ((EditText) tags.findViewById(R.id.edtArtist)).setText("Artist");
        ((EditText) tags.findViewById(R.id.edtTitle)).setText("Title");
        clickInDialog(R.id.dialog_positive);

        List<String> command = Arrays.asList(activity.prepareCommand());
        // If "-ab" were missing, indexOf would give -1 and this would read element 0, so the
        // assertion would fail on the wrong value rather than on the missing flag.
        assertEquals("192k", command.get(command.indexOf("-ab") + 1));
        // The tags from the info dialog reach the command as key=value entries.
        assertTrue(command.containsAll(Arrays.asList(
                "title=Title", "artist=Artist", "album=Album")));
    }

    @Test
    public void promoImagesOpenTheirApps() {
        launch();
        // ids and apps are parallel arrays: each image must open the store entry of the app at the
        // same index.
        int[] ids = {R.id.ads_1, R.id.ads_2, R.id.ads_3, R.id.ads_4};
        String[] apps = {"promoone", "promotwo", "promothree", "promofour"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals("market://details?id=com.example." + apps[i],
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }

        // With no store app, the link opens in the browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so the filter needs that
        // category to match.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        activity.findViewById(R.id.ads_1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promoone",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitDialogRatesOrStays() {
        launch();
        activity.onBackPressed();
        // Cancel only closes the dialog; the activity keeps running.
        clickInDialog("Cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // TextView.class is used because the message is a plain TextView, not a button.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                activity.getString(R.string.dialog_message_exit)) != null);
        // OK leads to a second dialog, and "Rate" is looked up in that newest dialog.
        clickInDialog("OK");
        clickInDialog("Rate");
        assertEquals("market://details?id=valdelor.converter.videotomp3",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating opens the store entry of this app's own package and then closes the activity.
        assertTrue(activity.isFinishing());
    }

    static File video;

    /** A short video with MP3 sound, made once with ffmpeg. */
    static File video() throws Exception {
        // Built once and kept in the static field, so every conversion test shares one two-second
        // clip with an mpeg4 video stream and an MP3 audio stream. ffmpeg must be on the PATH, and
        // a non-zero exit fails the test here.
        if (video == null) {
            video = new File(Files.createTempDirectory("video").toFile(), "clip.mp4");
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                    "testsrc=duration=2:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=2",
                    "-c:v", "mpeg4", "-c:a", "libmp3lame", "-shortest", video.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        return video;
    }

    static String probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=format_name:stream=codec_name", "-of", "compact", file.getPath()).start();
        // All of stdout is read before waitFor, so a full pipe cannot block ffprobe. The compact
        // output puts entries such as codec_name=aac and format_name=mp3 on its lines.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /** Clicks Convert and waits until the conversion has ended and the main thread has run its end. */
    Notification convert() throws Exception {
        view(R.id.btn_encode).performClick();
        // The flag is set synchronously by the click, before the background work starts.
        assertTrue(Prefs.transcodingIsRunning);
        // Polls for at most 600 × 100 ms = 60 s. Each round idles the main looper, because the
        // background thread posts the end of the run to it, and that posted step is what clears
        // the flag.
        for (int i = 0; i < 600 && Prefs.transcodingIsRunning; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(Prefs.transcodingIsRunning);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the conversion's notification; the end of the run posts it with the same id as
        // the ongoing one, so that entry shows the final state.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void convertToMp3() throws Exception {
        launch();
        pick(video().getPath());
        view(R.id.btn_codec).performClick();
        clickInDialog(R.id.mp3);
        Notification done = convert();
        assertEquals("Transcoding finished", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        File mp3 = new File(outputDir, "clip.mp3");
        assertTrue(probe(mp3).contains("format_name=mp3"));

        // The size produced with the bitrate in force before the q128vbr choice below; the 128 VBR
        // output must come out smaller.
        long vbr245 = mp3.length();
        view(R.id.btn_bitrate).performClick();
        clickInDialog(R.id.q128vbr);
        convert();
        assertTrue(mp3.length() < vbr245);
    }

    @Test
    public void convertWithAccEncodesAacBesideTheVideo() throws Exception {
        launch();
        pick(video().getPath());
        view(R.id.btn_output).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editPath)).setText(video().getParent());
        clickInDialog(R.id.dialog_positive);
        convert();
        assertTrue(video().isFile());
        String probed = probe(new File(video().getParent(), "clip.m4a"));
        // The probe output is passed as the failure message; the result must hold an AAC stream
        // and no mpeg4 video stream.
        assertTrue(probed, probed.contains("codec_name=aac") && !probed.contains("mpeg4"));
    }

    @Test
    public void convertWithoutVideoOrInputFails() throws Exception {
        launch();
        view(R.id.btn_encode).performClick();
        // Without a pick, the click only shows a toast, and no conversion starts.
        assertEquals("Please select any video file.", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.transcodingIsRunning);

        pick("/no/such/video.mp4");
        // The path exists only in VideoProvider's row, so ffmpeg fails and the run ends with the
        // stopped message.
        Notification stopped = convert();
        assertEquals("Transcoding stopped", stopped.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
