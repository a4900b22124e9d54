package net.seldalio.scanner.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scannerfree.R;

public abstract class ScannerBaseActivity extends SherlockFragmentActivity {

    // the app's one bus: registered while resumed, so @Subscribe methods receive what fragments and tasks post
    @Inject
    public Bus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((ScannerApplication) getApplication()).inject(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    // SDK 35's Activity hands <fragment> tags to its own fragment manager: the support one creates the layouts' fragments
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = "fragment".equals(name) ? onCreateView(name, context, attrs) : null;
        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }

    // the free edition's ad slot (AdmobFragment) holds a placeholder: ads are not rebuilt, nothing to set up
    protected void initContent(int mode) {
    }

    // counterpart of initContent: the placeholder holds no ad view to destroy
    protected void destroyAdView() {
    }

    public void setBusy(boolean busy) {
        setSupportProgressBarIndeterminateVisibility(busy);
    }

    public static class ErrorDialogFragment extends DialogFragment {

        public static ErrorDialogFragment newInstance() {
            return new ErrorDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity()).setMessage(R.string.error_bitmap_not_found)
                    .setPositiveButton(R.string.ok, null).create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
