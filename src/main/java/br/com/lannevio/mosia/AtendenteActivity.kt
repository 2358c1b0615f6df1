/*
 * Chat screen that runs its parent's show logic first and then sets the visibility of its own
 * views. Showing content displays only the web view. The empty state hides the web view and shows
 * the app bar and the empty layout.
 */
package br.com.lannevio.mosia

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.android.material.appbar.AppBarLayout
import com.bradebex.mobile.R

class AtendenteActivity : ChatActivity() {


    override fun showContent() {
        // The parent runs first, so the visibility set below overrides whatever the parent chose.
        super.showContent()
        // getView() and each lookup are null-checked, so a missing view is skipped without an
        // error.
        getView()?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        getView()?.findViewById<RelativeLayout>(R.id.progress_splash)?.visibility = View.GONE
        getView()?.findViewById<WebView>(R.id.webview)?.visibility = View.VISIBLE

        // The app bar is hidden while chat content shows and is brought back only for the empty
        // state.
        getView()?.findViewById<AppBarLayout>(R.id.appbar)?.visibility = View.GONE
        getView()?.findViewById<RelativeLayout>(R.id.layoutEmptyView)?.visibility = View.GONE
    }

    override fun showEmptyView() {
        super.showEmptyView()
        getView()?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        getView()?.findViewById<RelativeLayout>(R.id.progress_splash)?.visibility = View.GONE
        getView()?.findViewById<WebView>(R.id.webview)?.visibility = View.GONE

        getView()?.findViewById<AppBarLayout>(R.id.appbar)?.visibility = View.VISIBLE
        getView()?.findViewById<RelativeLayout>(R.id.layoutEmptyView)?.visibility = View.VISIBLE
    }
}
