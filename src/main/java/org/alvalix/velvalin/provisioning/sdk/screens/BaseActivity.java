package org.alvalix.velvalin.provisioning.sdk.screens;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;

/**
 * Base for the provisioning screens. Subclasses set their content view in onCreate and then call
 * init() themselves, so window features can still be requested after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Indeterminate spinner laid over the content; added the first time it is shown.
     */
    private ProgressBar mProgressBar;

    /**
     * This method get called to initiate the screen elements and other functions.
     */
    protected abstract void init();

    /**
     * Shows or hides the progress indicator. HTTP callbacks call this on their worker thread, so
     * the change is posted to the UI thread.
     */
    public void showProgress(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar == null) {
                    if (!show) {
                        return;
                    }
                    mProgressBar = new ProgressBar(BaseActivity.this);
                    mProgressBar.setIndeterminate(true);
                    addContentView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Dialog with a single OK button that closes it; safe to call from any thread.
     */
    protected void showOkDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog.show(true, BaseActivity.this, title, message,
                        getResources().getString(R.string.dialog_compose_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CustomDialog.dismiss();
                            }
                        }, null, null);
            }
        });
    }

    protected void toastMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The screens enable the action bar's up arrow; it behaves like Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
