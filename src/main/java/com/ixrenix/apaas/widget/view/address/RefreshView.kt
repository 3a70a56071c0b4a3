package com.ixrenix.apaas.widget.view.address

import android.content.Context
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView
import com.ixrenix.apaas.widget.R

enum class RefreshStatus { REFRESHING, NORMAL }

interface RefreshViewListener {
    fun onClick(view: RefreshView)
}

/** The "locate again" button: it spins while refreshing and takes no taps then. */
class RefreshView(context: Context) : AppCompatImageView(context) {
    private val listeners = mutableListOf<RefreshViewListener>()
    private var status = RefreshStatus.NORMAL

    init {
        setImageResource(R.drawable.icon_location_blue)
        setOnClickListener {
            if (status == RefreshStatus.NORMAL) listeners.forEach { it.onClick(this) }
        }
    }

    fun addListener(listener: RefreshViewListener) {
        listeners.add(listener)
    }

    fun setRefreshStatus(refreshStatus: RefreshStatus) {
        status = refreshStatus
        if (refreshStatus == RefreshStatus.REFRESHING) {
            startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 800
                repeatCount = Animation.INFINITE
                interpolator = LinearInterpolator()
            })
        } else {
            clearAnimation()
        }
    }
}
