/*
 * Shows a bottom-sheet dialog that lets the user pick between annotating or signing a PDF (or
 * redacting it, when the security action is REDACT) and editing everything, then sends the
 * Continue tap to the matching editor, tool screen or upgrade prompt. The title and message depend
 * on the lock flags passed to the constructor, and the Continue label depends on the plan, the
 * credits and the document's page and size limits. The click handlers and the dismiss listener
 * share the local flag openPdfViewerAfterDismissal and a ProUnlockedListener. That listener is
 * registered only when an upgrade prompt opens and is removed when the dialog is dismissed. After
 * the dialog setup, the value of getDialogResult decides which follow-up runs.
 */
package com.dorderio.dynamic

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.bundleOf
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.network.model.NetworkResponse
import com.dorderio.app.utilities.AccountManager
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.canUnlockPdf
import com.dorderio.app.utilities.formatAsHtml
import com.dorderio.app.utilities.getCreditCost
import com.dorderio.app.utilities.hasCredits
import com.dorderio.app.utilities.hasProPlan
import com.dorderio.app.utilities.hasSubscription
import com.dorderio.app.utilities.hideProgress
import com.dorderio.app.utilities.isPdfImportAvailable
import com.dorderio.app.utilities.isPdfUnlockedByPlan
import com.dorderio.app.utilities.addProUnlockedListener
import com.dorderio.app.utilities.openPdfTools
import com.dorderio.app.utilities.removeProUnlockedListener
import com.dorderio.app.utilities.showPdfImportOrUpgrade
import com.dorderio.app.utilities.showUpgradePrompt
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.isLargeScreen
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.px
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.dismissDialogSafely
import com.dorderio.core.util.getDialogResult
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.ioContext
import com.dorderio.core.util.setTextRes
import com.dorderio.core.util.setTopDrawable
import com.fluer.app.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class OfferEditingOptionsCoroutine(
    private val coordinator: PspdfCoordinator,
    private val lockedAndCanBeUnlocked: Boolean,
    private val justUnlocked: Boolean,
    private val annotationsLocked: Boolean,
    private val unlockingFailed: Boolean,
    private val securityAction: SecurityAction?,
) {
    suspend fun show() {
        // Returns without showing anything when the host has neither an activity nor a fragment
        // attached to an activity.
        val activity = (coordinator.host?.activity ?: coordinator.host?.fragment?.activity ?: return)
        val dialog = DialogScreenFragment.createDialog(activity)
        // Inflates through the host activity first and falls back to the host fragment; if neither
        // can inflate, nothing is shown.
        val view = (coordinator.host?.activity?.inflateView(R.layout.dialog_pdf_editing_options)
            ?: coordinator.host?.fragment?.inflateView(R.layout.dialog_pdf_editing_options))
            ?: return

        val bAnnotateAndSign = view.findViewById<View>(R.id.bAnnotateAndSign)
        val bEditEverything = view.findViewById<View>(R.id.bEditEverything)
        val bContinue = view.findViewById<TextView>(R.id.bContinue)

        // Set to true by every path that picks an option. The dismiss listener reads it and logs
        // the plain dismissal event only when no option was picked.
        var openPdfViewerAfterDismissal = false

        // Title section
        if (lockedAndCanBeUnlocked || justUnlocked) {
            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
            val tvMessage = view.findViewById<TextView>(R.id.tvMessage)

            // The skip button appears only when annotations are locked, and it leads to view-only
            // use of the document.
            if (annotationsLocked) {
                view.findViewById<TextView>(R.id.bSkip).apply {
                    isVisible = true
                    setOnClickListener {
                        openPdfViewerAfterDismissal = true
                        Analytics.logEvent("Selected view and search")
                        dismissDialogSafely(dialog)
                    }
                }
            }

            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

            // The when both sets the title and message as side effects and yields the drawable
            // placed above the title. justUnlocked is checked first, so it wins even if
            // unlockingFailed is also true.
            tvTitle.setTopDrawable(when {
                justUnlocked -> {
                    tvTitle.setText(R.string.pdf_unlocked)
                    tvMessage.setText(if (hasSubscription()) formattedString(R.string.as_part_of_your_subscription_s_has_automatically_unlocked_this_pdf_etc, AccountManager.userName) else formattedString(R.string.choose_what_you_prefer_to_do_in_the_document))
                    R.drawable.ic_secure_24dp
                }
                // The title says the unlock failed only when unlockingFailed is set; otherwise it
                // says the file is encrypted but can be unlocked.
                unlockingFailed || canUnlockPdf() -> {
                    tvTitle.setText(if (unlockingFailed) R.string.could_not_unlock_pdf else R.string.this_file_is_encrypted)
                    tvMessage.setText(R.string.to_fill_sign_or_annotate_etc)
                    R.drawable.ic_unlock_24dp
                }
                else -> {
                    tvTitle.setText(R.string.this_file_is_encrypted)
                    tvMessage.setText(formattedString(R.string.but_we_can_help_you_edit_encrypted_files_etc).formatAsHtml())
                    R.drawable.ic_secure_24dp
                }
            })

            // The message view is made visible only in this locked or just-unlocked path.
            tvMessage.isVisible = true
        }

        // Update the continue button of Edit Everything with the available credits
        if (!hasProPlan() && (!isPdfImportAvailable() || hasCredits() && coordinator.document.pages <= AppConfig.getFreePageLimit() &&
                withContext(ioContext) { FileSizeLoader(coordinator).invoke() } <= AppConfig.getFreeSizeLimitBytes())
        ) {
            // Reached only without a pro plan, when import is unavailable, or when the user has
            // credits and the document is within both the free page limit and the free size limit.
            // Because && short-circuits, the file size is loaded on ioContext only after the page
            // check passes.
            if (isPdfImportAvailable()) {
                // Suspends on the account-usage request; if the response is not a Success, the
                // Continue label and its progress indicator are left unchanged.
                val response = Dorderio.repository.fetchAccountUsage()

                if (response is NetworkResponse.Success) {
                    val availableCredits = response.data

                    if (bEditEverything.isSelected)
                        // Each credit covers ten pages. With 3 credits, a 30-page document gets
                        // Continue and a 31-page one gets the upgrade label, unless the user has a
                        // subscription.
                        bContinue.setTextRes(if (hasSubscription() || coordinator.document.pages <= availableCredits * 10) R.string.action_continue else R.string.get_pro_plus)

                    bContinue.hideProgress()
                }
            } else if (bEditEverything.isSelected) {
                bContinue.setTextRes(R.string.get_pro_plus)
            }
        }

        // Redaction reuses the annotate option
        if (securityAction == SecurityAction.REDACT) {
            (bAnnotateAndSign.findViewById<View>(R.id.ivAnnotationMode) as? ImageView)?.setImageResource(2131232199)
            (bAnnotateAndSign.findViewById<View>(R.id.tvAnnotationMode) as? TextView)?.setText(R.string.redact_text)
            (bAnnotateAndSign.findViewById<View>(R.id.tvAnnotationModeDetails) as? TextView)?.setText(R.string.remove_sensitive_content_leave_no_trace)
            // Under REDACT, the annotate option is relabelled for redaction and preselected.
            updateOptionState(
                bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true
            )
        } else {
            // Preselects Edit Everything only with no security action, a lock that can be lifted,
            // no failed unlock, and neither canUnlockPdf nor the plan able to unlock it.
            if (securityAction == null && lockedAndCanBeUnlocked && !unlockingFailed && !canUnlockPdf() && !isPdfUnlockedByPlan()) {
                updateOptionState(
                    bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true
                )
            }
        }

        // After a pro unlock, moves the selection back to annotate so the Continue label is
        // recomputed for it.
        val proUnlockedListener = object : ProUnlockedListener {
            override fun onProUnlocked() {
                updateOptionState(bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, false)
                updateOptionState(bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true)
            }
        }

        // Update button states
        bAnnotateAndSign.setOnClickListener {
            // The other option is deselected first because each updateOptionState call rewrites
            // the Continue label. The last call, for the option being selected, decides the final
            // text.
            updateOptionState(
                bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, false
            )

            updateOptionState(
                bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true
            )
        }

        bEditEverything.setOnClickListener {
            updateOptionState(
                bAnnotateAndSign, bContinue, lockedAndCanBeUnlocked, annotationsLocked, false
            )

            updateOptionState(
                bEditEverything, bContinue, lockedAndCanBeUnlocked, annotationsLocked, true
            )
        }

        // Define what happens when the continue button is tapped
        bContinue.setOnClickListener {
            // If neither option is selected, the when does nothing and the dialog is simply
            // dismissed.
            when {
                bAnnotateAndSign.isSelected -> {
                    openPdfViewerAfterDismissal = true
                    Analytics.logEvent("Selected annotate and sign")

                    when {
                        annotationsLocked -> {
                            // A locked document that can be unlocked, or whose unlock already
                            // failed, goes straight to the editor in annotate mode.
                            if (unlockingFailed || canUnlockPdf()) {
                                coordinator.openPdfEditor("annotate", OfferEditingOptionsFunction())
                            } else if (lockedAndCanBeUnlocked) {
                                // Shows an upgrade prompt and returns early, so the dialog stays
                                // open; the listener reselects annotate if pro is unlocked
                                // meanwhile.
                                addProUnlockedListener(proUnlockedListener)
                                coordinator.toolbarActivity.showUpgradePrompt("Unlock PDF to annotate")
                                return@setOnClickListener
                            }
                        }
                        else -> {
                            // With annotations not locked, only the annotation dialog is closed.
                            coordinator.dismissAnnotationDialog()
                        }
                    }
                }
                bEditEverything.isSelected -> {
                    openPdfViewerAfterDismissal = true
                    Analytics.logEvent("Selected edit everything")
                    val activity = coordinator.toolbarActivity

                    // Allowed with a pro plan, or with import available and at most ten pages per
                    // credit of cost. A cost of 5 admits up to 50 pages.
                    if (hasProPlan() || (isPdfImportAvailable() && coordinator.document.pages <= getCreditCost() * 10)) {
                        Analytics.logEventWithParams("Tapped PDF action", bundleOf("option", "viewer_edit_everything"))
                        activity?.openPdfTools(coordinator.document, "viewer_screen", editEverything = true)
                    } else {
                        if (isPdfImportAvailable())
                            Analytics.logEvent("Insufficient credits for PDF import")

                        // As with annotate, the upgrade path returns early so the dialog stays
                        // open for a second attempt.
                        addProUnlockedListener(proUnlockedListener)
                        activity.showUpgradePrompt("Edit Everything")
                        return@setOnClickListener
                    }
                }
            }

            dismissDialogSafely(dialog)
        }

        dialog.setContentView(view)
        // The bottom-sheet behaviour comes from the content view's parent, so it must be looked up
        // after setContentView. skipCollapsed makes the sheet skip the collapsed state.
        view.parent.let { BottomSheetBehavior.from(it as View) }.apply {
            skipCollapsed = true
            peekHeight = 9001
        }

        // Computed once, before dismissal, so the dismiss listener and the follow-up both use the
        // same large-screen result.
        val toggleTranslucentNavigation = (coordinator.host?.activity ?: coordinator.host?.fragment?.activity)?.isLargeScreen == true
        dialog.setOnDismissListener {
            // Removing the listener here keeps a later pro unlock from updating views of a closed
            // dialog.
            removeProUnlockedListener(proUnlockedListener)

            if (!openPdfViewerAfterDismissal)
                Analytics.logEvent("Dismissed PDF edit options")

            // On API 23 and above, large screens get translucent navigation back once the sheet
            // closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && toggleTranslucentNavigation)
                (coordinator.host?.activity ?: coordinator.host?.fragment?.activity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            // Clearing every listener drops the closures that hold the views, the dialog and the
            // coordinator.
            bAnnotateAndSign.setOnClickListener(null)
            bEditEverything.setOnClickListener(null)
            bContinue.setOnClickListener(null)
            dialog.setOnDismissListener(null)
        }

        if (dialog.getDialogResult() == null) {
            // A null result with an unlocked document and a pending security action: after a 100
            // ms delay, the project is refreshed and the action is handed to the coordinator.
            if (!lockedAndCanBeUnlocked && securityAction != null) {
                delay(100)

                Project.refreshProject(coordinator.toolbarActivity, coordinator.document)

                coordinator.handleSecurityAction(securityAction)
            } else {
                // A null result with an unlocked document and no security action offers import or
                // an upgrade, then refreshes the project. A lock that can be lifted leads to
                // nothing here.
                if (!lockedAndCanBeUnlocked) {
                    (coordinator.toolbarActivity)?.showPdfImportOrUpgrade(coordinator.host?.isPdfViewer == true, coordinator.document)
                    Project.refreshProject(coordinator.toolbarActivity, coordinator.document)
                }
            }
        } else {
            // With a non-null result, the editing options are marked as seen in the default prefs,
            // and translucent navigation is cleared on large screens.
            removeProUnlockedListener(proUnlockedListener)
            putBoolean(defaultPrefs(), "prefsKeySeenPdfEditingOptions", true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && toggleTranslucentNavigation)
                (coordinator.host?.activity ?: coordinator.host?.fragment?.activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    companion object {
        /**
         * Marks one option button as selected or not, lifts the selected button by 16f.px of
         * translation Z, and rewrites the Continue label.
         */
        internal fun updateOptionState(
            button: View,
            bContinue: TextView,
            lockedAndCanBeUnlocked: Boolean,
            annotationsLocked: Boolean,
            selected: Boolean
        ) {
            button.isSelected = selected
            button.animate().translationZ(if (button.isSelected) 16f.px else 0f)

            // Selecting enables Continue; deselecting never disables it.
            if (selected)
                bContinue.isEnabled = true

            // Edit Everything always shows Continue. Otherwise, a lifted lock shows the unlock
            // label when canUnlockPdf is true, or the upgrade label when annotations are locked;
            // every other case shows Continue.
            bContinue.setTextRes(
                when {
                    (button.id == R.id.bEditEverything) -> R.string.action_continue
                    lockedAndCanBeUnlocked && canUnlockPdf() -> R.string.unlock_pdf
                    lockedAndCanBeUnlocked && annotationsLocked -> R.string.get_pro_plus
                    else -> R.string.action_continue
                }
            )
        }
    }
}

/** The annotate choice's editor result: the annotation dialog is dismissed once the editor opened. */
object `PspdfCoordinator$offerEditingOptions$1$1` {
    /**
     * Returns whatever dismissAnnotationDialog returns when the editor opened, and Unit otherwise.
     */
    @JvmStatic
    fun dismissIfNeeded(coordinator: PspdfCoordinator, opened: Boolean): Any =
        if (opened) coordinator.dismissAnnotationDialog() else Unit
}
