/*
 * Shows scan candidates in a RecyclerView in one of two modes fixed at construction. In
 * multi-select mode, a row click flips that candidate's key in the checked set, redraws the row
 * and reports the new state through onDeviceCheckChanged. In single-select mode, each row shows an
 * arrow and a click only calls onDeviceClick. Rows are matched by candidate key for
 * de-duplication, checking and the one highlighted row, and each mutator issues the matching
 * RecyclerView notification.
 */
package com.google.zxing.extra

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

class BluetoothDeviceAdapter(
    private val isMultiSelect: Boolean,
    private val onDeviceClick: (BluetoothScanDelegate.Candidate) -> Unit,
    private val onDeviceCheckChanged: (BluetoothScanDelegate.Candidate, Boolean) -> Unit,
) : RecyclerView.Adapter<BluetoothDeviceAdapter.ViewHolder>() {

    /**
     * Rows appear in insertion order; addItem keeps keys unique, but setItems copies the list
     * exactly as given.
     */
    private val items = mutableListOf<BluetoothScanDelegate.Candidate>()
    /**
     * Checked state is kept by key, not position, and setItems does not clear it, so a key stays
     * checked until removeItem or setChecked(key, false).
     */
    private val checkedKeys = mutableSetOf<String>()
    /**
     * Key of the single row drawn as selected; null until setSingleHighlight is first called.
     */
    private var highlightedKey: String? = null
    private var checkmarkBitmap: Bitmap? = null

    fun setItems(newItems: List<BluetoothScanDelegate.Candidate>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun addItem(candidate: BluetoothScanDelegate.Candidate) {
        // A key already in the list is ignored, so repeated sightings of one candidate add only
        // one row.
        if (items.none { it.key == candidate.key }) {
            items.add(candidate)
            notifyItemInserted(items.size - 1)
        }
    }

    fun removeItem(key: String) {
        val index = items.indexOfFirst { it.key == key }
        if (index >= 0) {
            items.removeAt(index)
            // Dropping the key from the checked set means a device that is later added again
            // starts unchecked.
            checkedKeys.remove(key)
            notifyItemRemoved(index)
        }
    }

    fun setChecked(key: String, checked: Boolean) {
        if (checked) {
            checkedKeys.add(key)
        } else {
            checkedKeys.remove(key)
        }
        val index = items.indexOfFirst { it.key == key }
        // The checked set changes even when no row has this key, so the state applies if that item
        // is added later.
        if (index >= 0) notifyItemChanged(index)
    }

    /**
     * The old and new highlighted rows are both redrawn so only one shows selected; a key not in
     * the list is skipped.
     */
    fun setSingleHighlight(key: String) {
        val oldKey = highlightedKey
        highlightedKey = key
        if (oldKey != null) {
            val oldIndex = items.indexOfFirst { it.key == oldKey }
            if (oldIndex >= 0) notifyItemChanged(oldIndex)
        }
        val newIndex = items.indexOfFirst { it.key == key }
        if (newIndex >= 0) notifyItemChanged(newIndex)
    }

    private fun getOrCreateCheckmark(context: Context): Bitmap? {
        // The icon is fetched only while the cache is null, so a null result from getIcon is
        // retried on the next call.
        return checkmarkBitmap ?: IconDataManager.getIcon(
            context, "checkmark",
            context.getColor(R.color.text1), 18
        ).also { checkmarkBitmap = it }
    }

    private fun getSingleCheckmark(context: Context): Bitmap? {
        return IconDataManager.getIcon(
            context, "chevron-right-l",
            context.getColor(R.color.white), 18
        ).also { checkmarkBitmap = it }
    }

    private fun updateCheckIndicator(holder: ViewHolder, checked: Boolean) {
        holder.vCheckIndicator.isActivated = checked
        holder.vCheckIndicator.setImageBitmap(
            if (checked) getOrCreateCheckmark(holder.itemView.context) else null
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bluetooth_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvDeviceName.text = item.text
        // The highlight is applied in both modes through the row view's selected state.
        holder.itemView.isSelected = item.key == highlightedKey

        if (isMultiSelect) {
            // Multi-select mode: check indicator + click toggles
            updateCheckIndicator(holder, checkedKeys.contains(item.key))
            // The click reads the checked set at click time rather than bind time, so repeated
            // clicks alternate between checked and unchecked.
            holder.itemView.setOnClickListener {
                val newChecked = !checkedKeys.contains(item.key)
                setChecked(item.key, newChecked)
                onDeviceCheckChanged(item, newChecked)
            }
        } else {
            // Single-select mode: arrow indicator + click reports the device
            holder.vCheckIndicator.background = null
            holder.vCheckIndicator.setImageBitmap(getSingleCheckmark(holder.itemView.context))
            holder.itemView.setOnClickListener {
                onDeviceClick(item)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDeviceName: TextView = view.findViewById(R.id.tvDeviceName)
        val vCheckIndicator: ImageView = view.findViewById(R.id.vCheckIndicator)
    }
}
