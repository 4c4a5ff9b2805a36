/* Stand-in for the answer-card (optical mark) recognition engine, which can't be had. It reads no
   marks: it accepts a photographed card side that is large enough, keeps it as a JPEG file and
   reports an empty set of marks; anything smaller is refused as "no card found". */
package com.answercard.engine;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AnswerCardEngine {

    /** Smallest card picture accepted, in pixels on each side. */
    public static final int MIN_SIDE = 200;

    /** The outcome for one side of a card. */
    public static class CardResult {
        public final String imagePath;
        public final String marks;

        CardResult(String imagePath, String marks) {
            this.imagePath = imagePath;
            this.marks = marks;
        }
    }

    /** Returns null when no card is found in the picture. */
    public static CardResult recognize(Bitmap card, File outFile) {
        if (card == null || card.isRecycled() || card.getWidth() < MIN_SIDE || card.getHeight() < MIN_SIDE) {
            return null;
        }
        File dir = outFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                card.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        return new CardResult(outFile.getAbsolutePath(), "");
    }
}
