package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The thumbnail strips' layout manager of the camera screens. */
class CameraLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
