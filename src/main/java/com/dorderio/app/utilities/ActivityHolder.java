package com.dorderio.app.utilities;

import androidx.fragment.app.FragmentActivity;

/**
 * The activity a payment flow runs in. Declared in Java so that a Fragment's own final
 * getActivity() implements it, while an activity returns itself.
 */
public interface ActivityHolder {
    FragmentActivity getActivity();
}
