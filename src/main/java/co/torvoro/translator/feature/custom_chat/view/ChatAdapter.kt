/*
 * RecyclerView adapter that draws chat messages in two layouts: received messages in one and all
 * others in the other, chosen by getItemViewType and inflated in onCreateViewHolder.
 * onBindViewHolder passes each message and the shared file-click callback to
 * ViewHolder.loadMessage. That method shows either the attachment zone or the message text with
 * its translation state. updateTranslation swaps one list entry for a copy carrying a new state
 * and redraws only that row.
 */
package co.torvoro.translator.feature.custom_chat.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.torvoro.translator.R
import co.torvoro.translator.feature.base.view.gone
import co.torvoro.translator.feature.base.view.textOrGone
import co.torvoro.translator.feature.base.view.visible
import co.torvoro.translator.feature.custom_chat.repo.ChatMessage
import co.torvoro.translator.feature.custom_chat.repo.ChatTranslationState
import co.torvoro.translator.feature.custom_chat.repo.SentState

class ChatAdapter(
    private var items: MutableList<ChatMessage>,
    private var onFileClicked: () -> Unit
): RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    /**
     * Actualiza solo el mensaje cuya traduccion cambio.
     *
     * Proceso:
     * 1. Obtener el mensaje a actualizar
     * 2. Obtener su indice
     * 3. Actualizar el mensaje y su traduccion en el indice
     * 4. Actualizar la vista en base al indice
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateTranslation(state: ChatTranslationState) {
        // Only the first message whose msgUniqueId equals the state's hashId is updated; if none
        // matches, nothing changes and no refresh is sent.
        items.firstOrNull { it.msgUniqueId == state.hashId }?.let { message ->
            val indexToUpdate = items.indexOf(message)
            if (indexToUpdate != -1) {
                // copy keeps every other field and replaces only the translation state, so the
                // list entry is swapped rather than changed in place.
                val updatedMessage = message.copy(translationState = state)
                items[indexToUpdate] = updatedMessage
                notifyItemChanged(indexToUpdate)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up views once per inflated row. Both layouts must contain tv_main, tv_second, tv_hour,
     * progress and file_content, or assigning these non-null fields throws.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

        private val tvPrimaryText: TextView = view.findViewById(R.id.tv_main)
        private val tvSecondaryText: TextView = view.findViewById(R.id.tv_second)
        private val tvHour: TextView = view.findViewById(R.id.tv_hour)
        private val progressBar: ProgressBar = view.findViewById(R.id.progress)
        private val zoneFile: RelativeLayout = view.findViewById(R.id.file_content)

        fun loadMessage(
            chatMessage: ChatMessage,
            onFileClickedCallback: () -> Unit
        ) {
            // Attachments hide the text, translation and progress views. The listener is set on
            // every bind, so a recycled row calls the current callback.
            if (chatMessage.isFileAttachment) {
                zoneFile.visible()
                zoneFile.setOnClickListener {
                    onFileClickedCallback()
                }
                tvPrimaryText.gone()
                tvSecondaryText.gone()
                progressBar.gone()
            } else {
                zoneFile.gone()
                tvPrimaryText.textOrGone(chatMessage.text)
                loadTranslation(chatMessage.translationState)
            }
            tvHour.text = chatMessage.prettyHour
        }

        private fun loadTranslation(state: ChatTranslationState?) {
            when(state) {
                is ChatTranslationState.Loading, null -> {
                    progressBar.visible()
                    tvSecondaryText.gone()
                }
                is ChatTranslationState.Success -> {
                    progressBar.gone()
                    tvSecondaryText.textOrGone(state.translatedText)
                    // The color is set on every bind because a recycled row may still carry the
                    // error color from a previous message.
                    tvSecondaryText.setTextColor(
                        ContextCompat.getColor(
                            tvSecondaryText.context,
                            R.color.color_text_secondary
                        ))
                }
                is ChatTranslationState.Error -> {
                    progressBar.gone()
                    tvSecondaryText.textOrGone(state.message)
                    tvSecondaryText.setTextColor(
                        ContextCompat.getColor(
                            tvSecondaryText.context,
                            R.color.color_text_error
                        ))
                }
                else -> {}
            }
        }

    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // RECEIVED gives type 0, the contact layout. Every other sent state gives 1, the user's
        // own layout.
        return if (item.sentState == SentState.RECEIVED) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = when(viewType) {
            0 -> R.layout.custom_chat_contact_message_item
            1 -> R.layout.custom_chat_my_message_item
            else -> throw IllegalStateException("Undefined view type required")
        }
        val view = LayoutInflater
            .from(parent.context)
            .inflate(layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every row gets the same no-argument callback, so a file click does not report which
        // message was tapped.
        holder.loadMessage(items[position], onFileClicked)
    }


}
