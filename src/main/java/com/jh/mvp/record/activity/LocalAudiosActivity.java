/*
 * Lists MP3 files known to the MediaStore, lets the user preview one with a MediaPlayer and pick
 * one, then copies the pick into a record directory on external storage under a timestamped name.
 * The copy's path and length are either returned to the caller or passed to the recording screen,
 * depending on uploadType. onCreate builds the list and loads it synchronously; pull-down refresh
 * reloads it. The adapter callback writes selectPos and drives playback, while audioDTOs,
 * selectPos and playPos are shared by the click handler, the loader, the completion listener and
 * onResume's preselection.
 */
package com.jh.mvp.record.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.record.adapter.LocalAudiosAdapter;
import com.jh.mvp.record.entity.LocalAudioDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocalAudiosActivity extends MVPBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private LinearLayout topnav_left_area;
    private TextView topnav_center_area_txt;
    private RefreshableListView mListViewControl;
    /**
     * Index of the chosen list item, or -1 while nothing is chosen; the confirm button refuses to
     * continue at -1.
     */
    private int selectPos = -1;
    public static final int UPLOAD_TYPE_NEW = 0;
    public static final int UPLOAD_TYPE_RE = 1;
    /**
     * Replaced in onResume by the "uploadType" extra; UPLOAD_TYPE_RE returns the copy as an
     * activity result, and any other value opens RecordAudioActivity.
     */
    private int uploadType = UPLOAD_TYPE_NEW;
    /**
     * Destination of copied files; each copy is named with the ITOLD_ prefix, which the loader
     * skips so copies never appear in the list.
     */
    private static final File RECORD_MP3_FILE = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/record");
    private ListView listView;
    private LocalAudiosAdapter adapter;
    private List<LocalAudioDTO> audioDTOs;
    private MediaPlayer mPlayer;
    /**
     * Index of the item last started, used to clear its playing flag when playback completes or
     * the selection is confirmed.
     */
    private int playPos = -1;
    /**
     * Set only when pausePlayStory actually paused a playing player; onResume restarts playback
     * and clears it.
     */
    private boolean isPause = false;
    /**
     * Orders items by the spelling key that the loader builds from each display name with
     * Helpers.converterToSpell.
     */
    public Comparator<LocalAudioDTO> comparation = new Comparator<LocalAudioDTO>() {

        @Override
        public int compare(LocalAudioDTO lhs, LocalAudioDTO rhs) {
            return lhs.getFirstPingYing().compareTo(rhs.getFirstPingYing());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.localaudioslayout);
        topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
        topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);
        findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
        findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
        topnav_center_area_txt.setText(getString(R.string.local_audio));

        topnav_left_area.setOnClickListener(this);
        findViewById(R.id.localaudio_ok).setOnClickListener(this);
        findViewById(R.id.localaudio_cancle).setOnClickListener(this);

        mListViewControl = (RefreshableListView) findViewById(R.id.localaudio_listview);
        mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListViewControl.setOnRefreshListener(this);

        mListViewControl.setShowIndicator(false);
        listView = mListViewControl.getRefreshableView();
        audioDTOs = new ArrayList<LocalAudioDTO>();
        adapter = new LocalAudiosAdapter(this, audioDTOs);
        adapter.setAduioOperate(new LocalAudiosAdapter.LocalAduioOperate() {

            @Override
            public void select(int pos) {
                selectPos = pos;
            }

            @Override
            public void play(int pos) {
                // Positions past the list end are ignored; the item's playing flag decides between
                // restarting playback from its path, which rebuilds the player, and pausing the
                // current playback.
                if (pos < LocalAudiosActivity.this.audioDTOs.size()) {
                    if (audioDTOs.get(pos).isPlaying()) {
                        playPos = pos;
                        startPlayStory(audioDTOs.get(pos)
                                .getAudioLocalUrl());
                    } else {
                        pausePlayStory();
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        mListViewControl.setRefreshing();
        // The load runs synchronously, so the list is filled before onResume looks for the
        // preselected path.
        getAudioListFromSDCard();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topnav_left_area) {
            backDeal();
        } else if (v.getId() == R.id.localaudio_ok) {// 添加音频
            if (selectPos == -1) {
                showToast(R.string.selectaudio_first);
            } else {
                // The file is copied before anything else; an empty or null path means the copy
                // failed and nothing is handed on.
                String fleiPath = saveFileToRecordDir(audioDTOs.get(selectPos)
                        .getAudioLocalUrl());
                if (TextUtils.isEmpty(fleiPath)) {
                    showToast(R.string.file_convert_fail);
                } else {
                    // In RE mode the path and whole seconds go back to the caller and the screen
                    // closes; otherwise the recording screen is started and this one stays open.
                    if (uploadType == UPLOAD_TYPE_RE) {
                        setResult(fleiPath, audioDTOs.get(selectPos).getSeconds());
                        finish();
                    } else {
                        RecordAudioActivity.startRecordActivityByLocal(this, fleiPath, audioDTOs.get(selectPos).getSeconds());
                    }
                }
                // Runs after either branch so a preview does not keep playing and its row no
                // longer shows as playing.
                if (playPos > -1 && playPos < audioDTOs.size()) {
                    audioDTOs.get(playPos).setPlaying(false);
                }
                adapter.notifyDataSetChanged();
                stopPlayStory();
            }
        } else if (v.getId() == R.id.localaudio_cancle) {
            backDeal();
        }
    }

    /**
     * Reads the whole source into one buffer sized by available() and writes it to a new file.
     * Returns the destination's absolute path if that file exists afterwards, otherwise null. A
     * missing source writes nothing; an IOException deletes the partial copy.
     */
    private String saveFileToRecordDir(String url) {
        String mRecordName = getRecordFileName();

        FileInputStream inputStream;

        // mkdirs also creates any missing parent directories and fails quietly if the directory
        // exists; the result is checked through mp3_file.exists() below.
        RECORD_MP3_FILE.mkdirs();
        final File mp3_file = new File(RECORD_MP3_FILE, mRecordName);
        File file = new File(url);
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                FileOutputStream outputStream = new FileOutputStream(mp3_file);
                outputStream.write(buffer);
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                mp3_file.delete();
            }
        }
        return mp3_file.exists() ? mp3_file.getAbsolutePath() : null;
    }

    /**
     * Produces ITOLD_ followed by yyyyMMdd_HHmmss in the default time zone, with no extension.
     * Because the name only resolves to the second, two copies made within one second share a name
     * and the later one overwrites the earlier.
     */
    private String getRecordFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'ITOLD'_yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }

    /**
     * In RE mode the caller still receives RESULT_OK, but with a null path and 0 seconds, which
     * marks that nothing was chosen.
     */
    private void backDeal() {
        if (uploadType == UPLOAD_TYPE_RE) {
            setResult(null, 0);
        }
        finish();
    }

    /**
     * Builds the result intent with the "localUrl" and "seconds" extras that the caller reads.
     */
    private void setResult(String url, long seconds) {
        Intent intent = new Intent();
        intent.setClass(this, RecordAudioActivity.class);
        intent.putExtra("localUrl", url);
        intent.putExtra("seconds", seconds);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result is set by backDeal before super runs, so it is in place when the activity
        // finishes.
        backDeal();
        super.onBackPressed();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getAudioListFromSDCard();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Projection order fixes the cursor indices: 1 is the display name, 2 the file path, 3 the
     * duration in milliseconds and 4 the modification time in seconds. Only audio/mpeg rows are
     * queried, and the TITLE_KEY order is replaced by the spelling sort below.
     */
    private void getAudioListFromSDCard() {
        audioDTOs.clear();
        ContentResolver resolver = getContentResolver();
        String[] projection = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_MODIFIED};
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.MIME_TYPE + "=?", new String[]{"audio/mpeg"}, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Keeps only named entries longer than ten seconds: a duration of 10000 ms is
                // dropped and 10001 ms is kept.
                if (cursor.getInt(3) > 10000 && cursor.getString(1) != null) {

                    LocalAudioDTO dto = new LocalAudioDTO();
                    dto.setAudioName(cursor.getString(1));
                    dto.setAudioLocalUrl(cursor.getString(2));
                    dto.setAudioPlayLength(toTime(cursor.getInt(3)));
                    // Integer division truncates, so 95500 ms becomes 95 seconds.
                    dto.setSeconds(cursor.getInt(3) / 1000);
                    // DATE_MODIFIED is in seconds, so it is scaled to milliseconds; kk prints
                    // hours 1 to 24.
                    dto.setAudioCreateTime(DateFormat.format(
                            "yyyy-MM-dd kk:mm:ss", cursor.getLong(4) * 1000)
                            .toString());
                    dto.setFirstPingYing(Helpers.converterToSpell(cursor.getString(1)));
                    //过滤掉自己格式化的文件
                    if(dto.getAudioName() != null && !dto.getAudioName().startsWith("ITOLD_")){
                        audioDTOs.add(dto);
                    }

                }
            } while (cursor.moveToNext());
            // The sort runs only when the cursor returned at least one row.
            Collections.sort(audioDTOs, comparation);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Runs even when the query returns null, so the refresh indicator always stops and an
        // emptied list is redrawn.
        adapter.notifyDataSetChanged();
        mListViewControl.onRefreshComplete();
    }

    /**
     * Example: 3725000 ms gives 3725 s, 62 min and 1 h; removing whole minutes and hours leaves 5
     * s and 2 min, so the result is "01:02:05". Hours are not wrapped at 24.
     */
    public String toTime(int time) {
        int second = time / 1000;
        int minute = second / 60;
        int hour = minute / 60;
        second = second - 60 * minute;
        minute = minute - 60 * hour;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * The caller chooses the request code; a non-empty audioLocalUrl preselects the matching item
     * in onResume.
     */
    public static void startLocalAudiosActivity(Activity activit,
                                                int uploadType, int requestCode, String audioLocalUrl) {
        Intent intent = new Intent();
        intent.setClass(activit, LocalAudiosActivity.class);
        intent.putExtra("uploadType", uploadType);
        intent.putExtra("audioLocalUrl", audioLocalUrl);
        activit.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the fixed request code 97.
     */
    public static void startLocalAudiosActivity(Activity activit,
                                                int uploadType, String audioLocalUrl) {
        Intent intent = new Intent();
        intent.setClass(activit, LocalAudiosActivity.class);
        intent.putExtra("uploadType", uploadType);
        intent.putExtra("audioLocalUrl", audioLocalUrl);
        activit.startActivityForResult(intent, 97);
    }

    /**
     * Any existing player is stopped and released first, so only one player is active. The new
     * player's completion listener clears the flag of whichever item playPos points to at that
     * moment.
     */
    private void initOrigPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playPos != -1 && playPos < audioDTOs.size()) {
                        audioDTOs.get(playPos).setPlaying(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare() blocks until the file is ready; on any listed exception the error is printed and
     * the player is left unstarted.
     */
    private void startPlayStory(String url) {
        initOrigPlay();
        if (mPlayer != null && !TextUtils.isEmpty(url)) {
            try {
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A paused player reports not playing, so it is left untouched here.
     */
    private void stopPlayStory() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    /**
     * Records the pause so that onResume can start the player again.
     */
    private void pausePlayStory() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes a preview that pausePlayStory paused, including one the user paused by hand.
        if (isPause && mPlayer != null) {
            mPlayer.start();
        }
        isPause = false;
        super.onResume();
        // The extras are read again on every resume. Only the first item whose path equals
        // audioLocalUrl is marked, stored in selectPos and passed to the adapter.
        if (getIntent() != null) {
            uploadType = getIntent().getIntExtra("uploadType", UPLOAD_TYPE_NEW);
            String audioLocalUrl = getIntent()
                    .getStringExtra("audioLocalUrl");
            if (!TextUtils.isEmpty(audioLocalUrl)) {
                for (int i = 0; i < audioDTOs.size(); i++) {
                    if (audioDTOs.get(i).getAudioLocalUrl()
                            .equals(audioLocalUrl)) {
                        audioDTOs.get(i).setSelected(true);
                        selectPos = i;
                        adapter.setOldPosSlected(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native player so its resources are not held after the screen is gone.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 97 with any result code other than 101 is forwarded with
        // result code 0 and the same data, and this screen closes; a result of 101 keeps it open.
        if(requestCode == 97){
            if(resultCode != 101){
                setResult(0,data);
                finish();
            }
        }
    }
}
