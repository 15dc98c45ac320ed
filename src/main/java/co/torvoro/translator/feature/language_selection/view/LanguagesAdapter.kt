package co.torvoro.translator.feature.language_selection.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.torvoro.translator.R
import co.torvoro.translator.feature.language_selection.repo.Language

class LanguagesAdapter(
    private val items: MutableList<Language>,
    private val onClick: (Language) -> Unit
) : RecyclerView.Adapter<LanguagesAdapter.ViewHolder>() {

    private val allItems = items.toList()

    /**
     * Keeps the languages whose name or native name contains the text, ignoring case; an empty
     * text shows them all again.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun search(text: String) {
        val query = text.trim()
        items.clear()
        items.addAll(allItems.filter {
            it.name.contains(query, ignoreCase = true) || it.native.contains(query, ignoreCase = true)
        })
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_language_name)
        val tvNative: TextView = view.findViewById(R.id.tv_language_native)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val language = items[position]
        holder.tvName.text = language.name
        holder.tvNative.text = language.native
        holder.itemView.setOnClickListener { onClick(language) }
    }
}
