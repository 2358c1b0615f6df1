// Stand-in for the synthetic view properties of Kotlin Android Extensions (its compiler plugin no
// longer runs): the views of layout ly_recycleview_container, looked up by id.
package kotlinx.android.synthetic.main.ly_recycleview_container.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bradebex.cassi.R

val View.rcvwContainer: RecyclerView? get() = findViewById<RecyclerView>(R.id.rcvwContainer)
