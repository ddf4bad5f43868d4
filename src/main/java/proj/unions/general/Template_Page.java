package proj.unions.general;

import android.widget.RelativeLayout;

import proj.unions.game.MainActivity;

/**
 * A page of MainActivity. onCreate fills the page's layout each time the page is shown.
 */
public abstract class Template_Page {
	public abstract void onCreate(MainActivity activity, RelativeLayout layout, OnMyCallBack callBack);
}
