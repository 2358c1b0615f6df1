// Stand-in for the synthetic view properties of Kotlin Android Extensions (its compiler plugin no
// longer runs): the views of layout ly_item_title_detail, looked up by id.
package kotlinx.android.synthetic.main.ly_item_title_detail.view

import android.view.View
import android.widget.TextView
import com.bradebex.cassi.R

val View.txvwTitle: TextView get() = findViewById<TextView>(R.id.txvwTitle)!!
val View.txvwDetail: TextView get() = findViewById<TextView>(R.id.txvwDetail)!!
