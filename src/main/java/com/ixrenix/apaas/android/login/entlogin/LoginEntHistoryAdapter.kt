/*
 * Shows each enterprise history entry as a row with its name and a close icon, and sends taps back
 * to the owning screen through OnItemClickListener. The adapter keeps the caller's list by
 * reference and never changes it; the caller removes entries and then notifies the adapter, so the
 * positions and the count stay in step.
 */
package com.ixrenix.apaas.android.login.entlogin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.servicese.loginmodule.db.LoginEntHistory
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * historyList must be the same list the caller edits, because getItemCount and onBindViewHolder
 * read it directly.
 */
class LoginEntHistoryAdapter(private val context: Context, private val historyList: List<LoginEntHistory>, private val listener: OnItemClickListener) : RecyclerView.Adapter<LoginEntHistoryAdapter.ViewHolder>() {
    interface OnItemClickListener {
        fun onDeleteClick(history:LoginEntHistory)
        fun onItemClick(history:LoginEntHistory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_login_ent_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The entry is captured at each bind, so the listeners of a recycled row report the entry
        // bound most recently.
        val lastLoginEntHistory = historyList[position]
        holder.entName.text = lastLoginEntHistory.entName

        // Only a tap on the name text starts a login; the rest of the row is not clickable here.
        holder.entName.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View) {
                listener.onItemClick(lastLoginEntHistory)
            }

        })

        // The close icon is fetched again on every bind rather than cached in the holder.
        holder.deleteBtn.setImageBitmap(IconDataManager.getIcon(context, "close", ColorUtil.parseColor("#6A6A6A"), 16))
        holder.deleteBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View) {
                listener.onDeleteClick(lastLoginEntHistory)
            }

        })
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    /**
     * Looks up both child views once per holder, so rebinding only sets text, icon and listeners.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val entName: TextView = itemView.findViewById(R.id.ent_name)
        val deleteBtn: ImageView = itemView.findViewById(R.id.delete_btn)
    }
}
