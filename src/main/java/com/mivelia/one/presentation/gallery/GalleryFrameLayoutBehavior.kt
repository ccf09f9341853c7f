/*
 * Keeps a FrameLayout child's left margin equal to the bottom action bar diameter plus the gallery
 * toolbar's horizontal translation, updating it whenever the toolbar changes.
 */
package com.mivelia.one.presentation.gallery

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.mivelia.one.R

/**
 * GalleryFrameLayoutBehavior adds margin as a function of the dependency translation.
 */
class GalleryFrameLayoutBehavior<V : FrameLayout>(context: Context?, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<V>(context, attrs) {

    /** @suppress */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: V, dependency: View): Boolean =
        dependency.id == R.id.gallery_toolbar

    /** @suppress */
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: V, dependency: View): Boolean {
        // A 56px diameter with translationX -20 gives a 36px margin; toInt truncates any fraction.
        val dependencyTranslationX = dependency.context.resources.getDimension(R.dimen.bottom_action_bar_diameter) +
                dependency.translationX

        (child.layoutParams as CoordinatorLayout.LayoutParams).setMargins(dependencyTranslationX.toInt(), 0, 0, 0)

        // Reassigning the params makes the view request a layout so the new margin applies.
        child.layoutParams = child.layoutParams

        return true
    }
}
