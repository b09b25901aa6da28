/*
 * Shows the splash layout without a title bar for one second, then starts TopActivity and finishes
 * itself so that Back does not return to the splash.
 */
package net.bralenex.namaeVaccination;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashActivity extends Activity {
    //START ON CREATE-------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        //ここで指定のミリ秒待ってからsplashHandlerを実行する
        new Handler().postDelayed(new splashHandler(), 1000);

    }
    //END onCreate--------------------------------------------------------------

    //START splashHandler--------------------------------------------------------------
    class splashHandler implements Runnable {
        /**
         * Runs on the main thread through the Handler created in onCreate. finish() removes the
         * splash so only TopActivity stays.
         */
        public void run() {
            Intent intent = new Intent(getApplication(), TopActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }
    }
    //END splashHandler--------------------------------------------------------------
}
