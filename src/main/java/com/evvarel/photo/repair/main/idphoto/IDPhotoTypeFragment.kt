/*
 * Shows one category of certificate photo specs as a vertical list and opens the camera in the
 * host activity when a row is tapped. newInstance stores the category index in the arguments,
 * onCreate reads it back into photoType, and onViewCreated builds the adapter from photoList,
 * which maps that index to one PhotoTemplates spec list. Indices outside 0..4 give a null list.
 */
package com.evvarel.photo.repair.main.idphoto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.main.adapter.IDPhotoListAdapter
import com.dalnonia.base.component.BaseFragment
import unnamed.CertificateSpec
import unnamed.PhotoTemplates

class IDPhotoTypeFragment : BaseFragment() {

    var photoType = 0

    /**
     * Re-evaluated on each read, so it follows photoType. For example, 2 gives examSpecs and 7
     * gives null, which reaches the adapter as null.
     */
    val photoList: List<CertificateSpec>?
        get() = when (photoType) {
            0 -> PhotoTemplates.INSTANCE.oneInchSpecs
            1 -> PhotoTemplates.INSTANCE.smallOneInchSpecs
            2 -> PhotoTemplates.INSTANCE.examSpecs
            3 -> PhotoTemplates.INSTANCE.certificateSpecs
            4 -> PhotoTemplates.INSTANCE.visaSpecs
            else -> null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing arguments or a missing key keep the default 0, the oneInchSpecs category.
            photoType = it.getInt(PARAM_1, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fmt_id_photo_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView : RecyclerView = view.findViewById(R.id.rv_idphoto_type)
        val adapter = IDPhotoListAdapter(
            photoList?.toList())
        // The host must be IDPhotoActivity, since the tap callback casts activity to it.
        adapter.setItemClickCallback {
            (activity as IDPhotoActivity).openCamera()
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    companion object {
        private const val PARAM_1 = "param1"
        /**
         * The argument survives fragment recreation, unlike a value set on photoType directly.
         */
        fun newInstance(photoType: Int): IDPhotoTypeFragment {
            val fragment = IDPhotoTypeFragment()
            val bundle = Bundle()
            bundle.putInt(PARAM_1, photoType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
