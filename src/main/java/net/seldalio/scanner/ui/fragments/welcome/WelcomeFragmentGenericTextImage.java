/*
 * Welcome page showing one text and one image, both given as resource ids. The two-argument
 * constructor sets the ids; they are saved to the instance state bundle and restored in onCreate
 * before onCreateView applies them to the inflated layout. A fragment the system recreates through
 * the no-arg constructor therefore keeps its content.
 */
package net.seldalio.scanner.ui.fragments.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.seldalio.scanner.ui.ScannerBaseFragment;
import net.seldalio.scannerfree.R;

public class WelcomeFragmentGenericTextImage extends ScannerBaseFragment {
    private static final String KEY_TEXT = "arg_text_resource";
    private static final String KEY_IMAGE = "arg_image_resource";

    /**
     * String resource for the introduction text; it is 0 until the constructor or restored state
     * sets it.
     */
    private int textResource;
    private int imageResource;

    public WelcomeFragmentGenericTextImage() {
        super();
    }

    public WelcomeFragmentGenericTextImage(int textResource, int imageResource) {
        this.textResource = textResource;
        this.imageResource = imageResource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, and then the constructor's values stand. Each key
        // is checked separately, so one missing entry leaves only that field untouched.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_TEXT)) {
                textResource = savedInstanceState.getInt(KEY_TEXT);
            }
            if (savedInstanceState.containsKey(KEY_IMAGE)) {
                imageResource = savedInstanceState.getInt(KEY_IMAGE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the inflated root's layout_* attributes are not applied.
        View view = inflater.inflate(R.layout.fragment_welcome_generic_text_image, null);
        TextView introductionText = (TextView) view.findViewById(R.id.introduction_text);
        // setText with an int treats the value as a string resource id, not as a number to
        // display.
        introductionText.setText(textResource);
        ImageView introductionImage = (ImageView) view.findViewById(R.id.introduction_image);
        introductionImage.setImageResource(imageResource);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are always written, even when 0, so both keys are present when onCreate
        // restores them.
        outState.putInt(KEY_TEXT, textResource);
        outState.putInt(KEY_IMAGE, imageResource);
    }
}
