/*
 * Shows the installed app's version on the about screen and starts an update check through
 * UpdateManager when the update row is tapped; init must bind both views before onCreate uses
 * them.
 */
package com.selvovia.su;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovia.su.update.UpdateManager;

public class About extends MyActivity {
    LinearLayout version_update_btn;
    TextView Version_text;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        init();
        version_update_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateManager manager = new UpdateManager(About.this);
                // 检查软件更新
                manager.checkUpdate();
            }
        });
        // This value is shown if the package manager cannot find this app's own package, because
        // that exception is only logged.
        String codename = "1.0"; //版本名称
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            codename = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name fills the format argument of the version string resource.
        Version_text.setText(getString(R.string.version,codename));
    }

    private void init() {
        version_update_btn = (LinearLayout) findViewById(R.id.version_update_btn);
        Version_text = (TextView) findViewById(R.id.Version_text);

    }

}
