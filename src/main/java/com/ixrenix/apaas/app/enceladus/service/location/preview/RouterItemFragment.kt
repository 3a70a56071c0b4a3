// The "records" tab of TaskRouterDisplayActivity: the day's stored location points as a list.
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint
import java.util.Date

class RouterItemFragment : Fragment() {
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: PersistentLocPoint?)
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        fun newInstance(columnCount: Int) = RouterItemFragment().apply {
            arguments = Bundle().apply { putInt(ARG_COLUMN_COUNT, columnCount) }
        }
    }

    private var listener: OnListFragmentInteractionListener? = null
    private var items: List<PersistentLocPoint> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnListFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val columns = arguments?.getInt(ARG_COLUMN_COUNT) ?: 1
        val list = RecyclerView(inflater.context)
        list.layoutManager = if (columns <= 1) LinearLayoutManager(context) else GridLayoutManager(context, columns)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(24, 16, 24, 16) }) {}
            override fun getItemCount() = items.size
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                (holder.itemView as TextView).text = "${Date(item.locTime)}  ${item.latitude},${item.longitude}  ${item.address ?: item.exception ?: ""}"
                holder.itemView.setOnClickListener { listener?.onListFragmentInteraction(item) }
            }
        }
        val viewModel = ViewModelProvider(this, RouterPreviewViewModelFactory()).get(RouterPreviewViewModel::class.java)
        viewModel.liveDetailList.observe(viewLifecycleOwner) { items = it; list.adapter?.notifyDataSetChanged() }
        viewModel.loadDataForList(Date())
        return list
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
