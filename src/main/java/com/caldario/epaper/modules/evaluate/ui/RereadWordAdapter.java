/*
 * Joins each word to its AnswerRecorder by matching wId, not by position, so the two lists may
 * differ in order and length. playingIndex marks the single row whose recording is playing.
 * playWordAudio sets it, and the player's stop or error callback clears it and redraws the list.
 * The again button stops the shared player before passing the row position to the listener.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.play.OnPlayListener;

import java.util.List;

/**
 * The words of a finished follow-read with their best score. A row plays the student's own
 * recording (playWordAudio); its "重读" button asks the WordPlayListener to record the word again.
 */
public class RereadWordAdapter extends BaseAdapter {

    private final Context context;
    private final List<WordDetail> words;
    private final List<AnswerRecorder> recorders;
    private WordPlayListener wordPlayListener;
    /**
     * -1 means no row is playing; getView compares each position against it to pick the icon.
     */
    private int playingIndex = -1;

    public interface WordPlayListener {
        void playWordAudio(int position);
    }

    public RereadWordAdapter(Context context, List<WordDetail> words, List<AnswerRecorder> recorders) {
        this.context = context;
        this.words = words;
        this.recorders = recorders;
    }

    public void setWordPlayListener(WordPlayListener listener) {
        this.wordPlayListener = listener;
    }

    @Override
    public int getCount() {
        // A null word list gives zero rows; getItem and getRecorder assume a non-null list once
        // rows exist.
        return words == null ? 0 : words.size();
    }

    @Override
    public WordDetail getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The recorder of the word at position, found by word id.
     */
    private AnswerRecorder getRecorder(int position) {
        // Linear search on every call, so each getView costs one pass over the recorders. The
        // first match wins when ids repeat, and a word with a null wId never matches, so its row
        // shows 0.
        if (recorders != null) {
            String wId = words.get(position).getwId();
            for (AnswerRecorder recorder : recorders) {
                if (recorder != null && wId != null && wId.equals(recorder.getwId())) {
                    return recorder;
                }
            }
        }
        return null;
    }

    /**
     * Plays the student's recording of the word; the row shows it playing until it ends.
     */
    public void playWordAudio(int position) {
        AnswerRecorder recorder = getRecorder(position);
        // With no recorder or no local path, nothing plays and playingIndex keeps its old value.
        if (recorder == null || recorder.getSoundUrl() == null) {
            return;
        }
        // The icon for this row changes on the list's next redraw. finishPlaying redraws once
        // playback ends.
        playingIndex = position;
        // The listener is set on the shared player instance, replacing any earlier one. The play
        // tag names the row, e.g. "reread2" for position 2.
        AudioPlayer.getInstance().setOnPlayListener(new OnPlayListener() {
            @Override
            public void onPlayStart(Object tag) {
            }

            @Override
            public void onReadPlayer(long duration, Object tag) {
            }

            @Override
            public void onPlaying(long position, long duration) {
            }

            @Override
            public void onBuffer(Object tag, long buffered, long duration) {
            }

            @Override
            public void onError(int what, Object tag) {
                finishPlaying();
            }

            @Override
            public void stop(Object tag) {
                finishPlaying();
            }
        }).play("file://" + recorder.getSoundUrl(), "reread" + position);
    }

    private void finishPlaying() {
        playingIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, but every text, icon and click listener is set again
        // below, so no state of an earlier word survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reread_word, parent, false);
        }
        TextView wordText = (TextView) convertView.findViewById(R.id.reread_word_tv);
        TextView scoreText = (TextView) convertView.findViewById(R.id.reread_score_tv);
        ImageView playIcon = (ImageView) convertView.findViewById(R.id.reread_play_iv);
        View againButton = convertView.findViewById(R.id.reread_again_btn);

        wordText.setText(getItem(position).getWords());
        AnswerRecorder recorder = getRecorder(position);
        int score = recorder == null ? 0 : recorder.getScore();
        scoreText.setText(score + "分");
        int color;
        // Score bands: 0-60 red, 61-90 yellow, 91 and above green. So 60 is red, 75 yellow and 95
        // green, and a word without a recorder shows 0 in red.
        if (score <= 60) {
            color = R.color.score_red;
        } else if (score <= 90) {
            color = R.color.score_yellow;
        } else {
            color = R.color.score_green;
        }
        scoreText.setTextColor(context.getResources().getColor(color));
        playIcon.setImageResource(position == playingIndex ? R.drawable.type_time_out : R.drawable.play);
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordPlayListener != null) {
                    // Without a listener the button does nothing, not even stop playback.
                    AudioPlayer.getInstance().stop();
                    wordPlayListener.playWordAudio(position);
                }
            }
        });
        return convertView;
    }
}
