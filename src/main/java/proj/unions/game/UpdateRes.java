/*
 * Runs the resource manager inside the given layout when the page is created, and then switches
 * the game to S_Game once it reports back.
 */
package proj.unions.game;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;
import proj.unions.resource.ResManager;

public class UpdateRes extends Template_Page {

    @Override
    public void onCreate(MainActivity main, RelativeLayout layout, OnMyCallBack callBack) {
        // Whatever the resource manager reports, its callback always moves the game to S_Game.
        new ResManager(main, layout).run(new OnMyCallBack() {
            @Override
            public void onReceive(String arg0, int arg1, JSONObject arg2) {
                MainActivity.switchStatus(MainActivity.S_Game);
            }
        });
    }
}
