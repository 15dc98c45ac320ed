/*
 * Shows a searchable list of languages and acts on the one the user picks. The view model's
 * observed list builds the adapter, and typing in the search field filters through that adapter.
 * getIntent decides the mode. With a contact hash, the pick is saved for that contact and the chat
 * overlay service is restarted before the task is removed. Without one, the code and name go back
 * to the caller as an activity result. The toolbar back button and the system back action both
 * follow the same two modes.
 */
package co.torvoro.translator.feature.language_selection.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.torvoro.translator.R
import co.torvoro.translator.databinding.ActivitySelectLanguageBinding
import co.torvoro.translator.feature.base.view.BaseActivity
import co.torvoro.translator.feature.custom_chat.service.startService
import co.torvoro.translator.feature.custom_chat.view.DrawOverChatUiService
import co.torvoro.translator.feature.language_selection.repo.Language
import co.torvoro.translator.feature.language_selection.viewmodel.SelectLanguageViewModel
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.koin.androidx.viewmodel.ext.android.viewModel

class ActivitySelectLanguage : BaseActivity() {

    private val mViewModel: SelectLanguageViewModel by viewModel()
    private lateinit var mBinding: ActivitySelectLanguageBinding
    private lateinit var mAdapter: LanguagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_select_language
        )

        firebaseAnalytics = Firebase.analytics

        setUpViews()
        onBindViewModel()
    }

    override fun onResume() {
        super.onResume()

        logScreenName(SCREEN_NAME, SCREEN_CLASS)
    }

    private fun setUpViews() {
        intent.getStringExtra(TOOLBAR_TITLE_KEY).also {
            mBinding.toolbarTitle.text = it
        }

        mBinding.btnBackWrapper.setOnClickListener {
            cancelSelection()
        }

        mBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Passes the whole current text to the adapter's search after each edit, not just
                // the changed part.
                mAdapter.search(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        mBinding.etSearch.requestFocus()
    }

    private fun onBindViewModel() {
        mViewModel.languages.observe(this) {
            loadLanguages(it)
        }
    }

    private fun loadLanguages(languages: List<Language>) {
        // Each emission replaces the adapter with a new one over a mutable copy of the list.
        // Search is not called here, so the current search text only reaches the new adapter on
        // the next edit.
        mAdapter = LanguagesAdapter(
            languages.toMutableList()
        ) {
            returnSelectedLangCode(it)
        }

        mBinding.rvItems.apply {
            adapter = mAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(
                this@ActivitySelectLanguage, RecyclerView.VERTICAL,
                false
            )
        }
    }

    private fun returnSelectedLangCode(lang: Language) {
        // A contact hash marks the overlay flow. There the pick is saved for that contact instead
        // of being returned, and no result is set.
        intent.getStringExtra(OVERLAY_CONTACT_HASH_KEY)?.let {
            mViewModel.setContactLanguage(it, lang)
            startBackDrawOverChatUiService()
        } ?: run {
            // The result carries both the code and the name, under the two keys from the
            // companion.
            Intent().let {
                it.putExtra(SELECT_LANGUAGE_KEY_KEY, lang.code)
                it.putExtra(SELECT_LANGUAGE_NAME_KEY, lang.name)
                setResult(Activity.RESULT_OK, it)
            }
            finish()
        }
    }

    private fun cancelSelection() {
        // In the overlay flow, cancelling restores the chat overlay without saving anything.
        // Otherwise the caller gets RESULT_CANCELED.
        intent.getStringExtra(OVERLAY_CONTACT_HASH_KEY)?.let {
            startBackDrawOverChatUiService()
        } ?: run {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
    }

    /**
     * Restarts the chat overlay service from the application context, then finishes this activity
     * and removes its task.
     */
    private fun startBackDrawOverChatUiService() {
        applicationContext.startService(
            DrawOverChatUiService::class.java
        )
        finishAndRemoveTask()
    }

    /**
     * Sends the system back action down the same cancel path as the toolbar button, so both flows
     * end the same way.
     */
    @Suppress("ACCIDENTAL_OVERRIDE")
    override fun onBackPressed() {
        cancelSelection()
    }

    companion object {
        const val TOOLBAR_TITLE_KEY = "TOOLBAR_TITLE_KEY"
        const val OVERLAY_CONTACT_HASH_KEY = "OVERLAY_CONTACT_HASH_KEY"

        const val SELECT_LANGUAGE_KEY_KEY = "SELECT_LANGUAGE_KEY_KEY"
        const val SELECT_LANGUAGE_NAME_KEY = "SELECT_LANGUAGE_NAME_KEY"
        const val SELECT_LANGUAGE_CODE = 111

        private const val SCREEN_NAME = "select_language_screen"
        private val SCREEN_CLASS = ActivitySelectLanguage::class.simpleName!!

        /**
         * A null contactHashId is still put as an extra. getStringExtra then reads null, which
         * selects the result-returning flow.
         */
        fun getIntent(ctx: Context, toolbarTitle: String, contactHashId: String? = null) =
            Intent(ctx, ActivitySelectLanguage::class.java).apply {
                putExtra(TOOLBAR_TITLE_KEY, toolbarTitle)
                putExtra(OVERLAY_CONTACT_HASH_KEY, contactHashId)
            }
    }
}
