// Stand-in for Material Components: only what this project calls.
package com.google.android.material.textfield

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout

class TextInputLayout(context: Context) : LinearLayout(context) {
    val q = FrameLayout(context).also { addView(it) }
}
