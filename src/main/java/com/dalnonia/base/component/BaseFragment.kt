package com.dalnonia.base.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

open class BaseFragment : Fragment() {

    private val mainHandler = Handler(Looper.getMainLooper())
    open val handler: Handler
        get() = mainHandler

    var attachedActivity: FragmentActivity? = null

    /**
     * The host must be a FragmentActivity; any other context fails this cast.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedActivity = context as FragmentActivity
    }

    /**
     * True when the activity is finishing or destroyed, when only a context remains and the
     * fragment is not added, or when neither exists.
     */
    open fun isFinishingOrDetached(): Boolean {
        return when {
            activity != null -> {
                activity?.isFinishing == true || activity?.isDestroyed == true
            }
            context != null -> {
                !isAdded
            }
            else -> true
        }
    }

    /**
     * Ignored unless the host is a BaseActivity.
     */
    fun showLoading(content: String) {
        if (isFinishingOrDetached()) return
        val activity = attachedActivity
        if (activity is BaseActivity) {
            activity.showLoading(content)
        }
    }

    protected fun dismissLoading() {
        if (isFinishingOrDetached()) return
        val activity = attachedActivity
        if (activity is BaseActivity) {
            activity.dismissLoading()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dismisses without the detached check, because isFinishingOrDetached can already be true
        // here.
        if (attachedActivity is BaseActivity) {
            (attachedActivity as BaseActivity).dismissLoading()
        }
        attachedActivity = null
    }
}
