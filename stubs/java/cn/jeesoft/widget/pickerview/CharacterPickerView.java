// Stand-in for the jeesoft picker widget, which no registry here serves. CheckSchoolActivity only
// declares a field of this type; nothing calls it.
package cn.jeesoft.widget.pickerview;

import android.content.Context;
import android.view.View;

public class CharacterPickerView extends View {
    public CharacterPickerView(Context context) {
        super(context);
    }
}
