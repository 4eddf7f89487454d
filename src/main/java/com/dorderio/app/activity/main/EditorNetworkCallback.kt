/*
 * Keeps a set of networks that count as connected and shows snackbars on the editor activity when
 * that set empties or refills. On construction, on the main dispatcher, it seeds the set with
 * networks that are already connected and validated, warns at once if none are, and only then
 * registers itself for network callbacks. onLost removes a network and warns when the last one is
 * gone. onAvailable adds a network and, when the set was empty, either dismisses the bar or shows
 * a restored message.
 */
package com.dorderio.app.activity.main

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.lifecycle.lifecycleScope

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.colorOf
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.connectivityManager
import com.dorderio.core.util.error
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.report
import com.fluer.app.R
import com.google.android.material.snackbar.Snackbar

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorNetworkCallback(private val activity: DesignEditorActivity) : ConnectivityManager.NetworkCallback() {

    /**
     * Time of the last lost-connection warning in milliseconds; while it is 0, the 100 ms check in
     * onAvailable cannot pass.
     */
    private var lostTime = 0L

    /**
     * Networks are keyed by their toString value, so a repeated onAvailable for the same network
     * adds nothing.
     */
    private val connectedNetworks = mutableSetOf<String>()

    init {
        activity.lifecycleScope.launch(mainDispatcher()) {
            val cm = activity.applicationContext.connectivityManager

            // Start with the networks that are already connected and validated
            @Suppress("DEPRECATION")
            connectedNetworks += cm
                .allNetworks
                .filter {
                    val ni = cm.getNetworkInfo(it)
                    // A network whose capabilities come back null compares unequal to true and is
                    // left out.
                    ni != null && ni.isConnected && cm.getNetworkCapabilities(it)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
                }
                .map { it.toString() }

            if (connectedNetworks.isNotEmpty())
                error("Connected networks " + connectedNetworks.joinToString())
            else
                withContext(backgroundDispatcher()) { showConnectionLostWarning() }

            // Registering after seeding means callbacks start from the initial set rather than an
            // empty one.
            registerNetworkCallback(cm)
        }
    }

    private fun reloadEditor(activity: DesignEditorActivity) {
        // This is the inverse of the loaded flag in onAvailable, so a refresh only reloads an
        // editor that has not loaded or has a negative load state.
        if (!activity.isLoaded || activity.editorLoadState < 0) {
            Analytics.track("Reloading editor reconnect")
            // For a local editor that already has an editorUrl, null is passed instead of the
            // argUrlString extra.
            activity.loadEditor((activity.intent.getStringExtra("argUrlString").takeIf { !(activity.isLocal && activity.editorUrl != null) }), true)
        }
    }

    private fun showConnectionLostWarning() {
        report("User completely lost connection in editor")
        // Stamped here so that onAvailable can tell a network switch apart from a real outage.
        lostTime = System.currentTimeMillis()

            activity.showSnackbar(R.string.you_have_lost_your_internet_connection, Snackbar.LENGTH_INDEFINITE, colorOf(activity, R.color.error), android.R.string.ok)
    }

    private fun registerNetworkCallback(connectivityManager: ConnectivityManager) {
        // The request is built with no added criteria, so onAvailable and onLost fire for networks
        // matching the default request.
        connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), this)
    }

    override fun onAvailable(network: Network) {
        // Locks on this object so that the set and lostTime stay consistent between onAvailable
        // and onLost.
        synchronized(this) {
            error("Connection to network $network restored")

            // This is read before the add, so it is true only when this network ends a state with
            // no networks.
            val notifyRestoredConnection = connectedNetworks.isEmpty()

            connectedNetworks += network.toString()

            // Example: lost at 1000 ms and available at 1050 ms gives 50 < 100, so the warning bar
            // is dismissed. At 1200 ms the restored snackbar is shown instead.
            if (System.currentTimeMillis() - lostTime < 100 && notifyRestoredConnection && connectedNetworks.isNotEmpty()) {
                // A network came up right after the last one was lost
                error("User hasn't really lost connection in editor, ignore the above lost connection warning")
                activity.connectionBarRef?.get()?.dismiss()
            } else if (notifyRestoredConnection && connectedNetworks.isNotEmpty()) {
                report("User restored connection in editor")

                val loaded = activity.isLoaded && activity.editorLoadState > -1
                val connectionRestoredSnackbar = activity.showSnackbar(
                    R.string.connection_restored,
                    length = if (loaded) Snackbar.LENGTH_LONG else Snackbar.LENGTH_INDEFINITE,
                    backgroundColor = colorOf(activity, R.color.green),
                    actionTitle = if (loaded) null else R.string.refresh,
                    listener = { reloadEditor(activity) }
                )

                // Only the indefinite refresh bar is tracked. SnackbarDismissCallback clears the
                // reference when it goes away.
                if (!loaded && connectionRestoredSnackbar != null) {
                    connectionRestoredSnackbar.addCallback(SnackbarDismissCallback(activity))
                    activity.connectionBarRef = WeakReference(connectionRestoredSnackbar)
                }
            }

            error("Connected networks " + connectedNetworks.joinToString())
        }
    }

    override fun onLost(network: Network) {
        synchronized(this) {
            error("Connection to network $network lost")

            // A warning appears only when a tracked network was actually removed and it was the
            // last one. Losing one of several networks, or an untracked network, does not warn.
            if (connectedNetworks.remove(network.toString()) && connectedNetworks.isEmpty())
                showConnectionLostWarning()

            if (connectedNetworks.isNotEmpty())
                error("Connected networks " + connectedNetworks.joinToString())
        }
    }
}
