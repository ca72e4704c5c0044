/*
 * Plays a video stream: startPlayActivity packs its arguments into Intent extras and starts the
 * activity, and initComponent reads "Title" and "Url" back to set the title bar and begin
 * playback.
 */
package com.callaza.ordermeal.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.callaza.ordermeal.R;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;

/**
 * 商家视频播放
 */
public class PlayActivity extends BaseActivity {

    @ViewInject(id = R.id.activity_play_videoview)
    private VideoView mVideoView;

    /**
     * The extra keys written here must match the strings read in initComponent; only Title and Url
     * are read in this class.
     */
    public static void startPlayActivity(Context context, String appKey, String token, String url, String title) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("AppKey", appKey);
        intent.putExtra("Token", token);
        intent.putExtra("Url", url);
        intent.putExtra("Title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_play;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle(StringUtil.getContent(getIntent().getStringExtra("Title")), true);
        String url = getIntent().getStringExtra("Url");
        // With an empty url the screen shows only the title, and the VideoView is never given a
        // source.
        if (!StringUtil.isEmpty(url)) {
            // The MediaController supplies the on-screen play, pause and seek controls.
            mVideoView.setMediaController(new MediaController(mContext));
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.start();
        }
    }
}
