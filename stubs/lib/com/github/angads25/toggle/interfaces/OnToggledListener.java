// Stand-in for com.github.angads25:toggle (not served): the listener a ToggleableView calls when the user switches it.
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
