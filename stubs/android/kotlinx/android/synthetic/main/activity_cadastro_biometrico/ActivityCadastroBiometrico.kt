// Stand-in for the synthetic view properties of Kotlin Android Extensions (its compiler plugin no
// longer runs): the views of layout activity_cadastro_biometrico, looked up by id.
package kotlinx.android.synthetic.main.activity_cadastro_biometrico

import android.app.Activity
import android.widget.Button
import br.com.lannevio.util.widget.CustomViewPager
import com.bradebex.cassi.R
import com.viewpagerindicator.CirclePageIndicator

val Activity.vpIntroBiometrico: CustomViewPager get() = findViewById<CustomViewPager>(R.id.vpIntroBiometrico)!!
val Activity.btnIntroBiometricoAnterior: Button get() = findViewById<Button>(R.id.btnIntroBiometricoAnterior)!!
val Activity.btnIntroBiometricoProximo: Button get() = findViewById<Button>(R.id.btnIntroBiometricoProximo)!!
val Activity.pageIndicatorIntroBiometrico: CirclePageIndicator get() = findViewById<CirclePageIndicator>(R.id.pageIndicatorIntroBiometrico)!!
