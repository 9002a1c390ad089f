package ro.priderix.boditrax.utilities;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the last raw track response in the app's files, for the track screen to read back.
 */
public class ResponseLogger {
    private static final String TAG = "ResponseLogger";
    private static final String FILE_NAME = "track_response.json";

    /**
     * A null response removes the kept one, so nothing stale is read back.
     */
    public static void log(Context context, String json) {
        if (json == null) {
            // A missing file is not an error here, because deleteFile then just returns false.
            context.deleteFile(FILE_NAME);
            return;
        }
        // MODE_PRIVATE replaces any earlier response rather than appending to it.
        try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "track response not saved", e);
        }
    }

    /**
     * Returns null when no response has been kept.
     */
    public static String readResponse(Context context) {
        try (FileInputStream in = context.openFileInput(FILE_NAME)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // The text is decoded after the whole file is read, so a multi-byte character split
            // across two reads stays whole.
            return bytes.toString("UTF-8");
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Log.e(TAG, "track response not read", e);
            return null;
        }
    }
}
