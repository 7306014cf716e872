package com.raldatia.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Launcher screen: schedules the background update job and shows the update status. */
public final class MainActivity extends Activity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        UpdateJobService.schedule(this);
        TextView status = new TextView(this);
        status.setText(new UpdateRepository(this).status());
        setContentView(status);
    }
}
