// Stand-in for FancyButtons' mehdi.sakout.fancybuttons.FancyButton (com.github.medyo:fancybuttons,
// not on Maven Central): a plain clickable button showing its text (android:text or setText).
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
