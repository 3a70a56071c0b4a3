/*
 * Shows the bitmap held in the companion object. When no bitmap is set, the image view is shrunk
 * to 80 dp square, centred in its ConstraintLayout and given a placeholder drawable. Tapping the
 * image closes the activity.
 */
package com.ixrenix.quarora.form.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.smartsfa.R

class PreGraphicCodeImageActivity : AppCompatActivity() {


    private lateinit var constraintLayout : ConstraintLayout
    private var imageView : ImageView? = null

    companion object{
        /**
         * This field is shared by all instances and read only in initView, so it must be set
         * before the activity is created. It is not cleared here, so a later launch shows the same
         * image unless it is replaced.
         */
        @JvmField
        var bitmap : Bitmap? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_pregraphiccode_image)
        initView()
    }


    fun initView(){
        imageView = findViewById(R.id.pre_graphiccode_img)
        constraintLayout = findViewById(R.id.constraint_layout)
        if (bitmap == null){
            val layoutParams= ConstraintLayout.LayoutParams(DisplayUtil.dp2px(80f),DisplayUtil.dp2px(80f))
            imageView?.layoutParams = layoutParams
            val constraintSet = ConstraintSet()
            // Cloning copies the layout's current constraints, so applying the set changes only
            // the centring.
            constraintSet.clone(constraintLayout)
            constraintSet.centerHorizontally(R.id.pre_graphiccode_img,ConstraintSet.PARENT_ID)
            constraintSet.centerVertically(R.id.pre_graphiccode_img,ConstraintSet.PARENT_ID)
            constraintSet.applyTo(constraintLayout)
            imageView?.setImageResource(R.drawable.img_empty_placholder)
        }else{
            imageView?.setImageBitmap(bitmap)
        }
        imageView!!.setOnClickListener{
            finish()
        }
    }
}
