/*
 * Plays a bundled raw video full-screen in landscape as the intro page, then moves the app to the
 * resource update page when the user lifts a finger on the video or when playback completes.
 * MainActivity.setStatus builds this page by calling onCreate with the page's own layout. This
 * page changes pages only through MainActivity.switchStatus. isTouch makes sure only the first of
 * these events asks for the switch.
 */
package proj.unions.game;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

import com.dalvodor.wjzxh.guopan.R;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Template_Page;

public class CGPlay extends Template_Page {
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * True while a tap may still skip the video. Either the first tap or playback completion
	 * clears it.
	 */
	private boolean isTouch = false;
	
	@Override
	public void onCreate(MainActivity activity, RelativeLayout relativeLayout, OnMyCallBack resCallback)
	{
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		isTouch = true;
		
		mWidth = SuperTools.getInstance().getWidth();
		mHeight = SuperTools.getInstance().getHeight();
		
		// MATCH_PARENT plus rules pinning all four parent edges make the video fill the page
		// layout.
		final VideoView videoView = new VideoView(activity);
		relativeLayout.addView(videoView);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);
        videoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.xiaohe) );
        videoView.start();
        
		isTouch = true;
		// a tap skips the intro video
		videoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						if (isTouch)
						{
							isTouch = false;
							// Input is disabled and playback stopped first, because switchStatus
							// only posts a message and the page change happens later.
							videoView.setEnabled(false);
							videoView.stopPlayback();
							MainActivity.switchStatus(MainActivity.S_UpdateRes);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
				}
				// Every event is consumed, including ACTION_DOWN. Android only delivers the later
				// ACTION_UP to a view that consumed the down event.
				return true;
			}
		});
		
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Clearing isTouch keeps a tap after completion from requesting the switch a
				// second time.
				isTouch = false;
				MainActivity.switchStatus(MainActivity.S_UpdateRes);
			}
		});
	}
}
