/*
 * Plays each sentence from its own MP3 file. Once playback reports progress, it sets the repeat
 * timeout from that progress and prompts a repeat of the current sentence.
 */
package com.caldario.epaper.modules.evaluate.ui;

import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.widget.evaluate.SentenceSpeechView;
import com.caldario.libs.audio.play.AudioPlayer;

public class SentenceMp3Player extends SpeechPlayController {

	public SentenceMp3Player() {
	}

	public SentenceMp3Player(SentenceSpeechView speechView, int index) {
		super(speechView, index);
	}

	@Override
	protected void playSentence(int index, boolean force) {
		if(!stopped) {
			String path = FilePaths.toFileUrl(sentences.get(index).getSentenceMp3());
			// A missing file path becomes an empty string, so play always receives a non-null
			// path.
			if(path == null) {
				path = "";
			}
			AudioPlayer.getInstance().setOnPlayListener(playListener).play(path, false);
		}
	}
	
	@Override
	protected void onPlayReading(long percent, Object object) {
		// Progress tagged "asideTag" or "pcm" is ignored, so only sentence audio sets the timeout;
		// percent 3000 gives timeout 5000.
		if ("asideTag".equals(object) || "pcm".equals(object + "")) {
			return;
		}
		timeout = 2000 + percent;
		playRepeatPrompt(currentIndex);
	}
	
}
