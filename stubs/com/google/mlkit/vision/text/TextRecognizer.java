// Stand-in for ML Kit's TextRecognizer: writes the bitmap as PNG and reads it with Debian's
// tesseract (`tesseract FILE stdout -l LANG tsv`). A failed run fails the Task.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer implements Closeable {
    private final String language;

    TextRecognizer(String language) {
        this.language = language;
    }

    /**
     * ML Kit finishes this Task later on another thread; here tesseract runs first, and the Task
     * comes back already complete with the text or the error.
     */
    public Task<Text> process(InputImage image) {
        try {
            File png = File.createTempFile("ocr", ".png");
            try {
                try (OutputStream out = new FileOutputStream(png)) {
                    image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", language, "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
                String tsv = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (tesseract.waitFor() != 0) {
                    throw new IOException("tesseract exited with " + tesseract.exitValue());
                }
                return Tasks.forResult(Text.fromTsv(tsv));
            } finally {
                png.delete();
            }
        } catch (Exception error) {
            return Tasks.forException(error);
        }
    }

    @Override
    public void close() {}
}
