/*
 * Plain mutable holder for one locally stored recording: name, creation time and play length as
 * text, a local path or URL, a first-pinyin string, a numeric duration and two UI flags. Every
 * field is set and read only through its getter and setter, with no validation or derived values.
 */
package com.jh.mvp.record.entity;

public class LocalAudioDTO {
    private String audioName;
    private String audioCreateTime;
    /**
     * Kept as text next to the numeric seconds field; nothing in this class keeps the two
     * consistent, so callers must update both.
     */
    private String audioPlayLength;
    private String audioLocalUrl;
    /**
     * Stored exactly as given; no sorting or grouping logic lives here.
     */
    private String firstPingYing;
    private boolean selected;//是否选中状态
    private boolean playing;//是否播放状态
    /**
     * A long, so it defaults to 0 until set; it does not change when audioPlayLength is set.
     */
    private long seconds;//多少秒

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioCreateTime() {
        return audioCreateTime;
    }

    public void setAudioCreateTime(String audioCreateTime) {
        this.audioCreateTime = audioCreateTime;
    }

    public String getAudioPlayLength() {
        return audioPlayLength;
    }

    public void setAudioPlayLength(String audioPlayLength) {
        this.audioPlayLength = audioPlayLength;
    }

    public String getAudioLocalUrl() {
        return audioLocalUrl;
    }

    public void setAudioLocalUrl(String audioLocalUrl) {
        this.audioLocalUrl = audioLocalUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getFirstPingYing() {
        return firstPingYing;
    }

    public void setFirstPingYing(String firstPingYing) {
        this.firstPingYing = firstPingYing;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }
}
