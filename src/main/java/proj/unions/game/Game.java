package proj.unions.game;

import android.widget.RelativeLayout;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;

/**
 * The game page. It lies over the engine's view, which draws the game, so it adds nothing.
 */
public class Game extends Template_Page {

	@Override
	public void onCreate(MainActivity activity, RelativeLayout layout, OnMyCallBack callBack) {
	}
}
